/*
 * Lists the job records saved for one topic and lets the user restore one of them into the topic.
 * The topic arrives as a TopicInfo in the intent extras or the saved state, and its id drives
 * loadRecords, which runs on every resume and rebuilds the adapter. Picking a record copies its
 * stored check item values back onto the topic's check items in one transaction and points the
 * topic at that record. It then copies the record's picture folder and closes with RESULT_OK.
 */
package app.checkitems.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

import app.base.BaseActivity;
import app.checklist.CheckItemDao;
import app.checklist.CheckItemRecord;
import app.checklist.JobCheckItemDao;
import app.checklist.JobRecord;
import app.checklist.JobRecordDao;
import app.checklist.TopicDao;
import app.checklist.TopicInfo;
import app.util.AppUtils;
import app.util.CachedView;
import app.data.BeanListAdapter;
import app.data.DatabaseManager;
import app.util2.DialogUtil;
import appbar.AppBarHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordListActivity extends BaseActivity {
  private TopicInfo itemBean;
  private RecyclerView recyclerView;
  private RecordAdapter adapter;
  /**
   * Filled by loadRecords and handed to RecordAdapter, which works on this same list.
   */
  private ArrayList<JobRecord> records =  new ArrayList<JobRecord>();
  private Context context;
  /**
   * Stays empty until loadItemBean reads an id; loadRecords queries with whatever value is here.
   */
  private String topicId = "";

//region activity method
  private void loadItemBean(Bundle b){
    // If restoreState throws, itemBean stays a fresh TopicInfo and topicId keeps its previous
    // value, so onCreate does not finish.
    try{
      if(b != null){
        itemBean = new TopicInfo();
        itemBean.restoreState(b,"itemBean");
        topicId = itemBean.getString("id");
      }else{
        itemBean = null;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  protected static void saveItemBean(Bundle b, TopicInfo itemBean){
    itemBean.saveState(b, "itemBean");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    appBar = new AppBarHelper(this, R.layout.f_recyclerview, false);

    super.onCreate(savedInstanceState);
    setupToolbar();

    context = this;
    // Saved state takes priority over the launch extras, so a recreated activity keeps the topic
    // it had.
    loadItemBean((savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState);
    // A null bundle leaves itemBean null, so the activity shows an error and closes before any
    // view is set up.
    if(itemBean == null){
      DialogUtil.showShortToast(context, R.string.DataErr);
      finish();
      return;
    }

    setTitle(R.string.recordList);

    recyclerView = findViewById(R.id.rvList);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back always ends with RESULT_OK, the same result a successful restore gives.
      setResult(Activity.RESULT_OK);
      finish();
      return false;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    loadItemBean(state);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, so the list reflects deletes and changes made while the activity was
    // away.
    loadRecords();
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    saveItemBean(state, itemBean);
    super.onSaveInstanceState(state);
  }
//endregion

//region page method
  public void loadRecords(){
    DatabaseManager manager = new CachedView(this);

    Cursor cursor = JobRecordDao.queryByTopicId(manager.getDatabase(), topicId);
    // Clearing first keeps rows from doubling when onResume runs again.
    records.clear();
    JobRecordDao.readRecords(records, cursor);
    if(cursor != null){
      cursor.close();
    }
    manager.close();

    // A new adapter and listener are built on each load, and both wrap the same records list.
    adapter = new RecordAdapter(this, records);
    adapter.setListener(new BeanListAdapter.OnItemActionListener<JobRecord>() {
      @Override
      public void onItemAction(View view, JobRecord item, int position, int actionCode) {
        //restore items to topic items
        String recordId = item.getString("id");
        DatabaseManager manager = new CachedView(context);
        // Reads the check item values stored under the chosen record id.
        Cursor cursor = JobCheckItemDao.queryByJobId(manager.getDatabase(), recordId);
        List<CheckItemRecord> recordItems = new ArrayList<CheckItemRecord>();
        JobCheckItemDao.readItems(recordItems, cursor);
        if(cursor != null){
          cursor.close();
        }

        // Nothing up to endTransaction is kept unless setTransactionSuccessful is reached, so a
        // failed item update or topic change rolls back the check item writes.
        manager.getDatabase().beginTransaction();
        boolean success = true;
        for(int j=0; j < recordItems.size(); j++){
          if(!CheckItemDao.updateRecord(manager.getDatabase(), recordItems.get(j))){
            success = false;
            break;
          }
        }
        if(success){
          Dialog dialog = DialogUtil.createLoadingDialog(context);
          dialog.setCancelable(false);
          dialog.show();

          // Points the topic at this record id; a false result leaves the transaction unmarked.
          success =  TopicDao.updateTopicJobId(manager.getDatabase(), topicId, recordId);
          if(success){
            manager.getDatabase().setTransactionSuccessful();

            //copy pictures to topic folder
            File picFolder = new File(AppUtils.filesDir, recordId);
            if(picFolder.exists()){
              File newFolder = new File(AppUtils.filesDir, topicId);
              AppUtils.copyDirectory(picFolder, newFolder);
            }

            DialogUtil.showShortToast(context, R.string.processFinish);
          }
          dialog.dismiss();
        }
        // Runs on every path, including after a failed item update, so the transaction is always
        // closed before the manager.
        manager.getDatabase().endTransaction();
        manager.close();

        if(success){
          setResult(Activity.RESULT_OK);
          finish();
        }else{
          DialogUtil.showShortToast(context, R.string.processErr);
        }
      }
    });

    recyclerView.setAdapter(adapter);
  }
//endregion
}
