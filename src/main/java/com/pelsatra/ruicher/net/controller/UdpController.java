/*
 * Builds binary command packets for devices on the local network, sends them over UDP, and passes
 * received UDP messages on to listeners. Most senders use the same layout: a leading marker byte,
 * then the device MAC bytes, then a command payload. Each packet goes to RcUdpUtil.sendMsg
 * together with the last MAC byte and a mode byte, usually at RuicherConfig.UDP_SEND_PORT. The
 * target IP comes from an argument, the stored device list, or a heartbeat record kept in the
 * database or in MainActivity.UdpMap. Every member is static, and no state is shared between
 * calls.
 */
package com.pelsatra.ruicher.net.controller;

import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.database.model.UdpDeviceBean;
import com.pelsatra.ruicher.database.model.UdpHeartBean;
import com.pelsatra.ruicher.net.udp.RcUdpUtil;
import com.pelsatra.ruicher.net.udp.UdpMsgListener;
import com.pelsatra.ruicher.util.RemoteUtils;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

import java.net.InetSocketAddress;
import java.util.List;

public class UdpController {
    public static final String TAG="UdpController";
    /**
     * <p>更新udp设备List</p>
     * @param msg 接收到的udp消息
     * @param sender 发送方信息
     */
    public static void updateUdpDevice(Object msg, InetSocketAddress sender, UdpMsgListener udpMsgListener){
        // Only delegates; which listener callbacks fire is decided inside RcUdpUtil.deCodeMsg.
        RcUdpUtil.deCodeMsg(msg,sender,udpMsgListener);
    }

