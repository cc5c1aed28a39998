/*
 * Binds a check item answered by free text in a material text field. The field grows while focused
 * and shows a save icon at its end once text changes during editing. Tapping that icon trims the
 * text, saves it to the item and database, and redraws the row. bind stores what the save needs
 * and fills the field from the recorded value, or shows checkMode as the field's error when none
 * is recorded.
 */
package app.checkitem.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.soho.solvira.checkitems.R;

import app.checklist.CheckItem;
import app.checklist.CheckItemDao;
import app.util.AppUtils;
import app.util.CachedView;
import app.data.DatabaseManager;
import app.util2.KeyboardUtil;

public class TextInputItemHolder extends BaseItemHolder {
    private TextInputLayout inputLayout;
    private TextInputEditText inputEdit;
    /**
     * True only while the field has focus, so text set by bindValue while unfocused clears the
     * save icon instead of showing it.
     */
    private boolean editing = false;
    private Context context = null;
    private CheckItem checkItem = null;
    private CheckItemAdapter adapter = null;
    private int position = -1;

    public TextInputItemHolder(View itemView) {
        super(itemView);

        inputLayout = itemView.findViewById(R.id.tilContent);

        inputEdit = itemView.findViewById(R.id.tietContent);
        inputEdit.setLongClickable(false);
        inputEdit.setTextSize(14);
        inputEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (editing) {
                    inputEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_save, 0);
                } else {
                    inputEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean focused) {
                editing = focused;
                if (editing){
                    inputEdit.setTextSize(18);
                    KeyboardUtil.setKeyboardVisible(context, inputEdit, true);
                } else {
                    inputEdit.setTextSize(14);
                }
            }
        });
        KeyboardUtil.setDrawableClickListener(inputEdit, new KeyboardUtil.DrawableClickListener() {
            @Override
            public void onDrawableClick(EditText editText, MotionEvent e, int target) {
                // Saves whatever the field holds at tap time, trimmed. An empty field is still
                // saved, but bindValue then shows the row as unrecorded because it needs a
                // non-empty value.
                saveValue(editText.getText().toString().trim());
            }
        });
    }

    private void saveValue(String value) {
        checkItem.put("itemValue", value);
        checkItem.put("recordMode", 1);
        checkItem.put("updateTime", AppUtils.currentTimestamp());
        DatabaseManager databaseHelper = new CachedView(context);
        CheckItemDao.updateRecord(databaseHelper.getDatabase(), checkItem);
        databaseHelper.close();
        adapter.notifyItemChanged(position);
    }

    public void bind(Context context, CheckItem checkItem, int position, CheckItemAdapter adapter) {
        this.checkItem = checkItem;
        this.context = context;
        this.adapter = adapter;
        this.position = position;
        bindValue(this.context, this.checkItem);
    }

    @Override
    protected void bindValue(Context context, CheckItem data) {
        inputLayout.setHint(data.getString("content"));
        String value = data.getString("itemValue");
        if (data.getInt("recordMode") == 1 && value.length() > 0) {
            this.inputEdit.setText(value.replaceAll("@@", ", "));
            // An empty error string hides the error shown while the item was unrecorded.
            this.inputLayout.setError("");
        } else {
            this.inputEdit.setText("");
            this.inputLayout.setError(data.getString("checkMode"));
        }
    }
}
