/*
 * Builds an ItemTouchHelper callback that lets a BeanListAdapter's rows be reordered by dragging
 * up or down, with swiping off. Long press does not start a drag, so the drag must be started
 * through ItemTouchHelper.startDrag. Each move is applied to the adapter at once, while the
 * listener hears only once per drag, with the first source and last target positions, after the
 * dragged row's look is restored.
 */
package solvira.recycleview;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.data.BeanListAdapter;

public class ItemDragCallbackFactory<B extends app.data.MapBean, T extends BeanListAdapter<B, ?>> {

    private OnItemMovedListener moveListener = null;

    public interface OnItemMovedListener {
        public void onItemMoved(int fromPos, int toPos);
    }

    public void setMoveListener(OnItemMovedListener mover) {
        this.moveListener = mover;
    }

    public ItemTouchHelper.Callback createDragCallback(final T adapter) {
        return new ItemTouchHelper.Callback() {

            // Shared across drags by this one callback and reset to -1 after each, so a drag with
            // no move, or one that returns to its start, reports nothing.
            private int oldPos = -1;
            private int newPos = -1;
            private RecyclerView.ViewHolder selectedViewHolder = null;

            @Override
            public boolean isLongPressDragEnabled() {
                //是否支持LongPress拖拽，这里返回false
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                //是否支持LongPress侧滑，这里不需要侧滑手势
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                //deal with direction of moving, here is up and down.
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // Swipe directions are 0, matching the disabled swipe.
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Only the first move of a drag sets the start: dragging from 2 past 3 to 4 calls
                // onMove(2,3) then onMove(3,4), leaving oldPos 2 and newPos 4.
                if (oldPos == -1) {
                    oldPos = source.getAdapterPosition();
                }
                newPos = target.getAdapterPosition();
                // Returning the adapter's result tells ItemTouchHelper whether the swap took
                // place.
                return adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
            }

            //nothing to do
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            //all motion events are cancelled or ended,
            // event CANCEL here makes listener call two times.
            // So remove here and handle it in onSelectedChanged().
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

                super.onSelectedChanged(viewHolder, actionState);

                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {//Drag scaleBy
                    selectedViewHolder = viewHolder;

                    viewHolder.itemView.setScaleX(0.8f);
                    viewHolder.itemView.setScaleY(0.9f);
                    // The original background is parked in the view's tag, replacing any tag
                    // already there, so the idle branch can restore it.
                    viewHolder.itemView.setTag(viewHolder.itemView.getBackground());
                    viewHolder.itemView.setBackgroundColor(0x88880000);
                } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) { //Drag draggingBitmap release and cursor move away.
                    if (selectedViewHolder != null) {
                        View itemView = selectedViewHolder.itemView;
                        itemView.setBackground(
                                (Drawable) itemView.getTag()
                        );
                        selectedViewHolder.itemView.setScaleX(1.0f);
                        selectedViewHolder.itemView.setScaleY(1.0f);
                        selectedViewHolder = null;
                        adapter.notifyDataSetChanged();
                    }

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
