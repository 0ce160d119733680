/*
 * Builds a centred popup for the settings screen that shows a confirmation message, one number
 * picker, a pair of pickers or an edit box, chosen by the id passed to the constructor, and saves
 * the entered value through SpUtils. The constructor inflates the shared layout, sizes it to the
 * display width and calls switchSelectType. That method records pickType and singleKey, makes only
 * the matching widget visible and fills it from the stored value. showWindow stores the listeners
 * and shows the popup; the save button runs onComplete, which uses pickType to pick the save path,
 * then notifies the confirm listener and dismisses.
 */
package com.dormenix.doorscontroller.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvotec.FaceSdk;
import com.dormenix.doorscontroller.R;
import com.dormenix.doorscontroller.utils.SpUtils;
import com.dormenix.edus.base.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
  多功能弹窗:
  1. 文本确认，如：一键重启、同步数据
  2. 单选，如：开门时长、开门条件
  ------------  选择  ----------- 【取消】【保存】
  3. 双列选择，如：定时任务设置，第一个选每隔几天，第二个选多少点。
  ---------选数字  选数字 ---- 【取消】【保存】
  4. 输入，如：人脸对比阈值
 */


/*************************************
 * 类说明：多功能选距弹窗
 ************************************/
public class PickMultiPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Multiplied by the default display width in the constructor; a 1080-pixel-wide display gives
     * an 864-pixel popup.
     */
    private static float POPUP_WINDOW_WIDTH_FRAME_RATIO = 0.8f;//popupWindow占屏幕宽度的比例
    private Context mContext;
    private TextView titleTextView, messageTextView;
    private NumberPicker singleNumberPicker, mMultiFirstNumberPicker, mMultiSecondNumberPicker;
    private EditText editText;
    private View contentView;


    /**
     * pickType codes that select the save path in onComplete; they share the int space with the
     * public request codes, and a pickType of ONE_KEY_REBOOT or SYNC_DATA saves nothing.
     */
    private static final int SINGLE_SELECTION_TYPE = 2;
    private static final int EDIT_TEXT_TYPE = 1;
    private static final int MULTI_SELECTION_TYPE = 3;
    /**
     * Inclusive bounds checked by commitEditText for the "minimumFace" key, so 64 and 480 are both
     * accepted and 63 is rejected.
     */
    private static final int MIN_FACE_LESS_RANGE = 64;
    private static final int MAX_FACE_LARGER_RANGE = 480;
    /**
     * Upper bounds for the face contrast and live body thresholds, checked through limitCondition,
     * which accepts values above 0 up to and including the bound.
     */
    private static final int MAX_FACE_THRESHOLD = 100;
    private static final int MAX_SILENT_THRESHOLD = 3;

    //温度
    public static final int TEMPERATURE_SET = 4;
    //一键重启
    public static final int ONE_KEY_REBOOT = -17;
    //同步数据
    public static final int SYNC_DATA = 19;
    //更改IOT地址
    public static final int CHANGE_IOT_ADDRESS = 18;
    private static float ERROR_TEMPERATURE;
    /**
     * Inclusive bounds used both by InputFilterMinMax while typing and by the
     * "temperature_recompense" save path.
     */
    private static final float MAX_TEMPERATURE_RECOMPENSE = 2.0f;
    private static final float MIN_TEMPERATURE_RECOMPENSE = -2.0f;


    /**
     * Preference key that the show methods read to prefill a widget and the save methods write; it
     * is not set for the confirmation and plan-task variants.
     */
    private String singleKey;//singleKey用于保存key
    /**
     * Set by switchSelectType; onComplete and dismiss both branch on it.
     */
    private int pickType = SINGLE_SELECTION_TYPE;//滚动选择样式

    //开门条件选项
    private static final String[] DOOR_OPEN_VALUES = new String[]{"刷脸/刷卡", "刷脸/刷卡+测温"};
    //定时任务每隔几天
    private static final String[] DISPLAYED_VALUES = {"每1天", "每2天", "每3天", "每4天", "每5天", "每6天", "每7天"};

    //后台管理界面相关最大参数
    private static int MAX_LOG_SAVE_TIME = 15;
    /**
     * Upper values for the single pickers, whose lower value is always 1 in
     * showSingleElectionPick.
     */
    private static int MAX_OPEN_DOOR_TIME = 60;
    private static int MAX_CAMERA_IDLE_CLOSE_TIME = 60;
    private static int MAX_ENTER_SCREEN_TIME = 60;

    /**
     * Set only by showWindow; either may be null, and both are null-checked before use.
     */
    private OnCancelChangeListener onCancelChangeListener;
    private OnConfirmChangeListener onConfirmChangeListener;

    /**
     * Passes resId 0, which matches no case, so the popup shows only the default prompt.
     */
    public PickMultiPopupWindow(Context context) {
        this(context, 0);
    }


    /**
     * resId is either one of the public request constants or a settings view id, and it selects
     * the variant.
     */
    public PickMultiPopupWindow(Context context, int resId) {
        super(context);
        mContext = context;
        contentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_default_frame_style, null);

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int width = (int) (wm.getDefaultDisplay().getWidth() * POPUP_WINDOW_WIDTH_FRAME_RATIO);

        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting a background drawable lets outside touches dismiss the popup on older platform
        // versions, together with setOutsideTouchable.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        // Focusable so that the edit text variant can take keyboard input.
        setFocusable(true);
        contentView.findViewById(R.id.bt_delete).setOnClickListener(this);
        contentView.findViewById(R.id.bt_save).setOnClickListener(this);

        titleTextView = contentView.findViewById(R.id.tv_title);
        setContentView(contentView);

        switchSelectType(resId);

    }

    //设置对话框的标题
    private void setTitle(int titleResId) {
        if (titleTextView != null && titleResId != 0) {
            titleTextView.setText(titleResId);
        }
    }

    private void setTitle(String title) {
        if (titleTextView != null && !TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
    }

    /**
     * Each case sets pickType and, where a stored setting is shown, singleKey before calling the
     * show method, because the show methods read the stored value through singleKey.
     */
    private void switchSelectType(int resId) {
        switch (resId) {
            case SYNC_DATA:
                pickType = SYNC_DATA;
                showTextView(R.string.dialog_result_confirmation, R.string.dialog_confirm_sync_data);
                break;
            case ONE_KEY_REBOOT:
                pickType = ONE_KEY_REBOOT;
                showTextView(R.string.dialog_result_confirmation, R.string.dialog_confirm_whether_restarted);
                break;
            case R.id.setting_temperature_threshold:
                pickType = EDIT_TEXT_TYPE;
                singleKey = "temperature_threshold";
                // The signed decimal input with a length limit of 4 fits values such as "37.5".
                showEditTextPick(R.string.dialog_setting_temperature_threshold,
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                                | InputType.TYPE_NUMBER_FLAG_SIGNED, 4);
                break;
            case TEMPERATURE_SET:
                // Shows only a confirmation; pickType ONE_KEY_REBOOT makes onComplete save
                // nothing.
                pickType = ONE_KEY_REBOOT;
                showTextView(R.string.dialog_result_confirmation, R.string.dialog_confirm_temperature_restarted);
                break;
            case R.id.setting_smallest_face_threshold:
                pickType = EDIT_TEXT_TYPE;
                singleKey = "minimumFace";
                showEditTextPick(R.string.dialog_setting_smallest_face_threshold,
                        InputType.TYPE_CLASS_NUMBER, 3);
                break;

            case R.id.setting_face_contrast_threshold:
                pickType = EDIT_TEXT_TYPE;
                singleKey = "threshold";
                showEditTextPick(R.string.dialog_setting_face_contrast_threshold,
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 5);
                break;

            case R.id.setting_silent_recognition_threshold:
                pickType = EDIT_TEXT_TYPE;
                singleKey = "livebody";
                showEditTextPick(R.string.dialog_setting_silent_recognition_threshold,
                        8914, 5);
                break;

            case R.id.setting_entering_the_screen_time:
                pickType = SINGLE_SELECTION_TYPE;
                singleKey = "enterScreen";
                showSingleElectionPick(R.string.dialog_setting_entering_the_screen_time, MAX_ENTER_SCREEN_TIME);
                break;

            case R.id.setting_open_the_door_time:
                pickType = SINGLE_SELECTION_TYPE;
                singleKey = "opentime";
                showSingleElectionPick(R.string.dialog_setting_open_the_door_time, MAX_OPEN_DOOR_TIME);
                break;

            case R.id.setting_camera_idle_time:
                pickType = SINGLE_SELECTION_TYPE;
                singleKey = "cameratime";
                showSingleElectionPick(R.string.dialog_setting_camera_idle_time, MAX_CAMERA_IDLE_CLOSE_TIME);
                break;

            case R.id.setting_pickup:
                pickType = EDIT_TEXT_TYPE;
                singleKey = "pickupIp";
                showEditTextPick(R.string.dialog_setting_pickup_threshold,
                        InputType.TYPE_CLASS_TEXT, 20);
                break;

            case R.id.setting_log_reservation_time:
                pickType = SINGLE_SELECTION_TYPE;
                singleKey = "saveTime";
                showSingleElectionPick(R.string.dialog_setting_log_reservation_time, MAX_LOG_SAVE_TIME);
                break;

            case R.id.setting_plan_task:
                // Uses the fixed keys "week" and "hour" in place of singleKey.
                pickType = MULTI_SELECTION_TYPE;
                showMultiSelectionPick(R.string.dialog_setting_plan_task);
                break;


            // Both view ids open the same two-choice picker.
            case R.id.tv_door_open:
            case R.id.door_open_condition:
                pickType = SINGLE_SELECTION_TYPE;
                singleKey = "door_open_condition";
                // A range of 1 to 2 gives two positions, one for each label in DOOR_OPEN_VALUES.
                showSingleElectionPickWithLabels(R.string.choose_open_door, 2,
                        DOOR_OPEN_VALUES);
                break;

            case CHANGE_IOT_ADDRESS:
                pickType = SINGLE_SELECTION_TYPE;
                singleKey = "iotIpPostion";
                // Labels come from SpUtils.IOT_ADDRESS; NumberPicker throws if the array has fewer
                // entries than the two-position range.
                showSingleElectionPickWithLabels(R.string.choose_iot_address, 2, SpUtils.IOT_ADDRESS
                );
                break;

            // Ids that match no case, including 0 from the one-argument constructor, show a prompt
            // asking the user to fill in the information correctly.
            default:
                showTextView(R.string.dialog_result_confirmation, R.string.dialog_fill_in_information_correctly);
                break;
        }
    }

    /**
     * 显示文本提示
     */
    private void showTextView(int titleResId, int settingMessage) {
        setTitle(titleResId);
        TextView textView = contentView.findViewById(R.id.tv_message);
        textView.setVisibility(View.VISIBLE);
        textView.setText(settingMessage);
    }

    /**
     * 显示文本提示
     */
    private void showTextView(int titleResId, String settingMessage) {
        setTitle(titleResId);
        TextView textView = contentView.findViewById(R.id.tv_message);
        textView.setVisibility(View.VISIBLE);
        textView.setText(settingMessage);
    }

    /**
     * Labels are set after the range, because NumberPicker checks the array length against the
     * current range.
     */
    private void showSingleElectionPickWithLabels(int settingTitleResId, int maxValueNumber, String[] display) {
        showSingleElectionPick(settingTitleResId, maxValueNumber);
        singleNumberPicker.setDisplayedValues(display);
    }

    /**
     * 显示指定范围的单个数字滚动选择器
     */
    private void showSingleElectionPick(int settingTitleResId, int maxValueNumber) {
        // "opentime" is stored as a String and parsed here; every other key is stored as an int
        // and unboxed directly.
        int currentValueNumber;
        if ("opentime".equals(singleKey)) {
            currentValueNumber = Integer.parseInt((String) SpUtils.getKey(singleKey));
        } else {
            currentValueNumber = (int) SpUtils.getKey(singleKey);

        }
        Log.d("aaaaaa", currentValueNumber + "");
        // The minimum is fixed at 1, so a picker with a maximum of 60 offers 1 to 60.
        showSingleElectionPick(settingTitleResId, maxValueNumber, 1, currentValueNumber);
    }

    /**
     * 显示自定义范围的单个数字滚动选择器
     */
    private void showSingleElectionPick(int settingTitleResId, int maxValueNumber, int minValueNumber, int currentValueNumber) {
        setTitle(settingTitleResId);
        singleNumberPicker = contentView.findViewById(R.id.number_single);
        singleNumberPicker.setVisibility(View.VISIBLE);
        singleNumberPicker.setMaxValue(maxValueNumber);
        singleNumberPicker.setMinValue(minValueNumber);
        singleNumberPicker.setValue(currentValueNumber);
    }

    private void showEditTextPick(int settingTitleResId, int inputType, int lengthFilter) {
        setTitle(settingTitleResId);
        editText = contentView.findViewById(R.id.edit_text);
        editText.setVisibility(View.VISIBLE);
        editText.setInputType(inputType);
        // Only the temperature compensation title gets the min/max filter, and it replaces the
        // length filter, so that variant has no length limit.
        if (settingTitleResId == R.string.dialog_setting_temperature_recompense) {
            InputFilterMinMax inputFilterMinMax = new InputFilterMinMax(MIN_TEMPERATURE_RECOMPENSE, MAX_TEMPERATURE_RECOMPENSE);
            editText.setFilters(new InputFilter[]{inputFilterMinMax});
        } else {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lengthFilter)});
        }

        // Prefills the box with the stored value and moves the cursor to its end; a missing or
        // empty value leaves the box blank.
        Object defaultText = SpUtils.getKey(singleKey);
        if (defaultText != null && !TextUtils.isEmpty(defaultText.toString())) {
            editText.setText(defaultText.toString());
            editText.setSelection(editText.getText().length());
        }
    }

    private void showMultiSelectionPick(int settingTitleResId) {
        // The stored week and hour are unboxed as ints to seed the two pickers.
        int currentWeekNumber = (int) SpUtils.getKey("week");
        int currentHourNumber = (int) SpUtils.getKey("hour");
        // The first picker runs 1 to 7 and maps onto the seven DISPLAYED_VALUES labels; the second
        // runs 0 to 23 for the hour.
        showMultiSelectionPick(settingTitleResId, 7, 1, currentWeekNumber, 23, 0, currentHourNumber);
    }


    private void showMultiSelectionPick(int settingTitleResId, int maxNumberOne, int minNumberOne, int currentNumberOne,
                                        int maxNumberTwo, int minNumberTwo, int currentNumberTwo) {
        setTitle(settingTitleResId);
        contentView.findViewById(R.id.multi_number).setVisibility(View.VISIBLE);
        mMultiFirstNumberPicker = contentView.findViewById(R.id.number_first);
        mMultiFirstNumberPicker.setMaxValue(maxNumberOne);
        mMultiFirstNumberPicker.setMinValue(minNumberOne);
        mMultiFirstNumberPicker.setValue(currentNumberOne);
        // The seven labels match the 1 to 7 range, so value 3 shows the third label.
        mMultiFirstNumberPicker.setDisplayedValues(DISPLAYED_VALUES);
        mMultiSecondNumberPicker = contentView.findViewById(R.id.number_second);
        mMultiSecondNumberPicker.setMaxValue(maxNumberTwo);
        mMultiSecondNumberPicker.setMinValue(minNumberTwo);
        mMultiSecondNumberPicker.setValue(currentNumberTwo);
    }


    @Override
    public void onClick(View view) {
        // Only bt_delete and bt_save are wired to this listener in the constructor.
        switch (view.getId()) {
            case R.id.bt_delete:
                if (onCancelChangeListener != null) {
                    onCancelChangeListener.onCancel();
                }
                // The cancel listener runs first, and the popup is closed afterwards.
                this.dismiss();
                break;

            case R.id.bt_save:
                onComplete();
                break;
        }
    }

    /**
     * Saving runs before the confirm listener, so the listener sees the new value; the listener
     * call and dismissal happen even when commitEditText rejects the input and saves nothing.
     */
    private void onComplete() {
        switch (pickType) {
            case SINGLE_SELECTION_TYPE:
                // "opentime" is saved back as a String, matching how showSingleElectionPick reads
                // it.
                onSingleSelectionCompletion("opentime".equals(singleKey)
                        ? String.valueOf(singleNumberPicker.getValue()) : singleNumberPicker.getValue());
                break;

            case EDIT_TEXT_TYPE:
                commitEditText();
                break;

            case MULTI_SELECTION_TYPE:
                onMultiSelectionCompletion(mMultiFirstNumberPicker.getValue(), mMultiSecondNumberPicker.getValue());
                break;

            case ONE_KEY_REBOOT:
                break;
        }
        if (onConfirmChangeListener != null) {
            onConfirmChangeListener.onComplete();
        }
        this.dismiss();
    }

    /**
     * Empty input only shows a toast. Otherwise each key parses and range-checks the text and
     * saves only when the checks pass; a failed check shows a toast.
     */
    private void commitEditText() {
        Editable result = editText.getText();
        if (!TextUtils.isEmpty(result)) {
            float value = 0;
            switch (singleKey) {
                case "threshold"://人脸对比阈值 保存编辑框获取到的数值
                    try {
                        value = Float.parseFloat(result.toString().trim());
                    } catch (NumberFormatException e) {
                        this.showToast(R.string.dialog_fill_in_information_correctly);
                        break;
                    }
                    // Examples: 0 is rejected because the lower bound is exclusive, 100 is
                    // accepted, and 100.5 is rejected.
                    if (limitCondition(value, 0, MAX_FACE_THRESHOLD,
                            R.string.limit_face_threshold_less, R.string.limit_face_threshold_greater)) {
                        onEditTextCompletion(value);
                    }
                    break;

                case "livebody"://活体阈值
                    try {
                        value = Float.parseFloat(result.toString().trim());
                    } catch (NumberFormatException e) {
                        this.showToast(R.string.dialog_fill_in_information_correctly);
                        break;
                    }
                    if (limitCondition(value, 0, MAX_SILENT_THRESHOLD,
                            R.string.limit_silent_threshold_less, R.string.limit_silent_threshold_greater)) {
                        onEditTextCompletion(value);
                    }
                    break;
                case "temperature_recompense"://体温补偿
                    String text = result.toString().trim();
                    // The signed input lets the user enter a lone minus sign, which parses as 0
                    // here.
                    if (text.equals("-")) {//如果输入"-"，则设置为0
                        text = "0";
                    }
                    value = Float.parseFloat(text);
                    if (value < MIN_TEMPERATURE_RECOMPENSE) {
                        String minTemperatureRecompense = "温度补偿不能小于" + MIN_TEMPERATURE_RECOMPENSE;
                        this.showToast(minTemperatureRecompense);
                    } else if (value > MAX_TEMPERATURE_RECOMPENSE) {
                        String maxTemperatureRecompense = "温度补偿不能大于" + MAX_TEMPERATURE_RECOMPENSE;
                        this.showToast(maxTemperatureRecompense);
                    } else {
                        onEditTextCompletion(value);
                    }
                    break;
                case "temperature_threshold":
                    float thresholdValue;
                    try {
                        // Every minus sign is removed before parsing, so "-37.5" is saved as 37.5.
                        thresholdValue = Float.parseFloat(result.toString().trim().replace("-", ""));
                    } catch (NumberFormatException e) {
                        this.showToast(R.string.dialog_fill_in_information_correctly);
                        break;
                    }
                    onEditTextCompletion(thresholdValue);
                    break;

                case "minimumFace":
                    // The number-only input type with a length of 3 limits this to digits up to
                    // 999.
                    int faceValue = Integer.parseInt(result.toString().trim());
                    if (faceValue < MIN_FACE_LESS_RANGE) {
                        this.showToast("最小人脸不能小于" + MIN_FACE_LESS_RANGE);
                    } else if (faceValue > MAX_FACE_LARGER_RANGE) {
                        this.showToast("最大人脸不能大于" + MAX_FACE_LARGER_RANGE);
                    } else {
                        onEditTextCompletion(faceValue);
                    }
                    break;

                default:
                    // Covers "pickupIp", which is saved as the trimmed text.
                    onEditTextCompletion(result.toString().trim());
                    break;
            }
        } else {
            this.showToast("输入字符不能为空");
        }
    }


    /**
     * 类说明：对输入框设置区间
     */
    private class InputFilterMinMax implements InputFilter {
        private float min;
        private float max;

        InputFilterMinMax(float min, float max) {
            this.min = min;
            this.max = max;
        }

        InputFilterMinMax(String min, String max) {
            this.min = Float.valueOf(min);
            this.max = Float.valueOf(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // A "." typed into an empty box is turned into "0.".
                if (source.equals(".") && dest.toString().length() == 0) {
                    return "0.";
                }

                // Once the text after the point is one digit long, as in "1.5", further input is
                // refused by returning an empty string.
                if (dest.toString().contains(".")) {
                    int index = dest.toString().indexOf(".");
                    String mlen = dest.toString().substring(index);
                    if (mlen.length() == 2) {
                        return "";
                    }
                }

                // Any input containing "-" is passed through unchecked, so a leading minus can be
                // typed before the digits.
                if (source.toString().contains("-")) {
                    return null;
                }


                // The typed text is joined to the end of the existing text. With a range of -2 to
                // 2, "1" followed by "5" gives 15, which is out of range, so the keystroke is
                // refused.
                float input = Float.valueOf(dest.toString() + source.toString());
                if (isInRange(min, max, input)) {
                    return null;
                }
            } catch (Exception nfe) {
                nfe.printStackTrace();
            }
            return "";
        }

        /**
         * Inclusive range check that works whichever of a and b is larger.
         */
        private boolean isInRange(float a, float b, float c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    //弹窗提示
    private void showToast(String stringId) {
        ToastUtils.showLongToast(stringId);
    }

    private void showToast(int stringId) {
        ToastUtils.showLongToast(mContext.getString(stringId));
    }

    /**
     * The lower bound is exclusive and the upper bound is inclusive; each failure shows its own
     * message resource.
     */
    private boolean limitCondition(float currentCode, int minCode, int maxCode, int minExplain, int maxExplain) {
        if (currentCode <= minCode) {
            showToast(minExplain);
            return false;
        } else if (currentCode > maxCode) {
            showToast(maxExplain);
            return false;
        }
        return true;
    }

    @Override
    public void dismiss() {
        // The soft keyboard is hidden only for the edit text variant, and only while the content
        // view is still attached to a window.
        if (EDIT_TEXT_TYPE == pickType) {
            //隐藏软件盘
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && imm.isActive() && contentView.getWindowToken() != null) {
                imm.hideSoftInputFromWindow(contentView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        super.dismiss();
    }

    /**
     * Shows the popup with no listeners, so save and cancel only store the value and close.
     */
    public void showWindow() {
        showWindow(null, null);
    }

    public void showWindow(OnConfirmChangeListener onConfirmChangeListener, OnCancelChangeListener onCancelChangeListener) {
        this.onConfirmChangeListener = onConfirmChangeListener;
        this.onCancelChangeListener = onCancelChangeListener;
        // Shows the popup centred on the screen, anchored to its own content view.
        showAtLocation(getContentView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 保存选择的间隔天数、时刻以及据此算出的日期
     */
    private void onMultiSelectionCompletion(int week, int hour) {
        SpUtils.saveKey("week", week);
        SpUtils.saveKey("hour", hour);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // An interval of 1 adds zero days, so the date is today.
        c.add(Calendar.DAY_OF_MONTH, week - 1);
        String date = sf.format(c.getTime());
        SpUtils.saveKey("date", date);
    }

    /**
     * 单选择保存
     */
    private void onSingleSelectionCompletion(Object result) {
        SpUtils.saveKey(singleKey, result);

    }

    /**
     * For "minimumFace" the value is also applied to the FaceSdk instance before saving;
     * commitEditText passes an Integer for that key, so the cast holds.
     */
    private void onEditTextCompletion(Object result) {
        //如果当前key是最小人脸，则同时把result设置给FaceSdk的setDetectMiniFace，然后保存
        if ("minimumFace".equals(singleKey)) {
            FaceSdk.Companion.getInstance().setDetectMiniFace((int) result);
        }
        SpUtils.saveKey(singleKey, result);
    }

    /**
     * 确定按钮的接口
     */
    public interface OnConfirmChangeListener {
        /**
         * Called after the save step and before the popup is dismissed.
         */
        void onComplete();
    }

    /**
     * 取消按钮的接口
     */
    public interface OnCancelChangeListener {
        /**
         * Called before the popup is dismissed, with nothing saved.
         */
        void onCancel();
    }
}
