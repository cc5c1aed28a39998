/*
 * Shows a dialog for editing a group's title. OK saves the title to the database, and the result,
 * OK or cancel, goes to an optional listener. New and existing groups follow the same flow,
 * because the given record is changed in place and passed to saveGroup. The dialog stays open when
 * the input is empty or the save fails.
 */
package app.checkitem.edit;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soho.solvira.checkitems.R;

import app.checklist.CheckMainDao;
import app.common.dialog.BaseDialog;
import app.util.CachedView;
import app.util.ResultListener;
import app.data.DatabaseManager;
import app.data.MapBean;
import app.util2.DialogUtil;

public class ItemEditDialog {
    private Context context = null;
    private MapBean item = null;
    private ResultListener callback = null;
    /**
     * Looked up again each time show builds a dialog.
     */
    EditText titleInput;

    public ItemEditDialog(Context appContext, MapBean record, ResultListener listener) {
        context = appContext;
        item = record;
        callback = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.checkmain_edit);

        titleInput = dialog.findViewById(R.id.tietTitle);
        // Prefilled with the record's current content.
        titleInput.setText(item.getString("content"));

        Button ok = dialog.findViewById(R.id.btnOK);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means a title made only of spaces counts as empty.
                String value = titleInput.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    DialogUtil.showShortToast(context, R.string.DataErr);
                } else {
                    // The content goes into the record before the save, so after a failed save the
                    // record still holds the new text.
                    item.put("content", value);
                    boolean result = false;
                    DatabaseManager db = new CachedView(context);
                    result =  CheckMainDao.saveGroup(db.getDatabase(), item);
                    db.close();
                    // Only a successful save reports back and closes the dialog. The listener
                    // receives the same record object it passed in.
                    if (result) {
                        // 1 reports a saved item
                        if (callback != null) callback.onResult(BaseDialog.RESULT_OK, item);
                        dialog.dismiss();
                    } else {
                        DialogUtil.showShortToast(context, R.string.processErr);
                    }
                }
            }
        });

        Button cancel = dialog.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 reports a cancelled edit
                if (callback != null) callback.onResult(BaseDialog.RESULT_CANCEL, item);
                dialog.dismiss();
            }
        });
        // Only the OK and cancel buttons call the listener.
        dialog.show();
    }

}
