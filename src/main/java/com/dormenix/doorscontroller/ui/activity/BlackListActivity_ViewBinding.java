/*
 * Attaches click listeners to the toolbar back image and the search image, forwarding them to
 * BlackListActivity.gobackImg and onSearch. unbind reverses this by detaching both listeners and
 * dropping the references.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormenix.doorscontroller.R;

public class BlackListActivity_ViewBinding implements Unbinder {
  private BlackListActivity target;

  private View view7f07014f;

  private View view7f070151;

  public BlackListActivity_ViewBinding(BlackListActivity target) {
    // Without an explicit root view, lookups start from the activity's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public BlackListActivity_ViewBinding(final BlackListActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.toolbar_img, "method 'gobackImg'");
    view7f07014f = view;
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
    // Unbinding twice throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f07014f.setOnClickListener(null);
    view7f07014f = null;
    view7f070151.setOnClickListener(null);
    view7f070151 = null;
  }
}
