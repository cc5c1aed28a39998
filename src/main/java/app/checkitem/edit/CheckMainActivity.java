/*
 * Lists the groups of one topic; the topic id and title come from the launch extras or from saved
 * state. Groups can be added through ItemEditDialog, reordered by dragging, and opened in the
 * check item editor. The list is loaded in onResume rather than onCreate, so recyclerView and its
 * layout manager must exist before then. CheckItemAdapter stores this activity's items list
 * itself, so appends made here show after a notify. saveItemOrder then writes every group's
 * position as its index.
 */
package app.checkitem.edit;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.checklist.CheckMain;
import app.checklist.CheckMainDao;
import app.common.dialog.BaseDialog;
import app.util.CachedView;
import app.util.ResultListener;
import app.data.BeanListAdapter;
import app.data.DatabaseManager;
import app.data.MapBean;
import app.util2.ValidationUtil;
import appbar.AppBarHelper;
import solvira.ci.view.CheckItemEditView;
import solvira.recycleview.ItemDragCallbackFactory;

public class CheckMainActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * The activity itself, kept for use as a context inside anonymous listeners.
     */
    private Activity activity;
    private String topicId = "";
    private String topicTitle = "";
    /**
     * Shared with the adapter, which keeps this same list object as its items.
     */
    private List<CheckMain> items = new ArrayList<>();
    private CheckItemAdapter adapter;
    private ItemTouchHelper touchHelper = null;

    /**
     * Loads the arguments from a bundle
     */
    private void loadArgs(Bundle savedInstanceState) {
        // A failed read leaves the earlier values in place. A missing key makes Bundle.getString
        // return null.
        try {
            if (savedInstanceState != null) {
                topicId = savedInstanceState.getString("topicId");
                topicTitle = savedInstanceState.getString("topicTitle");
            } else {
                topicId = "";
                topicTitle = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method for saving bundle data.
     */
    protected static void saveArgs(Bundle outState, String topicId, String topicTitle) {
        // Uses the keys loadArgs reads, so a caller can fill launch extras with it.
        outState.putString("topicId", topicId);
        outState.putString("topicTitle", topicTitle);
    }

    private void initLayout() {
        // Gives the action bar the same primary color as the item editor.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ValidationUtil.getColor(activity, R.color.maintainPrimaryColor)));
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Stores each group's position in items as its index, using one connection for the whole loop;
     * for example, groups A, B and C in list order get 0, 1 and 2.
     */
    private void saveItemOrder() {
        DatabaseManager db = new CachedView(activity);
        for (int i =0; i<items.size(); i++) {
            CheckMain item = items.get(i);
            CheckMainDao.updateGroupIndex(db.getDatabase(), item, i);
        }
        db.close();
    }

    /*@********************************
     *@     Life-cycle Overrides
     *@********************************
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // appBar and activity are assigned before super.onCreate, so both are already set while
        // the base class's onCreate runs.
        appBar = new AppBarHelper(this, R.layout.f_recyclerview, false);
        activity = this;
        super.onCreate(savedInstanceState);
        setupToolbar();

        //*@ Load Arguments
        loadArgs((savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState);
        // The title comes straight from the arguments loaded just above.
        setTitle(topicTitle);
        setSubtitleFromResource(R.string.checkMain);
        recyclerView = findViewById(R.id.rvList);
        // Only the layout is prepared here. The rows are loaded by onResume, which follows
        // onCreate.
        initLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // App bar items are handled first. Only the add action is handled here, and any other item
        // falls through to the superclass.
        if (appBar.handleOptionsItem(item)) {
            return true;
        } else {
            int id = item.getItemId();

            if (id == R.id.action_add) {
                // A new group is created for topicId and edited in the dialog. The dialog saves
                // the group before it reports back.
                ItemEditDialog dialog = new ItemEditDialog(activity, new CheckMain(topicId), new ResultListener() {
                    @Override
                    public void onResult(int result, MapBean item) {
                        // -1 means the dialog was cancelled
                        if (result == BaseDialog.RESULT_CANCEL) {
                            return;
                        }
                        // The saved record is appended before the renumbering, so it takes the
                        // last index; with three groups already listed, it gets 3.
                        items.add((CheckMain)item);
                        adapter.notifyItemInserted(items.size()-1);
                        saveItemOrder();
                    }
                });
                dialog.show();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs between onCreate and onResume, so loadItems sees the restored topic.
        super.onRestoreInstanceState(savedInstanceState);
        //*@@@@@ Start to load arguments
        loadArgs(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This is the only place the list is loaded, including on the first launch.
        loadItems();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Save the activity's state
        saveArgs(outState, topicId, topicTitle);
        super.onSaveInstanceState(outState);
    }



    /**
     * Rebuilds the list, adapter and touch helper on every resume, so renames and edits made
     * elsewhere show on return. The previous touch helper is detached.
     */
    public void loadItems() {
        // The cursor and the connection are closed before the adapter is built, so afterwards
        // items holds all the rows.
        DatabaseManager db = new CachedView(this);
        Cursor c = CheckMainDao.queryAllItems(db.getDatabase(), topicId);
        items.clear();
        CheckMainDao.readRows(items, c);
        if (c != null) c.close();
        db.close();

        adapter = new CheckItemAdapter(this, items);

        adapter.setListener(new BeanListAdapter.OnItemActionListener<CheckMain>() {
            @Override
            public void onItemAction(View view, CheckMain item, int position, int action) {
                // Every row action opens the check item editor for that group, whatever its action
                // code.
                CheckItemEditView.start(activity, item);
            }
        });
        recyclerView.setAdapter(adapter);

        // attachToRecyclerView is required for DragNDrop in RecyclerView
        ItemDragCallbackFactory<CheckMain, CheckItemAdapter> factory = new ItemDragCallbackFactory<>();
        factory.setMoveListener(new ItemDragCallbackFactory.OnItemMovedListener() {
            @Override
            public void onItemMoved(int fromPosition, int toPosition) {
                saveItemOrder();
            }
        });
        // Detaching first keeps the previous adapter's helper from handling touches along with the
        // new one.
        if (touchHelper != null) touchHelper.attachToRecyclerView(null);
        touchHelper = adapter.createTouchHelper(factory.createDragCallback(adapter));
        touchHelper.attachToRecyclerView(recyclerView);
    }

}
