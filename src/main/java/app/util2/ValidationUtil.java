/*
 * Small helpers for color lookup, debug logging and form validation. logDebug tags each message
 * with the calling file, method and line. validateInput checks an EditText nested inside a
 * TextInputLayout. It shows a message for empty input, a bad email or a short password, and clears
 * the error state once every check passes. It returns true only when the trimmed text passes every
 * check that applies to the field's input type.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import app.StringResIds;

public class ValidationUtil {

    public static int getColor(Context context, int color) {
        // Takes a color resource id and returns the resolved color value.
        return ContextCompat.getColor(context, color);
    }

    private static String formatLog(StackTraceElement[] target, String msg) {
        // Element 1 is the method that called logDebug. The output looks like
        // "[Main.java][onCreate] line:42", then the message on a new line.
        return String.format("[%s][%s] line:%s\n%s",
                target[1].getFileName(),
                target[1].getMethodName(),
                target[1].getLineNumber(),
                msg);
    }

    public static void logDebug(String msg) {
        // Element 0 of this trace is logDebug itself, which formatLog skips.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        Log.d("dd", formatLog(trace, msg));
    }

    public static boolean validateInput(Context context, EditText input) {
        // The text is trimmed, so input made only of spaces counts as empty.
        String _input = input.getText().toString().trim();
        boolean invalid = TextUtils.isEmpty(_input);
        // Masking keeps only the variation bits, so only the plain email-address variation
        // matches.
        boolean isEmailInput = (input.getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        // This is a single-bit test, so it also holds for other variations that set that bit, such
        // as visible and web passwords.
        boolean isPasswordInput = (input.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) > 0;
        // 找到EditText所屬父元件+父元件
        TextInputLayout wrap = (TextInputLayout) ((Activity) context).findViewById(input.getId()).getParent().getParent();
        if (wrap != null) {
            //----正確性檢查:
            if (invalid) {
                //檢查空值:
                wrap.setError(context.getString(StringResIds.require_input));
            } else {
                if (isEmailInput && !Patterns.EMAIL_ADDRESS.matcher(_input).matches()) {
                    //email格式:
                    wrap.setError(context.getString(StringResIds.ErrEmailFormat));
                    // Both checks can apply; a later message replaces an earlier one.
                    invalid = true;
                }
                // Length is measured after trimming, so "abc12" (5 chars) fails.
                if (isPasswordInput && _input.length() < 6) {
                    //password長度至少6:
                    // The format string receives the minimum length, 6.
                    wrap.setError(String.format(context.getString(StringResIds.ErrPasswordToShort), 6));
                    invalid = true;
                }
                if (!invalid) {
                    //正確性OK
                    // Once every check passes, clears the text and collapses the error area.
                    wrap.setError(null);
                    wrap.setErrorEnabled(false);
                }
            }
            // Triggers a redraw so the error state shows at once.
            wrap.invalidate();
        }
        return !invalid;
    }

}
