/*
 * RecyclerView adapter for topic rows. It shows the title, subtitle and progress, and routes
 * clicks to the BeanListAdapter listener with an action type: -1 for a row click, and
 * ITEM_TYPE_EDIT or ITEM_TYPE_DEL for the row's buttons. What a row shows depends on the static
 * AppUtils.inputType at bind time, so a mode switch needs a rebind. An ItemTouchHelper, attached
 * while the adapter is on a RecyclerView, lets rows be dragged after a long press in maintain
 * mode.
 */
package app.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

import app.checklist.TopicInfo;
import app.data.BeanListAdapter;
import app.util.AppUtils;
import solvira.recycleview.ItemDragCallbackFactory;

import java.util.List;

public class TopicAdapter extends BeanListAdapter<TopicInfo, TopicViewHolder> {
	public static final int ITEM_TYPE_DEL = 1000;
	public static final int ITEM_TYPE_EDIT = 1001;
	/**
	 * This is set in onAttachedToRecyclerView. It stays null until the adapter is first attached,
	 * and onLongClick checks for that.
	 */
	private ItemTouchHelper touchHelper = null;

	public TopicAdapter(Context context, List<TopicInfo> topics) {
		super(context);
        // Holds the caller's list itself, not a copy, so MainActivity's topics.add followed by
        // notifyItemInserted stays in step.
        items = topics;
	}

	@Override
	public void onBindViewHolder(TopicViewHolder holder, final int position) {
		final TopicInfo model = getItem(position);
		holder.titleView.setText(model.getString("title"));
		holder.subTitleView.setText(model.getString("subTitle"));
		// recordCount is the progress and itemCount is the maximum. For example, 3 and 10 give a
		// bar at 3 of 10 and the text "3/10", while a recordCount of 0 hides both views.
		final int okRecordCount = model.getInt("recordCount");
		// progress is hidden in maintain mode (1)
		if (okRecordCount==0 || AppUtils.inputType==1) {
			holder.progressBar.setVisibility(View.GONE);
			holder.infoView.setVisibility(View.GONE);
		} else {
			final int itemCount = model.getInt("itemCount");
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setMax(model.getInt("itemCount"));
			holder.progressBar.setProgress(okRecordCount);
			holder.infoView.setVisibility(View.VISIBLE);
			holder.infoView.setText(String.format("%1$d/%2$d",okRecordCount, itemCount));
		}
		
		// The button listeners call listener without a null check, so maintain mode relies on
		// setListener having been called. MainActivity calls it right after creating the adapter.
		if (AppUtils.inputType == 1) {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemAction(v, model, position, ITEM_TYPE_DEL);
				}
			});
			holder.editButton.setVisibility(View.VISIBLE);
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemAction(v, model, position, ITEM_TYPE_EDIT);
				}
			});
		} else {
			// In check mode the buttons are hidden but keep any listeners set by an earlier bind.
			holder.deleteButton.setVisibility(View.GONE);
			holder.editButton.setVisibility(View.GONE);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemAction(v, model, position, -1);
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// A long press is always consumed, but it starts a drag only in maintain mode and
				// only once the helper exists.
				if (AppUtils.inputType==1 && touchHelper!=null) {
					touchHelper.startDrag(holder);
				}
				return true;
			}
		});
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// The drag behaviour comes from ItemDragCallbackFactory and acts on this adapter. A new
		// helper is made on each attach.
		touchHelper = new ItemTouchHelper(new ItemDragCallbackFactory<TopicInfo, TopicAdapter>().createDragCallback(this));
		touchHelper.attachToRecyclerView(recyclerView);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		// Detaching the helper here releases it from the RecyclerView.
		touchHelper.attachToRecyclerView(null);
		super.onDetachedFromRecyclerView(recyclerView);
	}

	@Override
	public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View cell = inflater.inflate(R.layout.cell_topic, parent, false);
		return new TopicViewHolder(cell);
	}
}
