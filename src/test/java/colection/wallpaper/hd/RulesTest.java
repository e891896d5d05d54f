/*
 * Checks two rules of the app on Robolectric: the liked-audio database treats a row as its id plus
 * its type, and the time helpers turn milliseconds into clock text and percentages.
 */
package colection.wallpaper.hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseHelper;
import app.model.AudioItem;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void databaseCountsDeletesEveryDuplicateOfAnIdAndTypeAndListsAnEmptyTableAsEmpty() {
        // The database is built on the test application, and both lists are expected empty before
        // anything is inserted.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        assertTrue(db.getLikedAudios().isEmpty());
        assertTrue(db.getAllAudios().isEmpty());
        AudioItem ringtone = new AudioItem("7", "a.png", "A", "funny", "a.wav", "ringtone");
        db.insertLikedAudio(ringtone);
        // The same item is inserted twice on purpose: the count of 2 below shows duplicates are
        // kept as separate rows.
        db.insertLikedAudio(ringtone);
        db.insertLikedAudio(new AudioItem("7", "a.png", "A", "funny", "a.wav", "alarm"));
        assertEquals(2, db.getLikedAudioCount("7", "ringtone"));
        // One delete by id and type removes both duplicate ringtone rows, while the alarm row with
        // the same id "7" survives.
        db.deleteLikedAudio("7", "ringtone");
        assertEquals(0, db.getLikedAudioCount("7", "ringtone"));
        assertEquals(1, db.getLikedAudios().size());
        assertEquals("alarm", db.getLikedAudios().get(0).getType());
    }

    @Test
    public void timeFormatsWithAndWithoutHoursAndConvertsPercentages() {
        TimeUtils time = new TimeUtils();
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s; with hours present the minutes stay
        // unpadded.
        assertEquals("1:2:05", time.formatTime(3725000));
        // 65500 ms is 65.5 s, so the half second is dropped and the result is 1 min 5 s.
        assertEquals("1:05", time.formatTime(65500));
        assertEquals(49, time.percentage(65500, 131000));
        assertEquals(0, time.percentage(300, 900));
        // Half of 125900 is 62950, and the expected 62000 is that value cut to whole seconds.
        assertEquals(62000, time.percentToMillis(50, 125900));
    }
}
