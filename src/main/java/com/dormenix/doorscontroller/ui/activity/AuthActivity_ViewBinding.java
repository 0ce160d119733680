/*
 * Connects a long press on the img_set view to AuthActivity.onclickSetting and returns that
 * method's result as the long-click outcome. unbind removes the listener and clears both
 * references. It throws when called a second time, because target is already null by then.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dormenix.doorscontroller.R;

public class AuthActivity_ViewBinding implements Unbinder {
  private AuthActivity target;

  private View view7f07009c;

  public AuthActivity_ViewBinding(AuthActivity target) {
    // With only the activity given, img_set is looked up in the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public AuthActivity_ViewBinding(final AuthActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.img_set, "method 'onclickSetting'");
    view7f07009c = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onclickSetting();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f07009c.setOnLongClickListener(null);
    view7f07009c = null;
  }
}
