/*
 * Binds group records to card cells that show each group's content as the title, with edit,
 * delete, click and long-press drag actions set per row. The list passed to the constructor
 * becomes the adapter's items without a copy, so the caller and the adapter share it. Edits go
 * through ItemEditDialog and refresh every row. Deletes go through DeleteClickListener, using the
 * row's position at bind time.
 */
package app.checkitem.edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.soho.solvira.checkitems.R;

import java.util.List;

import app.checklist.CheckMain;
import app.common.dialog.BaseDialog;
import app.checkitems.ui.GroupCardViewHolder;
import app.util.ResultListener;
import app.data.BeanListAdapter;
import app.data.MapBean;

public class CheckItemAdapter extends BeanListAdapter<CheckMain, GroupCardViewHolder> {

    /**
     * Kept so that each row's long press starts a drag on the same helper the activity attaches to
     * the list.
     */
    private ItemTouchHelper touchHelper = null;

    public CheckItemAdapter(Context context, List<CheckMain> values) {
        super(context);
        // The reference is stored, so rows the caller adds to its list appear after a notify call.
        this.items = values;
    }

    private void bindActions(GroupCardViewHolder h, final int position, final CheckMain item) {
        h.editButton.setImageResource(R.drawable.ic_edit);
        h.editButton.setBackgroundResource(R.color.maintainPrimaryColor);
        h.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog changes this same item object, so a full refresh is enough to show
                // the new title.
                new ItemEditDialog(context, item, new ResultListener() {
                    @Override
                    public void onResult(int result, MapBean item) {
                        // Refresh unless the dialog was cancelled
                        if (result != BaseDialog.RESULT_CANCEL) {
                            notifyDataSetChanged();
                        }
                    }
                }).show();
            }
        });

        h.deleteButton.setVisibility(View.VISIBLE);
        // The position captured at bind time is the one the confirmed delete later removes.
        h.deleteButton.setOnClickListener(new DeleteClickListener(this, item, position));

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action code -1 is passed to whichever listener the activity set; with no
                // listener set the click does nothing.
                if (listener != null) listener.onItemAction(v, item, position, -1);
            }
        });

        h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Dragging works only after createTouchHelper. Returning true consumes the long
                // press, so no click follows it.
                if (touchHelper != null) touchHelper.startDrag(h);
                return true;
            }
        });
    }

    public ItemTouchHelper createTouchHelper(ItemTouchHelper.Callback callback) {
        touchHelper = new ItemTouchHelper(callback);
        return touchHelper;
    }

    @Override
    public void onBindViewHolder(@NonNull GroupCardViewHolder holder, final int position) {
        final CheckMain item = getItem(position);
        // Reset container to make it clean
        holder.contentContainer.removeAllViews();

        // First line - basic information
        holder.groupTitle.setText(item.getString("content"));
        // Listeners are bound again on every bind, so a recycled cell acts on this position's item
        // and not on an earlier one.
        bindActions(holder, position, item);
    }


    @NonNull
    @Override
    public GroupCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the cell view itself.
        View v = inflater.inflate(R.layout.cell_checkmain, parent, false);
        return new GroupCardViewHolder(v);
    }


}
