/*
 * Shows a signature pad in a custom dialog and reports the outcome through a callback. Confirming
 * passes code 1 with the pad's bitmap, and cancelling passes -1 with no bitmap. The dialog closes
 * after either button, and a null callback is allowed.
 */
package app.checkitem.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;

import com.soho.solvira.checkitems.R;

import solvira.lib.ui.SignatureView;

public class SignatureDialog {
    private Context context;
    private String title;
    private SignatureCallback callback;
    private SignatureView signatureView;

    public SignatureDialog(Context context, String title, SignatureCallback callback){
        this.context = context;
        this.title = title;
        this.callback = callback;
    }

    public void show() {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.dlg_signature);

        // The view is kept in a field so the OK handler reads the bitmap as drawn at the moment of
        // confirming.
        signatureView = dialog.findViewById(R.id.signatureView);
        signatureView.setTitle(this.title);

        Button btnOK = dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    // The callback runs before dismiss, so the dialog is still open while the
                    // caller handles the bitmap.
                    callback.onResult(1, signatureView.getSignatureBitmap());
                }
                dialog.dismiss();
            }
        });

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onResult(-1, null);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Interface for the Caller of SignatureDialog.
     * The result code is 1 when confirmed and -1 when cancelled.
     */
    public interface SignatureCallback{
        void onResult(int resultCode, Bitmap bitmap);
    }

}
