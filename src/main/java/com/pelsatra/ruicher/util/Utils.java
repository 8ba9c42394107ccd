/*
 * Static helpers shared across the app, grouped around integer device-class codes that several
 * switch-based lookups turn into labels, list icons and background colours. getOperationDsc turns
 * a PBMessage.Record into a readable log sentence, trying a long chain of operation numbers, then
 * the OPERATION table, then the raw record fields. The hex, byte, XOR and CRC-16 helpers convert
 * between hex text and bytes. The photo loaders pick a source in order: a web address through
 * Picasso, a cached local file, or a download on a new worker thread that posts the decoded bitmap
 * back to the UI thread. Shared state lives in static fields: lazily filled resource caches, the
 * photo-download, vibration and reconnect flags, and an OPERATION table whose initialiser needs
 * the RuicherApplication instance to exist when the class loads.
 */
package com.pelsatra.ruicher.util;

import Common.PBMessage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.net.tcp.CoreTcpUtil;
import com.ixrelix.core.utils.FileUtils;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsUtil;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.config.RuicherManager;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.fragment.tabcontrol.FragTabControl;
import com.pelsatra.ruicher.fragment.tabfamily.FragTabFamily;
import com.pelsatra.ruicher.net.controller.HeartController;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * Every member shown is static, so the helpers are called on the class without creating an
 * instance; LsUtil is its superclass.
 */
public class Utils extends LsUtil {
	/**
	 * Log tag passed to LogUtils by the photo loaders, the operation-log fallback and
	 * copyDataBase; it is public and not final, so any caller can reassign it.
	 */
	public static String TAG = "Utils";

	/**
	 * Device-class codes. Each is used as a case label in getBgColor, getDeviceDsc or
	 * getDeviceIcon, so two classes sharing one value would not compile in the same switch; keep
	 * values distinct when adding one.
	 */
	public static final int DeviceClassHost = 1;
	/**
	 * Written in hex unlike the rest: 0x0b is 11 and 0x16 is 22 in decimal, which matters when
	 * comparing them with the decimal codes below.
	 */
	public static final int DeviceClassSinglePlug = 0x0b;
	public static final int DeviceClassSingleSwitch = 0x16;
	public static final int DeviceClassInfrared = 31;
	public static final int DeviceClassNightLight = 41;
	public static final int DeviceClassLeakWater = 61;
	public static final int DeviceClassLeakWaterHeart = 62;
	public static final int DeviceClassLeakWaterLongPowerSupply = 63;
	public static final int DeviceClassMagnet = 71;
	public static final int DeviceClassMagnetHeart = 72;
	public static final int DeviceClassThreeWaySwitch = 81;
	public static final int DeviceClassFourWaySwitch = 91;
	public static final int DeviceClassOpen = 101;
	public static final int DeviceClassOpenLowPower = 102;
	public static final int DeviceClassVideo = 121;
	public static final int DeviceClassVideoOther = 122;
	public static final int DeviceClassVideoWSDK = 123;
	public static final int DeviceClassTwoWaySwitch = 141;
	public static final int DeviceClassVoice = 151;
	public static final int DeviceClassValve = 161;
	public static final int DeviceClassWarning = 171;
	public static final int DeviceClassCurtains = 181;
	public static final int DeviceClassTouchSwitch = 191;
	public static final int DeviceClassPowerDevice = 201;
	public static final int DeviceClassPowerDeviceBLE = 202;
	public static final int DeviceClassPowerDeviceAlways = 203;
	public static final int DeviceClassBgMusic = 211;
	public static final int DeviceClassPowerHouse = 221;
	public static final int DeviceClassDoorLockDingJi = 231; //智能锁
	public static final int DeviceClassDoorLockHaoLiShi = 232; //智能锁
	/**
	 * Derived as 232 + 4 = 236, the value just above DeviceClassDoorLockSchool; changing
	 * DeviceClassDoorLockHaoLiShi moves this one too.
	 */
	public static final int DeviceClassDoorLockHaoLiShiBle = DeviceClassDoorLockHaoLiShi + 4; //智能锁 增加了蓝牙
	public static final int DeviceClassGlassLock = 233; //智能玻璃门锁
	public static final int DeviceClassGlassLockDingJi = 234; //智能玻璃门锁
	public static final int DeviceClassDoorLockSchool = 235; //学校门禁
	public static final int DeviceClassMagneticLock = 241; //磁力锁
	public static final int DeviceClassMagneticLockSingle = 242; //磁力锁 单片机控制
	public static final int DeviceClassMagneticLockElectric = 243; //电控磁力锁
	public static final int DeviceClassSmoke = 261; //烟感
	public static final int DeviceClassHce = 271; //HCE模拟
	/**
	 * Has no case in getBgColor, getDeviceDsc or getDeviceIcon, so those return their defaults for
	 * it.
	 */
	public static final int DeviceClassSDK = 131;
	public static final int DeviceClassAurora  = 251;

	/**
	 * Resource-id caches for getIcon and getIconSet, filled on their first call and kept in static
	 * fields afterwards; setting one back to null makes the next call reload it.
	 */
	public static int[] iconsIds = null, iconsIdsSet = null;

	/**
	 * Error-text cache for getError, loaded from R.array.errors on first use.
	 */
	public static String[] errors;

	/**
	 * Maps a 1-based error code to its entry in R.array.errors; codes with no entry get the
	 * default text with the code in brackets.
	 */
	public static String getError(int code) {
		String error = "未知错误[" + code + "] ";
		if (errors == null) {
			errors = RuicherApplication.getInstance().getResources()
					.getStringArray(R.array.errors);
		}

		// Code n reads index n - 1: with five entries, code 1 gives errors[0] and code 5 gives
		// errors[4], while 0, negative codes and 6 keep the default.
		if (code > 0 && code <= errors.length) {
			error = errors[code - 1];
		}

		return error;
	}

	/**
	 * Maps a 1-based icon number to a drawable id from R.array.icons_set, loading every id into
	 * iconsIdsSet on the first call.
	 */
	public static int getIconSet(int iconSn) {
		if (iconsIdsSet == null) {
			TypedArray ar = RuicherApplication.getInstance().getResources()
					.obtainTypedArray(R.array.icons_set);
			int len = ar.length();
			iconsIdsSet = new int[len];

			for (int i = 0; i < len; i++) {
				// getResourceId returns the default 0 for an entry that is not a resource
				// reference, so such a slot maps to id 0.
				iconsIdsSet[i] = ar.getResourceId(i, 0);
			}
			// The ids are copied into the int array first because a TypedArray must not be read
			// after recycle.
			ar.recycle();
		}
		// Out-of-range numbers fall back to the first entry: with 8 entries, 3 gives index 2, but
		// 0 or 9 give index 0. An empty resource array would make this index throw.
		int icon = ((iconSn > iconsIdsSet.length) || (iconSn <= 0)) ? iconsIdsSet[0]
				: iconsIdsSet[iconSn - 1];

		return icon;
	}

	/**
	 * Same lookup as getIconSet but over R.array.icons, cached separately in iconsIds, so the two
	 * tables may differ in length.
	 */
	public static int getIcon(int iconSn) {
		if (iconsIds == null) {
			TypedArray ar = RuicherApplication.getInstance().getResources()
					.obtainTypedArray(R.array.icons);
			int len = ar.length();
			iconsIds = new int[len];

			for (int i = 0; i < len; i++) {
				iconsIds[i] = ar.getResourceId(i, 0);
			}
			ar.recycle();
		}
		int icon = ((iconSn > iconsIds.length) || (iconSn <= 0)) ? iconsIds[0]
				: iconsIds[iconSn - 1];

		return icon;
	}

