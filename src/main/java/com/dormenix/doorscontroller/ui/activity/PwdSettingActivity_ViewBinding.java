/*
 * Butter Knife view binding for PwdSettingActivity: the constructor finds the submit button and
 * the toolbar image under the given root and attaches debounced click listeners that call
 * onClickSubmitBtn and onClickBackBtn. unbind detaches both listeners and drops every reference.
 * The one-argument constructor binds against the window's decor view.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormenix.doorscontroller.R;

public class PwdSettingActivity_ViewBinding implements Unbinder {
  private PwdSettingActivity target;

  /**
   * Bound views are kept only so unbind can remove their listeners.
   */
  private View view7f07004c;

  private View view7f07014f;

  public PwdSettingActivity_ViewBinding(PwdSettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PwdSettingActivity_ViewBinding(final PwdSettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming this method when the id is absent from the
    // layout, so the layout must contain both ids.
    view = Utils.findRequiredView(source, R.id.but_submit, "method 'onClickSubmitBtn'");
    view7f07004c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmitBtn();
      }
    });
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
    // target doubles as the bound marker: it is nulled first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f07004c.setOnClickListener(null);
    view7f07004c = null;
    view7f07014f.setOnClickListener(null);
    view7f07014f = null;
  }
}
