/*
 * Shows the check items of one topic and item group as a vertical list and records results for
 * them through photos, GPS fixes, barcode scans and choice or text dialogs. onCreate takes the
 * topic from the launch extras or the saved state, then loadItems reads the rows, builds a
 * CheckItemAdapter and sends its item actions to the photo, GPS and scan handlers. Each handler
 * writes the changed CheckItem back with CheckItemDao.updateRecord on a short-lived CachedView
 * connection, then refreshes that row. Camera and scan results return through onActivityResult; a
 * new photo goes to ImageUtils.compressImageAsync, and its file name comes back to messageHandler,
 * which appends it to the row saved in pendingPhotoPosition. Back and Home both pass through
 * checkAndFinish, which keeps the screen open until every photo row has its minimum count.
 */
package app.checkitem.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

import app.base.BaseActivity;
import location.gps.GpsTracker;

import app.checklist.CheckItem;
import app.checklist.CheckItemDao;
import app.checklist.CheckMain;
import app.data.BeanListAdapter;
import app.data.DatabaseManager;
import app.data.Record;
import app.util.AppUtils;
import app.util.CachedView;
import app.util.ImageUtils;
import app.util2.DialogUtil;
import app.util2.PermissionUtil;
import app.util2.TimeUtil;
import app.util2.ValidationUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import solvira.view.BarcodeCaptureView;

public class CheckItemActivity extends BaseActivity{
    private Context context;
    private CheckMain itemBean;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * True only when the last query returned at least one row; while false, item actions are
     * ignored and the photo-count check on leaving is skipped.
     */
    private boolean hasItems = false;
    /**
     * Query keys for loadItems; if either is empty after restoring state, onCreate finishes at
     * once.
     */
    private String topicId = "";
    private String itemGroup = "";

    private List<CheckItem> items = new ArrayList<>();
    private CheckItemAdapter adapter = null;

    /**
     * The row that started a barcode scan, kept because the result only arrives later in
     * onActivityResult.
     */
    private int pendingPosition;
    private CheckItem pendingItem;
    /**
     * Set to filesDir/topicId in onCreate; it holds the temporary camera file and the compressed
     * photos, and the adapter gets the same path.
     */
    private String photoDirectory;
    /**
     * -1 means no photo is waiting; it is set just before takePhoto and reset once the compressed
     * file has been appended.
     */
    private int pendingPhotoPosition = -1;

    /**
     * Created only when some row has selectMode 52 and location permission is held; while it is
     * null, recordGpsLocation does nothing.
     */
    private GpsTracker gpsTracker = null;

    /**
     * Saves the target row before launching the scanner, so the result can be matched to it in
     * onBarcodeScanned.
     */
    private void startBarcodeScan(CheckItem item, int position){
        pendingItem = item;
        pendingPosition = position;

        BarcodeCaptureView.startScan(context);
    }

    /**
     * A result with no pending row is dropped, and pendingItem is cleared after saving, so a
     * second result for the same scan is ignored.
     */
    private void onBarcodeScanned(String value){
        if(pendingItem == null){
            return;
        }

        pendingItem.put("recordMode", 1);
        pendingItem.put("itemValue", value);
        DatabaseManager dbManager = new CachedView(context);
        CheckItemDao.updateRecord(dbManager.getDatabase(), pendingItem);
        dbManager.close();

        pendingItem = null;

        adapter.notifyItemChanged(pendingPosition);
    }

    /**
     * Example: a fix taken 200000 ms ago gives delta 200000 > 180000, so the item is reset instead
     * of recorded; no fix at all takes the same failure path.
     */
    private void recordGpsLocation(CheckItem item, int position){
        if(gpsTracker == null){
            return;
        }

        boolean isSuccess = true;
        if(gpsTracker.hasLocation()){
            long time = gpsTracker.getLocationTime();
            // Math.abs also treats a fix time ahead of the clock as a distance from now.
            Long delta = Math.abs(TimeUtil.currentTimeMillis() - time);
            // the location fix must be at most three minutes old
            if(delta > 180000L){
                isSuccess = false;
            }else{
                item.put("recordMode", 1);
                // The stored value is "label:longitude label:latitude"; %f prints six decimals.
                item.put("itemValue", String.format("%1$s:%2$f %3$s:%4$f",
                        getString(R.string.longitude), gpsTracker.getLongitude(),
                        getString(R.string.latitude), gpsTracker.getLatitude())
                );
                item.put("itemDesc", String.format("%1$s:%2$s", getString(R.string.smTime),
                        AppUtils.formatDate(new Date(time))));

                gpsTracker.clearLocation();
            }
        }else{
            isSuccess = false;
        }

        // On failure the item is still written, with empty value, note and updateTime, so an
        // earlier reading is wiped and the row shows as unrecorded.
        if(!isSuccess){
            DialogUtil.showShortToast(context, R.string.noGPSData);
            item.put("recordMode", 0);
            item.put("itemValue", "");
            item.put("itemDesc", "");
            item.put("updateTime", "");
        }

        DatabaseManager dbManager = new CachedView(context);
        CheckItemDao.updateRecord(dbManager.getDatabase(), item);
        dbManager.close();

        adapter.notifyItemChanged(position);
    }

