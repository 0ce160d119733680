/*
 * Formats, parses and compares date and time strings for the device's daily on and off schedule,
 * using the default time zone and locale. The time-of-day helpers take today's "yyyy-MM-dd "
 * prefix from the formatted current time, append an HH:mm string, parse the result and compare it
 * with now. Parse failures are logged and turned into a fallback result (0, false or an empty
 * string) instead of being thrown. Each formatting method builds its own SimpleDateFormat.
 */
package com.dormenix.edus.device.util;

import android.text.TextUtils;

import com.dormenix.parameter.util.LogUtil;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * Dash-separated form returned by getPadOnTime and getPadOffTime, e.g. 2019-02-14-07-30.
     */
    public static final String YYYY_MM_DD_HH_MM_XH = "yyyy-MM-dd-HH-mm";//选择器-专用
    public static final String HH_MM_SS = "HH:mm:ss";
    public static final String HH_MM = "HH:mm";

    /**
     * 根据long类型时间获取指定格式字符串
     *
     * @param timeStamp
     * @return
     */
    public static String parseTime(long timeStamp) {
        Date date = new Date(timeStamp);
        // A fresh formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
        // shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
        return sdf.format(date);
    }

    /**
     * 获取当前时间
     *
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getNowTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
        return sdf.format(date);
    }

    /**
     * 获取当前时间
     *
     * @return yyyy-MM-dd
     */
    public static String getNowDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
        return sdf.format(date);
    }

    /**
     * 比较时间与时间间隔天数
     * @param fileDate 文件日期,格式-yyyy-MM-dd
     * @return
     */
    public static long getDaysBeforeNow(String fileDate) {
        // 当前时间
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD);
            Date sb = simpleDateFormat.parse(fileDate);
            Date now = new Date();
            // Integer division truncates toward zero, so 36 hours ago gives 1 and 23 hours ago
            // gives 0; the date parses as local midnight, so today gives 0 and a future date gives
            // zero or a negative count.
            long between = (now.getTime() - sb.getTime()) / (1000 * 60 * 60 * 24);// 转化成天
            return between;
        } catch (ParseException e) {
            String exp = e.toString();
            LogUtil.i(DateUtils.class,"日期转化异常 getDaysBeforeNow--\n param:" + fileDate+"\n exception"+exp);
            e.printStackTrace();
        }
        // A date that fails to parse also yields 0, the same result as a date of today.
        return 0;
    }

    /**
     * 比较时间与时间间隔天数
     *
     * @return
     */
    public static long getDaysBeforeNow(long timeMillSecond) {
        // 当前时间
        Date now = new Date();
        // Same truncating division: a timestamp 47 hours old counts as 1 day.
        long between = (now.getTime() - timeMillSecond) / (1000 * 60 * 60 * 24);// 转化成天
        return between;
    }


    /**
     * 比较当前时间是否在 startTime->endTime 之间
     *
     * @return
     */
    public static boolean compareDate(String startTime, String endTime) {
        boolean expectStartBoolean;
        boolean expectEndBoolean;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM);

            Date now = new Date();

            String strCurrentTime = simpleDateFormat.format(now);
            // Keeps the date and its trailing space, e.g. "2019-02-14 ", so that an HH:mm string
            // can be appended.
            String dateTime = strCurrentTime.substring(0, strCurrentTime.indexOf(" ") + 1);

            // A blank start means the window opens at 00:00, and a blank end means it closes at
            // 23:59.
            if (TextUtils.isEmpty(startTime)) {
                startTime = "00:00";
            }
            if (TextUtils.isEmpty(endTime)) {
                endTime = "23:59";
            }
            String dateStart = dateTime + startTime;
            String dateEnd = dateTime + endTime;
            Date expectStart = simpleDateFormat.parse(dateStart);
            Date expectEnd = simpleDateFormat.parse(dateEnd);

            // Both checks are strict and now carries seconds: with start 08:00 the result becomes
            // true only after 08:00:00.000, and from 23:59:00 on the default end already gives
            // false.
            expectStartBoolean = now.after(expectStart);
            expectEndBoolean = now.before(expectEnd);

            return expectStartBoolean && expectEndBoolean;
        } catch (ParseException e) {
            e.printStackTrace();
            String exp = e.toString();
            LogUtil.i(DateUtils.class,"日期转化异常 compareDate--\n param:-startTime-" + startTime+"-endTime-"+endTime+"\n exception"+exp);
            return false;
        }

    }

    /**
     * 比较时间
     * time 是否在 compareTime 之前
     * @return
     */
    public static boolean compareDateBeforeTime(String time,String compareTime) {
        try {
            SimpleDateFormat hhmmsdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
            // Both strings must be full yyyy-MM-dd HH:mm:ss values; equal times give false, as
            // does a parse failure.
            Date expectStart = hhmmsdf.parse(time);
            Date expectEnd = hhmmsdf.parse(compareTime);
            return expectStart.before(expectEnd);
        } catch (ParseException e) {
            e.printStackTrace();
            String exp = e.toString();
            LogUtil.i(DateUtils.class,"日期转化异常 compareDateBeforeTime--\n param:-time-" + time+"-compareTime-"+compareTime+"\n exception"+exp);
            return false;
        }

    }

    /**
     * 比较时间
     * time 是否在 compareTime 之后
     * @return
     */
    public static boolean compareDateAfterTime(String time,String compareTime) {
        try {
            SimpleDateFormat hhmmsdf = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
            Date expectStart = hhmmsdf.parse(time);
            Date expectEnd = hhmmsdf.parse(compareTime);
            // Mirror of compareDateBeforeTime using after(); equal times and parse failures give
            // false.
            return expectStart.after(expectEnd);
        } catch (ParseException e) {
            e.printStackTrace();
            String exp = e.toString();
            LogUtil.i(DateUtils.class,"日期转化异常 compareDateAfterTime--\n param:-time-" + time+"-compareTime-"+compareTime+"\n exception"+exp);
            return false;
        }

    }


    /**
     * 按时间段规整时间
     * <p>下一次启时间></p>
     *
     * @param padOnTime  HH:mm
     * @param padOffTime HH:mm
     * @return yyyy-MM-dd-HH-mm, 解析异常时返回空串
     *                        策略
     *                        1. 当前时间未过上机时间或未过下机时间 +1
     *                        2. 当前时间已过上机时间且已过下机时间 +2
     */
    public static String getPadOnTime(String padOnTime, String padOffTime) {
        // Any exception, including a malformed or null HH:mm argument, ends in the catch below
        // with an empty string.
        try {
            // 按时间段规整时间,下一次启时间
            // 整合-padOnTime+padOffTime--> yyyy-MM-dd hh:mm

            SimpleDateFormat yyyyMMddHHmm = new SimpleDateFormat(YYYY_MM_DD_HH_MM);
            SimpleDateFormat yyyyMMddHHmmXh = new SimpleDateFormat(YYYY_MM_DD_HH_MM_XH);//选择器-专用
            Date now = new Date();
            String strCurrentTime = yyyyMMddHHmm.format(now);
            // Today's "yyyy-MM-dd " prefix, to which both HH:mm strings are appended.
            String dateTime = strCurrentTime.substring(0, strCurrentTime.indexOf(" ") + 1);

            String dateOnStart = dateTime + padOnTime;
            String dateOffStart = dateTime + padOffTime;
            Date expectOnStart = yyyyMMddHHmm.parse(dateOnStart);
            Date expectOffStart = yyyyMMddHHmm.parse(dateOffStart);
            // The calendar starts at today's on time and gets one day added, or two when now is
            // past both today's on and off times; e.g. on 07:00, off 22:00: at 05:00 or 12:00 the
            // result is tomorrow 07:00, at 23:00 it is the day after tomorrow 07:00.
            Calendar calendar = Calendar.getInstance();
            //设置日历时间为 上机时间
            calendar.setTime(expectOnStart);

            // 时间调整 策略
            // 1. 上机时间居前
            if (now.before(expectOnStart)) {
                // Both branches add one day, so before today's on time the off time makes no
                // difference.
                if (now.before(expectOffStart)) {
                    // 上机时间 +1
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    Date expectOnEnd = calendar.getTime();
                    return yyyyMMddHHmmXh.format(expectOnEnd);
                } else {
                    // 上机时间 +1
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    Date expectOnEnd = calendar.getTime();
                    return yyyyMMddHHmmXh.format(expectOnEnd);
                }
            } else {
                // 2. 上机时间居后
                if (now.after(expectOnStart) && now.after(expectOffStart)) {
                    // 已过下机时间 +2
                    calendar.add(Calendar.DAY_OF_MONTH, 2);
                    Date expectOnEnd = calendar.getTime();
                    return yyyyMMddHHmmXh.format(expectOnEnd);
                } else {
                    // 上机时间 +1
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    // Also reached when now equals today's on time exactly, since after() is then
                    // false.
                    Date expectOnEnd = calendar.getTime();
                    return yyyyMMddHHmmXh.format(expectOnEnd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exp = e.toString();
            LogUtil.i(DateUtils.class,"日期转化异常 getPadOnTime--\n exception"+exp);
            return "";
        }


    }


    /**
     * 按时间规整时间
     * <p>下一次下机时间></p>
     *
     * @param padOffTime HH:mm
     * @return yyyy-MM-dd-HH-mm, 解析异常时返回空串
     */
    public static String getPadOffTime(String padOffTime) {
        try {
            // 按时间规整时间,下一次下机时间
            // 整合-padOffTime--> yyyy-MM-dd hh:mm
            SimpleDateFormat yyyyMMddHHmm = new SimpleDateFormat(YYYY_MM_DD_HH_MM);
            SimpleDateFormat yyyyMMddHHmmXh = new SimpleDateFormat(YYYY_MM_DD_HH_MM_XH);//选择器-专用
            Date now = new Date();
            String strCurrentTime = yyyyMMddHHmm.format(now);
            String dateTime = strCurrentTime.substring(0, strCurrentTime.indexOf(" ") + 1);
            String dateOnStart = dateTime + padOffTime;
            // Today's off time; with off 22:00 the result at 12:00 is today 22:00 and at 23:00
            // tomorrow 22:00, and at exactly the off time before() is false, so tomorrow is
            // chosen.
            Date expectOnStart = yyyyMMddHHmm.parse(dateOnStart);
            // 时间调整 策略
            // 1. 当前时间居前
            if (now.before(expectOnStart)) {
                return yyyyMMddHHmmXh.format(expectOnStart);
            } else {
                // 2. 当前时间居后
                Calendar calendar = Calendar.getInstance();
                //设置日历时间为 下机时间
                calendar.setTime(expectOnStart);
                // 下机时间 +1
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                Date expectOnEnd = calendar.getTime();
                return yyyyMMddHHmmXh.format(expectOnEnd);
            }
        } catch (Exception e) {
            e.printStackTrace();
            String exp = e.toString();
            LogUtil.i(DateUtils.class,"日期转化异常 getPadOffTime--\n exception"+exp);
            return "";
        }

    }


    //验证时间
    public static boolean isValidDate(String str) {
        boolean convertSuccess = true;
        SimpleDateFormat format = new SimpleDateFormat(HH_MM);
        try {
            // 设置lenient为false.
            // 否则SimpleDateFormat会比较宽松地验证日期，比如2007/02/29会被接受，并转换成2007/03/01
            format.setLenient(false);
            // Non-lenient parsing rejects "25:00". Trailing characters after a valid HH:mm are
            // rejected too.
            format.parse(str);
            // A second parse with a ParsePosition shows how many characters matched; for "12:30x"
            // the index stops at 5, not 6, so the string is invalid.
            ParsePosition position = new ParsePosition(0);
            format.parse(str, position);
            if (position.getIndex() != str.length()) {
                throw new ParseException(str, position.getIndex());
            }
        } catch (ParseException e) {
            // 如果throw java.text.ParseException，就说明格式不对
            convertSuccess = false;
            String exp = e.toString();
            LogUtil.i(DateUtils.class,"日期转化异常 isValidDate--\n exception"+exp);
        }
        return convertSuccess;
    }

    //验证时间
    public static boolean isValidDate(String str, String validGegex) {
        boolean convertSuccess = true;
        // validGegex is used as a SimpleDateFormat pattern, such as one of the constants above,
        // not as a regular expression.
        SimpleDateFormat format = new SimpleDateFormat(validGegex);
        try {
            // 设置lenient为false.
            // 否则SimpleDateFormat会比较宽松地验证日期，比如2007/02/29会被接受，并转换成2007/03/01
            format.setLenient(false);
            // The same rule applies for any pattern: it is non-lenient, and trailing text after a
            // match is rejected.
            format.parse(str);
            // Same ParsePosition check as the HH:mm version: the pattern has to consume the whole
            // string.
            ParsePosition position = new ParsePosition(0);
            format.parse(str, position);
            if (position.getIndex() != str.length()) {
                throw new ParseException(str, position.getIndex());
            }
        } catch (ParseException e) {
            convertSuccess = false;
            String exp = e.toString();
            LogUtil.i(DateUtils.class,"日期转化异常 isValidDate--\n exception"+exp);
        }
        return convertSuccess;
    }

    public static void main(String[] args) {
        // Prints true, as 2019-02-14 14:00:00 lies after 2019-01-01 00:00:01.
        System.out.println(
                compareDateAfterTime("2019-02-14 14:00:00","2019-01-01 00:00:01")
        );
    }

}
