/*
 * Shows a channel's reservation settings as seven editable values and sends changed values back to
 * the server. initView fills the fields from channelBean, so setChannelBean must be called before
 * the view is created. Row height, start hour and end hour are changed through a dialog that
 * accepts digits only. save merges the seven fields into the channel's stored comma-separated
 * config and sends a modify request. readMsg then decodes the reply; on success it persists the
 * config and closes the screen.
 */
package com.pelsatra.ruicher.fragment.bespeak;

import Common.PBMessage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertEditDialog;

import com.alanapi.switchbutton.SwitchButton;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.net.controller.BespeakController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.StringUtil;

import roboguice.inject.InjectView;

/**
 * Fields editText0 to editText6 hold, in order, examine, interval, row height, start hour, end
 * hour, advance and delay, matching the order used by initView and save.
 */
public class FragBeaspeakSetting extends BaseFragment {

    @InjectView(R.id.frag_beaspeak_setting_0)
    private EditText editText0;
    @InjectView(R.id.frag_beaspeak_setting_1)
    private EditText editText1;
    @InjectView(R.id.frag_beaspeak_setting_2)
    private EditText editText2;
    @InjectView(R.id.frag_beaspeak_setting_3)
    private EditText editText3;
    @InjectView(R.id.frag_beaspeak_setting_4)
    private EditText editText4;
    @InjectView(R.id.frag_beaspeak_setting_5)
    private EditText editText5;
    @InjectView(R.id.frag_beaspeak_setting_6)
    private EditText editText6;

    /**
     * Display copies of editText2 to editText4, kept equal to them by initView and setData.
     */
    @InjectView(R.id.frag_beaspeak_setting_2_text)
    private TextView textView2;
    @InjectView(R.id.frag_beaspeak_setting_3_text)
    private TextView textView3;
    @InjectView(R.id.frag_beaspeak_setting_4_text)
    private TextView textView4;

    @InjectView(R.id.frag_beaspeak_setting_switch)
    private SwitchButton switchButton;

    private ChannelBean channelBean;
    private ControlModel controlModel;


    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_beaspeak_setting, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        setTitle("设置预约配置");
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(false,"完成",null);
        initView();
    }

    private void initView(){
        // Fills every field with the numeric config values converted to text, so the screen always
        // opens showing the stored config.
        PBMessage.ReserveConfigInf reserveConfigInf = channelBean.initReserveConfig();
        editText0.setText("" + reserveConfigInf.getExamine());
        editText1.setText("" + reserveConfigInf.getInterval());
        editText2.setText("" + reserveConfigInf.getRowHeight());
        editText3.setText("" + reserveConfigInf.getStartHour());
        editText4.setText("" + reserveConfigInf.getEndHour());
        editText5.setText("" + reserveConfigInf.getAdvance());
        editText6.setText("" + reserveConfigInf.getDelay());
        // The switch is on only when examine is 0; any other value, such as 1, leaves it off.
        if(reserveConfigInf.getExamine()==0){
            switchButton.setCheckedImmediately(true);
        }else {
            switchButton.setCheckedImmediately(false);
        }
        textView2.setText(editText2.getText());
        textView3.setText(editText3.getText());
        textView4.setText(editText4.getText());

        // Keeps editText0 matching the switch: on writes "0" and off writes "1", so save sends
        // whatever the switch shows. The listener is attached after the initial
        // setCheckedImmediately, so the initial state does not rewrite editText0.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    editText0.setText("0");
                }else {
                    editText0.setText("1");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //返回
            case R.id.app_left:
                onBack();
                break;
            //设置行高
            case R.id.frag_beaspeak_setting_2_panel:
                // The numeric third argument tells setData's confirm handler which field pair to
                // update.
                setData("设置行高",editText2.getText().toString(),2);
                break;
            //设置开始时间
            case R.id.frag_beaspeak_setting_3_panel:
                setData("开始时间",editText3.getText().toString(),3);
                break;
            //设置结束时间
            case R.id.frag_beaspeak_setting_4_panel:
                setData("结束时间",editText4.getText().toString(),4);
                break;
            //保存
            case R.id.frag_beaspeak_setting_save:
                save();
                break;
        }
    }

    private void setData(String title,String data, final int type){
        // The dialog opens prefilled with the current value. Confirm closes it only when the input
        // is non-empty and all digits; otherwise a toast is shown and the dialog stays open for
        // another try.
        final SweetAlertEditDialog changeNameDialog = new SweetAlertEditDialog(mContext);
        changeNameDialog.setContentText(data);
        changeNameDialog.setConfirmText(getString(R.string.sure));
        changeNameDialog.setCancelText(getString(R.string.cancel));
        changeNameDialog.setConfirmClickListener(new SweetAlertEditDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertEditDialog sweetAlertDialog) {
                String inputData = sweetAlertDialog.getContentText();
                if(!StringUtil.isEmpty(inputData)){
                    if(StringUtil.isAllNumber(inputData)){
                        sweetAlertDialog.cancel();
                        // Type 3 with input "8" sets both textView3 and editText3 to "8". A type
                        // other than 2, 3 or 4 only closes the dialog.
                        switch (type){
                            case 2:
                                textView2.setText(inputData);
                                editText2.setText(inputData);
                                break;
                            case 3:
                                textView3.setText(inputData);
                                editText3.setText(inputData);
                                break;
                            case 4:
                                textView4.setText(inputData);
                                editText4.setText(inputData);
                                break;
                        }
                    }else {
                        LsToast.show("请输入纯数字");
                    }
                }else {
                    LsToast.show("请输入参数");
                }
            }
        });
        changeNameDialog.show();
        changeNameDialog.setTitleText(title);
    }

    private void save(){
        // All seven fields must be non-empty; if any is blank, nothing is sent.
        if( StringUtil.isEmpty(editText0)||StringUtil.isEmpty(editText1)||StringUtil.isEmpty(editText2)
        ||StringUtil.isEmpty(editText3)||StringUtil.isEmpty(editText4)||StringUtil.isEmpty(editText5)
        ||StringUtil.isEmpty(editText6)
        ){
            LsToast.show("配置参数不能为空！");
        }else {
            // The stored config string is split on commas and only its first seven entries are
            // overwritten, so any later entries are sent unchanged. The string needs at least
            // seven entries, or the assignments throw.
            String[] data = channelBean.getReserveConfigData().split(",");
            data[0] = editText0.getText().toString();
            data[1] = editText1.getText().toString();
            data[2] = editText2.getText().toString();
            data[3] = editText3.getText().toString();
            data[4] = editText4.getText().toString();
            data[5] = editText5.getText().toString();
            data[6] = editText6.getText().toString();
            channelBean.setReserveConfigStr(data);
            // The progress dialog stays open until readMsg receives the reply and closes it on
            // success or on error.
            showProgressDialog();
            BespeakController.ModifyReserveConfigRequest(channelBean);
        }

    }
    @Override
    public void readMsg(Object object) {
        try {
            // On success the config is saved locally only after the server accepts it. On error
            // the screen stays open so the user can retry. A decoding exception is printed and the
            // dialog is left open.
            BespeakController.ModifyReserveConfigResponse(object, new DecodeListener() {
                @Override
                public void onSuccess(Object object) {
                    closeProgressAllDialog();
                    channelBean.saveConfig();
                    onBack();
                }
                @Override
                public void onError(Object object) {
                    closeProgressAllDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setChannelBean(ChannelBean channelBean,ControlModel controlModel){
        this.channelBean = channelBean;
        this.controlModel = controlModel;
    }
}
