/*
 * Makes a LinearLayoutManager act as a carousel: on each scroll along its own orientation, every
 * attached child is scaled by its distance from the viewport centre. A CenterSnapHelper subclass
 * from createSnapHelper restores full size on the item it snaps to and passes its choice to an
 * optional ItemTransformListener. The four-argument constructor attaches that helper and installs
 * the manager on the given RecyclerView. Items keep their last scale until the next scroll or
 * snap.
 */
package solvira.recycleview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends LinearLayoutManager {

    private Context context;
    /**
     * Kept here so each scroll method can skip the scale pass when the list runs along the other
     * axis.
     */
    private int orientation;

    //缩放增量
    private float shrinkFactor = 0.15f;
    //缩放距离范围比率
    private float scaleRangeFactor = 0.9f;

    private ItemTransformListener itemTransformListener;



    public CarouselLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this(context, orientation, reverseLayout, null);
    }

    /**
     * With a non-null recyclerView, attaches a new snap helper and installs this manager, so the
     * caller needs neither step.
     */
    public CarouselLayoutManager(Context context, int orientation, boolean reverseLayout, RecyclerView recyclerView) {
        super(context, orientation, reverseLayout);
        this.context = context;
        this.orientation = orientation;

        if (recyclerView != null) {
            createSnapHelper().attachToRecyclerView(recyclerView);
            recyclerView.setLayoutManager(this);
        }

    }

    /**
     * The returned helper sets the chosen view back to scale 1, since the scroll passes can leave
     * items below full size.
     */
    public CenterSnapHelper createSnapHelper() {
        return new CenterSnapHelper() {

            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                View view = super.findSnapView(layoutManager);
                // The last visible position serves both the end-of-list case and the position
                // given to the listener, even when a snap view exists.
                int pos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

                if (view != null) {
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                }else {
                    //view为null并且是最后一项
                    if (pos == layoutManager.getItemCount() - 1) {
                        View lastView = layoutManager.findViewByPosition(pos);
                        lastView.setScaleX(1.0f);
                        lastView.setScaleY(1.0f);
                    }
                }

                if (itemTransformListener != null) {
                    itemTransformListener.transformItem(view, pos, layoutManager.getItemCount(), layoutManager);
                }

                return view;
            }
        };
    }


    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        //只处理横向滚动 (0 = 横向)
        if (dx == 0 || getChildCount() == 0 || orientation != HORIZONTAL) {
            return 0;
        }

        float centerX = getWidth() / 2.0f;

        // With getWidth() = 1000: centerX is 500 and maxZoomDistance is 450. A child 225 px from the
        // centre gets 0.95 - 0.15 * 225 / 450 = 0.875; at 450 px or more it stays at 0.80.
        float maxZoomDistance = centerX * scaleRangeFactor;

        float startScale = 0.95f - shrinkFactor;

        float endScale = 0.95f;

        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);

        // Nothing moved, for example at an end of the list, so the scales are left as they are.
        if (scrolled == 0) {
            return scrolled;
        }

        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);

            float itemCenterX = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;

            float distance = Math.min(maxZoomDistance, Math.abs(centerX - itemCenterX));

            float scale = endScale + ((startScale - endScale) * (distance - 0f)) / (maxZoomDistance - 0f);

            child.setScaleX(scale);
            child.setScaleY(scale);

        }

        return scrolled;
    }


    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        //只处理纵向滚动 (1 = 纵向)
        if (dy == 0 || getChildCount() == 0 || orientation != VERTICAL) {
            return 0;
        }

        // With getHeight() = 800: centerY is 400 and maxZoomDistance 360; a child 180 px away gets
        // 1 - 0.15 * 180 / 360 = 0.925, and from 360 px on it stays at 0.85.
        float centerY = getHeight() / 2.0f;

        float maxZoomDistance = centerY * scaleRangeFactor;

        float startScale = 1.f - shrinkFactor;

        float endScale = 1.f;

        int scrolled = super.scrollVerticallyBy(dy, recycler, state);

        // Unlike the horizontal pass, this runs even when super scrolled nothing, and scale
        // reaches 1.0 at the centre instead of 0.95.
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = this.getChildAt(i);

            float itemCenterY = (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f;

            float distance = Math.min(maxZoomDistance, Math.abs(centerY - itemCenterY));

            float scale = endScale + ((startScale - endScale) * (distance - 0f)) / (maxZoomDistance - 0f);

            child.setScaleX(scale);
            child.setScaleY(scale);

        }

        return scrolled;
    }



    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollVerticallyBy(0, recycler, state);
        super.onLayoutChildren(recycler, state);
    }

    /**
     * The scroll lasts at least 300 ms, the MinDurationSmoothScroller default.
     */
    public void smoothScrollToCenter(int position) {
        RecyclerView.SmoothScroller smoothScroller = new MinDurationSmoothScroller(context);
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * item is null when no snap view was found, and position is the last visible item, not
     * necessarily the snapped one.
     */
    public interface ItemTransformListener {
        void transformItem(View item, int position, int totalCount, RecyclerView.LayoutManager layoutManager);
    }
}
