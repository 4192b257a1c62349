/*
 * Singleton that replaces fragments inside the activity passed to init, records each replacement
 * on the back stack, and can unwind the whole stack at once. init must run before push or popAll,
 * which otherwise throw AssertionError. Calling init again points later calls at the new activity.
 */
package com.eltenix.plmobile.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.eltenix.plmobile.R;

public class FragmentNavigationController
{
  private static FragmentNavigationController mInstance = null;

  private AppCompatActivity mAppCompatActivity;

  public static synchronized FragmentNavigationController getInstance()
  {
    if (mInstance == null)
    {
      mInstance = new FragmentNavigationController();
    }
    return mInstance;
  }

  public FragmentNavigationController()
  {}

  public void init(AppCompatActivity appCompatActivity)
  {
    this.mAppCompatActivity = appCompatActivity;
  }

  public void push(int replaceId, Fragment fragment)
  {
    // Unanimated shortcut for the three-argument push.
    push(replaceId, fragment, false);
  }

  /**
   * When animated, new fragments slide in from the right and slide back out to the right when
   * popped. fragment.getTag() is null for a fragment not yet added, so such entries are untagged.
   */
  public void push(int replaceId, Fragment fragment, boolean animated)
  {
    if (mAppCompatActivity == null)
    {
      throw new AssertionError("Need to call init() first.");
    }

    // The four animation arguments are enter, exit, pop-enter and pop-exit, where zero means none,
    // so outgoing fragments and fragments revealed by a pop never animate.
    mAppCompatActivity.getSupportFragmentManager()
      .beginTransaction()
      .setCustomAnimations(
          animated ? R.anim.enter_from_right : 0, 0,
          0, animated ? R.anim.exit_to_right : 0)
      .addToBackStack(fragment.getTag())
      .replace(replaceId, fragment, fragment.getTag())
      .commit();
  }

  public void popAll()
  {
    if (mAppCompatActivity == null)
    {
      throw new AssertionError("Need to call init() first.");
    }
    
    // A null name with INCLUSIVE pops every back stack entry synchronously, returning to the state
    // before the first pushed transaction.
    mAppCompatActivity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

}
