/*
 * Reuses the photo row to show a signature. Tapping the icon opens the signature dialog once the
 * adapter's required-item check passes. A confirmed signature is written as a JPEG in the photo
 * directory. Its file name becomes the item's value, which bind passes to showPhotos so the
 * signature appears in the first photo slot.
 */
package app.checkitem.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.soho.solvira.checkitems.R;

import java.io.File;
import java.io.FileOutputStream;

import app.checklist.CheckItem;
import app.checklist.CheckItemDao;
import app.data.DatabaseManager;
import app.util.AppUtils;
import app.util.CachedView;
import app.util2.DialogUtil;

public class SignatureItemHolder extends PhotoItemHolder {
    public SignatureItemHolder(View itemView) {
        super(itemView);
        selectIcon.setImageResource(R.drawable.ic_chevron_right_black);
        // Only result 1 saves; a cancel passes -1 and changes nothing.
        selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!adapter.checkRequiredItems()) {
                    return;
                }
                new SignatureDialog(context, context.getString(R.string.smSignature) + ":", new SignatureDialog.SignatureCallback() {
                    @Override
                    public void onResult(int result, Bitmap bitmap) {
                        switch (result){
                            case 1:
                                saveSignature(bitmap);
                                break;
                        }
                    }
                }).show();
            }
        });
    }

    private void saveSignature(Bitmap bitmap) {
        // An empty pad gives no bitmap; the earlier signature file is kept.
        if (bitmap == null) {
            DialogUtil.showShortToast(context, R.string.must_input_data);
            return;
        }
        try {
            // The name comes from the item id, e.g. id 42 gives "s42.jpg", so a new signature
            // overwrites the previous file.
            final String photoName = String.format("s%1$s.jpg", checkItem.getString("id"));
            File file = new File(this.photoDir, photoName);
            FileOutputStream out = new FileOutputStream(file);
            // The bitmap is compressed at quality 90, then recycled after writing and must not be
            // used again.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            bitmap.recycle();

            checkItem.put("recordMode", 1);
            checkItem.put("itemValue", photoName);
            checkItem.put("updateTime", AppUtils.currentTimestamp());

            DatabaseManager databaseHelper = new CachedView(context);
            boolean updateSuccess = CheckItemDao.updateRecord(databaseHelper.getDatabase(), checkItem);
            databaseHelper.close();

            // The row is redrawn only when the database update succeeded; otherwise the in-memory
            // item already holds the new value and an error toast appears.
            if (updateSuccess){
                adapter.notifyItemChanged(position);
            } else {
                DialogUtil.showShortToast(context, R.string.processErr);
            }
        } catch (Exception e) {
            DialogUtil.showShortToast(context, R.string.processErr);
        }
    }

    @Override
    public void bind(Context context, CheckItem checkItem, int position, CheckItemAdapter adapter) {
        this.context = context;
        this.checkItem = checkItem;
        this.adapter = adapter;
        this.photoDir = adapter.photoDirectory;
        this.position = position;
        this.contentView.setText(this.checkItem.getString("content"));
        // A recorded signature hides the check-mode line; an unrecorded one shows checkMode in
        // red.
        if (this.checkItem.getInt("recordMode") == 1) {
            this.checkModeView.setVisibility(LinearLayout.GONE);
        } else {
            this.checkModeView.setVisibility(LinearLayout.VISIBLE);
            this.checkModeView.setTextColor(Color.RED);
            this.checkModeView.setText(this.checkItem.getString("checkMode"));
        }
        showPhotos(this.checkItem.getString("itemValue"));
    }
}
