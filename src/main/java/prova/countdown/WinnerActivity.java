/*
 * Celebrates an exact hit with a frame animation and a music track, and returns to the game when
 * the replay button is pressed. MainActivity opens this screen for a result, so finishing here
 * leads MainActivity to start a new round. The player is created in onCreate, paused in onPause,
 * started again in onPostResume and released in onDestroy, so it must not be used after destroy.
 */
package prova.countdown;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WinnerActivity extends ActionBarActivity {

    private Button rigioca;

    MediaPlayer mediaPlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winner);





        rigioca = (Button) findViewById(R.id.button);
        Typeface customCar = Typeface.createFromAsset(getAssets(), "armalite_rifle.ttf");
        rigioca.setTypeface(customCar);
        rigioca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inizio();
            }
        });

        TextView img = (TextView) findViewById(R.id.banana);
        img.setBackgroundResource(R.drawable.banana_animation);

        // The background set just above is read back as an AnimationDrawable so that its frames
        // can be started.
        AnimationDrawable frameAnimation = (AnimationDrawable)img.getBackground();

        frameAnimation.start();





        mediaPlayer = MediaPlayer.create(this, R.raw.we_are_the_champions);
        playSound();





    }

    @Override
    protected void onPause() {
        super.onPause();
        mediaPlayer.pause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mediaPlayer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }

    private void playSound(){

        mediaPlayer.start();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_risultato, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean res;

        switch(id) {
            case R.id.action_scores:
                openScore();
                res = true;
                break;
            case R.id.action_settings:
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);

        }

        return res;
    }

    private void openScore() {
        Intent intent = new Intent();
        intent.setClass(this, ScoresActivity.class);
        startActivity(intent);
    }

    /**
     * Finishing returns to MainActivity, whose onActivityResult resets the round.
     */
    private void inizio() {
        finish();
    }
}
