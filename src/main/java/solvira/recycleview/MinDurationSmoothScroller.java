/*
 * Smooth scroller whose runs never take less than a minimum time, 300 ms unless the four-argument
 * constructor sets another.
 */
package solvira.recycleview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Never lets calculateTimeForScrolling(dx) fall below minDuration: with the 300 ms default, 120 from super becomes 300.
 */
public class MinDurationSmoothScroller extends LinearSmoothScroller {

    private int minDuration = 300;//ms

    public MinDurationSmoothScroller(Context context) {
        super(context);
    }

    /**
     * Sets the target and starts scrolling on llm during construction, so no separate start call
     * is needed.
     */
    public MinDurationSmoothScroller(Context context, int position, LinearLayoutManager llm, int minDuration) {
        super(context);

        this.minDuration = minDuration;
        setTargetPosition(position);
        llm.startSmoothScroll(this);
    }


    @Override
    protected int calculateTimeForScrolling(int dx) {
        int duration = super.calculateTimeForScrolling(dx);
        return duration < minDuration ? minDuration : duration;
    }
}
