/*
 * Edits one check item record restored from the launch extras or the saved-state bundle. Its
 * content and check-mode text fill two fields, and its stored select mode sets the title and which
 * extra controls appear. For choice modes, onResume builds a draggable list of entries from two
 * parallel strings on the record and hands it to ContentEditAdapter, which edits that same list.
 * OK validates the content field, then writes the record and the list to the database and closes
 * the screen on success.
 */
package app.checkitem.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.checklist.CheckItem;
import app.checklist.CheckItemDao;
import app.data.DatabaseManager;
import app.data.Record;
import app.util.CachedView;
import app.util2.DialogUtil;
import app.util2.ValidationUtil;
import appbar.AppBarHelper;
import solvira.recycleview.ItemDragCallbackFactory;

import com.soho.solvira.checkitems.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 編輯勾選項目
 */
public class CheckItemEditActivity extends BaseActivity {
	/**
	 * The record being edited. It is null when no bundle was available, and onCreate then closes
	 * the screen.
	 */
	private CheckItem item;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private Context context;
	private EditText contentEdit;
	private EditText descriptionEdit;
	private EditText photoAmountEdit;
	private boolean hasChoiceList=false;
	/**
	 * ContentEditAdapter receives this same list object, so rows added here and edits the adapter
	 * makes to its entries are what saveCheckItem writes. It stays empty for non-choice modes.
	 */
	private List<ContentItem> contentItems=new ArrayList<>();
	/**
	 * Stays null until the first onResume builds the list, and onResume uses that null to load
	 * only once.
	 */
	private ContentEditAdapter adapter=null;

