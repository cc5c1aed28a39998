/*
 * Shows a dialog for renaming one content entry. OK stores the trimmed text as the entry's name in
 * place and reports RESULT_OK. Blank text shows an error toast and keeps the dialog open, and
 * Cancel reports RESULT_CANCEL with the entry unchanged. A new Dialog is built on each show call.
 */
package app.checkitem.edit;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import app.common.dialog.BaseDialog;
import app.util.ResultListener;
import app.util2.DialogUtil;

import com.soho.solvira.checkitems.R;

public class ContentEditDialog extends BaseDialog {
	private Context context;
	private ResultListener listener;
	private ContentItem item;
	EditText titleEdit;

	public ContentEditDialog(Context ctx, ContentItem item, ResultListener listener) {
		this.context=ctx;
		this.item=item;
		this.listener=listener;
	}

	public void show() {
		final Dialog dlg=new Dialog(context, R.style.CustomDialog);
		dlg.setContentView(R.layout.dlg_checkitemcontent_edit);
		titleEdit=dlg.findViewById(R.id.tietTitle);
		titleEdit.setText(item.getString("name"));
		dlg.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s=titleEdit.getText().toString().trim();
				// Whitespace-only input counts as empty because the text was trimmed first.
				if (TextUtils.isEmpty(s)) {
					DialogUtil.showShortToast(context, R.string.DataErr);
				} else {
					item.put("name", s);
					if (listener!=null) {
						// The same item object is passed back, already changed.
						listener.onResult(BaseDialog.RESULT_OK, item);
					}
					dlg.dismiss();
				}
			}
		});
		dlg.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener!=null) {
					listener.onResult(BaseDialog.RESULT_CANCEL, item);
				}
				dlg.dismiss();
			}
		});
		dlg.show();
	}
}
