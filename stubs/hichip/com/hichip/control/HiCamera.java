// Stand-in for the HiChip camera SDK's HiCamera (not served): a session with a CameraDevice on this machine.
// connect, disconnect and IO controls run in order on one worker thread, each after a network round trip, and
// results reach the registered ICameraIOSessionCallbacks from there (as the SDK's own threads do). While the live
// picture is on, a playback thread of its own hands the camera's frames (FRAME_WIDTH x FRAME_HEIGHT at FPS) to the
// ICameraPlayStateCallbacks as bitmaps and, while recording, appends them to the recording file (AviRecording).
package com.hichip.control;

import android.graphics.Bitmap;

import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.callback.ICameraPlayStateCallback;
import com.hichip.content.HiChipDefines;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HiCamera {
    private static final int CAMERA_CONNECTION_STATE_DISCONNECTED = 0;
    private static final int CAMERA_CONNECTION_STATE_CONNECTING = 1;
    private static final int CAMERA_CONNECTION_STATE_WRONG_PASSWORD = 3;
    private static final int CAMERA_CONNECTION_STATE_LOGIN = 4;

    private static final int FRAME_WIDTH = 160, FRAME_HEIGHT = 120, FPS = 10;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HiCamera");
            t.setDaemon(true);
            return t;
        }
    });

    private final String uid;
    private String username, password;
    private final List<ICameraIOSessionCallback> listeners = new ArrayList<ICameraIOSessionCallback>();
    private volatile int state = CAMERA_CONNECTION_STATE_DISCONNECTED;
    private volatile byte[] devInfo = HiChipDefines.HI_P2P_GET_DEV_INFO_EXT.parseContent(0, 0, 0);
    private final List<ICameraPlayStateCallback> players = new ArrayList<ICameraPlayStateCallback>();
    private volatile Thread live;
    private volatile Bitmap lastFrame;
    private AviRecording recording;

    public HiCamera(String uid, String username, String password) {
        this.uid = uid;
        this.username = username;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void registerIOSessionListener(ICameraIOSessionCallback listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregisterIOSessionListener(ICameraIOSessionCallback listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<ICameraIOSessionCallback> listeners() {
        synchronized (listeners) {
            return new ArrayList<ICameraIOSessionCallback>(listeners);
        }
    }

    private void setState(int s) {
        state = s;
        for (ICameraIOSessionCallback l : listeners()) {
            l.receiveSessionState(this, s);
        }
    }

    /** Logs in to the camera with this uid on the network; on login its device info is read. */
    public void connect() {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                setState(CAMERA_CONNECTION_STATE_CONNECTING);
                roundTrip(300);
                CameraDevice d = CameraDevice.get(uid);
                if (d == null) {
                    setState(CAMERA_CONNECTION_STATE_DISCONNECTED);
                } else if (!d.login(username, password)) {
                    setState(CAMERA_CONNECTION_STATE_WRONG_PASSWORD);
                } else {
                    devInfo = d.ioCtrl(16656, null);
                    setState(CAMERA_CONNECTION_STATE_LOGIN);
                }
            }
        });
    }

    public void disconnect() {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                setState(CAMERA_CONNECTION_STATE_DISCONNECTED);
            }
        });
    }

    /** Sends one IO control; the reply comes back as receiveIOCtrlData(this, type, reply, 0), or -1 on failure. */
    public void sendIOCtrl(final int type, final byte[] data) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                roundTrip(50);
                CameraDevice d = CameraDevice.get(uid);
                byte[] reply = null;
                if (d != null && state == CAMERA_CONNECTION_STATE_LOGIN) {
                    try {
                        reply = d.ioCtrl(type, data);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                if (reply != null && type == 16656) {
                    devInfo = reply;
                }
                for (ICameraIOSessionCallback l : listeners()) {
                    l.receiveIOCtrlData(HiCamera.this, type, reply == null ? new byte[0] : reply, reply == null ? -1 : 0);
                }
            }
        });
    }

    /** The time a request takes to reach the camera and its answer to come back, as on a network. */
    private static void roundTrip(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Whether the camera supports this IO control. */
    public boolean getCommandFunction(int cmd) {
        return CameraDevice.supports(cmd);
    }

    /** The device info read at login or by the last 16656 query. */
    public HiChipDefines.HI_P2P_GET_DEV_INFO_EXT getDeciveInfo() {
        return new HiChipDefines.HI_P2P_GET_DEV_INFO_EXT(devInfo);
    }

    public void registerPlayStateListener(ICameraPlayStateCallback listener) {
        synchronized (players) {
            if (!players.contains(listener)) {
                players.add(listener);
            }
        }
    }

    public void unregisterPlayStateListener(ICameraPlayStateCallback listener) {
        synchronized (players) {
            players.remove(listener);
        }
    }

    /** Starts the live picture: while logged in, each frame the camera sends reaches the play listeners. */
    public void startLiveShow() {
        if (live != null) {
            return;
        }
        live = new Thread(new Runnable() {
            @Override
            public void run() {
                while (live == Thread.currentThread()) {
                    roundTrip(1000 / FPS);
                    CameraDevice d = CameraDevice.get(uid);
                    if (d == null || state != CAMERA_CONNECTION_STATE_LOGIN) {
                        continue;
                    }
                    int colour = d.frame();
                    Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
                    frame.eraseColor(colour);
                    lastFrame = frame;
                    record(colour);
                    List<ICameraPlayStateCallback> l;
                    synchronized (players) {
                        l = new ArrayList<ICameraPlayStateCallback>(players);
                    }
                    for (ICameraPlayStateCallback p : l) {
                        p.receiveFrame(HiCamera.this, frame);
                    }
                }
            }
        }, "HiCamera live");
        live.setDaemon(true);
        live.start();
    }

    public void stopLiveShow() {
        live = null;
    }

    /** The last frame of the live picture, or null before the first one. */
    public Bitmap getSnapshot() {
        return lastFrame;
    }

    /** Records the live picture into the file at path (its folder must exist) until stopRecording. */
    public synchronized boolean startRecording(String path) {
        stopRecording();
        try {
            recording = new AviRecording(path, FRAME_WIDTH, FRAME_HEIGHT, FPS);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized void stopRecording() {
        if (recording != null) {
            try {
                recording.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recording = null;
        }
    }

    private synchronized void record(int colour) {
        if (recording != null) {
            try {
                recording.add(colour);
            } catch (IOException e) {
                e.printStackTrace();
                recording = null;
            }
        }
    }
}
