/*
 * Shows a night-light channel's title and its detection log. When the view is created it requests
 * the channel's records through SetController, and readMsg decodes the byte reply into
 * PBMessage.Record entries. Only records with operation 0x19 become "someone passed by" lines,
 * listed in reverse of the received order. setControlModel must be called before the view is
 * created, because channelBean is dereferenced there without a null check.
 */
package com.pelsatra.ruicher.fragment.tabcontrol;

import Common.PBMessage;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelix.core.fragment.BaseFragment;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.net.controller.SetController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 小夜灯
 * 
 */
public class FragDetailNightLight extends BaseFragment {
    /***控制对象**/
    private ControlModel controlModel;
    /**频道对象**/
    private ChannelBean channelBean;
    /**检测日志**/
    @InjectView(R.id.frag_detail_nightlight_log_text)
    private TextView logText;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_datile_nightlight,null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
    	// Starts with the description for device type 41, replaced by the controlModel's name when
    	// one is set.
    	setTitle(Utils.getDeviceDsc(41)); 
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, "", getResources().getDrawable(R.mipmap.custom_key_logo_set));

        if(controlModel!=null){
            setTitle(controlModel.getName());
        } 

        // The record reply arrives later through readMsg.
        SetController.deviceChannelRecordRequest(1, channelBean.getDeviceMac(), channelBean.getChannelNumber(), 0, 0);
    }


    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.app_left:
    		//返回
    		onBack();
    		break;
    	case R.id.app_right:
    	case R.id.frag_detail_set_btn:
    		FragSetting fragSetting = new FragSetting();
    		fragSetting.setChannelBean(channelBean,controlModel);
    		showFrag(fragSetting);
    		break;
    	}

    }

    @Override
    public void refreshView() {
        // Uses the stored nickname as the title, or the literal name when the channel has none.
        if(channelBean!=null){
            ChannelBean cb = ManagerFactory.getChannelManager().getChannelBeanByMacNum(channelBean.getDeviceMac(), channelBean.getChannelNumber());
            if(cb!=null && cb.getChannelNickName()!=null){
                setTitle(cb.getChannelNickName());
            }else{
                setTitle("小夜灯");
            }
        }
    }

    @Override
    public void readMsg(Object msg) {
        try {
            // Expects msg to be the raw byte array of the record reply. A wrong type or a decode
            // failure is caught and only logged.
            SetController.deviceChannelRecordResponse((byte[])msg, new DecodeListener(){
                @Override
                public void onSuccess(Object obj) {
                    String str="";
                    List<PBMessage.Record>list=(List<PBMessage.Record>)obj;
                    // Walks the list from last to first. Records without an operation, or with any
                    // code other than 0x19, are skipped. Each kept record becomes a formatted time
                    // plus text ending in a br tag, so Html.fromHtml renders one line per
                    // detection, and an empty list clears the log.
                    for(int i=list.size()-1; i>=0; i--){
                        PBMessage.Record r=list.get(i);
                        if(r.hasOperation()){
                            if(r.getOperation()==0x19){
                                str+=StringUtil.getDateStr2Second(r.getTime())+" 检测到有人经过<br/>";
                            }
                        }
                    }
                    logText.setText(Html.fromHtml(str));
                }
                @Override
                public void onError(Object obj) {
                	
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public ControlModel getControlModel() {
		return controlModel;
	}

	/**
	 * Casts the model's bean to ChannelBean, so a null model or a different bean type throws here.
	 */
	public void setControlModel(ControlModel controlModel) {
		this.controlModel = controlModel;
        channelBean = (ChannelBean) controlModel.getBean();
	}
    
    
}