	/**
	 * 根据编号或设备类型返回列表项背景颜色
	 */
	public static int getBgColor(int num) {
		// Returns a colour resource id, not a colour value; any number without a case keeps
		// bg_item_default.
		int color = R.color.bg_item_default;
		switch (num) {
		case DeviceClassSinglePlug:
			color = R.color.bg_item_default;
			break;
		case DeviceClassSingleSwitch:
			color = R.color.bg_item_default;
			break;
		case DeviceClassThreeWaySwitch:
			color = R.color.bg_item_default;
			break;
		case DeviceClassTwoWaySwitch:
			color = R.color.bg_item_default;
			break;
		case DeviceClassVoice:
			color = R.color.bg_item_voice;
			break;
		case DeviceClassVideoOther:
			color = R.color.bg_item_videoother;
			break;
		case DeviceClassVideoWSDK:
			color = R.color.bg_item_videoother;
			break;
		// The plain numbers 0, 1 and 2 share this switch with device classes. Because
		// DeviceClassHost is also 1, a host gets bg_item_temp, and a separate DeviceClassHost case
		// cannot be added without a duplicate-label compile error.
		case 2:
			color = R.color.bg_item_sun;
			break;
		case 1:
			color = R.color.bg_item_temp;
			break;
		case 0:
			color = R.color.bg_item_term;
			break;
		case DeviceClassLeakWater:
			color = R.color.bg_item_warning;
			break;
		case DeviceClassLeakWaterHeart:
			color = R.color.bg_item_warning;
			break;
		case DeviceClassLeakWaterLongPowerSupply:
			color = R.color.bg_item_warning;
			break;
		case DeviceClassMagnet:
			color = R.color.bg_item_warning;
			break;
		case DeviceClassMagnetHeart:
			color = R.color.bg_item_warning;
			break;
		case DeviceClassWarning:
			color = R.color.bg_item_warning;
			break;
		case DeviceClassSmoke:
			color = R.color.bg_item_warning;
			break;
		case 2001:
			color = R.color.bg_item_remote;
			break;
		}
		return color;
	}

	/**
	 * Shows or hides the soft keyboard; a null context does nothing. When opening, et is only
	 * focused if given; when closing, et supplies the window token, so with a null et nothing is
	 * hidden.
	 */
	public static void jpManager(Context context, EditText et, boolean open) {
		if (context != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (open) {
				// toggleSoftInput flips the keyboard's current state rather than forcing it on, so
				// calling this with open true while the keyboard is already up can hide it.
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (et != null) {
					et.requestFocus();
				}
			} else {
				if (et != null) {
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					et.clearFocus();
				}

			}
		}
	}

	/**
	 * Maps only the odd levels 1, 3, 5, 7 and 9 to descriptive strings; any other value, such as 4
	 * or 10, returns an empty string.
	 */
	public static String getSunDsc(int sun) {
		String dsc = "";
		switch (sun) {
		case 9:
			dsc = RuicherApplication.getInstance().getString(R.string.henliang);
			break;
		case 7:
			dsc = RuicherApplication.getInstance().getString(R.string.liang);
			break;
		case 5:
			dsc = RuicherApplication.getInstance().getString(R.string.shushi);
			break;
		case 3:
			dsc = RuicherApplication.getInstance().getString(R.string.an);
			break;
		case 1:
			dsc = RuicherApplication.getInstance().getString(R.string.henan);
			break;

		}
		return dsc;
	}

