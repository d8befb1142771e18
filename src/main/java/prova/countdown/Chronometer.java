/*
 * A TextView that counts milliseconds from a SystemClock.elapsedRealtime() base and redraws itself
 * every tenth of a second. start() and setStarted(true) set the running flag and post the tick
 * runnable, which redraws and then reposts itself. stop() freezes the live count into timeElapsed
 * before it clears the flag, and reset() sets the count to zero. Every setter calls display(), so
 * the text follows each change.
 */
package prova.countdown;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts milliseconds from a base taken from SystemClock.elapsedRealtime() and shows them as
 * two-digit seconds plus one tenth digit, like the target: 4599 shows "04:5".
 */
public class Chronometer extends TextView {

    /**
     * Refresh period in milliseconds: one tenth of a second, the smallest unit shown.
     */
    private static final long TICK = 100;

    private boolean started;
    private long base;
    private long timeElapsed;

    private final Runnable tick = new Runnable() {
        public void run() {
            // For example, at 1537 ms elapsed the delay is 100 - 37 = 63, so the next redraw lands
            // at 1600.
            display();
            // The next refresh falls on the next tenth, so late ticks don't add up.
            postDelayed(this, TICK - getTimeElapsed() % TICK);
        }
    };

    public Chronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        // The base is now, so each start counts from zero and an earlier frozen timeElapsed is not
        // added.
        setBase(SystemClock.elapsedRealtime());
        setStarted(true);
    }

    public void stop() {
        // This must be read before the flag clears, because once started is false getTimeElapsed
        // returns the stored field instead of the live time.
        timeElapsed = getTimeElapsed();
        setStarted(false);
    }

    public void reset() {
        setStarted(false);
        setTimeElapsed(0);
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
        // Removing any pending tick first keeps a single tick chain when setStarted(true) is
        // called twice.
        removeCallbacks(tick);
        display();
        if (started) {
            postDelayed(tick, TICK);
        }
    }

    public long getBase() {
        return base;
    }

    public void setBase(long base) {
        this.base = base;
        display();
    }

    /**
     * While started, the time since the base; while stopped, the time frozen by stop().
     */
    public long getTimeElapsed() {
        return started ? SystemClock.elapsedRealtime() - base : timeElapsed;
    }

    public void setTimeElapsed(long timeElapsed) {
        this.timeElapsed = timeElapsed;
        display();
    }

    private void display() {
        // Whole tenths are taken, so 4599 ms gives 45, shown as "04:5". Past 99.9 s the seconds
        // field widens: 123456 gives "123:4".
        long decimi = getTimeElapsed() / 100;
        setText(String.format(Locale.US, "%02d:%d", decimi / 10, decimi % 10));
    }
}
