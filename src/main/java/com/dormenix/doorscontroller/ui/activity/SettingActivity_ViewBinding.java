/*
 * Wires fourteen views of the settings screen to click handlers on SettingActivity. The
 * constructor finds each view by id under a root view, stores it in a field, and attaches a
 * listener that forwards the tap to one method of the target. unbind detaches every listener and
 * drops every reference. The target and the views are held from construction until unbind, and
 * unbind may run only once.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormenix.doorscontroller.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first in unbind. A null value here marks the binding as
   * already released.
   */
  private SettingActivity target;

  /**
   * Each view field exists only so unbind can later remove that view's listener. None of them is
   * handed to the activity.
   */
  private View userListLl;

  private View studentListLl;

  private View teacherListLl;

  private View blacklistLl;

  private View historyLl;

  private View pwdLl;

  private View thresholdLl;

  private View updateLl;

  private View netLl;

  private View aboutLl;

  private View dialogRestartSceneLl;

  private View logLl;

  private View toolbarImg;

  private View gohomeLl;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set. Otherwise the lookups below fail.
   */
  public SettingActivity_ViewBinding(SettingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException when the id is missing from source, and the
    // quoted text names the handler in that error. A layout that lacks any one of these ids aborts
    // the whole binding.
    view = Utils.findRequiredView(source, R.id.userList_ll, "method 'userList'");
    userListLl = view;
    // The debouncing listener drops clicks that follow each other too quickly, and that state is
    // shared across all debouncing listeners, so a fast double tap runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userList();
      }
    });
    view = Utils.findRequiredView(source, R.id.studentList_ll, "method 'studentList'");
    studentListLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.studentList();
      }
    });
    view = Utils.findRequiredView(source, R.id.teacherList_ll, "method 'teacherList'");
    teacherListLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.teacherList();
      }
    });
    view = Utils.findRequiredView(source, R.id.blacklist_ll, "method 'blacklist'");
    blacklistLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.blacklist();
      }
    });
    view = Utils.findRequiredView(source, R.id.history_ll, "method 'history'");
    historyLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.history();
      }
    });
    view = Utils.findRequiredView(source, R.id.pwd_ll, "method 'pwdManagement'");
    pwdLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pwdManagement();
      }
    });
    view = Utils.findRequiredView(source, R.id.threshold_ll, "method 'thresholdSetting'");
    thresholdLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.thresholdSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.update_ll, "method 'update'");
    updateLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.update();
      }
    });
    view = Utils.findRequiredView(source, R.id.net_ll, "method 'netSetting'");
    netLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.netSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_ll, "method 'aboutSetting'");
    aboutLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.aboutSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_restart_scene_ll, "method 'showRestartSceneDialog'");
    dialogRestartSceneLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showRestartSceneDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.log_ll, "method 'showLogFolder'");
    logLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLogFolder();
      }
    });
    // toolbar_img is bound here to goBackImg. The list screens' own bindings use the same id for
    // their separate back handlers.
    view = Utils.findRequiredView(source, R.id.toolbar_img, "method 'goBackImg'");
    toolbarImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBackImg();
      }
    });
    view = Utils.findRequiredView(source, R.id.gohome_ll, "method 'goHome'");
    gohomeLl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goHome();
      }
    });
  }

  /**
   * Releases the target and every stored view. A second call throws, because target is already
   * null after the first.
   */
  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener is removed before its field is nulled. The anonymous listeners capture target,
    // so a listener left on a view that outlives the binding would keep the activity reachable.
    userListLl.setOnClickListener(null);
    userListLl = null;
    studentListLl.setOnClickListener(null);
    studentListLl = null;
    teacherListLl.setOnClickListener(null);
    teacherListLl = null;
    blacklistLl.setOnClickListener(null);
    blacklistLl = null;
    historyLl.setOnClickListener(null);
    historyLl = null;
    pwdLl.setOnClickListener(null);
    pwdLl = null;
    thresholdLl.setOnClickListener(null);
    thresholdLl = null;
    updateLl.setOnClickListener(null);
    updateLl = null;
    netLl.setOnClickListener(null);
    netLl = null;
    aboutLl.setOnClickListener(null);
    aboutLl = null;
    dialogRestartSceneLl.setOnClickListener(null);
    dialogRestartSceneLl = null;
    logLl.setOnClickListener(null);
    logLl = null;
    toolbarImg.setOnClickListener(null);
    toolbarImg = null;
    gohomeLl.setOnClickListener(null);
    gohomeLl = null;
  }
}