	public static boolean loadUserPhotoState = true;
	public static void loadUserPhoto(final BaseFragment frag,
			final ImageView headView) {
		// Nothing is loaded without a logged-in user record that has a non-empty icon name;
		// headView then keeps whatever it showed.
		if (UserManager.userInfo == null
				|| StringUtil.isEmpty(UserManager.userInfo.getIcon())) {
			return;
		}
		final String pathFile = RuicherConfig.FILE_USER_PHOTO;

		final String fileName = UserManager.userInfo.getIcon();
		// A name containing either scheme anywhere, not only at the start, is treated as a web
		// address and handed to Picasso, which shows reg_photo while loading and on error.
		if (fileName.contains("http://") || fileName.contains("https://")) {
			Picasso.with(RuicherApplication.getInstance()).load(fileName)
					.transform(new CircleTransform())
					.placeholder(R.mipmap.reg_photo)
					.error(R.mipmap.reg_photo)
					.into(headView);

		} else {
			final String serverPath = RuicherConfig.FTP_PATH;
			// Otherwise the icon value is a file name, cached under FILE_USER_PHOTO and requested
			// from FTP_PATH when missing; both paths are joined with File.separator.
			final String localPhotoPath = pathFile + File.separator + fileName;
			LogUtils.d(TAG, "localPhotoPath = " + localPhotoPath);

			// A cached copy is shown through Picasso with the same circle transform and
			// placeholders as the web case, and no download starts.
			boolean isFileExists = FileUtils.isFileExist(localPhotoPath);
			if (isFileExists) { // 若已存在本地
				File fileImg = new File(localPhotoPath);
				Picasso.with(RuicherApplication.getInstance()).load(fileImg)
						.transform(new CircleTransform())
						.placeholder(R.mipmap.reg_photo)
						.error(R.mipmap.reg_photo)
						.into(headView);
			} else {
				// Allows one download at a time. While one runs, calls that find no local file
				// leave headView unchanged. The flag goes back to true on the success step, the
				// failure step, the missing-file step or an exception; other progress steps leave
				// it as it is.
				if (loadUserPhotoState) {
					loadUserPhotoState = false;
					new Thread() {
						public void run() {
							FtpUtil ftpUtil = new FtpUtil();
							// Runs on the worker thread before the download, so creating the
							// directory also stays off the UI thread.
							FileUtils.creatSDDir(pathFile);
							try {
								ftpUtil.downloadSingleFile(serverPath, pathFile
										+ File.separator, fileName,
										new FtpUtil.DownLoadProgressListener() {
											@Override
											public void onDownLoadProgress(
													String currentStep,
													long downProcess, File file) {
												// Steps are matched by exact text, so these literals
												// must stay identical to the step strings the
												// listener receives.
												if (currentStep
														.equals("ftp文件下载成功")) {
													loadUserPhotoState = true;
													frag.getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															LogUtils.d(TAG, "下载完成加载本地头像：" + localPhotoPath);
															// The downloaded file is decoded straight into the
															// view, so this path shows the photo without
															// CircleTransform, unlike the Picasso paths;
															// decodeFile returns null for an undecodable file,
															// which clears the view.
															Bitmap bm = BitmapFactory.decodeFile(localPhotoPath);
															headView.setImageBitmap(bm);
															// Four preference keys are stored as the string
															// "true", not as a boolean, after every successful
															// download.
															SharedPreferencesUtil.saveData(frag.getActivity(), "changeUserInfoSlideMenu", "true");
															SharedPreferencesUtil.saveData(frag.getActivity(), "changeUserInfoFragTabControl", "true");
															SharedPreferencesUtil.saveData(frag.getActivity(), "changeUserInfoMsgCenterTabControl", "true");
															SharedPreferencesUtil.saveData(frag.getActivity(), "changeUserFragTabControl", "true");
														}
													});
												} else if (currentStep.equals("ftp文件下载失败")
														|| currentStep.equals("ftp上文件不存在")) {
													loadUserPhotoState = true;
												}
											}
										});
							} catch (Exception e) {
								loadUserPhotoState = true;
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
		}

	}

	/**
	 * Same flow as loadUserPhoto but for url, using RectangleTransform and the reservation paths.
	 * There is no flag here, so each call without a local copy starts its own download.
	 */
	public static void loadPhoto(final ImageView headView, final String url) {
		// A url that StringUtil.isEmpty rejects returns at once, leaving headView unchanged.
		if (StringUtil.isEmpty(url)) {
			return;
		}
		final String pathFile = RuicherConfig.FILE_RESERVATION_PHOTO;

		String fileName = url;
		// Web addresses go to Picasso with RectangleTransform and loading_default as both
		// placeholder and error image.
		if (fileName.contains("http://") || fileName.contains("https://")) {
			Picasso.with(RuicherApplication.getInstance()).load(fileName)
					.transform(new RectangleTransform())
					.placeholder(R.mipmap.loading_default)
					.error(R.mipmap.loading_default)
					.into(headView);
		} else {
			// Other values are file names under FILE_RESERVATION_PHOTO, requested from
			// FTP_PATH_RESERVATION when no cached copy exists.
			final String serverPath = RuicherConfig.FTP_PATH_RESERVATION;
			final String localPhotoPath = pathFile + File.separator + fileName;
			LogUtils.d(TAG, "localPhotoPath = " + localPhotoPath);

			boolean isFileExists = FileUtils.isFileExist(localPhotoPath);
			if (isFileExists) { // 若已存在本地
				File fileImg = new File(localPhotoPath);
				Picasso.with(RuicherApplication.getInstance()).load(fileImg)
						.transform(new RectangleTransform())
						.placeholder(R.mipmap.loading_default)
						.error(R.mipmap.loading_default)
						.into(headView);
			} else {
				new Thread() {
					public void run() {
						FtpUtil ftpUtil = new FtpUtil();
						FileUtils.creatSDDir(pathFile);
						try {
							ftpUtil.downloadSingleFile(serverPath, pathFile
									+ File.separator, fileName,
									new FtpUtil.DownLoadProgressListener() {
										@Override
										public void onDownLoadProgress(
												String currentStep,
												long downProcess, File file) {
											if (currentStep
													.equals("ftp文件下载成功")) {
												// The decoded photo is posted through whatever
												// RuicherManager.currentActivity() returns when the
												// download succeeds, since this method receives no
												// activity or fragment.
												RuicherManager.currentActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														LogUtils.d(TAG, "下载完成加载本地头像：" + localPhotoPath);
														Bitmap bm = BitmapFactory.decodeFile(localPhotoPath);
														headView.setImageBitmap(bm);
													}
												});
											} else if (currentStep
													.equals("ftp文件下载失败")) {
											}
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		}

	}

	/**
	 * Builds a default remote-control name: the yaokongqi string followed by the current time in
	 * tenths of a second, written as upper-case hex.
	 */
	public static String getRemoteControlName() {
		String name = RuicherApplication.getInstance().getString(R.string.yaokongqi);

		// Only the first 16 characters, 0-9 and A-F, are reachable because radix is 16.
		final char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
				'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'R', 'S',
				'T', 'U', 'W', 'X', 'Y', 'Z' };

		{
			// charPos starts one past the end of the 32-char buffer and moves left as digits are
			// written; a long needs at most 16 hex digits, so the buffer is large enough.
			int charPos = 32;
			int radix = 16;
			long i = System.currentTimeMillis() / 100;
			{
				long num = i;
				int digit = 0;
				if (num < 0) {
					// Shifts a negative count up by 2^32, which is 2 * Integer.MAX_VALUE + 2, so
					// it prints as an unsigned 32-bit value.
					num += ((long) Integer.MAX_VALUE) + ((long) Integer.MAX_VALUE) + 2;
				}
				char[] buf = new char[32];
				{
					// Digits come out least significant first and are stored right to left.
					// Tracing 300: 300 % 16 = 12 writes C, 18 % 16 = 2 writes 2, the loop stops at
					// 1, the final step writes 1, giving "12C".
					while (num / radix > 0) {
						digit = (int) (num % radix);
						buf[--charPos] = digits[digit];
						num /= radix;
					}

					digit = (int) (num % radix);
					buf[--charPos] = digits[digit];
				}

				// Only the filled tail of the buffer, from charPos to the end, becomes the string.
				String ss = new String(buf, charPos, (32 - charPos));
				return name + ss;
			}
		}
	}

	/**
	 * Parses an even-length hex string, two characters per byte, upper or lower case; an odd
	 * length returns null, an empty string returns an empty array, and a non-hex pair throws
	 * NumberFormatException.
	 */
	public static byte[] hexString2Bytes(String hexString)

	{
		if (hexString.length() % 2 != 0) {
			return null;
		}

		byte[] bytes = new byte[hexString.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int s = Integer.valueOf(hexString.substring(i * 2, i * 2 + 2), 16);
			// The parsed value 0-255 is narrowed to a signed byte: "7f" gives 127, "ff" gives -1.
			bytes[i] = (byte) s;

		}
		return bytes;
	}

	/**
	 * 当前版本的优先级高低，false就不用更新。
	 */
	public static boolean isNeedUpdateByPri(int newPri, int oldPri) {
		return true;
	}

	/**
	 * Cached on the first RockPhone call from that call's context and reused by every later call.
	 */
	public static Vibrator vibrator = null;

	/**
	 * True for one second after each vibration starts; RockPhone sets it and its timer thread
	 * clears it.
	 */
	public static boolean isRocking = false;

	@SuppressWarnings("deprecation")
	public static void RockPhone(Context context) {
		if (!isRocking) {
			try {
				if (vibrator == null) {
					// The literal "vibrator" is the value of Context.VIBRATOR_SERVICE.
					vibrator = (Vibrator) context.getSystemService("vibrator");
				}

				vibrator.vibrate(400);
				isRocking = true;

				new Thread() {
					@Override
					public void run() {
						try {
							// The sleep outlasts the 400 ms vibration, so the one-second window
							// also covers 600 ms after the vibration ends.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The flag is cleared even if the sleep is interrupted, since the catch
						// only logs.
						isRocking = false;
					};
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Lets callers check the same one-second window RockPhone uses to drop repeat calls.
	 */
	public static boolean phoneIsRocking() {
		return isRocking;
	}

	/**
	 * Maps a single digit 0-9 to its numeral image; any other value, such as 10 or -1, returns 0.
	 */
	public static int getNumIcon(int num) {
		int numRes = 0;
		switch (num) {
		case 0:
			numRes = R.mipmap.num0;
			break;
		case 1:
			numRes = R.mipmap.num1;
			break;
		case 2:
			numRes = R.mipmap.num2;
			break;
		case 3:
			numRes = R.mipmap.num3;
			break;
		case 4:
			numRes = R.mipmap.num4;
			break;
		case 5:
			numRes = R.mipmap.num5;
			break;
		case 6:
			numRes = R.mipmap.num6;
			break;
		case 7:
			numRes = R.mipmap.num7;
			break;
		case 8:
			numRes = R.mipmap.num8;
			break;
		case 9:
			numRes = R.mipmap.num9;
			break;
		}

		return numRes;
	}

	/**
	 * 格式化协议包名称，去除中文和不规则字符
	 */
	public static String formatProtoName(String protoName) {
		// Keeps only ASCII letters and digits, '.', '-' and '_', in their original order; for
		// example "my proto#1.0" becomes "myproto1.0". A null name throws NullPointerException,
		// and a name with no allowed characters returns an empty string.
		String pm = "";

		for (int i = 0; i < protoName.length(); i++)
		{
			char c = protoName.charAt(i);

			if ((c >= 'a') && (c <= 'z') || ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9'))
					|| (c == '.') || (c == '-') || (c == '_')) {
				pm += c;
			}

		}
		return pm;
	}

	/**
	 * Operation names indexed by operation number: indices 0-29 come from string resources and
	 * 30-40 are fixed literals, 41 entries in all. As a static initialiser it runs when Utils is
	 * first loaded, so RuicherApplication.getInstance() must already be set then, and the resource
	 * strings keep the locale active at that moment.
	 */
	private static final String[] OPERATION = {
			RuicherApplication.getInstance().getString(R.string.operation0),
			RuicherApplication.getInstance().getString(R.string.operation1),
			RuicherApplication.getInstance().getString(R.string.operation2),
			RuicherApplication.getInstance().getString(R.string.operation3),
			RuicherApplication.getInstance().getString(R.string.operation4),
			RuicherApplication.getInstance().getString(R.string.operation5),
			RuicherApplication.getInstance().getString(R.string.operation6),
			RuicherApplication.getInstance().getString(R.string.operation7),
			RuicherApplication.getInstance().getString(R.string.operation8),
			RuicherApplication.getInstance().getString(R.string.operation9),
			RuicherApplication.getInstance().getString(R.string.operation10),
			RuicherApplication.getInstance().getString(R.string.operation11),
			RuicherApplication.getInstance().getString(R.string.operation12),
			RuicherApplication.getInstance().getString(R.string.operation13),
			RuicherApplication.getInstance().getString(R.string.operation14),
			RuicherApplication.getInstance().getString(R.string.operation15),
			RuicherApplication.getInstance().getString(R.string.operation16),
			RuicherApplication.getInstance().getString(R.string.operation17),
			RuicherApplication.getInstance().getString(R.string.operation18),
			RuicherApplication.getInstance().getString(R.string.operation19),
			RuicherApplication.getInstance().getString(R.string.operation20),
			RuicherApplication.getInstance().getString(R.string.operation21),
			RuicherApplication.getInstance().getString(R.string.operation22),
			RuicherApplication.getInstance().getString(R.string.operation23),
			RuicherApplication.getInstance().getString(R.string.operation24),
			RuicherApplication.getInstance().getString(R.string.operation25),
			RuicherApplication.getInstance().getString(R.string.operation26),
			RuicherApplication.getInstance().getString(R.string.operation27),
			RuicherApplication.getInstance().getString(R.string.operation28),
			RuicherApplication.getInstance().getString(R.string.operation29),
			"语音控制关闭",
			"语音控制打开",
			"语音控制停止",
			"语音控制",
			"控制电动窗帘",
			"定时控制电动窗帘",
			"添加自定义遥控器按键",
			"删除自定义遥控器按键",
			"设备上线",
			"设备离线",
			"定时控制自定义遥控器"
	};

	public static String logStringCache;

	/**
	 * Bounds-checked lookup into OPERATION: 0 through 40 return an entry, and anything else
	 * returns the unknown-operation text.
	 */
	public static String getOperationDsc(int postion) {
		if ((postion >= 0) && (postion < OPERATION.length)) {
			return OPERATION[postion];
		}
		return "未知操作";
	}

	/**
	 * Turns one operation record into a log sentence. Operations 0 and 1 are phrased according to
	 * the info field; every other known number has its own phrasing, usually the nickname in
	 * brackets, a fixed action text and the info value; unknown numbers go through the OPERATION
	 * table; and an empty result falls back to the raw fields. deviceName is bracketed into the
	 * sentence where the phrasing names the target device.
	 */
	public static String getOperationDsc(int deviceClass, String deviceName, PBMessage.Record rec) {
		String dsc = "";
		// A record without an operation is treated as operation 0, so it takes the on/off branch,
		// but the info "1", info "2" and empty-info wordings then add no on or off word because
		// those appends check hasOperation.
		int oper = 0;
		if (rec.hasOperation()) {
			oper = rec.getOperation();
		}

		if ((oper == 0) || (oper == 1)) {
			if ((rec.hasInfo()) && (!StringUtil.isEmpty(rec.getInfo()))) {
				// Info "1" reads as the device being switched: for operation 1 and device "Lamp"
				// the text is " [Lamp] ", then the bei string, then the open string.
				if (rec.getInfo().equals("1"))
				{
					dsc = dsc + " [" + deviceName + "] ";
					dsc = dsc + RuicherApplication.getInstance().getString(R.string.bei);
					if (rec.hasOperation()) {
						if (rec.getOperation() == 0) {
							dsc = dsc + RuicherApplication.getInstance().getString(R.string.close);
						} else if (rec.getOperation() == 1) {
							dsc = dsc + RuicherApplication.getInstance().getString(R.string.open);
						}
					}
				} else if (rec.getInfo().equals("2")) {
					// Info "2" is a card use: the card text, then close or open, then the device
					// name in brackets.
					dsc = dsc + RuicherApplication.getInstance().getString(R.string.user_use_card);
					if (rec.hasOperation()) {
						if (rec.getOperation() == 0) {
							dsc = dsc + RuicherApplication.getInstance().getString(R.string.close);
						} else if (rec.getOperation() == 1) {
							dsc = dsc + RuicherApplication.getInstance().getString(R.string.open);
						}
					}

					dsc = dsc + " [" + deviceName + "] ";
				} else if (rec.getInfo().equals("3")) {
					// For info "3" and "4" the nickname is named and any operation other than 0
					// selects the second wording; any other non-empty info is quoted as what the
					// nickname used to switch the device on.
					if (rec.getOperation() == 0) {
						dsc = dsc + " [" + rec.getNickname() + "] " + RuicherApplication.getInstance().getString(R.string.close) + " 激光";
					} else {
						dsc = dsc + " [" + rec.getNickname() + "] " + RuicherApplication.getInstance().getString(R.string.open) + " 激光";
					}
				} else if (rec.getInfo().equals("4")) {
					if (rec.getOperation() == 0) {
						dsc = dsc + " [" + rec.getNickname() + "] 切换 旋转轴";
					} else {
						dsc = dsc + " [" + rec.getNickname() + "] 切换 Y轴";
					}
				} else
					dsc = dsc + " [" + rec.getNickname() + "] 使用 [" + rec.getInfo() + "] 开启设备";
			} else {
				// With no info the sentence is nickname, close or open, then the device, for
				// example " [user] " + open + " [Lamp] ".
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				if (rec.hasOperation()) {
					if (rec.getOperation() == 0) {
						dsc = dsc + RuicherApplication.getInstance().getString(R.string.close);
					}else if (rec.getOperation() == 1) {
						dsc = dsc + RuicherApplication.getInstance().getString(R.string.open);
					}
				}
				dsc = dsc + " [" + deviceName + "] ";
			}

		}
		else {
			// The branches below are tested in sequence, each number having one fixed phrasing; a
			// number matched by none reaches the OPERATION-table wording at the end.
			if (oper == 5) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.hulue);
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.dingshirenwu);
			} else if (oper == 3) {
				// Operation 3 writes text only when a nickname is present; without one dsc stays
				// empty and the raw-field fallback below builds the line.
				if (rec.hasNickname()) {
					if (rec.hasNickname()) {
						dsc = dsc + " [" + rec.getNickname() + "] ";
					}

					dsc = dsc + RuicherApplication.getInstance().getString(R.string.zhiding);

					if (rec.hasInfo())
						dsc = dsc + " [" + rec.getInfo() + "] ";
					dsc = dsc + RuicherApplication.getInstance().getString(R.string.dingshirenwu);
				}
			} else if (oper == 12) {
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.dingshiguanbi);
				dsc = dsc + " [" + deviceName + "] ";
			} else if (oper == 11) {
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.dingshidakai);
				dsc = dsc + " [" + deviceName + "] ";
			} else if (oper == 15) {
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.changjingkongzhi);
				dsc = dsc + " [" + deviceName + "] ";
			} else if (oper == 22) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}

				dsc = dsc + RuicherApplication.getInstance().getString(R.string.dakai);

				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.dingshirenwu);
			} else if (oper == 21) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}

				dsc = dsc + RuicherApplication.getInstance().getString(R.string.bangdingdianshijiyaokongqi);

				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
			} else if (oper == 20) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.xiugaikongzhima);
			} else if (oper == 19) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}

				dsc = dsc + RuicherApplication.getInstance().getString(R.string.jiang) + deviceName + RuicherApplication.getInstance().getString(R.string.yidongzhi);

				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
			} else if (oper == 18) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.dakaibaojing);
			} else if (oper == 17) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.guanbibaojing);
			} else if (oper == 16) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.xiugaitubiao);
			} else if (oper == 14) {
				if (rec.hasNickname())
					dsc = dsc + " [" + rec.getNickname() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.kongzhishebei);
			} else if (oper == 13) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.tianjiayaokongqi);
			} else if (oper == 9) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.tianjiagaishebei);
			} else if (oper == 8) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.xiugaidingshimingchengwei);
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
			} else if (oper == 7) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.xiugaimingchengwei);
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
			} else if (oper == 6) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.delete);
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.dingshirenwu);
			} else if (oper == 23) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.kongzhishebei);
			} else if (oper == 24) {
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.zhixingdingshicaozuo);
			} else if (oper == 25) {
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.chufabaojing);
			} else if (oper == 27) {
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.kongzhishebei);
			} else if (oper == 28) {
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.baojingjiechu);
			} else if (oper == 30) {
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.yuyinzhushouguanbi);
				dsc = dsc + " [" + deviceName + "] ";
			} else if (oper == 31) {
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.yuyinzhushou);
				dsc = dsc + " [" + deviceName + "] ";
			} else if (oper == 32) {
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.yuyinzhoushuyidong);
				dsc = dsc + " [" + deviceName + "] ";
			} else if (oper == 33) {
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.yuyinzhushoukongzhishebei);
			} else if (oper == 34) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.kongzhidiandongchuanglian);
			} else if (oper == 35) {
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.dingshikongzhi);
				dsc = dsc + " [" + deviceName + "] ";
			} else if (oper == 36) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.tianjia);
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.anjian);
			} else if (oper == 37) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.delete);
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.anjian);
			} else if (oper == 40) {
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.dingshikongzhishebei);
			} else if (oper == 41) {
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.changjingdakai);
				dsc = dsc + " [" + deviceName + "] ";
			} else if (oper == 42) {
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + RuicherApplication.getInstance().getString(R.string.changjingguanbi);
				dsc = dsc + " [" + deviceName + "] ";
			} else if (oper == 43) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + "创建房屋";
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
			} else if (oper == 44) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + "修改房屋名称为";
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
			} else if (oper == 45) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + "创建场景";
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
			} else if (oper == 46) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + "修改场景";
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
			}else if (oper == 47) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + "修改场景名称为";
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
			} else if (oper == 48) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + "删除场景";
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
			} else if (oper == 49) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + "打开场景";
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
			} else if (oper == 50) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + "关闭场景";
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
			}else if (oper == 59) {
				if (rec.hasNickname()) {
					dsc = dsc + " [" + rec.getNickname() + "] ";
				}
				dsc = dsc + "修改";
				if (rec.hasInfo())
					dsc = dsc + " [" + rec.getInfo() + "] ";
				dsc = dsc + "开锁密码";
			} else if (oper == 60) {
				dsc = dsc + "请求远程开锁";
			} else if (oper == 61) {
				dsc = dsc + "通道锁状态";
			} else if (oper == 62) {
				dsc = dsc + "低电量报警";
			} else if (oper == 63) {
				dsc = dsc + "撬锁报警";
			}  else if (oper == 64) {
				dsc = dsc + "[" + rec.getNickname() + "]链接设备蓝牙";
			} else if (oper == 65) {
				dsc = dsc + "[" + rec.getNickname() + "]清空电气参数";
			} else if (oper == 66) {
				// Operations 66 and 68 insert the user in brackets only when info is non-empty;
				// otherwise the sentence names no user.
				dsc = dsc + "用户" + (rec.hasInfo()&&!StringUtil.isEmpty(rec.getInfo())? "[" + rec.getInfo() + "]":"") + "使用密码开锁";
			} else if (oper == 67) {
				if(rec.hasInfo()&&!StringUtil.isEmpty(rec.getInfo())) {
					dsc = dsc + "用户[" + rec.getInfo() + "]使用卡开锁";
				} else {
					dsc = dsc + "用户使用卡开锁";
				}
			} else if (oper == 68) {
				dsc = dsc + "用户" + (rec.hasInfo()&&!StringUtil.isEmpty(rec.getInfo())? "[" + rec.getInfo() + "]":"") + "使用指纹开锁";
			} else if (oper == 69) {
				dsc = dsc + "警情开锁";
			} else if (oper == 70) {
				dsc = dsc + "门已关闭";
			} else if (oper == 71) {
				dsc = dsc + "非正常开门错误超过5次";
			} else if (oper == 72) {
				dsc = dsc + "非法闯入";
			} else if (oper == 73) {
				dsc = dsc + "远程开锁成功";
			} else if (oper == 74) {
				dsc = dsc + "[" + rec.getNickname() + "]";
				if(rec.hasInfo()&&!StringUtil.isEmpty(rec.getInfo())) {
					// The match ignores case, so "bluetooth" also selects the Bluetooth wording;
					// any other or empty info reads as a remote failure.
					if(rec.getInfo().equalsIgnoreCase("BLUETOOTH")) {
						dsc = dsc + "蓝牙开锁失败";
					} else {
						dsc = dsc + "远程开锁失败";
					}
				} else {
					dsc = dsc + "远程开锁失败";
				}
			} else if (oper == 75) {
				// Only info equal to "ON", in any case, gives the unlocking text; anything else,
				// empty included, gives the locked text. Operation 76 follows the same rule.
				if(rec.hasInfo()&&!StringUtil.isEmpty(rec.getInfo())) {
					if(rec.getInfo().equalsIgnoreCase("ON")) {
						dsc = dsc + "方舌解锁";
					} else {
						dsc = dsc + "方舌上锁";
					}
				} else {
					dsc = dsc + "方舌上锁";
				}
			} else if (oper == 76) {
				if(rec.hasInfo()&&!StringUtil.isEmpty(rec.getInfo())) {
					if(rec.getInfo().equalsIgnoreCase("ON")) {
						dsc = dsc + "解除反锁";
					} else {
						dsc = dsc + "门已反锁";
					}
				} else {
					dsc = dsc + "门已反锁";
				}
			} else if (oper == 77) {
				dsc = dsc + "钥匙开门";
			} else if (oper == 78) {
				dsc = dsc + "斜舌触发";
			} else if (oper == 79) {
				dsc = dsc + "[" + rec.getNickname() + "]蓝牙开锁";
			} else if (oper == 80) {
				dsc = dsc + "[" + rec.getNickname() + "]添加[" + rec.getInfo() + "]预约";
			} else if (oper == 81) {
				try {
					// Info is split on '/', the first part placed before the change word and the
					// second in brackets, so "a/b" names both. With no '/', str[1] throws, the
					// catch logs it, dsc stays empty and the raw-field fallback builds the line.
					String[] str = rec.getInfo().split("/");
					dsc = dsc + "[" + rec.getNickname() + "] 将" + str[0] + "修改为[" + str[1] + "]预约";
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (oper == 82) {
				dsc = dsc + "[" + rec.getNickname() + "]删除[" + rec.getInfo() + "]预约";
			} else if (oper == 83) {
				dsc = dsc + "[" + rec.getNickname() + "] [" + rec.getInfo() + "] 预约";
			}  else if (oper == 84) {
				dsc = dsc + "[" + rec.getNickname() + "]恢复出厂设置";
			} else if (oper == 85) {
				dsc = dsc + "添加用户[" + rec.getInfo() + "]";
			} else if (oper == 86) {
				dsc = dsc + "删除用户[" + rec.getInfo() + "]";
			} else if (oper == 87) {
				dsc = dsc + "修改参数";
			} else if (oper == 88) {
				dsc = dsc + "进入设置模式";
			} else if (oper == 89) {
				dsc = dsc + "用户[" + rec.getInfo() + "]使用密码开门";
			} else if (oper == 90) {
				dsc = dsc + "用户[" + rec.getInfo() + "]使用卡开门";
			} else if (oper == 91) {
				dsc = dsc + "用户[" + rec.getInfo() + "]使用指纹开门";
			} else if (oper == 92) {
				dsc = dsc + "用户[" + rec.getInfo() + "]被胁迫使用指纹开门";
			} else if (oper == 93) {
				dsc = dsc + "用户[" + rec.getInfo() + "]被胁迫使用密码开门";
			} else if (oper == 94) {
				dsc = dsc + "火焰报警触发";
			} else if (oper == 95) {
				dsc = dsc + "火焰报警解除";
			} else if (oper == 96) {
				dsc = dsc + "水流报警触发";
			} else if (oper == 97) {
				dsc = dsc + "水流报警解除";
			} else if (oper == 98) {
				dsc = dsc + "舱门打开";
			}else if (oper == 99) {
				dsc = dsc + "舱门关闭";
			}else if (oper == 100) {
				dsc = dsc + "关闭设备电源";
			}else if (oper == 101) {
				dsc = dsc + "[" + rec.getNickname() + "]断开蓝牙链接";
			}else if (oper == 102) {
				dsc = dsc + "[" + rec.getNickname() + "]修改延时关闭设备时间为[" + rec.getInfo() + "]秒";
			} else if (oper == 103) {
				dsc = dsc + "遥控器开锁";
			} else if (oper == 104) {
				dsc = dsc + "忘拔钥匙";
			} else if (oper == 105) {
				dsc = dsc + "使用特斯拉干扰器破坏门锁";
			} else if (oper == 106) {
				dsc = dsc + "钥匙开门异常报警";
			} else if (oper == 107) {
				dsc = dsc + "注册密码用户 [" + rec.getInfo() + "]";
			} else if (oper == 108) {
				dsc = dsc + "删除密码用户 [" + rec.getInfo() + "]";
			} else if (oper == 109) {
				dsc = dsc + "注册指纹用户 [" + rec.getInfo() + "]";
			} else if (oper == 110) {
				dsc = dsc + "删除指纹用户 [" + rec.getInfo() + "]";
			} else if (oper == 111) {
				dsc = dsc + "注册卡用户 [" + rec.getInfo() + "]";
			} else if (oper == 112) {
				dsc = dsc + "删除卡用户 [" + rec.getInfo() + "]";
			} else if (oper == 113) {
				dsc = dsc + "添加遥控器";
			} else if (oper == 114) {
				dsc = dsc + "删除遥控器";
			} else if (oper == 115) {
				dsc = dsc + "[" + rec.getNickname() + "]设置临时密码";
			} else if (oper == 116) {
				dsc = dsc + "临时密码开门";
			} else if (oper == 117) {
				dsc = dsc + "异常关闭";
			} else if (oper == 118) {
				dsc = dsc + "[" + rec.getInfo() + "] 预约失效";
			} else if (oper == 119) {
				dsc = dsc + "[" + rec.getNickname() + "] 修改预约展示配置";
			} else if (oper == 120) {
				dsc = dsc + "系统 [" + rec.getInfo() + "] 预约";
			} else {
				// Reached for numbers with no branch above, such as 2, 26, 38 or 121; the first
				// wording needs info "1" and an operation below 2, otherwise the second wording is
				// used.
				if (!com.pelsatra.ruicher.util.StringUtil.isEmpty(rec.getInfo())&&rec.getInfo().equals("1")&&rec.getOperation()<2) {
					dsc = RuicherApplication.getInstance().getString(R.string.shoudongcaozuo) + deviceName + " ， " + getOperationDsc(rec.getOperation()) + RuicherApplication.getInstance().getString(R.string.caozuo);
				}else{
					// Operation 38 reads OPERATION[38], one of the literal entries; 121 or above
					// lies outside OPERATION, so getOperationDsc(int) supplies the
					// unknown-operation text.
					dsc = rec.getNickname() + RuicherApplication.getInstance().getString(R.string.to) + deviceName + RuicherApplication.getInstance().getString(R.string.zhixingle) + getOperationDsc(rec.getOperation()) + RuicherApplication.getInstance().getString(R.string.caozuo);
				}
			}
		}

		// Last resort when no branch produced text: the raw nickname, info and operation number
		// are joined without separators and logged as an error, so nickname "u", no info and
		// operation 81 give "uoperation[81] ".
		if (StringUtil.isEmpty(dsc)) {
			if (rec.hasNickname())
				dsc = dsc + rec.getNickname();
			if (rec.hasInfo())
				dsc = dsc + rec.getInfo();
			if (rec.hasOperation())
				dsc = dsc + "operation[" + rec.getOperation() + "] ";
			LogUtils.e(TAG, "日志未解析出来：" + dsc);
		}
		return dsc;
	}

	/**
	 * Returns the label for remote types 1 to 6; any other type gets the same label as type 1.
	 */
	public static String getDeviceYDsc(int type) {
		String dsc = RuicherApplication.getInstance().getString(R.string.ruicheryaokongqi);
		switch (type) {
		case 1:
			dsc = RuicherApplication.getInstance().getString(R.string.ruicheryaokongqi);
			break;
		case 2:
			dsc = RuicherApplication.getInstance().getString(R.string.ruicherdianshijiyaokongqi);
			break;
		case 3:
			dsc = RuicherApplication.getInstance().getString(R.string.ruicherjidingheyaokong);
			break;
		case 4:
			dsc = RuicherApplication.getInstance().getString(R.string.ruicherwangluojidingheyaokong);
			break;
		case 5:
			dsc = RuicherApplication.getInstance().getString(R.string.ruicherzidingyiyaokong);
			break;
		case 6:
			dsc = RuicherApplication.getInstance().getString(R.string.touyingyiyaokongqi);
			break;
		}
		return dsc;
	}

	/**
	 * Label lookup per device class; unlisted classes, DeviceClassSDK among them, get the qita
	 * string. Several classes share one label: all three leak-water classes use
	 * DeviceClassLeakWater and all three magnetic-lock classes use cilisuo.
	 */
	public static String getDeviceDsc(int deviceClass) {
		String dsc = RuicherApplication.getInstance().getString(R.string.qita);
		switch (deviceClass) {
		case DeviceClassHost:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassHost);
			break;
		case DeviceClassSinglePlug:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassSinglePlug);
			break;
		case DeviceClassSingleSwitch:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassSingleSwitch);
			break;
		case DeviceClassInfrared:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassInfrared);
			break;
		case DeviceClassNightLight:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassNightLight);
			break;
		case DeviceClassLeakWater:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassLeakWater);
			break;
		case DeviceClassLeakWaterHeart:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassLeakWater);
			break;
		case DeviceClassLeakWaterLongPowerSupply:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassLeakWater);
			break;
		case DeviceClassMagnet:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassMagnet);
			break;
		case DeviceClassMagnetHeart:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassMagnet);
			break;
		case DeviceClassThreeWaySwitch:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassThreeWaySwitch);
			break;
		case DeviceClassFourWaySwitch:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassFourWaySwitch);
			break;
		case DeviceClassOpen:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassOpen);
			break;
		case DeviceClassVideoOther:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassVideoOther);
			break;
		case DeviceClassVideo:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassVideo);
			break;
		case DeviceClassTwoWaySwitch:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassTwoWaySwitch);
			break;
		case DeviceClassVoice:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassVoice);
			break;
		case DeviceClassValve:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassValve);
			break;
		case DeviceClassWarning:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassWarning);
			break;
		case DeviceClassCurtains:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassCurtains);
			break;
		case DeviceClassTouchSwitch:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassTouchSwitch);
			break;
		case DeviceClassOpenLowPower:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassOpen);
			break;
		case DeviceClassVideoWSDK:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassVideoOther);
			break;
		case DeviceClassPowerDevice:
			dsc = RuicherApplication.getInstance().getString(R.string.shebeidianyuanguanli);
			break;
		case DeviceClassPowerDeviceBLE:
			dsc = RuicherApplication.getInstance().getString(R.string.shebeidianyuanguanli);
			break;
		case DeviceClassPowerDeviceAlways:
			dsc = RuicherApplication.getInstance().getString(R.string.shebeidianyuanguanli);
			break;
		case DeviceClassBgMusic:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassBgMusic);
			break;
		case DeviceClassDoorLockDingJi:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassDoorLock);
			break;
		case DeviceClassDoorLockHaoLiShi:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassDoorLock);
			break;
		case DeviceClassPowerHouse:
			dsc = RuicherApplication.getInstance().getString(R.string.fangjiandianyuanguanli);
			break;
		case DeviceClassGlassLock:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassDoorLockGlass);
			break;
		case DeviceClassGlassLockDingJi:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassDoorLockGlass);
			break;
		case DeviceClassDoorLockSchool:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassDoorLock);
			break;
		case DeviceClassDoorLockHaoLiShiBle:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassDoorLock);
			break;
		case DeviceClassMagneticLock:
			dsc = RuicherApplication.getInstance().getString(R.string.cilisuo);
			break;
		case DeviceClassMagneticLockSingle:
			dsc = RuicherApplication.getInstance().getString(R.string.cilisuo);
			break;
		case DeviceClassMagneticLockElectric:
			dsc = RuicherApplication.getInstance().getString(R.string.cilisuo);
			break;
		case DeviceClassAurora:
			dsc = RuicherApplication.getInstance().getString(R.string.aurora);
			break;
		case DeviceClassSmoke:
			dsc = RuicherApplication.getInstance().getString(R.string.DeviceClassSmoke);
			break;
		case DeviceClassHce:
			dsc = RuicherApplication.getInstance().getString(R.string.hce_device);
			break;
		}
		return dsc;
	}

	/**
	 * Icon lookup per device class, defaulting to icon_hardware_socket for unlisted classes. Every
	 * lock class listed reuses icon_hardware_magnet, and DeviceClassAurora reuses the power-device
	 * icon.
	 */
	public static int getDeviceIcon(int deviceClass) {
		int rid = R.mipmap.icon_hardware_socket;
		switch (deviceClass) {
		case DeviceClassHost:
			rid = R.mipmap.icon_hardware_socket;
			break;
		case DeviceClassSinglePlug:
			rid = R.mipmap.icon_hardware_switch;
			break;
		case DeviceClassSingleSwitch:
			rid = R.mipmap.icon_hardware_socket;
			break;
		case DeviceClassInfrared:
			rid = R.mipmap.icon_hardware_remote;
			break;
		case DeviceClassNightLight:
			rid = R.mipmap.icon_hardware_nightlight;
			break;
		case DeviceClassLeakWater:
			rid = R.mipmap.icon_hardware_leakwater;
			break;
		case DeviceClassLeakWaterHeart:
			rid = R.mipmap.icon_hardware_leakwater;
			break;
		case DeviceClassLeakWaterLongPowerSupply:
			rid = R.mipmap.icon_hardware_leakwater;
			break;
		case DeviceClassMagnet:
			rid = R.mipmap.icon_hardware_magnet;
			break;
		case DeviceClassMagnetHeart:
			rid = R.mipmap.icon_hardware_magnet;
			break;
		case DeviceClassThreeWaySwitch:
			rid = R.mipmap.icon_hardware_socket;
			break;
		case DeviceClassFourWaySwitch:
			rid = R.mipmap.icon_hardware_socket;
			break;
		case DeviceClassOpen:
			rid = R.mipmap.icon_hardware_open;
			break;
		case DeviceClassVideoOther:
			rid = R.mipmap.icon_hardware_video;
			break;
		case DeviceClassVideo:
			rid = R.mipmap.icon_hardware_video;
			break;
		case DeviceClassTwoWaySwitch:
			rid = R.mipmap.icon_hardware_socket;
			break;
		case DeviceClassVoice:
			rid = R.mipmap.icon_hardware_voice;
			break;
		case DeviceClassValve:
			rid = R.mipmap.icon_hardware_valve;
			break;
		case DeviceClassWarning:
			rid = R.mipmap.icon_hardware_warning;
			break;
		case DeviceClassCurtains:
			rid = R.mipmap.icon_hardware_curtains;
			break;
		case DeviceClassOpenLowPower:
			rid = R.mipmap.icon_hardware_open;
			break;
		case DeviceClassVideoWSDK:
			rid = R.mipmap.icon_hardware_video;
			break;
		case DeviceClassPowerDevice:
			rid = R.mipmap.icon_hardware_power_device;
			break;
		case DeviceClassPowerDeviceBLE:
			rid = R.mipmap.icon_hardware_power_device;
			break;
		case DeviceClassPowerDeviceAlways:
			rid = R.mipmap.icon_hardware_power_device;
			break;
		case DeviceClassBgMusic:
			rid = R.mipmap.icon_hardware_bg_music;
			break;
		case DeviceClassDoorLockDingJi:
			rid = R.mipmap.icon_hardware_magnet;
			break;
		case DeviceClassDoorLockHaoLiShi:
			rid = R.mipmap.icon_hardware_magnet;
			break;
		case DeviceClassPowerHouse:
			rid = R.mipmap.icon_hardware_power_house;
			break;
		case DeviceClassGlassLock:
			rid = R.mipmap.icon_hardware_magnet;
			break;
		case DeviceClassGlassLockDingJi:
			rid = R.mipmap.icon_hardware_magnet;
			break;
		case DeviceClassDoorLockSchool:
			rid = R.mipmap.icon_hardware_magnet;
			break;
		case DeviceClassDoorLockHaoLiShiBle:
			rid = R.mipmap.icon_hardware_magnet;
			break;
		case DeviceClassMagneticLock:
			rid = R.mipmap.icon_hardware_magnet;
			break;
		case DeviceClassMagneticLockSingle:
			rid = R.mipmap.icon_hardware_magnet;
			break;
		case DeviceClassMagneticLockElectric:
			rid = R.mipmap.icon_hardware_magnet;
			break;
		case DeviceClassAurora:
			rid = R.mipmap.icon_hardware_power_device;
			break;
		case DeviceClassSmoke:
			rid = R.mipmap.icon_hardware_smoke;
			break;
		case DeviceClassHce:
			rid = R.mipmap.icon_hardware_hce;
			break;
		}
		return rid;
	}

   /**
    * Writes each char as two upper-case hex digits and appends the CRC-16 of the same chars as
    * four more hex digits; for {0x01, 0x03} the result starts with "0103" followed by the CRC.
    */
   public static String qioucrc(char cyr[]) {
       String rs = "";

      for (int i = 0; i < cyr.length; i++) {
    	  char c = cyr[i];
          String st  = Integer.toHexString(c).toUpperCase();

            // Only the low byte of each char is kept: 0x1234 gives "34", 0x41 gives "41", and 0x7
            // becomes "07" by prefixing zeros and keeping the last two.
            if (st.length() > 2) {
                st = st.substring(st.length() - 2, st.length());
            } else {

                for (int k = 0; k < 2; k++) {
                    st = "0" + st;
                }
                st = st.substring(st.length() - 2, st.length());
            }
            rs += st;
        }

        return rs+=qioucrc16(cyr);

	}

	 /*
	  * 本程序是按照bit位运算的方式计算出crc的 对速度有一定的影响 如有必要可以修改 利用数据表来计算crc的 速度更快
	  */
    public static String qioucrc16(char[] buf) // CRC16校验
    {
     // Starts the register at 0xFFFF and feeds each char through calccrc in order; an empty array
     // leaves 0xFFFF, which prints as "FFFF".
     int crc = 0xFFFF;
        for (int i = 0; i < buf.length; i++) {
            crc = calccrc(buf[i], crc);
        }
     // The two bytes are swapped so the low byte prints first: a register of 0x1234 gives crcH
     // 0x34, crcL 0x12 and cc 0x3412, shown as "3412".
     int crcH = (crc & 0x00ff);// crc低位-rc[1]

     int crcL = (crc & 0xff00) / 256;// crc高位-rc[0]

     int cc = (crcH << 8 | crcL) & 0xFFFF;

        String st = Integer.toHexString(cc).toUpperCase();

            if (st.length() > 4) {
                st = st.substring(st.length() - 4, st.length());
            } else {

                // Four zeros are prefixed and the last four characters kept, so 0x3A prints as
                // "003A".
                for (int k = 0; k < 4; k++) {
                    st = "0" + st;
                }
                st = st.substring(st.length() - 4, st.length());
            }


        return st;
    }

    /**
     * One CRC step for one input char: XOR it into the register, then shift right eight times,
     * XOR-ing 0xA001 whenever the bit shifted out was 1; 0xA001 is the bit-reversed form of the
     * 0x8005 polynomial.
     */
    private static int calccrc(char crcbuf, int crc) {
        // The whole 16-bit char is XORed in, so a char above 0xFF also changes the register's high
        // byte, whereas the hex text from qioucrc keeps only its low byte.
        crc = crc ^ crcbuf;
        int chk = 0;
        int i = 0;
        for (i = 0; i < 8; i++) {
            chk = crc & 1;
            crc = (crc >> 1) & 0x7fff;
            if (chk == 1) {
                crc = crc ^ 0xA001;
            }
            crc = crc & 0xffff;
        }
        return (crc);
    }

	/**
	 * Reads the first four bytes as a big-endian int; each byte is masked after shifting so sign
	 * extension from a negative byte cannot spill into the others. {0x00, 0x00, 0x01, 0x02} gives
	 * 258; fewer than four bytes throws ArrayIndexOutOfBoundsException, and bytes past the fourth
	 * are ignored.
	 */
	public static int getByte2Int(byte[] res) {
		int targets = (res[3] & 0xff) | ((res[2] << 8) & 0xff00) // | 表示按位或
				| ((res[1] << 16) & 0xff0000) | ((res[0] << 24) & 0xff000000);
		return targets;
	}

	/**
	 * Inverse of getByte2Int, most significant byte first: 258 gives {0x00, 0x00, 0x01, 0x02} and
	 * -1 gives four 0xFF bytes.
	 */
	public static byte[] intToByteArray(int a) {
		return new byte[] {
		        (byte) ((a >> 24) & 0xFF),
		        (byte) ((a >> 16) & 0xFF),
		        (byte) ((a >> 8) & 0xFF),
		        (byte) (a & 0xFF)
		    };
	}

	/**
	 * XOR checksum of all bytes, seeded with 0x77 and returned as two lower-case hex digits; an
	 * empty array gives "77", and {0x77} gives "00" because the seed cancels out.
	 */
	public static String XorDat(byte[] k)
	{
		byte xrl = 0x77;
		for (int i=0;i<k.length;i++)
		{
			xrl ^= k[i];
		}
		// The & 0xff stops a negative byte from sign-extending into eight hex digits, and the
		// padding below turns a single digit such as "5" into "05".
		String str = Integer.toHexString(xrl&0xff);
		if(str.length()==1){
			return "0"+str;
		}
		return str;
	}

	 /**
     * Convert hex string to byte[]
     * @param hexString the hex string
     * @return byte[]
     */
	public static byte[] hexStringToBytes(String hexString) {
		// Unlike hexString2Bytes, null or empty input returns null and an odd length is accepted
		// by dropping the last character, so "abc" gives the single byte 0xAB; lower case works
		// because the string is upper-cased first.
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// Each pair combines the high digit shifted left four bits with the low digit: "1B"
			// gives 1 << 4 | 11 = 0x1B.
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}
	/**
     * Convert char to byte
     * @param c char
     * @return byte
     */
	public static byte charToByte(char c) {
		// Returns the digit's value 0-15 from its position in the upper-case digit string; any
		// character outside it, lower case included, gives -1.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * Integer percentage of fenzi over fenmu, truncated toward zero: lv(1, 3) is 33 and lv(2, 3)
	 * is 66. A zero denominator returns 0 instead of throwing. fenzi * 100 is int arithmetic, so
	 * fenzi must stay below about 21.4 million for the product to fit.
	 */
	public static int lv(int fenzi, int fenmu) {
		if (fenmu == 0){
			return 0;
		} else {
			return (int) (fenzi * 100 / fenmu);
		}
	}

	 public static String getLineInfo() {
         // Frame 0 of a fresh Throwable is this method itself, so frame 1 is its caller.
         StackTraceElement ste = new Throwable().getStackTrace()[1];
         return ste.getFileName() + ": Line " + ste.getLineNumber();
    }

	/**
	 * Reads the language from the application's resource configuration, not the system default
	 * locale, and returns true when the language code ends with "en", as "en" itself does.
	 */
	public static boolean isEn() {
		Resources resources = RuicherApplication.getInstance().getResources();
		Configuration configuration = resources.getConfiguration();
		Locale locale = configuration.locale;
		String language = locale.getLanguage();

		if(language.endsWith("en")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 拷贝数据库文件到data目录
	 */
	public static void copyDataBase(Context context, String filePath, String dbName, boolean update){
		// Copies an asset into the app's database path. With update false it copies only when the
		// database file does not exist yet; with update true it always overwrites. The elapsed
		// milliseconds are logged in either case.
		long s41 = System.currentTimeMillis();
		File file=context.getDatabasePath(dbName);

		if(!update) {
			if (!file.exists()) {
				//数据文件不存在，设置立即更新
				update = true;
			}else{
				update = false;
			}
		}
		//需要更新时，将数据库从assets目录中复制过来
		if(update) {
			// try-with-resources closes both streams even if the copy throws; the asset is
			// streamed in 1024-byte chunks until read returns no more bytes.
			try (InputStream ins = context.getAssets().open(filePath);
					OutputStream outs = new FileOutputStream(file)) {
				byte[] buffer = new byte[1024];
				int length;
				while ((length = ins.read(buffer)) > 0) {
					outs.write(buffer, 0, length);
				}
				outs.flush();
			} catch (IOException e) {
				// A failed open, read or write is only logged, so the caller receives no exception
				// and the method returns normally.
				e.printStackTrace();
			}
		}
		LogUtils.e(TAG, "复制数据库耗时："+ (System.currentTimeMillis()-s41) + "毫秒");
	}

	/**
	 * 获取应用进程名称
	 *
	 * @param context
	 * @return 进程名称
	 */
	public static String getAppProcessName(Context context) {
		// 当前应用pid
		int pid = android.os.Process.myPid();
		// 任务管理类
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 遍历所有应用
		List<ActivityManager.RunningAppProcessInfo> infos = manager
				.getRunningAppProcesses();
		// Matches this process's pid against the running processes; when none matches, an empty
		// string is returned.
		for (ActivityManager.RunningAppProcessInfo info : infos) {
			if (info.pid == pid)// 得到当前应用
				return info.processName;// 返回进程名
		}
		return "";
	}

	/**
	 * 判断是否有新版本
	 */
	public static boolean hasNewVersion(Context context) {
		// Compares the stored "lastVersion" preference with the installed versionCode. A missing,
		// empty or zero value means no new version, and a non-numeric value makes Integer.valueOf
		// throw NumberFormatException. Stored 12 with installed 10 returns true; stored 10 returns
		// false.
		boolean hasVersion = false;

		if (SharedPreferencesUtil.getData(context, "lastVersion") != null
				&& !SharedPreferencesUtil.getData(context, "lastVersion").equals("")) {
			int lastVersion = Integer.valueOf(SharedPreferencesUtil.getData(context, "lastVersion"));
			// getPackageVesionCode returns -1 when its lookup fails, so then any positive stored
			// version counts as newer.
			int curVersion = Utils.getPackageVesionCode(context);
			SharedPreferencesUtil.getData(context, "info");

			if (lastVersion == 0) {
				hasVersion = false;
			} else {
				if (lastVersion > curVersion) { // 有新版本
					hasVersion = true;
				} else {
					hasVersion = false;
				}
			}
		} else {
			hasVersion = false;
		}

		return hasVersion;
	}

	/**
	 * 获取当前应用的VesionCode
	 */
	public static int getPackageVesionCode(Context context) {
		// Stays -1 when the package lookup throws; the exception is swallowed.
		int vesionCode = -1;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo packinfo = pm.getPackageInfo(context.getPackageName(), 0);
			vesionCode = packinfo.versionCode;
		} catch (Exception e) {

		}
		return vesionCode;
	}

	/**
	 * 获取当前应用的VesionName
	 */
	static public String getPackageVesionName(Context context) {
		// Stays an empty string when the package lookup throws.
		String vesionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo packinfo = pm.getPackageInfo(context.getPackageName(), 0);
			vesionName = packinfo.versionName;
		} catch (Exception e) {
		}
		return vesionName;
	}

	/**
	 * Set on the main thread before a reconnect loop starts and cleared by that loop's own thread;
	 * volatile makes the clear visible to the main thread's next check.
	 */
	private static volatile boolean reconnecting = false;

	/**
	 * Reflects the connection state in the control tab and, when ok is false, starts the reconnect
	 * loop. The work runs in a Handler on the main looper, so callers on any thread can use it.
	 */
	public static void keepServerStatus(final boolean ok){
		// A new Handler per call; sendEmptyMessage(0) queues one message, and handleMessage runs
		// later on the main thread, after this method has returned.
		new Handler(Looper.getMainLooper()){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// Without a FragMain instance nothing happens, reconnecting included.
					if(FragMain.getFragMain()!=null){
						BaseFragment baseFragment = FragMain.getFragMain().getFrag(FragTabControl.class);
						// The view from getAppPro is invisible when ok is true and visible when
						// false; INVISIBLE keeps its layout space.
						if(baseFragment!=null&&baseFragment instanceof FragTabControl){
							FragTabControl controlTab = (FragTabControl)baseFragment;
							if(ok){
								controlTab.getAppPro().setVisibility(View.INVISIBLE);
							}else{
								controlTab. getAppPro().setVisibility(View.VISIBLE);
							}
						}else if(baseFragment!=null&&baseFragment instanceof FragTabFamily){
							FragTabFamily fragTabFamily = (FragTabFamily)baseFragment;
							fragTabFamily.refreshView();
						}
						// Check and set both run on the main thread inside handleMessage, so two
						// queued calls cannot both see false and each start a loop.
						if(!ok && !reconnecting){
							reconnecting = true;
							// 连接断开时每5秒尝试重连，直到连接恢复
							new Thread(){
								public void run() {
									// Gives up after 1000 tries, about 83 minutes at 5 s each. An
									// interrupted sleep is logged and the loop continues. While
									// one loop runs, further calls with ok false start no other.
									try {
										for(int i=0;i<1000;i++){
											try {
												Thread.sleep(5000);
											} catch (Exception e) {
												e.printStackTrace();
											}
											if(CoreTcpUtil.isActive()){
												break;
											}else{
												// Each failed check sends one reconnect request; the
												// loop stops as soon as CoreTcpUtil.isActive()
												// returns true.
												HeartController.sendRequestReConnectC();
											}
										}
									} finally {
										// Clears the flag whether the loop ends by success, by
										// running out of tries or by an exception, so a later
										// disconnect can start a new loop.
										reconnecting = false;
									}
								};
							}.start();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.sendEmptyMessage(0);
	}

	//格式化数据
	public static byte[] formateCode(byte opDataTmp[]) {
		// Builds a 232-byte frame: two fixed header bytes, 229 bytes copied from input indices 1
		// to 229, and a final checksum byte. The input needs at least 230 bytes or the copy throws
		// ArrayIndexOutOfBoundsException; its index 0 and anything past 229 are not used.
		byte ir_buf[] = opDataTmp;
		byte buf_232[] = new byte[232];
		byte ck=0;

		buf_232[0 + 0] = 0x30;
		ck += buf_232[0 + 0];
		buf_232[0 + 1] = 0x03;
		ck += buf_232[0 + 1];
		// Input index i lands at output index i + 1, so input bytes 1-229 fill output 2-230 right
		// after the header.
		for ( int i=1; i<230; i++)
		{
			buf_232[i+1] = ir_buf[i];
			ck += ir_buf[i];
		}
		// The checksum is the byte sum of the two header bytes and the copied bytes, wrapping
		// modulo 256 because ck is a byte; if every copied byte is 0, it is 0x30 + 0x03 = 0x33.
		buf_232[231] = ck;

		return buf_232;
	}

	/**
	 * 判断摄像头是否可用
	 * @return true为可用，否则为不可用
	 */
	public static boolean cameraIsCanUse(){
		// Probes the default camera by opening it and writing its parameters back; any exception
		// on the way returns false, including a failed open or a null camera from Camera.open,
		// which fails at getParameters.
		boolean isCanUse = true;
		Camera mCamera = null;
		try {
			mCamera = Camera.open();
			Camera.Parameters mParameters = mCamera.getParameters();
			mCamera.setParameters(mParameters);
		}catch(Exception e){
			isCanUse = false;
		}

		// The camera is released whenever it was opened, even after a failure in the parameter
		// step, so the probe does not keep it open.
		if(mCamera != null){
			try{
				mCamera.release();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return isCanUse;
	}
}
