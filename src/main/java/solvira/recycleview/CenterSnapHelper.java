/*
 * Snaps a LinearLayoutManager list so that the chosen item's decorated start lines up with the
 * start padding edge rather than the centre. findSnapView picks the first visible item or the one
 * after it, and calculateDistanceToFinalSnap returns the pixels to scroll for that item on each
 * axis. Any other layout manager falls back to LinearSnapHelper's own choice. The orientation
 * helpers are built on first use and then reused.
 */
package solvira.recycleview;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;

public class CenterSnapHelper extends LinearSnapHelper {

    /**
     * Created lazily from the first layout manager passed in and reused for later calls.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;



    /**
     * Positive when the view starts after the padding edge: a decorated start of 130 with 30
     * padding gives 100, the distance to scroll forward.
     */
    private int distanceToStart(View view, OrientationHelper helper) {
        return helper.getDecoratedStart(view) - helper.getStartAfterPadding();
    }

    /**
     * Returns the first visible child when helper.getDecoratedEnd of it is positive and at least half
     * of helper.getDecoratedMeasurement, else the next child. A null result means no snap, including whenever the last item
     * is visible.
     */
    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {

        if (layoutManager instanceof LinearLayoutManager) {

            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;

            int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
            // No visible views, or the last item is already visible
            if (firstVisibleItemPosition == -1 || lastVisibleItemPosition == layoutManager.getItemCount() - 1) {
                return null;
            }

            View firstChildView = layoutManager.findViewByPosition(firstVisibleItemPosition);
            // A first child 200 px long whose end sits at 120 is more than half shown, so it
            // snaps; with its end at 80 the next child snaps instead.
            if (helper.getDecoratedEnd(firstChildView) >= helper.getDecoratedMeasurement(firstChildView) / 2 && helper.getDecoratedEnd(firstChildView) > 0) {
                return firstChildView;
            } else {
                if (manager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    return null;
                }
                return layoutManager.findViewByPosition(firstVisibleItemPosition + 1);
            }
        }
        return super.findSnapView(layoutManager);

    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }


    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
    }

    /*
     * 计算将目标视图对齐到起始位置所需滚动的像素
     */
    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // out[0] is the x distance and out[1] the y distance; an axis the layout manager cannot
        // scroll stays 0.
        int[] out = new int[2];

        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    /**
     * 返回LayoutManager中需要对齐的View
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            // A list that can scroll horizontally is measured with the horizontal helper; any
            // other is treated as vertical.
            return findStartView(layoutManager, (layoutManager).canScrollHorizontally() ? getHorizontalHelper(layoutManager) : getVerticalHelper(layoutManager));
        }
        return super.findSnapView(layoutManager);
    }




}
