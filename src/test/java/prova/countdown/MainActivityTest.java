/*
 * Drives MainActivity through Robolectric and checks its round flow: the random target, the toggle
 * that starts and stops the chronometer and its sound, and the reset button. It also checks the
 * per-star counts kept in shared preferences, the winner screen on an exact stop, and the miss
 * dialog otherwise. One ActivityController per test lets recreate() carry saved state between
 * instances, so tests can check what survives recreation. Helpers read the recorded counts, the
 * latest alert dialog and the star rating inside it.
 */
package prova.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RatingBar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MainActivityTest extends AppTest {

    /**
     * Kept as a field so recreate() rebuilds this same activity with its saved state, as the
     * recreation tests need.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private MainActivity start() {
        return controller.setup().get();
    }

    private static int rating(Context context, int stars) {
        // Each finished round adds one to the key "rating" plus its star count; a missing key
        // reads as 0.
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("rating" + stars, 0);
    }

    private static AlertDialog missDialog() {
        // Takes whichever AlertDialog was built last and requires it to still be showing.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void startsWithATargetFromTwoToTenSeconds() {
        MainActivity activity = start();
        assertTrue(text(activity, R.id.textView3).matches("\\d\\d:\\d"));
        // The target is in tenths, so 20 to 100 means 2.0 to 10.0 seconds.
        assertTrue(target(activity) >= 20 && target(activity) <= 100);
        assertEquals("00:0", text(activity, R.id.chronometer));
        assertTrue(activity.findViewById(R.id.toggleButton).isEnabled());
        assertFalse(activity.findViewById(R.id.btnReset).isEnabled());
    }

    @Test
    public void toggleRunsTheRoundAndStoppingRecordsTheRating() {
        MainActivity activity = start();
        activity.findViewById(R.id.toggleButton).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        // 1550 ms of running shows 01:5; the extra 50 ms keeps the reading off the tenth boundary.
        idle(1550);
        assertEquals("01:5", text(activity, R.id.chronometer));

        activity.findViewById(R.id.toggleButton).performClick();
        idle(1000);
        // A further second after stopping leaves the text unchanged, so the stop froze the count.
        assertEquals("01:5", text(activity, R.id.chronometer));
        assertFalse(activity.findViewById(R.id.toggleButton).isEnabled());
        assertTrue(activity.findViewById(R.id.btnReset).isEnabled());
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(1, games(activity));
    }

    @Test
    public void anExactStopOpensTheWinnerAndCountsFiveStars() {
        MainActivity activity = start();
        play(activity, 0);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WinnerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, rating(activity, 5));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aMissShowsItsSecondsAndStarsAndCountsThem() {
        MainActivity activity = start();
        // Stopping 3 tenths late gives a message with 0.3 in place of [time], and two stars.
        play(activity, 3);
        AlertDialog dialog = missDialog();
        assertEquals(activity.getString(R.string.dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.dialog_looser).replace("[time]", "0.3"),
                shadowOf(dialog).getMessage().toString());
        assertEquals(2f, stars(dialog), 0f);
        assertEquals(1, rating(activity, 2));
    }

    private static float stars(AlertDialog dialog) {
        // The rating bar is the first child of the dialog's custom view.
        return ((RatingBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getRating();
    }

    private static int games(Context context) {
        int games = 0;
        // Summing the keys for every star count from 0 to 5 counts all recorded games.
        for (int stars = 0; stars <= 5; stars++) {
            games += rating(context, stars);
        }
        return games;
    }

    @Test
    public void theMissDialogButtonsRestartExitOrOpenTheScores() {
        MainActivity activity = start();
        play(activity, 6);
        // A 6-tenth miss gets no stars; the positive button then starts a fresh round with the
        // chronometer at zero.
        assertEquals(0f, stars(missDialog()), 0f);
        click(missDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("00:0", text(activity, R.id.chronometer));
        assertTrue(activity.findViewById(R.id.toggleButton).isEnabled());

        play(activity, 1);
        click(missDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(ScoresActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity.findViewById(R.id.btnReset));
        // This round is left running across recreate(). The earlier miss dialog must not come
        // back, and the count stays at the two stopped rounds.
        activity.findViewById(R.id.toggleButton).performClick();
        activity = controller.recreate().get();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(2, games(activity));

        // Stopping right after recreation misses the target, which is at least 2 seconds, so the
        // miss dialog opens; its negative button finishes the activity.
        click(activity.findViewById(R.id.toggleButton));
        click(missDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetStartsANewRound() {
        MainActivity activity = start();
        play(activity, 0);
        activity.findViewById(R.id.btnReset).performClick();
        assertEquals("00:0", text(activity, R.id.chronometer));
        assertTrue(text(activity, R.id.textView3).matches("\\d\\d:\\d"));
        assertTrue(activity.findViewById(R.id.toggleButton).isEnabled());
        assertFalse(activity.findViewById(R.id.btnReset).isEnabled());
    }

    @Test
    public void recreationKeepsARunningRoundAndTheMissDialog() {
        MainActivity activity = start();
        String target = text(activity, R.id.textView3);
        // Waiting before the press shows the chronometer counts from the toggle, not from
        // creation: after 1000 + 550 ms it reads 01: and a tenth.
        idle(5000);
        activity.findViewById(R.id.toggleButton).performClick();
        idle(1000);
        activity = controller.recreate().get();
        idle(550);
        assertEquals(target, text(activity, R.id.textView3));
        assertTrue(text(activity, R.id.chronometer).startsWith("01:"));
        assertTrue(activity.mediaPlayer.isPlaying());

        activity.findViewById(R.id.toggleButton).performClick();
        String message = shadowOf(missDialog()).getMessage().toString();
        activity = controller.recreate().get();
        // The recreated activity shows the same message, and no second game is recorded.
        assertEquals(message, shadowOf(missDialog()).getMessage().toString());
        assertEquals(1, games(activity));
        assertFalse(activity.findViewById(R.id.toggleButton).isEnabled());
        assertTrue(activity.findViewById(R.id.btnReset).isEnabled());

        missDialog().cancel();
        // idle(0) runs the work posted by the cancel before recreation; afterwards no dialog is
        // shown.
        idle(0);
        activity = controller.recreate().get();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void restoredTimesShowAsSecondsAndTenths() {
        Bundle state = new Bundle();
        // The saved "decimi" restores the target in tenths and "currtime" restores the chronometer
        // in milliseconds: 100 gives 10:0 and 4599 gives 04:5.
        state.putInt("decimi", 100);
        state.putLong("currtime", 4599);
        MainActivity activity = controller.setup(state).get();
        assertEquals("10:0", text(activity, R.id.textView3));
        assertEquals("04:5", text(activity, R.id.chronometer));
    }

    @Test
    public void leavingPausesTheSoundComingBackPlaysItAndDestroyReleasesIt() {
        MainActivity activity = start();
        activity.findViewById(R.id.toggleButton).performClick();
        controller.pause();
        assertFalse(activity.mediaPlayer.isPlaying());
        controller.resume();
        assertTrue(activity.mediaPlayer.isPlaying());
        // Destroying leaves the player in the END state, meaning it was released.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void randIntIncludesBothEnds() {
        boolean[] seen = new boolean[3];
        // Index 0 never being set shows min is a lower bound. Over 200 draws the chance of missing
        // 1 or 2 by luck is 2 to the power -199.
        for (int i = 0; i < 200; i++) {
            seen[Lib.randInt(1, 2)] = true;
        }
        assertFalse(seen[0]);
        assertTrue(seen[1] && seen[2]);
    }
}
