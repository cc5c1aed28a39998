/*
 * Binds a check item whose value is picked rather than typed, through a choice dialog, a text
 * result dialog, a date picker or a time picker, chosen by selectMode. bind stores the context,
 * item, adapter and position that the icon's click handler needs. It also sets the icon and, for
 * dialog modes, colours the level strip. Date and time picks are parsed from and formatted back to
 * the checkMode pattern, then saved to the item and database before the row is redrawn.
 */
package app.checkitem.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.soho.solvira.checkitems.R;

import app.checklist.CheckItem;
import app.checklist.CheckItemDao;
import app.data.DatabaseManager;
import app.util.AppUtils;
import app.util.CachedView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SelectItemHolder extends BaseItemHolder {
    private Context context = null;
    private CheckItem checkItem = null;
    private CheckItemAdapter adapter = null;
    private int position = -1;

    private LinearLayout levelLayout;
    public ImageView selectIcon;

    public SelectItemHolder(View itemView) {
        super(itemView);
        selectIcon = itemView.findViewById(R.id.ivSelect);
        levelLayout = itemView.findViewById(R.id.llLevel);
    }

    /**
     * Holds the pattern chosen when a picker opens, so its callback formats the picked value with
     * that same pattern.
     */
    private String datePattern = "";

    /**
     * The checkMode text serves as the date pattern, falling back to year-month-day. The picker
     * starts at the stored value when it parses and at the current date otherwise.
     */
    private void showDatePicker() {
        final String value = checkItem.getString("itemValue");
        datePattern = checkItem.getString("checkMode");
        if (TextUtils.isEmpty(datePattern)) {
            datePattern = "yyyy-MM-dd";
        }
        try {
            final Calendar calendar = parseCalendar(value, datePattern);
            new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Calendar months are zero-based, as is the picker's monthOfYear, so the
                    // values can be set directly.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
                    saveValue(dateFormat.format(calendar.getTime()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as the date picker but opens in 24-hour mode, and a pick changes only
     * the hour and minute of the parsed calendar.
     */
    private void showTimePicker() {
        final String value = checkItem.getString("itemValue");
        datePattern = checkItem.getString("checkMode");
        if (TextUtils.isEmpty(datePattern)) {
            datePattern = "kk:mm";
        }
        try {
            final Calendar calendar = parseCalendar(value, datePattern);
            new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
                    saveValue(dateFormat.format(calendar.getTime()));
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
                    .show();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the current time when the value is empty or does not match the pattern, since the
     * parse failure is swallowed and the fresh calendar is kept.
     */
    private Calendar parseCalendar(String value, String pattern) {
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            calendar.setTime(dateFormat.parse(value));
        } catch (Exception e) {
        }
        return calendar;
    }

    /**
     * Marks the item recorded and stamps the update time. It then writes the item through a helper
     * opened and closed for this save, and redraws the row.
     */
    private void saveValue(String value) {
        checkItem.put("itemValue", value);
        checkItem.put("recordMode", 1);
        checkItem.put("updateTime", AppUtils.currentTimestamp());
        DatabaseManager databaseHelper = new CachedView(context);
        CheckItemDao.updateRecord(databaseHelper.getDatabase(), checkItem);
        databaseHelper.close();
        adapter.notifyItemChanged(position);
    }

    /**
     * resultLevel is used directly as a colour int, with 0 meaning no colour.
     */
    private void setLevelColor(int resultLevel) {
        if (resultLevel == 0) {
            levelLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            levelLayout.setBackgroundColor(resultLevel);
        }
    }

    public void bind(Context context, CheckItem checkItem, int position, CheckItemAdapter adapter) {
        this.checkItem = checkItem;
        this.context = context;
        this.adapter = adapter;
        this.position = position;
        // mode is final so the click handler reads the value captured at bind time.
        final int mode = this.checkItem.getInt("selectMode");
        bindValue(this.context, this.checkItem);
        // Only modes 1, 50 and 51 set their own icon; other modes leave the icon as it is.
        if (mode == 1) {
            selectIcon.setImageResource(R.drawable.ic_first_select);
        } else if (mode == 50) {
            selectIcon.setImageResource(R.drawable.ic_calendar);
        } else if (mode == 51) {
            selectIcon.setImageResource(R.drawable.ic_access_time);
        }
        selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first-select item opens at once; any other waits for the required-item check.
                if (mode != 1 && !adapter.checkRequiredItems()) {
                    return;
                }
                switch (mode) {
                    case 1:
                    case 10:
                    case 20:
                        // Modes 1, 10 and 20 open the choice dialog and 30 and 40 the text dialog;
                        // any other mode does nothing on tap.
                        new ChoiceResultDialog(context, checkItem, adapter, position).showDialog();
                        break;
                    case 30:
                    case 40:
                        new TextResultDialog(context, checkItem, adapter, position).showDialog();
                        break;
                    case 50:
                        // date picker mode
                        showDatePicker();
                        break;
                    case 51:
                        // time picker mode
                        showTimePicker();
                        break;
                }
            }
        });

        // Only the dialog modes colour the level strip; date and time items leave its background
        // untouched.
        if (mode == 1
                || mode == 10
                || mode == 20
                || mode == 30
                || mode == 40) {
            setLevelColor(this.checkItem.getInt("resultlevel"));
        }
    }

}
