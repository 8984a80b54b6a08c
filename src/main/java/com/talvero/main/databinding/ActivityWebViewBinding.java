// View binding for activity_web_view.xml, as the Android build generates it.
package com.talvero.main.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.viewbinding.ViewBinding;
import com.talvero.parentClient.R;

/**
 * Holds the root FrameLayout of activity_web_view and the two child views that bind finds by id.
 */
public final class ActivityWebViewBinding implements ViewBinding {
  private final FrameLayout rootView;
  public final WebView webView;
  public final ImageView ivCover;

  private ActivityWebViewBinding(FrameLayout rootView, WebView webView, ImageView ivCover) {
    this.rootView = rootView;
    this.webView = webView;
    this.ivCover = ivCover;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityWebViewBinding inflate(LayoutInflater inflater) {
    // A null parent and attachToRoot false leave the root detached, and its layout_ attributes
    // unapplied, until the caller adds it, for example as content view.
    return bind(inflater.inflate(R.layout.activity_web_view, null, false));
  }

  public static ActivityWebViewBinding bind(View rootView) {
    // findViewById gives null for an id that is missing, so webView or ivCover can be null; a root
    // that is not a FrameLayout throws ClassCastException.
    return new ActivityWebViewBinding((FrameLayout) rootView, rootView.findViewById(R.id.webView),
        rootView.findViewById(R.id.ivCover));
  }
}
