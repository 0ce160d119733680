/*
 * Static date and time helpers built on SimpleDateFormat and Calendar: formatting millisecond
 * timestamps, counting whole days since a date, testing whether the current clock time lies inside
 * daily windows given as "HH:mm", and validating time strings. The time-of-day checks share one
 * approach: format now, keep the "yyyy-MM-dd " prefix, append the given clock time and parse the
 * result back, so every window refers to today in the default zone. Parse failures are logged with
 * Constants.CLIENT_ID and turned into a fallback value such as false, 0 or "". Each call builds
 * its own formatter, so no formatter object is shared between calls.
 */
package com.dormenix.edus.base.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dormenix.edus.base.entity.Constants;
import com.dormenix.parameter.util.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {
	/**
	 * Pattern strings passed to SimpleDateFormat; HH is the 24-hour field, so "HH:mm" expects
	 * values such as "07:05" or "19:30".
	 */
	public static final String YYYY_MM_DD = "yyyy-MM-dd";
	public static final String YYYYMMDD = "yyyyMMdd";
	public static final String HH_MM_SS = "HH:mm:ss";
	public static final String HH_MM = "HH:mm";
	public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	public static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
	public static final String YYYY_MM_DD_HH_MM_XH = "yyyy-MM-dd-HH-mm";

	/**
	 * 时间戳转换为 yyyy-MM-dd HH:mm:ss 格式的时间
	 *
	 * @param time
	 * @return
	 */
	public static String parseTime(long time) {
		// The formatter uses the default time zone and locale, so the same timestamp prints
		// differently on devices set to other zones.
		Date date = new Date(time);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
		String format = simpleDateFormat.format(date);
		return format;
	}

	/**
	 * 时间戳以指定格式转换时间格式
	 *
	 * @param time
	 * @return
	 */
	public static String parseTime(long time, String passType) {
		Date date = new Date(time);
		// passType is any SimpleDateFormat pattern; an invalid pattern throws
		// IllegalArgumentException, which is not caught here.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(passType);
		String format = simpleDateFormat.format(date);
		return format;
	}

	/**
	 * 获取当前时间
	 *
	 * @return
	 */
	public static String getNowTime() {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
		String format = simpleDateFormat.format(date);
		return format;
	}

	/**
	 * 获取当前日期
	 *
	 * @return
	 */
	public static String getNowDate() {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD);
		String format = simpleDateFormat.format(date);
		return format;
	}

	/**
	 * 计算距离现在多少天
	 *
	 * @param date
	 * @return
	 */
	public static long getDaysBeforeNow(String date) {
		try {
			SimpleDateFormat myFormatter = new SimpleDateFormat(YYYY_MM_DD);
			// The parsed date is local midnight, so the count depends on the time of day: checked
			// at 18:00 on the following day, the difference is 42 hours, and the division
			// truncates it to 1.
			Date myDate = myFormatter.parse(date);
			Date myDate2 = new Date();
			long day = (myDate2.getTime() - myDate.getTime()) / (24 * 60 * 60 * 1000);
			return day;
		} catch (ParseException e) {
			String error = e.toString();
			String param = date;
			String deviceSn = Constants.CLIENT_ID;
			LogUtil.i(DateUtils.class,"日期转化异常 getDaysBeforeNow--"+"\n deviceSn:"+deviceSn+"\n param:"+param+"\n exception"+error);
			e.printStackTrace();
		}
		// Unparseable input yields 0, the same value as a date less than a day old.
		return 0;
	}

	/**
	 * 计算距离现在多少天
	 *
	 * @param date
	 * @return
	 */
	public static long getDaysBeforeNow(String date, String forMat) {
		try {
			// forMat may include a time part, in which case days are counted from that exact
			// moment rather than from midnight.
			SimpleDateFormat myFormatter = new SimpleDateFormat(forMat);
			Date myDate = myFormatter.parse(date);
			Date myDate2 = new Date();
			long day = (myDate2.getTime() - myDate.getTime()) / (24 * 60 * 60 * 1000);
			return day;
		} catch (ParseException e) {
			String error = e.toString();
			String param = date;
			String deviceSn = Constants.CLIENT_ID;
			LogUtil.i(DateUtils.class,"日期转化异常 getDaysBeforeNow--"+"\n deviceSn:"+deviceSn+"\n param:"+param+"\n exception"+error);
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 计算距离现在多少天
	 *
	 * @param data
	 * @return
	 */
	public static long getDaysBeforeNow(long data) {
		Date myDate2 = new Date();
		// Integer division truncates toward zero, so a timestamp up to one day in the future also
		// gives 0, and one further ahead gives a negative count.
		long day = (myDate2.getTime() - data) / (24 * 60 * 60 * 1000);
		return day;
	}

	/**
	 * 用于时间范围的比较
	 *
	 * @param
	 * @return
	 */
	public static boolean compareDate(String startTime, String endTime) {
		try {
			SimpleDateFormat yFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM);
			boolean result = false;
			Date currentDate = new Date();
			String strCurrentTime = yFormat.format(currentDate);
			// Keeps everything up to and including the space, for example "yyyy-MM-dd ", so
			// today's date can be joined to a bare "HH:mm".
			String time = strCurrentTime.substring(0, strCurrentTime.indexOf(" ") + 1);
			// Missing bounds default to the whole day, from 00:00 to 23:59.
			if (TextUtils.isEmpty(startTime)) {
				startTime = "00:00";
			}
			if (TextUtils.isEmpty(endTime)) {
				endTime = "23:59";
			}
			Date startDate = yFormat.parse(time + startTime);
			Date endDate = yFormat.parse(time + endTime);

			//判断当前时间是否在开始时间和结束时间之间
			//如果在开始时间与结束时间范围内，就会返回true，否则返回false
			if (currentDate.after(startDate) && currentDate.before(endDate)) {
				result = true;
			}
			return result;
		} catch (ParseException e) {
			e.printStackTrace();
			String error = e.toString();
			String param = "-startTime-" + startTime + "-endTime-" + endTime;
			String deviceSn = Constants.CLIENT_ID;
			LogUtil.i(DateUtils.class,"日期转化异常 compareDate--"+"\n deviceSn:"+deviceSn+"\n param:"+param+"\n exception"+error);
			return false;
		}

	}

	/**
	 * 把时间进行比较，返回time是否在compareTime之前
	 *
	 * @param time
	 * @param compareTime
	 * @return
	 */
	public static boolean compareDateBeforeTime(String time, String compareTime) {
		try {
			SimpleDateFormat hFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
			// Both strings must be full "yyyy-MM-dd HH:mm:ss" values; equal times and parse
			// failures both give false, so false does not prove that time is later.
			Date date = hFormat.parse(time);
			Date compareDate = hFormat.parse(compareTime);
			return date.before(compareDate);

		} catch (ParseException e) {
			e.printStackTrace();
			String error = e.toString();
			String param = "-time-" + time + "-compareTime-" + compareTime;
			String deviceSn = Constants.CLIENT_ID;
			LogUtil.i(DateUtils.class,"日期转化异常 compareDateBeforeTime--"+"\n deviceSn:"+deviceSn+"\n param:"+param+"\n exception"+error);
			return false;
		}
	}

	/**
	 * 把时间进行比较，返回time是否在compareTime之后
	 *
	 * @param time
	 * @param compareTime
	 * @return
	 */
	public static boolean compareDateAfterTime(String time, String compareTime) {
		try {
			SimpleDateFormat hFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
			Date date = hFormat.parse(time);
			Date compareDate = hFormat.parse(compareTime);
			// Equal times return false, and so do parse failures.
			return date.after(compareDate);
		} catch (ParseException e) {
			e.printStackTrace();
			String error = e.toString();
			String param = "-time-" + time + "-compareTime-" + compareTime;
			String deviceSn = Constants.CLIENT_ID;
			LogUtil.i(DateUtils.class,"日期转化异常 compareDateAfterTime--"+"\n deviceSn:"+deviceSn+"\n param:"+param+"\n exception"+error);
			return false;
		}
	}

	/**
	 * 判断当前时间是否在送的时间段或接的时间段内
	 *
	 * @param
	 * @return
	 */
	public static boolean isSendAndPickTime(String sendTimeStart, String sendTimeEnd, String pickTimeStart, String pickTimeEnd) {

		// True when now falls in either window; the pickup window is checked only when the send
		// window does not match.
		return compareDate(sendTimeStart, sendTimeEnd) || compareDate(pickTimeStart, pickTimeEnd);
	}

	/**
	 * 获取关机时间前一小时的时间（HH:mm）
	 *
	 * @param
	 * @return
	 */
	public static String getPadUpgradeTime(String padOffTime) {
		try {
			SimpleDateFormat yFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM);
			Date currentDate = new Date();
			String strCurrentTime = yFormat.format(currentDate);
			String time = strCurrentTime.substring(0, strCurrentTime.indexOf(" ") + 1);
			String offTime = time + padOffTime;
			Date offDate = yFormat.parse(offTime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(offDate);
			// Subtracting an hour can cross midnight: "00:30" becomes 23:30 on the previous day,
			// and since only the clock part is kept, the result is "23:30".
			calendar.add(Calendar.HOUR_OF_DAY, -1);
			String format = yFormat.format(calendar.getTime());
			// Reuses the space position from strCurrentTime; it matches because both strings come
			// from the same pattern.
			String pickUp = format.substring(strCurrentTime.indexOf(" ") + 1);
			return pickUp;
		} catch (Exception e) {
			e.printStackTrace();
			String error = e.toString();
			String deviceSn = Constants.CLIENT_ID;
			LogUtil.i(DateUtils.class,"日期转化异常 getPadUpgradeTime--"+"\n deviceSn:"+deviceSn+"\n exception"+error);
			// Any exception, including one from a null or malformed padOffTime, yields an empty
			// string.
			return "";
		}
	}

	/**
	 * 判断时间格式是否正确
	 *
	 * @param dateString
	 * @return
	 */
	public static boolean isValidDate(String dateString) {
		// Only the 24-hour "HH:mm" pattern is checked here; a dateString that parses but leaves
		// characters unread also counts as invalid.
		SimpleDateFormat format = new SimpleDateFormat(HH_MM);
		boolean convertSuccess = true;
		try {
			// 设置lenient为false.
			// 否则SimpleDateFormat会比较宽松地验证日期，比如2007/02/29会被接受，并转换成2007/03/01
			format.setLenient(false);
			// Non-lenient parsing rejects out-of-range fields such as "24:00" or "12:60". A null
			// argument throws rather than returning false. Trailing characters are rejected.
			format.parse(dateString);
			// The first parse only proves that a valid prefix exists; this second parse, using a
			// position, reports how many characters were consumed, which is then compared with the
			// full length.
			ParsePosition position = new ParsePosition(0);
			format.parse(dateString, position);
			if (position.getIndex() != dateString.length()) {
				throw new ParseException(dateString, position.getIndex());
			}
		} catch (ParseException e) {
			String error = e.toString();
			String deviceSn = Constants.CLIENT_ID;
			LogUtil.i(DateUtils.class,"日期转化异常 isValidDate--"+"\n deviceSn:"+deviceSn+"\n exception"+error);
			// 如果throw java.text.ParseException，就说明格式不对
			convertSuccess = false;
		}
		return convertSuccess;
	}

	/**
	 * 判断时间格式是否正确
	 *
	 * @param dateString
	 * @return
	 */
	public static boolean isValidDate(String dateString, String format) {
		// format is any SimpleDateFormat pattern; the same two-step parse requires the whole
		// string to match it.
		SimpleDateFormat formats = new SimpleDateFormat(format);
		boolean convertSuccess = true;
		try {
			// 设置lenient为false.
			// 否则SimpleDateFormat会比较宽松地验证日期，比如2007/02/29会被接受，并转换成2007/03/01
			formats.setLenient(false);
			formats.parse(dateString);
			ParsePosition position = new ParsePosition(0);
			formats.parse(dateString, position);
			if (position.getIndex() != dateString.length()) {
				throw new ParseException(dateString, position.getIndex());
			}
		} catch (ParseException e) {
			String error = e.toString();
			String deviceSn = Constants.CLIENT_ID;
			LogUtil.i(DateUtils.class,"日期转化异常 isValidDate--"+"\n deviceSn:"+deviceSn+"\n exception"+error);
			// 如果throw java.text.ParseException，就说明格式不对
			convertSuccess = false;
		}
		return convertSuccess;
	}

	/**
	 * 判断 当前时间 是否在12点之前
	 */
	public static boolean isNowBefore12() {
		SimpleDateFormat simpleDateFormat = null;
		try {
			simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
			Date date = new Date();
			String currentTime = simpleDateFormat.format(date);
			String time = currentTime.substring(0, currentTime.indexOf(" ") + 1);
			// Noon is built from today's date, so the result is true from midnight until
			// 11:59:59.999.
			String noonTime = time + "12:00:00";
			Date noonDate = simpleDateFormat.parse(noonTime);
			return date.before(noonDate);
		} catch (ParseException e) {
			e.printStackTrace();
			String error = e.toString();
			String deviceSn = Constants.CLIENT_ID;
			LogUtil.i(DateUtils.class,"日期转化异常 isNowBefore12--"+"\n deviceSn:"+deviceSn+"\n exception"+error);
		}
		// Reached only when parsing fails.
		return false;
	}


	/**
	 * 判断 当前时间 在开门时间之后
	 */
	public static boolean isNowInModeOpenDoor(String OpenTime) {
		SimpleDateFormat simpleDateFormat = null;
		try {
			simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM);
			Date currentTime = new Date();
			String format = simpleDateFormat.format(currentTime);
			String dayTime = format.substring(0, format.indexOf(" ") + 1);
			String openDoorTime = dayTime + OpenTime;
			// OpenTime must be "HH:mm". The comparison is strict, so the exact first millisecond
			// of the opening minute gives false.
			Date date = simpleDateFormat.parse(openDoorTime);
			boolean after = currentTime.after(date);
			android.util.Log.d("开门时间", "openDoorTime==" + openDoorTime + ", currentTime = " + currentTime + ",isAfter = " + after);
			return after;
		} catch (ParseException e) {
			e.printStackTrace();
			String error = e.toString();
			String deviceSn = Constants.CLIENT_ID;
			LogUtil.i(DateUtils.class,"日期转化异常 isNowInModeOpenDoor--"+"\n deviceSn:"+deviceSn+"\n exception"+error);
		}
		return false;
	}


	/**
	 * 判断 当前时间 在开门时间之后(开门一小时之内)
	 */
	public static boolean isNowInModeOpenDoor2(String OpenTime) {
		SimpleDateFormat simpleDateFormat = null;
		try {
			simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM);
			Date currentTime = new Date();
			String format = simpleDateFormat.format(currentTime);
			String dayTime = format.substring(0, format.indexOf(" ") + 1);
			String openDoorTime = dayTime + OpenTime;
			Date openTime = simpleDateFormat.parse(openDoorTime);
			boolean result = false;

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(openTime);
			// The window runs from opening time to one hour later, exclusive at both ends: with
			// OpenTime "07:00", 07:30 gives true and 08:00 gives false. An opening time of 23:30
			// gives an end of 00:30 on the next day, so today's window still runs until midnight.
			calendar.add(Calendar.HOUR_OF_DAY, 1);

			Date closeDoorTime = calendar.getTime();
			boolean before = currentTime.before(closeDoorTime);
			boolean after = currentTime.after(openTime);
			android.util.Log.d("开门时间", "openDoorTime==" + openDoorTime + " , closeDoorDate= " + closeDoorTime + ", currentTime = " + currentTime + " , isBefore= " + before + ",isAfter = " + after);
			if (before && after) {
				result = true;
			}
			return result;
		} catch (ParseException e) {
			e.printStackTrace();
			String error = e.toString();
			String deviceSn = Constants.CLIENT_ID;
			LogUtil.i(DateUtils.class,"日期转化异常 isNowInModeOpenDoor--"+"\n deviceSn:"+deviceSn+"\n exception"+error);
		}
		return false;
	}


	public static int getAmOrPm() {
		GregorianCalendar gc = new GregorianCalendar();
		// Returns Calendar.AM (0) before noon and Calendar.PM (1) from noon on, in the default
		// time zone.
		int AM_PM = gc.get(Calendar.AM_PM);
		return AM_PM;
	}

	public static String getCalendarTime() {
		Calendar calendar = Calendar.getInstance();
		// Fields are read in the fixed GMT+8 zone, whatever the device setting.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String mYear = String.valueOf(calendar.get(Calendar.YEAR)); // 获取当前年份
		String mMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);// 获取当前月份
		String mDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
		String mHour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));//获取的是24小时
		String mMinute = String.valueOf(calendar.get(Calendar.MINUTE));
		String mSecond = String.valueOf(calendar.get(Calendar.SECOND));
		// Fields are not zero-padded, and two spaces separate date from time, so 09:05:03 renders
		// its time part as "9:5:3".
		String time = mYear + "-" + mMonth + "-" + mDay + "  " + mHour + ":" + mMinute + ":" + mSecond;
		return time;
	}

	/**
	 * 获取网络时间
	 *
	 * @return
	 */
	public static long getCurrentNetworkTimestamp() {

		long time;
		URLConnection uc = null;

		// Reads the Date header of an HTTP response from a fixed public address;
		// URLConnection.getDate returns 0 when the header is absent, and that 0 is returned
		// unchanged.
		try {

			// 取得资源对象

			URL url = new URL("http://www.baidu.com");

			// 生成连接对象

			uc = url.openConnection();

			// 发出连接

			uc.connect();

			// 读取网站日期时间

			time = uc.getDate();

		} catch (Exception e) {

			e.printStackTrace();
			// Any URL or network failure falls back to the local clock, so callers cannot tell
			// which source supplied the value.
			time = System.currentTimeMillis();
		} finally {
			// Runs on success and on failure alike; uc stays null if openConnection threw, and
			// instanceof is false for null.
			if (uc instanceof HttpURLConnection) {
				((HttpURLConnection) uc).disconnect();
			}
		}
		return time;
	}


	/**
	 * 获取本地时间加上与网络时间的差值后的时间
	 *
	 * @return
	 */
	public static String getCurrentNetworkTime() {
		long localTime = System.currentTimeMillis();
		// Constants.TIME_DIFFERENCE is added to the local clock as a millisecond offset before
		// formatting.
		return parseTime(localTime + Constants.TIME_DIFFERENCE);
	}

	/**
	 * 获取本地时间加上与网络时间的差值后的时间
	 *
	 * @return
	 */
	public static String getCurrentNetworkTime(String format) {
		long localTime = System.currentTimeMillis();
		// Same offset as the no-argument version, formatted with the caller's pattern.
		return parseTime(localTime + Constants.TIME_DIFFERENCE, format);
	}


	//待转化为时间戳的字符串 注意 这里的时间格式 必须要与上面定义的格式一致！
	public static long dateToStamp(String dateTime) {
		// Parse failures fall back to the current time, so an invalid string cannot be told apart
		// from "now".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
		Date date = null;
		try {
			date = simpleDateFormat.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (date != null) {
			return date.getTime();
		}
		return System.currentTimeMillis();//时间戳
	}


	public static void main(String[] args) {

		// Prints whether the current time is after 11:52 today.
		System.out.println(isNowInModeOpenDoor("11:52"));

	}

}
