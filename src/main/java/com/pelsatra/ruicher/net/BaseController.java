/*
 * Parses framed TCP packets laid out as a four-byte little-endian length, four check bytes at
 * offset 4, a 50-byte protocol name at offset 12 and a payload from offset 62. readData checks the
 * length prefix against the array size and has RcTcpEncryption.decodeProto decrypt the frame. It
 * then compares the returned verify_code with the raw check bytes and hands the payload and
 * formatted name to a DecodeMsg callback. getPbName repeats the same checks only to pull out the
 * trimmed name, and both paths rely on byteToInt.
 */
package com.pelsatra.ruicher.net;

import android.util.Log;

import com.pelsatra.ruicher.net.tcp.DecodeMsg;
import com.pelsatra.ruicher.util.RcTcpEncryption;
import com.pelsatra.ruicher.util.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

public class BaseController
{
    public final String TAG =getClass().getSimpleName();

    /**
     * Scratch buffers shared by every readData call for the check bytes, length prefix and
     * protocol name; getPbName uses local copies instead.
     */
    public static byte[] bCkeckBit = new byte[4];
    public static byte[] bLength = new byte[4];
    public static byte[] bName = new byte[50];

    /**
     * 解析字节
     * @param msg 收到的网络数据包
     * @param decodeMsg 结果通知
     */
    public static void readData(byte[] msg, DecodeMsg decodeMsg)
    {
        int curPos = 0;

        Log.v("BaseController", "解析数据长度msg：" + msg.length);
        // 62 bytes is the whole header (4 length, 4 check, 4 more bytes, 50 name), so a shorter
        // array cannot hold a frame.
        if (msg.length < 62)
        {
            Log.v("BaseController", "数据长度不足停止解析：msg.length = " + msg.length);
            return;
        }
        // 获取数据前四位数据包长度
        try
        {
            System.arraycopy(msg, 0, bLength, 0, 4);
            int protoLength = byteToInt(bLength);
            Log.v("BaseController", "获取的长度：" + protoLength);
            // The prefix counts the whole frame including itself, so a 100-byte array must begin
            // with bytes 64 00 00 00; partial or joined reads are dropped, not split.
            if (protoLength != msg.length)
            {
                Log.v("BaseController", "长度不匹配停止解析：protoLength = " + protoLength + " msg.length = " + msg.length);
                return;
            }
            // Payload size is the frame minus the header, e.g. 100 - 62 = 38 bytes.
            byte[] bData = new byte[protoLength - 62];
            byte[] bProto = new byte[protoLength];
            // 完整数据包
            System.arraycopy(msg, curPos, bProto, 0, protoLength);
            // 校验位数据
            System.arraycopy(msg, 4, bCkeckBit, 0, 4);
            long b2 = System.currentTimeMillis();
            // An IOException from the decode ends readData in the catch below without notifying
            // decodeMsg.
            Map<String, Object> map = RcTcpEncryption.decodeProto(bProto);
            long b3 = System.currentTimeMillis();
            System.out.println("tcp 解密耗时 ：" + (b3 - b2));
            byte[] checkBitAfterDecode = (byte[]) map.get("verify_code");
            bProto = (byte[]) map.get("proto");
            // 判断数据是否符合协议,校验位是否一致
            if (Arrays.equals(checkBitAfterDecode, bCkeckBit) && bProto != null && bProto.length >= protoLength)
            {
                // 获取协议名称
                System.arraycopy(bProto, 12, bName, 0, 50);
                // 协议数据包
                System.arraycopy(bProto, 62, bData, 0, protoLength - 62);
            } else
            {
                System.out.println(" 数据解密失败");
                clearBytes(bCkeckBit);
                clearBytes(bName);
                clearBytes(bLength);
                return;
            }
            // Any zero bytes padding the 50-byte field are still present here;
            // Utils.formatProtoName receives the untrimmed string.
            String protoName = new String(bName);
            if (decodeMsg != null) decodeMsg.decodeProtoData(bData, protoLength - 62, Utils.formatProtoName(protoName));
            clearBytes(bCkeckBit);
            clearBytes(bName);
            clearBytes(bLength);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 获取当前消息的protoName
     */
    public static String getPbName(byte[] msg)
    {
        int curPos = 0;
        // Local buffers keep this method from touching the static ones that readData fills.
        byte[] bCkeckBit = new byte[4];
        byte[] bLength = new byte[4];
        byte[] bName = new byte[50];
        String name = "";

        Log.v("BaseController", "解析数据长度msg：" + msg.length);
        if (msg.length < 62)
        {
            Log.v("BaseController", "数据长度不足停止解析：msg.length = " + msg.length);
            return name;
        }
        // 获取数据前四位数据包长度
        try
        {
            System.arraycopy(msg, 0, bLength, 0, 4);
            int protoLength = byteToInt(bLength);
            Log.v("BaseController", "获取的长度：" + protoLength);
            if (protoLength != msg.length)
            {
                Log.v("BaseController", "长度不匹配停止解析：protoLength = " + protoLength + " msg.length = " + msg.length);
                return name;
            }
            byte[] bProto = new byte[protoLength];
            // 完整数据包
            System.arraycopy(msg, curPos, bProto, 0, protoLength);
            // 校验位数据
            System.arraycopy(msg, 4, bCkeckBit, 0, 4);
            long b2 = System.currentTimeMillis();
            Map<String, Object> map = RcTcpEncryption.decodeProto(bProto);
            long b3 = System.currentTimeMillis();
            System.out.println("tcp 解密耗时 ：" + (b3 - b2));
            byte[] checkBitAfterDecode = (byte[]) map.get("verify_code");
            bProto = (byte[]) map.get("proto");
            // 判断数据是否符合协议,校验位是否一致
            if (Arrays.equals(checkBitAfterDecode, bCkeckBit) && bProto != null && bProto.length >= 62)
            {
                // 获取协议名称
                System.arraycopy(bProto, 12, bName, 0, 50);
            } else
            {
                System.out.println(" 数据解密失败");
            }
            String protoName = new String(bName);
            // trim strips leading and trailing characters up to U+0020, which includes the U+0000
            // decoded from zero padding, so a failed check yields "".
            name = protoName.trim();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return name;
    }

    // 清除bytes的数据
    public static void clearBytes(byte[] aBytes)
    {
        for (int i = 0; i < aBytes.length; i++)
        {
            aBytes[i] = 0;
        }
    }

    /*****
     * byte转换为int（小端序）
     */
    public static int byteToInt(byte[] bRefArr)
    {
        int iOutcome      = 0;
        byte bLoop ;

        // Byte i lands at bit 8*i, so {0x3E, 0x01, 0, 0} gives 0x3E + 0x100 = 318; the 0xFF mask
        // stops negative bytes from sign-extending, though a fourth byte of 0x80 or more still
        // makes the int negative.
        for (int i = 0; i < bRefArr.length; i++)
        {
            bLoop = bRefArr[i];
            iOutcome += (bLoop & 0xFF) << (8 * i);
        }

        return iOutcome;
    }
}
