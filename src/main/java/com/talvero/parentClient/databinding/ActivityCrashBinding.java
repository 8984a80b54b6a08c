// View binding for activity_crash.xml, as the Android build generates it.
package com.talvero.parentClient.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.talvero.parentClient.R;

/**
 * Binding for the crash screen layout: a LinearLayout root holding a log button and a restart
 * button.
 */
public final class ActivityCrashBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final Button btnCrashLog;
  public final Button btnCrashRestart;

  private ActivityCrashBinding(LinearLayout rootView, Button btnCrashLog, Button btnCrashRestart) {
    this.rootView = rootView;
    this.btnCrashLog = btnCrashLog;
    this.btnCrashRestart = btnCrashRestart;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityCrashBinding inflate(LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes apply only once a container adds the
    // returned root.
    return bind(inflater.inflate(R.layout.activity_crash, null, false));
  }

  public static ActivityCrashBinding bind(View rootView) {
    // The buttons are found by btn_crash_log and btn_crash_restart; a missing id leaves its field
    // null, while a root that is not a LinearLayout throws ClassCastException.
    return new ActivityCrashBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.btn_crash_log), rootView.findViewById(R.id.btn_crash_restart));
  }
}
