/*
 * Builds an outgoing packet with a 62-byte header and the proto bytes after it, then passes the
 * whole buffer through RcTcpEncryption.encodeProto. The header holds a 4-byte total length, a
 * 4-byte code, a 4-byte id and the 50-byte zero-padded name.
 */
package com.pelsatra.ruicher.util;

public class ProtoUtil {


    public static byte[] getProtoPackage(String name, byte[] proto) {
        byte[] b_size = new byte[4];
        byte[] b_code = new byte[4];
        byte[] b_id = new byte[4];
        byte[] b_protoName = new byte[50];
        // The length includes the header, so a 100-byte proto gives 162, written little-endian as
        // A2 00 00 00.
        int size = b_size.length + b_code.length + b_id.length + b_protoName.length + proto.length;
        b_size = intToByteArray(size, b_size.length);

        com.ixrelix.core.utils.LogUtils.v("RcThread", "发送数据包长度 " + size);
        byte[] pname = name.getBytes();
        // The name is encoded with the platform default charset; a name longer than 50 bytes makes
        // arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(pname, 0, b_protoName, 0, pname.length);
        byte[] b_package = new byte[4 + 4 + 4 + 50 + proto.length];
        int index = 0;
        System.arraycopy(b_size, 0, b_package, index, b_size.length);
        index += b_size.length;
        // Code and id stay all zero because nothing ever fills them.
        System.arraycopy(b_code, 0, b_package, index, b_code.length);
        index += b_code.length;
        System.arraycopy(b_id, 0, b_package, index, b_id.length);
        index += b_id.length;
        System.arraycopy(b_protoName, 0, b_package, index, b_protoName.length);
        index += b_protoName.length;
        System.arraycopy(proto, 0, b_package, index, proto.length);
        return RcTcpEncryption.encodeProto(b_package);
    }


    //将int数值转换为byte数组，低位在前 高位在后
    public static byte[] intToByteArray(int iSource, int iArrayLen) {
        // At most four bytes are written, lowest first. A longer array keeps trailing zeros, and a
        // shorter one drops the high bytes.
        byte[] bLocalArr = new byte[iArrayLen];
        for (int i = 0; (i < 4) && (i < iArrayLen); i++) {
            // Shift binds tighter than &, so each byte is (iSource >> 8*i) & 0xFF: for 0x1234, i=0
            // gives 0x34 and i=1 gives 0x12.
            bLocalArr[i] = (byte) (iSource >> 8 * i & 0xFF);
        }
        return bLocalArr;
    }
}
