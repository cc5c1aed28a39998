/*
 * Re-exports view ids from the generated R class as constants of package app. Each field holds the
 * same value as its R.id counterpart, so the two can be used interchangeably.
 */
package app;

import com.soho.solvira.checkitems.R;

/**
 * Int constants for view id lookups, taken from the generated R class.
 */
public final class IdRes
{
  /**
   * drawerLayout, navigationView and toolbar must exist in the frame layout, since AppBarHelper
   * finds the drawer, the navigation view and the toolbar in the activity through these ids.
   */
  public static final int drawerLayout = R.id.drawerLayout;

  public static final int contentFrame = R.id.contentFrame;

  public static final int navigationView = R.id.navigationView;

  public static final int toolbar = R.id.toolbar;

  public static final int llCustomToolbarTitle = R.id.llCustomToolbarTitle;

  public static final int barTitleView = R.id.barTitleView;

  public static final int barSubView = R.id.barSubView;

  public static final int etInput = R.id.etInput;

  public static final int name = R.id.name;

  public static final int img = R.id.img;

  public static final int etFileName = R.id.etFileName;

  public static final int selectCaption = R.id.selectCaption;

  public static final int etPassword = R.id.etPassword;

  public static final int tvExtName = R.id.tvExtName;

  public static final int lsList = R.id.lsList;

  public static final int btnBack = R.id.btnBack;

  public static final int btnSelect = R.id.btnSelect;

  public static final int llPassword = R.id.llPassword;

  public static final int llFilename = R.id.llFilename;

  public static final int tvFileName = R.id.tvFileName;
}
