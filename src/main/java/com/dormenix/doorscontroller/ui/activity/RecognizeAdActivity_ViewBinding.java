/*
 * Butter Knife view binding for RecognizeAdActivity, with the same wiring as RecognizeActivity's:
 * a debounced click on the weather icon calls onClickQueryWhether and a long click on tc_hour
 * calls onClickSettingBtn. unbind removes both listeners and clears every reference. The
 * one-argument constructor binds against the window's decor view.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormenix.doorscontroller.R;

public class RecognizeAdActivity_ViewBinding implements Unbinder {
  private RecognizeAdActivity target;

  private View view7f0700b2;

  private View view7f07013f;

  public RecognizeAdActivity_ViewBinding(RecognizeAdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RecognizeAdActivity_ViewBinding(final RecognizeAdActivity target, View source) {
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
    // A plain, undebounced listener; the target's true return consumes the long press.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onClickSettingBtn();
      }
    });
  }

  @Override
  public void unbind() {
    // target is nulled first and acts as the marker, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0700b2.setOnClickListener(null);
    view7f0700b2 = null;
    view7f07013f.setOnLongClickListener(null);
    view7f07013f = null;
  }
}
