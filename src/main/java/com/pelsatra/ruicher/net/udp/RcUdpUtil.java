/*
 * Builds and sends framed UDP commands, and parses datagrams received from devices into database
 * rows, the shared maps held by MainActivity and RuicherConfig, and UdpMsgListener callbacks. For
 * outgoing messages, sendMsg encodes the payload with RcEncryption together with a rolling
 * sequence byte from getPri, adds the fixed head, length and tail bytes, and sends the frame on a
 * new thread. Each incoming datagram is handed to deCodeMsg on a new thread, which checks the
 * length field and the check byte returned by RcEncryption.decode. It then dispatches on the first
 * payload byte to the heartbeat, control-reply, learning, infrared or binding handler. Those
 * handlers read a device address from fixed payload offsets and branch on the two-byte device
 * class.
 */
package com.pelsatra.ruicher.net.udp;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.CoreHttpUtil;
import com.ixrelix.core.net.CoreRequestParams;
import com.ixrelix.core.net.udp.CoreUdpUtil;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.adapter.NeedAddDeviceAdapter;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ArcStateBean;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.NeedBindingBean;
import com.pelsatra.ruicher.database.model.TouchSwitchBean;
import com.pelsatra.ruicher.database.model.UdpDeviceBean;
import com.pelsatra.ruicher.database.model.UdpHeartBean;
import com.pelsatra.ruicher.util.FileUtils;
import com.pelsatra.ruicher.util.RcEncryption;
import com.pelsatra.ruicher.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Every member is static and the only shared mutable field is the sequence counter. Each send and
 * each decode runs on its own thread, so several handlers can run at the same time against the
 * same managers and maps.
 */
public class RcUdpUtil {

    /**
     * Holds the last sequence byte handed out by getPri. It is shared by all sending threads and
     * changed only inside the synchronized getPri.
     */
    private static int pri = 0;

    public static final String TAG = "RcUdpUtil";

    /**
     * Advances the counter and returns it, wrapping after 254 so the value always fits one
     * unsigned byte. Starting from 0, successive calls return 1, 2, …, 254, then 0, 1 again. The
     * method is synchronized on the class so that concurrent senders each get their own increment.
     */
    public synchronized static int getPri() {
        pri++;
        // When the counter reaches 255 it is reset to 0, and that 0 is returned, so 255 itself is
        // never handed out.
        if (pri > 254) {
            pri = 0;
        }

        return pri;
    }

