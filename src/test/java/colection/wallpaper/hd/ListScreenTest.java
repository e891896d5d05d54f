package colection.wallpaper.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import top.free.rightone.R;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    private RighToneListPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        activity = TestHost.launch(null).get();
    }

    @Test
    public void launcherOpensTopAndTrendsWithTheCategoriesInItsDrawer() throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Top & Trends", toolbar.getTitle().toString());
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("Funny", drawer.findItem(R.id.nav_funny).getTitle().toString());
        assertTrue(drawer.findItem(R.id.nav_trends).isChecked());
        ListView list = activity.findViewById(R.id.list);
        TestHost.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }
}
