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
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private MainActivity start() {
        return controller.setup().get();
    }

    private static int rating(Context context, int stars) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("rating" + stars, 0);
    }

    private static AlertDialog missDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void startsWithATargetFromTwoToTenSeconds() {
        MainActivity activity = start();
        assertTrue(text(activity, R.id.textView3).matches("\\d\\d:\\d"));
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
        idle(1550);
        assertEquals("01:5", text(activity, R.id.chronometer));

        activity.findViewById(R.id.toggleButton).performClick();
        idle(1000);
        assertEquals("01:5", text(activity, R.id.chronometer));
        assertFalse(activity.findViewById(R.id.toggleButton).isEnabled());
        assertTrue(activity.findViewById(R.id.btnReset).isEnabled());
        assertFalse(activity.mediaPlayer.isPlaying());
        int games = 0;
        for (int stars = 0; stars <= 5; stars++) {
            games += rating(activity, stars);
        }
        assertEquals(1, games);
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
        play(activity, 3);
        AlertDialog dialog = missDialog();
        assertEquals(activity.getString(R.string.dialog_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.dialog_looser).replace("[time]", "0.3"),
                shadowOf(dialog).getMessage().toString());
        assertEquals(2f, stars(dialog), 0f);
        assertEquals(1, rating(activity, 2));
    }

    private static float stars(AlertDialog dialog) {
        return ((RatingBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).getRating();
    }
}
