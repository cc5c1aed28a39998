package solvira.recycleview;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.k;
import androidx.recyclerview.widget.m;

/**
 * Snaps by aligning the chosen view's start edge, not its centre, with the helper's start.
 */
public class CenterSnapHelper extends k {

    private m verticalHelper;
    private m horizontalHelper;



    private int distanceToStart(View view, m helper) {
        return helper.d(view) - helper.f();
    }

    /**
     * Returns the first visible child when helper.a of it is positive and at least half of
     * helper.b, else the next child. A null result means no snap, including whenever the last item
     * is visible.
     */
    private View findCenterView(RecyclerView.o layoutManager, m helper) {

        if (layoutManager instanceof LinearLayoutManager) {

            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;

            int firstVisibleItemPosition = manager.G();
            int lastVisibleItemPosition = manager.H();
            // No visible views, or the last item is already visible
            if (firstVisibleItemPosition == -1 || lastVisibleItemPosition == layoutManager.j() - 1) {
                return null;
            }

            View firstChildView = layoutManager.c(firstVisibleItemPosition);
            if (helper.a(firstChildView) >= helper.b(firstChildView) / 2 && helper.a(firstChildView) > 0) {
                return firstChildView;
            } else {
                if (manager.H() == layoutManager.j() - 1) {
                    return null;
                }
                return layoutManager.c(firstVisibleItemPosition + 1);
            }
        }
        return super.c(layoutManager);

    }

    /**
     * Each helper is created on first use and then kept, even if a different layout manager is
     * passed later.
     */
    private m getHorizontalHelper(RecyclerView.o layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = m.a(layoutManager);
        }
        return horizontalHelper;
    }

    private m getVerticalHelper(RecyclerView.o layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = m.b(layoutManager);
        }
        return verticalHelper;
    }


    @Override
    public void a(RecyclerView recyclerView) {
        super.a(recyclerView);
    }

    /*
     * 计算将目标视图对齐到起始位置所需滚动的像素
     */
    @Override
    public int[] a(RecyclerView.o layoutManager, View targetView) {
        // An axis the manager can't scroll gets 0.
        int[] out = new int[2];

        if (layoutManager.a()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.b()) {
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
    public View c(RecyclerView.o layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return findCenterView(layoutManager, (layoutManager).a() ? getHorizontalHelper(layoutManager) : getVerticalHelper(layoutManager));
        }
        return super.c(layoutManager);
    }




}
