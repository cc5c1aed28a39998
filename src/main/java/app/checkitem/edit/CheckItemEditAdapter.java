package app.checkitem.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.checklist.CheckItem;
import app.checklist.CheckItemDao;
import app.checklist.JobCheckItemDao;
import app.data.BeanListAdapter;
import app.data.DatabaseManager;
import app.util.AppUtils;
import app.util.CachedView;
import app.util2.DialogUtil;

import com.soho.solvira.checkitems.R;

import java.util.List;

/**
 * Lists check items for editing. Deleting a row removes it from the database at once, not when the
 * screen is saved.
 */
public class CheckItemEditAdapter extends BeanListAdapter<CheckItem, CheckItemViewHolder> {
	private ItemTouchHelper itemTouchHelper=null;

	public CheckItemEditAdapter(Context ctx, List<CheckItem> items) {
		super(ctx);
		this.items=items;
	}

	private void bindItem(CheckItemViewHolder holder, CheckItem item) {
		holder.contentText.setText(item.getString("content"));
		holder.checkModeText.setText(item.getString("checkMode"));
		int mode=item.getInt("selectMode");
		String smText=AppUtils.getInputTypeLabel(context, mode);
		// Reset first because holders are recycled. Only mode 0 rows get the theme color, and
		// other rows would otherwise keep a previous row's color.
		holder.rootCard.setCardBackgroundColor(0);
		if (mode==0) {
			holder.rootCard.setCardBackgroundColor(AppUtils.getThemeColor(context));
		}
		AppUtils.setInputTypeIcon(context, mode, holder.icon);
		holder.itemModeText.setText(smText);
	}

	public ItemTouchHelper createTouchHelper(ItemTouchHelper.Callback cb) {
		itemTouchHelper=new ItemTouchHelper(cb);
		return itemTouchHelper;
	}

	@Override
	public void onBindViewHolder(final CheckItemViewHolder holder, final int position) {
		final CheckItem item=getItem(position);
		bindItem(holder, item);
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.createConfirmDialog(
					context, context.getString(R.string.DelData),
					context.getString(R.string.AreYouSure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (DialogInterface.BUTTON_POSITIVE == whichButton) {
								// Job links are deleted before the item itself, inside one
								// transaction. The item delete runs only if the link delete
								// succeeded, and the commit happens only when both succeed.
								DatabaseManager dbm=new CachedView(context);
								String id=item.getString("id");
								boolean success=false;
								dbm.getDatabase().beginTransaction();
								boolean b1=JobCheckItemDao.deleteByItemId(dbm.getDatabase(), id);
								boolean b2=b1&&CheckItemDao.deleteById(dbm.getDatabase(), id);
								if (b1&&b2) {
									dbm.getDatabase().setTransactionSuccessful();
									success=true;
								}
								dbm.getDatabase().endTransaction();
								dbm.close();
								// The row leaves the list only after the commit. On failure it
								// stays and a toast is shown.
								if (success) {
									CheckItemEditAdapter.this.removeItem(position);
								} else {
									DialogUtil.showShortToast(context, R.string.processErr);
								}
							}
						}
					}
				).show();
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener!=null) {
					// Opening the item is left to the listener set on the adapter. Without one, a
					// tap does nothing.
					listener.onItemAction(v, item, position, -1);
				}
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
	public CheckItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return new CheckItemViewHolder(inflater.inflate(R.layout.cell_checkitem_edit, parent, false));
	}
}