    /**
     * Frames and sends one command on a background thread, so the caller returns at once and never
     * sees a result or an error. macStr is used only to look up a stored device; mac and model
     * become header bytes 4 and 5.
     */
    public static void sendMsg(final String macStr, final byte mac,
                               final byte model, final byte[] bbufferOld,
                               final InetSocketAddress recipient) {
        try {
            // A new thread is created for every message, so the frame building, the database
            // lookup and the send all happen off the caller's thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The fixed head and class bytes, together with the tail bytes below,
                        // bracket every outgoing frame.
                        byte[] bhead = new byte[]{(byte) 0xda, (byte) 0xda};
                        byte[] bclass = new byte[]{(byte) 0xfe, (byte) 0xff};
                        byte[] bmac = new byte[]{mac};
                        byte[] bmodel = new byte[]{model};
                        byte[] blength = new byte[2];
                        byte[] bpri;
                        // The key byte is always zero here; it goes into both the encoder call and
                        // header byte 9.
                        byte[] bkey = new byte[]{(byte) 0};
                        byte[] btail = new byte[]{(byte) 0xde, (byte) 0xde};
                        // A fresh sequence byte is taken per message and used both as an encoder
                        // input and as header byte 8, so the two always agree.
                        bpri = new byte[]{(byte) getPri()};
                        // bbuffer holds the encoded payload. Its length, not the length of
                        // bbufferOld, drives the length field and the copy loop below.
                        byte[] bbuffer = RcEncryption.encode(bpri, bkey,
                                bbufferOld);

                        // The length counts the encoded payload plus the eight bytes from the
                        // class field through the key byte, leaving out the two head and two tail
                        // bytes. Example: a 5-byte encoded payload gives 13.
                        int length = bbuffer.length + 4 + 4;

                        // The length is written little-endian. For example, 13 is written as 0x0D,
                        // 0x00, and 300 is written as 0x2C, 0x01.
                        blength[0] = (byte) (length & 255);
                        blength[1] = (byte) ((length >> 8) & 255);

                        // The frame is the length plus the four head and tail bytes. For a 5-byte
                        // payload that is 17 bytes: header at 0..9, payload at 10..14, tail at 15
                        // and 16.
                        byte[] sdata = new byte[length + 4];
                        sdata[0] = bhead[0];
                        sdata[1] = bhead[1];

                        sdata[2] = bclass[0];
                        sdata[3] = bclass[1];

                        sdata[4] = bmac[0];
                        sdata[5] = bmodel[0];

                        sdata[6] = blength[0];
                        sdata[7] = blength[1];

                        sdata[8] = bpri[0];
                        sdata[9] = bkey[0];

                        // Copies exactly bbuffer.length bytes (length minus 8), starting at offset
                        // 10, right after the key byte.
                        for (int i = 0; i < length - 8; i++) {
                            sdata[i + 10] = bbuffer[i];
                        }
                        ;
                        // The tail goes at length+2 and length+3, which are the last two slots
                        // because the array is length+4 long.
                        sdata[length + 2] = btail[0];
                        sdata[length + 3] = btail[1];

                        //进行特殊处理的操作，特殊设备可写在这里:
                        InetAddress address = recipient.getAddress();
                        int port = recipient.getPort();
                        // Looks up the stored device by the MAC exactly as passed, then retries
                        // with it upper-cased. The heartbeat handler stores some classes' MACs
                        // upper-cased and others as received, so both forms are tried.
                        Map<String, Object> mapQuery1 = new HashMap<String, Object>();
                        mapQuery1.put("mac", macStr);
                        List<UdpDeviceBean> udpDeviceBeenQuery1 = ManagerFactory.getUdpDeviceManager().
                                getListByParams(mapQuery1);
                        UdpDeviceBean tmp = null;
                        // If several rows share the MAC, only the first match is used.
                        if (udpDeviceBeenQuery1.size() > 0) {
                            tmp = udpDeviceBeenQuery1.get(0);
                            LogUtils.e(TAG, "根据MAC（原）找到存在的心跳：" + macStr);
                        }

                        if(tmp==null){
                            Map<String, Object> mapQuery2 = new HashMap<String, Object>();
                            mapQuery2.put("mac", macStr.toUpperCase());
                            List<UdpDeviceBean> udpDeviceBeenQuery2 = ManagerFactory.getUdpDeviceManager().
                                    getListByParams(mapQuery2);
                            if (udpDeviceBeenQuery2.size() > 0) {
                                tmp = udpDeviceBeenQuery2.get(0);
                                LogUtils.e(TAG, "根据MAC（大）找到存在的心跳：" + macStr.toUpperCase());
                            }
                        }

                        // These decimal classes are 0x65, 0x66, 0x6F and 0x83, the ones whose
                        // heartbeat record saves the sender's port. For them the stored port
                        // replaces the recipient's port, while the address stays the recipient's.
                        if(tmp!=null && (tmp.getDeviceClass()==101
                                || tmp.getDeviceClass()==102
                                || tmp.getDeviceClass()==111
                                || tmp.getDeviceClass()==131)){
                            port = tmp.getPort();
                            LogUtils.e(TAG, "根据MAC找到存在的心跳：" + address.getHostAddress());
                        }

                        InetSocketAddress newSocketAddress = new InetSocketAddress(address, port);
                        if(port != RuicherConfig.UDP_SEND_PORT){}
                        int tmpInt;
                        // Builds an upper-case hex dump of the whole frame for console output,
                        // e.g. "[DA DA FE FF … ]".
                        String d = "[";
                        String hex;
                        byte b;
                        for (byte aSdata : sdata) {
                            b = aSdata;
                            tmpInt = b;
                            // Masking with 0xFF turns a negative byte such as (byte) 0xDA, which
                            // is -38, into 218, so the dump shows "da" and not "ffffffda".
                            tmpInt = tmpInt & 0x000000FF;
                            hex = Integer.toHexString(tmpInt);
                            // Pads single-digit values so that every byte prints as two
                            // characters, e.g. 0x0D prints as "0d".
                            if(hex.length() < 2){
                                hex = "0" + hex;
                            }
                            d += "" + hex + " ";
                        }
                        d += "]";
                        d = d.toUpperCase();
                        System.out.println("发送udp消息：" + d + " 端口：" + port + " mac = " + macStr);
                        // The actual send is delegated to CoreUdpUtil, using the possibly
                        // port-adjusted address.
                        CoreUdpUtil.sendMsg(sdata, newSocketAddress);
                    } catch (Exception e) {
                        // Any failure while building the frame, looking up the device or sending
                        // is only printed; nothing reaches the caller.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }.start();
        } catch (Exception e) {
            // This catch only covers creating and starting the thread; errors inside run() are
            // handled there.
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Runs the same length and check-byte validation as deCodeMsg, but synchronously and without
     * any state or listener, and only logs the outcome. The cast requires msg to be a byte[].
     */
    public static void testDecode(Object msg) {

        byte buff0;
        byte buff1;
        byte[] buffer;
        byte[] bclass = new byte[2];

        // Incoming layout read here: bytes 0-1 are the class (little-endian), bytes 2 and 3 are
        // two single bytes, bytes 4-5 are the total length (little-endian), byte 6 is the sequence
        // byte, byte 7 is the key, and the payload starts at offset 8.
        byte[] data = (byte[]) msg;

        bclass[0] = data[0];
        bclass[1] = data[1];

        // Example: data[0]=0x1F and data[1]=0x00 give class 0x001F. The masks stop a negative low
        // byte from sign-extending into the high bits.
        int clas = (int) ((data[1] << 8) & 0xFF00 | data[0] & 0xFF);

        buff0 = data[2];
        buff1 = data[3];

        byte[] bLength = new byte[2];
        bLength[0] = data[4];
        bLength[1] = data[5];
        // The length includes the eight header bytes, so a value of 16 means an 8-byte payload in
        // data[8..15].
        int length = (int) ((data[5] << 8) & 0xFF00 | data[4] & 0xFF);

        byte pri = data[6];
        byte key = data[7];

        /* 判断长度 */
        if (length < 8) {
            // A length below 8 would give a negative payload size, so the packet is rejected
            // before any array is allocated.
            LogUtils.e(TAG, "test upd 接收到的信息不合法停止解析");
            return;
        } else {
            buffer = new byte[length - 8];
            if (data.length < buffer.length) {
                LogUtils.e(TAG, "test upd 接收到的信息不合法停止解析");
                return;
            }
            System.arraycopy(data, 8, buffer, 0, length - 8);
            // The returned check byte must equal the received key byte for the payload to be
            // accepted.
            byte ckey = RcEncryption.decode(pri, key, buffer);

            /* 判断校验 */
            if (ckey != key) {
                LogUtils.e(TAG, "test upd 消息校验失败停止解析");
            } else {
                // On success only the first payload byte, the message type, is logged.
                LogUtils.e(TAG, "输出buff0 = " + buffer[0]);
            }
        }
        ;

    }

    /**
     * 用于解析udp接收到的内容
     *
     * @param msg
     */
    public static void deCodeMsg(final Object msg, final InetSocketAddress address, final UdpMsgListener udpMsgListener) {

        // Parses one received datagram on a new thread so that the receive side is not blocked.
        // Results reach the rest of the app only through database writes, shared maps and
        // udpMsgListener callbacks. A msg that is not a byte[] is ignored.
        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        byte[] bclass = new byte[2];
                        byte buff0;
                        byte buff1;
                        int clas;// class
                        byte pri;
                        byte key;

                        byte[] buffer;

                        if (msg instanceof byte[]) {
                            // Packets from the one-key-config port are not framed. Their raw bytes
                            // are turned into a String with the platform default charset and
                            // handed to oneKeyConfig; a null address skips this test and goes
                            // straight to frame parsing.
                            if (address != null && address.getPort() == RuicherConfig.ONE_KEY_CONFIG_PORT) {
                                LogUtils.e(TAG, "upd msg = " + new String((byte[]) msg));
                                if (udpMsgListener != null) {
                                    udpMsgListener.oneKeyConfig(new String((byte[]) msg));
                                }

                            } else {
                                // Uses the same offsets as testDecode: class at 0-1, length at
                                // 4-5, sequence byte at 6, key at 7, payload from 8.
                                byte[] data = (byte[]) msg;

                                bclass[0] = data[0];
                                bclass[1] = data[1];

                                clas = (int) ((data[1] << 8) & 0xFF00 | data[0] & 0xFF);

                                buff0 = data[2];
                                buff1 = data[3];

                                byte[] bLength = new byte[2];
                                bLength[0] = data[4];
                                bLength[1] = data[5];
                                int length = (int) ((data[5] << 8) & 0xFF00 | data[4] & 0xFF);


                                pri = data[6];
                                key = data[7];

                                /* 判断长度 */
                                if (length < 8) {
                                    // A length below 8 leaves no room for the header, so parsing
                                    // stops and no listener is called.
                                    LogUtils.e(TAG, "upd 接收到的信息不合法停止解析");
                                    return;
                                } else {
                                    buffer = new byte[length - 8];
                                    if (data.length < buffer.length) {
                                        LogUtils.e(TAG, "upd 接收到的信息不合法停止解析");
                                        return;
                                    }
                                    // The payload is copied out so that handlers index it from 0.
                                    // Byte 0 is the message type, and the handlers read the device
                                    // MAC starting at byte 1.
                                    System.arraycopy(data, 8, buffer, 0, length - 8);
                                    // The returned check byte must match the received key byte; on
                                    // a mismatch the packet is logged and dropped.
                                    byte ckey = RcEncryption.decode(pri, key, buffer);

                                    /* 判断校验 */
                                    if (ckey != key) {
                                        // A failed packet is dumped as hex both to the log file
                                        // and to logcat, then dropped without any listener call.
                                        String hex = StringUtil.bytesToHexString(data);
                                        FileUtils.appendLogText2File("upd 消息校验失败停止解析 :" + hex);
                                        LogUtils.e(TAG, "upd 消息校验失败停止解析 :" + hex);
                                        return;
                                    } else {

                                        // Every packet that passes the check adds its sender as
                                        // "ip,port" to MainActivity.ipList before dispatch,
                                        // whatever its type.
                                        MainActivity.ipList.add(address.getAddress().getHostAddress() + "," + address.getPort());
                                        //开始解析对应的信息
                                        if (buffer[0] == 0x01) {//收到心跳
                                            // Dispatch is on payload byte 0: 0x01 heartbeat, 0x02
                                            // control reply or learning content, 0x03 learning
                                            // status, 0x04 infrared reply, 0x08 device waiting to
                                            // be bound. Any other value is dropped silently.
                                            updateUpdDeviceByHeart(clas, pri, buffer, address.getAddress().getHostAddress(), address.getPort(), udpMsgListener);
                                        } else if (buffer[0] == 0x02 && clas == 0x001F) {
                                            receiveLearingByControl(clas, pri, buffer, address.getAddress().getHostAddress(), address.getPort(), udpMsgListener);
                                        } else if (buffer[0] == 0x02) {//收到主机对面控的回传
                                            updateUpdDeviceByControl(clas, pri, buffer, address.getAddress().getHostAddress(), address.getPort(), udpMsgListener);
                                        } else if (buffer[0] == 0x03 && clas == 0x001F) {
                                            learnStatus(clas, pri, buffer, address.getAddress().getHostAddress(), address.getPort(), udpMsgListener);
                                        } else if (buffer[0] == 0x04) {//开始红外回传信息
                                            updateUdpInfraredByControl(clas, pri, buffer, address.getAddress().getHostAddress(), address.getPort(), udpMsgListener);
                                        } else if (buffer[0] == 0x08) {
                                            LogUtils.e(TAG, "clas = " + clas + " 需要绑定");
                                            // Binding replies do not pass the sequence byte on,
                                            // unlike the other handlers.
                                            updateUpdDeviceBy8(clas, buffer, address.getAddress().getHostAddress(), address.getPort(), udpMsgListener);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any runtime error while parsing one packet, such as reading past the end
                        // of a short array, is printed and only that packet is lost.
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }.start();

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }


    /**
     * 因为是回传信息所以只读mac
     *
     * @param clas
     * @param pri
     * @param buffer
     * @param ip
     * @param port
     */
    public static void updateUpdDeviceByControl(int clas, byte pri, byte[] buffer, String ip, int port, UdpMsgListener udpMsgListener) {
        // Handles type-0x02 replies by device class. It reads the 8-byte MAC at payload offsets
        // 1-8 and channel states from offset 9 onward, writes them through the channel manager,
        // and then refreshes the in-memory heartbeat entry. For classes that set no MAC, macStr
        // stays null and that final step is skipped.
        String macStr = null;
        try {
            switch (clas) {
                case 0x00B://温控器回传
                case 0x16://2路开关回传
                    byte[] bmac = new byte[8];
                    System.arraycopy(buffer, 1, bmac, 0, 8);
                    macStr = StringUtil.bytesToHexString(bmac);
                    // For single-state classes, buffer[9]==0x01 is taken as on and any other value
                    // as off; the device is also marked online.
                    ManagerFactory.getChannelManager().updateStatu(macStr, true, buffer[9] == 0x01);
                    if (udpMsgListener != null) {
                        udpMsgListener.deviceHostHeartMsg();
                    }
                    break;
                // Handled exactly like the two classes above.
                case 0x47:
                case 0x48:
                    bmac = new byte[8];
                    System.arraycopy(buffer, 1, bmac, 0, 8);
                    macStr = StringUtil.bytesToHexString(bmac);
                    ManagerFactory.getChannelManager().updateStatu(macStr, true, buffer[9] == 0x01);
                    if (udpMsgListener != null) {
                        udpMsgListener.deviceHostHeartMsg();
                    }
                    break;
                case 0x51://3路开关回传
                    bmac = new byte[8];
                    System.arraycopy(buffer, 1, bmac, 0, 8);
                    macStr = StringUtil.bytesToHexString(bmac);
                    if (!StringUtil.isEmpty(macStr)) {
                        // Channels are looked up by upper-cased MAC and zero-based channel index;
                        // a channel with no stored bean is skipped.
                        ChannelBean channelBean1 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 0);
                        ChannelBean channelBean2 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 1);
                        ChannelBean channelBean3 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 2);
                        // Channel states are written only when the payload has more than 11 bytes.
                        // Shorter replies change no channel and notify no one, but the heartbeat
                        // entry below is still refreshed because the MAC was read.
                        if (buffer.length > 11) {
                            if (channelBean1 != null) {
                                // Each channel's state is stored as the raw byte received, not
                                // reduced to on or off.
                                channelBean1.setChannelState(buffer[9]);
                                ManagerFactory.getChannelManager().update(channelBean1);
                            }
                            if (channelBean2 != null) {
                                channelBean2.setChannelState(buffer[10]);
                                ManagerFactory.getChannelManager().update(channelBean2);
                            }
                            if (channelBean3 != null) {
                                channelBean3.setChannelState(buffer[11]);
                                ManagerFactory.getChannelManager().update(channelBean3);
                            }
                            if (udpMsgListener != null) {
                                udpMsgListener.deviceHostHeartMsg();
                            }
                        }
                    }
                    break;
                case 0x5B://4路开关回传
                    bmac = new byte[8];
                    System.arraycopy(buffer, 1, bmac, 0, 8);
                    macStr = StringUtil.bytesToHexString(bmac);
                    if (!StringUtil.isEmpty(macStr)) {
                        // The four channels map in order to payload bytes 9 through 12.
                        ChannelBean channelBean1 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 0);
                        ChannelBean channelBean2 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 1);
                        ChannelBean channelBean3 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 2);
                        ChannelBean channelBean4 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 3);
                        if (buffer.length > 11) {
                            if (channelBean1 != null) {
                                channelBean1.setChannelState(buffer[9]);
                                ManagerFactory.getChannelManager().update(channelBean1);
                            }
                            if (channelBean2 != null) {
                                channelBean2.setChannelState(buffer[10]);
                                ManagerFactory.getChannelManager().update(channelBean2);
                            }
                            if (channelBean3 != null) {
                                channelBean3.setChannelState(buffer[11]);
                                ManagerFactory.getChannelManager().update(channelBean3);
                            }
                            if (channelBean4 != null) {
                                channelBean4.setChannelState(buffer[12]);
                                ManagerFactory.getChannelManager().update(channelBean4);
                            }
                            if (udpMsgListener != null) {
                                udpMsgListener.deviceHostHeartMsg();
                            }
                        }
                    }
                    break;
                case 0x8D://两路通道状态回传
                    bmac = new byte[8];
                    System.arraycopy(buffer, 1, bmac, 0, 8);
                    macStr = StringUtil.bytesToHexString(bmac);
                    if (!StringUtil.isEmpty(macStr)) {
                        // The two channels map to payload bytes 9 and 10.
                        ChannelBean channelBean1 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 0);
                        ChannelBean channelBean2 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 1);
                        if (buffer.length > 11) {
                            if (channelBean1 != null) {
                                channelBean1.setChannelState(buffer[9]);
                                ManagerFactory.getChannelManager().update(channelBean1);
                            }
                            if (channelBean2 != null) {
                                channelBean2.setChannelState(buffer[10]);
                                ManagerFactory.getChannelManager().update(channelBean2);
                            }
                            if (udpMsgListener != null) {
                                udpMsgListener.deviceHostHeartMsg();
                            }
                        }
                    }
                    break;
                case 0x97://场景 mac +pwd
                    bmac = new byte[16];
                    byte[] bpassword = new byte[6];

