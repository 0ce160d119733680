/*
 * Wires three views of a NetActivity found in the given root: the submit button, the toolbar back
 * image and the Wi-Fi button. Each gets a debounced click listener calling onClickSubmitBtn,
 * onClickBackBtn or onClickWifiSettingBtn. The views are kept in fields so that unbind can remove
 * every listener and drop each reference.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormenix.doorscontroller.R;

public class NetActivity_ViewBinding implements Unbinder {
  private NetActivity target;

  private View view7f07004c;

  private View view7f07014f;

  private View view7f07004d;

  public NetActivity_ViewBinding(NetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredView throws if any of the three ids is missing from the root, so the layout must
   * contain all of them.
   */
  public NetActivity_ViewBinding(final NetActivity target, View source) {
    this.target = target;

    View view;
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
    view = Utils.findRequiredView(source, R.id.but_wifi, "method 'onClickWifiSettingBtn'");
    view7f07004d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWifiSettingBtn();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, since the first sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f07004c.setOnClickListener(null);
    view7f07004c = null;
    view7f07014f.setOnClickListener(null);
    view7f07014f = null;
    view7f07004d.setOnClickListener(null);
    view7f07004d = null;
  }
}
