/*
 * Ties a screen's toolbar to its navigation drawer. Views are always looked up in the activity
 * when a method runs, so these calls work only after the frame with drawerLayout, navigationView
 * and toolbar is in place. setMenuResource and syncWithActionBar create the drawer toggle. Once a
 * toggle exists, handleOptionsItem hands every item to it; otherwise home finishes the activity.
 * ThemeController is an inner class that works on the same activity's toolbar.
 */
package appbar;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.IdRes;
import app.LayoutRes;
import app.StringResIds;

/**
 * Keeps the frame and content layout ids of a screen. BaseActivity.setupToolbar inflates them, so
 * this may be created before super.onCreate; the views are looked up in the activity afterwards.
 * A screen that sets a drawer menu gets a drawer toggle on the toolbar; the others keep the back
 * arrow, and home closes them.
 */
public class AppBarHelper
{
  public final int frameLayoutId;

  public final int contentLayoutId;

  public final boolean usePadding;

  private final AppCompatActivity activity;

  /**
   * Null until a toggle is created; whether it exists decides how handleOptionsItem treats home.
   */
  private ActionBarDrawerToggle drawerToggle = null;

  private final ThemeController themeController = new ThemeController();

  public AppBarHelper(AppCompatActivity activity, int frameLayoutId, int contentLayoutId, boolean usePadding)
   {
    this.activity = activity;
    this.frameLayoutId = frameLayoutId;
    this.contentLayoutId = contentLayoutId;
    this.usePadding = usePadding;
   }

  public AppBarHelper(AppCompatActivity activity, int contentLayoutId, boolean usePadding)
   {
    this(activity, LayoutRes.drawer_frame, contentLayoutId, usePadding);
   }

  public DrawerLayout getDrawerLayout()
   {
    return activity.findViewById(IdRes.drawerLayout);
   }

  public NavigationView getNavigationView()
   {
    return activity.findViewById(IdRes.navigationView);
   }

  public void setHeaderLayout(int layoutId)
   {
    // Each call adds one more header view to the navigation view; earlier headers are not
    // replaced.
    getNavigationView().inflateHeaderView(layoutId);
   }

  /**
   * The drawer opens only on screens that have a menu: this unlocks it and puts the drawer toggle
   * in place of the back arrow.
   */
  public void setMenuResource(int menuId)
   {
    getNavigationView().inflateMenu(menuId);
    // LOCK_MODE_UNDEFINED clears any lock mode set earlier in code, so the drawer's default mode
    // applies again.
    getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
    syncDrawerToggle();
   }

  public void closeDrawers()
   {
    getDrawerLayout().closeDrawers();
   }

  /**
   * Binds a new toggle to the toolbar, which also sets its navigation click back to opening the
   * drawer after a screen replaced it.
   */
  public void syncDrawerToggle()
   {
    DrawerLayout drawer = getDrawerLayout();
    // The old toggle is removed first, so only the newest toggle receives drawer slide events.
    if (drawerToggle != null)
      drawer.removeDrawerListener(drawerToggle);
    drawerToggle = new ActionBarDrawerToggle(activity, drawer, (Toolbar) activity.findViewById(IdRes.toolbar),
      StringResIds.navigation_drawer_open, StringResIds.navigation_drawer_close);
    drawer.addDrawerListener(drawerToggle);
    // syncState makes the indicator match whether the drawer is open right now.
    drawerToggle.syncState();
   }

  public void syncWithActionBar()
   {
    syncDrawerToggle();
   }

  /** Without an action bar there is no home button, so the drawer is opened or closed here. */
  public void syncWithoutActionBar()
   {
    DrawerLayout drawer = getDrawerLayout();
    if (drawer.isDrawerOpen(GravityCompat.START))
      drawer.closeDrawer(GravityCompat.START);
    else
      drawer.openDrawer(GravityCompat.START);
   }

  public void disableDrawerIndicator()
   {
    if (drawerToggle != null)
      drawerToggle.setDrawerIndicatorEnabled(false);
   }

  /**
   * Home opens or closes the drawer on a screen with a drawer menu, and closes any other screen.
   */
  public boolean handleOptionsItem(MenuItem item)
   {
    if (drawerToggle != null)
      return drawerToggle.onOptionsItemSelected(item);
    if (item.getItemId() == android.R.id.home)
     {
      activity.finish();
      return true;
     }
    return false;
   }

  public ThemeController getThemeController()
   {
    return themeController;
   }

  public class ThemeController
  {
    /** Sets the toolbar background to the colour resource colorRes. */
    public void setPrimaryColor(int colorRes)
     {
      View toolbar = activity.findViewById(IdRes.toolbar);
      // colorRes is a colour resource id resolved through ContextCompat, not a raw ARGB value.
      toolbar.setBackgroundColor(ContextCompat.getColor(activity, colorRes));
     }
  }
}
