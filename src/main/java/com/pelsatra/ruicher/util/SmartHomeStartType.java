/*
 * Names the numeric codes for smart-home scene trigger conditions and turns a code into display
 * text. The conditions cover time, temperature, humidity and an HV reading, each with greater,
 * equal, less and or-equal variants, plus switch, sensor, door magnet, parameter, countdown and
 * unconditional triggers. getDscByType is the only method: it maps a code to a string resource
 * through the application singleton, so RuicherApplication must already have an instance when it
 * is called. Codes with no case of their own, such as 46 to 49, 55 and 56, fall through to the
 * default text.
 */
package com.pelsatra.ruicher.util;

import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;

public class SmartHomeStartType {
	/**
	 * Codes 1 to 5 are the time conditions; the temperature, humidity and HV groups each take five
	 * consecutive codes in the order greater, equal, less, greater-or-equal, less-or-equal.
	 */
	public static final int SmartHome_Time_Greater = 1;// 早于
	public static final int SmartHome_Time_Equal = 2;// 等于
	public static final int SmartHome_Time_Less = 3;// 晚于
	/**
	 * SmartHome_Timer and the next constant share the value 4, so a condition stored as 4 cannot
	 * tell them apart.
	 */
	public static final int SmartHome_Timer = 4;//定时
	/**
	 * getDscByType has no case for this constant; code 4 always resolves to the SmartHome_Timer
	 * text.
	 */
	public static final int SmartHome_Time_GraterE = 4;
	/**
	 * Code 5 is the only or-equal time variant with its own case in getDscByType.
	 */
	public static final int SmartHome_Time_LessE = 5;// 小于等于 
	public static final int SmartHome_Temperature_Greater = 6;//高于
	public static final int SmartHome_Temperature_Equal = 7;//等于
	public static final int SmartHome_Temperature_Less = 8;// 低于
	public static final int SmartHome_Temperature_GreaterE = 9;// 大于等于
	 
	public static final int SmartHome_Temperature_LessE = 10;//小于等于
	public static final int SmartHome_Humidity_Greater = 11;//高于
	public static final int SmartHome_Humidity_Equal = 12;//等于
	public static final int SmartHome_Humidity_Less = 13;// 低于
	public static final int SmartHome_Humidity_GreaterE = 14;// 大于等于
	public static final int SmartHome_Humidity_LessE = 15;//小于等于
	
	public static final int SmartHome_HV_Greater = 16;//高于
	public static final int SmartHome_HV_Equal = 17;//等于
	public static final int SmartHome_HV_Less = 18;// 低于
	public static final int SmartHome_HV_GreaterE = 19;// 大于等于
	public static final int SmartHome_HV_LessE = 20;//小于等于
	
	/**
	 * Codes 21 to 31 are consecutive and each has its own case in getDscByType.
	 */
	public static final int SmartHome_Switch_On = 21;//开
	public static final int SmartHome_Switch_Off = 22;//关
	public static final int SmartHome_Sensor_Body = 23; //人体
	public static final int SmartHome_Sensor_Water = 24; //水浸
	public static final int SmartHome_Sensor_Gas = 25; //燃气
	public static final int SmartHome_Magnet_On = 26; //磁门开
	public static final int SmartHome_Magnet_Off = 27; //门磁关
	public static final int SmartHome_Parameter_On = 28; //灯具 遥控 窗帘参数开
	
	public static final int SmartHome_Parameter_Off = 29;//灯具 遥控 窗帘参数关
	public static final int SmartHome_Timerdown = 30;//倒计时
	public static final int SmartHome_Uncondition = 31;//没有条件，直接执行
	
	/**
	 * Codes from 46 upward leave gaps (32 to 45 and 50 to 54 are not defined here), and none of
	 * the codes from 46 up has a case in getDscByType.
	 */
	public static final int SmartHome_waring_on = 46;//报警打开
	public static final int SmartHome_waring_off = 47;//报警关闭
	
	public static final int SmartHome_curtains_on = 48;//窗帘打开
	public static final int SmartHome_curtains_off = 49;//窗帘关闭
	
	
	/**
	 * getDscByType returns the SmartHome_Default text for 55 and 56, as it does for the alarm and
	 * curtain codes.
	 */
	public static final int SmartHome_Touch_Switch_on = 55;//触摸开
	public static final int SmartHome_Touch_Switch_off = 56;//触摸关
	
	/**
	 * Looks up the localized text through RuicherApplication.getInstance().getResources() on every
	 * call, with nothing cached, so the result follows the current locale. Any int is accepted;
	 * for example 7 returns SmartHome_Temperature_Equal, while 0, 48 or a negative code returns
	 * SmartHome_Default.
	 */
	public static String getDscByType(int type){
		// Every path assigns a resource string, so the empty starting value is never returned.
		String dsc = "";
		
		switch (type) {
		case SmartHome_Time_Greater:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Time_Greater);
			break;
		case SmartHome_Time_Equal:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Time_Equal);
			break;
		case SmartHome_Time_Less:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Time_Less);
			break;
		case SmartHome_Time_LessE:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Time_LessE);
			break;
		// Also the branch taken for SmartHome_Time_GraterE, because both constants are 4.
		case SmartHome_Timer:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Timer);
			break;
		case SmartHome_Temperature_Equal:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Temperature_Equal);
			break;
		case SmartHome_Temperature_Greater:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Temperature_Greater);
			break;
		case SmartHome_Temperature_GreaterE:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Temperature_GreaterE);
			break;
		case SmartHome_Temperature_Less:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Temperature_Less);
			break;
		case SmartHome_Temperature_LessE:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Temperature_LessE);
			break;
		case SmartHome_Humidity_Equal:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Humidity_Equal);
			break;
		case SmartHome_Humidity_Greater:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Humidity_Greater);
			break;
		case SmartHome_Humidity_GreaterE:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Humidity_GreaterE);
			break;
		case SmartHome_Humidity_Less:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Humidity_Less);
			break;
		case SmartHome_Humidity_LessE:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Humidity_LessE);
			break;
		case SmartHome_HV_Equal:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_HV_Equal);
			break;
		case SmartHome_HV_Greater:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_HV_Greater);
			break;
		case SmartHome_HV_GreaterE:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_HV_GreaterE);
			break;
		case SmartHome_HV_Less:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_HV_Less);
			break;
		case SmartHome_HV_LessE:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_HV_LessE);
			break;
		case SmartHome_Switch_On:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Switch_On);
			break;
		case SmartHome_Switch_Off:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Switch_Off);
			break;
		case SmartHome_Sensor_Body:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Sensor_Body);
			break;
		case SmartHome_Sensor_Water:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Sensor_Water);
			break;
		case SmartHome_Sensor_Gas:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Sensor_Gas);
			break;
		case SmartHome_Magnet_On:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Magnet_On);
			break;
		case SmartHome_Magnet_Off:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Magnet_Off);
			break;
		case SmartHome_Parameter_On:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Parameter_On);
			break;
		case SmartHome_Parameter_Off:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Parameter_Off);
			break;
		case SmartHome_Timerdown:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Timerdown);
			break;
		case SmartHome_Uncondition:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Uncondition);
			break;
		// Catches every unlisted code, including defined ones such as 46 to 49, 55 and 56.
		default:
			dsc = RuicherApplication.getInstance().getResources().getString(R.string.SmartHome_Default);
			break;
		}
		
		return dsc;
	}
	 
}
