/*
 * Butter Knife view binding for RecognizeActivity: the constructor finds the weather icon and the
 * tc_hour view under the given root, wiring a debounced click to onClickQueryWhether and a long
 * click to onClickSettingBtn. unbind removes both listeners and clears every reference. The
 * one-argument constructor binds against the window's decor view.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormenix.doorscontroller.R;

public class RecognizeActivity_ViewBinding implements Unbinder {
  private RecognizeActivity target;

  private View view7f0700b2;

  private View view7f07013f;

  public RecognizeActivity_ViewBinding(RecognizeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RecognizeActivity_ViewBinding(final RecognizeActivity target, View source) {
    this.target = target;

    View view;
    // A missing id fails here with an error naming the bound method.
    view = Utils.findRequiredView(source, R.id.iv_whether, "method 'onClickQueryWhether'");
    view7f0700b2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQueryWhether();
      }
    });
    view = Utils.findRequiredView(source, R.id.tc_hour, "method 'onClickSettingBtn'");
    view7f07013f = view;
    // The long click uses a plain listener, not a debounced one, and returns the target's boolean,
    // so a true result consumes the long press.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onClickSettingBtn();
      }
    });
  }

  @Override
  public void unbind() {
    // target is nulled first and acts as the marker, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0700b2.setOnClickListener(null);
    view7f0700b2 = null;
    view7f07013f.setOnLongClickListener(null);
    view7f07013f = null;
  }
}
