/*
 * Binds ThresholdActivity's clickable views: the constructor finds each one by id in source and
 * gives it a debounced click listener that calls a method on target, and unbind later removes
 * every listener and drops the references. The back button and the temperature row call their own
 * no-argument handlers, while every other row, including the nine wired in a loop, goes to
 * onClicked with the clicked view. Construction must come before unbind, and unbind may run only
 * once.
 */
package com.dormenix.doorscontroller.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dormenix.doorscontroller.R;

/**
 * Wires the back button, the rows that open the settings popup and the temperature switch to their
 * handlers on target; unbind detaches the listeners again.
 */
public class ThresholdActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled first by unbind, which uses it to tell whether bindings were
   * already cleared.
   */
  private ThresholdActivity target;

  private View toolbarBackBtn;

  private View settingFaceQuality;

  private View settingFaceClear;

  private View settingFaceBrim;

  private View settingFaceRoll;

  private View settingFacePitch;

  private View settingFaceYaw;

  private View settingFaceIllumination;

  private View settingSilentLivingThreshold;

  private View settingSilentLivingDistance;

  private View tvDoorOpen;

  private View settingPickup;

  private View settingTemperature;

  /**
   * Holds the views wired in the loop, which have no field of their own, so unbind can still reach
   * them to remove their listeners.
   */
  private final java.util.List<View> popupRows = new java.util.ArrayList<>();

  /**
   * Uses the window's decor view as the root, so the layout must already be set, or the required
   * lookups find nothing and fail.
   */
  public ThresholdActivity_ViewBinding(ThresholdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ThresholdActivity_ViewBinding(final ThresholdActivity target, View source) {
    this.target = target;

    View view;
    // Butter Knife's findRequiredView throws IllegalStateException when no view has the id,
    // quoting this text in the message.
    view = Utils.findRequiredView(source, R.id.toolbar_back_btn, "method 'onClickBackBtn'");
    toolbarBackBtn = view;
    // The debouncing listener ignores clicks on any debounced view until a task it posts to the
    // main thread runs, so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBackBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_face_quality, "method 'onClicked'");
    settingFaceQuality = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view so onClicked can tell the rows apart by view id; every row down
        // to the pickup row shares this handler.
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_face_clear, "method 'onClicked'");
    settingFaceClear = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_face_brim, "method 'onClicked'");
    settingFaceBrim = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_face_roll, "method 'onClicked'");
    settingFaceRoll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_face_pitch, "method 'onClicked'");
    settingFacePitch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_face_yaw, "method 'onClicked'");
    settingFaceYaw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_face_illumination, "method 'onClicked'");
    settingFaceIllumination = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_silent_living_threshold, "method 'onClicked'");
    settingSilentLivingThreshold = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_silent_living_distance, "method 'onClicked'");
    settingSilentLivingDistance = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_door_open, "method 'onClicked'");
    tvDoorOpen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.setting_pickup, "method 'onClicked'");
    settingPickup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClicked(p0);
      }
    });
    // The same wiring for nine more rows, each added to popupRows so unbind can reach it; adding
    // an id here is enough to route its clicks to onClicked.
    for (int id : new int[]{R.id.setting_face_contrast_threshold, R.id.setting_smallest_face_threshold,
        R.id.setting_silent_recognition_threshold, R.id.setting_open_the_door_time, R.id.setting_entering_the_screen_time,
        R.id.setting_camera_idle_time, R.id.setting_log_reservation_time, R.id.setting_plan_task,
        R.id.setting_temperature_threshold}) {
      view = Utils.findRequiredView(source, id, "method 'onClicked'");
      popupRows.add(view);
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClicked(p0);
        }
      });
    }
    // Bound last and to its own handler, which takes no view.
    view = Utils.findRequiredView(source, R.id.setting_temperature, "method 'onClickSettingTemperature'");
    settingTemperature = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSettingTemperature();
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws here, before anything is touched, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each field is cleared after its listener is removed; a field left out here would keep its
    // listener and, through it, the activity.
    toolbarBackBtn.setOnClickListener(null);
    toolbarBackBtn = null;
    settingFaceQuality.setOnClickListener(null);
    settingFaceQuality = null;
    settingFaceClear.setOnClickListener(null);
    settingFaceClear = null;
    settingFaceBrim.setOnClickListener(null);
    settingFaceBrim = null;
    settingFaceRoll.setOnClickListener(null);
    settingFaceRoll = null;
    settingFacePitch.setOnClickListener(null);
    settingFacePitch = null;
    settingFaceYaw.setOnClickListener(null);
    settingFaceYaw = null;
    settingFaceIllumination.setOnClickListener(null);
    settingFaceIllumination = null;
    settingSilentLivingThreshold.setOnClickListener(null);
    settingSilentLivingThreshold = null;
    settingSilentLivingDistance.setOnClickListener(null);
    settingSilentLivingDistance = null;
    tvDoorOpen.setOnClickListener(null);
    tvDoorOpen = null;
    settingPickup.setOnClickListener(null);
    settingPickup = null;
    settingTemperature.setOnClickListener(null);
    settingTemperature = null;
    // The loop-bound rows are released through popupRows, since no field names them.
    for (View row : popupRows) {
      row.setOnClickListener(null);
    }
    popupRows.clear();
  }
}
