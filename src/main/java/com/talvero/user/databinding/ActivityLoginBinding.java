// View binding for activity_login.xml, as the Android build generates it.
package com.talvero.user.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import com.talvero.user.R;

/**
 * Binding for the login layout: account and password fields, a save-password image and the login
 * button, inside a LinearLayout root.
 */
public final class ActivityLoginBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final EditText edtAccount;
  public final EditText edtPassword;
  public final ImageView ivSavePwd;
  public final Button btnLogin;

  private ActivityLoginBinding(LinearLayout rootView, EditText edtAccount, EditText edtPassword,
      ImageView ivSavePwd, Button btnLogin) {
    this.rootView = rootView;
    this.edtAccount = edtAccount;
    this.edtPassword = edtPassword;
    this.ivSavePwd = ivSavePwd;
    this.btnLogin = btnLogin;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityLoginBinding inflate(LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller must set the returned root as
    // the screen's content.
    return bind(inflater.inflate(R.layout.activity_login, null, false));
  }

  public static ActivityLoginBinding bind(View rootView) {
    // Each child is found by its camel-case id; a missing one stays null here and fails only when
    // it is first used, while a wrong root type fails at once with ClassCastException.
    return new ActivityLoginBinding((LinearLayout) rootView, rootView.findViewById(R.id.edtAccount),
        rootView.findViewById(R.id.edtPassword), rootView.findViewById(R.id.ivSavePwd),
        rootView.findViewById(R.id.btnLogin));
  }
}
