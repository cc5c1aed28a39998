/*
 * Re-exports the AlertDialogCustom style id from R as a plain int constant.
 */
package app;

import com.soho.solvira.checkitems.R;

/**
 * Int constants for style resource lookups, taken from the generated R class.
 */
public final class StyleRes
{
  public static final int AlertDialogCustom = R.style.AlertDialogCustom;
}
