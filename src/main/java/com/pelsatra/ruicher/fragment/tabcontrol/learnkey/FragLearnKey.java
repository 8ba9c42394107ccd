/*
 * Manages learned infrared keys shown in a grid, in two modes chosen by which of curChannelBean or
 * infraredBean the caller set before the view was created. With an existing infrared device, its
 * stored keys are loaded from the local database and each add or delete goes to the server at
 * once. Otherwise keys live only in the list until the title-bar submit sends them together.
 * Adding a key runs through a name dialog, then the learning dialog and learn(true) over UDP; the
 * device's learned code then arrives in readMsg(msg, address), which records it and calls
 * addCustomKey. Server replies arrive in readMsg(msg).
 */
package com.pelsatra.ruicher.fragment.tabcontrol.learnkey;

import Operator.PBOperator;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.pedant.SweetAlert.SweetAlertEditDialog;

import com.google.gson.JsonObject;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.net.udp.CoreUdpReadListener;
import com.ixrelix.core.net.udp.CoreUdpUtil;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.MainActivity;
import com.pelsatra.ruicher.adapter.CustomKeyAdapter;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.CustomKeyBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.UdpHeartBean;
import com.pelsatra.ruicher.dialog.LearnKeyDialog;
import com.pelsatra.ruicher.net.controller.RemoteController;
import com.pelsatra.ruicher.net.controller.UdpController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.net.udp.UdpMsgListener;
import com.pelsatra.ruicher.util.FileUtils;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 学习按键
 */
public class FragLearnKey extends BaseFragment implements CoreUdpReadListener {

    /**
     * The four views are injected by id from the frag_learn_key layout, so they can only be used
     * once the view exists.
     */
    @InjectView(R.id.frag_learn_key_gridview)
    private GridView gridView;
    @InjectView(R.id.frag_learn_key_btn_learn)
    private Button learnBtn;
    @InjectView(R.id.frag_learn_key_btn_send)
    private Button sendBtn;
    @InjectView(R.id.frag_learn_key_text_ma)
    private TextView textContext;

    /**
     * Set through setCurChannelBean before the view is created; when non-null, its device MAC
     * takes precedence over infraredBean in learn, send, submit and the MAC matching in readMsg.
     */
    private ChannelBean curChannelBean;
    /**
     * Non-null means editing an existing infrared device: stored keys are loaded, adds and deletes
     * go to the server right away, and the submit button is hidden.
     */
    private InfraredBean infraredBean;
    /**
     * Non-null only between confirming a key name and the arrival of its learned code;
     * LearningContext uses it as the signal to call addCustomKey, which clears it again.
     */
    private CustomKeyBean curCustomKeyBean;     // 当前 新增的学习按键（未上传服务器）

    private CustomKeyAdapter customKeyAdapter;
    /**
     * Backing list for the grid; the add tile, marked by index 0, is appended last, and submit
     * treats entries with index greater than 0 as real keys.
     */
    private List<CustomKeyBean> list;
    /**
     * Created on the first add and reused afterwards; its cancel listener sends learn(false), so
     * cancelling the dialog in any way also ends learning mode.
     */
    private LearnKeyDialog learnKeyDialog;

    /**
     * Set both when a learn command is sent and again when the device reports its actual state.
     */
    boolean isLearning = false;
    private byte[] opData = null;
    /**
     * IP of the device that sent the last learned code, taken from MainActivity.UdpMap; send()
     * passes it on, so it stays empty until a code has been learned here.
     */
    private String ip = "";
    /**
     * Control id sent with submit; it stays 0 unless initData copies it from infraredBean.
     */
    private long infraredId = 0;

