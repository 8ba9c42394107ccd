// Stand-in for the HiChip camera SDK's HiChipDefines (not served): the IO-control structures the camera pages
// use, packed little-endian with fixed-size text fields. The stand-in camera (com.hichip.control.CameraDevice)
// reads and writes the same layouts.
package com.hichip.content;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HiChipDefines {

    static ByteBuffer in(byte[] data) {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    static ByteBuffer out(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] get(ByteBuffer b, int size) {
        byte[] a = new byte[size];
        b.get(a);
        return a;
    }

    /** Text or bytes into a field of the given size (cut to fit, 0-padded). */
    static byte[] field(byte[] src, int size) {
        byte[] a = new byte[size];
        System.arraycopy(src, 0, a, 0, Math.min(src.length, size - 1));
        return a;
    }

    public static class HI_P2P_S_AUTH {
        public int u32Channel;
        public byte[] strUsername, strPassword;

        public HI_P2P_S_AUTH(byte[] data, int offset) {
            ByteBuffer b = in(data);
            b.position(offset);
            u32Channel = b.getInt();
            strUsername = get(b, 64);
            strPassword = get(b, 64);
        }

        public static byte[] parseContent(int channel, String username, String password) {
            return out(132).putInt(channel).put(field(username.getBytes(), 64)).put(field(password.getBytes(), 64)).array();
        }
    }

    public static class HI_P2P_SET_AUTH {
        /** The new auth block, then the old one. */
        public static byte[] parseContent(byte[] newAuth, byte[] oldAuth) {
            return out(newAuth.length + oldAuth.length).put(newAuth).put(oldAuth).array();
        }
    }

    public static class HI_P2P_S_MD_AREA {
        public int u32Area, u32Enable, u32X, u32Y, u32Width, u32Height, u32Sensi;

        public HI_P2P_S_MD_AREA(int area, int enable, int x, int y, int width, int height, int sensi) {
            u32Area = area;
            u32Enable = enable;
            u32X = x;
            u32Y = y;
            u32Width = width;
            u32Height = height;
            u32Sensi = sensi;
        }
    }

    public static class HI_P2P_S_MD_PARAM {
        public int u32Channel;
        public HI_P2P_S_MD_AREA struArea;

        public HI_P2P_S_MD_PARAM(int channel, HI_P2P_S_MD_AREA area) {
            u32Channel = channel;
            struArea = area;
        }

        public HI_P2P_S_MD_PARAM(byte[] data) {
            ByteBuffer b = in(data);
            u32Channel = b.getInt();
            struArea = new HI_P2P_S_MD_AREA(b.getInt(), b.getInt(), b.getInt(), b.getInt(), b.getInt(), b.getInt(), b.getInt());
        }

        public byte[] parseContent() {
            HI_P2P_S_MD_AREA a = struArea;
            return out(32).putInt(u32Channel).putInt(a.u32Area).putInt(a.u32Enable).putInt(a.u32X).putInt(a.u32Y)
                    .putInt(a.u32Width).putInt(a.u32Height).putInt(a.u32Sensi).array();
        }
    }

    public static class HI_P2P_S_ALARM_PARAM {
        public static final int SIZE = 16;
        public int u32SDRec, u32EmailSnap, u32FtpSnap, u32FtpRec;

        public HI_P2P_S_ALARM_PARAM(byte[] data) {
            ByteBuffer b = in(data);
            u32SDRec = b.getInt();
            u32EmailSnap = b.getInt();
            u32FtpSnap = b.getInt();
            u32FtpRec = b.getInt();
        }

        public byte[] parseContent() {
            return out(SIZE).putInt(u32SDRec).putInt(u32EmailSnap).putInt(u32FtpSnap).putInt(u32FtpRec).array();
        }
    }

    public static class HI_P2P_S_EMAIL_PARAM {
        public static final int SIZE = 64 + 12 + 3 * 64 + 3 * 64 + 128 + 256;
        public byte[] strSvr, strUsernm, strPasswd, strFrom, strSubject, strText;
        public byte[][] strTo = new byte[3][];
        public int u32Port, u32Auth, u32LoginType;

        public HI_P2P_S_EMAIL_PARAM(byte[] data) {
            ByteBuffer b = in(data);
            strSvr = get(b, 64);
            u32Port = b.getInt();
            u32Auth = b.getInt();
            u32LoginType = b.getInt();
            strUsernm = get(b, 64);
            strPasswd = get(b, 64);
            strFrom = get(b, 64);
            for (int i = 0; i < 3; i++) {
                strTo[i] = get(b, 64);
            }
            strSubject = get(b, 128);
            strText = get(b, 256);
        }

        public byte[] parseContent() {
            ByteBuffer b = out(SIZE).put(strSvr).putInt(u32Port).putInt(u32Auth).putInt(u32LoginType)
                    .put(strUsernm).put(strPasswd).put(strFrom);
            for (byte[] to : strTo) {
                b.put(to);
            }
            return b.put(strSubject).put(strText).array();
        }

        public void setStrSvr(String s) {
            strSvr = field(s.getBytes(), 64);
        }

        public void setStrUsernm(String s) {
            strUsernm = field(s.getBytes(), 64);
        }

        public void setStrPasswd(String s) {
            strPasswd = field(s.getBytes(), 64);
        }

        public void setStrFrom(String s) {
            strFrom = field(s.getBytes(), 64);
        }

        public void setStrTo(String s) {
            strTo[0] = field(s.getBytes(), 64);
        }

        public void setStrSubject(String s) {
            strSubject = field(s.getBytes(), 128);
        }

        public void setStrText(String s) {
            strText = field(s.getBytes(), 256);
        }
    }

    public static class HI_P2P_S_EMAIL_PARAM_EXT {
        /** The e-mail settings followed by the check flag (1: the camera sends a test mail). */
        public static byte[] parseContent(HI_P2P_S_EMAIL_PARAM param, int check) {
            return out(HI_P2P_S_EMAIL_PARAM.SIZE + 4).put(param.parseContent()).putInt(check).array();
        }
    }

    public static class HI_P2P_S_SD_INFO {
        public int u32Status, u32Space, u32LeftSpace;

        public HI_P2P_S_SD_INFO(byte[] data) {
            ByteBuffer b = in(data);
            u32Status = b.getInt();
            u32Space = b.getInt();
            u32LeftSpace = b.getInt();
        }

        /** Sizes in KB. */
        public static byte[] parseContent(int status, int space, int leftSpace) {
            return out(12).putInt(status).putInt(space).putInt(leftSpace).array();
        }
    }

    public static class HI_P2P_GET_DEV_INFO_EXT {
        public int s32SDStatus, s32SDFreeSpace, s32SDTotalSpace;

        public HI_P2P_GET_DEV_INFO_EXT(byte[] data) {
            ByteBuffer b = in(data);
            s32SDStatus = b.getInt();
            s32SDFreeSpace = b.getInt();
            s32SDTotalSpace = b.getInt();
        }

        /** Sizes in KB. */
        public static byte[] parseContent(int sdStatus, int sdFree, int sdTotal) {
            return out(12).putInt(sdStatus).putInt(sdFree).putInt(sdTotal).array();
        }
    }

    public static class HI_P2P_S_WIFI_PARAM {
        public int u32Channel, u32Enable;
        public byte Mode, EncType;
        public byte[] strSSID, strKey;

        public HI_P2P_S_WIFI_PARAM(byte[] data) {
            ByteBuffer b = in(data);
            u32Channel = b.getInt();
            u32Enable = b.getInt();
            Mode = b.get();
            EncType = b.get();
            strSSID = get(b, 32);
            strKey = get(b, 64);
        }

        public static byte[] parseContent(int channel, int enable, byte mode, byte encType, byte[] ssid, byte[] key) {
            return out(106).putInt(channel).putInt(enable).put(mode).put(encType).put(field(ssid, 32)).put(field(key, 64)).array();
        }
    }

    /** One access point of the camera's Wi-Fi list: SSID (32 bytes), mode, encryption, signal, status. */
    public static class SWifiAp {
        public byte[] strSSID;
        public byte Mode, EncType, Signal, Status;

        public SWifiAp(byte[] ssid, byte mode, byte encType, byte signal, byte status) {
            strSSID = ssid;
            Mode = mode;
            EncType = encType;
            Signal = signal;
            Status = status;
        }

        public static int getTotalSize() {
            return 36;
        }
    }
}
