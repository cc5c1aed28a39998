/*
 * Shows a list dialog of named colours and passes the chosen ARGB value to a listener. show builds
 * the levels and names lists in step, so the tapped row index picks the matching colour. With
 * allowNone, row 0 is level 0 and every colour moves down one row. Cancel or dismissing the dialog
 * calls nothing.
 */
package app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a result level from a short list of colours. The level is the ARGB colour that the result
 * dialogs and cards paint; 0 means none.
 */
public class LevelPickerDialog {
    /**
     * LEVEL_COLORS and LEVEL_NAMES are read by the same index, so they must keep the same length
     * and order.
     */
    private static final int[] LEVEL_COLORS = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5};
    private static final String[] LEVEL_NAMES = {"紅", "橙", "黃", "綠", "藍"};

    private Context context;
    private OnLevelSelectedListener listener;
    /**
     * When true the list starts with "無" (level 0), which clears the level.
     */
    private boolean allowNone;

    public LevelPickerDialog(Context context, OnLevelSelectedListener listener, boolean allowNone) {
        this.context = context;
        this.listener = listener;
        this.allowNone = allowNone;
    }

    public void show() {
        final List<Integer> levels = new ArrayList<>();
        List<String> names = new ArrayList<>();
        if (allowNone) {
            levels.add(0);
            names.add("無");
        }
        for (int i = 0; i < LEVEL_COLORS.length; i++) {
            levels.add(LEVEL_COLORS[i]);
            names.add(LEVEL_NAMES[i]);
        }

        new AlertDialog.Builder(context)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // which indexes levels directly: with allowNone, row 1 gives
                            // 0xFFE53935; without it, row 1 gives 0xFFFB8C00.
                            listener.onLevelSelected(levels.get(which));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface OnLevelSelectedListener {
        void onLevelSelected(int level);
    }
}
