package app.base;

import android.app.Activity;

import java.util.HashMap;

public class ActivityStack
{

  private static Thread watchdog;
  private static HashMap<String, Object> activities = new HashMap<String, Object>();
  private static String packageName=null;
  
  public  static boolean running=true;
  
  private static int idleSeconds=0;
  
  public static int push(Activity activity)
   {
    // Ids run from 1 up to the stack depth and double as map keys. pop() removes only the key
    // equal to the current size; release() moves the entries above the released one down.
    int nextId=activities.size() + 1;
    activities.put(String.valueOf(nextId), activity);
    
    return nextId;
   }
  
  // Only the top activity starts the watchdog; after more than 120 ticks of
  // 5 seconds in the background every registered activity is finished.
  public static void startWatchdog(Activity activity)
   {
    if(activities.get(String.valueOf(activities.size()))!=activity)
     return;
    if(watchdog!=null)
     watchdog.interrupt();
    idleSeconds=0;
    running=true;
    
    watchdog=new Thread(
     new Runnable()
      {
       @Override
       public void run()
        {
         try
          {
           while (running)
            {
             Thread.sleep(5000);
             
             idleSeconds++;
             
             // This fires on tick 121, about 605 seconds after the last start.
             if(idleSeconds>120)
              {
               running=false;
               // Activities are finished newest first, from the current depth down to 1.
               for(int i=activities.size();i>0;i--)
                {
                 ((Activity) activities.get(String.valueOf(i))).finish();
                }
              }
            }
          }
         catch (InterruptedException e) 
          {
          }
        }
      }
     ); 
    watchdog.start();
   }
  
  public static void setPackageName(String name)
   {
    // The first name sticks, and later calls are ignored.
    if(packageName==null)
     packageName=name;
   }
  
  public static void disableWatchdog()
   {
    running=false;
   }
  
  public static void pop()
   {
    if(activities.size()>0)
     activities.remove(String.valueOf(activities.size()));
   }
  
  /**
   * Stops the shared watchdog and drops the entry of the activity that calls it.
   */
  public static void release(Activity activity)
   {
    running=false;
    boolean found=false;
    for(int i=1;i<=activities.size();i++)
     {
      found=found || activities.get(String.valueOf(i))==activity;
      if(found && i<activities.size())
       activities.put(String.valueOf(i), activities.get(String.valueOf(i+1)));
     }
    if(found)
     ActivityStack.pop();
    if(watchdog!=null)
     {
      watchdog.interrupt();
      watchdog=null;
     }
   }
  
}
