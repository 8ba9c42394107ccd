// Stand-in for the VStarcam demo's BridgeService (not served): the service the app starts, and the listeners
// the stand-in NativeCaller hands its results to.
package com.ipcamera.demo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BridgeService extends Service {
    public static AddCameraInterface addCameraInterface;
    public static IpcamClientInterface ipcamClientInterface;
    public static CallBackMessageInterface callBackMessageInterface;

    public interface AddCameraInterface {
        void callBackSearchResultData(int sysver, String strMac, String strName, String strDeviceID, String strIpAddr, int port);
    }

    public interface IpcamClientInterface {
        /** type 0: connection status in param (0 connecting, 2 online, 5 invalid id, 8 wrong password ...). */
        void BSMsgNotifyData(String did, int type, int param);

        void BSSnapshotNotify(String did, byte[] bImage, int len);

        void callBackUserParams(String did, String user1, String pwd1, String user2, String pwd2, String user3, String pwd3);

        void CameraStatus(String did, int status);
    }

    public interface CallBackMessageInterface {
        void CallBackGetStatus(String did, String resultPbuf, int cmd);
    }

    public static void setAddCameraInterface(AddCameraInterface i) {
        addCameraInterface = i;
    }

    public static void setIpcamClientInterface(IpcamClientInterface i) {
        ipcamClientInterface = i;
    }

    public static void setCallBackMessage(CallBackMessageInterface i) {
        callBackMessageInterface = i;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
