/*
 * Shows or hides the soft keyboard for a view. It also turns an EditText's right-hand compound
 * drawable into a tap target. It does this by installing a touch listener that reads the position
 * of each finger-up event against the view's right edge.
 */
package app.util2;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.common.util.DisplayUtil;

public class KeyboardUtil {

    /**
     * Showing uses SHOW_IMPLICIT. Hiding works through the view's window token, so any view in the
     * same window will do.
     */
    public static void setKeyboardVisible(Context context, View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        else imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public interface DrawableClickListener {
        /**
         * The target is the compound drawable index in getCompoundDrawables order (left, top,
         * right, bottom); only 2, the right one, is ever reported.
         */
        public void onDrawableClick(EditText editText, MotionEvent event, int target);
    }

    //設定edittext上x圖示(索引值2)能夠觸發點選事件
    public static void setDrawableClickListener(EditText editText, DrawableClickListener listener) {
        // This replaces any touch listener already set on the EditText.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only finger-up events are examined; every other event returns false, so normal
                // typing and cursor handling go on.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (editText.getCompoundDrawables()[2] != null) {
                        //drawable吃觸控寬度:(drawable寬度+10dp常數值)
                        float w = editText.getCompoundDrawables()[2].getBounds().width() +
                                DisplayUtil.dp2px(editText.getContext(), 10.0f);
                        //計算相對於螢幕座標的left座標值
                        int[] locations = new int[2];
                        editText.getLocationOnScreen(locations);
                        // Taking the view's screen left from the raw screen X gives the touch
                        // position inside the view.
                        float left = event.getRawX() - locations[0];
                        // For example, with a 600px-wide view and a 78px zone, touches at x >= 522
                        // count as drawable taps.
                        if (left >= (editText.getWidth() - w)) {
                            //touch的位置在drawable範圍內
                            if (listener != null)
                                listener.onDrawableClick(editText, event, 2);
                            // Returning true consumes the event, so the tap does not also move the
                            // cursor.
                            return true;
                        }
                    }
                }
                return false;
            }
        });

    }
}
