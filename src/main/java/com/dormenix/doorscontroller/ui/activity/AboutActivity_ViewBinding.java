/*
 * Connects the three AboutActivity handlers to their views: clicks on the version-check row and
 * the toolbar image, and a long press on the about-version row. Each view is kept in a field so
 * that unbind can remove its listener and drop the reference. unbind may run only once, because a
 * second call finds target already null and throws.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormenix.doorscontroller.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View view7f0700c1;

  private View view7f07014f;

  private View view7f0700bf;

  public AboutActivity_ViewBinding(AboutActivity target) {
    // With only the activity given, views are searched for in the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from source, and the quoted method name goes
    // into its error message.
    view = Utils.findRequiredView(source, R.id.ll_check_version, "method 'onClickUpdate'");
    view7f0700c1 = view;
    // DebouncingOnClickListener filters out repeated clicks that arrive in quick succession, so
    // one tap starts one update check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUpdate();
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
    view = Utils.findRequiredView(source, R.id.ll_about_version, "method 'requestUpgrade'");
    view7f0700bf = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.requestUpgrade();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes any later unbind call fail fast instead of touching the
    // listeners again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0700c1.setOnClickListener(null);
    view7f0700c1 = null;
    view7f07014f.setOnClickListener(null);
    view7f07014f = null;
    view7f0700bf.setOnLongClickListener(null);
    view7f0700bf = null;
  }
}
