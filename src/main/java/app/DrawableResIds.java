/*
 * Exposes the generated drawable ids as int constants in package app, so code there can use them
 * without importing R; each value is read when the class loads.
 */
package app;

import com.soho.solvira.checkitems.R;

/**
 * Int constants for drawable resource lookups, taken from the generated R class.
 */
public final class DrawableResIds
{
  public static final int file_doc = R.drawable.file_doc;

  public static final int ic_chevron_left_black_24dp = R.drawable.ic_chevron_left_black_24dp;

  public static final int file_paranet = R.drawable.file_paranet;

  public static final int directory = R.drawable.directory;
}
