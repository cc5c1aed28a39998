/*
 * Reads and writes one boolean flag through PrefsHelper. A missing key reads as false, and
 * setAccepted only ever stores true, so nothing here clears an acceptance.
 */
package app.privacy;

import android.content.Context;

import app.util2.PrefsHelper;

/**
 * Whether the user accepted the privacy terms, kept under "privacy.accepted" in the "SystemPara"
 * prefs. Only PrivacyAndTermsView's accept button records it.
 */
public class PrivacyChecker {
    private static final String KEY = "privacy.accepted";

    public static boolean isAccepted(Context context) {
        return new PrefsHelper("SystemPara").getBoolean(context, KEY, false);
    }

    public static void setAccepted(Context context) {
        new PrefsHelper("SystemPara").putBoolean(context, KEY, true);
    }
}
