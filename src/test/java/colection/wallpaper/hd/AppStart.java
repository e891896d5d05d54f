package colection.wallpaper.hd;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import top.free.rightone.R;

/**
 * The app's start here (README): serves the media host stand-in, opens the launcher activity in
 * Robolectric, lets the Top & Trends feed load and prints the toolbar title and the list's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        TestHost.reset();
        RighToneListPlayerActivity activity = TestHost.launch(null).get();
        ListView list = activity.findViewById(R.id.list);
        // The feed arrives after launch and the adapter stays null until then, so reading rows
        // earlier would throw.
        TestHost.waitUntil(() -> list.getAdapter() != null);
        System.out.println(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes getView inflate a fresh row each time, so the titles don't
            // depend on recycling.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            System.out.println("  " + title.getText());
        }
    }
}
