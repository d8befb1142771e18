/*
 * Lays out one statistics row horizontally: a read-only star bar for a given star count, followed
 * by a label with the number of games at that count above their share of all games.
 */
package prova.countdown;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class ScoreRow extends LinearLayout {

    private int numStars;
    private int numPartite;
    private int totGames;

    public ScoreRow(Context context, int numStars, int numPartite, int totGames) {

        super(context);


        this.numStars = numStars;
        this.numPartite = numPartite;
        this.totGames = totGames;

        setOrientation(HORIZONTAL);

        init();

    }

    private void init() {

        RatingBar bar = new RatingBar(getContext());
        bar.setIsIndicator(true);
        bar.setNumStars(MainActivity.NUM_STARS);
        bar.setRating(numStars);

        TextView vGames = new TextView(getContext());
        vGames.setText(numPartite + "\n" +  getPercent() + "%");

        addView(bar);

        addView(vGames);


    }

    /**
     * Truncates the share to an integer and returns 0 when there are no games, which avoids a
     * division by zero; for example 3 of 8 games gives 37.5, shown as 37.
     */
    private int getPercent() {
        float percent = 0;
        if(totGames > 0) {
            percent = ((float) numPartite) / totGames * 100;
        }

        return (int)percent;
    }
}