                    System.arraycopy(buffer, 1, bmac, 0, 16);
                    System.arraycopy(buffer, 17, bpassword, 0, 6);

                    break;
                case 0xb5://电动窗帘
                    // Curtain replies are not written to the database here; the whole payload goes
                    // to the listener.
                    LogUtils.e(TAG, "电动窗帘" + StringUtil.bytesToHexString(buffer));
                    bmac = new byte[8];
                    System.arraycopy(buffer, 1, bmac, 0, 8);
                    macStr = StringUtil.bytesToHexString(bmac);
                    // pri is widened as a signed byte, so a sequence byte of 0xC8 is sent as
                    // "-56". The message sent is "pri,hex of the whole payload".
                    int prinum = pri;
                    if (udpMsgListener != null) {
                        udpMsgListener.deviceOpenHeartMsg(macStr, prinum + "," + StringUtil.bytesToHexString(buffer));
                    }
                    break;
                default:
                    break;
            }
            // UdpMap is created lazily. It maps an upper-cased MAC to the sender's latest ip, port
            // and receive time.
            if (MainActivity.UdpMap == null) {
                MainActivity.UdpMap = new HashMap<>();
            }
            // Every reply that yielded a MAC refreshes that map entry and marks the device online
            // with updateStatu(mac, true).
            if (!StringUtil.isEmpty(macStr)) {
                UdpHeartBean udpHeartBean = new UdpHeartBean();
                udpHeartBean.setMac(macStr.toUpperCase());
                udpHeartBean.setIp(ip);
                udpHeartBean.setPort(port);
                udpHeartBean.setTime(System.currentTimeMillis());
                MainActivity.UdpMap.put(macStr.toUpperCase(), udpHeartBean);
                ManagerFactory.getChannelManager().updateStatu(macStr, true);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 处理设备心跳信息
     *
     * @param clas
     * @param pri
     * @param buffer
     * @param ip
     * @param port
     */
    public static void updateUpdDeviceByHeart(int clas, byte pri,
                                              byte[] buffer, String ip, int port, UdpMsgListener udpMsgListener) {
        // Handles type-0x01 heartbeats in two passes. First, an if-chain stores UdpDeviceBean rows
        // (address, ip, port, sequence byte) for some classes; then a switch updates channel
        // states or notifies the listener, and a class can be handled by both. Finally, any
        // heartbeat that produced a MAC is recorded in MainActivity.UdpMap and in the persisted
        // heartbeat table.
        String macStr = null;
        UdpDeviceBean udpDeviceBean;
        try {
            // For these classes and for 0x83, the stored record keeps the sender's ip and port.
            // sendMsg later reads that port as the target for the same device.
            if (clas == 0x65 || clas == 0x6f || clas == 0x66) {//智能插座
                byte[] bmac = new byte[8];
                System.arraycopy(buffer, 1, bmac, 0, 8);
                macStr = StringUtil.bytesToHexString(bmac);
                udpDeviceBean = new UdpDeviceBean();
                udpDeviceBean.setDeviceClass(clas);
                udpDeviceBean.setMac(macStr.toUpperCase());
                // lastMac is the final MAC byte. pri is stored unsigned, so 0xC8 becomes 200
                // rather than -56.
                udpDeviceBean.setLastMac(bmac[7]);
                udpDeviceBean.setLastReceiveTime(System.currentTimeMillis());
                udpDeviceBean.setPri(pri & 0xFF);
                udpDeviceBean.setIp(ip);
                udpDeviceBean.setPanid(0);
                udpDeviceBean.setPort(port);
                ManagerFactory.getUdpDeviceManager().addOrUpdate(udpDeviceBean);
            } else if (clas == 0x83) {
                byte[] bmac = new byte[16];
                System.arraycopy(buffer, 1, bmac, 0, 16);
                macStr = StringUtil.bytesToHexString(bmac);
                udpDeviceBean = new UdpDeviceBean();
                udpDeviceBean.setDeviceClass(clas);
                udpDeviceBean.setMac(macStr.toUpperCase());
                udpDeviceBean.setLastMac(bmac[15]);
                udpDeviceBean.setLastReceiveTime(System.currentTimeMillis());
                udpDeviceBean.setPri(pri & 0xFF);
                udpDeviceBean.setIp(ip);
                udpDeviceBean.setPanid(0);
                udpDeviceBean.setPort(port);
                ManagerFactory.getUdpDeviceManager().addOrUpdate(udpDeviceBean);
            } else if (clas == 0x97) {//场景 mac
                byte[] bmac = new byte[16];
                System.arraycopy(buffer, 1, bmac, 0, 16);
                macStr = StringUtil.bytesToHexString(bmac);
                udpDeviceBean = new UdpDeviceBean();
                udpDeviceBean.setDeviceClass(clas);
                udpDeviceBean.setMac(macStr);
                udpDeviceBean.setLastMac(bmac[5]);
                udpDeviceBean.setLastReceiveTime(System.currentTimeMillis());
                udpDeviceBean.setPri(pri & 0xFF);
                udpDeviceBean.setIp(ip);
                udpDeviceBean.setPanid(0);
                udpDeviceBean.setPort(port);
                ManagerFactory.getUdpDeviceManager().addOrUpdate(udpDeviceBean);
                if (udpMsgListener != null) {
                    udpMsgListener.deviceHostHeartMsg();
                }
                ManagerFactory.getChannelManager().updateStatu(macStr, true);
            } else if (clas == 0x1f) {//红外

                byte[] bmac = new byte[8];
                System.arraycopy(buffer, 1, bmac, 0, 8);
                macStr = StringUtil.bytesToHexString(bmac);
            } else if (clas == 0xfb) {
                byte[] bmac = new byte[8];
                System.arraycopy(buffer, 1, bmac, 0, 8);
                macStr = StringUtil.bytesToHexString(bmac);
                LogUtils.e(TAG, "接受到激光切割机UDP心跳信息：" + macStr.toUpperCase() + " time = " + System.currentTimeMillis());
            }

            // Second pass. Classes 0x65, 0x66, 0x83 and 0xFB reach this switch as well, after the
            // chain above.
            switch (clas) {
                case 0x000B:
                case 0x0016:
                case 0x003D:
                case 0x003E:
                case 0x003F:
                case 0x00A1:
                case 0x00AB:
                case 0x0105: // 电机窗帘
                    byte[] bmac = new byte[8];
                    System.arraycopy(buffer, 1, bmac, 0, 8);
                    macStr = StringUtil.bytesToHexString(bmac);
                    // For single-state classes, buffer[9]==0x01 means on; the device is also
                    // marked online.
                    ManagerFactory.getChannelManager().updateStatu(macStr, true, buffer[9] == 0x01);
                    break;
                // These classes use a 6-byte MAC followed by a PAN id. For 0xFB this replaces the
                // 8-byte MAC string set above.
                case 0x01:
                case 0xfb:
                    bmac = new byte[6];
                    System.arraycopy(buffer, 1, bmac, 0, 6);
                    macStr = StringUtil.bytesToHexString(bmac);
                    if (buffer.length >= 8) {
                        // The PAN id is little-endian in bytes 7 and 8: 0x34 then 0x12 gives
                        // 0x1234, i.e. 4660. updateUpdDeviceBy8 later attaches this id to bind
                        // requests arriving from the same ip.
                        int panid = buffer[8] << 8 & 0xFF00 | buffer[7] & 0xFF;
                        udpDeviceBean = new UdpDeviceBean();
                        udpDeviceBean.setDeviceClass(clas);
                        udpDeviceBean.setMac(macStr);
                        udpDeviceBean.setLastMac(bmac[5]);
                        udpDeviceBean.setLastReceiveTime(System.currentTimeMillis());
                        udpDeviceBean.setPri(pri & 0xFF);
                        udpDeviceBean.setIp(ip);
                        udpDeviceBean.setPanid(panid);
                        udpDeviceBean.setPort(port);
                        ManagerFactory.getUdpDeviceManager().addOrUpdate(udpDeviceBean);
                        if (udpMsgListener != null) {
                            udpMsgListener.deviceHostHeartMsg();
                        }
                        ManagerFactory.getChannelManager().updateStatu(macStr, true);
                        break;
                    }
                    // Heartbeats too short for a PAN id return before the final bookkeeping, so no
                    // heartbeat entry is written for them.
                    return;
                case 0x65:
                case 0x66:
                case 0xb5:
                    // Bytes from offset 16 onward are opaque user data. They are passed on as hex
                    // together with the signed sequence byte, as "pri,hex".
                    bmac = new byte[8];
                    System.arraycopy(buffer, 1, bmac, 0, 8);
                    // A payload shorter than 16 bytes is skipped here. For 0xB5, macStr then stays
                    // null and the final bookkeeping is skipped; 0x65 and 0x66 keep the MAC set by
                    // the chain above.
                    if (buffer.length >= 16) {
                        byte[] userData = new byte[buffer.length - 16];
                        System.arraycopy(buffer, 16, userData, 0, userData.length);
                        macStr = StringUtil.bytesToHexString(bmac);
                        int prinum = pri;
                        if (udpMsgListener != null) {
                            udpMsgListener.deviceOpenHeartMsg(macStr, prinum + "," + StringUtil.bytesToHexString(userData));
                        }
                        // The device is marked online and on, whatever the user data says.
                        ManagerFactory.getChannelManager().updateStatu(macStr, true, true);
                    }
                    break;
                case 0x5B:
                    bmac = new byte[8];
                    System.arraycopy(buffer, 1, bmac, 0, 8);
                    macStr = StringUtil.bytesToHexString(bmac);
                    if (!StringUtil.isEmpty(macStr)) {
                        ChannelBean channelBean1 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 0);
                        ChannelBean channelBean2 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 1);
                        ChannelBean channelBean3 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 2);
                        ChannelBean channelBean4 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 3);
                        // Same four-channel mapping as the control reply: bytes 9 to 12 go to
                        // channels 0 to 3, and the listener is told only when the payload is long
                        // enough.
                        if (buffer.length > 11) {
                            if (channelBean1 != null) {
                                channelBean1.setChannelState(buffer[9]);
                                ManagerFactory.getChannelManager().update(channelBean1);
                            }
                            if (channelBean2 != null) {
                                channelBean2.setChannelState(buffer[10]);
                                ManagerFactory.getChannelManager().update(channelBean2);
                            }
                            if (channelBean3 != null) {
                                channelBean3.setChannelState(buffer[11]);
                                ManagerFactory.getChannelManager().update(channelBean3);
                            }
                            if (channelBean4 != null) {
                                channelBean4.setChannelState(buffer[12]);
                                ManagerFactory.getChannelManager().update(channelBean4);
                            }
                            if (udpMsgListener != null) {
                                udpMsgListener.deviceHostHeartMsg();
                            }
                        }
                    }
                    break;
                // Two-channel heartbeats write channels 0 and 1, then fall through into the
                // three-channel case. That case rewrites the same two channels and also sets
                // channel 2 from buffer[11] if such a bean exists.
                case 0x8D:
                    bmac = new byte[8];
                    System.arraycopy(buffer, 1, bmac, 0, 8);
                    macStr = StringUtil.bytesToHexString(bmac);
                    if (!StringUtil.isEmpty(macStr)) {
                        ChannelBean channelBean1 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 0);
                        ChannelBean channelBean2 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 1);
                        if (buffer.length > 11) {
                            if (channelBean1 != null) {
                                channelBean1.setChannelState(buffer[9]);
                                ManagerFactory.getChannelManager().update(channelBean1);
                            }
                            if (channelBean2 != null) {
                                channelBean2.setChannelState(buffer[10]);
                                ManagerFactory.getChannelManager().update(channelBean2);
                            }
                        }
                    }
                    // 继续执行下面的3路处理
                case 0x51:
                    bmac = new byte[8];
                    System.arraycopy(buffer, 1, bmac, 0, 8);
                    macStr = StringUtil.bytesToHexString(bmac);
                    if (!StringUtil.isEmpty(macStr)) {
                        ChannelBean channelBean1 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 0);
                        ChannelBean channelBean2 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 1);
                        ChannelBean channelBean3 = ManagerFactory.getChannelManager().getChannelBeanByMacNum(macStr.toUpperCase(), 2);
                        // Unlike the four-channel case, no listener is notified for three-channel
                        // heartbeats.
                        if (buffer.length > 11) {
                            if (channelBean1 != null) {
                                channelBean1.setChannelState(buffer[9]);
                                ManagerFactory.getChannelManager().update(channelBean1);
                            }
                            if (channelBean2 != null) {
                                channelBean2.setChannelState(buffer[10]);
                                ManagerFactory.getChannelManager().update(channelBean2);
                            }
                            if (channelBean3 != null) {
                                channelBean3.setChannelState(buffer[11]);
                                ManagerFactory.getChannelManager().update(channelBean3);
                            }
                        }
                    }
                    break;
                // Class 0x83 only re-reads its 16-byte MAC here, for the bookkeeping below.
                case 0x83://场景 mac
                    bmac = new byte[16];
                    System.arraycopy(buffer, 1, bmac, 0, 16);
                    macStr = StringUtil.bytesToHexString(bmac);
                    break;
                // Touch-switch relay: bytes 1-6 are the relay's MAC, and everything from offset 7
                // on is a raw switch frame. The frame is parsed below as a hex string to get the
                // switch address, channel and state.
                case 0xbf:
                    bmac = new byte[6];
                    System.arraycopy(buffer, 1, bmac, 0, 6);
                    macStr = StringUtil.bytesToHexString(bmac);

                    // A payload shorter than 7 bytes gives a negative array size, which aborts
                    // this heartbeat through the catch at the end.
                    byte[] data = new byte[buffer.length - 7];

                    System.arraycopy(buffer, 7, data, 0, buffer.length - 7);

                    String dataStr = StringUtil.bytesToHexString(data);
                    int max = 9999;
                    int min = 1000;
                    Random random = new Random();
                    int i = random.nextInt(max) % (max - min + 1) + min;
                    boolean isQualified = false;
                    int cannelN = 0;
                    int switchN = 0;
                    int cannelState = 0;

                    // Only frames of exactly 9 bytes (18 hex digits, the length of the sample
                    // literal) are parsed; anything else stays unqualified and is ignored.
                    if (dataStr.length() == "f5078340930c1f293d".length()) {

                        // Hex digits 4-5 are frame byte 2. Its value selects the long-press layout
                        // (0x83) or the short-press layout (0x80); any other value is ignored.
                        byte head = (byte) Integer.parseInt(dataStr.substring(4, 6), 16);

                        if ((head & 0xff) == 0x83) {//处理长按断帧
                            // Long press: frame byte 3 holds the channel and state, and "ff" there
                            // means there is nothing to update.
                            if (dataStr.substring(6, 8).toLowerCase().equals("ff")) {//表示开关无需处理
                                isQualified = false;
                            } else {
                                isQualified = true;
                                byte[] mac = new byte[4];
                                // The four address bytes at frame bytes 4-7 are placed into mac in
                                // reverse order before Utils.getByte2Int converts them.
                                mac[3] = (byte) Integer.parseInt(dataStr.substring(8, 10), 16);
                                mac[2] = (byte) Integer.parseInt(dataStr.substring(10, 12), 16);
                                mac[1] = (byte) Integer.parseInt(dataStr.substring(12, 14), 16);
                                mac[0] = (byte) Integer.parseInt(dataStr.substring(14, 16), 16);
                                switchN = Utils.getByte2Int(mac);
                                // The high nibble of byte 3 is turned into a channel index with
                                // log2, and any nonzero low nibble means state 1. Example: 0x41
                                // gives nibble 4, which is channel 2, and low nibble 1, which is
                                // state 1.
                                int tmpN = Integer.parseInt(dataStr.substring(6, 7), 16);
                                tmpN = (int) (Math.log(tmpN) / Math.log(2));
                                cannelN = tmpN;
                                if (Integer.parseInt(dataStr.substring(7, 8), 16) == 0) {
                                    cannelState = 0;
                                } else {
                                    cannelState = 1;
                                }
                            }

                        } else if ((head & 0xff) == 0x80) {//处理短按满帧
                            // Short press: the address is frame bytes 3-6, again reversed, and
                            // byte 7 holds the channel and state; "ff" means skip.
                            if (dataStr.substring(14, 16).toLowerCase().equals("ff")) {//表示开关无需处理
                                isQualified = false;
                            } else {
                                isQualified = true;
                                byte[] mac = new byte[4];
                                mac[3] = (byte) Integer.parseInt(dataStr.substring(6, 8), 16);
                                mac[2] = (byte) Integer.parseInt(dataStr.substring(8, 10), 16);
                                mac[1] = (byte) Integer.parseInt(dataStr.substring(10, 12), 16);
                                mac[0] = (byte) Integer.parseInt(dataStr.substring(12, 14), 16);
                                switchN = Utils.getByte2Int(mac);

                                // Example: byte 7 = 0x21 gives nibble 2, which is channel 1, and
                                // state 1. Nibble 8 would give channel 3, which is rejected below,
                                // so only channels 0-2 pass.
                                int tmpN = Integer.parseInt(dataStr.substring(14, 15), 16);
                                tmpN = (int) (Math.log(tmpN) / Math.log(2));
                                cannelN = tmpN;
                                if (cannelN >= 3) {
                                    isQualified = false;
                                }
                                if (Integer.parseInt(dataStr.substring(15, 16), 16) == 0) {
                                    cannelState = 0;
                                } else {
                                    cannelState = 1;
                                }
                            }
                        }
                    }

                    // A qualifying event first updates the in-memory switch map, then every stored
                    // switch with the same address and channel.
                    if (isQualified) {
                        TouchSwitchBean touchSwitchBean = new TouchSwitchBean();
                        touchSwitchBean.setMac(macStr);
                        touchSwitchBean.setClas(clas);
                        touchSwitchBean.setData(dataStr);
                        touchSwitchBean.setAddress(switchN);
                        touchSwitchBean.setChannel(cannelN);
                        touchSwitchBean.setChannelState(cannelState);
                        touchSwitchBean.setLastTimeUdp(System.currentTimeMillis());
                        touchSwitchBean.setIp(ip);
                        touchSwitchBean.setState(1);
                        // A key that is already known gets its MAC, ip, state and time refreshed
                        // and keeps its other fields. A new key is stored with isBing set to -1.
                        if (RuicherConfig.touchSwitchMap.containsKey(touchSwitchBean.getKey())) {
                            TouchSwitchBean tb = RuicherConfig.touchSwitchMap.get(touchSwitchBean.getKey());
                            tb.setMac(macStr);
                            tb.setIp(ip);
                            tb.setChannelState(cannelState);
                            tb.setLastTimeUdp(System.currentTimeMillis());
                            RuicherConfig.touchSwitchMap.put(tb.getKey(), tb);
                        } else {
                            touchSwitchBean.setIsBing(-1);
                            RuicherConfig.touchSwitchMap.put(touchSwitchBean.getKey(), touchSwitchBean);
                        }

                        BaseManager<TouchSwitchBean> baseManager = ManagerFactory.getBaseManager(TouchSwitchBean.class);
                        Map<String, Object> mapTouchSwitch = new HashMap<>();
                        mapTouchSwitch.put("address", switchN);
                        mapTouchSwitch.put("channel", cannelN);
                        // Stored switches are matched by address and channel only, regardless of
                        // which relay sent the frame.
                        List<TouchSwitchBean> touchSwitchBeanList = baseManager.getListByParams(mapTouchSwitch);

                        if (touchSwitchBeanList.size() > 0) {
                            for (TouchSwitchBean tcb : touchSwitchBeanList) {
                                tcb.setChannelState(cannelState);
                                baseManager.update(tcb);
                            }
                            // The listener hears about the event only when at least one stored
                            // switch was updated.
                            if (udpMsgListener != null) {
                                udpMsgListener.touchSwitch();
                            }
                        }

                    }
                    break;
            }
            // Final bookkeeping for any heartbeat that produced a MAC: the in-memory UdpMap entry,
            // the persisted heartbeat row looked up by upper-cased MAC, and the online flag.
            if (!StringUtil.isEmpty(macStr)) {
                UdpHeartBean udpHeartBean = new UdpHeartBean();
                udpHeartBean.setMac(macStr.toUpperCase());
                udpHeartBean.setIp(ip);
                udpHeartBean.setPort(port);
                udpHeartBean.setTime(System.currentTimeMillis());
                if (MainActivity.UdpMap == null) {
                    MainActivity.UdpMap = new HashMap<>();
                }
                MainActivity.UdpMap.put(macStr.toUpperCase(), udpHeartBean);

                // An existing row is updated in place with the new ip, port and time; otherwise
                // the new bean is inserted.
                UdpHeartBean udpHeartBeaninDB = ManagerFactory.getUdpHeartManager().getHeartBean(udpHeartBean.getMac());
                if (udpHeartBeaninDB != null) {
                    udpHeartBeaninDB.setIp(ip);
                    udpHeartBeaninDB.setPort(port);
                    udpHeartBeaninDB.setTime(udpHeartBean.getTime());
                    ManagerFactory.getUdpHeartManager().update(udpHeartBeaninDB);
                } else {
                    ManagerFactory.getUdpHeartManager().add(udpHeartBean);
                }
                ManagerFactory.getChannelManager().updateStatu(macStr, true);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 扫描回传信息
     *
     * @param clas
     * @param buffer
     * @param ip
     * @param port
     */
    public static void updateUpdDeviceBy8(int clas, byte[] buffer, String ip, int port, UdpMsgListener udpMsgListener) {
        // Handles type-0x08 replies from devices waiting to be bound. The sender's ip is matched
        // to a stored UdpDeviceBean, and that row's PAN id is attached to a new NeedBindingBean.
        // The MAC and a 6-byte password are then read at class-specific offsets, the bean is saved
        // with addOrUpdate, and needBindingMsg is fired.
        try {
            int panid = 0;
            NeedBindingBean needBindingBean = new NeedBindingBean();
            needBindingBean.setIp(ip);
            needBindingBean.setDiviceClass(clas);

            Map<String, Object> map = new HashMap<>();
            map.put("ip", needBindingBean.getIp());

            LogUtils.d(TAG, "接收到需要绑定设备回传信息 ip = " + needBindingBean.getIp());

            // Only the first stored device with this ip supplies the PAN id. If there is none,
            // only class 0x97 is still saved (with PAN id 0); every other class is logged and
            // dropped.
            List<UdpDeviceBean> udpDeviceBeanList = ManagerFactory.getUdpDeviceManager().getListByParams(map);
            if (udpDeviceBeanList != null && udpDeviceBeanList.size() > 0) {
                panid = udpDeviceBeanList.get(0).getPanid();
                byte[] bmac = null;
                byte[] bpassword = null;
                switch (clas) {
                    // Class 0x97: 16-byte MAC at offsets 1-16, password at 17-22. It is saved here
                    // and, after the break, saved and announced again by the shared code below
                    // with the same MAC, password and PAN id.
                    case 0x97: {
                        bmac = new byte[16];
                        bpassword = new byte[6];
                        System.arraycopy(buffer, 1, bmac, 0, 16);
                        System.arraycopy(buffer, 17, bpassword, 0, 6);

                        String password;
                        try {
                            // The password bytes are decoded as GB2312 text. If that charset is
                            // unsupported the save is skipped, but the listener is still notified.
                            password = new String(bpassword, "GB2312");
                            needBindingBean.setPassword(password);
                            needBindingBean.setMac(StringUtil.bytesToHexString(bmac).toUpperCase());
                            needBindingBean.setPanId(panid);
                            needBindingBean.setUpdateTime(System.currentTimeMillis());
                            ManagerFactory.getNeedBindingBeanBaseManager().addOrUpdate(needBindingBean);
                        } catch (UnsupportedEncodingException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        if (udpMsgListener != null) {
                            udpMsgListener.needBindingMsg();
                        }
                        LogUtils.e(TAG, "接收到需要绑定拾音器设备回传信息 mac = " + StringUtil.bytesToHexString(bmac));
                    }
                    break;
                    // Class 0x83 layout: MAC at 1-16, uid at 17-20, pid at 21-22, password at
                    // 24-29; byte 23 is not read.
                    case 0x83: {
                        bmac = new byte[16];
                        bpassword = new byte[6];
                        System.arraycopy(buffer, 1, bmac, 0, 16);
                        System.arraycopy(buffer, 17 + 7, bpassword, 0, 6);
                        byte[] uid = new byte[4];
                        byte[] pid = new byte[2];
                        System.arraycopy(buffer, 17, uid, 0, 4);
                        System.arraycopy(buffer, 17 + 4, pid, 0, 2);

                        // The uid and pid bytes are reversed before StringUtil.byteToInt, so the
                        // last byte on the wire goes first into the conversion.
                        byte[] uidN = new byte[4];
                        byte[] pidN = new byte[2];
                        int i;
                        for (i = 0; i < 4; i++) {
                            uidN[i] = uid[4 - 1 - i];
                        }
                        for (i = 0; i < 2; i++) {
                            pidN[i] = pid[2 - 1 - i];
                        }

                        // The uid is rendered in base 36, upper-cased, and the pid in base 10;
                        // together, as "uid_pid", they key the cached display name.
                        needBindingBean.setUid(Long.toString(StringUtil.byteToInt(uidN), 36).toUpperCase());
                        needBindingBean.setPid(Long.toString(StringUtil.byteToInt(pidN), 10));
                        final String key = needBindingBean.getUid() + "_" + needBindingBean.getPid();
                        LogUtils.e(TAG, "key = " + key);

                        // A name already in NeedAddDeviceAdapter.deviceOpenMap is not fetched
                        // again. Otherwise an HTTP GET with uid and pid is sent, and its callback
                        // fills the map.
                        boolean isHaskey = NeedAddDeviceAdapter.deviceOpenMap.containsKey(key);
                        if (!isHaskey) {
                            CoreRequestParams params = new CoreRequestParams();
                            params.put("uid", needBindingBean.getUid());
                            params.put("pid", needBindingBean.getPid());
                            String url = RuicherConfig.openDeviceNameURL;
                            CoreBaseListener listener = new CoreBaseListener() {
                                @Override
                                public void onComplete(String context) {
                                    try {
                                        Gson gson = new Gson();
                                        JsonObject jo = gson.fromJson(context, JsonObject.class);
                                        // A reply with code 0 stores data.name under the key; any
                                        // other code shows its msg as a toast. Malformed JSON is
                                        // ignored without a message.
                                        if (jo.get("code").getAsInt() == 0) {
                                            String name = jo.get("data").getAsJsonObject().get("name").getAsString();
                                            NeedAddDeviceAdapter.deviceOpenMap.put(key, name);
                                        } else {
                                            LsToast.show(jo.get("msg").getAsString());
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onError(String err) {
                                    LsToast.show(err);
                                }
                            };
                            CoreHttpUtil.get(params, url, listener);
                        }


                    }
                    break;
                    case 0x65:
                    case 0x66:
                    // Layout for these classes: MAC at 1-8, uid at 9-12, pid at 13-14, password at
                    // 16-21; byte 15 is not read. The uid/pid decoding and the name lookup are the
                    // same as for class 0x83.
                    case 0x6f: {
                        bmac = new byte[8];
                        bpassword = new byte[6];
                        System.arraycopy(buffer, 1, bmac, 0, 8);
                        System.arraycopy(buffer, 16, bpassword, 0, 6);

                        byte[] uidbyte = new byte[4];
                        byte[] pidbyte = new byte[2];
                        System.arraycopy(buffer, 9, uidbyte, 0, 4);
                        System.arraycopy(buffer, 13, pidbyte, 0, 2);

                        byte[] uidN = new byte[4];
                        byte[] pidN = new byte[2];
                        int i;
                        for (i = 0; i < 4; i++) {
                            uidN[i] = uidbyte[4 - 1 - i];
                        }
                        for (i = 0; i < 2; i++) {
                            pidN[i] = pidbyte[2 - 1 - i];
                        }

                        needBindingBean.setUid(Long.toString(StringUtil.byteToInt(uidN), 36).toUpperCase());
                        needBindingBean.setPid(Long.toString(StringUtil.byteToInt(pidN), 10));
                        final String key = needBindingBean.getUid() + "_" + needBindingBean.getPid();
                        LogUtils.e(TAG, "key = " + key);

                        boolean isHaskey = NeedAddDeviceAdapter.deviceOpenMap.containsKey(key);
                        if (!isHaskey) {
                            CoreRequestParams params = new CoreRequestParams();
                            params.put("uid", needBindingBean.getUid());
                            params.put("pid", needBindingBean.getPid());
                            String url = RuicherConfig.openDeviceNameURL;
                            CoreBaseListener listener = new CoreBaseListener() {
                                @Override
                                public void onComplete(String context) {
                                    try {
                                        Gson gson = new Gson();
                                        JsonObject jo = gson.fromJson(context, JsonObject.class);
                                        if (jo.get("code").getAsInt() == 0) {
                                            String name = jo.get("data").getAsJsonObject().get("name").getAsString();
                                            NeedAddDeviceAdapter.deviceOpenMap.put(key, name);
                                        } else {
                                            LsToast.show(jo.get("msg").getAsString());
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onError(String err) {
                                    LsToast.show(err);
                                }
                            };
                            CoreHttpUtil.get(params, url, listener);
                        }


                    }
                    break;
                    // Class 0x79: 6-byte MAC at 1-6, with the password immediately after at 7-12.
                    case 0x79:
                        bmac = new byte[6];
                        bpassword = new byte[6];
                        System.arraycopy(buffer, 1, bmac, 0, 6);
                        System.arraycopy(buffer, 7, bpassword, 0, 6);
                        break;
                    // These classes: 8-byte MAC at 1-8, password at 16-21.
                    case 0xe7:
                    case 0xe8:
                    case 0xe9:
                    case 0xea:
                    case 0xeb:
                    case 0xec:
                        bmac = new byte[8];
                        bpassword = new byte[6];
                        System.arraycopy(buffer, 1, bmac, 0, 8);
                        System.arraycopy(buffer, 16, bpassword, 0, 6);
                        break;
                    // Class 0xFB uses the same offsets as the default below, MAC at 1-8 and
                    // password at 9-14, and only adds a log line.
                    case 0xfb:
                        bmac = new byte[8];
                        bpassword = new byte[6];
                        System.arraycopy(buffer, 1, bmac, 0, 8);
                        System.arraycopy(buffer, 9, bpassword, 0, 6);
                        LogUtils.e(TAG, "接受到激光切割机绑定回传");
                        break;
                    default:
                        bmac = new byte[8];
                        bpassword = new byte[6];
                        System.arraycopy(buffer, 1, bmac, 0, 8);
                        System.arraycopy(buffer, 9, bpassword, 0, 6);
                        break;
                }

                // Shared save for every matched class: the password as GB2312 text, the upper-case
                // hex MAC, the host's PAN id and the current time, followed by one needBindingMsg.
                String password;
                try {
                    password = new String(bpassword, "GB2312");
                    needBindingBean.setPassword(password);
                    needBindingBean.setMac(StringUtil.bytesToHexString(bmac).toUpperCase());
                    needBindingBean.setPanId(panid);
                    needBindingBean.setUpdateTime(System.currentTimeMillis());
                    ManagerFactory.getNeedBindingBeanBaseManager().addOrUpdate(needBindingBean);
                } catch (UnsupportedEncodingException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (udpMsgListener != null) {
                    udpMsgListener.needBindingMsg();
                }
                LogUtils.e(TAG, "接收到需要绑定设备回传信息 mac = " + StringUtil.bytesToHexString(bmac));
            } else {
                if (clas == 0x97) {
                    byte[] bmac = new byte[16];
                    byte[] bpassword = new byte[6];
                    System.arraycopy(buffer, 1, bmac, 0, 16);
                    System.arraycopy(buffer, 17, bpassword, 0, 6);

                    String password;
                    try {
                        password = new String(bpassword, "GB2312");
                        needBindingBean.setPassword(password);
                        needBindingBean.setMac(StringUtil.bytesToHexString(bmac).toUpperCase());
                        needBindingBean.setPanId(panid);
                        needBindingBean.setUpdateTime(System.currentTimeMillis());
                        ManagerFactory.getNeedBindingBeanBaseManager().addOrUpdate(needBindingBean);
                    } catch (UnsupportedEncodingException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    if (udpMsgListener != null) {
                        udpMsgListener.needBindingMsg();
                    }
                }
                // The error is logged for every unmatched ip, including class 0x97 after it has
                // been saved.
                LogUtils.e(TAG, "错误，没有对应主机，接收到需要绑定设备回传信息 ip =  " + needBindingBean.getIp());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 红外回传信息
     *
     * @param clas
     * @param pri
     * @param buffer
     * @param ip
     * @param port
     */
    public static void updateUdpInfraredByControl(int clas, byte pri, byte[] buffer, String ip, int port, UdpMsgListener udpMsgListener) {

        // Handles type-0x04 replies; only class 0x1F is recognised, and any other class is
        // ignored. Bytes 9-16 are an 8-byte control id and byte 17 is a status. When the status is
        // 0x01, the next seven bytes are stored as an ArcStateBean.
        switch (clas) {
            case 0x1f:
                try {
                    byte[] binfraredId = new byte[8];
                    System.arraycopy(buffer, 9, binfraredId, 0, 8);
                    byte[] binfraredId2 = new byte[8];
                    // The id bytes are reversed so that the last byte on the wire comes first into
                    // StringUtil.bytes2Long; the result is the key of the state record.
                    for (int i = 0; i < binfraredId.length; i++) {
                        binfraredId2[i] = binfraredId[binfraredId.length - i - 1];
                    }
                    long infraredId = StringUtil.bytes2Long(binfraredId2);
                    byte statu = buffer[17];


                    byte[] opData = new byte[7];
                    // A payload of exactly 18 bytes carries no state, so nothing is stored. Any
                    // other length below 25 makes the copy fail, which ends in the catch.
                    if (statu == 0x01 && buffer.length != 18) {
                        boolean isUpdate = true;

                        System.arraycopy(buffer, 18, opData, 0, 7);

                        com.pelsatra.ruicher.util.StringUtil.outPutBytes(opData);

                        // The record is looked up by control id. A missing record is created with
                        // that id and inserted rather than updated.
                        ArcStateBean arcStateBean = (ArcStateBean) ManagerFactory.getArcStateManager().getObjectById(infraredId);
                        if (arcStateBean == null) {
                            arcStateBean = new ArcStateBean();
                            arcStateBean.setControlId(infraredId);
                            isUpdate = false;
                        }
                        // The seven state bytes are stored raw, in this fixed order: temperature,
                        // wind capacity, manual wind, auto wind, switch, button and model.
                        arcStateBean.setTemperature(opData[0]);
                        arcStateBean.setWindCapacity(opData[1]);
                        arcStateBean.setManualWind(opData[2]);
                        arcStateBean.setAutoWind(opData[3]);
                        arcStateBean.setSwitchData(opData[4]);
                        arcStateBean.setButton(opData[5]);
                        arcStateBean.setModel(opData[6]);

                        if (isUpdate) {
                            ManagerFactory.getArcStateManager().update(arcStateBean);
                        } else {
                            ManagerFactory.getArcStateManager().add(arcStateBean);
                        }

                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
        }

    }

    /**
     * Passes learning content upward: the MAC from payload bytes 1-8 and everything from offset 9
     * on as raw bytes. Without a listener nothing is parsed at all, and a payload under 9 bytes
     * ends in the catch.
     */
    public static void receiveLearingByControl(int clas, byte pri, byte[] buffer, String ip, int port, UdpMsgListener udpMsgListener) {
        if (udpMsgListener != null) {
            try {

                byte[] context = new byte[buffer.length - 9];
                System.arraycopy(buffer, 9, context, 0, context.length);
                byte[] bmac = new byte[8];
                System.arraycopy(buffer, 1, bmac, 0, 8);
                String macStr = StringUtil.bytesToHexString(bmac);
                LogUtils.e(TAG, "接受到学习指令回传[" + udpMsgListener + "]：" + com.pelsatra.ruicher.util.StringUtil.bytesToHexString(buffer));
                udpMsgListener.LearningContext(macStr, context);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }

    /**
     * Reports learning status for the MAC at payload bytes 1-8. Byte 9 of 0x01 reports true and
     * 0x02 reports false; any other value, or a missing listener, produces no callback.
     */
    public static void learnStatus(int clas, byte pri, byte[] buffer, String ip, int port, UdpMsgListener udpMsgListener) {
        if (udpMsgListener != null) {
            try {
                byte[] bmac = new byte[8];
                System.arraycopy(buffer, 1, bmac, 0, 8);
                String macStr = StringUtil.bytesToHexString(bmac);
                if (buffer[9] == 0x01) {
                    udpMsgListener.receiveLearningStatus(macStr, true);
                } else if (buffer[9] == 0x02) {
                    udpMsgListener.receiveLearningStatus(macStr, false);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
