/*
 * Holds only constants; listeners compare a dialog's result code against these two values.
 */
package app.common.dialog;

/**
 * Result codes that the app's dialogs hand to their ResultListener: 1 after a save, -1 on cancel.
 */
public class BaseDialog {
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = -1;
}
