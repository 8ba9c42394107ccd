package com.pelsatra.ruicher.util;

import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** True when the view's text is empty or blank. */
	public static boolean isEmpty(TextView view) {
		return isEmpty(view.getText().toString());
	}

	public static boolean isAllNumber(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/** 大陆手机号：11位，以1开头 */
	public static boolean isMobliePhoneNum(String str) {
		return str != null && str.matches("1[0-9]{10}");
	}

	/** Times below 10^11 are taken as seconds, larger ones as milliseconds. */
	private static long toMillis(long time) {
		return time < 100000000000L ? time * 1000 : time;
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(toMillis(time)));
	}

	public static String getCurrentDate() {
		return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getDateStr2Second(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	/** yyyy-MM-dd */
	public static String getDateStr2Day(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** HH:mm:ss */
	public static String getCalendar2HHmmss(long time) {
		return format("HH:mm:ss", time);
	}

	/** HH:mm */
	public static String getCalendar2HHmm(Calendar calendar) {
		return new SimpleDateFormat("HH:mm").format(calendar.getTime());
	}

	/** "yyyy-MM-dd HH:mm:ss" to seconds since the epoch; 0 when it does not parse. */
	public static long getTimestamp2Seconds(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Seconds as "x天x小时x分x秒", leading zero parts left out. */
	public static String getSecondDsc(int seconds) {
		int day = seconds / 86400;
		int hour = seconds % 86400 / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (day > 0) sb.append(day).append("天");
		if (day > 0 || hour > 0) sb.append(hour).append("小时");
		if (day > 0 || hour > 0 || minute > 0) sb.append(minute).append("分");
		sb.append(second).append("秒");
		return sb.toString();
	}

	/** Length of the span between two millisecond times, as "x天x小时x分钟". */
	public static String daysBetween(long start, long end) {
		long minutes = (end - start) / 60000;
		StringBuilder sb = new StringBuilder();
		if (minutes >= 1440) sb.append(minutes / 1440).append("天");
		if (minutes >= 60) sb.append(minutes % 1440 / 60).append("小时");
		sb.append(minutes % 60).append("分钟");
		return sb.toString();
	}

	/** 刚刚 / x分钟前 / x小时前 / 昨天 / 前天 / yyyy-MM-dd */
	public static String friendly_time(long time) {
		long ms = toMillis(time);
		long diff = System.currentTimeMillis() - ms;
		if (diff >= 0 && diff < 60000) return "刚刚";
		if (diff >= 0 && diff < 3600000) return diff / 60000 + "分钟前";
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long dayStart = today.getTimeInMillis();
		if (ms >= dayStart && diff >= 0) return diff / 3600000 + "小时前";
		if (ms >= dayStart - 86400000L && ms < dayStart) return "昨天";
		if (ms >= dayStart - 2 * 86400000L && ms < dayStart) return "前天";
		return format("yyyy-MM-dd", ms);
	}

	/** 0..99 in Chinese numerals (1 gives 一, 12 gives 十二); other values as digits. */
	public static String foematInteger1(int num) {
		String[] n = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
		if (num < 0 || num > 99) return String.valueOf(num);
		if (num < 10) return n[num];
		return (num < 20 ? "" : n[num / 10]) + "十" + (num % 10 == 0 ? "" : n[num % 10]);
	}

	/** "0A1b" gives {0x0A, 0x1B}; an odd last character is ignored. */
	public static byte[] hexStr2Bytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	/** Upper-case hex, two characters a byte; null gives null. */
	public static String bytesToHexString(byte[] bytes) {
		if (bytes == null) return null;
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/** Logs the bytes as hex. */
	public static void outPutBytes(byte[] bytes) {
		LogUtils.d("StringUtil", bytesToHexString(bytes));
	}

	/** 4 bytes from offset, low byte first. */
	public static int bytesToInt(byte[] src, int offset) {
		return (src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8) | ((src[offset + 2] & 0xFF) << 16)
				| ((src[offset + 3] & 0xFF) << 24);
	}

	/** 4 bytes from offset, high byte first. */
	public static int bytesToInt2(byte[] src, int offset) {
		return ((src[offset] & 0xFF) << 24) | ((src[offset + 1] & 0xFF) << 16) | ((src[offset + 2] & 0xFF) << 8)
				| (src[offset + 3] & 0xFF);
	}

	/** 补位: pads to 4 bytes with zeros, in front when front is true, else behind. */
	public static byte[] buwei(byte[] src, boolean front) {
		if (src.length >= 4) return src;
		byte[] b = new byte[4];
		System.arraycopy(src, 0, b, front ? 4 - src.length : 0, src.length);
		return b;
	}

	/** 4 bytes, high byte first. */
	public static byte[] intToByteArray(int i) {
		return new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i };
	}

	/** 8 bytes, high byte first. */
	public static byte[] longToBytes(long l) {
		return longToBytes(l, false);
	}

	/** 8 bytes; low byte first when littleEndian is true. */
	public static byte[] longToBytes(long l, boolean littleEndian) {
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[littleEndian ? i : 7 - i] = (byte) (l >> (8 * i));
		}
		return b;
	}
}
