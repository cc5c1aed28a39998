package solvira.recycleview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.j;

/**
 * Never lets e(dx) fall below minDuration: with the 300 ms default, 120 from super becomes 300.
 */
public class MinDurationSmoothScroller extends j {

    private int minDuration = 300;//ms

    public MinDurationSmoothScroller(Context context) {
        super(context);
    }

    /**
     * This constructor sets the target and starts the scroll at once through llm.
     */
    public MinDurationSmoothScroller(Context context, int position, LinearLayoutManager llm, int minDuration) {
        super(context);

        this.minDuration = minDuration;
        c(position);
        llm.b(this);
    }


    @Override
    protected int e(int dx) {
        int duration = super.e(dx);
        return duration < minDuration ? minDuration : duration;
    }
}
