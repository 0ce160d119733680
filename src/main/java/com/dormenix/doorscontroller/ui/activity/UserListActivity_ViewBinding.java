/*
 * Connects UserListActivity's two toolbar images to gobackImg and onSearch through debouncing
 * click listeners. It keeps both views so unbind can detach the listeners and drop every
 * reference.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormenix.doorscontroller.R;

public class UserListActivity_ViewBinding implements Unbinder {
  private UserListActivity target;

  private View view7f07014f;

  private View view7f070151;

  public UserListActivity_ViewBinding(UserListActivity target) {
    // Looks up views starting from the window's decor view, which covers the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public UserListActivity_ViewBinding(final UserListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing; the quoted text names the method in that
    // error.
    view = Utils.findRequiredView(source, R.id.toolbar_img, "method 'gobackImg'");
    view7f07014f = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run gobackImg
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gobackImg();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_sear_img, "method 'onSearch'");
    view7f070151 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws instead of failing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f07014f.setOnClickListener(null);
    view7f07014f = null;
    view7f070151.setOnClickListener(null);
    view7f070151 = null;
  }
}
