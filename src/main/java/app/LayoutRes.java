/*
 * Re-exports layout ids from R for package app; drawer_frame is the frame that AppBarHelper's
 * three-argument constructor uses.
 */
package app;

import com.soho.solvira.checkitems.R;

/**
 * Int constants for layout resource lookups, taken from the generated R class.
 */
public final class LayoutRes
{
  public static final int drawer_frame = R.layout.drawer_frame;

  public static final int msg_inputbox = R.layout.msg_inputbox;

  public static final int file_row = R.layout.file_row;

  public static final int file_listshow = R.layout.file_listshow;
}
