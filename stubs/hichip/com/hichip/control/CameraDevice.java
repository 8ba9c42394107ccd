// Part of the HiChip camera SDK stand-in (not served): the camera itself, kept in memory on this machine.
// A camera in pairing mode joins the Wi-Fi handed to it by HiSmartWifiSet / HiSinVoiceData (one camera per
// pairing session, with a UID made here and the factory login admin/admin); it then answers LAN searches and
// the IO controls HiCamera sends. Its SD card is a folder under java.io.tmpdir (the space of that disk); the Wi-Fi networks it sees are
// the ones Android's WifiManager sees (signal and encryption from their level and capabilities). It keeps the alarm push
// registration it is sent. Its picture is one solid colour that changes every half second.
package com.hichip.control;

import android.app.ActivityThread;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.hichip.content.HiChipDefines;
import com.hichip.tools.Packet;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CameraDevice {
    private static final Map<String, CameraDevice> DEVICES = new LinkedHashMap<String, CameraDevice>();
    private static CameraDevice pairing;

    public final String uid;
    private String username = "admin", password = "admin";
    private String ssid = "", key = "";
    private byte mode, encType;
    private byte[] alarm = new byte[HiChipDefines.HI_P2P_S_ALARM_PARAM.SIZE];
    private byte[] email = new byte[HiChipDefines.HI_P2P_S_EMAIL_PARAM.SIZE];
    private byte[] push;
    private final Map<Integer, byte[]> mdAreas = new HashMap<Integer, byte[]>();
    private final File sd;

    private CameraDevice(String uid) {
        this.uid = uid;
        sd = new File(System.getProperty("java.io.tmpdir"), "hichip-sd/" + uid);
    }

    /** The camera in pairing mode takes the network; a new pairing session brings a new camera. */
    public static synchronized void pair(String ssid, String key) {
        if (pairing == null) {
            Random r = new Random();
            StringBuilder letters = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                letters.append((char) ('A' + r.nextInt(26)));
            }
            pairing = new CameraDevice(String.format("HICM-%06d-%s", r.nextInt(1000000), letters));
            DEVICES.put(pairing.uid, pairing);
        }
        pairing.ssid = ssid;
        pairing.key = key;
        // The encryption is the access point's; WPA2-PSK AES when the network is not in sight.
        pairing.encType = (byte) (key.length() == 0 ? 0 : 5);
        for (ScanResult r : scans()) {
            if (r.SSID.equals(ssid)) {
                pairing.encType = encType(r.capabilities);
            }
        }
    }

    public static synchronized void endPairing() {
        pairing = null;
    }

    public static synchronized CameraDevice get(String uid) {
        return DEVICES.get(uid);
    }

    /** The cameras that have joined a network. */
    public static synchronized List<CameraDevice> onNetwork() {
        List<CameraDevice> list = new ArrayList<CameraDevice>();
        for (CameraDevice d : DEVICES.values()) {
            if (d.ssid.length() > 0) {
                list.add(d);
            }
        }
        return list;
    }

    public synchronized boolean login(String user, String pwd) {
        return username.equals(user) && password.equals(pwd);
    }

    static boolean supports(int cmd) {
        switch (cmd) {
            case 16643: case 16644: case 16645: case 16653: case 16656: case 16690: case 16691:
            case 20737: case 20738: case 20743: case 20744: case 28931: case 28934: case 28946: case 28947:
                return true;
        }
        return false;
    }

    /** Runs one IO control; the reply, or null when the camera refuses it. */
    synchronized byte[] ioCtrl(int cmd, byte[] data) {
        switch (cmd) {
            case 16643: // Wi-Fi settings
                return HiChipDefines.HI_P2P_S_WIFI_PARAM.parseContent(0, 1, mode, encType, ssid.getBytes(), key.getBytes());
            case 16644: {
                HiChipDefines.HI_P2P_S_WIFI_PARAM p = new HiChipDefines.HI_P2P_S_WIFI_PARAM(data);
                ssid = Packet.getString(p.strSSID);
                key = Packet.getString(p.strKey);
                mode = p.Mode;
                encType = p.EncType;
                return new byte[0];
            }
            case 16645:
                return wifiList();
            case 16653: // e-mail settings (extended form: the settings, then the check flag)
                System.arraycopy(data, 0, email, 0, email.length);
                return new byte[0];
            case 28931:
                return email.clone();
            case 16656: {
                long[] s = sdSpace();
                return HiChipDefines.HI_P2P_GET_DEV_INFO_EXT.parseContent(1, (int) s[1], (int) s[0]);
            }
            case 28946: {
                long[] s = sdSpace();
                return HiChipDefines.HI_P2P_S_SD_INFO.parseContent(1, (int) s[0], (int) s[1]);
            }
            case 28947: // format the SD card
                File[] files = sd.listFiles();
                if (files != null) {
                    for (File f : files) {
                        f.delete();
                    }
                }
                return new byte[0];
            case 16690: // push alarm token register (channel, subscription, time, enable): kept, and answered
                push = data.clone();
                return push.clone();
            case 16691: // unregister: the registration is dropped
                push = null;
                return new byte[0];
            case 20737: {
                int area = new HiChipDefines.HI_P2P_S_MD_PARAM(data).struArea.u32Area;
                byte[] stored = mdAreas.get(area);
                return stored != null ? stored.clone()
                        : new HiChipDefines.HI_P2P_S_MD_PARAM(0, new HiChipDefines.HI_P2P_S_MD_AREA(area, 0, 0, 0, 0, 0, 0)).parseContent();
            }
            case 20738:
                mdAreas.put(new HiChipDefines.HI_P2P_S_MD_PARAM(data).struArea.u32Area, data.clone());
                return new byte[0];
            case 20743:
                return alarm.clone();
            case 20744:
                alarm = data.clone();
                return new byte[0];
            case 28934: { // new auth block, then the old one; the old one must match
                HiChipDefines.HI_P2P_S_AUTH newAuth = new HiChipDefines.HI_P2P_S_AUTH(data, 0);
                HiChipDefines.HI_P2P_S_AUTH oldAuth = new HiChipDefines.HI_P2P_S_AUTH(data, 132);
                if (!Packet.getString(oldAuth.strUsername).equals(username) || !Packet.getString(oldAuth.strPassword).equals(password)) {
                    return null;
                }
                username = Packet.getString(newAuth.strUsername);
                password = Packet.getString(newAuth.strPassword);
                return new byte[0];
            }
        }
        return null;
    }

    /** The picture the camera sees now: one solid colour (ARGB), a new one every half second. */
    public int frame() {
        return 0xFF000000 | (int) (System.currentTimeMillis() / 500 * 0x2F6B97 & 0xFFFFFF);
    }

    /** SD card {total, free} in KB. */
    private long[] sdSpace() {
        long used = 0;
        File[] files = sd.listFiles();
        if (files != null) {
            for (File f : files) {
                used += f.length();
            }
        }
        File disk = sd.getParentFile().getParentFile();
        long total = Math.min(disk.getTotalSpace() / 1024, Integer.MAX_VALUE);
        return new long[]{total, Math.max(0, Math.min(disk.getUsableSpace() / 1024, total) - used / 1024)};
    }

    /** The networks Android's WifiManager sees. */
    private static List<ScanResult> scans() {
        Context app = ActivityThread.currentApplication();
        List<ScanResult> l = app == null ? null : ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getScanResults();
        return l != null ? l : new ArrayList<ScanResult>();
    }

    private static byte encType(String caps) {
        caps = caps == null ? "" : caps;
        // None, WEP, WPA-PSK TKIP, WPA-PSK AES, WPA2-PSK TKIP, WPA2-PSK AES; AES (CCMP) when the network offers it
        int aes = caps.contains("TKIP") && !caps.contains("CCMP") ? 0 : 1;
        return (byte) (caps.contains("WPA2") ? 4 + aes : caps.contains("WPA") ? 2 + aes : caps.contains("WEP") ? 1 : 0);
    }

    /** Count, then one 36-byte record per network in sight; the signal in percent, 2 per dBm above -100 dBm. */
    private byte[] wifiList() {
        List<ScanResult> scans = scans();
        ByteBuffer b = ByteBuffer.allocate(4 + 36 * scans.size()).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(scans.size());
        for (ScanResult s : scans) {
            byte[] name = new byte[32];
            byte[] src = s.SSID.getBytes();
            System.arraycopy(src, 0, name, 0, Math.min(src.length, 31));
            b.put(name).put((byte) 0).put(encType(s.capabilities)).put((byte) Math.max(0, Math.min(100, 2 * (s.level + 100))))
                    .put((byte) (s.SSID.equals(ssid) ? 1 : 0));
        }
        return b.array();
    }
}
