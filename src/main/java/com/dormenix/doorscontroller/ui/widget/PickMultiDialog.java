/*
 * Shows one of three settings editors in a single AlertDialog: a text field, one number wheel, or
 * a weekday wheel paired with an hour wheel. The clicked view id passed to the constructor chooses
 * the editor. The constructor calls switchSelectType, which records pickType and the storage key,
 * reads the current value through SpUtils and builds the matching view. Wheel changes are cached
 * in fields through onValueChange. The positive button in onClick passes either those cached
 * values or the checked text to the OnConfigurationInformationChangeListener, and the shown code
 * itself never writes back to storage.
 */
package com.dormenix.doorscontroller.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.ToastUtils;

public class PickMultiDialog extends AlertDialog implements DialogInterface.OnClickListener, NumberPicker.OnValueChangeListener {
    /**
     * Labels for the weekday wheel, counted from its minimum value: wheel value 1 shows the first
     * entry 周日 and value 7 shows the last entry 周六. The array length matches the 1..7 range set in
     * showMultiSelectionPick.
     */
    private static final String[] DISPLAYED_VALUES = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    //最大日志保存时间
    private static int MAX_LOG_SAVE_TIME = 30;

    //最大开门时长
    private static int MAX_OPEN_DOOR_TIME = 60;

    //最大自动关闭相机空闲时间
    private static int MAX_CAMERA_IDLE_CLOSE_TIME = 60;
    //进入屏保最大时间
    private static int MAX_ENTER_SCREEN_TIME = 60;
    //最大静默识别阈值
    private static final int MAX_SILENT_THRESHOLD = 3;
    //最大人脸识别阈值
    private static final int MAX_FACE_THRESHOLD = 100;

    // 需要选择的选项
    private int pickType = 2;
    //text类型
    private static final int EDIT_TEXT_TYPE = 1;
    //单个数字填充
    private static final int SINGLE_SELECTION_TYPE = 2;
    //多个数字选择
    private static final int MULTI_SELECTION_TYPE = 3;
    /**
     * Storage key for the text and single-wheel modes, also passed to the listener as the key. The
     * weekday-hour mode leaves it unset and reports the fixed keys "week" and "hour" instead.
     */
    private String singleKey;
    //填充类型变量
    private int mSingleNumberPickerVal;
    //多选方法变量
    private int mMultiFirstNumberPickerValue;
    /**
     * Cached hour from the second wheel. Like the weekday value, it starts as the stored value, so
     * confirming without touching a wheel reports the stored setting unchanged.
     */
    private int mMultiSecondNumberPickerValue;
    private Context mContext;
    private OnConfigurationInformationChangeListener onConfigurationInformationChangeListener;
    /**
     * Only assigned in text mode, and commitEditText reads it only when pickType is
     * EDIT_TEXT_TYPE.
     */
    private EditText editCompanyText;

    /**
     * view_id selects the mode. An id not handled in switchSelectType sets no content view and
     * leaves pickType at its default single-selection value, with no key.
     */
    public PickMultiDialog(Context context, int view_id, OnConfigurationInformationChangeListener onConfigurationInformationChangeListener) {
        super(context, 0);
        mContext = context;
        this.onConfigurationInformationChangeListener = onConfigurationInformationChangeListener;
        // Both buttons share this dialog as their listener, and onClick ignores the negative
        // button, so cancelling reports nothing.
        setButton(BUTTON_NEGATIVE, "取消", this);
        setButton(BUTTON_POSITIVE, "确定", this);
        setIcon(0);
        switchSelectType(view_id);
    }

