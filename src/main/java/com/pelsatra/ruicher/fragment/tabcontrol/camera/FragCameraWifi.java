/*
 * Shows and changes the Wi-Fi network a HiChip camera joins by exchanging IO control commands with
 * the MyCamera given through setMyCamera. On view creation it asks the camera for its current
 * Wi-Fi parameters. The scan button asks for the list of nearby access points. Tapping a list row
 * fills the detail fields and keeps that row as wifiSelect, and the connect button sends the name
 * and password with that row's mode and encryption. Camera replies arrive in receiveIOCtrlData and
 * are posted to the Handler, and all reply data is decoded there. Replies reach the fragment only
 * between onResume and onPause, while it is registered as the camera's listener.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.content.HiChipDefines;
import com.hichip.control.HiCamera;
import com.hichip.tools.Packet;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.activity.camera.base.HiToast;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;
import com.pelsatra.ruicher.util.EmojiFilter;
import com.pelsatra.ruicher.util.SpcialCharFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.inject.InjectView;

public class FragCameraWifi extends BaseFragment implements
        ICameraIOSessionCallback, AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Local message code for the 10-second timeout posted after a set request; it only has to
     * differ from IO_CTRL_EVENT, since both are handled by the same Handler.
     */
    private static final int SET_WIFI_END = 0x999;

    // IO control message and command codes of the camera
    private static final int IO_CTRL_EVENT = -1879048189;
    /**
     * The three command codes are sent through sendIOCtrl and are also compared with the reply
     * type that receiveIOCtrlData stores in arg1; IO_CTRL_EVENT above serves only as the
     * Message.what of those relayed replies.
     */
    private static final int WIFI_PARAM_GET = 16643;
    private static final int WIFI_PARAM_SET = 16644;
    private static final int WIFI_LIST_GET = 16645;

    /**
     * Every command goes to this camera, and only its replies are accepted; it must be set before
     * the view is created and before onResume, otherwise no parameters are requested and no
     * listener is registered.
     */
    private MyCamera myCamera;
    /**
     * Access points from the last list reply, cleared and refilled in the Handler; WiFiListAdapter
     * reads this list directly, so the adapter shows whatever it holds when it draws.
     */
    private List<HiChipDefines.SWifiAp> wifi_list = Collections
            .synchronizedList(new ArrayList<HiChipDefines.SWifiAp>());
    /**
     * Display names for encryption types, loaded in initView and indexed by the EncType byte of
     * the get reply and of list rows.
     */
    private String[] videoApenc;
    /**
     * Row last tapped in the list; the connect button takes its Mode and EncType, so a row must be
     * selected before connecting.
     */
    HiChipDefines.SWifiAp wifiSelect;
    /**
     * Parameters from the latest get reply; it stays null until that reply arrives and is compared
     * by SSID to mark the connected network.
     */
    HiChipDefines.HI_P2P_S_WIFI_PARAM wifi_param;
    private String ssid = " ";

    @InjectView(R.id.manager_wifi_btn)
    private Button manager_wifi_btn;
    @InjectView(R.id.wifi_setting_signal_intensity_ll)
    private LinearLayout wifi_setting_signal_intensity_ll;
    @InjectView(R.id.wifi_setting_signal_intensity)
    private TextView wifi_setting_signal_intensity;
    @InjectView(R.id.wifi_setting_safety)
    private TextView wifi_setting_safety;
    @InjectView(R.id.wifi_setting_password_ll)
    private LinearLayout wifi_setting_password_ll;
    @InjectView(R.id.wifi_setting_wifi_name)
    private TextView wifi_setting_wifi_name;
    @InjectView(R.id.wifi_setting_wifi_state)
    private TextView wifi_setting_wifi_state;

    /**
     * Set when a set request is sent and cleared when its reply arrives or in onDestroy. The timeout shows its toast
     * only while this is true.
     */
    boolean send;

    /**
     * This Handler is bound to the looper of the thread that creates the fragment, so reply
     * decoding and view updates run on that thread and not on whichever thread called
     * receiveIOCtrlData.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            byte[] data = null;
            switch (msg.what) {
                // Timeout posted 10 s after a set request; if no reply has cleared send by then,
                // it closes the progress dialog and shows the connect-success tip anyway.
                case SET_WIFI_END:
                    if (send) {
                        closeProgressAllDialog();
                        HiToast.showToast(mContext, getResources().getString(R.string.tips_wifi_connect_success));
                    }
                    break;
                case IO_CTRL_EVENT:
                    // arg2 carries the result code set in receiveIOCtrlData; 0 means the reply has
                    // data to decode.
                    if (msg.arg2 == 0) {
                        data = msg.getData().getByteArray("data");
                        switch (msg.arg1) {
                            case WIFI_PARAM_GET:
                                // Decodes the camera's current settings and shows the SSID and the
                                // security name; the password is read but not shown.
                                wifi_param = new HiChipDefines.HI_P2P_S_WIFI_PARAM(
                                        data);
                                ssid = Packet.getString(wifi_param.strSSID);
                                String password = Packet
                                        .getString(wifi_param.strKey);
                                String safe = videoApenc[wifi_param.EncType];
                                LogUtils.v("hichip", "ssid:" + ssid);

                                wifi_setting_wifi_name.setText(ssid);
                                wifi_setting_safety.setText(safe);
                                if (ssid.length() > 0) {

                                }
                                break;
                            // A successful set reply clears send so the pending timeout stays
                            // silent, then broadcasts camera_init_end and starts MainActivity with
                            // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing
                            // MainActivity in the task.
                            case WIFI_PARAM_SET:
                                send = false;
                                closeProgressAllDialog();
                                HiToast.showToast(mContext, getString(R.string.tips_wifi_setting));
                                Intent intentBroadcast = new Intent();
                                intentBroadcast.setAction("camera_init_end");
                                mContext.sendBroadcast(intentBroadcast);
                                Intent intent = new Intent(mContext, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                break;
                            case WIFI_LIST_GET:
                                // Reply layout: a little-endian 4-byte count, then one record of
                                // total_size bytes per access point starting at offset 4, each
                                // holding a 32-byte SSID followed by mode, encryption, signal and
                                // status bytes at offsets 32 to 35.
                                int wifi_count = Packet.byteArrayToInt_Little(
                                        data, 0);
                                int total_size = HiChipDefines.SWifiAp
                                        .getTotalSize();
                                wifi_list.clear();
                                // 40 is the 4-byte count plus the 36 bytes read from one record,
                                // so a reply too short for even one entry leaves the list empty,
                                // and so does a count of 0 or less.
                                if (wifi_count > 0 && data.length >= 40) {
                                    int start_pos = 4;
                                    // Stops at the stated count or at the first record whose 36
                                    // read bytes would run past the data; for i = 1 the SSID
                                    // starts at 4 + total_size and the signal byte sits at 4 +
                                    // total_size + 34.
                                    for (int i = 0; i < wifi_count
                                            && i * total_size + start_pos + 36 <= data.length; i++) {
                                        byte[] bty_ssid = new byte[32];
                                        System.arraycopy(data, i * total_size
                                                + start_pos, bty_ssid, 0, 32);
                                        byte mode = data[i * total_size
                                                + start_pos + 32];
                                        byte enctype = data[i * total_size
                                                + start_pos + 33];
                                        byte signal = data[i * total_size
                                                + start_pos + 34];
                                        byte status = data[i * total_size
                                                + start_pos + 35];
                                        wifi_list
                                                .add(new HiChipDefines.SWifiAp(
                                                        bty_ssid, mode,
                                                        enctype, signal, status));
                                    }
                                }
                                // The list is shown and the dialog closed even when no entries
                                // were parsed.
                                setListView();
                                closeProgressAllDialog();
                                break;

                        }
                    } else {
                        // A nonzero result for a set request still ends the wait: send is cleared
                        // so the timeout stays silent, and the same tip as the timeout is shown.
                        switch (msg.arg1) {
                            case WIFI_PARAM_SET:
                                send = false;
                                closeProgressAllDialog();
                                HiToast.showToast(mContext, getString(R.string.tips_wifi_connect_success));
                                break;

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public View onCoreCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View mView = layoutInflater.inflate(R.layout.frag_camera_wifisetting, null);

        return mView;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle bundle) {

        setTitle(mContext.getString(R.string.wifishezhi));
        setTitleLeftVisiable(true,mContext.getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(false,null);

        // initView runs before the get request is sent because it loads videoApenc, which the get
        // reply handler indexes.
        initView();
        if(myCamera!=null){
            // The reply to this request fills the name and security fields through the Handler; a
            // null payload is sent here, while the list request sends an empty array.
            myCamera.sendIOCtrl(WIFI_PARAM_GET, null);
        }else{
            LsToast.show("myCamera = null");
        }


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.manager_wifi_btn:
                // This dialog is closed by the list reply.
                showProgressDialog();
                myCamera.sendIOCtrl(WIFI_LIST_GET, new byte[0]);
                break;
        }
    }


    public MyCamera getMyCamera() {
        return myCamera;
    }

    /**
     * Must be called before the view is created and before onResume; it does not register the
     * listener itself.
     */
    public void setMyCamera(MyCamera myCamera) {
        this.myCamera = myCamera;
    }

    private void initView() {
        manager_wifi_btn.setOnClickListener(this);
        videoApenc = getResources().getStringArray(R.array.video_apenc);

        // 密码
        final EditText wifi_setting_password_et = (EditText) getView()
                .findViewById(R.id.wifi_setting_password_et);
        // Limits the password to 31 characters and runs each edit through the two project filters.
        wifi_setting_password_et.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(31), new EmojiFilter(),
                new SpcialCharFilter()});

        CheckBox wifi_setting_show_psw_cb = (CheckBox) getView().findViewById(
                R.id.wifi_setting_show_psw_cb);
        wifi_setting_show_psw_cb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checked shows the password as plain text; unchecked masks it.
                        if (isChecked) {
                            wifi_setting_password_et
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());
                        } else {
                            wifi_setting_password_et
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                        }
                    }
                });

        Button connectBtn = (Button) getView().findViewById(R.id.wifi_setting_connect_wifi);
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SSID comes from the name field, which shows either the camera's current
                // network from the get reply or the tapped list row, while mode and encryption
                // always come from wifiSelect.
                String ssid = wifi_setting_wifi_name.getText().toString().trim();
                String psw = wifi_setting_password_et.getText().toString().trim();
                myCamera.sendIOCtrl(WIFI_PARAM_SET, HiChipDefines.HI_P2P_S_WIFI_PARAM.parseContent(0, 0, wifiSelect.Mode, wifiSelect.EncType, ssid.getBytes(), psw.getBytes()));
                showProgressDialog();
                // send is set and the 10 s timeout is posted after the request goes out; either
                // the set reply or the timeout closes the dialog.
                send = true;
                handler.sendEmptyMessageDelayed(SET_WIFI_END, 10000);
            }
        });
    }

    private void setListView() {
        ListView wifiList = (ListView) getView().findViewById(R.id.wifi_setting_wifi_list);
        wifiList.setVisibility(View.VISIBLE);
        // A new adapter is attached on each list reply instead of notifying an existing one, so
        // the list redraws from wifi_list.
        WiFiListAdapter wifi_adapter = new WiFiListAdapter(mContext);
        wifiList.setAdapter(wifi_adapter);
        wifiList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            final int position, long id) {
        wifiSelect = wifi_list.get(position);
        // The signal byte is shown as a percentage; a value of 75 becomes "75%".
        String strSignal = (int) wifiSelect.Signal + "%";
        wifi_setting_signal_intensity.setText(strSignal);
        wifi_setting_signal_intensity_ll.setVisibility(View.VISIBLE);
        wifi_setting_safety.setText(videoApenc[wifiSelect.EncType]);
        wifi_setting_wifi_name.setText(Packet.getString(wifiSelect.strSSID));
        wifi_setting_wifi_state.setVisibility(View.VISIBLE);
        // A row counts as connected when its SSID text equals the one from the get reply; before
        // that reply wifi_param is null, and every row shows not connected.
        if (wifi_param != null && Packet.getString(wifiSelect.strSSID).equals(
                Packet.getString(wifi_param.strSSID))) {
            wifi_setting_wifi_state.setText(getResources().getString(R.string.wifi_setting_connected));
        } else {
            wifi_setting_wifi_state.setText(getResources().getString(R.string.wifi_setting_not_connect));
        }
        // Showing the password row lets the user enter a password for the chosen network.
        wifi_setting_password_ll.setVisibility(View.VISIBLE);

    }

    @Override
    public void receiveIOCtrlData(HiCamera camera, int type, byte[] data,
                                  int result) {
        // Only replies from this fragment's camera are relayed; the payload goes into the Bundle
        // under "data", the reply type into arg1 and the result into arg2, matching what
        // handleMessage reads.
        if (camera == myCamera) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            Message msg = handler.obtainMessage();
            msg.what = IO_CTRL_EVENT;
            msg.obj = camera;
            msg.arg1 = type;
            msg.arg2 = result;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }


    @Override
    public void receiveSessionState(HiCamera hiCamera, int state) {

    }

    /**
     * Rows are read from wifi_list at draw time, and that list is refilled only in the Handler.
     */
    public class WiFiListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public WiFiListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return wifi_list.size();
        }

        public Object getItem(int position) {
            return wifi_list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            HiChipDefines.SWifiAp wifi = wifi_list.get(position);
            if (wifi != null) {
                ViewHolder holder = null;
                // Reuses the row view and its ViewHolder when convertView is given; otherwise it
                // inflates list_setting_wifi and caches the four TextViews in the view's tag.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_setting_wifi,
                            null);
                    holder = new ViewHolder();
                    holder.txt_ssid = (TextView) convertView
                            .findViewById(R.id.wifi_setting_item_ssid);
                    holder.txt_safety = (TextView) convertView
                            .findViewById(R.id.wifi_setting_item_safety);
                    holder.txt_intensity = (TextView) convertView
                            .findViewById(R.id.wifi_setting_item_signal_intensity);
                    holder.txt_state = (TextView) convertView
                            .findViewById(R.id.wifi_setting_item_state);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Same SSID comparison as in onItemClick, applied to each row.
                if (wifi_param != null && Packet.getString(wifi.strSSID).equals(
                        Packet.getString(wifi_param.strSSID))) {
                    holder.txt_state.setText(getResources().getString(R.string.wifi_setting_connected));
                } else {
                    holder.txt_state.setText(getResources().getString(R.string.wifi_setting_not_connect));
                }
                if (holder != null) {
                    holder.txt_ssid.setText(Packet.getString(wifi.strSSID));
                    holder.txt_safety.setText(videoApenc[wifi.EncType]);
                    String strSignal = (int) wifi.Signal + "%";
                    holder.txt_intensity.setText(strSignal);
                }
                view = convertView;
            }
            return view;
        }

        public final class ViewHolder {
            public TextView txt_ssid;
            public TextView txt_safety;
            public TextView txt_intensity;
            public TextView txt_state;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the listener is registered here and removed in onPause, replies that arrive
        // while the fragment is paused are never handled.
        if (myCamera != null) {
            myCamera.registerIOSessionListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (myCamera != null) {
            myCamera.unregisterIOSessionListener(this);
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending timeout message can still arrive after destroy; with send cleared it does
        // nothing.
        send = false;
    }
}
