/*
 * Shows a TV remote page where the user steps through the stored code groups that share the chosen
 * remote's name and type, tests TV keys with each group, and saves the current group as a remote.
 * The arguments supply the channel and the chosen remote. From these, onCoreViewCreated builds
 * infraredBean, taking the MAC from the channel, and initMatching finds where the chosen remote
 * sits in the list of its matches. nextMaZu and previousMaZu move curPos through that list and
 * write the new group id into infraredBean, which every key button then sends. The save button
 * sends an add request, and readMsg handles the reply.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.remotecontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.InfraredBean;
import com.pelsatra.ruicher.database.model.RcRemoteBean;
import com.pelsatra.ruicher.database.model.UdpHeartBean;
import com.pelsatra.ruicher.dialog.RemoteDialog;
import com.pelsatra.ruicher.encryption.CodeLibiraryUtil;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.net.controller.RemoteController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.view.RcButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 匹配后，TV模式页面
 *
 */
public class FragSwitchModelTv extends BaseFragment {

    /**
     * The remote whose group is in use now; it starts from the arguments and is replaced on each
     * step through rcRemoteBeanList.
     */
    private RcRemoteBean chooseRemote;
    private ChannelBean curChannelBean;
    private int brand;
    /**
     * Id of the current code group; it is copied into infraredBean and the label, and sent when
     * the remote is saved.
     */
    private int CodeSn;
    /**
     * Command target shared by every key press: type, brand, code group, control id and MAC.
     */
    private InfraredBean infraredBean;
    private View centerView;
    private UdpHeartBean udpHeartBean;
    private String ip;
    @InjectView(R.id.curModeCode)
    private TextView textModeCode;
    @InjectView(R.id.frag_switch_model_btn)
    private RcButton addBtn;
    @InjectView(R.id.frag_detail_tv_part1_num_btn)
    private ImageButton imageButton;
    /**
     * Index into rcRemoteBeanList of the group in use; it is kept within 0..size-1 by the step
     * methods.
     */
    private int[] codeList;
    private int curPos = 0;
    private List<RcRemoteBean> rcRemoteBeanList;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_switch_model_tv, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Both keys are required because the branch below reads the channel's MAC and the remote's
        // name, type, index and id.
        if (bundle == null || !bundle.containsKey("remoteBean") || !bundle.containsKey("channelBean")) {
            LsToast.show("无法获取匹配后数据");
            onBack();
            return;
        } else {
            curChannelBean = (ChannelBean) bundle.get("channelBean");
            chooseRemote = (RcRemoteBean) bundle.get("remoteBean");
            String title = chooseRemote.getRemoteName();
            setTitle(title);
            infraredBean = new InfraredBean();
            infraredBean.setType(chooseRemote.getRemoteType());
            brand = chooseRemote.getRemoteIndex();
            CodeSn = chooseRemote.getId();
            long cid = 0;
            String mac = curChannelBean.getDeviceMac();
            // The device's address comes from its latest UDP heartbeat, found by MAC. When none is
            // found, infraredBean keeps only its type and the code label stays unset.
            UdpHeartBean udpHeartBean = ManagerFactory.getUdpHeartManager().getUdpBeanMomentBefore(mac);
            if (udpHeartBean != null) {
                ip = udpHeartBean.getIp();
                infraredBean.setBrand(brand);
                infraredBean.setCode(CodeSn);
                // A control id of 0 is sent because no stored control exists yet for a group that
                // is only being matched.
                infraredBean.setControlId(cid);
                infraredBean.setMac(mac);
                textModeCode.setText(mContext.getString(R.string.dangqianmazuhao) + CodeSn);
            }
        }
        // This runs after the remote-name title set above, so this title is the one shown.
        setTitle(mContext.getString(R.string.dianshijimoshipipei));
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(false, mContext.getString(R.string.btn_save), null);
        imageButton.setVisibility(View.INVISIBLE);
        ((View) imageButton.getParent()).setVisibility(View.INVISIBLE);
        // Needs chooseRemote, so it is only reached after the arguments were read; the
        // missing-data branch returns earlier.
        initMatching();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.frag_detail_power_btn:
                operate(v, CodeLibiraryUtil.power);
                break;
            case R.id.frag_detail_menu_btn:
                operate(v, CodeLibiraryUtil.menu);
                break;
            case R.id.frag_detail_vol_add_btn:
                operate(v, CodeLibiraryUtil.volAdd);
                break;
            case R.id.frag_detail_vol_minus_btn:
                operate(v, CodeLibiraryUtil.volReduce);
                break;
            case R.id.frag_detail_ch_add_btn:
                operate(v, CodeLibiraryUtil.chAdd);
                break;
            case R.id.frag_detail_ch_minus_btn:
                operate(v, CodeLibiraryUtil.chReduce);
                break;
            case R.id.frag_detail_back_btn:
                operate(v, CodeLibiraryUtil.back);
                break;

