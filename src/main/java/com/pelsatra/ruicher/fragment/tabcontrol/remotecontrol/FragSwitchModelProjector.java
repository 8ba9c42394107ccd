/*
 * Lets the user step through stored projector code groups with the same name and type as the
 * chosen remote, test each one by sending projector key codes, and save the working one.
 * onCoreViewCreated reads the remote and channel from the arguments, builds the InfraredBean used
 * for every key press, and calls initMatching to locate the starting entry. nextMaZu and
 * previousMaZu move curPos along that list and update the bean's code, so later keys test the new
 * group. The add button opens RemoteDialog to name the remote and send an add-remote request, and
 * readMsg decodes the reply.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.remotecontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.pelsatra.ruicher.encryption.CodeLibiraryUtilProjector;
import com.pelsatra.ruicher.encryption.CodeTableProjector;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.net.controller.RemoteController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.view.RcButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class FragSwitchModelProjector extends BaseFragment {

    private View centerView;

    /**
     * Candidates sharing chooseRemote's name and type, loaded by initMatching; curPos indexes into
     * this list.
     */
    private List<RcRemoteBean> rcRemoteBeanList;
    private String ip;
    private int brand;
    private int[] codeList;
    private RcRemoteBean chooseRemote;
    /**
     * Sent with every key press; its code is rewritten whenever the user steps to another group.
     */
    private InfraredBean infraredBean;
    private ChannelBean curChannelBean;
    private UdpHeartBean udpHeartBean;
    /**
     * Code group number from CodeTableProjector.getCodeId for chooseRemote; shown in the label and
     * sent when saving.
     */
    private int CodeSn;
    private int curPos = 0;

    @InjectView(R.id.curModeCode)
    private TextView textModeCode;
    @InjectView(R.id.frag_switch_model_btn)
    private RcButton btnAdd;
    @InjectView(R.id.frag_switch_model_btn_panel)
    private RelativeLayout btnPanel;

    @Override
    public View onCoreCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.frag_detail_projector, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle bundle) {
        // This title is replaced by the remote name once the arguments are read.
        setTitle(mContext.getString(R.string.tuyingyimoshipipei));
        setTitleLeftVisiable(true,getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(false,"",getResources().getDrawable(R.mipmap.custom_key_logo_set));

        // The add button and its panel are made visible here for matching.
        btnAdd.setVisibility(View.VISIBLE);
        btnPanel.setVisibility(View.VISIBLE);

        Bundle data = getArguments();
        // Without both arguments there is nothing to test, so the screen goes back to FragChoose
        // and skips the rest.
        if(data==null ||!data.containsKey("remoteBean") ||!data.containsKey("channelBean")){
            LsToast.show("无法获取匹配后数据");
            onBack();
            return;
        }else{
            curChannelBean = (ChannelBean) data.get("channelBean");
            chooseRemote = (RcRemoteBean) data.get("remoteBean");

            String remoteName = chooseRemote.getRemoteName();
            setTitle(remoteName);
            infraredBean = new InfraredBean();
            infraredBean.setType(chooseRemote.getRemoteType());

            brand = chooseRemote.getRemoteIndex();
            CodeSn = CodeTableProjector.getCodeId(chooseRemote);
            // The code number is shown before the heartbeat check, so it appears even if no
            // heartbeat is found.
            textModeCode.setText(mContext.getString(R.string.dangqianmazuhao)+CodeSn);
            long controlId = 0L;
            String deviceMac = curChannelBean.getDeviceMac();

            // Brand, code, control id 0 and MAC are set on infraredBean only if a heartbeat for
            // this MAC is found.
            UdpHeartBean udpHeartBean = ManagerFactory.getUdpHeartManager().getUdpBeanMomentBefore(deviceMac);
            if(udpHeartBean != null){
                ip = udpHeartBean.getIp();
                infraredBean.setBrand(brand);
                infraredBean.setCode(CodeSn);
                infraredBean.setControlId(controlId);
                infraredBean.setMac(deviceMac);
                textModeCode.setText(mContext.getString(R.string.dangqianmazuhao)+CodeSn);
            }
        }

        // Needs chooseRemote, so it runs after the arguments are read.
        initMatching();
    }




    @Override
    public void onClick(View v) {
        // Each projector key sends its CodeLibiraryUtilProjector code through operate, the two
        // switch-model buttons step through the candidates, and unlisted ids do nothing.
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;

            //第一层
            case R.id.frag_detail_left_btn:operate(CodeLibiraryUtilProjector.left);break;
            case R.id.frag_detail_tv_part11_center:operate(CodeLibiraryUtilProjector.ok);break;
            case R.id.frag_detail_up_btn:operate(CodeLibiraryUtilProjector.up);break;
            case R.id.frag_detail_down_btn:operate(CodeLibiraryUtilProjector.down);break;
            case R.id.frag_detail_right_btn:operate(CodeLibiraryUtilProjector.right);break;

            case R.id.projector_btn_power:operate(CodeLibiraryUtilProjector.powerOpen);break;
            case R.id.projector_btn_single:operate(CodeLibiraryUtilProjector.single);break;
            case R.id.projector_btn_auto:operate(CodeLibiraryUtilProjector.auto);break;
            case R.id.projector_btn_video:operate(CodeLibiraryUtilProjector.video);break;
            case R.id.projector_btn_menu:operate(CodeLibiraryUtilProjector.menu);break;
            case R.id.projector_btn_computer:operate(CodeLibiraryUtilProjector.computer);break;
            case R.id.projector_btn_pause:operate(CodeLibiraryUtilProjector.pause);break;
            case R.id.projector_btn_exit:operate(CodeLibiraryUtilProjector.exit);break;

            case R.id.frag_switch_model_left_btn:previousMaZu();break;
            case R.id.frag_switch_model_right_btn:nextMaZu();break;

            case R.id.frag_detail_projector_frame_up:operate(CodeLibiraryUtilProjector.frameAdd);break;
            case R.id.frag_detail_projector_frame_down:operate(CodeLibiraryUtilProjector.frameReduce);break;
            case R.id.frag_detail_projector_volume_up:operate(CodeLibiraryUtilProjector.volumeAdd);break;
            case R.id.frag_detail_projector_volume_down:operate(CodeLibiraryUtilProjector.volumeReduce);break;
            case R.id.frag_detail_projector_brightness_up:operate(CodeLibiraryUtilProjector.brightness);break;
            case R.id.frag_detail_projector_brightness_down:operate(CodeLibiraryUtilProjector.brightness);break;
            case R.id.frag_detail_projector_zoom_up:operate(CodeLibiraryUtilProjector.zoomAdd);break;
            case R.id.frag_detail_projector_zoom_down:operate(CodeLibiraryUtilProjector.zoomReduce);break;
            // The save request uses chooseRemote and CodeSn as they are when a name is picked, so
            // the last group stepped to is saved, into the current group with control id 0.
            case R.id.frag_switch_model_btn:
                final RemoteDialog dialog = new RemoteDialog(mContext);
                dialog.show();
                dialog.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name comes from the clicked view's tag.
                        String remoteName = v.getTag().toString();
                        dialog.cancel();

                        String deviceMac = curChannelBean.getDeviceMac();
                        long groupId = ManagerFactory.getGroupManager().getCurGroup().getGroupId();
                        int type = chooseRemote.getRemoteType();
                        int brand = chooseRemote.getRemoteIndex();
                        long controlId = 0;
                        // The reply comes back through readMsg.
                        RemoteController.addRemoteRequest(deviceMac,remoteName,groupId,type,brand,CodeSn,controlId);
                    }
                });
                break;
            default: break;
        }
    }


    /**
     * Sets curPos to the index of the entry whose id equals chooseRemote's; if none matches,
     * curPos keeps its initial 0.
     */
    private void initMatching() {
        Map<String, Object> params = new HashMap();
        params.put("remote_name",chooseRemote.getRemoteName());
        params.put("remote_type",chooseRemote.getRemoteType());
        rcRemoteBeanList = ManagerFactory.getRcRemoteManager().getListByParams(params);

        int cur=0;
        for(RcRemoteBean remote : rcRemoteBeanList){
            if(chooseRemote.getId() == remote.getId()){
                curPos = cur;
                break;
            }
            cur++;
        }
    }

    /**
     * At the last index it only shows a toast, but the current code is still written to
     * infraredBean and the label. Example: with two candidates, curPos 0 moves to 1, and a second
     * press stays at 1.
     */
    private void nextMaZu() {
        if(rcRemoteBeanList != null){
            if(curPos<rcRemoteBeanList.size()-1){
                chooseRemote = rcRemoteBeanList.get(++curPos);
                CodeSn = CodeTableProjector.getCodeId(chooseRemote);
            }else{
                LsToast.show(mContext.getString(R.string.zheyijingshizuihouyigemazuhaole));
            }
            infraredBean.setCode(CodeSn);
            textModeCode.setText(mContext.getString(R.string.dangqianmazuhao)+CodeSn);
        }
    }
    /**
     * Mirror of nextMaZu: at index 0 it shows a toast and keeps the current code.
     */
    private void previousMaZu() {
        if(rcRemoteBeanList != null){
            if(curPos>0){
                chooseRemote = rcRemoteBeanList.get(--curPos);
                CodeSn = CodeTableProjector.getCodeId(chooseRemote);
            }else{
                LsToast.show(mContext.getString(R.string.zheyijingshidiyigemazuhaole));
            }
            infraredBean.setCode(CodeSn);
            textModeCode.setText(mContext.getString(R.string.dangqianmazuhao)+CodeSn);
        }
    }

    /**
     * Sends one key code together with infraredBean, which carries the currently selected code
     * group.
     */
    private void operate(int btnId){
        OperateController.operateTvRequest(infraredBean,btnId);
    }

    @Override
    public void readMsg(Object obj) {
        // Treats incoming data as the add-remote reply: success closes the progress dialogs and
        // shows the main fragment, while an error closes them and shows the error.
        try {
            RemoteController.addRemoteResponse((byte[])obj, new DecodeListener() {
                @Override
                public void onSuccess(Object result) {
                    closeProgressAllDialog();
                    showFrag(FragMain.getFragMain());
                }
                @Override
                public void onError(Object error) {
                    closeProgressAllDialog();
                    LsToast.show(error.toString());
                }
            });
        } catch (Exception e) {
            // A failure while decoding, including obj not being a byte array, closes the dialogs
            // and shows the message.
            e.printStackTrace();
            closeProgressAllDialog();
            LsToast.show(e.getLocalizedMessage());
        }
    }




    /**
     * Always returns to FragChoose and returns true.
     */
    @Override
    public boolean onBack() {
        onBack(FragChoose.class);
        return true;
    }



}