    private void stopGps(){
        if(gpsTracker != null){
            gpsTracker.stop();
            gpsTracker = null;
        }
    }

    /**
     * Refills the same list object the adapter receives, in place; an empty result shows DataErr
     * but still sets an adapter with no rows.
     */
    private void loadItems(){
        DatabaseManager dbManager = new CachedView(context);
        Cursor cursor = CheckItemDao.queryCheckItems(dbManager.getDatabase(), topicId, itemGroup);

        items.clear();

        if(null == cursor || cursor.getCount() <= 0){
            hasItems = false;
            DialogUtil.showShortToast(context, R.string.DataErr);
        }else{
            hasItems = true;
        }

        CheckItemDao.fillItems(items, cursor);

        if(null != cursor){
            cursor.close();
        }

        dbManager.close();

        // A new adapter is built on every call, and photoDirectory must be set on it before it is
        // attached.
        adapter = new CheckItemAdapter(this, items);
        adapter.photoDirectory = photoDirectory;
        adapter.setListener(new BeanListAdapter.OnItemActionListener<CheckItem>() {
            @Override
            public void onItemAction(View view, CheckItem item, int position, int actionId) {
                if(!hasItems){
                    return;
                }

                // The action ids match those the adapter sends for its photo, GPS and scan rows;
                // any other id is ignored.
                switch (actionId){
                    case 999999:
                        pendingPhotoPosition = position;
                        takePhoto();
                        break;
                    case 52:
                        recordGpsLocation(item, position);
                        break;
                    case 53:
                        startBarcodeScan(item, position);
                        break;
                }

            }
        });

      // Starting GPS once is enough, so the loop stops at the first row with selectMode 52.
      for(int i=0; i<items.size(); i++){
          if(52 == items.get(i).getInt("selectMode")){
              startGpsIfPermitted();
              break;
          }
      }

        recyclerView.setAdapter(adapter);
    }

    /**
     * Both permission checks must pass before the camera opens. The camera writes into the fixed
     * file cl-temp.jpg, which is deleted and recreated first so that each capture starts empty.
     */
    private void takePhoto(){
        if(!PermissionUtil.checkCameraPermissionWithDialog(context)){
            return;
        }

        if(!PermissionUtil.checkStoragePermissionWithDialog(context)){
            return;
        }

        File file = new File(photoDirectory, "cl-temp.jpg");
        try {
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            // A failure here is only printed; the camera intent is still sent.
            e.printStackTrace();
        }
        String authorities = context.getPackageName() +  ".fileprovider";
        //取得相片檔案
        Uri uri = FileProvider.getUriForFile(this, authorities, file);
        //開啟照相機
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        //回呼程式檔案
        startActivityForResult(intent, 1);
    }

    /**
     * Called from loadItems and again after a permission result: it creates one tracker while
     * permission is held and stops any existing tracker when permission is missing.
     */
    private void startGpsIfPermitted(){
        if(PermissionUtil.checkLocationPermission(context)){
            if(gpsTracker == null){
                ValidationUtil.logDebug("gpsTracker == null");
                gpsTracker = new GpsTracker(context);
            }
        }else{
            if(gpsTracker != null){
                stopGps();
            }
        }
    }

