// View binding for activity_splash.xml, as the Android build generates it.
package com.talvero.parentClient.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBinding;
import com.talvero.parentClient.R;

/**
 * Binding with only a root FrameLayout; the base view tests use it as the layout for their test
 * activities and fragments.
 */
public final class ActivitySplashBinding implements ViewBinding {
  private final FrameLayout rootView;

  private ActivitySplashBinding(FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivitySplashBinding inflate(LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_splash, null, false));
  }

  public static ActivitySplashBinding bind(View rootView) {
    // Only the root's type is checked, by the cast: any root that is not a FrameLayout throws
    // ClassCastException.
    return new ActivitySplashBinding((FrameLayout) rootView);
  }
}