    /**
     * Loads every stored UDP device (null means no filter) and sends each one a one-byte payload
     * of 8 with mode 1, 100 ms apart. If the list is null or empty, it only logs and returns, so
     * nothing is sent.
     */
    public static void send8ToDevice(){
        // A single array is reused for every send, and its one byte is set again on each pass of
        // the loop.
        final byte[] buffer=new byte[1];
        final List<UdpDeviceBean> udpDeviceBeanList= ManagerFactory.getUdpDeviceManager().getListByParams(null);
        if(udpDeviceBeanList==null||udpDeviceBeanList.size()<1){
            LogUtils.e(TAG,"udp 设备列表为空，局域网内广播数据");
            return;
        }
        // Runs off the caller's thread so the 100 ms gaps don't block it; ten devices take at
        // least about one second.
        new Thread(){
            @Override
            public void run() {
                for(final UdpDeviceBean udpDeviceBean:udpDeviceBeanList){
                    String ip=udpDeviceBean.getIp();
                    int port=udpDeviceBean.getPort();
                    buffer[0]=8;
                    //这几类设备使用自身上报的端口，其余使用默认发送端口
                    if(udpDeviceBean.getDeviceClass()==251||
                            udpDeviceBean.getDeviceClass()==131||
                            udpDeviceBean.getDeviceClass()==101||
                            udpDeviceBean.getDeviceClass()==102||
                            udpDeviceBean.getDeviceClass()==111){
                        // Passes an empty MAC string and MAC byte 0 with mode 1, unlike the other
                        // senders, which pass the device MAC and mode 0 or 3.
                        RcUdpUtil.sendMsg("", (byte) 0, (byte) 1, buffer,
                                new InetSocketAddress(ip,port));
                    }else {
                        RcUdpUtil.sendMsg("", (byte) 0, (byte) 1, buffer,
                                new InetSocketAddress(ip,RuicherConfig.UDP_SEND_PORT));
                    }
                    if(udpDeviceBean.getDeviceClass()==251){
                        LogUtils.e(TAG,"激光切割机：mac= 0 ip = "+ip+" port = "+port);
                    }
                    // An interrupt is only printed; the loop goes on to the next device.
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * <p>自定义的二进制指令发送到wifi电弧设备，不包括处理插座</p>
     * @param macStr mac字符串
     * @param ip 设备的ip
     * @param order 十六进制字符串（偶数个），例如"FE0100      "
     */
    public static void sendCustom2Open(String macStr, String ip, String order){
        // Packet layout is [1][MAC bytes][order bytes]. For example, a 6-byte MAC and order
        // "FE0100" (3 bytes) give a 10-byte packet with the order starting at index 7.
        InetSocketAddress recipient =new InetSocketAddress(ip, RuicherConfig.UDP_SEND_PORT);
        byte model=0;
        //第一个发送数据包中最前面的数据是1
        byte buff0=1;
        byte[] bbufferMac= Utils.hexString2Bytes(macStr);
        // The last MAC byte is passed to sendMsg separately from the full MAC inside the packet.
        byte mac=bbufferMac[bbufferMac.length-1];
        // A null result (odd-length hex, according to the toast text) shows a toast and sends
        // nothing.
        if(Utils.hexString2Bytes(order)==null){
            try {
                // Any exception from the toast is printed and swallowed, so the method still
                // returns normally.
                LsToast.show("指令不合法，不是偶数个，不能正确转换为硬件可识别指令！！");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            byte[] bbufferOrder=Utils.hexString2Bytes(order);
            // The +1 makes room for the leading marker byte at index 0.
            byte[] bbuffer=new byte[bbufferMac.length+bbufferOrder.length+1];
            bbuffer[0]=buff0;
            System.arraycopy(bbufferMac,0,bbuffer,1,bbufferMac.length);
            System.arraycopy(bbufferOrder,0,bbuffer,bbufferMac.length+1,bbufferOrder.length);
            RcUdpUtil.sendMsg(macStr, mac, model, bbuffer,recipient);
        }

    }

    /**
     * <p>发送单火指令到设备</p>
     * @param macStr mac地址字符串
     * @param ip ip地址
     * @param statu 单火0关1开
     */
    public static void sendSingleSwitch(String macStr, String ip, int statu){
        // Sends [1][MAC bytes][statu]. With a 6-byte MAC and statu 1 the packet has 8 bytes, and
        // the last one is 1.
        InetSocketAddress recipient =new InetSocketAddress(ip, RuicherConfig.UDP_SEND_PORT);
        byte model=0;
        //第一个发送数据包中最前面的数据是1
        byte buff0=1;
        byte[] bbufferMac= Utils.hexString2Bytes(macStr);
        byte mac=bbufferMac[bbufferMac.length-1];
        byte[] bbufferOrder=new byte[1];
        int order=statu;
        // The cast keeps only the low 8 bits of statu.
        bbufferOrder[0]=(byte)order;
        byte[] bbuffer=new byte[bbufferMac.length+bbufferOrder.length+1];
        bbuffer[0]=buff0;
        System.arraycopy(bbufferMac,0,bbuffer,1,bbufferMac.length);
        System.arraycopy(bbufferOrder,0,bbuffer,bbufferMac.length+1,bbufferOrder.length);
        RcUdpUtil.sendMsg(macStr, (byte) mac, model, bbuffer,recipient);
    }

    /**
     * Builds the command as hex text, then sends it to each MAC listed on the bean, using mode 3.
     * A null bean returns at once.
     */
    public static void sendTouchSwitch(TouchSwitchBean touchSwitchBean){
        if(touchSwitchBean==null){
            return;
        }
        try {
            String order="F206";
            // The cast turns the double into an int: channel 0 gives 1, 2 gives 4, 3 gives 8. It
            // is appended as decimal text, so channel 4 adds the two characters "16", which
            // changes the string's length and parity.
            int num=(int)Math.pow(2.0,touchSwitchBean.getChannel());
            order+=num;
            // State 0 appends "F" and any other state appends "0"; channel 0 with state 1 gives
            // "F20610".
            order+=touchSwitchBean.getChannelState()==0?"F":"0";

            int address=touchSwitchBean.getAddress();
            byte[] bytes= Utils.intToByteArray(address);

            // Appends the bytes from intToByteArray last to first, each as two hex digits (a byte
            // 0x5 becomes "05"). The upper-casing further down normalises any letters.
            for(int i=bytes.length-1;i>=0;i--){
                byte b=bytes[i];
                String address2String=Integer.toHexString(b&0xFF);
                if(address2String.length()<2){
                    order+="0"+address2String;
                }else{
                    order+=address2String;
                }
            }

            //减去命令号F2  保证4个字节长度,自定义规则XOR
            String cm=order.substring(2,order.length());
            byte[] chars = Utils.hexStringToBytes(cm);
            String ckey= Utils.XorDat(chars);

            order+=ckey;
            order=order.toUpperCase();
            LogUtils.e(TAG,"order = "+order+" ckey = "+ckey.toUpperCase()+" cm = "+cm.toUpperCase());

            String macStrList=touchSwitchBean.getMac();
            // An empty MAC field returns after the order has been built, and nothing is sent.
            if(StringUtil.isEmpty(macStrList)){
                return;
            }
            LogUtils.e(TAG,"单火 macStr = "+macStrList);

            // The MAC field may hold several MACs separated by "/". Each one gets the same order,
            // sent to the IP from its heartbeat record. If there is no record, that MAC is skipped.
            String[] listMac=macStrList.split("/");
            for(String macStr:listMac){
                UdpHeartBean udpHeartBean= ManagerFactory.getUdpHeartManager().getHeartBean(macStr);
                if(udpHeartBean==null){
                    LogUtils.e(TAG,"单火 无心跳记录 macStr = "+macStr);
                    continue;
                }
                String ip=udpHeartBean.getIp();

                InetSocketAddress recipient =new InetSocketAddress(ip, RuicherConfig.UDP_SEND_PORT);
                byte model=3;
                //第一个发送数据包中最前面的数据是1
                byte buff0=1;
                byte[] bbufferMac= Utils.hexString2Bytes(macStr);
                byte mac=bbufferMac[bbufferMac.length-1];
                // This check runs for each MAC. A failure returns from the whole method, so MACs
                // later in the list are not sent either.
                if(Utils.hexString2Bytes(order)==null){
                    try {
                        LsToast.show("指令不合法，不是偶数个，不能正确转换为硬件可识别指令！！");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }else{
                    byte[] bbufferOrder=Utils.hexString2Bytes(order);
                    byte[] bbuffer=new byte[bbufferMac.length+bbufferOrder.length+1];
                    bbuffer[0]=buff0;
                    System.arraycopy(bbufferMac,0,bbuffer,1,bbufferMac.length);
                    System.arraycopy(bbufferOrder,0,bbuffer,bbufferMac.length+1,bbufferOrder.length);
                    RcUdpUtil.sendMsg(macStr, (byte) mac, model, bbuffer,recipient);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>发送三火指令到设备</p>
     * @param macStr mac地址字符串
     * @param ip ip地址
     * @param which 三火第几路
     * @param statu 三火状态
     */
    public static void sendThreeWaySwitch(String macStr, String ip,int which,int statu){
        // Sends [1][MAC bytes][which][statu]; both values are cut to their low 8 bits.
        InetSocketAddress recipient =new InetSocketAddress(ip, RuicherConfig.UDP_SEND_PORT);
        byte model=0;
        //第一个发送数据包中最前面的数据是1
        byte buff0=1;
        byte[] bbufferMac= Utils.hexString2Bytes(macStr);
        byte mac=bbufferMac[bbufferMac.length-1];
        byte[] bbufferOrder=new byte[2];
        bbufferOrder[0]=(byte)which;
        bbufferOrder[1]=(byte)statu;
        byte[] bbuffer=new byte[bbufferMac.length+bbufferOrder.length+1];
        bbuffer[0]=buff0;
        System.arraycopy(bbufferMac,0,bbuffer,1,bbufferMac.length);
        System.arraycopy(bbufferOrder,0,bbuffer,bbufferMac.length+1,bbufferOrder.length);
        RcUdpUtil.sendMsg(macStr, (byte) mac, model, bbuffer,recipient);
    }

    /**
     * <p>迅速发送红外码值到设备</p>
     * @param infraredBean 红外设备业务类，必须包含品牌，代码，红外编号controlId,类型，设备mac码
     * @param ip 设备的ip地址
     * @param opData2 红外控制指令包
     */
    public static void sendInfraredCode(InfraredBean infraredBean, String ip,byte[] opData2){
        // The control id is converted to bytes before the null check, so a null infraredBean
        // throws even when the payload is null.
        long cid=infraredBean.getControlId();
        byte[] bcid = StringUtil.longToBytes(cid,true);
        // A null payload shows a toast and nothing is sent.
        if(opData2==null){
            LsToast.show("红外控制指令包为空，无法发送控制指令");
            return;
        }
        // Packet layout is [1][MAC bytes][control id bytes from longToBytes(cid, true)][opData2].
        InetSocketAddress recipient =new InetSocketAddress(ip, RuicherConfig.UDP_SEND_PORT);
        byte model=0;
        //第一个发送数据包中最前面的数据是1
        byte buff0=1;
        byte[] bbufferMac= Utils.hexString2Bytes(infraredBean.getMac());
        byte mac=bbufferMac[bbufferMac.length-1];
        byte[] bbufferOrder=new byte[bcid.length+opData2.length];
        System.arraycopy(bcid,0,bbufferOrder,0,bcid.length);
        System.arraycopy(opData2,0,bbufferOrder,bcid.length,opData2.length);
        byte[] bbuffer=new byte[bbufferMac.length+bbufferOrder.length+1];
        bbuffer[0]=buff0;
        System.arraycopy(bbufferMac,0,bbuffer,1,bbufferMac.length);
        System.arraycopy(bbufferOrder,0,bbuffer,bbufferMac.length+1,bbufferOrder.length);

        // Builds an upper-case hex dump such as "[01 0A ]" that is printed to stdout only; it does
        // not affect what is sent.
        String d="[";
        for(byte b:bbuffer){
            String i=Integer.toHexString(b&0xFF);
            if(i.length()<2){
                i="0"+i;
            }
            d+=""+i+" ";
        }
        d+="]";
        d=d.toUpperCase();
        System.out.println("发送加密之前消息："+d);
        RcUdpUtil.sendMsg(infraredBean.getMac(), (byte) mac, model, bbuffer, recipient);
    }

    /**
     * <p>迅速发送空调指令到设备</p>
     * @param infraredBean 红外设备bean实体
     * @param ip 设备的ip
     * @param arcStateBean 空调状态业务类
     * @param opType 操作类型
     */
    public static void sendAirCond(InfraredBean infraredBean, String ip, ArcStateBean arcStateBean, int opType,int data){
        // Chooses a payload generator by infraredBean type: 1 uses ArcStateBean for an air
        // conditioner, 2 is TV, 3 is TV box, 4 is IP TV box and 6 is projector. Any other type
        // leaves the payload null, so a toast is shown and nothing is sent.
        infraredBean.getBrand();
        int code=infraredBean.getCode();
        long cid=infraredBean.getControlId();
        int type=infraredBean.getType();
        byte[] bcid = StringUtil.longToBytes(cid,true);
        // Logs the control id bytes as "[0xNN,...]" for diagnostics.
        String bcidStr="[";
        for(byte b:bcid){
            bcidStr+="0x"+ (Integer.toHexString(b & 0xFF)+",").toUpperCase();
        }
        bcidStr+="]";
        LogUtils.e(TAG,"infraredID："+bcidStr);
        byte[] opData2=null;
        switch (type){
            case 2:
                opData2= RemoteUtils.getTvOperateData(code,cid, opType);
                break;
            case 1:
                opData2= RemoteUtils.getAirCondOperateData(code,arcStateBean, opType);
                break;
            case 6:
                opData2= RemoteUtils.getProjectorOperateData(code,cid, opType);
                break;
            case 3:
                opData2= RemoteUtils.getTvBoxOperateData(code,cid, opType);
                break;
            case 4:
                opData2= RemoteUtils.getIpTvBoxOperateData(code,cid, opType);
                break;
            default:
                break;
        }
        if(opData2==null){
            LsToast.show("红外控制指令包为空，无法发送控制指令");
            return;
        }
        String d="[";
        for(byte b:opData2){
            d+="0x"+ (Integer.toHexString(b & 0xFF)+",").toUpperCase();
        }
        d+="]";
        System.out.println("opData消息："+d);
        // From here the packet is built exactly as in sendInfraredCode: [1][MAC bytes][control id
        // bytes][opData2].
        InetSocketAddress recipient =new InetSocketAddress(ip, RuicherConfig.UDP_SEND_PORT);
        byte model=0;
        //第一个发送数据包中最前面的数据是1
        byte buff0=1;
        byte[] bbufferMac= Utils.hexString2Bytes(infraredBean.getMac());
        byte mac=bbufferMac[bbufferMac.length-1];
        byte[] bbufferOrder=new byte[bcid.length+opData2.length];
        System.arraycopy(bcid,0,bbufferOrder,0,bcid.length);
        System.arraycopy(opData2,0,bbufferOrder,bcid.length,opData2.length);
        byte[] bbuffer=new byte[bbufferMac.length+bbufferOrder.length+1];
        bbuffer[0]=buff0;
        System.arraycopy(bbufferMac,0,bbuffer,1,bbufferMac.length);
        System.arraycopy(bbufferOrder,0,bbuffer,bbufferMac.length+1,bbufferOrder.length);
        RcUdpUtil.sendMsg(infraredBean.getMac(), (byte) mac, model, bbuffer, recipient);
    }

    /**
     * <p>发送设备进入学习模式</p>
     * @param macStr mac码
     * @param isLearn 是否进入学习模式
     * @param learnType 学习类型code
     */
    public static void send2InfraredLearning(String macStr, boolean isLearn,int learnType){
        //自动获取当前udp设备的ip
        //先尝试查找不久前上过线的udp设备，能找到ip
        UdpHeartBean udpHeartBean=ManagerFactory.getUdpHeartManager().getUdpBeanMomentBefore(macStr);
        // IP lookup order: first a recent heartbeat from the database, then MainActivity.UdpMap
        // keyed by the upper-cased MAC. If neither has an entry, an offline toast is shown and
        // nothing is sent.
        if (udpHeartBean==null){
            if(!MainActivity.UdpMap.containsKey(macStr.toUpperCase())){
                LsToast.show("该设备已离线");
                return;
            }
            udpHeartBean = MainActivity.UdpMap.get(macStr.toUpperCase());
        }
        String ip = udpHeartBean.getIp();
        InetSocketAddress recipient =new InetSocketAddress(ip, RuicherConfig.UDP_SEND_PORT);
        byte model=0;
        //第一个发送数据包中最前面的数据是2
        byte buff0=2;
        // Marker 2 enters learning mode and marker 3 leaves it.
        if(!isLearn){
            buff0=3;
        }
        byte[] bbufferMac= Utils.hexString2Bytes(macStr);
        byte mac=bbufferMac[bbufferMac.length-1];
        byte[] bbuffer;
        // Entering sends [2][MAC bytes][learnType], one byte longer than leaving, which sends
        // [3][MAC bytes].
        if(isLearn){
            //如果是进入学习模式，则在末尾附带学习类型
            bbuffer=new byte[bbufferMac.length+2];
            bbuffer[0]=buff0;
            // Writing the last byte before the MAC copy is safe because the copy fills only
            // indexes 1 through the MAC length.
            bbuffer[bbuffer.length-1]=(byte)learnType;
        }else {
            bbuffer=new byte[bbufferMac.length+1];
            bbuffer[0]=buff0;
        }
        System.arraycopy(bbufferMac,0,bbuffer,1,bbufferMac.length);
        // Logs the packet and recipient serialised to JSON by GsonKit.
        LogUtils.e(TAG,"macStr = "+ macStr +" mac = "+(int)mac+" model = "+(int)model+" bbuffer = "+ GsonKit.toJson(bbuffer)+" recipient = "+ GsonKit.toJson(recipient));
        RcUdpUtil.sendMsg(macStr, (byte) mac, model, bbuffer, recipient);
    }


    /**
     * <p>进入红外学习模式的设备发送的上线消息</p>
     * @param msg 接收到的udp消息
     * @param sender 发送方信息
     */
    public static void intoLearingResponse(Object msg, InetSocketAddress sender, UdpMsgListener udpMsgListener){
        // Same delegation as updateUdpDevice.
        RcUdpUtil.deCodeMsg(msg,sender,udpMsgListener);
    }

    /**
     * <p>进入红外学习模式的设备发送的学习到的码值</p>
     * @param msg 接收到的udp消息
     * @param sender 发送方信息
     */
    public static void learningResponse(Object msg, InetSocketAddress sender, final UdpMsgListener udpMsgListener){
        // Only LearningContext calls are forwarded to the caller's listener. Any other callback
        // that deCodeMsg makes goes to the anonymous listener's inherited versions, not to
        // udpMsgListener.
        RcUdpUtil.deCodeMsg(msg, sender, new UdpMsgListener() {
            @Override
            public void LearningContext(String mac, byte[] context) {
                udpMsgListener.LearningContext(mac,context);
            }
        });
    }


    /**
     * Prints each byte that longToBytes returns for 255 as a signed decimal, one per line.
     */
    public static void main(String[] args) {
        byte[] b= StringUtil.longToBytes(255L);
        for(byte e:b){
            System.out.println(e);
        }
    }


}
