/*
 * Static helpers for the app's alert dialogs, a bare loading spinner and toasts. Every alert
 * starts from createAlertBuilder, so all of them share one dialog style and resolve their labels
 * from string resource ids through the given context. The create* methods return dialogs without
 * showing them, so the caller must call show() and later dismiss them. The show* methods build and
 * show at once and return nothing. Most of them are non-cancelable, so only their buttons close
 * them.
 */
package app.util2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import app.IdRes;
import app.LayoutRes;
import app.StringResIds;
import app.StyleRes;

public class DialogUtil {
    /**
     * Title or message may be null: showAlertMessage passes no title, and the input and choice
     * dialogs pass no message.
     */
    public static AlertDialog.Builder createAlertBuilder(Context context, String title, String message) {
        //create Alert.Builder
        AlertDialog.Builder builder;
        //若要改標示框背景顏色即用下列方法
        builder = new AlertDialog.Builder(context, StyleRes.AlertDialogCustom);
        builder.setMessage(message);
        builder.setTitle(title);
        return builder;
    }

    /**
     * Both the approve and cancel buttons call the same listener, so it must check the which
     * argument (BUTTON_POSITIVE or BUTTON_NEGATIVE). The dialog is returned unshown;
     * PermissionUtil calls show() on it.
     */
    public static AlertDialog createConfirmDialog(Context context, String title, String message,
                                                  DialogInterface.OnClickListener listener) {
        //設定"確定"
        return createDialog(context, title, message,
                context.getString(StringResIds.approve),
                context.getString(StringResIds.cancel),
                null,
                listener);
    }

    /**
     * A null label leaves that button out. One listener serves every button, so it tells them
     * apart by the which argument.
     */
    public static AlertDialog createDialog(Context context, String title, String message, String btnPositiveLabel, String btnNegativeLabel, String btnNeutralLabel, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = createAlertBuilder(context, title, message);
        if (btnPositiveLabel != null) builder.setPositiveButton(btnPositiveLabel, listener);
        if (btnNegativeLabel != null) builder.setNegativeButton(btnNegativeLabel, listener);
        if (btnNeutralLabel != null) builder.setNeutralButton(btnNeutralLabel, listener);
        return builder.create();
    }

    /**
     * Returns the spinner dialog unshown; the caller owns show() and dismiss().
     */
    public static Dialog createLoadingDialog(Context context){
        //-----建立進度條
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        layout.addView(progressBar, params);
        Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout,params);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The transparent background and zero dim leave only the spinner visible, and the screen
        // behind it is not darkened.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.0f);
        return dialog;
    }

    public static void showAlert(Context context, int msgResId) {
        // The resource id is resolved to text first, then handled exactly like showAlertMessage.
        showAlertMessage(context, context.getString(msgResId));
    }

    public static void showAlertMessage(Context context, String message) {
        AlertDialog.Builder builder = createAlertBuilder(context, null, message);
        //prevent to close this alert dialog.
        builder.setCancelable(false);
        //setNegativeButton = 右下
        builder.setNegativeButton(context.getString(StringResIds.back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //只是關閉視窗動作。
                // End Dialog;
                dialog.cancel();
            }
        });
        // Nothing is returned, so the caller cannot close this alert from code; only its back
        // button closes it.
        builder.show();
    }

    //Alert 對話盒架構確認(OK,Cancel)按鈕
    public static void showConfirm(Context context, String message, DialogInterface.OnClickListener listener) {
        // The positive button passes the click to the listener. The negative button only cancels,
        // so the listener never hears about a cancel.
        AlertDialog.Builder builder = createAlertBuilder(context, context.getString(StringResIds.alert_title), message);
        //prevent to close this alert dialog.
        builder.setCancelable(false);
        //setPositiveButton = 左下
        builder.setPositiveButton(context.getString(StringResIds.approve), listener);
        builder.setNegativeButton(context.getString(StringResIds.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //只是關閉視窗動作。
                // End Dialog;
                dialog.cancel();
            }
        });
        builder.show();
    }

    //receives the user's input
    public interface StringInputListener {
        /**
         * Receives the text with leading and trailing spaces trimmed.
         */
        public void onInput(String text);
    }

    public static void showInputBox(Context context, String title, StringInputListener listener) {
        // Plain text input with an empty starting value.
        showInputBoxFull(context, title, listener, InputType.TYPE_CLASS_TEXT, "");
    }

    public static void showInputBoxFull(Context context, String title,
                                        StringInputListener listener, int inputType, String defaultValue) {
        LayoutInflater factory = LayoutInflater.from(context);
        // The inflated layout must contain a view with id etInput, or findViewById returns null
        // and the next line throws.
        final View msgView = factory.inflate(LayoutRes.msg_inputbox, null);

        EditText input = msgView.findViewById(IdRes.etInput);

        // The default value appears pre-filled, and inputType picks the keyboard, for example
        // TYPE_CLASS_NUMBER for digits.
        input.setText(defaultValue);
        input.setInputType(inputType);
        AlertDialog.Builder builder = createAlertBuilder(context, title, null).setView(msgView);
        //prevent to close this alert dialog.
        builder.setCancelable(false);
        //setPositiveButton = 左下
        builder.setPositiveButton(context.getString(StringResIds.approve),
                new DialogInterface.OnClickListener() {
                    // The text is trimmed before delivery, so "  abc " arrives as "abc". With a
                    // null listener, approve just closes the dialog.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // get input string
                        if (listener != null)
                            listener.onInput(input.getText().toString().trim());
                    }
                }).setNegativeButton(context.getString(StringResIds.back),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // End Dialog;
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    public static void showSingleChoice(Context context, String title, CharSequence[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder;
        // A checked index of -1 means no item starts selected. The listener gets the index of the
        // tapped item. There are no buttons, and a tap does not close the dialog, so the listener
        // must dismiss it through its dialog argument.
        builder = createAlertBuilder(context, title, null)
                .setSingleChoiceItems(items, -1, listener);
        builder.create().show();
    }

    public static void showSingleChoiceDefault(Context context, CharSequence[] items, DialogInterface.OnClickListener listener) {
        // Shows the list with an empty title.
        showSingleChoice(context, "", items, listener);
    }

    //note: must use "app" activity's context.
    public static void showShortToast(Context context, int resId) {
        // Resolves the resource id, then shows it through the String overload.
        showShortToast(context, context.getString(resId));
    }

    public static void showShortToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showLongToast(Context context, int resId) {
        // Resolves the resource id, then shows it through the String overload.
        showLongToast(context, context.getString(resId));
    }

    public static void showLongToast(Context context, String message) {
        //注意context是app裡的某個activity 的context,不能使用全域
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.show();
    }
}
