package com.ixrelix.core.utils;

import android.widget.TextView;

import com.ixrelix.core.R;
import com.ixrelix.core.app.CoreApplication;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** True when the field's trimmed text is empty. */
	public static boolean isEmpty(TextView view) {
		return view.getText() == null || view.getText().toString().trim().length() == 0;
	}

	public static boolean isAllNumber(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/** Mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobliePhoneNum(String str) {
		return str != null && str.matches("1[3-9][0-9]{9}");
	}

	/** 6 to 16 letters, digits or underscores. */
	public static boolean isUserNameOrPasswd(String str) {
		return str != null && str.matches("[A-Za-z0-9_]{6,16}");
	}

	/** Lower-case hex, two digits a byte, no separators. */
	public static String bytesToHexString(byte[] src) {
		if (src == null || src.length <= 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : src) {
			String hv = Integer.toHexString(b & 0xFF);
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString();
	}

	/** Unsigned big-endian value of up to 4 bytes. */
	public static long byteToInt(byte[] b) {
		long value = 0;
		for (byte aB : b) {
			value = (value << 8) | (aB & 0xFF);
		}
		return value;
	}

	/** Big-endian value of up to 8 bytes. */
	public static long bytes2Long(byte[] b) {
		long value = 0;
		for (byte aB : b) {
			value = (value << 8) | (aB & 0xFF);
		}
		return value;
	}

	public static String toJson(Object obj) {
		return GsonKit.toJson(obj);
	}

	/** The number rounded half-up to the given decimals. */
	public static float getNumberFloat(float num, int scale) {
		return new BigDecimal(Float.toString(num)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/** Calendar days from time1 to time2 (ms), negative when time2 is earlier. */
	public static int differentDays(long time1, long time2) {
		Calendar c1 = dayStart(time1);
		Calendar c2 = dayStart(time2);
		long diff = c2.getTimeInMillis() - c1.getTimeInMillis()
				+ c2.get(Calendar.DST_OFFSET) - c1.get(Calendar.DST_OFFSET);
		return (int) Math.round(diff / (24 * 3600 * 1000.0));
	}

	private static Calendar dayStart(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Monday 00:00 of the current week, in ms. */
	public static long getBeginDayOfWeek() {
		Calendar c = dayStart(System.currentTimeMillis());
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// Sunday counts as the last day of the week.
		int back = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
		c.add(Calendar.DAY_OF_MONTH, -back);
		return c.getTimeInMillis();
	}

	/** The last millisecond of the week that begins at weekStart. */
	public static long getEndDayOfWeek(long weekStart) {
		Calendar c = dayStart(weekStart);
		c.add(Calendar.DAY_OF_MONTH, 7);
		return c.getTimeInMillis() - 1;
	}

	/** "MM-dd" */
	public static String getDateStr2Day2(long time) {
		return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(new Date(time));
	}

	/** "yyyy-MM-dd HH:mm:ss" of a time in ms. */
	public static String getDateStr2Second(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}

	/** "yyyy-MM-dd HH:mm:ss" of a time in seconds, as the server's int times are. */
	public static String getDateStr2Second(int seconds) {
		return getDateStr2Second(seconds * 1000L);
	}

	/** Name of the calendar's weekday. */
	public static String getDateStr4Week(Calendar calendar) {
		int res;
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY:
			res = R.string.week_monday;
			break;
		case Calendar.TUESDAY:
			res = R.string.week_tuesday;
			break;
		case Calendar.WEDNESDAY:
			res = R.string.week_wednesday;
			break;
		case Calendar.THURSDAY:
			res = R.string.week_thursday;
			break;
		case Calendar.FRIDAY:
			res = R.string.week_friday;
			break;
		case Calendar.SATURDAY:
			res = R.string.week_saturday;
			break;
		default:
			res = R.string.week_sunday;
			break;
		}
		return CoreApplication.getInstance().getString(res);
	}

	/** Name of a device class. */
	public static String getDeviceByClass(int clas) {
		switch (clas) {
		case 1:
			return "主机";
		case 11:
			return "单路插座";
		case 22:
			return "单路开关";
		case 31:
			return "红外转发器";
		case 41:
			return "小夜灯";
		case 61:
		case 62:
		case 63:
			return "水浸传感器";
		case 71:
		case 72:
			return "门磁";
		case 81:
			return "三路开关";
		case 91:
			return "四路开关";
		case 141:
			return "两路开关";
		case 161:
			return "阀门";
		case 181:
			return "窗帘";
		case 191:
			return "触摸开关";
		default:
			return "其他";
		}
	}
}
