/*
 * Lets the user step through the stored IPTV code groups that share the chosen remote's name and
 * type, test each one by sending key presses to the device, and save the one that works.
 * onCoreViewCreated takes the remote and channel from the fragment arguments, builds the
 * InfraredBean that every key press is sent with, and then calls initMatching to load the
 * candidate list and find the starting position. nextMaZu and previousMaZu move curPos through
 * that list and write the new code into the same InfraredBean, so later key presses use it. Saving
 * goes through RemoteDialog and addRemoteRequest, and the reply is handled in readMsg.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.remotecontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.pelsatra.ruicher.encryption.CodeLibiraryUtilIpTv;
import com.pelsatra.ruicher.encryption.CodeTableIpTv;
import com.pelsatra.ruicher.fragment.tabcontrol.FragSetting;
import com.pelsatra.ruicher.net.controller.OperateController;
import com.pelsatra.ruicher.net.controller.RemoteController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.view.RcButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class FragSwitchModelIPTv extends BaseFragment{

    private View centerView;

    /**
     * Candidate remotes with the same name and type as the chosen one, in the order
     * getListByParams returns them; filled by initMatching and walked through by curPos.
     */
    private List<RcRemoteBean> rcRemoteBeanList;

    private String ip;
    private int brand;
    private int[] codeList;
    /**
     * The remote whose code group is being tested; it is replaced as the user steps, and its type
     * and index are what the save request sends.
     */
    private RcRemoteBean chooseRemote;
    /**
     * Sent with every key press; its code is rewritten on each step, so operate always tests the
     * currently selected group.
     */
    private InfraredBean infraredBean;
    private ChannelBean curChannelBean;
    private UdpHeartBean udpHeartBean;

    @InjectView(R.id.frag_switch_model_btn)
    private RcButton addBtn;

    @InjectView(R.id.frag_detail_tv_part1_num_btn)
    private ImageButton imageButton;

    @InjectView(R.id.frag_detail_tv_part1_num_btn_dsc)
    private TextView imageButtonDsc;

    @InjectView(R.id.curModeCode)
    private TextView textModeCode;
    /**
     * Code group number for chooseRemote as given by CodeTableIpTv.getCodeId; shown in
     * textModeCode and sent when saving.
     */
    private int CodeSn;
    /**
     * Index of chooseRemote in rcRemoteBeanList; stays 0 if initMatching finds no entry with the
     * same id.
     */
    private int curPos = 0;

    @Override
    public View onCoreCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.frag_switch_model_iptv,null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle bundle) {
        // Both keys must be present, otherwise there is no remote or device to test against and
        // the screen returns to FragChoose before anything else runs.
        Bundle data = getArguments();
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
            CodeSn = CodeTableIpTv.getCodeId(chooseRemote);

            long controlId = 0L;
            String deviceMac = curChannelBean.getDeviceMac();

            // The most recent heartbeat for this MAC decides setup: only when one exists are
            // brand, code, control id 0 and MAC set on infraredBean and the code number shown.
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


        // The title chosen here by remote type replaces the remote name set above; types other
        // than 1 to 4 get the generic title.
        switch(infraredBean.getType()) {
            case 1:
                setTitle(mContext.getString(R.string.kongtiaomoshipipei));
                break;
            case 2:
                setTitle(mContext.getString(R.string.dianshiyaokongqipipei));
                break;
            case 3:
                setTitle(mContext.getString(R.string.dianshijidinghemoshipipei));
                break;
            case 4:
                setTitle(mContext.getString(R.string.wangluojidinghemoshipeipei));
                break;
            default:
                setTitle(mContext.getString(R.string.moshipipei));
                break;
        }

        setTitleLeftVisiable(true,mContext.getString(R.string.btn_back),getResources().getDrawable(R.drawable.bg_btn_left));
        // Only the back button is shown in the title bar, and saving is done through the add
        // button instead; below, the parents of the number button and its label are made
        // INVISIBLE, which hides them but keeps their layout space.
        setTitleRightVisiable(false,mContext.getString(R.string.btn_save),null);

        ((View) imageButton.getParent()).setVisibility(View.INVISIBLE);
        ((View) imageButtonDsc.getParent()).setVisibility(View.INVISIBLE );
        // Runs last because it reads chooseRemote, which is set from the arguments above.
        initMatching();
    }

    @Override
    public void onClick(View view) {
        // Each key either sends a CodeLibiraryUtilIpTv code through operate, shows a toast
        // instead, or handles navigation and saving; ids not listed do nothing.
        switch(view.getId()){
            case R.id.app_left:
                onBack();
                break;
            //第一层
            case R.id.frag_detail_power_btn:operate(CodeLibiraryUtilIpTv.power);break;
            case R.id.frag_detail_tv_power_btn: LsToast.show(mContext.getString(R.string.pipeimoshixiagaianjianjinyong));break;
            case R.id.frag_detail_menu_btn:operate(CodeLibiraryUtilIpTv.chReduce);break;
            case R.id.frag_detail_iptv_btn_set://进入设置
                // The settings screen is handed infraredBean, including the code group currently
                // selected here.
                FragSetting fragSetting = new FragSetting();
                fragSetting.setInfraredBean(infraredBean);
                showFrag(fragSetting);
                break;
            //第二层
            case R.id.frag_detail_vol_add_btn:operate(CodeLibiraryUtilIpTv.volAdd);break;
            case R.id.frag_detail_vol_minus_btn:operate(CodeLibiraryUtilIpTv.volReduce);break;
            case R.id.frag_detail_ch_add_btn:operate(CodeLibiraryUtilIpTv.chAdd);break;
            case R.id.frag_detail_ch_minus_btn:operate(CodeLibiraryUtilIpTv.chReduce);break;
            //第三层
            case R.id.frag_detail_tv_part1_num_btn: LsToast.show(mContext.getString(R.string.pipeimoshixiagaianjianjinyong));break;
            case R.id.frag_detail_back_btn:operate(CodeLibiraryUtilIpTv.back);break;
            case R.id.frag_detail_left_btn:operate(CodeLibiraryUtilIpTv.left);break;
            case R.id.frag_detail_tv_part11_center:operate(CodeLibiraryUtilIpTv.ok);break;
            case R.id.frag_detail_up_btn:operate(CodeLibiraryUtilIpTv.up);break;
            case R.id.frag_detail_down_btn:operate(CodeLibiraryUtilIpTv.down);break;
            case R.id.frag_detail_right_btn:operate(CodeLibiraryUtilIpTv.right);break;
            //第四层
            case R.id.frag_switch_model_left_btn:previousMaZu();break;
            case R.id.frag_switch_model_right_btn:nextMaZu();break;
            // The save request uses chooseRemote and CodeSn as they are when a name is picked, so
            // the group last stepped to is the one saved.
            case R.id.frag_switch_model_btn:
                final RemoteDialog dialog = new RemoteDialog(mContext);
                dialog.show();
                dialog.setListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen name is read from the clicked view's tag.
                        String remoteName = v.getTag().toString();
                        dialog.cancel();

                        String deviceMac = curChannelBean.getDeviceMac();

                        // The remote is added to the group currently selected in the group
                        // manager, with control id 0.
                        long groupId = ManagerFactory.getGroupManager().getCurGroup().getGroupId();
                        int type = chooseRemote.getRemoteType();
                        int brand = chooseRemote.getRemoteIndex();
                        long controlId = 0;
                        // Only the request is sent here; the reply arrives in readMsg.
                        RemoteController.addRemoteRequest(deviceMac,remoteName,groupId,type,brand,CodeSn,controlId);
                    }
                });
                break;
            case R.id.frag_detail_tv_btn:LsToast.show(mContext.getString(R.string.pipeimoshixiagaianjianjinyong));break;
            case R.id.frag_detail_av_btn:LsToast.show(mContext.getString(R.string.pipeimoshixiagaianjianjinyong));break;
            case R.id.frag_detail_mute_btn:LsToast.show("没有静音按键");break;
            case R.id.frag_detail_num1_btn:operate(CodeLibiraryUtilIpTv.num1);break;
            case R.id.frag_detail_num2_btn:operate(CodeLibiraryUtilIpTv.num2);break;
            case R.id.frag_detail_num3_btn:operate(CodeLibiraryUtilIpTv.num3);break;
            case R.id.frag_detail_num4_btn:operate(CodeLibiraryUtilIpTv.num4);break;
            case R.id.frag_detail_num5_btn:operate(CodeLibiraryUtilIpTv.num5);break;
            case R.id.frag_detail_num6_btn:operate(CodeLibiraryUtilIpTv.num6);break;
            case R.id.frag_detail_num7_btn:operate(CodeLibiraryUtilIpTv.num7);break;
            case R.id.frag_detail_num8_btn:operate(CodeLibiraryUtilIpTv.num8);break;
            case R.id.frag_detail_num9_btn:operate(CodeLibiraryUtilIpTv.num9);break;
            case R.id.frag_detail_num0_btn:operate(CodeLibiraryUtilIpTv.num0);break;
            case R.id.frag_detail_numMultiple_btn:operate(CodeLibiraryUtilIpTv.back);break;
            case R.id.frag_detail_tv_part2_back_btn:LsToast.show(mContext.getString(R.string.pipeimoshixiagaianjianjinyong));break;
            default:break;
        }
    }

    /**
     * Loads every stored remote with the chosen remote's name and type and sets curPos to the
     * position of the one whose id matches chooseRemote, so stepping starts from the remote the
     * user came in with.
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
     * Example: with three candidates and curPos 1, this moves to index 2 and takes its code; at
     * index 2 it only shows a toast. In both cases the code is written back into infraredBean and
     * the label, so the label matches what operate sends.
     */
    private void nextMaZu() {
        if(rcRemoteBeanList != null){
            if(curPos<rcRemoteBeanList.size()-1){
                chooseRemote = rcRemoteBeanList.get(++curPos);
                CodeSn = CodeTableIpTv.getCodeId(chooseRemote);
            }else{
                LsToast.show(mContext.getString(R.string.zheyijingshizuihouyigemazuhaole));
            }
            infraredBean.setCode(CodeSn);
            textModeCode.setText(mContext.getString(R.string.dangqianmazuhao)+CodeSn);
        }
    }

    /**
     * Mirror of nextMaZu: at index 0 it keeps the current code and shows a toast instead of
     * moving.
     */
    private void previousMaZu() {
        if(rcRemoteBeanList != null){
            if(curPos>0){
                chooseRemote = rcRemoteBeanList.get(--curPos);
                CodeSn = CodeTableIpTv.getCodeId(chooseRemote);
            }else{
                LsToast.show(mContext.getString(R.string.zheyijingshidiyigemazuhaole));
            }
            infraredBean.setCode(CodeSn);
            textModeCode.setText(mContext.getString(R.string.dangqianmazuhao)+CodeSn);
        }
    }

    /**
     * Sends one key code with infraredBean, so the device receives it under the currently selected
     * code group.
     */
    private void operate(int btnId){
        OperateController.operateTvRequest(infraredBean,btnId);
    }

    @Override
    public void readMsg(Object obj) {
        // Incoming data is treated as the reply to an add-remote request: success closes the
        // progress dialogs and opens the main fragment, while an error closes them and shows the
        // error text.
        try {
            RemoteController.addRemoteResponse((byte[]) obj, new DecodeListener() {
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
            // Any exception, such as obj not being a byte array, closes the progress dialogs and
            // is shown as a toast.
            e.printStackTrace();
            closeProgressAllDialog();
            LsToast.show(e.getLocalizedMessage());
        }
    }

    /**
     * Back always returns to FragChoose rather than the previous fragment, and returns true.
     */
    @Override
    public boolean onBack() {
        onBack(FragChoose.class);
        return true;
    }
}
