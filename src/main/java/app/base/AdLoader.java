/*
 * Loads no ad: load only sets the given ad frame to GONE so it takes no layout space, and it
 * ignores the activity and the ad view.
 */
package app.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Plain stand-in for the ad service, which is not part of this project: it loads and shows no ad,
 * and only collapses the ad frame so that the screen keeps no empty space for it.
 */
public class AdLoader
{
  public void load(Activity activity, ViewGroup adFrame, View adView)
   {
    if (adFrame != null)
      adFrame.setVisibility(View.GONE);
   }
}
