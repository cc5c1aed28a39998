/*
 * Edits the text value and note of a single text item and saves both to the database. selectMode
 * 40 switches the value field to multi-line input of up to five lines; other modes keep the
 * layout's input type. The level colour works as in the choice dialog: a picked level is put into
 * resultlevel at once, and applyLevelColor hides the strip for 0. On OK a non-empty trimmed value
 * marks the item recorded and an empty one unrecorded, then the caller's adapter refreshes the row
 * at the given position.
 */
package app.checkitem.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soho.solvira.checkitems.R;

import app.widget.LevelPickerDialog;

import app.checklist.CheckItemDao;
import app.data.DatabaseManager;
import app.data.MapBean;
import app.util.AppUtils;
import app.util.CachedView;
import app.util2.DialogUtil;
import app.util2.KeyboardUtil;

public class TextResultDialog {
    TextView titleView;
    LinearLayout levelLayout;
    private Context context;
    private String[] noteRequirements = null;
    private MapBean item;
    RecyclerView.Adapter adapter;
    private int position;

    public TextResultDialog(Context context, MapBean item, RecyclerView.Adapter adapter, int position) {
        this.context = context;
        this.item = item;
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * 0 hides the level strip; any other value is used directly as an ARGB background colour.
     */
    private void applyLevelColor(int value){

        if(value == 0) {
            levelLayout.setVisibility(View.GONE);
        }else {
            levelLayout.setVisibility(View.VISIBLE);
            levelLayout.setBackgroundColor(value);
        }
    }

    public void showDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.cl_itemrecord_result20);

        titleView = dialog.findViewById(R.id.tvTitle);
        titleView.setText(item.getString("content"));

        EditText etData = dialog.findViewById(R.id.etData1);
        if(item.getInt("selectMode") == 40){
            etData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            etData.setMaxLines(5);
        }
        etData.setText(item.getString("itemValue"));

        EditText descEdit = dialog.findViewById(R.id.etDesc);
        descEdit.setText(item.getString("itemDesc"));

        String noteList =  item.getString("noteRequirelist");
        // A blank noteRequirelist splits into one empty string, so no note is required.
        noteRequirements = noteList.trim().split("@@");

        levelLayout = dialog.findViewById(R.id.llLevel);
        applyLevelColor(item.getInt("resultlevel"));

        KeyboardUtil.setDrawableClickListener(descEdit, new KeyboardUtil.DrawableClickListener() {
            @Override
            public void onDrawableClick(EditText editText, MotionEvent event, int drawableSide) {
                new LevelPickerDialog(context, new LevelPickerDialog.OnLevelSelectedListener() {
                    @Override
                    public void onLevelSelected(int level) {
                        item.put("resultlevel", level);
                        applyLevelColor(level);
                    }
                }, true).show();
            }
        });

        Button btnOK = dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so a value of only spaces counts as empty.
                String dataText = ((EditText)dialog.findViewById(R.id.etData1)).getText().toString().trim();
                String descText = ((EditText)dialog.findViewById(R.id.etDesc)).getText().toString().trim();
                // Only the first flag matters here. "1" makes a description mandatory, and the
                // save stops before itemValue, itemDesc or the database is touched.
                if(noteRequirements != null && noteRequirements.length > 0 &&
                        noteRequirements[0].equals("1") && descText.length() == 0){
                    DialogUtil.showShortToast(context, R.string.NoteRequire);
                    return;
                }

                item.put("itemValue", dataText);
                item.put("itemDesc", descText);

                // Example: "12.5" gives recordMode 1; "" or "   " gives 0, and the empty value is
                // still saved.
                if(dataText.length() > 0){
                    item.put("recordMode", 1);
                }else{
                    item.put("recordMode", 0);
                }

                // updateTime is refreshed on every OK, even when the value was cleared.
                item.put("updateTime", AppUtils.currentTimestamp());

                DatabaseManager dbManager = new CachedView(context);
                CheckItemDao.updateRecord(dbManager.getDatabase(), item);
                dbManager.close();

                adapter.notifyItemChanged(position);

                dialog.dismiss();
            }
        });

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        levelLayout = dialog.findViewById(R.id.llLevel);
        dialog.show();
    }
}
