/*
 * Shows play statistics read from the preference counters that MainActivity increments after each
 * round. It builds one ScoreRow per star count into the scores layout, passing each row the grand
 * total for its percentage. It then adds a read-only bar with the average stars to the total
 * layout.
 */
package prova.countdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.LinearLayout;
import android.widget.RatingBar;

public class ScoresActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scores);


        init();
    }

    private void init() {

        LinearLayout layout = (LinearLayout) findViewById(R.id.scores);

        int totGames = getTotGames();

        // The loop runs up to NUM_STARS inclusive because a round can earn 0 stars, giving six
        // rows.
        for(int i=0; i <= MainActivity.NUM_STARS; i++) {

            int numPartite = getNumPartite(i);
            ScoreRow row = new ScoreRow(this, i, numPartite,totGames);
            layout.addView(row);
        }

        RatingBar bar = new RatingBar(this);
        bar.setIsIndicator(true);
        bar.setNumStars(MainActivity.NUM_STARS);
        bar.setRating(getMediaStars());

        LinearLayout totalLayout = (LinearLayout) findViewById(R.id.total);
        totalLayout.addView(bar);
    }

    private int getNumPartite(int numStars) {
        String key = MainActivity.RATING_PREFIX + numStars;
        SharedPreferences prefs = getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
        int value = prefs.getInt(key, 0);

        return value;
    }

    private int getTotGames() {

        int tot = 0;
        for(int i=0; i <= MainActivity.NUM_STARS; i++) {
            tot = tot + getNumPartite(i);
        }

        return tot;
    }

    /**
     * Weighted mean of the star counts: 2 games at 5 stars and 2 at 1 star give (10 + 2) / 4 =
     * 3.0, and totGames is a float so the division keeps the fraction.
     */
    private float getMediaStars() {
        float media = 0;
        float totGames = getTotGames();

        for(int i=0; i <= MainActivity.NUM_STARS; i++) {
            media = media + i * getNumPartite(i);
        }

        media = media / totGames;

        return media;
    }
}
