/*
 * Checks the screens reached from MainActivity: the menu items, the scores table built from
 * recorded games, and the winner screen with its animation, music, button, menu and back handling.
 * Each test starts from a freshly set-up MainActivity. The winner is built from the intent that
 * main last started, so a test must first make main start it. Helpers read one scores row as
 * "stars count percent" and read the average rating bar.
 */
package prova.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ScreensTest extends AppTest {

    private MainActivity main;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent menu(Activity activity, int item) {
        // Returns the intent the click started, or null when it started none.
        shadowOf(activity).clickMenuItem(item);
        return shadowOf(activity).getNextStartedActivity();
    }

    private ActivityController<WinnerActivity> winner() {
        // Builds and fully sets up the winner from the intent main queued, so the intent must
        // already exist.
        return Robolectric.buildActivity(WinnerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String row(Activity scores, int stars) {
        // The row index equals the star count. Its first child is a rating bar and its second is
        // the text, whose line break becomes a space.
        ViewGroup row = (ViewGroup) ((ViewGroup) scores.findViewById(R.id.scores)).getChildAt(stars);
        float shown = ((RatingBar) row.getChildAt(0)).getRating();
        return (int) shown + " " + ((TextView) row.getChildAt(1)).getText().toString().replace('\n', ' ');
    }

    private static float average(Activity scores) {
        return ((RatingBar) ((ViewGroup) scores.findViewById(R.id.total)).getChildAt(0)).getRating();
    }

    @Test
    public void theMainMenuOpensTheScoresAndTheWinner() {
        assertEquals(ScoresActivity.class.getName(), menu(main, R.id.action_scores).getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(WinnerActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void scoresCountTheRecordedGamesPerStarAndTheirAverage() {
        // Two exact stops and one 3-tenth miss give two five-star games and one two-star game. 2
        // of 3 shows 66% and 1 of 3 shows 33%, both truncated, and the average (5 + 5 + 2) / 3 is
        // 4.
        for (int miss : new int[] {0, 0, 3}) {
            click(main.findViewById(R.id.btnReset));
            play(main, miss);
        }
        Activity scores = Robolectric.buildActivity(ScoresActivity.class, menu(main, R.id.action_scores)).setup().get();
        assertEquals(6, ((ViewGroup) scores.findViewById(R.id.scores)).getChildCount());
        assertEquals("0 0 0%", row(scores, 0));
        assertEquals("2 1 33%", row(scores, 2));
        assertEquals("5 2 66%", row(scores, 5));
        assertEquals(4f, average(scores), 0f);
    }

    @Test
    public void scoresWithNoGamesShowZeros() {
        // With no recorded games, every row count, every percentage and the average read 0.
        Activity scores = Robolectric.buildActivity(ScoresActivity.class).setup().get();
        for (int stars = 0; stars <= 5; stars++) {
            assertEquals(stars + " 0 0%", row(scores, stars));
        }
        assertEquals(0f, average(scores), 0f);
    }

    @Test
    public void theWinnerAnimatesAndPlaysAgainIntoANewRound() {
        play(main, 0);
        WinnerActivity winner = winner().get();
        // The winner screen starts its frame animation and its music as soon as it is set up.
        assertTrue(((AnimationDrawable) winner.findViewById(R.id.banana).getBackground()).isRunning());
        assertTrue(winner.mediaPlayer.isPlaying());
        click(winner.findViewById(R.id.button));
        assertTrue(winner.isFinishing());

        // Returning from the winner with RESULT_CANCELED resets main to a new round.
        shadowOf(main).receiveResult(winner.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals("00:0", text(main, R.id.chronometer));
        assertTrue(main.findViewById(R.id.toggleButton).isEnabled());
        assertFalse(main.findViewById(R.id.btnReset).isEnabled());
    }

    @Test
    public void theWinnerMenuOpensTheScoresOrDoesNothingAndBackFinishes() {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        WinnerActivity winner = winner().get();
        assertEquals(ScoresActivity.class.getName(), menu(winner, R.id.action_scores).getComponent().getClassName());
        // The winner's settings item starts nothing and leaves the screen open.
        assertNull(menu(winner, R.id.action_settings));
        assertFalse(winner.isFinishing());
        winner.onBackPressed();
        assertTrue(winner.isFinishing());
    }

    @Test
    public void pausingTheWinnerPausesItsMusicAndDestroyReleasesIt() {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ActivityController<WinnerActivity> winner = winner();
        // Pausing stops the winner's music, resuming restarts it, and destroy releases the player
        // to END.
        winner.pause();
        assertFalse(winner.get().mediaPlayer.isPlaying());
        winner.resume();
        assertTrue(winner.get().mediaPlayer.isPlaying());
        winner.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(winner.get().mediaPlayer).getState());
    }
}
