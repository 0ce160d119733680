/*
 * Connects a HistoryActivity to its back and search views: the constructor finds both views in the
 * given root and attaches debounced click listeners that call onClickBackBtn and onClickSearchBtn.
 * The views are kept in fields so that unbind can detach them later. The one-argument constructor
 * uses the window's decor view as the root.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormenix.doorscontroller.R;

public class HistoryActivity_ViewBinding implements Unbinder {
  private HistoryActivity target;

  private View view7f07014f;

  private View view7f070152;

  /**
   * Must run after the activity's content view is set, because findRequiredView throws when a view
   * with the id is not in the root.
   */
  public HistoryActivity_ViewBinding(HistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HistoryActivity_ViewBinding(final HistoryActivity target, View source) {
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
    view = Utils.findRequiredView(source, R.id.toolbar_search, "method 'onClickSearchBtn'");
    view7f070152 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchBtn();
      }
    });
  }

  @Override
  public void unbind() {
    // unbind may run only once; a second call throws because the first set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f07014f.setOnClickListener(null);
    view7f07014f = null;
    view7f070152.setOnClickListener(null);
    view7f070152 = null;
  }
}
