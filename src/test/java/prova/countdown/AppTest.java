/*
 * Shared base for the Robolectric tests. Before each test it registers the two raw sounds with
 * ShadowMediaPlayer. Its helpers read view text, parse the shown target, advance the main looper's
 * clock, and click views before running posted work. play() chains these to stop a round a chosen
 * number of tenths after the target.
 */
package prova.countdown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Registers the raw sounds with the host and plays rounds through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void registerSounds() {
        for (int raw : new int[] {R.raw.bike, R.raw.we_are_the_champions}) {
            // Each sound gets a 1000 ms duration and no preparation delay, so the shadow player
            // can prepare these resource URIs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://prova.countdown/" + raw),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown target in tenths: "04:5" gives 45. */
    static int target(Activity activity) {
        return Integer.parseInt(text(activity, R.id.textView3).replace(":", ""));
    }

    static void idle(long millis) {
        // idleFor moves the looper clock forward and runs the tasks that fall due, which is what
        // drives the Chronometer's ticks in tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts a round and stops it missTenths after the target. */
    static void play(Activity activity, int missTenths) {
        activity.findViewById(R.id.toggleButton).performClick();
        // The start click is not idled, so timing begins at the current clock. With target 45 and
        // missTenths 3 this waits 4850 ms; the extra 50 ms keeps the stop inside the intended
        // tenth rather than on its edge.
        idle((target(activity) + missTenths) * 100L + 50);
        click(activity.findViewById(R.id.toggleButton));
    }
}
