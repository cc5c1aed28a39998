/*
 * Shows the editable entries of a choice check item, each with a name and a require-note switch.
 * Changes are made directly on the ContentItem objects in the list, and nothing here touches the
 * database. Renaming goes through ContentEditDialog, the switch writes "1" or "0", delete removes
 * the row after confirmation, and a long press starts a drag once createTouchHelper has been
 * called.
 */
package app.checkitem.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.common.dialog.BaseDialog;
import app.data.BeanListAdapter;
import app.data.MapBean;
import app.util.ResultListener;
import app.util2.DialogUtil;

import com.soho.solvira.checkitems.R;

import java.util.List;

public class ContentEditAdapter extends BeanListAdapter<ContentItem, ContentViewHolder> {
	private ItemTouchHelper itemTouchHelper=null;

	public ContentEditAdapter(Context ctx, List<ContentItem> items) {
		super(ctx);
		this.items=items;
	}

	/**
	 * Keeps the helper so that long presses on rows can start drags.
	 */
	public ItemTouchHelper createTouchHelper(ItemTouchHelper.Callback cb) {
		itemTouchHelper=new ItemTouchHelper(cb);
		return itemTouchHelper;
	}

	@Override
	public void onBindViewHolder(final ContentViewHolder holder, final int position) {
		final ContentItem item=getItem(position);
		holder.nameText.setText(item.getString("name"));
		// "1" marks an entry that requires a note
		holder.requireSwitch.setOnCheckedChangeListener(null);
		holder.requireSwitch.setChecked("1".equals(item.getString("require")));
		holder.requireSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.put("require", isChecked? "1":"0");
			}
		});
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.createConfirmDialog(
					context, context.getString(R.string.DelData),
					context.getString(R.string.AreYouSure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (DialogInterface.BUTTON_POSITIVE == whichButton) {
								// Only the row is removed here. The database changes when
								// CheckItemEditActivity saves the list.
								ContentEditAdapter.this.removeItem(position);
							}
						}
					}
				).show();
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ContentEditDialog(context, item, new ResultListener() {
					@Override
					public void onResult(int result, MapBean resultItem) {
						if (BaseDialog.RESULT_OK==result) {
							// The dialog has already stored the new name in item, so rebinding the
							// row is enough to show it.
							ContentEditAdapter.this.notifyItemChanged(position);
						}
					}
				}).show();
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (null!=itemTouchHelper) {
					itemTouchHelper.startDrag(holder);
				}
				return true;
			}
		});
	}

	@Override
	public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return new ContentViewHolder(inflater.inflate(R.layout.cell_checkitemcontent_edit, parent, false));
	}
}
