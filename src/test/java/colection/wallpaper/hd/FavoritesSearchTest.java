/*
 * Drives the favorites, search and navigation-graph screens in Robolectric, starting every test
 * except the last from the list activity once its feed shows three rows. Screens are reached by
 * firing the UI action and then building the activity from the intent the previous screen
 * recorded, so each hop both checks the target class and yields a live instance to keep testing.
 * Liked tones go straight into the database before the favorites screen is built, so it reads them
 * when it is created. The last test builds a bare host activity for the navigation graph and does
 * not use the list screen at all.
 */
package colection.wallpaper.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.database.DatabaseHelper;
import app.model.AudioItem;
import top.free.rightone.R;

@RunWith(RobolectricTestRunner.class)
public class FavoritesSearchTest {
    /**
     * The list activity launched in setUp; favorites and search are both opened from it.
     */
    private RighToneListPlayerActivity list;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        list = TestHost.launch(null).get();
        ListView listView = list.findViewById(R.id.list);
        // Waiting for exactly three rows, not just an adapter, holds the test until the feed has
        // loaded; the search test later expects the same count of three.
        TestHost.waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == 3);
    }

    /**
     * Takes the next intent `from` recorded as started, asserts it targets `screen`, then builds
     * and sets up that activity with the intent so its extras reach onCreate. A start of another
     * class fails the assertion; with no recorded start the intent is null and the call throws.
     */
    private <T extends AppCompatActivity> T next(AppCompatActivity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Idling the main looper first lets the RecyclerView bind its holders;
     * findViewHolderForAdapterPosition returns null for an unbound position, and the chained call
     * would then throw.
     */
    private static String titleAt(RecyclerView recycler, int position) {
        shadowOf(recycler.getContext().getMainLooper()).idle();
        return ((TextView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Writes two liked tones, one with the six-argument AudioItem and one with the nine-argument
     * form carrying like, content and read-status values, then picks the liked entry in the
     * drawer.
     */
    private FavoriteActivity openFavorites() {
        DatabaseHelper db = new DatabaseHelper(list);
        db.insertLikedAudio(new AudioItem("t2", "chime.png", "Soft Chime", "trends", "chime.wav", "ringtone"));
        db.insertLikedAudio(new AudioItem("f1", "duck.png", "Duck Call", "funny", "duck.wav", "ringtone", "1", "quack", "read"));
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_liked, 0);
        // The drawer action only records the start; the activity is built here, after both
        // inserts, so it sees both rows.
        return next(list, FavoriteActivity.class);
    }

    @Test
    public void favoritesListsLikedTonesAndARowOpensThePlayer() {
        FavoriteActivity favorites = openFavorites();
        assertEquals("Favorited", favorites.getSupportActionBar().getTitle().toString());
        RecyclerView recycler = favorites.findViewById(R.id.recycler_view);
        // Two rows, one per insertLikedAudio call in openFavorites.
        assertEquals(2, recycler.getAdapter().getItemCount());
        // Position 1 holds Duck Call, the second tone inserted.
        assertEquals("Duck Call", titleAt(recycler, 1));
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent player = shadowOf(favorites).getNextStartedActivity();
        // like, content and readstatus exist only on the nine-argument tone, so these checks show
        // a row click passes them on to the player.
        TestHost.assertPlayerExtras(player, "f1", "duck.png", "Duck Call", "funny", "duck.wav");
        assertEquals("1", player.getStringExtra("like"));
        assertEquals("quack", player.getStringExtra("content"));
        assertEquals("read", player.getStringExtra("readstatus"));
    }

    @Test
    public void favoritesDrawerAndMenuOpenTheirScreensBehindTheAdStandIn() {
        FavoriteActivity favorites = openFavorites();
        // After setup the adView frame's first child is an AdView.
        assertTrue(((FrameLayout) favorites.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        NavigationView drawer = favorites.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_funny, 0);
        Intent category = shadowOf(favorites).getNextStartedActivity();
        assertEquals(RighToneListPlayerActivity.class.getName(), category.getComponent().getClassName());
        // A category choice reopens the list activity with the category name in the brand extra
        // instead of starting a separate screen.
        assertEquals("Funny", category.getStringExtra("brand"));
        drawer.getMenu().performIdentifierAction(R.id.nav_liked, 0);
        // Choosing liked from within favorites starts another FavoriteActivity.
        next(favorites, FavoriteActivity.class);
        drawer.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(favorites).getNextStartedActivity().getAction());
        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(favorites).getNextStartedActivity().getAction());
        shadowOf(favorites).clickMenuItem(R.id.action_menu_search);
        next(favorites, SearchActivity.class);
    }

    @Test
    public void searchFiltersByTitleClearsAndOpensTheChosenTone() {
        shadowOf(list).clickMenuItem(R.id.action_menu_search);
        SearchActivity search = next(list, SearchActivity.class);
        RecyclerView recycler = search.findViewById(R.id.recycler_view);
        // With an empty query the search screen lists three tones, matching the list feed.
        assertEquals(3, recycler.getAdapter().getItemCount());
        ((EditText) search.findViewById(R.id.txt_search_title)).setText("CHIME");
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals("Soft Chime", titleAt(recycler, 0));
        // While the field has text the search icon is hidden and the clean icon shown; clearing
        // below reverses both.
        assertEquals(View.GONE, search.findViewById(R.id.img_search).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.img_clean).getVisibility());
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestHost.assertPlayerExtras(shadowOf(search).getNextStartedActivity(), "t2", "chime.png", "Soft Chime", "trends", "chime.wav");
        // Clean empties the field and brings the list back to all three tones.
        search.findViewById(R.id.img_clean).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.txt_search_title)).getText().toString());
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.img_search).getVisibility());
        search.findViewById(R.id.icon_back).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void secondFragmentsButtonNavigatesToTheFirstFragment() {
        // A bare AppCompatActivity hosts the graph; commitNow attaches the NavHostFragment
        // synchronously so requireView has a view right away, and making it the primary navigation
        // fragment lets it own navigation in this host.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NavHostFragment navHost = NavHostFragment.create(R.xml.nav_graph);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, navHost)
                .setPrimaryNavigationFragment(navHost).commitNow();
        // button_second is found in the start destination's view; clicking it must leave
        // FirstFragment as the current destination.
        navHost.requireView().findViewById(R.id.button_second).performClick();
        assertEquals(R.id.FirstFragment, navHost.getNavController().getCurrentDestination().getId());
    }
}
