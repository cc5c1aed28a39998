package solvira.recycleview;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;

import app.data.BeanListAdapter;

/**
 * Builds drag callbacks that report one move per finished drag, from the starting position to the
 * last target, rather than one per step.
 */
public class ItemDragCallbackFactory<T extends BeanListAdapter> {

    private OnItemMovedListener moveListener = null;

    public interface OnItemMovedListener {
        public void onItemMoved(int fromPos, int toPos);
    }

    public void setMoveListener(OnItemMovedListener mover) {
        this.moveListener = mover;
    }

    public f_2.f_3 createDragCallback(final T adapter) {
        return new f_2.f_3() {

            // oldPos is captured only on the first move of a drag and newPos on every move; both
            // are -1 between drags.
            private int oldPos = -1;
            private int newPos = -1;
            private RecyclerView.d0 selectedViewHolder = null;

            @Override
            public boolean b() {
                //是否支持LongPress拖拽，这里返回false
                return false;
            }

            @Override
            public boolean c() {
                //是否支持LongPress侧滑，这里不需要侧滑手势
                return false;
            }

            @Override
            public int c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
                //deal with direction of moving, here is up and down.
                int dragFlags = 3;
                return f_2.f_3.d(dragFlags, 0);
            }

            @Override
            public boolean b(RecyclerView recyclerView, RecyclerView.d0 source, RecyclerView.d0 target) {
                if (oldPos == -1) {
                    oldPos = source.f();
                }
                newPos = target.f();
                return adapter.moveItem(source.f(), target.f());
            }

            //nothing to do
            @Override
            public void b(RecyclerView.d0 viewHolder, int direction) {

            }

            //all motion events are cancelled or ended,
            // event CANCEL here makes listener call two times.
            // So remove here and handle it in onSelectedChanged().
            @Override
            public void a(RecyclerView.d0 viewHolder, int actionState) {

                super.a(viewHolder, actionState);

                if (actionState == 2) {//Drag scaleBy
                    selectedViewHolder = viewHolder;

                    viewHolder.a_5.setScaleX(0.8f);
                    viewHolder.a_5.setScaleY(0.9f);
                    // The original background is kept in the view's tag so release can restore it;
                    // any earlier tag is overwritten.
                    viewHolder.a_5.setTag(viewHolder.a_5.getBackground());
                    viewHolder.a_5.setBackgroundColor(0x88880000);
                } else if (actionState == 0) { //Drag draggingBitmap release and cursor move away.
                    // Restore happens only for a view holder this callback selected, so a release
                    // without a drag start changes no view.
                    if (selectedViewHolder != null) {
                        View itemView = selectedViewHolder.a_5;
                        itemView.setBackground(
                                (Drawable) itemView.getTag()
                        );
                        selectedViewHolder.a_5.setScaleX(1.0f);
                        selectedViewHolder.a_5.setScaleY(1.0f);
                        selectedViewHolder = null;
                        adapter.notifyDragEnded();
                    }

                    // No callback when nothing moved (both -1) or the item was dropped back at its
                    // start.
                    if (moveListener != null && oldPos != newPos) {
                        moveListener.onItemMoved(oldPos, newPos);
                    }
                    // start the next drag with fresh positions
                    oldPos = -1;
                    newPos = -1;
                }
            }




        };
    }
}