            // 方向
            case R.id.frag_detail_left_btn:
                operate(v, CodeLibiraryUtil.left);
                break;
            case R.id.frag_detail_tv_part11_center:
                operate(v, CodeLibiraryUtil.sure);
                break;
            case R.id.frag_detail_up_btn:
                operate(v, CodeLibiraryUtil.up);
                break;
            case R.id.frag_detail_down_btn:
                operate(v, CodeLibiraryUtil.down);
                break;
            case R.id.frag_detail_right_btn:
                operate(v, CodeLibiraryUtil.right);
                break;

            case R.id.frag_switch_model_left_btn:
                previousMaZu();
                break;
            case R.id.frag_switch_model_right_btn:
                nextMaZu();
                break;
            case R.id.frag_switch_model_btn:
                // The dialog's listener receives the clicked view, and that view's tag becomes the
                // name of the new remote.
                final RemoteDialog dialog = new RemoteDialog(mContext);
                dialog.show();
                dialog.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = v.getTag().toString();
                        dialog.cancel();
                        String mac = curChannelBean.getDeviceMac();
                        long groupId = ManagerFactory.getGroupManager().getCurGroup().getGroupId();
                        // Type and index are read from chooseRemote, which stepping has updated,
                        // so the saved remote matches the group in CodeSn.
                        int infraredType = chooseRemote.getRemoteType();
                        int brandSn = chooseRemote.getRemoteIndex();
                        // An id of 0 is passed because the remote has not been stored yet.
                        long infraredId = 0;
                        RemoteController.addRemoteRequest(mac, name, groupId,
                                infraredType, brandSn, CodeSn, infraredId);
                    }
                });
                break;


            // TV
            case R.id.frag_detail_tv_btn:
                // Both the TV and AV buttons send the same AVTV key.
                operate(v, CodeLibiraryUtil.AVTV);
                break;
            case R.id.frag_detail_av_btn:
                operate(v, CodeLibiraryUtil.AVTV);
                break;
            case R.id.frag_detail_mute_btn:
                operate(v, CodeLibiraryUtil.mute);
                break;
            case R.id.frag_detail_num1_btn:
                operate(v, CodeLibiraryUtil.num1);
                break;
            case R.id.frag_detail_num2_btn:
                operate(v, CodeLibiraryUtil.num2);
                break;
            case R.id.frag_detail_num3_btn:
                operate(v, CodeLibiraryUtil.num3);
                break;
            case R.id.frag_detail_num4_btn:
                operate(v, CodeLibiraryUtil.num4);
                break;
            case R.id.frag_detail_num5_btn:
                operate(v, CodeLibiraryUtil.num5);
                break;
            case R.id.frag_detail_num6_btn:
                operate(v, CodeLibiraryUtil.num6);
                break;
            case R.id.frag_detail_num7_btn:
                operate(v, CodeLibiraryUtil.num7);
                break;
            case R.id.frag_detail_num8_btn:
                operate(v, CodeLibiraryUtil.num8);
                break;
            case R.id.frag_detail_num9_btn:
                operate(v, CodeLibiraryUtil.num9);
                break;
            case R.id.frag_detail_num0_btn:
                operate(v, CodeLibiraryUtil.num0);
                break;
            case R.id.frag_detail_numMultiple_btn:
                operate(v, CodeLibiraryUtil.numMultiple);
                break;
            default:
                break;
        }
    }

    /**
     * Loads every remote with the chosen remote's name and type, then sets curPos to the chosen
     * remote's index by matching ids. For example, with four matches where the chosen id is third,
     * curPos becomes 2. If no id matches, curPos keeps its earlier value, 0 on first use.
     */
    private void initMatching() {
        Map<String, Object> queryMaps = new HashMap<>();
        queryMaps.put("remote_name", chooseRemote.getRemoteName());
        queryMaps.put("remote_type", chooseRemote.getRemoteType());
        rcRemoteBeanList = ManagerFactory.getRcRemoteManager().getListByParams(queryMaps);
        int pos = 0;
        for (RcRemoteBean remoteBean : rcRemoteBeanList) {
            if (chooseRemote.getId() == remoteBean.getId()) {
                curPos = pos;
                break;
            }
            pos++;
        }
    }

    /**
     * Moves to the next group unless curPos is already the last index. With 3 groups and curPos 2,
     * the test 2 < 2 fails, so a toast is shown and the group stays the same. With an empty list,
     * 0 < -1 fails in the same way.
     */
    private void nextMaZu() {
        if (rcRemoteBeanList != null) {
            if (curPos < rcRemoteBeanList.size() - 1) {
                chooseRemote = rcRemoteBeanList.get(++curPos);
                CodeSn = chooseRemote.getId();
            } else {
                LsToast.show(mContext.getString(R.string.zheyijingshizuihouyigemazuhaole));
            }

            // Runs on both branches, so at the end of the list it only rewrites the unchanged
            // group id.
            infraredBean.setCode(CodeSn);
            textModeCode.setText(mContext.getString(R.string.dangqianmazuhao) + CodeSn);
        }
    }

    /**
     * Mirror of nextMaZu: it steps back unless curPos is 0, in which case it shows the first-group
     * toast and keeps the current group.
     */
    private void previousMaZu() {
        if (rcRemoteBeanList != null) {
            if (curPos > 0) {
                chooseRemote = rcRemoteBeanList.get(--curPos);
                CodeSn = chooseRemote.getId();
            } else {
                LsToast.show(mContext.getString(R.string.zheyijingshidiyigemazuhaole));
            }
            infraredBean.setCode(CodeSn);
            textModeCode.setText(mContext.getString(R.string.dangqianmazuhao) + CodeSn);
        }
    }

    /**
     * Only the key is used; the group being tried is whatever code infraredBean holds after the
     * last step.
     */
    private void operate(View v, int key) {
        OperateController.operateTvRequest(infraredBean, key);
    }

    /**
     * Asks whether the device responded. On confirm, it restores the button background that
     * matches an Integer tag of 1 to 4 and re-enables the save button; on cancel it only closes
     * the dialog.
     */
    private void confirm(final View v) {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText(mContext.getString(R.string.shebeishifouyoufanying)).setContentText(
                mContext.getString(R.string.dianshijixinhaodengshifoushanshuo))
                .setCancelText(mContext.getString(R.string.weixiangying)).setConfirmText(mContext.getString(R.string.youxiangying))
                .showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        sDialog.cancel();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {

                try {
                    if (v.getTag() != null && v.getTag() instanceof Integer) {
                        switch ((Integer) v.getTag()) {
                            case 1:
                                v.setBackgroundResource(R.mipmap.hardware_btn_bg1);
                                break;
                            case 2:
                                v.setBackgroundResource(R.mipmap.hardware_btn_bg2);
                                break;
                            case 3:
                                v.setBackgroundResource(R.mipmap.hardware_btn_bg3);
                                break;
                            case 4:
                                v.setBackgroundResource(R.mipmap.hardware_btn_bg4);
                                break;
                            default:
                                break;

                        }
                    }
                    addBtn.setEnabled(true);
                    sDialog.cancel();
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        }).show();

    }

    @Override
    public void readMsg(final Object msg) {
        try {
            // The message is cast to byte[]; a wrong type or a decode failure lands in the catch
            // below, which closes progress dialogs and shows the error.
            RemoteController.addRemoteResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object result) {
                    closeProgressAllDialog();
                    // After a successful add, the page leaves matching and shows the main
                    // fragment.
                    showFrag(FragMain.getFragMain());
                }

                @Override
                public void onError(Object result) {
                    closeProgressAllDialog();
                    LsToast.show(result.toString());
                }
            });

        } catch (Exception e) {

            e.printStackTrace();
            closeProgressAllDialog();
            LsToast.show(e.getLocalizedMessage());
        }

    }

    @Override
    public boolean onBack() {
        // Always returns to FragChoose and reports the back press as handled.
        onBack(FragChoose.class);
        return true;
    }
}
