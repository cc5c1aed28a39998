/*
 * Modal editor for a topic's title and subtitle, used both to create and to edit a topic. show
 * fills the fields from the bean's current values. OK trims the input, refuses an empty title,
 * writes both fields into the same bean, saves it with TopicDao.saveTopic and reports result 1.
 * Cancel reports -1 without saving. When a save fails, the dialog stays open and shows a
 * processErr toast.
 */
package app.topic;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soho.solvira.checkitems.R;

import app.checklist.TopicDao;
import app.data.DatabaseManager;
import app.data.MapBean;
import app.util.CachedView;
import app.util.ResultListener;
import app.util2.DialogUtil;

public class TopicEditDialog {
	private Context context = null;
	/**
	 * The bean is changed in place, so the caller's object holds the new values after a save.
	 */
	private MapBean topicModel = null;
	private ResultListener listener = null;
	EditText titleEdit,noteEdit;
	public TopicEditDialog(Context context, MapBean topicModel, ResultListener listener) {
		this.context = context;
		this.topicModel = topicModel;
		this.listener = listener;
	}
	
	public void show() {
		final Dialog dlg = new Dialog(this.context, R.style.CustomDialog);
		dlg.setContentView(R.layout.dlg_topic_edit);
		titleEdit = dlg.findViewById(R.id.tietTitle);
		titleEdit.setText(this.topicModel.getString("title"));
		noteEdit = dlg.findViewById(R.id.tietNote);
		noteEdit.setText(this.topicModel.getString("subTitle"));

		Button okButton = dlg.findViewById(R.id.btnOK);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String title = titleEdit.getText().toString().trim();
				// A title of only spaces becomes empty after trimming and is refused. The subtitle
				// may be empty.
				if (TextUtils.isEmpty(title)) {
					DialogUtil.showShortToast(context, R.string.DataErr);
				} else {
					// The fields are written into the bean before the save, so after a failed save
					// the bean already holds the new text.
					topicModel.put("title", title);
					topicModel.put("subTitle", noteEdit.getText().toString().trim());
					DatabaseManager dbView = new CachedView(context);
					boolean result = TopicDao.saveTopic(dbView.getDatabase(), topicModel);
					dbView.close();
					if (result) {
						if (listener != null) {
							// 1: saved
							listener.onResult(1, topicModel);
						}
						dlg.dismiss();
					} else {
						DialogUtil.showShortToast(context, R.string.processErr);
					}
				}
			}
		});
		Button cancelButton = dlg.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					// -1: cancelled
					listener.onResult(-1, topicModel);
				}
				dlg.dismiss();
			}
		});
		dlg.show();
	}
}
