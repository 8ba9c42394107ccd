/*
 * Static entry points for web-originated control; opening a device hands the MAC string and
 * control package unchanged to OperateController.operateOpen.
 */
package com.pelsatra.ruicher.net.controller;

import com.pelsatra.ruicher.net.BaseController;

/**
 * Web（第三方服务器）控制类
 */

public class WebController extends BaseController {

    /**
     * <p>Web控制普通类型设备开</p>
     * @param macStr Mac码字符串
     * @param operateData 设备的控制包
     */
    public static void operateOpenDevice(String macStr,String operateData){
        OperateController.operateOpen(macStr,operateData);
    }

    public static void decodeTcpMsg(){
    }

    public static void decodeUdpMsg(){

    }




}
