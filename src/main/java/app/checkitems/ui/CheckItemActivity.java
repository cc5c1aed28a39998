/*
 * Shows the checked groups of one topic as cards, in a horizontal carousel or a vertical list, and
 * offers menu actions to export, clear, save and load that topic's check data. onCreate restores
 * the topic bean from the intent extras or saved state and finishes when neither exists. onResume
 * then reloads the groups and builds a new adapter each time. Saving writes a job record, adds job
 * items for the topic and links the topic to the job id in one database transaction, then copies
 * the topic's photo folder under the job id. itemBean and topicId are shared by every action, and
 * the subtitle shows the linked job's title.
 */
package app.checkitems.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

import app.base.AdLoader;
import app.base.BaseActivity;
import app.checklist.CheckItemDao;
import app.checklist.CheckMain;
import app.checklist.CheckMainDao;
import app.checklist.JobRecord;
import app.checklist.JobCheckItemDao;
import app.checklist.JobRecordDao;
import app.checklist.TopicDao;
import app.checklist.TopicInfo;
import app.util.AppUtils;
import app.util.CachedView;
import app.data.BeanListAdapter;
import app.data.DatabaseManager;
import app.data.MapBean;
import app.util2.DialogUtil;
import app.util2.FileUtil;
import app.util2.PermissionUtil;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import solvira.ci.view.CheckItemRecordView;
import solvira.ci.view.JobRecordView;
import solvira.recycleview.CarouselLayoutManager;
import solvira.recycleview.CenterSnapHelper;

/**
 * Shows the checked groups of one topic; topicId keys its items, photos and job link.
 */
public class CheckItemActivity extends BaseActivity {
    /**
     * Set to this at the very start of onCreate, before super.onCreate, so every dialog and
     * CachedView created later uses the activity.
     */
    private Context context;
    /**
     * Empty until loadItemBean reads the bean's "id". It filters the DAO queries and names the
     * topic's photo folder under AppUtils.filesDir.
     */
    private String topicId = "";
    /**
     * -1 means nothing selected. The carousel snap helper sets it to the last visible position,
     * and scrollToSelected uses it on resume.
     */
    private int selectedPosition = -1;

    private RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every loadGroups call.
     */
    private GroupCardAdapter adapter;
    /**
     * Holds either a vertical LinearLayoutManager or a CarouselLayoutManager, depending on
     * setupList, so scrollToSelected checks its type before scrolling.
     */
    private LinearLayoutManager layoutManager;
    /**
     * The same list instance is cleared, refilled and handed to each new adapter.
     */
    private List<CheckMain> groups = new ArrayList<>();
    /**
     * The topic row. Its "jobId" key holds the linked job id, or an empty string when none is
     * linked. It is updated in memory after a save or delete, so later menu choices see the
     * change.
     */
    private TopicInfo itemBean;

    /**
     * Used when AppUtils.inputType is 1. The list is vertical and not reversed, and no snap helper
     * is attached, so selectedPosition is never updated here.
     */
    private void setupLinearLayout() {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(-14397));

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Asks for a job title. Empty input shows a toast and saves nothing. The new JobRecord has no
     * id yet, and saveRecordToDb reads the id after saveRecord and uses it for the job items, the
     * topic link and the photo folder.
     */
    private void showSaveNewDialog() {
        DialogUtil.showInputBox(context, context.getString(R.string.saveRecordTitle), new DialogUtil.StringInputListener() {
            @Override
            public void onInput(String userInput) {
                if (TextUtils.isEmpty(userInput)) {
                    DialogUtil.showShortToast(context, R.string.must_input_data);
                    return;
                }

                JobRecord bean = new JobRecord();
                bean.put("title", userInput);
                bean.put("topicId", topicId);
                bean.put("updateTime", AppUtils.currentTimestamp());

                CachedView ch = new CachedView(context);
                boolean result = saveRecordToDb(ch, bean);
                // Closed after the save whether it succeeded or failed. The subtitle is refreshed
                // only on success.
                ch.close();
                if (result) {
                    refreshTitle();
                }
            }
        });
    }

