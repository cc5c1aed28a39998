/*
 * Serves as a shared base activity: onCreate registers the instance with ActivityStack, sets the
 * window title from two string resources and builds contentLayout, a vertical LinearLayout.
 * setupToolbar later inflates the page into that layout and places it inside a drawer frame. The
 * action bar is reached through showHomeIcon, which installs the layout's toolbar when no action
 * bar exists yet, and hasActionBar, enableHomeIcon and toggleDrawer all go through it. onStart and
 * onStop switch ActivityStack's idle watchdog off and on, and onDestroy removes the entry again.
 */
package app.base;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.drawerlayout.widget.DrawerLayout;

import app.DrawableResIds;
import app.IdRes;
import app.LayoutRes;
import app.StringResIds;
import app.common.util.DisplayUtil;

import appbar.AppBarHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BaseActivity extends AppCompatActivity
{
  /**
   * Position returned by ActivityStack.push in onCreate; release may later move this activity to a
   * lower position without updating the field.
   */
  private int stackId=0;
  
  protected AppCompatTextView subtitleView;
  
  protected LinearLayout contentLayout;

  protected AppBarHelper appBar = null;

  /**
   * Turned on only by enableHomeIcon, and only when that call found no action bar;
   * onOptionsItemSelected then finishes the activity on the home item.
   */
  private boolean homeFinishEnabled = false;

  protected AppCompatTextView titleView;

  protected ViewGroup adFrame;

  protected View adView;

  protected String adUnitId;

  public void initDrawer(int frameId, boolean usePadding)
   {
    // Must run before setupToolbar, which reads frameLayoutId, contentLayoutId and usePadding from
    // this helper and throws a NullPointerException while appBar is null.
    appBar = new AppBarHelper(this, LayoutRes.drawer_frame, frameId, usePadding);
   }

  public void setNavigationClickListener(View.OnClickListener click)
   {
    Toolbar bar = findViewById(IdRes.toolbar);
    // Returns quietly when no view with IdRes.toolbar is in the current content view, for example
    // before setupToolbar has run.
    if (bar == null)
      return;
    bar.setNavigationOnClickListener(click);
   }

  public void setNavigationIconRes(int resId)
   {
    Toolbar bar = findViewById(IdRes.toolbar);
    if (bar == null)
      return;
    bar.setNavigationIcon(resId);
   }

  /** Keeps the frame that AdLoader fills. */
  public void initAdFrame(ViewGroup frame)
   {
    adFrame = frame;
   }

  /**
   * Builds the views that appBar names: the content layout goes into contentLayout, which is put
   * into the frame's contentFrame, and the frame becomes the content view. showBackButton then
   * installs the frame's toolbar as the support action bar with a back arrow; a drawer menu set
   * afterwards puts the drawer toggle in its place and unlocks the drawer.
   */
  public void setupToolbar()
   {
    View frame = getLayoutInflater().inflate(appBar.frameLayoutId, null);
    // attachToRoot is true, so the page's views become children of contentLayout rather than of
    // the frame.
    getLayoutInflater().inflate(appBar.contentLayoutId, contentLayout, true);
    ViewGroup contentFrame = frame.findViewById(IdRes.contentFrame);
    if (appBar.usePadding)
     {
      int pad = DisplayUtil.dp2px(this, 8f);
      contentFrame.setPadding(pad, pad, pad, pad);
     }
    // Runs after the inflation above so contentFrame receives an already filled contentLayout;
    // setContentView then attaches the whole frame.
    setContentContainer(contentFrame);
    setContentView(frame);
    // Runs after setContentView so the drawer is part of the window; it starts locked closed.
    appBar.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    showBackButton();
   }

  public void setContentContainer(ViewGroup con)
   {
    // Clearing the container first means repeated calls leave only contentLayout in it.
    con.removeAllViews();
    con.addView(contentLayout);
   }

  public boolean setSubtitle(CharSequence subtitle)
   {
    // A null subtitle becomes an empty string, so the custom subtitle view below is set to GONE
    // instead of keeping old text.
    if (subtitle == null)
     {
      subtitle = "";
     }
    if (getSupportActionBar() != null)
     {
      LinearLayout ll = findViewById(IdRes.llCustomToolbarTitle);
      // The custom title row takes over only while it is visible; otherwise the action bar's own
      // subtitle is set.
      if (ll != null && ll.getVisibility() == View.VISIBLE)
       {
        TextView tv = getSubtitleView();
        if (tv != null)
         {
          tv.setText(subtitle);
          if (subtitle.length() > 0)
           tv.setVisibility(View.VISIBLE);
          else
           tv.setVisibility(View.GONE);
         }
       }
      else
       {
        getSupportActionBar().setSubtitle(subtitle);
       }
      // True whenever a support action bar exists, even if no subtitle view was found.
      return true;
     }
    return false;
   }

  public boolean showHomeIcon(int icon)
   {
    // Tries three paths in order: the support action bar, then the framework action bar, then the
    // toolbar from the layout. With no action bar and a toolbar present, the first call installs
    // the toolbar with the file_doc indicator and returns false, and the next call takes the first
    // path and returns true.
    if (getSupportActionBar() != null)
     {
      androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      if (icon != 0)
       {
        actionBar.setHomeAsUpIndicator(icon);
       }
      return true;
     }
    if (getActionBar() != null)
     {
      if (icon != 0)
       {
        getActionBar().setIcon(icon);
       }
      getActionBar().setHomeButtonEnabled(true);
      return true;
     }
     
    // no action bar yet: install the layout's toolbar as the action bar
    Toolbar toolbar=findViewById(IdRes.toolbar);
    if (toolbar!=null) 
     {
      setSupportActionBar(toolbar);
      androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(DrawableResIds.file_doc);
     }
    return false;
   }

  public void initDrawerDefault(int layoutId)
   {
    initDrawer(layoutId, false);
   }

  public boolean setSubtitleFromResource(int resId)
   {
    return setSubtitle(getString(resId));
   }

  @Override
  protected void onCreate(Bundle savedInstanceState)
   {
    super.onCreate(savedInstanceState);
    // The AppName text is followed directly by the AppVolume text, with no separator.
    this.setTitle(getString(StringResIds.AppName)+getString(StringResIds.AppVolume));
    
    stackId=ActivityStack.push(this);
    ActivityStack.setPackageName(getPackageName());
    
    contentLayout = new LinearLayout(this);
    contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    
    
    try
    {
     // Forces this ViewConfiguration's private sHasPermanentMenuKey flag to false so
     // hasPermanentMenuKey reports no hardware menu key; where the field does not exist,
     // getDeclaredField throws and the catch leaves it unchanged.
     ViewConfiguration config = ViewConfiguration.get(this);
     Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
     menuKeyField.setAccessible(true);
     menuKeyField.setBoolean(config, false);
    } 
    catch (Exception ex)
    { 
    }
    
    
    try
     {
      // The window pans instead of resizing when the keyboard opens, and the keyboard stays hidden
      // on entry; any failure is ignored.
      getWindow().setSoftInputMode(
       WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
       | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
       );
     }
    catch(Exception e)
     {
     }
   }

  
  @Override
  protected void onDestroy()
   {
    // Runs before super.onDestroy: it clears ActivityStack.running, interrupts the watchdog and
    // shifts the entries above this activity down by one.
    ActivityStack.release(this);
    super.onDestroy();
   }
  
   
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
   {
    switch (keyCode)
     {
      // ADJUST_SAME with FLAG_SHOW_UI shows the volume panel for the music stream without changing
      // its level; returning false skips super.onKeyDown and marks the key as not handled here.
      case KeyEvent.KEYCODE_VOLUME_UP:
       ((AudioManager)this.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, 
        AudioManager.ADJUST_SAME, 
        AudioManager.FLAG_SHOW_UI);
          
       return   false;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
       ((AudioManager)this.getSystemService(Context.AUDIO_SERVICE)).adjustStreamVolume(AudioManager.STREAM_MUSIC, 
        AudioManager.ADJUST_SAME, 
        AudioManager.FLAG_SHOW_UI);      
       return   false;
     }
    return super.onKeyDown(keyCode, event);
   }

  @Override
  public boolean onMenuOpened(int featureId, Menu menu)
   {
    if (featureId == Window.FEATURE_ACTION_BAR && menu != null)
     {
      // The simple-name check limits the call to the menu class that has setOptionalIconsVisible;
      // passing true lets overflow items show their icons, and any reflection failure is ignored.
      if (menu.getClass().getSimpleName().equals("MenuBuilder"))
       {
        try
         {
          Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
          m.setAccessible(true);
          m.invoke(menu, true);
         }
        catch (Exception e)
         {
         }
       }
     }
    return super.onMenuOpened(featureId, menu);
   }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
   {
    // Every other item, and home while the flag is off, returns false without calling super.
    if (homeFinishEnabled == true && item.getItemId() == android.R.id.home)
     {
      this.finish();
      return true;
     }
    return false;
   }

  @Override
  protected void onStart()
   {
    super.onStart();
    // Clears ActivityStack.running, so a watchdog started by onStop leaves its loop after the
    // current 5-second sleep instead of finishing activities.
    ActivityStack.disableWatchdog();
   }

  @Override
  protected void onStop()
   {
    super.onStop();
    
    // Has an effect only while this is the top entry in ActivityStack. It resets the idle count,
    // so the app is finished only after more than 600 seconds with no onStart in between.
    ActivityStack.startWatchdog(this);
   }

  public TextView getTitleView()
   {
    // A titleView set by a subclass takes precedence; otherwise the view is looked up on each
    // call, and the result is null if the layout has no barTitleView.
    if (titleView != null)
     {
      return titleView;
     }
    return findViewById(IdRes.barTitleView);
   }
  

  public TextView getSubtitleView()
   {
    if (subtitleView != null)
     {
      return subtitleView;
     }
    return findViewById(IdRes.barSubView);
   }
  
  
  public boolean hasActionBar()
   {
    // Not a pure query: through showHomeIcon(0) it turns on the home-as-up display and, when no
    // action bar exists yet, installs the layout's toolbar.
    return showHomeIcon(0);
   }

  public void showBackButton()
   {
    enableHomeIcon(DrawableResIds.ic_chevron_left_black_24dp);
   }

  public void toggleDrawer()
   {
    if (appBar == null)
     return;

    // hasActionBar may install the toolbar itself, and its result decides which sync the
    // AppBarHelper runs.
    if (hasActionBar() == false)
     {
      appBar.syncWithoutActionBar();
     }
    else
     {
      appBar.syncWithActionBar();
     }
   }

  @Override
  public void setTitle(CharSequence title)
   {
    // Null titles are ignored entirely, so neither the activity nor any bar is changed.
    if (title == null)
     return;
    super.setTitle(title);
    
    if (getSupportActionBar() != null)
     {
      LinearLayout ll = findViewById(IdRes.llCustomToolbarTitle);
      if (ll != null && ll.getVisibility() == View.VISIBLE)
       {
        TextView tv = getTitleView();
        if (tv != null)
         {
          tv.setText(title);
         }
       }
      else
       {
        getSupportActionBar().setTitle(title);
       }
     }
    else if (getActionBar() != null)
     {
      getActionBar().setTitle(title);
     }
   }

  public void enableHomeIcon(int icon)
   {
    // Trace with no action bar: hasActionBar installs the toolbar and returns false, and
    // showHomeIcon(icon) then replaces file_doc with the given indicator. After that the drawer
    // indicator is turned off and home finishes the activity. If an action bar already existed,
    // nothing here runs, and the up arrow comes from that earlier hasActionBar call.
    if (hasActionBar() == false)
     {
      showHomeIcon(icon);
      if (appBar != null)
       {
        appBar.disableDrawerIndicator();
       }
      homeFinishEnabled = true;
     }
   }
  
  
  
}