    /**
     * Title text and device name sent with submit, from the "name" argument; it stays empty when
     * the argument is absent.
     */
    private String cname = "";

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_learn_key, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {

        // Reset on every view creation so that a missing argument does not keep an earlier name.
        cname = "";

        if (getArguments() != null) {
            if (getArguments().containsKey("name")) {   // 名称
                cname = getArguments().getString("name");
            }
        }

        setTitle(""+cname);
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));

        if (infraredBean != null) {
            setTitleRightVisiable(false,"");
        }else {
            // 如果不是修改，创建红外，则需要有“<提交”按钮
            setTitleRightVisiable(true, getString(R.string.btn_submit), null);
        }

        // Registers for UDP reads so both readMsg overloads receive traffic while this screen is
        // in use.
        CoreUdpUtil.addReadListener(this);
        initData();

    }

    private void initData() {
        list = new ArrayList<>();
        if (infraredBean != null) {     // 如果是红外，显示已有按键
            Map<String, Object> map = new HashMap<>();
            map.put("cid", infraredBean.getControlId());
            // Stored keys of this control id, ordered by their index column; they come before the
            // add tile appended below.
            List<CustomKeyBean> customKeyBeanList = ManagerFactory.getCustomKeyManager().getListByParams(map, "index", true);
            for (CustomKeyBean customKeyBean : customKeyBeanList) {
                list.add(customKeyBean);
            }
            infraredId = infraredBean.getControlId();
        }

        // The add tile: index 0 is what the click, long-click, delete and submit code use to tell
        // it apart from real keys.
        CustomKeyBean customKeyBean = new CustomKeyBean();
        customKeyBean.setName(mContext.getString(R.string.tianjia));
        customKeyBean.setIndex(0);
        customKeyBean.setCode("");
        customKeyBean.setImg("");
        list.add(list.size(), customKeyBean);

        customKeyAdapter = new CustomKeyAdapter(mContext, list, true);

        customKeyAdapter.setItemOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked cell's tag holds its CustomKeyBean, which decides between adding a
                // key and sending a stored code.
                CustomKeyBean customKeyBean = (CustomKeyBean) v.getTag();
                if (customKeyBean.getIndex() == 0) {    // 点击添加按钮
                    final SweetAlertEditDialog changeNameDialog = new SweetAlertEditDialog(mContext);
                    changeNameDialog.setContentText("");
                    changeNameDialog.setConfirmText(mContext.getString(R.string.sure));
                    changeNameDialog.setCancelText(mContext.getString(R.string.cancel));
                    changeNameDialog.setConfirmClickListener(new SweetAlertEditDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertEditDialog sweetAlertDialog) {
                            String name = sweetAlertDialog.getContentText();
                            // An empty name only shows a toast and leaves the naming dialog open
                            // for another try.
                            if (!StringUtil.isEmpty(name)) {
                                sweetAlertDialog.cancel();
                                // The listener is passed this fragment, so the dialog's cancel and
                                // reconnect buttons are handled in onClick below.
                                if (learnKeyDialog == null) {
                                    learnKeyDialog = new LearnKeyDialog(mContext);
                                    learnKeyDialog.setListener(FragLearnKey.this);
                                    learnKeyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            learn(false);  // 退出学习模式
                                        }
                                    });
                                }
                                // The learned code arrives later in a callback that is posted to
                                // the UI thread, so it runs after this handler has set
                                // curCustomKeyBean below.
                                learnKeyDialog.show();
                                learn(true);    // 进入学习模式
                                // Holds only the name for now; LearningContext fills in the code
                                // and then calls addCustomKey.
                                curCustomKeyBean = new CustomKeyBean();
                                curCustomKeyBean.setName(name);
                            } else {
                                LsToast.show(mContext.getString(R.string.qingshurumingcheng));
                            }
                        }
                    });
                    changeNameDialog.show();

                    // The title is set after show(), and the soft keyboard is toggled so the user
                    // can type the name right away.
                    changeNameDialog.setTitleText(mContext.getString(R.string.shezhidanjianmingcheng));
                    ((InputMethodManager) (mContext.getSystemService(Context.INPUT_METHOD_SERVICE))).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

                } else {                                // 点击自定义按钮——发送操作码，控制设备
                    send(customKeyBean);
                }
            }
        });
        customKeyAdapter.setItemOnLongClick(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final CustomKeyBean customKeyBean = (CustomKeyBean) v.getTag();

                final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mContext);
                sweetAlertDialog.setContentText("");
                sweetAlertDialog.setConfirmText(mContext.getString(R.string.sure));
                sweetAlertDialog.setCancelText(mContext.getString(R.string.cancel));
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Linear search by equals(); for a list [A, B, add] with B tapped, i ends
                        // at 1. If nothing matches, i ends at list.size() - 1.
                        int i = -1;
                        for (CustomKeyBean ctkb : list) {
                            i++;
                            if (ctkb.equals(customKeyBean)) {
                                break;
                            }
                        }
                        // The add tile (index 0) is never deleted. With an infrared device the
                        // list is left unchanged until delCustomKeyResponse confirms; without one
                        // the key exists only locally and is removed at once.
                        if (i >= 0 && i < list.size() && customKeyBean.getIndex() != 0) {
                            if (infraredBean != null) {     // 如果是红外
                                showProgressDialog();
                                RemoteController.delCustomKeyRequest(customKeyBean.getCid(), customKeyBean.getIndex());     // 删除，等待服务器响应
                            } else {
                                list.remove(i);
                                customKeyAdapter.notifyDataSetChanged();
                            }
                        }

                        // The dialog is dismissed whether or not anything was deleted.
                        sweetAlertDialog.dismiss();
                    }
                });
                sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
                sweetAlertDialog.show();
                sweetAlertDialog.setTitleText(mContext.getString(R.string.quedingshanchugaianjianma));

                // Returning true consumes the long press, so the normal click, which would send
                // the code or open the add dialog, does not also fire.
                return true;
            }
        });

        gridView.setAdapter(customKeyAdapter);
    }

    /**
     * Moves the freshly learned key into the grid just before the add tile and closes the learning
     * dialog; with an infrared device it also sends the key to the server. It needs
     * curCustomKeyBean to be non-null with its code set, which LearningContext checks before
     * calling.
     */
    private void addCustomKey() {
        if (infraredBean != null) {     // 如果是红外
            long cid = infraredBean.getControlId();
            // Index 0 is sent for a new key; modifyCustomKeyResponse later applies the index from
            // the reply.
            int index = 0;             // 在服务器上修改按键
            String name = curCustomKeyBean.getName();
            String opCode = curCustomKeyBean.getCode();
            // The cid is stored on the key too, so that a later delete request can pass getCid().
            curCustomKeyBean.setCid(cid);
            showProgressDialog();
            RemoteController.modifyCustomKeyRequest(cid, index, name, opCode);
        }

        // Takes off the trailing add tile so the new key lands in front of it: [A, add] becomes
        // [A, new, add] once the tile is added again below.
        list.remove(list.size() - 1);
        // Index 1 marks a real key, so submit() includes it and a click sends it. In edit mode the
        // server's reply gives the key its own index.
        curCustomKeyBean.setIndex(1);
        curCustomKeyBean.setImg("");
        list.add(curCustomKeyBean);
        // Cleared so that a further learned code with no new name is only displayed and not added
        // again.
        curCustomKeyBean = null;

        CustomKeyBean customKeyBean = new CustomKeyBean();
        customKeyBean.setName(mContext.getString(R.string.tianjia));
        customKeyBean.setIndex(0);
        customKeyBean.setCode("");
        customKeyBean.setImg("");
        list.add(customKeyBean);

        customKeyAdapter.notifyDataSetChanged();

        // Cancelling the dialog fires its cancel listener, which sends learn(false) to end
        // learning mode on the device.
        if (learnKeyDialog != null && learnKeyDialog.isShowing()) {
            learnKeyDialog.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:    // 提交按钮
                submit();
                break;
            // The cancel button closes the learning dialog and leaves learning mode.
            case R.id.dialog_learn_key_cancel:  // 点击取消
                if (learnKeyDialog != null && learnKeyDialog.isShowing()) {
                    learnKeyDialog.cancel();
                }
                learn(false);   // 退出学习模式
                break;
            // Retry in the learning dialog sends the enter-learning command again without creating
            // another key.
            case R.id.dialog_learn_key_reconnect:
                learn(true);    // 进入学习模式
                break;
            case R.id.frag_learn_key_btn_learn:
                learn(true);
                break;
            default:
                break;
        }
    }


    /**
     * 进入/退出 学习模式
     *
     * @param isInto true:进入学习
     */
    private void learn(boolean isInto) {
        // The channel's MAC takes precedence over infraredBean's; with neither set, no command is
        // sent and only a toast is shown.
        if (curChannelBean != null) {
            if (isInto) {     // 进入学习状态
                UdpController.send2InfraredLearning(curChannelBean.getDeviceMac(), true, 1);
                // Set as soon as the command is sent; receiveLearningStatus sets it again when the
                // device reports its state.
                isLearning = true;
            } else {          // 退出学习状态
                UdpController.send2InfraredLearning(curChannelBean.getDeviceMac(), false, 1);
                isLearning = false;
            }
        } else if (infraredBean != null) {
            if (isInto) {     // 进入学习状态
                UdpController.send2InfraredLearning(infraredBean.getMac(), true, 1);
                isLearning = true;
            } else {          // 退出学习状态
                UdpController.send2InfraredLearning(infraredBean.getMac(), false, 1);
                isLearning = false;
            }
        } else {
            LsToast.show(mContext.getString(R.string.hongwaishebeibuzaixian));
        }
    }

    /**
     * 控制设备
     *
     * @param key
     */
    private void send(CustomKeyBean key) {

        // Replays a stored key: its hex code string is turned into bytes, which formateCode
        // prepares for sending.
        byte[] code = StringUtil.hexStr2Bytes(key.getCode());
        byte[] opDataTmp = Utils.formateCode(code);

        // A temporary InfraredBean carries only the control id and MAC: control id 0 when sending
        // through a channel, the stored id otherwise. If neither source is set, it is sent without
        // either.
        InfraredBean infraredBean = new InfraredBean();
        if (curChannelBean != null) {
            infraredBean.setControlId(0);
            infraredBean.setMac(curChannelBean.getDeviceMac());
        } else if (this.infraredBean != null) {
            infraredBean.setControlId(this.infraredBean.getControlId());
            infraredBean.setMac(this.infraredBean.getMac());
        }
        // ip comes from the last learned code, so it is empty until a code has been learned in
        // this fragment.
        UdpController.sendInfraredCode(infraredBean, ip, opDataTmp);

    }

    /**
     * 提交到服务端
     */
    private void submit() {

        List<CustomKeyBean> customKeyBeanList = new ArrayList<>();

        for (CustomKeyBean customKeyBean : list) {
            // For [A(1), B(1), add(0)], only A and B are sent.
            if (customKeyBean.getIndex() > 0) {     // 非添加按钮
                customKeyBeanList.add(customKeyBean);
            }
        }

        String mac = "";
        long did = 0;
        if (curChannelBean != null) {
            mac = curChannelBean.getDeviceMac();
        } else if (infraredBean != null) {
            mac = infraredBean.getMac();
        }

        // did is the currently selected group's id, so getCurGroup() must return a group here.
        did = ManagerFactory.getGroupManager().getCurGroup().getGroupId();

        // The progress dialog stays open until addLearnKeyResponse closes it.
        showProgressDialog();
        RemoteController.addLearnKeyRequest(infraredId, customKeyBeanList, mac, cname, did);

    }

    @Override
    public void readMsg(final Object msg, InetSocketAddress inetSocketAddress) {

        try {
            UdpController.intoLearingResponse(msg, inetSocketAddress, new UdpMsgListener() {
                @Override
                public void receiveLearningStatus(final String mac, final boolean isInto) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String curMac = "";
                            if (curChannelBean != null) {
                                curMac = curChannelBean.getDeviceMac();
                            } else if (infraredBean != null) {
                                curMac = infraredBean.getMac();
                            }

                            // MACs are compared without regard to case; packets from another
                            // device, or with an empty MAC, are ignored.
                            if (!StringUtil.isEmpty(mac) && mac.toUpperCase().equals(curMac.toUpperCase())) {
                                if (isInto) {
                                    // 进入学习状态
                                    isLearning = true;
                                    LsToast.show(mContext.getString(R.string.jinruxuexizhuangtai));
                                    // The learn button shows the action that would switch to the
                                    // other state.
                                    learnBtn.setText(R.string.dianjituichuxuexizhuangtai);
                                } else {
                                    // 退出学习状态
                                    isLearning = false;
                                    LsToast.show(mContext.getString(R.string.tuichuxuexizhuangtai));
                                    learnBtn.setText(R.string.dianjijinruxuexizhuangtai);
                                }
                            }
                        }
                    });
                }

                @Override
                public void LearningContext(final String mac, final byte[] context) {

                    // In this callback the MAC is checked before posting to the UI thread, so
                    // codes from other devices never reach it.
                    String curMac = "";
                    if (curChannelBean != null) {
                        curMac = curChannelBean.getDeviceMac();
                    } else if (infraredBean != null) {
                        curMac = infraredBean.getMac();
                    }

                    if (!StringUtil.isEmpty(mac) && mac.toUpperCase().equals(curMac.toUpperCase())) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //内网环境
                                    if (!RuicherConfig.isIntnet) {
                                        JsonObject jo = new JsonObject();
                                        jo.addProperty("time", System.currentTimeMillis());
                                        jo.addProperty("code", StringUtil.bytesToHexString(context));
                                        // The cache is cleared once it has more than 10 entries,
                                        // so it holds at most 11; the 12th code starts a new list
                                        // of one.
                                        if (MainActivity.cacheCode.size() > 10) {
                                            MainActivity.cacheCode.clear();
                                        }
                                        MainActivity.cacheCode.add(GsonKit.toJson(jo));
                                        FileUtils.appendLogText2File(jo.get("code").getAsString());
                                    }

                                    textContext.setText("" + StringUtil.bytesToHexString(context));
                                    // A code becomes a new key only while a key name is pending;
                                    // otherwise it is only shown in the text view.
                                    if (curCustomKeyBean != null) {
                                        curCustomKeyBean.setCode(StringUtil.bytesToHexString(context));
                                        addCustomKey();
                                    }

                                    // Builds a log line such as 0x1a,0x2, ... ; b & 0xFF turns a
                                    // negative byte such as -1 into 255 (ff), and toHexString adds
                                    // no leading zero.
                                    String str = "";
                                    for (byte b : context) {
                                        int v = b & 0xFF;
                                        String hv = Integer.toHexString(v);
                                        str += "0x" + hv + ",";
                                    }

                                    LogUtils.e(TAG, "" + str);

                                    LogUtils.e(TAG, "" + textContext.getText());

                                    opData = context;

                                    // The device IP comes from the heartbeat map keyed by
                                    // upper-case MAC. If no heartbeat is stored, getIp() throws,
                                    // which is caught below after the key has already been added.
                                    UdpHeartBean udpHeartBean = MainActivity.UdpMap.get(mac.toUpperCase());
                                    ip = udpHeartBean.getIp();

                                    LogUtils.e(TAG, "学习状态：context = " + StringUtil.bytesToHexString(context));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ChannelBean getCurChannelBean() {
        return curChannelBean;
    }

    /**
     * Must be called before the view is created, since onCoreViewCreated and initData read this
     * field.
     */
    public void setCurChannelBean(ChannelBean curChannelBean) {
        this.curChannelBean = curChannelBean;
    }

    public InfraredBean getInfraredBean() {
        return infraredBean;
    }

    /**
     * Must be called before the view is created; a non-null value switches the fragment into
     * editing an existing device.
     */
    public void setInfraredBean(InfraredBean infraredBean) {
        this.infraredBean = infraredBean;
    }

    @Override
    public void readMsg(Object msg) {

        try {
            // 添加学习按键
            RemoteController.addLearnKeyResponse(msg, new DecodeListener() {
                @Override
                public void onSuccess(Object returnObj) {
                    closeProgressAllDialog();
                    // On success, only an AddInfraredRequestCS reply leads back to the main
                    // fragment.
                    if (returnObj instanceof PBOperator.AddInfraredRequestCS) {     // 服务端响应成功
                        PBOperator.AddInfraredRequestCS cs = (PBOperator.AddInfraredRequestCS) returnObj;
                        showFrag(FragMain.getFragMain());
                    }
                }

                @Override
                public void onError(Object returnObj) {
                    // Errors close the progress dialog and show the reply's text as a toast.
                    closeProgressAllDialog();
                    LsToast.show(returnObj.toString());
                }
            });
            // 删除自定义按键
            RemoteController.delCustomKeyResponse(msg, new DecodeListener() {
                @Override
                public void onSuccess(Object returnObj) {
                    closeProgressAllDialog();
                    PBOperator.DeleteDefButtonRequestCS responseS = (PBOperator.DeleteDefButtonRequestCS) returnObj;
                    // The deleted key is found by the index in the reply, not by object: reply
                    // index 3 removes the first entry with index 3. The second check below skips
                    // removal when the loop found no match or the list is empty.
                    int i = -1;
                    for (CustomKeyBean ctkb : list) {
                        i++;
                        if (ctkb.getIndex() == responseS.getIndex()) {
                            break;
                        }
                    }
                    if (i >= 0 && i < list.size() && list.get(i).getIndex() == responseS.getIndex()) {
                        list.remove(i);
                        customKeyAdapter.notifyDataSetChanged();
                    }
                }
                @Override
                public void onError(Object returnObj) {
                    closeProgressAllDialog();
                    LsToast.show(returnObj.toString());
                }
            });
            // 修改自定义按键
            RemoteController.modifyCustomKeyResponse(msg, new DecodeListener() {
                @Override
                public void onSuccess(Object returnObj) {
                    // The list was already updated in addCustomKey: the new key (before the add
                    // tile) takes the index the server gave it.
                    closeProgressAllDialog();
                    // This assumes the add tile is still last and that no other key was added
                    // before the reply arrived.
                    list.get(list.size() - 2).setIndex(((PBOperator.ModifyDefButtonRequestCS) returnObj).getIndex());
                }

                @Override
                public void onError(Object returnObj) {
                    closeProgressAllDialog();
                    LsToast.show(returnObj.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