    /**
     * The bundle is either the launch extras or the saved state, and both carry the CheckMain
     * under the key "itemBean" that saveState writes. A null bundle clears the fields, which makes
     * onCreate finish; an exception is printed and leaves whatever fields were already set.
     */
    private void restoreState(Bundle bundle){
        try {
            if (null != bundle) {
                itemBean = new CheckMain();
                itemBean.restoreState(bundle, "itemBean");

                topicId = itemBean.getString("topicId");
                itemGroup = itemBean.getString("itemGroup");
            }else {
                itemBean = null;
                hasItems = false;
                topicId = "";
                itemGroup = "";
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected static void saveState(Bundle bundle, Record item){
        item.saveState(bundle, "itemBean");
    }

    /**
     * Message 1 carries the compressed file name; it is appended only if that file exists,
     * otherwise pendingPhotoPosition stays set.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String fileName = (String) msg.obj;
                    File file = new File(photoDirectory, fileName);

                    if (file.exists()) {
                        appendItemValue(pendingPhotoPosition, fileName);
                        pendingPhotoPosition = -1;
                    }
                    break;
            }
            return true;
        }
    });

    private void appendItemValue(int position, String value){
        if(position == -1){
            return;
        }
        CheckItem item = items.get(position);
        String text = item.getString("itemValue");
        if(!TextUtils.isEmpty(text)){
            value = text + "@@" + value;
        }

        item.put("itemValue", value);
        item.put("recordMode", 1);

        DatabaseManager dbManager = new CachedView(context);
        CheckItemDao.updateRecord(dbManager.getDatabase(), item);
        dbManager.close();

        adapter.notifyItemChanged(position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        // context is assigned before super.onCreate so it is ready for any setup that runs in
        // between.
        super.onCreate(savedInstanceState);
        initDrawerDefault(R.layout.f_recyclerview);
        setupToolbar();

        // A saved state takes priority over the launch extras, so a recreated screen reopens on
        // the same topic.
        Bundle bundle = (savedInstanceState == null) ?  getIntent().getExtras() : savedInstanceState;
        restoreState(bundle);
        if(null == topicId || topicId.length() == 0 ||
                null == itemGroup || itemGroup.length() == 0){
            DialogUtil.showShortToast(context, R.string.DataErr);
            finish();
            return;
        }

        setTitle(itemBean.getString("content"));
        photoDirectory = String.format("%1$s/%2$s", AppUtils.filesDir,
                itemBean.getString("topicId"));

        recyclerView = findViewById(R.id.rvList);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        loadItems();
    }

    @Override
    protected void onDestroy() {
        stopGps();
        super.onDestroy();
    }

    /**
     * For each photo row with minAmount above 0, the names in itemValue are counted by splitting
     * on "@@". Example: minAmount 2 with itemValue "a.jpg" counts 1, so a toast is shown, the list
     * scrolls to that row and the screen stays open. An empty value counts 0.
     */
    private void checkAndFinish(){
        if (hasItems) {
            for (int i = 0; i < items.size(); i++) {
                CheckItem item = items.get(i);
                int selectMode = item.getInt("selectMode");
                if(999999 == selectMode) {
                    int minAmount =  item.getInt("minAmount");
                    String itemValue = item.getString("itemValue");
                    String[] photoNames = new String[0];
                    if (!TextUtils.isEmpty(itemValue)) {
                        photoNames = itemValue.split("@@");
                    }
                    if(minAmount > 0) {
                        if (minAmount > photoNames.length) {
                            String message = String.format(getString(R.string.PhotoCount), minAmount);
                            DialogUtil.showShortToast(context, String.format("%1$s\n%2$s",
                                    item.getString("content"), message));
                            layoutManager.scrollToPosition(i);
                            return;
                        }
                    }
                }
            }
        }

        // Reached when every photo row meets its minimum or the list has no items.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(KeyEvent.KEYCODE_BACK == keyCode){
            checkAndFinish();
            // Returning false without calling super skips the default back handling, so the screen
            // closes only through finish in checkAndFinish.
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(android.R.id.home == item.getItemId()){
            checkAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 1: //拍照完成回到此來
                if (resultCode == RESULT_OK) {
                    // The new file name is the capture time, to the second, followed by ".jpg".
                    String newName
                     = String.format("%1$s.jpg", (new SimpleDateFormat("yyyyMMddHHmmss",
                            Locale.getDefault()).format(new Date(System.currentTimeMillis()))));
                    ImageUtils.compressImageAsync(photoDirectory,
                            "cl-temp.jpg", newName, messageHandler, 1);
                }
                else{
                    // On cancel or failure the temporary file is removed and no name is appended.
                    File file = new File(photoDirectory, "cl-temp.jpg");
                    if(file.exists()){
                        file.delete();
                    }
                }
                break;

            case 10000:
                // A scan result without data is ignored, which leaves pendingItem set.
                if (resultCode == RESULT_OK && data != null) {
                    onBarcodeScanned(data.getStringExtra("BarcodeValue"));
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(10001 == requestCode){
            // After any answer to request 10001, the permission is checked again and GPS is
            // started or stopped to match it.
            PermissionUtil.checkLocationPermissionWithToast(context);
            startGpsIfPermitted();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Only the topic fields are restored here; the item list itself is not reloaded.
        restoreState(state);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With exactly one item, its dialog opens directly on every resume: modes 20, 1 and 10 use
        // ChoiceResultDialog, and 30 and 40 use TextResultDialog.
        if(items.size() == 1){
            CheckItem item = items.get(0);
            int selectMode = item.getInt("selectMode");
            //多選與單選
            if(selectMode == 20 || selectMode == 1 || selectMode == 10) {
                new ChoiceResultDialog(context, item, adapter, 0).showDialog();
            }else
            //文字與數字
            if(selectMode == 30 || selectMode == 40){
                new TextResultDialog(context, item, adapter, 0).showDialog();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only itemBean is saved; the items are read again from the database when the screen is
        // recreated.
        saveState(outState, itemBean);
        super.onSaveInstanceState(outState);
    }
}