    // 确定选择的类型
    private void switchSelectType(int id) {
        switch (id) {
            //设置识别相似阈值
            case R.id.setting_face_contrast_threshold:
                pickType = EDIT_TEXT_TYPE;
                singleKey = "threshold";
                // Decimal number input limited to 5 characters. commitEditText later parses it as
                // a float and requires it to be above 0 and at most MAX_FACE_THRESHOLD.
                showEditTextPick(R.string.dialog_setting_face_contrast_threshold, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 5);
                break;
            //识别所需最小人脸尺寸
            case R.id.setting_smallest_face_threshold:
                pickType = EDIT_TEXT_TYPE;
                singleKey = "minimumFace";
                // Whole-number input of up to 3 characters, reported as an int with no range
                // check.
                showEditTextPick(R.string.dialog_setting_smallest_face_threshold, InputType.TYPE_CLASS_NUMBER, 3);
                break;
            //pickup IP 设置
            case R.id.setting_pickup:
                pickType = EDIT_TEXT_TYPE;
                singleKey = "pickupIp";
                // Plain text of up to 20 characters, reported exactly as entered, without
                // trimming.
                showEditTextPick(R.string.dialog_setting_pickup_threshold, InputType.TYPE_CLASS_TEXT, 20);
                break;
            //静默识别阈值设置
            case R.id.setting_silent_recognition_threshold:
                pickType = EDIT_TEXT_TYPE;
                singleKey = "livebody";
                // The input type is given as a raw flag value. The entry is parsed as a float and
                // must be above 0 and at most MAX_SILENT_THRESHOLD.
                showEditTextPick(R.string.dialog_setting_silent_recognition_threshold, 8914, 5);
                break;

            //日志保存时间设置
            case R.id.setting_log_reservation_time:
                pickType = SINGLE_SELECTION_TYPE;
                singleKey = "saveTime";
                // The wheel runs from 1 to the given maximum, and the stored value becomes its
                // starting position.
                showSingleElectionPick(R.string.dialog_setting_log_reservation_time, MAX_LOG_SAVE_TIME);
                break;
            //开门时长设置
            case R.id.setting_open_the_door_time:
                pickType = SINGLE_SELECTION_TYPE;
                singleKey = "opentime";
                showSingleElectionPick(R.string.dialog_setting_open_the_door_time, MAX_OPEN_DOOR_TIME);
                break;
            //相机空闲时长设置
            case R.id.setting_camera_idle_time:
                pickType = SINGLE_SELECTION_TYPE;
                singleKey = "cameratime";
                showSingleElectionPick(R.string.dialog_setting_camera_idle_time, MAX_CAMERA_IDLE_CLOSE_TIME);
                break;
            //进入屏保时长设置
            case R.id.setting_entering_the_screen_time:
                pickType = SINGLE_SELECTION_TYPE;
                singleKey = "enterScreen";
                showSingleElectionPick(R.string.dialog_setting_entering_the_screen_time, MAX_ENTER_SCREEN_TIME);
                break;


            //开闸计划设置（星期 + 小时）
            case R.id.setting_plan_task:
                pickType = MULTI_SELECTION_TYPE;
                // No singleKey is set here; the starting values come from the "week" and "hour"
                // keys.
                showMultiSelectionPick(R.string.dialog_setting_plan_task);
                break;
        }
    }

    /**
     * 一组数字的设置
     */
    private void showSingleElectionPick(int resourceId, int maxValueNumber) {
        int currentValueNumber;
        // The open-door time is kept as a String in storage, so it is parsed here, and onClick
        // turns it back into a String when reporting. Every other key is read as an Integer. For
        // example, a stored "5" starts the wheel at 5.
        if ("opentime".equals(singleKey)) {
            currentValueNumber = Integer.parseInt((String) SpUtils.getKey(singleKey));
        } else {
            currentValueNumber = (int) SpUtils.getKey(singleKey);
        }
        showSingleElectionPick(resourceId, maxValueNumber, 1, currentValueNumber);
    }

