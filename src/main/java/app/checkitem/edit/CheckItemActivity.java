package app.checkitem.edit;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.base.AdLoader;
import app.base.BaseActivity;
import app.checklist.CheckItem;
import app.checklist.CheckItemDao;
import app.checklist.CheckMain;
import app.util.CachedView;
import app.data.BeanListAdapter;
import app.data.DatabaseManager;
import app.data.Record;
import app.util2.DialogUtil;
import app.common.util.DisplayUtil;
import app.util2.ValidationUtil;
import appbar.AppBarHelper;
import solvira.ci.view.CheckItemContentEditView;
import solvira.recycleview.ItemDragCallbackFactory;
import solvira.recycleview.MinDurationSmoothScroller;

/**
 * Edits the check items of one group, identified by topicId and itemGroup, of a CheckMain record.
 * The list is reloaded from the database, reordered by drag, and extended from a popup of item
 * types.
 */
public class CheckItemActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Context context;
    private CheckMain itemBean;
    private String topicId = "";
    private String itemGroup = "";
    private List<CheckItem> items = new ArrayList<>();
    private CheckItemEditAdapter adapter = null;
    private ItemTouchHelper touchHelper = null;
    /**
     * Sets the popup row order. The type code is chosen later by comparing label text, not row
     * position.
     */
    List<String> typeNames;

    /**
     * Loads the arguments from a bundle
     */
    private void loadArgs(Bundle savedInstanceState) {
        // Both launch extras and saved state hold the CheckMain record under the key "itemBean",
        // and topicId and itemGroup are read from it. A null bundle clears all three, which makes
        // onCreate finish. An exception is only printed, leaving whatever was assigned before it.
        try {
            if (savedInstanceState != null) {
                itemBean = new CheckMain();
                itemBean.restoreState(savedInstanceState, "itemBean");
                topicId =itemBean.getString("topicId");
                itemGroup = itemBean.getString("itemGroup");
            } else {
                itemBean = null;
                topicId = "";
                itemGroup = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method for saving bundle data.
     */
    protected static void saveArgs(Bundle outState, Record itemBean) {
        // itemBean must be non-null. It is stored under "itemBean", the key loadArgs reads back,
        // so callers starting this activity can fill the extras the same way.
        itemBean.saveState(outState, "itemBean");
    }

    /**
     * Reload data in the list
     */
    private void refreshList() {
        // Re-queries the database and builds a new adapter and touch helper on every call, detaching
        // the previous helper. It runs from onCreate and onResume, so edits made in the content
        // editor show on return.
        DatabaseManager db = new CachedView(context);
        Cursor c = CheckItemDao.queryCheckItems(db.getDatabase(), topicId, itemGroup);
        items.clear();
        // A null cursor is only reported. The rebuild continues with an already cleared list.
        if (c == null) {
            DialogUtil.showShortToast(context, R.string.DataErr);
        }
        CheckItemDao.fillItems(items, c);
        if (c != null) c.close();
        db.close();

        adapter = new CheckItemEditAdapter(this, items);

        adapter.setListener(new BeanListAdapter.OnItemActionListener<CheckItem>() {
            @Override
            public void onItemAction(View view, CheckItem item, int position, int action) {
                // Every row action opens the content editor. Position and action code are not
                // used.
                CheckItemContentEditView.start(context, item);
            }
        });
        recyclerView.setAdapter(adapter);

        // attachToRecyclerView is required for DragNDrop in RecyclerView
        ItemDragCallbackFactory<CheckItem, CheckItemEditAdapter> factory = new ItemDragCallbackFactory<>();
        factory.setMoveListener(new ItemDragCallbackFactory.OnItemMovedListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                // Rewrites the whole order on every move rather than just the two positions.
                saveItemOrder();
            }
        });
        if (touchHelper != null) touchHelper.attachToRecyclerView(null);
        touchHelper = adapter.createTouchHelper(factory.createDragCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Stores each item's list position as its index, so indexes are always 0..n-1. With 5 items,
     * moving the fourth to the top rewrites all 5 rows with 0 to 4. Each item is one database
     * write.
     */
    private void saveItemOrder() {
        DatabaseManager db = new CachedView(context);
        for (int i =0; i<items.size(); i++) {
            CheckItem item = items.get(i);
            CheckItemDao.updateItemInx(db.getDatabase(), item, i);
        }
        db.close();
    }


    /*@********************************
     *@     Life-cycle Overrides
     *@********************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //*@ Important variables
        context = this;
        appBar = new AppBarHelper(this, R.layout.f_recyclerview, false);
        setupToolbar();

        //*@ Load Arguments
        loadArgs((savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState);
        // Stops here before itemBean is used. A null itemBean always leaves topicId empty, so this
        // also covers a launch without a record.
        if (TextUtils.isEmpty(topicId) || TextUtils.isEmpty(itemGroup)) {
            DialogUtil.showShortToast(context, R.string.DataErr);
            finish();
            return;
        }

        //*@@@@@ Start to layout
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ValidationUtil.getColor(context, R.color.maintainPrimaryColor)));
        // itemBean is non-null here because of the check above.
        setTitle(itemBean.getString("content"));
        setSubtitleFromResource(R.string.checkItem);
        recyclerView = (RecyclerView) findViewById(R.id.rvList);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //*@ Type names for the add-item popup
        typeNames = new ArrayList<> (Arrays.asList(
                getString(R.string.smShowOnly),
                getString(R.string.smSingleSelectCheck),
                getString(R.string.smSingleSelect),
                getString(R.string.smMultipleSelect),
                getString(R.string.smSingleText),
                getString(R.string.smSingleTextNoDesc),
                getString(R.string.smMultipleText),
                getString(R.string.smDate),
                getString(R.string.smTime),
                getString(R.string.smPhoto),
                getString(R.string.smSignature),
                getString(R.string.smGPS),
                getString(R.string.smBarcode)
        ));
        // onResume runs after onCreate and rebuilds the list again.
        refreshList();

        ViewGroup adFrame = findViewById(R.id.adFrame);
        initAdFrame(adFrame);
        AdLoader adLoader = new AdLoader();
        adLoader.load(this, adFrame, adView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (appBar.handleOptionsItem(item)) {
            return true;
        } else {
            int id = item.getItemId();

            if (id == R.id.action_add) {
                // The popup is anchored on the add action's toolbar view.
                popupWindow(findViewById(R.id.action_add));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Re-reads the bundle onCreate already used. The list is rebuilt by onResume, which
        // Android runs after this callback.
        super.onRestoreInstanceState(savedInstanceState);
        //*@@@@@ Start to load arguments
        loadArgs(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Save the activity's state
        saveArgs(outState, itemBean);
        super.onSaveInstanceState(outState);
    }


    /**
     * Shows the type list over view. Picking a row inserts one new item at the end of the list and
     * persists the order. The popup closes whether or not the insert succeeds.
     */
    public void popupWindow(View view) {
        PopupWindow popup = new PopupWindow(context);
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ListView listTopic = new ListView(context);
        // ARGB with alpha ff, so the list background is opaque.
        listTopic.setBackgroundDrawable(new ColorDrawable(0xfffefefe));
        listTopic.setAdapter(new ArrayAdapter<>(this, R.layout.menu_spinner_item, typeNames));
        listTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Defaults for a new item: a generic label, empty texts, and zero flags. Only date
                // and time set a format, and some types use the type name as the label.
                String content = context.getString(R.string.item);
                String dateFormat = "";
                String defOk = "";
                String defFail = "";
                int multiSelection = 0;
                int require = 0;
                String remark = "";
                String media = "";
                int enabled = 0;
                // Check type code of the new item
                int checkType = 0;
                if (typeNames.get(position).equals(getString(R.string.smSingleSelectCheck))) {
                    checkType = 1;
                } else if (typeNames.get(position).equals(getString(R.string.smSingleSelect))) {
                    checkType = 10;
                } else if (typeNames.get(position).equals(getString(R.string.smMultipleSelect))) {
                    checkType = 20;
                } else if (typeNames.get(position).equals(getString(R.string.smSingleText))) {
                    checkType = 30;
                } else if (typeNames.get(position).equals(getString(R.string.smSingleTextNoDesc))) {
                    checkType = 31;
                } else if (typeNames.get(position).equals(getString(R.string.smMultipleText))) {
                    checkType = 40;
                } else if (typeNames.get(position).equals(getString(R.string.smDate))) {
                    checkType = 50;
                    content = context.getString(R.string.smDate);
                    dateFormat = "yyyy-MM-dd";
                } else if (typeNames.get(position).equals(getString(R.string.smTime))) {
                    checkType = 51;
                    content = context.getString(R.string.smTime);
                    dateFormat = "kk:mm";
                } else if (typeNames.get(position).equals(getString(R.string.smSignature))) {
                    checkType = 60;
                    content = context.getString(R.string.smSignature);
                } else if (typeNames.get(position).equals(getString(R.string.smPhoto))) {
                    checkType = 999999;
                    content = context.getString(R.string.smPhoto);
                } else if (typeNames.get(position).equals(getString(R.string.smGPS))) {
                    checkType = 52;
                    content = context.getString(R.string.smGPS);
                } else if (typeNames.get(position).equals(getString(R.string.smBarcode))) {
                    checkType = 53;
                    content = context.getString(R.string.smBarcode);
                }

                // The index passed here does not last, because saveItemOrder after the insert
                // renumbers every item to its list position.
                CheckItem newItem = new CheckItem(UUID.randomUUID().toString(), itemBean.getString("itemGroup"), 88888,
                        content, dateFormat, defOk, defFail, multiSelection, checkType, require, remark, media, enabled);
                DatabaseManager db = new CachedView(context);
                boolean isExecute = CheckItemDao.insert(db.getDatabase(), newItem);
                db.close();

                // The in-memory list changes only after a successful insert. The new item is last,
                // so after renumbering its index is size-1.
                if (isExecute) {
                    items.add(newItem);
                    adapter.notifyItemInserted(items.size()-1);
                    saveItemOrder();
                    // Smoothly scroll to the new cell
                    new MinDurationSmoothScroller(context, items.size()-1, layoutManager, 150);
                } else {
                    DialogUtil.showShortToast(context, R.string.processErr);
                }
                popup.dismiss();
            }
        });
        // A focusable popup takes input focus, so the back key closes it.
        popup.setFocusable(true);
        // 200dp is converted to pixels for the screen density.
        popup.setWidth(DisplayUtil.dp2px(context, 200f));
        popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setContentView(listTopic);
        // A negative y offset equal to the anchor height lifts the popup so its top lines up with
        // the anchor's top.
        popup.showAsDropDown(view, 0, view.getHeight() * -1);
    }
}