    private void showSaveOptions() {
        // 判斷是否有實際資料被輸入過
        if (isRecordEmpty()) {
            DialogUtil.showAlert(context, R.string.emptyRecord);
            return;
        }

        // With no linked job, the only choice is a new job. Otherwise choice 0 overwrites the
        // linked job and choice 1 creates another one.
        String jobId = itemBean.getString("jobId");
        if (TextUtils.isEmpty(jobId)) {
            showSaveNewDialog();
        } else {
            final CharSequence[] options = {
                    context.getString(R.string.save),
                    context.getString(R.string.saveNew)
            };
            DialogUtil.showSingleChoiceDefault(context, options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            overwriteJobRecord(jobId);
                            break;

                        case 1:
                            showSaveNewDialog();
                            break;
                    }

                    // Dismissed for any index, including one outside 0 and 1.
                    dialog.dismiss();
                }
            });
        }
    }

    private void refreshTitle() {
        // Cleared first, so the subtitle stays empty when there is no jobId or the job row is
        // gone. Example: a job titled "A" gives "<record label>:A".
        setSubtitle("");

        // 工單
        String jobId = itemBean.getString("jobId");
        if (!TextUtils.isEmpty(jobId)) {
            DatabaseManager bh = new CachedView(this);
            MapBean info = JobRecordDao.queryById(bh.getDatabase(), jobId);
            bh.close();

            if (info != null) {
                setSubtitle(String.format("%1$s:%2$s", context.getString(R.string.record), info.getString("title")));
            }
        }
    }

    /**
     * 捲動到選取項目
     */
    private void scrollToSelected() {
        // Returns early when there are no groups.
        if (groups.size() == 0) {
            return;
        }
        // selectedPosition can be stale after groups reload, so it is bounds checked. Only the
        // carousel layout scrolls; the vertical list stays put.
        if (selectedPosition >= 0 && selectedPosition < groups.size()) {
            if (layoutManager instanceof CarouselLayoutManager) {
                ((CarouselLayoutManager) layoutManager).smoothScrollToCenter(selectedPosition);
            }
        }
    }

    /**
     * Without saved state itemBean becomes null and onCreate finishes. If restoreState throws,
     * itemBean stays the fresh bean and topicId is left unchanged.
     */
    private void loadItemBean(Bundle savedInstanceState) {
        try {
            if (savedInstanceState != null) {
                itemBean = new TopicInfo();
                itemBean.restoreState(savedInstanceState, "itemBean");

                // The bean's "id" becomes topicId. TopicDao calls elsewhere read the same key
                // directly from itemBean.
                topicId = itemBean.getString("id");
            } else {
                itemBean = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes under the key "itemBean", which is the key loadItemBean reads back.
     */
    static protected void saveItemBean(Bundle outState, TopicInfo itemBean) {
        itemBean.saveState(outState, "itemBean");
    }

    private void openRecord(CheckMain bean) {
        // Changes made on the record screen show up here because onResume reloads the groups.
        CheckItemRecordView.start(this, bean);
    }

    /**
     * 覆寫工單
     * @param jobId 工單id
     */
    private void overwriteJobRecord(String jobId) {
        boolean result = false;

        CachedView ch = new CachedView(context);
        // Re-reads the job. When it no longer exists, a toast is shown and the CachedView is
        // closed before returning. Otherwise only updateTime changes, and saveRecordToDb runs all
        // its steps again for this job, including addItemsForJob and the photo copy.
        JobRecord bean = JobRecordDao.queryById(ch.getDatabase(), jobId);
        if (bean == null) {
            ch.close();
            DialogUtil.showShortToast(context, R.string.DataErr);
            return;
        }

        bean.put("updateTime", AppUtils.currentTimestamp());
        result = saveRecordToDb(ch, bean);

        ch.close();
        if (result) {
            refreshTitle();
        }
    }

    /**
     * The do/while(true) runs once. Any failed step breaks out before setTransactionSuccessful, so
     * endTransaction rolls back, and a thrown exception is caught with the same effect. The
     * loading dialog cannot be cancelled while this runs.
     */
    private boolean saveRecordToDb(CachedView ch, JobRecord jobInfo) {
        boolean result = false;
        Dialog alrt = DialogUtil.createLoadingDialog(context);
        alrt.setCancelable(false);
        alrt.show();

        ch.getDatabase().beginTransaction();
        try {
            do {
                // ##新增data
                if (!JobRecordDao.saveRecord(ch.getDatabase(), jobInfo)) {
                    break;
                }
                String id = jobInfo.getString("id");
                // Uses the id that saveRecord left in jobInfo. Both new and overwritten jobs take
                // this path.
                if (!JobCheckItemDao.addItemsForJob(ch.getDatabase(), topicId, id)) {
                    break;
                }

                // ##更新工單ID:新增後會有新的工單id, 一併更新對應欄位
                if (!TopicDao.updateTopicJobId(ch.getDatabase(), itemBean.getString("id"), id)) {
                    break;
                }

                // 儲存圖片
                File f = new File(AppUtils.filesDir, topicId);
                // The topic's photo folder replaces any folder named by the job id. This happens
                // before the transaction is marked successful, so an exception during the copy
                // rolls back the database steps.
                if (f.exists()) {
                    File f2 = new File(AppUtils.filesDir, id);
                    if (f2.exists()) {
                        AppUtils.deleteRecursively(f2);
                    }
                    AppUtils.copyDirectory(f, f2);
                }

                ch.getDatabase().setTransactionSuccessful();
                // Updated only after success, so the refreshTitle call that follows shows the new
                // job.
                itemBean.put("jobId", id);
                DialogUtil.showShortToast(context, R.string.processFinish);
                result = true;
                break;
            } while (true);
        } catch (Exception ex) {
        }
        ch.getDatabase().endTransaction();
        alrt.dismiss();
        if (!result) {
            DialogUtil.showShortToast(context, R.string.processErr);
        }
        return result;
    }

    private void setupList() {
        // An inputType of 1 selects the vertical list, and any other value selects the carousel.
        if (AppUtils.inputType != 1) {
            setupCarousel();
        } else {
            setupLinearLayout();
        }
    }

    private void setupCarousel() {
        // check items view
        CenterSnapHelper snapHelper = new CenterSnapHelper() {
            @Override
            public View findSnapView(RecyclerView.LayoutManager layoutManager) {
                View v = super.findSnapView(layoutManager);
                // The cast holds because the layout manager assigned in setupCarousel is a
                // LinearLayoutManager subtype.
                int idx = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

                if (v != null) {
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                } else {
                    if (idx == layoutManager.getItemCount() - 1) {
                        View last = layoutManager.findViewByPosition(idx);
                        last.setScaleX(1f);
                        last.setScaleY(1f);
                    }
                }
                if (idx == -1) {
                    setSubtitle(String.format("檢查大綱:%1$d", layoutManager.getItemCount()));
                } else {
                    selectedPosition = idx;
                    setSubtitle(String.format("檢查大綱:%1$d/%2$d", idx + 1, layoutManager.getItemCount()));
                }
                return v;
            }

        };
        snapHelper.attachToRecyclerView(recyclerView);

        layoutManager = new CarouselLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void confirmDelete() {
        // On the positive button, resets the topic's item values, deletes its photo folder and
        // clears its job id in one transaction. The folder is deleted once the reset succeeds,
        // ahead of the job-id update.
        DialogUtil.createConfirmDialog(context, context.getString(R.string.DelData), context.getString(R.string.AreYouSure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Dialog alrt = DialogUtil.createLoadingDialog(context);
                    alrt.setCancelable(false);
                    alrt.show();

                    boolean success = false;

                    DatabaseManager ch = new CachedView(context);
                    ch.getDatabase().beginTransaction();
                    // ##清空檢查項目值
                    if (CheckItemDao.resetTopicValues(ch.getDatabase(), topicId)) {
                        // ##刪除圖片
                        AppUtils.deleteRecursively(new File(AppUtils.filesDir, topicId));
                        // ##更新工單ID為空字串
                        if (TopicDao.updateTopicJobId(ch.getDatabase(), itemBean.getString("id"), "")) {
                            ch.getDatabase().setTransactionSuccessful();
                            // 清除畫面上任何工單相關資訊
                            setSubtitle("");
                            itemBean.put("jobId", "");
                            success = true;
                        }
                    } else {
                        // Only a failed reset shows this toast.
                        DialogUtil.showShortToast(context, R.string.processErr);
                    }
                    ch.getDatabase().endTransaction();
                    ch.close();
                    alrt.dismiss();

                    // The adapter is refreshed only when the whole sequence succeeded, and it
                    // keeps the same groups list.
                    if (success) {
                        adapter.notifyDataSetChanged();
                        DialogUtil.showShortToast(context, R.string.processFinish);
                    }
                }
            }
        }).show();
    }

    private void exportRecord() {
        // Without storage permission, both permissions are requested and nothing is exported. The
        // user has to pick the menu item again afterwards.
        if(PermissionUtil.hasStoragePermissions(context)) {
            String msg = getString(R.string.AreYouSure);

            // 檢查題目是否符合提交要求
            DatabaseManager b = new CachedView(this);
            boolean passed = CheckMainDao.isTopicPassed(b.getDatabase(), topicId);
            b.close();
            if (!passed) {
                // When the topic does not pass CheckMainDao.isTopicPassed, a warning line goes
                // before the confirmation text.
                msg = String.format("%1$s\n%2$s", getString(R.string.NotFillItem), msg);
            }

            DialogUtil.createConfirmDialog(context, getString(R.string.exportCheckContent), msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        DateFormat df = new SimpleDateFormat("yyyyMMdd-HHmm", Locale.getDefault());
                        Date date = new Date(System.currentTimeMillis());
                        String fileName = itemBean.getString("title");
                        // Example: a title of "Pump" gives "Pump-yyyyMMdd-HHmm.zip" with the
                        // current local time filled in. The result returns to onActivityResult
                        // under request code 5000.
                        fileName = String.format("%1$s-%2$s.zip", fileName, df.format(date));

                        Intent intent = FileUtil.createIntent("application/zip", fileName);
                        startActivityForResult(intent, 5000);
                    }
                }
            }).show();
        }
        else {
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    1
            );
        }
    }

    private boolean isRecordEmpty() {
        DatabaseManager b = new CachedView(context);
        // True when CheckMainDao finds no recorded items for topicId. Saving is blocked in that
        // case, while loading a job requires it.
        boolean result = CheckMainDao.hasNoRecordedItems(b.getDatabase(), topicId);
        b.close();
        return result;
    }

    private void openJobRecord() {
        // Refused with an alert when any item has been recorded for the topic.
        if (!isRecordEmpty()) {
            DialogUtil.showAlert(context, R.string.mustClearData);
            return;
        }
        JobRecordView.start(this, itemBean);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        switch (requestCode) {
            // Re-reads the topic bean by its id, so a jobId changed on another screen shows in the
            // subtitle.
            case 1100:
                DatabaseManager ch = new CachedView(context);
                itemBean = TopicDao.findTopicById(ch.getDatabase(), itemBean.getString("id"));
                ch.close();

                refreshTitle();
                break;

            case 5000:
                // Null result data, a missing URI or URI text containing "invalid" skips the
                // export.
                Uri uri = resultData != null ? resultData.getData() : null;
                if (uri != null) {
                    String u = uri.toString();
                    if (!u.contains("invalid")) {
                        new RecordExporter(context, topicId, uri).exportToZip();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;

        super.onCreate(savedInstanceState);
        // Sets up the drawer layout before any view lookups.
        initDrawerDefault(R.layout.f_recyclerview);

        setupToolbar();
        // The card list fills the screen, so a long card scrolls its rows.
        contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Intent extras on first launch and saved state on recreation. Both are read under the key
        // "itemBean".
        Bundle bundle = null;
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            bundle = intent.getExtras();
        } else {
            bundle = savedInstanceState;
        }
        loadItemBean(bundle);

        // A null bundle leaves itemBean null, so the screen shows a toast and closes before any
        // view setup.
        if (itemBean == null) {
            DialogUtil.showShortToast(context, R.string.DataErr);
            finish();
            return;
        }

        setTitle(itemBean.getString("title"));

        // 檢查大綱
        recyclerView = findViewById(R.id.rvList);
        // Runs before onResume's loadGroups, so a layout manager exists when the adapter is set.
        setupList();

        //#ads
        initAdFrame(findViewById(R.id.adFrame));
        new AdLoader().load(this, adFrame, adView);

        refreshTitle();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1, 10, 20 and 21 also set the order. They must match the cases in
        // onOptionsItemSelected.
        menu
                .add(0, 1, 1, getString(R.string.exportCheckContent))
                .setIcon(R.drawable.ic_export)
        ;
        menu
                .add(0, 10, 10, getString(R.string.delCheckContent))
                .setIcon(R.drawable.ic_clear)
        ;
        menu
                .add(0, 20, 20, getString(R.string.saveCheckData))
                .setIcon(R.drawable.ic_file_export)
        ;
        menu
                .add(0, 21, 21, getString(R.string.loadCheckData))
                .setIcon(R.drawable.ic_file_import)
        ;
        // MenuBuilder is a restricted API, which is why the method carries SuppressLint. This call
        // shows the icons in the overflow menu.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The app bar gets the first chance; the ids below match those added in
        // onCreateOptionsMenu.
        if (appBar.handleOptionsItem(item)) {
            return true;
        }

        // Handle item selection
        switch (item.getItemId()) {
            case 1: // 匯出檢查內容
                exportRecord();
                break;

            case 10: // 刪除檢查內容
                confirmDelete();
                break;

            case 20: // 儲存資料
                showSaveOptions();
                break;

            case 21: // 讀取資料
                openJobRecord();
                break;
        }
        // super.onOptionsItemSelected is called even for the ids handled above, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Replaces itemBean and topicId with the restored values.
        loadItemBean(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Groups are reloaded and a new adapter is built on every resume, so changes made in
        // other screens show.
        loadGroups();
        scrollToSelected();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before super so the bean's state is in outState.
        saveItemBean(outState, itemBean);
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces the groups with the topic's checked groups and gives them to a new adapter. Any
     * item action opens that group's record, whatever the command.
     */
    public void loadGroups() {
        // 選項
        DatabaseManager dbManager = new CachedView(this);
        Cursor c = CheckMainDao.queryCheckedItems(dbManager.getDatabase(), topicId);
        groups.clear();
        CheckMainDao.readRows(groups, c);
        // Closed only when non-null, since readRows is called regardless.
        if (c != null) {
            c.close();
        }
        dbManager.close();

        adapter = new GroupCardAdapter(this, groups);
        adapter.setListener(new BeanListAdapter.OnItemActionListener<CheckMain>() {

            @Override
            public void onItemAction(View v, CheckMain bean, int index, int command) {
                openRecord(bean);
            }
        });

        recyclerView.setAdapter(adapter);
    }
}
