/*
 * Binds the toolbar back image of a PwdActivity to onClickBackBtn with a debounced click listener;
 * unbind removes that listener and clears the stored view and target.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormenix.doorscontroller.R;

public class PwdActivity_ViewBinding implements Unbinder {
  private PwdActivity target;

  private View view7f07014f;

  public PwdActivity_ViewBinding(PwdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Throws if the root has no toolbar_img view.
   */
  public PwdActivity_ViewBinding(final PwdActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.toolbar_img, "method 'onClickBackBtn'");
    view7f07014f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBackBtn();
      }
    });
  }

  @Override
  public void unbind() {
    // unbind throws when called a second time, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f07014f.setOnClickListener(null);
    view7f07014f = null;
  }
}
