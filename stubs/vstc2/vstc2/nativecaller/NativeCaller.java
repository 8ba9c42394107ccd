// Stand-in for the VStarcam native library vstc2.nativecaller.NativeCaller (not served). It talks to the
// stand-in cameras on this machine (com.hichip.control.CameraDevice, in the hichip stand-in) and hands
// results to BridgeService's listeners.
package vstc2.nativecaller;

import com.hichip.control.CameraDevice;
import com.ipcamera.demo.BridgeService;

import java.util.HashMap;
import java.util.Map;

public class NativeCaller {
    /** did -> logged-in user and password of each open session. */
    private static final Map<String, String[]> sessions = new HashMap<String, String[]>();

    public static void PPPPInitialOther(String svr) {
    }

    public static void Init() {
    }

    public static synchronized void Free() {
        sessions.clear();
    }

    public static void StartSearch() {
        BridgeService.AddCameraInterface l = BridgeService.addCameraInterface;
        if (l == null) {
            return;
        }
        for (CameraDevice d : CameraDevice.onNetwork()) {
            int h = d.uid.hashCode();
            String mac = String.format("02:00:%02X:%02X:%02X:%02X", h >>> 24, (h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF);
            l.callBackSearchResultData(0, mac, d.uid, d.uid, "127.0.0.1", 80);
        }
    }

    public static void StopSearch() {
    }

    public static int StartPPPP(String did, String user, String pwd, int bEnableLanSearch, String accountname, int p2pType) {
        status(did, 0);
        CameraDevice d = CameraDevice.get(did);
        if (d == null) {
            status(did, 5);
        } else if (!d.login(user, pwd)) {
            status(did, 8);
        } else {
            synchronized (NativeCaller.class) {
                sessions.put(did, new String[]{user, pwd});
            }
            status(did, 2);
        }
        return 0;
    }

    public static int StartPPPPExt(String did, String user, String pwd, int bEnableLanSearch, String accountname, String svr, int p2pType) {
        return StartPPPP(did, user, pwd, bEnableLanSearch, accountname, p2pType);
    }

    public static synchronized void StopPPPP(String did) {
        sessions.remove(did);
    }

    private static synchronized String[] session(String did) {
        return sessions.get(did);
    }

    private static void status(String did, int param) {
        BridgeService.IpcamClientInterface l = BridgeService.ipcamClientInterface;
        if (l != null) {
            l.BSMsgNotifyData(did, 0, param);
        }
    }

    /** Type 4: the camera's user parameters (visitor, operator, admin). */
    public static void PPPPGetSystemParams(String did, int type) {
        String[] s = session(did);
        BridgeService.IpcamClientInterface l = BridgeService.ipcamClientInterface;
        if (s != null && type == 4 && l != null) {
            l.callBackUserParams(did, "", "", "", "", s[0], s[1]);
        }
    }

    /**
     * A CGI request to an open session, checked against the camera's login (loginuse/loginpas). get_status.cgi
     * is answered through CallBackGetStatus (cmd 24577); the camera has no UPnP mapping, so upnp_status is 0.
     * Other CGIs are accepted without an answer.
     */
    public static void TransferMessage(String did, String msg, int bUser) {
        CameraDevice d = CameraDevice.get(did);
        BridgeService.CallBackMessageInterface l = BridgeService.callBackMessageInterface;
        if (session(did) == null || d == null || !d.login(param(msg, "loginuse"), param(msg, "loginpas"))) {
            return;
        }
        if (msg.startsWith("get_status.cgi") && l != null) {
            l.CallBackGetStatus(did, "var alias=\"" + d.uid + "\";\nvar upnp_status=0;\n", 24577);
        }
    }

    private static String param(String msg, String name) {
        for (String kv : msg.substring(msg.indexOf('?') + 1).split("&")) {
            if (kv.startsWith(name + "=")) {
                return kv.substring(name.length() + 1);
            }
        }
        return "";
    }
}
