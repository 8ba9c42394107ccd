/*
 * Parses and builds frames for a device protocol with encrypted payloads. dispatchFrame reads a
 * little-endian class and length, takes priority and key bytes, and decrypts the payload with
 * RcEncryption. It continues only when the decoded check byte equals the key, then branches on the
 * first payload byte to pick out MAC and other fields and log them. send assembles a frame from
 * head, class, flags, length, priority, key, encrypted payload and tail bytes.
 */
package com.pelsatra.ruicher.net;

import android.os.Bundle;

import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.net.udp.RcUdpUtil;
import com.pelsatra.ruicher.util.RcEncryption;

public class Test{
    public static void dispatchFrame(Object msg){
        try {
            /*命令帧处理*/
            byte[] data = (byte[]) msg;
            int clas;	//包类型
            byte[] lengthBytes = new byte[2];	//包长度
            int length;
            byte pri;	//优先级
            byte key;	//解密钥匙
            byte decodeData[];	//解密出来的原始数据

            // The frame class comes from bytes 0 and 1, low byte first, and masking stops sign
            // extension: 0x1F and 0x00 give 31, and a byte 0xFF gives 255 rather than -1.
            clas = ((int)data[1] << 8) & 0xFF00;
            clas |= ((int)data[0]) & 0xFF;

            lengthBytes[0] = data[4];
            lengthBytes[1] = data[5];
            length = ((int)data[5] << 8) & 0xFF00;
            length |= ((int)data[4]) & 0xFF;
            pri = data[6];
            key = data[7];
            // The length includes the 8 header bytes, so a length of 17 gives 9 payload bytes from
            // offsets 8 to 16; a length below 8 or a short array throws and is caught below.
            decodeData = new byte[length - 8];
            System.arraycopy(data, 8, decodeData, 0, length - 8);
            byte ckey =RcEncryption.decode(pri, key, decodeData);
            // The payload is handled only when the byte returned by RcEncryption.decode equals the
            // key byte from the header.
            if(ckey == key){
                if(decodeData[0] == 1){
                    // A 9-byte type-1 payload holds a 6-byte MAC at 1 to 6 and a little-endian
                    // value at 7 and 8; any other length is read as an 8-byte MAC at 1 to 8.
                    if(decodeData.length == 9){
                        byte[] bmac = new byte[6];
                        System.arraycopy(decodeData, 1, bmac, 0, 6);
                        StringUtil.bytesToHexString(bmac);
                        int value = ((int)decodeData[8] << 8) & 0xFF00;
                        value |= ((int)decodeData[7]) & 0xFF;
                    }else{
                        byte[] bmac = new byte[8];
                        System.arraycopy(decodeData, 1, bmac, 0, 8);
                        String mac = StringUtil.bytesToHexString(bmac);
                    }
                }else if(decodeData[0] == 2){
                /*主机控制回传处理*/
                    byte[] bmac = new byte[8];
                    // For type 2, class 1 only logs, and class 31 takes the MAC plus any bytes
                    // after offset 8 as the match code.
                    if(clas == 1){
                        LogUtils.i("RcNativeThread", "主机更换panid成功");
                    }
                    else if(clas == 31){
                        System.arraycopy(decodeData, 1, bmac, 0, 8);

                        if(decodeData.length > 9){
                            byte[] match_code = new byte[decodeData.length - 9 ];
                            System.arraycopy(decodeData, 9, match_code, 0, decodeData.length - 9);
                            LogUtils.i("RcNativeThread", "接收到比对码");

                        }else {
                            LogUtils.v("红外学习吗接收线程", "格式不对");
                        }
                    }else{
                        LogUtils.i("收到本地控制回传包:");
                    }
                }else if(decodeData[0] == 3){
                /*学习码回传处理*/
                    byte[] bmac = new byte[8];
                    byte[] learn_result = new byte[1];
                    // Type 3 needs at least 10 bytes: the MAC at 1 to 8 and the result at 9,
                    // placed in a Bundle together with the priority.
                    System.arraycopy(decodeData, 1, bmac, 0, 8);
                    System.arraycopy(decodeData, 9, learn_result, 0, 1);
                    Bundle bundle = new Bundle();
                    bundle.putString("mac", StringUtil.bytesToHexString(bmac));
                    bundle.putByte("learn_result", learn_result[0]);
                    bundle.putInt("returnPri", pri);
                    LogUtils.i("RcNativeThread", "接收到学习回传      "+learn_result[0]);
                }else if(decodeData[0] == 4){
                /*控制回传指令*/
                    byte[] bmac = new byte[8];
                    byte[] controlId = new byte[8];
                    byte[] learn_result = new byte[1];
                    byte[] rest = new byte[7];
                    // Type 4 needs at least 25 bytes: the MAC at 1 to 8, the control id at 9 to
                    // 16, the result at 17 and seven bytes at 18 to 24.
                    System.arraycopy(decodeData, 1, bmac, 0, 8);
                    System.arraycopy(decodeData, 9, controlId, 0, 8);
                    System.arraycopy(decodeData, 17, learn_result, 0, 1);
                    System.arraycopy(decodeData, 18, rest, 0, 7);
                    LogUtils.i("RcNativeThread", "接收红外控制回传指令  buffer[0] = 4    ");
                }else if(decodeData[0] == 8){
                    byte[] bmac = new byte[8];
                    byte[] bpassword = new byte[6];
                    // Type 8 reads the MAC at 1 to 8 and six bytes at 9 to 14.
                    System.arraycopy(decodeData, 1, bmac, 0, 8);
                    System.arraycopy(decodeData, 9, bpassword, 0, 6);

                    LogUtils.i("RcNativeThread", "接收到信息包");
                }
            }
        } catch (Exception e) {
            // Any failure, such as a wrong message type, a short array or a bad length, is printed
            // and the frame is dropped.
            e.printStackTrace();
        }
    }
    public void send() {
        byte[] bhead = new byte[]{(byte) 0xda, (byte) 0xda}; // 帧头
        byte[] bclass = new byte[]{(byte) 0xfe, (byte) 0xff}; // 包ID
        byte[] bmac = new byte[]{(byte) 0xda}; // 数据收发标志
        byte[] bmodel = new byte[]{1}; // 处理标志
        byte[] blength = new byte[2]; // 长度
        byte[] bpri = new byte[]{(byte) RcUdpUtil.getPri()}; // 优先级
        byte[] bkey = new byte[]{0}; // 密匙
        byte[] bbuffer = new byte[]{8}; // 数据区
        byte[] btail = new byte[]{(byte) 0xde, (byte) 0xde}; // 帧尾

        bbuffer = RcEncryption.encode(bpri, bkey, bbuffer); // 加密包区
        // The length counts the class bytes through the end of the payload, which leaves out the
        // 2-byte head and 2-byte tail. For example, a 1-byte encoded payload gives a length of 9
        // and a 13-byte frame.
        int length = bbuffer.length + 8;
        // Stored low byte first, the same order in which dispatchFrame reads its length.
        blength[0] = (byte) (length & 0xFF);
        blength[1] = (byte) ((length >> 8) & 0xFF);
        // 将开头的数据复制到发送数组中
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
        // 将加密的数据复制到发送数组中
        for (int i = 0; i < length - 8; i++) {
            sdata[i + 10] = bbuffer[i];
        }
        // 复制帧尾
        sdata[length + 2] = btail[0];
        sdata[length + 3] = btail[1];
    }

}