    /**
     * 一组数字的设置
     */
    private void showSingleElectionPick(int resourceId, int maxValueNumber, int minValueNumber, int currentValueNumber) {
        String settingTitle = mContext.getString(resourceId);
        if (settingTitle != null) {
            setTitle(settingTitle);
        }
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_numer_picker_dialog, null);
        NumberPicker mSingleNumberPicker = view.findViewById(R.id.numberPicker);
        mSingleNumberPicker.setMaxValue(maxValueNumber);
        mSingleNumberPicker.setMinValue(minValueNumber);
        mSingleNumberPicker.setValue(currentValueNumber);
        // Seeded with the starting value because onValueChange only runs when the user moves the
        // wheel, so an untouched wheel still reports this value.
        mSingleNumberPickerVal = currentValueNumber;
        mSingleNumberPicker.setOnValueChangedListener(this);
        setView(view);
    }

    /**
     * 自定义字符设置（IP，阈值，等等需要软键盘输入的）
     */
    private void showEditTextPick(int resourceId, int inputType, int lengthFilter) {
        String settingTitle = mContext.getString(resourceId);
        if (!TextUtils.isEmpty(settingTitle)) {
            setTitle(settingTitle);
        }
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_edit_value_dialog, null);
        editCompanyText = view.findViewById(R.id.edit_company_name);
        editCompanyText.setInputType(inputType);
        editCompanyText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lengthFilter)});
        // Fills the field with the stored value in its toString form and puts the cursor at the
        // end. With nothing stored, the field starts empty.
        Object defaultText = SpUtils.getKey(singleKey);
        if (defaultText != null) {
            editCompanyText.setText(defaultText.toString());
            editCompanyText.setSelection(editCompanyText.getText().length());
        }
        setView(view);
    }

    /**
     * 开闸计划设置
     */
    private void showMultiSelectionPick(int stingResourceId) {
        int currentWeekNumber = (Integer) SpUtils.getKey("week");
        int currentHourNumber = (Integer) SpUtils.getKey("hour");
        // The weekday wheel spans 1..7 and the hour wheel spans 0..23.
        showMultiSelectionPick(stingResourceId, 7, 1, currentWeekNumber, 23, 0, currentHourNumber);
    }

    /**
     * 多选
     */
    private void showMultiSelectionPick(int stingResourceId, int maxFirstValue, int minFirstValue, int currentFirstValue, int maxSecondValue, int minSecondValue, int currentSecondValue) {
        String settingTitle = mContext.getString(stingResourceId);
        if (settingTitle != null) {
            setTitle(settingTitle);
        }
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_numer_week_hour_picker_dialog, null);
        NumberPicker mMultiFirstNumberPicker = view.findViewById(R.id.numberPickerWeek);
        mMultiFirstNumberPicker.setMaxValue(maxFirstValue);
        mMultiFirstNumberPicker.setMinValue(minFirstValue);
        mMultiFirstNumberPicker.setValue(currentFirstValue);
        // Read back from the wheel rather than copied from the argument, so the cached value is
        // the one the wheel shows after NumberPicker clamps it into its range.
        mMultiFirstNumberPickerValue = mMultiFirstNumberPicker.getValue();
        mMultiFirstNumberPicker.setOnValueChangedListener(this);
        // The seven labels replace the numbers 1..7. setDisplayedValues needs at least as many
        // entries as the range has values.
        mMultiFirstNumberPicker.setDisplayedValues(DISPLAYED_VALUES);
        NumberPicker mMultiSecondNumberPicker = view.findViewById(R.id.numberPickerHour);
        mMultiSecondNumberPicker.setMaxValue(maxSecondValue);
        mMultiSecondNumberPicker.setMinValue(minSecondValue);
        mMultiSecondNumberPicker.setValue(currentSecondValue);
        mMultiSecondNumberPickerValue = mMultiSecondNumberPicker.getValue();
        mMultiSecondNumberPicker.setOnValueChangedListener(this);
        setView(view);
    }

    /**
     * 文字输入框内容提交判定
     */
    private void commitEditText() {
        Editable result = editCompanyText.getText();
        // Empty input shows a toast and reports nothing to the listener.
        if (!TextUtils.isEmpty(result)) {
            try {
            // Only NumberFormatException is caught, which covers the float and int parsing of the
            // numeric keys. Unparsable input shows a toast instead of reaching the listener.
            switch (singleKey) {
                case "threshold":
                    float faceThreshold = Float.parseFloat(result.toString().trim());
                    if (limitCondition(faceThreshold, 0, MAX_FACE_THRESHOLD, R.string.limit_face_threshold_less, R.string.limit_face_threshold_greater))
                        onConfigurationInformationChangeListener.onEditTextCompletion(singleKey, faceThreshold);
                    break;
                case "livebody":
                    float silentThreshold = Float.parseFloat(result.toString().trim());
                    if (limitCondition(silentThreshold, 0, MAX_SILENT_THRESHOLD, R.string.limit_silent_threshold_less, R.string.limit_silent_threshold_greater))
                        onConfigurationInformationChangeListener.onEditTextCompletion(singleKey, silentThreshold);
                    break;
                case "minimumFace":
                    // Parsed as entered, without the trim the float keys get, and reported with no
                    // range check.
                    onConfigurationInformationChangeListener.onEditTextCompletion(singleKey, Integer.parseInt(result.toString()));
                    break;
                case "pickupIp":
                    onConfigurationInformationChangeListener.onEditTextCompletion(singleKey, result.toString());
                    break;
                default:
                    onConfigurationInformationChangeListener.onEditTextCompletion(singleKey, result.toString().trim());
                    break;
            }
            } catch (NumberFormatException e) {
                showToast("输入格式不正确");
            }
        } else {
            showToast("输入字符不能为空");
        }
    }

    /**
     * 设置数字必须大于的提示并返回是否大于（识别阈值）
     *
     * @param code        传入的设置数字
     */
    private boolean limitCondition(float currentCode, int code, int codeMax, int stingCodeSmall, int StingCodeBig) {
        // Accepts only values in the half-open range (code, codeMax]. With code 0 and codeMax 100:
        // 0 shows the too-small message, 100 passes, and 100.5 shows the too-large message.
        boolean isChick = true;
        if (currentCode <= code) {
            showToast(stingCodeSmall);
            isChick = false;
        } else if (currentCode > codeMax) {
            showToast(StingCodeBig);
            isChick = false;
        }
        return isChick;
    }

    /**
     * Toast 显示
     */
    private void showToast(String text) {
        ToastUtils.showLongToast(text);
    }

    /**
     * Toast 显示
     */
    private void showToast(int resourceId) {
        // Resolves the string resource through the dialog's context, then shows it as a long toast
        // like the String overload.
        ToastUtils.showLongToast(mContext.getString(resourceId));
    }

    /**
     * 数字选择回调
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The pickers are local variables in the show methods, so their latest values are kept
        // here by view id for onClick to report.
        switch (picker.getId()) {
            case R.id.numberPicker:
                mSingleNumberPickerVal = newVal;
                break;
            case R.id.numberPickerWeek:
                mMultiFirstNumberPickerValue = newVal;
                break;
            case R.id.numberPickerHour:
                mMultiSecondNumberPickerValue = newVal;
                break;
        }
    }

    /**
     * 确认按钮回调
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button with a registered listener does anything. AlertDialog closes
        // after a button click either way, so a rejected text entry leaves only its toast.
        if (which == DialogInterface.BUTTON_POSITIVE && onConfigurationInformationChangeListener != null) {
            switch (pickType) {
                case SINGLE_SELECTION_TYPE:
                    // "opentime" is reported as a String to match how it was read; every other key
                    // is reported as an Integer.
                    onConfigurationInformationChangeListener.onSingleSelectionCompletion(singleKey, "opentime".equals(singleKey) ? String.valueOf(mSingleNumberPickerVal) : mSingleNumberPickerVal);
                    break;
                case MULTI_SELECTION_TYPE:
                    // Reports the weekday value 1..7 and the hour 0..23 under the fixed keys
                    // "week" and "hour".
                    onConfigurationInformationChangeListener.onMultiSelectionCompletion("week", "hour", mMultiFirstNumberPickerValue, mMultiSecondNumberPickerValue);
                    break;
                case EDIT_TEXT_TYPE:
                    commitEditText();
                    break;
            }
        }
    }

    /**
     * 关闭弹窗
     */
    @Override
    public void dismiss() {
        // The soft keyboard is hidden only in text mode, and before super.dismiss so that the
        // dialog window's token is still available.
        if (EDIT_TEXT_TYPE == pickType) {
            InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != manager) {
                if (manager.isActive() && getCurrentFocus().getWindowToken() != null) {
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        super.dismiss();
    }

    /**
     * Receives confirmed values from onClick and commitEditText. The keys it gets are the same
     * ones the dialog read through SpUtils, so an implementation can store each value under its
     * key.
     */
    public interface OnConfigurationInformationChangeListener {
        void onMultiSelectionCompletion(String type1, String type2, int value1, int value2);

        void onSingleSelectionCompletion(String key, Object value);

        void onEditTextCompletion(String key, Object value);
    }

}
