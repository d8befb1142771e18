/*
 * Runs a timing game in which each round picks a random target in tenths of a second and shows it.
 * The player starts and stops a Chronometer with a toggle, trying to stop exactly on the target.
 * Stopping scores the round by the absolute miss and adds one to a per-star counter in shared
 * preferences that the scores screen reads. It then opens the winner screen on an exact hit, or a
 * miss dialog otherwise. The toggle and the reset button are enabled in turn, so a round must be
 * reset before it can be timed again, and round state, button states and the dialog flag survive
 * recreation through the saved-instance bundle.
 */
package prova.countdown;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class MainActivity extends ActionBarActivity {

    /**
     * Request code for the winner screen; onActivityResult resets the round only when this code
     * comes back.
     */
    private final static int ACTIVITY_WINNER = 99;
    /**
     * Bounds in tenths of a second passed to Lib.randInt for the target, so 20 and 100 mean 2.0
     * and 10.0 seconds.
     */
    private final static int MIN_DECIMI = 20;
    private final static int MAX_DECIMI = 100;

    /**
     * Target time of the current round in tenths of a second.
     */
    private int decimi;
    /**
     * True while the miss dialog is on screen; it is saved so the dialog can be rebuilt after
     * recreation.
     */
    private boolean dialogosconfittavisibile;
    /**
     * True between start and stop of the clock; onResume uses it to resume the sound only in the
     * middle of a round.
     */
    private boolean running;
    /**
     * Absolute miss in tenths from the last stop; both the star rating and the miss dialog text
     * are derived from it.
     */
    private int delta;

    /**
     * Preference file and key prefix shared with ScoresActivity, so counts are stored under keys
     * rating0 through rating5.
     */
    public static final String PREFS_NAME = "prefs";
    public static final int NUM_STARS = 5;
    public static final String RATING_PREFIX = "rating";
    private Chronometer crono;
    private ToggleButton bot;
    private Button reset;
    private long base;
    private TextView text;
    MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        crono = (Chronometer) findViewById(R.id.chronometer);

        Typeface customTypeface = Typeface.createFromAsset(getAssets(), "stencil.ttf");
        crono.setTypeface(customTypeface);


        bot = (ToggleButton) findViewById(R.id.toggleButton);
        Typeface customType = Typeface.createFromAsset(getAssets(), "armalite_rifle.ttf");
        bot.setTypeface(customType);


        reset = (Button) findViewById(R.id.btnReset);
        Typeface customCar = Typeface.createFromAsset(getAssets(), "HelveticaNeueUltraLight.otf");
        reset.setTypeface(customCar);


        bot.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // isChecked already reflects the new state when onClick runs, so checked means the
                // player has just started the round.
                if (bot.isChecked()) {

                    crono.start();
                    // Rewinds the looping track so each round's sound starts from the beginning.
                    mediaPlayer.seekTo(0);
                    playSound();
                    running = true;
                } else {
                    crono.stop();
                    // Disabling the toggle until reset means each round can be stopped, and so
                    // scored, only once.
                    bot.setEnabled(false);
                    reset.setEnabled(true);
                    mediaPlayer.pause();
                    running = false;
                    verificaVincita();

                }
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                reset();
            }
        });

        // reset runs before the MediaPlayer exists, which works because reset never touches the
        // player and the click handlers that do use it only run after onCreate returns.
        reset();
        mediaPlayer = MediaPlayer.create(this, R.raw.bike);
        mediaPlayer.setLooping(true);
    }

    /**
     * Starts a new round: clears the clock, leaves only the toggle usable, and draws a new target.
     */
    private void reset() {
        crono.reset();
        reset.setEnabled(false);
        bot.setEnabled(true);
        decimi = Lib.randInt(MIN_DECIMI, MAX_DECIMI);
        displayTempo();
    }


    /**
     * Formats the target as two-digit seconds, a colon and the tenths digit; for example 57 gives
     * 05:7 and 100 gives 10:0.
     */
    private void displayTempo() {

        int resto = decimi % 10;
        int sec = decimi / 10;
        String sSec = sec + "";
        if (sSec.length() < 2) {
            sSec = "0" + sSec;
        }

        text = (TextView) findViewById(R.id.textView3);
        text.setText(sSec + ":" + resto);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        int id = item.getItemId();

        switch (id) {

            case R.id.action_scores:
                openScore();
                res = true;
                break;
            // The settings item opens the winner screen directly, without playing a round.
            case R.id.action_settings:
                openWinner();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }

        return res;
    }




    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // delta is saved so that a restored miss dialog shows the same miss without scoring the
        // round again.
        outState.putInt("decimi", decimi);
        outState.putInt("delta", delta);

        outState.putBoolean("resetAb", reset.isEnabled());

        outState.putBoolean("botAb", bot.isEnabled());

        outState.putBoolean("started", crono.isStarted());

        outState.putLong("basetime", crono.getBase());

        outState.putLong("currtime", crono.getTimeElapsed());

        outState.putBoolean("dialogosconfitta", dialogosconfittavisibile);

        outState.putBoolean("isrunning", running);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        decimi = savedInstanceState.getInt("decimi");
        delta = savedInstanceState.getInt("delta");
        displayTempo();

        reset.setEnabled(savedInstanceState.getBoolean("resetAb"));

        crono.setStarted(savedInstanceState.getBoolean("started"));

        crono.setBase(savedInstanceState.getLong("basetime"));

        crono.setTimeElapsed(savedInstanceState.getLong("currtime"));

        dialogosconfittavisibile = savedInstanceState.getBoolean("dialogosconfitta");
        running = savedInstanceState.getBoolean("isrunning");

        // The miss dialog is not kept across recreation, so it is built and shown again here,
        // without scoring the round again.
        if (dialogosconfittavisibile) {
            dialogoSconfitta();
        }

        bot.setEnabled(savedInstanceState.getBoolean("botAb"));
    }


    private void verificaVincita() {
        // The elapsed value is divided by 100 so it can be compared with decimi, which is in
        // tenths; the int cast applies before the division.
        int currTime = (int) crono.getTimeElapsed() / 100;

        // Example: a target of 57 and a stop reading of 60 give delta 3, which rates 2 stars and
        // shows a miss of 0.3.
        delta = currTime - decimi;
        delta = Math.abs(delta);

        // Recorded before branching, so every stopped round, hit or miss, is counted in the
        // statistics.
        registraRating();

        if(delta == 0) {
            openWinner();
        } else {
            dialogoSconfitta();
        }


    }

    /**
     * Shows the miss in seconds with a read-only bar of the round's stars; the bar is centred in a
     * RelativeLayout wrapper that serves as the dialog's single custom view.
     */
    private void dialogoSconfitta() {
        int rating = getRating();

        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);

        RatingBar bar = new RatingBar(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bar.setLayoutParams(params);

        RelativeLayout barLayout = new RelativeLayout(this);
        barLayout.addView(bar);

        bar.setIsIndicator(true);
        bar.setNumStars(NUM_STARS);
        bar.setRating(rating);

        dialogo.setTitle(R.string.dialog_title);
        // delta is in tenths, so a delta of 3 becomes 0.3, which replaces the [time] placeholder
        // in the message.
        float diff = (float) delta / 10;
        String msg = getResources().getString(R.string.dialog_looser);
        msg = msg.replace("[time]", diff + "");
        dialogo.setMessage(msg);
        dialogo.setView(barLayout);

        DialogInterface.OnClickListener restartClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogosconfittavisibile = false;
                reset();
            }
        };

        dialogo.setPositiveButton(R.string.dialog_restart, restartClick);
        dialogo.setNegativeButton(R.string.dialog_exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogosconfittavisibile = false;
                finish();
            }
        });

        dialogo.setNeutralButton(R.string.dialog_neutral, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogosconfittavisibile = false;
                openScore();
            }
        });
        dialogo.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialogosconfittavisibile = false;
            }
        });

        dialogo.show();
        // The flag is set only once the dialog is actually shown. Each button and Back clear it.
        dialogosconfittavisibile = true;
    }

    /**
     * Reads the delta field, so call it only after verificaVincita() or a restore has set delta.
     * For example a delta of 0 gives 5 stars, 3 gives 2, and 5 or more gives 0.
     */
    private int getRating() {
        int rating = NUM_STARS - delta;
        if(rating < 0) {
            rating = 0;
        }
        return rating;
    }

    /**
     * Adds one to the counter for this round's star count, for example moving key rating2 from 4
     * to 5; commit writes the value before returning.
     */
    private void registraRating() {
        int rating = getRating();
        String key =  RATING_PREFIX + rating;

        SharedPreferences stat = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int current = stat.getInt(key, 0);
        current++;

        SharedPreferences.Editor editor = stat.edit();
        editor.putInt(key, current);
        editor.commit();
    }


    private void openScore() {
        Intent intent = new Intent();
        intent.setClass(this, ScoresActivity.class);
        startActivity(intent);
    }

    /**
     * Started for a result so that coming back from the winner screen triggers a fresh round in
     * onActivityResult.
     */
    private void openWinner() {
        Intent intent = new Intent();
        intent.setClass(this, WinnerActivity.class);
        startActivityForResult(intent, ACTIVITY_WINNER);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code is accepted, including a cancel from Back, so leaving the winner screen
        // always starts a new round.
        if(requestCode == ACTIVITY_WINNER) {
            reset();
        }
    }


    private void playSound(){
        mediaPlayer.start();
    }

    /**
     * Pausing here, and resuming only when running is set, keeps the sound off when the app
     * returns to a stopped or unstarted round.
     */
    protected void onPause() {
        super.onPause();
        mediaPlayer.pause();

    }



    protected void onResume() {

        super.onResume();
        if(running) {
            playSound();
        }



    }

    /**
     * Releases the player, which is created once per activity instance in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }

}
