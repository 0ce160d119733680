/*
 * Connects TeacherListActivity's back and search toolbar images to gobackImg and onSearch; unbind
 * later detaches both listeners and clears the fields.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormenix.doorscontroller.R;

public class TeacherListActivity_ViewBinding implements Unbinder {
  private TeacherListActivity target;

  private View toolbarImg;

  private View toolbarSearImg;

  /**
   * Searches under the window's decor view, which requires the content view to be in place
   * already.
   */
  public TeacherListActivity_ViewBinding(TeacherListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TeacherListActivity_ViewBinding(final TeacherListActivity target, View source) {
    this.target = target;

    View view;
    // A layout without toolbar_img makes this throw, with gobackImg named in the message.
    view = Utils.findRequiredView(source, R.id.toolbar_img, "method 'gobackImg'");
    toolbarImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gobackImg();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_sear_img, "method 'onSearch'");
    toolbarSearImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
  }

  @Override
  public void unbind() {
    // target is null after the first unbind, so a repeated call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    toolbarImg.setOnClickListener(null);
    toolbarImg = null;
    toolbarSearImg.setOnClickListener(null);
    toolbarSearImg = null;
  }
}