	private void loadItem(Bundle bundle) {
		try {
			if (bundle!=null) {
				item=new CheckItem();
				item.restoreState(bundle, "itemBean");
			} else {
				item=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes under the same "itemBean" key that loadItem reads.
	 */
	protected static void saveItem(Bundle outState, Record item) {
		item.saveState(outState, "itemBean");
	}

	private boolean validateInput() {
		return ValidationUtil.validateInput(context, contentEdit);
	}

	private void loadContentList() {
		contentItems.clear();
		// names and require flags are kept as parallel "@@"-separated lists
		String contentList=item.getString("contentList");
		// A blank list gives no entries, but the adapter is still attached below so the add button
		// works. Example: "Gauge@@Valve" with "1@@0" gives Gauge, which requires a note, and
		// Valve, which does not.
		if (contentList.trim().length()>0) {
			String[] requireFlags=item.getString("noteRequirelist").trim().split("@@");
			String[] names=contentList.trim().split("@@");
			for (int i=0; i<names.length; i++) {
				contentItems.add(new ContentItem(names[i], requireFlags[i]));
			}
		}
		adapter=new ContentEditAdapter(this, contentItems);
		recyclerView.setAdapter(adapter);
		// The touch helper lets a long press on a row start a drag, because the adapter calls
		// startDrag only after createTouchHelper has run.
		ItemDragCallbackFactory cbf=new ItemDragCallbackFactory();
		ItemTouchHelper.Callback cb=cbf.createDragCallback(adapter);
		adapter.createTouchHelper(cb).attachToRecyclerView(recyclerView);
	}

	private void saveCheckItem() {
		if (!validateInput()) {
			return;
		}
		// Fields are copied into the record only here, after validation, so a failed check leaves
		// the record unchanged.
		item.put("content", contentEdit.getText().toString().trim());
		item.put("checkMode", descriptionEdit.getText().toString().trim());
		DatabaseManager dbm=new CachedView(this);
		boolean success=CheckItemDao.updateWithList(dbm.getDatabase(), item, contentItems);
		dbm.close();
		if (success) {
			finish();
		} else {
			DialogUtil.showShortToast(this, R.string.processErr);
		}
	}

	/**
	 * Maps the stored selectMode code to the title. Only modes 1, 10 and 20 set hasChoiceList,
	 * which onCreate and onResume read afterwards, so this must run before them.
	 */
	private void setupSelectMode() {
		int modeText;
		int selectMode=item.getInt("selectMode");
		switch (selectMode) {
			case 0:
				modeText=R.string.smShowOnly;
				break;
			case 1:
				hasChoiceList=true;
				modeText=R.string.smSingleSelectCheck;
				break;
			case 10:
				hasChoiceList=true;
				modeText=R.string.smSingleSelect;
				break;
			case 20:
				hasChoiceList=true;
				modeText=R.string.smMultipleSelect;
				break;
			case 40:modeText=R.string.smMultipleText; break;
			case 30:modeText=R.string.smSingleText; break;
			case 31:modeText=R.string.smSingleTextNoDesc; break;
			case 999999:
				modeText=R.string.smPhoto;
				// Photo mode shows the minimum-amount field and makes it non-focusable, so a tap
				// opens the choice list instead of the keyboard.
				findViewById(R.id.tilPhotoAmount).setVisibility(View.VISIBLE);
				photoAmountEdit.setText(String.valueOf(item.getInt("minAmount")));
				photoAmountEdit.setFocusable(false);
				photoAmountEdit.setFocusableInTouchMode(false);
				photoAmountEdit.setClickable(false);
				photoAmountEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final CharSequence[] items={"0", "1", "2", "3"};
						DialogUtil.showSingleChoiceDefault(context, items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The choices are 0 to 3 in order, so the index equals the amount:
								// picking the third entry stores 2.
								item.put("minAmount", which);
								photoAmountEdit.setText(String.valueOf(which));
								dialog.dismiss();
							}
						});
					}
				});
				break;
			case 50:
				modeText=R.string.smDate;
				descriptionEdit.setEnabled(false);
				break;
			case 51:
				modeText=R.string.smTime;
				descriptionEdit.setEnabled(false);
				break;
			case 52:
				modeText=R.string.smGPS;
				break;
			case 53:modeText=R.string.smBarcode; break;
			case 60:modeText=R.string.smSignature; break;
			default:
				modeText=R.string.error;
				break;
		}
		setTitle(modeText);
		int selectVis=hasChoiceList?View.VISIBLE:View.INVISIBLE;
		findViewById(R.id.llSelectEdit).setVisibility(selectVis);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		appBar=new AppBarHelper(this, R.layout.checkitemcontent_edit, false);
		setupToolbar();
		loadItem((savedInstanceState==null)? getIntent().getExtras(): savedInstanceState);
		if (null==item) {
			DialogUtil.showShortToast(context, R.string.DataErr);
			finish();
			return;
		}
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ValidationUtil.getColor(context, R.color.maintainPrimaryColor)));
		contentEdit=findViewById(R.id.tietCheckContent);
		contentEdit.setText(item.getString("content"));
		descriptionEdit=findViewById(R.id.tietCheckDescription);
		descriptionEdit.setText(item.getString("checkMode"));
		photoAmountEdit=findViewById(R.id.tietPhotoAmount);
		// Runs after descriptionEdit and photoAmountEdit are looked up, because the date, time and
		// photo modes change them.
		setupSelectMode();
		setSubtitleFromResource(R.string.edit);
		findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCheckItem();
			}
		});
		// Layout manager and add button are set up only for choice modes. The adapter is
		// attached later, in onResume.
		recyclerView=findViewById(R.id.rvList);
		if (hasChoiceList) {
			layoutManager=new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
			recyclerView.setLayoutManager(layoutManager);
			ImageView addIcon=findViewById(R.id.ivAdd);
			addIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new entry is a placeholder named "name" with require flag "0". It is added
					// to the list directly, and the adapter is told that the last row was
					// inserted.
					contentItems.add(new ContentItem("name", "0"));
					adapter.notifyItemInserted(contentItems.size()-1);
				}
			});
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Replaces item with a fresh copy from the bundle, and view callbacks that read the field
		// see the new object.
		loadItem(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Builds the entry list from item's stored strings on the first resume only, so unsaved
		// entries survive a pause.
		if (hasChoiceList && adapter==null) {
			loadContentList();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the record is saved, and after recreation the entry list is rebuilt from its stored
		// strings.
		saveItem(outState, item);
		super.onSaveInstanceState(outState);
	}
}
