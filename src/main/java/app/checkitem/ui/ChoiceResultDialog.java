/*
 * Lets the user pick one or several answers for a choice item, add a note and a colour level, then
 * saves them to the database. The choices come from contentList split on "@@"; the saved itemValue
 * joins the picked choices with the same separator and is used to pre-check rows when the dialog
 * opens again. noteRequirelist holds one flag per choice at the same index, and picking any choice
 * flagged "1" makes the note mandatory. On OK the item is written through
 * CheckItemDao.updateRecord and the caller's adapter refreshes the row at the given position.
 */
package app.checkitem.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.ArrayList;

public class ChoiceResultDialog {
    /**
     * Choice labels in list order; an index here is both the ListView position and the index into
     * noteRequirements.
     */
    public ArrayList<String> contentItems = new ArrayList<>();
    private String[] noteRequirements = null;
    LinearLayout levelLayout;
    private Context context;
    private MapBean item;
    RecyclerView.Adapter adapter;
    private int position;
    private boolean multiChoice;

    public ChoiceResultDialog(Context context, MapBean item, RecyclerView.Adapter adapter, int position) {
        this.context = context;
        this.item = item;
        // Only selectMode 20 allows several choices; every other mode uses single choice.
        this.multiChoice = (item.getInt("selectMode") == 20);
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
        dialog.setContentView(R.layout.cl_itemrecord_result01);

        TextView titleView = dialog.findViewById(R.id.tvTitle);
        titleView.setText(item.getString("content"));

        EditText descEdit = dialog.findViewById(R.id.etDesc);
        descEdit.setText(item.getString("itemDesc"));

        levelLayout = dialog.findViewById(R.id.llLevel);
        applyLevelColor(item.getInt("resultlevel"));

        // The level picked from the note field's drawable is put on the item at once, before OK,
        // so Cancel does not undo it in memory; it is only saved on OK.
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

        final ListView listView = dialog.findViewById(R.id.alert_list);
        int itemLayout = android.R.layout.simple_list_item_single_choice;

        if(multiChoice){
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            itemLayout = android.R.layout.simple_list_item_multiple_choice;
        }else{
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        String contentList = item.getString("contentList");
        // A blank contentList leaves the list without choices.
        if (contentList.trim().length() > 0) {
            String[] contents = contentList.trim().split("@@");
            for (int i = 0; i < contents.length; i++) {
                contentItems.add(contents[i]);
            }
        }

        String noteList =  item.getString("noteRequirelist");
        // A blank noteRequirelist splits into one empty string, which never equals "1".
        noteRequirements = noteList.trim().split("@@");

        listView.setAdapter(new ArrayAdapter<String>(context, itemLayout, contentItems) {
            @Override public View getView(int pos, View convertView, ViewGroup parent) {
                TextView text = (TextView)super.getView(pos, convertView, parent);
                text.setTextColor(Color.BLACK);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                SparseBooleanArray array = ((ListView)parent).getCheckedItemPositions();
                // Checked rows get a faint translucent blue background, 0x220000FF; the others
                // stay transparent.
                text.setBackgroundColor((array.get(pos)?0x220000FF: Color.TRANSPARENT));

                return text;
            }
        });

        String text = item.getString("itemValue");
        if (text.trim().length() > 0) {
            // Stored values that are no longer in contentItems are skipped.
            String[] values = text.trim().split("@@");
            for(int i=0; i<values.length; i++){
                int index = contentItems.indexOf(values[i]);
                if(index > -1){
                    listView.setItemChecked(index, true);
                }
            }
        }

        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ListView tList = ((ListView) parent);
                // In single mode the whole list is redrawn so the previous choice loses its
                // highlight; in multiple mode only the tapped row is recoloured.
                if(tList.getChoiceMode() ==ListView. CHOICE_MODE_SINGLE) {
                    BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
                    adapter.notifyDataSetChanged();
                }else {
                    v.setBackgroundColor(
                            (tList.getCheckedItemPositions().get(position) ? 0x220000FF : Color.TRANSPARENT));
                }
            }
        });

        Button btnOK = dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SparseBooleanArray array = listView.getCheckedItemPositions();
                String text = "";
                String separate = "";
                boolean noteRequired = false;
                // Example: choices [A, B, C] with 0 and 2 checked give "A@@C"; with flags ["0",
                // "0", "1"] the note becomes required.
                for (int i = 0; i < contentItems.size(); i++) {
                    if (array.get(i) ) {
                        text += separate + contentItems.get(i);
                        if(noteRequirements != null && i < noteRequirements.length &&
                                noteRequirements[i].equals("1")){
                            noteRequired = true;
                        }
                        separate = "@@";
                    }
                }

                String descText = ((EditText)dialog.findViewById(R.id.etDesc)).getText().toString().trim();
                if(noteRequired && descText.length() == 0){
                    DialogUtil.showShortToast(context, R.string.NoteRequire);
                    return;
                }

                item.put("itemValue", text);
                item.put("itemDesc", descText);
                String contentList = item.getString("contentList");
                boolean onlyShow = (item.getInt("selectMode") == 0);

                // unrecorded when there are choices but none was selected
                if(!onlyShow && (contentList.length() <= 0 || text.length() <= 0) &&
                        contentList.length() != 0){
                    item.put("recordMode", 0);
                }else{
                    item.put("recordMode", 1);
                }

                // updateTime is set even when the item ends up unrecorded.
                item.put("updateTime", AppUtils.currentTimestamp());

                DatabaseManager dbManager = new CachedView(context);
                CheckItemDao.updateRecord(dbManager.getDatabase(), item);
                dbManager.close();

                // The refreshed position is the one given by the caller, 0 when opened from the
                // activity's onResume.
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

        dialog.show();
    }
}
