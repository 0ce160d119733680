/*
 * Wires the recognition screen's views to its handlers. A tap on the weather icon goes through a
 * debouncing listener to onClickQueryWhether, and a long press on the clock goes to
 * onClickSettingBtn. unbind removes both listeners and drops every reference.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormenix.doorscontroller.R;

public class RecognizeTemperatureActivity_ViewBinding implements Unbinder {
  private RecognizeTemperatureActivity target;

  private View ivWhetherView;

  private View tcHourView;

  public RecognizeTemperatureActivity_ViewBinding(RecognizeTemperatureActivity target) {
    // With no root given, the window's decor view is used to find the views.
    this(target, target.getWindow().getDecorView());
  }

  public RecognizeTemperatureActivity_ViewBinding(final RecognizeTemperatureActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_whether, "method 'onClickQueryWhether'");
    ivWhetherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQueryWhether();
      }
    });
    view = Utils.findRequiredView(source, R.id.tc_hour, "method 'onClickSettingBtn'");
    tcHourView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onClickSettingBtn();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    ivWhetherView.setOnClickListener(null);
    ivWhetherView = null;
    tcHourView.setOnLongClickListener(null);
    tcHourView = null;
  }
}
