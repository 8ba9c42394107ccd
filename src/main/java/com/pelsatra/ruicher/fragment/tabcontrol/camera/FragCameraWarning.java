/*
 * Shows and edits a camera's alarm linkage: motion detection and, beneath it, push notification,
 * SD-card recording and email snapshot. When the view is created, each switch is first restored
 * from per-camera preferences keyed by the camera UID. init then queries the camera and registers
 * this fragment as its IO-session listener. Replies arrive in receiveIOCtrlData and are forwarded
 * to the handler, which parses them, sets switches with their listeners detached and caches the
 * parameter objects that later commands modify. Toggling a switch saves it to preferences and the
 * local database and sends a command; push toggles go through bindPushState, whose callbacks post
 * messages that lead to the register or unregister commands.
 */
package com.pelsatra.ruicher.fragment.tabcontrol.camera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertEditDialog;

import com.alanapi.switchbutton.SwitchButton;
import com.hichip.base.HiLog;
import com.hichip.callback.ICameraIOSessionCallback;
import com.hichip.content.HiChipDefines;
import com.hichip.control.HiCamera;
import com.hichip.tools.Packet;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.GsonKit;
import com.ixrelix.core.utils.LogUtils;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.PreferenceUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.camera.base.HiToast;
import com.pelsatra.ruicher.activity.camera.bean.CamHiDefines;
import com.pelsatra.ruicher.activity.camera.bean.HiDataValue;
import com.pelsatra.ruicher.activity.camera.bean.MyCamera;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.GroupBean;
import com.pelsatra.ruicher.util.StringUtil;
import com.tencent.android.tpush.XGPushConfig;

import roboguice.inject.InjectView;

/**
 * 联动报警界面
 */
public class FragCameraWarning extends BaseFragment implements CompoundButton.OnCheckedChangeListener, ICameraIOSessionCallback {

    // ======================================================================================
    // 成员变量
    // ======================================================================================
    @InjectView(R.id.frag_camera_warning_move_btn) private SwitchButton togbtn_motion_detection; // 移动侦测
    @InjectView(R.id.frag_camera_warning_push_btn) private SwitchButton switchPushBtn; // 推送开关
    @InjectView(R.id.frag_camera_warning_record_btn) private SwitchButton switchRecordBtn; // 录像开关
    @InjectView(R.id.frag_camera_warning_email_btn) private SwitchButton switchEmailBtn; // 邮箱开关
    @InjectView(R.id.frag_camera_warning_record_text) private TextView recordText; // 录像Text
    @InjectView(R.id.frag_camera_warning_push_text) private TextView pushText; // 推送Text
    @InjectView(R.id.frag_camera_warning_email_text) private TextView emailText; // 邮箱Text
    @InjectView(R.id.frag_camera_warning_email_text2) private TextView emailText2; // 邮箱Text

    @InjectView(R.id.frag_camera_warning_push_layout) private RelativeLayout pushLayout; // 推送布局
    @InjectView(R.id.frag_camera_warning_record_layout) private RelativeLayout recordLayout; // 录像布局
    @InjectView(R.id.frag_camera_warning_email_layout) private RelativeLayout emailLayout; // 邮箱布局

    // 设置邮箱服务，登录帐号等参数
    private HiChipDefines.HI_P2P_S_EMAIL_PARAM paramEamil;

    // 报警参数（SD卡录像、邮件抓拍）
    private HiChipDefines.HI_P2P_S_ALARM_PARAM param;
    // 移动侦测参数
    private HiChipDefines.HI_P2P_S_MD_PARAM md_param = null;

    // ********************************************************************
    // 设备邮箱参数
    // ********************************************************************

    private String mailbox_setting_server_edt = "smtp.163.com";
    /**
     * These defaults, with the server above, fill the email parameter in sendMailSetting; at
     * runtime only the receive address and the subject (set from the camera nickname) change.
     */
    private String mailbox_setting_port_edt = "25";
    private String mailbox_setting_username_edt = "alarm-sender@mail.example";
    private String mailbox_setting_psw_edt = "<SMTP_PASSWORD>";
    /**
     * Starts empty; the email switch and setEmailAddress test it with StringUtil.isEmpty to decide
     * whether an address must be asked for first.
     */
    private String mailbox_setting_receive_address_edt = "";
    private String mailbox_setting_sending_address_edt = "alarm-sender@mail.example";
    private String mailbox_setting_theme_edt = "移动侦测";
    private String mailbox_setting_message_edt = "移动侦测";
    /**
     * Set through setMyCamera before the view is created; when null, onCoreViewCreated skips init
     * and restores nothing.
     */
    private MyCamera myCamera;
    /**
     * Prefix for every per-camera preference key, e.g. UID followed by "switchPushBtn"; empty
     * until the view is created with a camera.
     */
    private String cameraId = "";
    // 绑定推送结果监听器
    private MyCamera.OnBindPushResult bindPushResult = new MyCamera.OnBindPushResult() {

        // Each bind callback only posts a message, so the database update and follow-up commands
        // run on the handler's thread rather than the caller's.
        @Override
        public void onBindSuccess(MyCamera camera) {
            Message msg = handler.obtainMessage();
            msg.what = HANDLE_MESSAGE_BIND_SUCCESS;
            handler.sendMessage(msg);
        }

        @Override
        public void onBindFail(MyCamera camera) {
            Message msg = handler.obtainMessage();
            msg.what = HANDLE_MESSAGE_BIND_FAIL;
            handler.sendMessage(msg);
        }

        @Override
        public void onUnBindSuccess(MyCamera camera) {
            Message msg = handler.obtainMessage();
            msg.what = HANDLE_MESSAGE_UNBIND_SUCCESS;
            handler.sendMessage(msg);
        }

        @Override
        public void onUnBindFail(MyCamera camera) {
            Message msg = handler.obtainMessage();
            msg.what = HANDLE_MESSAGE_UNBIND_FAIL;
            handler.sendMessage(msg);
        }
    };

    // ======================================================================================
    // 重写基类方法
    // ======================================================================================

    @Override public View onCoreCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied against a container.
        return layoutInflater.inflate(R.layout.frag_camera_warning, null);
    }

    @Override public void onCoreViewCreated(View view, Bundle bundle) {

        setTitle(mContext.getString(R.string.baojingliandong));
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back),
                getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(false, null);

        // init queries the camera before the preference values are applied; the replies arrive
        // later through the handler and overwrite these restored states.
        if (myCamera != null)
        {
            cameraId = myCamera.getUid();
            init();
            // setCheckedImmediately runs before the listeners are attached at the end of this
            // method, so restoring states sends no commands.
            togbtn_motion_detection.setCheckedImmediately(
                    PreferenceUtil.getBoolean(cameraId + "togbtn_motion_detection", false));
            switchRecordBtn
                    .setCheckedImmediately(PreferenceUtil.getBoolean(cameraId + "switchRecordBtn", false));

            switchPushBtn.setCheckedImmediately(PreferenceUtil.getBoolean(cameraId + "switchPushBtn", false));
            switchEmailBtn
                    .setCheckedImmediately(PreferenceUtil.getBoolean(cameraId + "switchEmailBtn", false));

            // Saved address from a previous session or from a 28931 reply; it is shown only when
            // non-empty.
            mailbox_setting_receive_address_edt = PreferenceUtil
                    .getString(cameraId + "mailbox_setting_receive_address_edt");
            LogUtils.e(TAG, "PreferenceUtil.receive.address = " + mailbox_setting_receive_address_edt);
            if (!StringUtil.isEmpty(mailbox_setting_receive_address_edt))
                emailText.setText(mailbox_setting_receive_address_edt);

            // The camera nickname, when present, replaces the default email subject.
            if (!StringUtil.isEmpty(myCamera.getNikeName()))
                mailbox_setting_theme_edt = myCamera.getNikeName();

        }
        // Only text colours follow the motion-detection state here; enabling or disabling the
        // dependent switches happens in onCheckedChanged and in the 20737 reply.
        if (togbtn_motion_detection.isChecked())
        {
            pushText.setTextColor(getResources().getColor(R.color.text_color666));
            recordText.setTextColor(getResources().getColor(R.color.text_color666));
            emailText2.setTextColor(getResources().getColor(R.color.text_color666));
            emailText.setTextColor(getResources().getColor(R.color.text_color999));
        }
        else
        {
            pushText.setTextColor(getResources().getColor(R.color.text_gray04));
            recordText.setTextColor(getResources().getColor(R.color.text_gray04));
            emailText2.setTextColor(getResources().getColor(R.color.text_gray04));
            emailText.setTextColor(getResources().getColor(R.color.text_gray04));

        }
        // Listeners are attached last so none of the restore steps above trigger onCheckedChanged.
        togbtn_motion_detection.setOnCheckedChangeListener(this);
        switchPushBtn.setOnCheckedChangeListener(this);
        switchRecordBtn.setOnCheckedChangeListener(this);
        switchEmailBtn.setOnCheckedChangeListener(this);
    }

    // ======================================================================================
    // 功能方法
    // ======================================================================================
    // 功能默认值查询
    private void init()
    {
        // Queries with no payload; the handler parses the 20743 reply as the alarm parameter and
        // the 28931 reply as the email parameter.
        myCamera.sendIOCtrl(20743, null);
        myCamera.sendIOCtrl(16656, null);
        myCamera.sendIOCtrl(28931, null);
        // The request names area 1, and the handler accepts a 20737 reply only when its area is 1.
        HiChipDefines.HI_P2P_S_MD_PARAM mdparam = new HiChipDefines.HI_P2P_S_MD_PARAM(0, new HiChipDefines.HI_P2P_S_MD_AREA(
                1, 0, 0, 0, 0, 0, 0));
        myCamera.sendIOCtrl(20737, mdparam.parseContent());

        // --------- 初始化时，获取当前摄像头处于推送状态还是非推送状态 --------//
        if (myCamera != null)
        {
            // Stays registered until onBack() or onDestroyView() unregisters it.
            myCamera.registerIOSessionListener(this);// 注册回调接口
            // Listeners are not attached yet when init runs, so setChecked here changes the push
            // switch without calling setPushSwitch.
            if (myCamera.getPushState() > 0)
                switchPushBtn.setChecked(true);
            else
                switchPushBtn.setChecked(false);
        }
    }

    /**
     * Handles the title's back button and the email row.
     */
    @Override public void onClick(View v)
    {
        GroupBean groupBean;
        switch (v.getId())
        {
            case R.id.app_left:
                onBack();
                break;
            // Only the owner of the camera's group may change the address: a missing group, no
            // logged-in user or a different account id all show a toast instead.
            case R.id.frag_camera_warning_email_layout:

                // 非该分组的所有者，不能更改绑定地址

                groupBean = ManagerFactory.getGroupManager().getObjectById(myCamera.getGroupId());
                if (groupBean == null || UserManager.user == null
                        || UserManager.user.getAcctid() != groupBean.getOwnerAcctid())
                    LsToast.show(mContext.getString(R.string.feishebeiyongyouzhebunenggenggaihuandizhi));
                else
                    setEmailAddress();
                break;

            default:
                break;
        }
    }

    /**
     * Each branch saves the switch to preferences keyed by cameraId, updates the camera record and
     * sends the matching command.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        int i = buttonView.getId();
        switch (i)
        {

            // Motion detection is stored on the camera as alarm state 0 when checked and 1 when
            // unchecked, then sent to the device.
            case R.id.frag_camera_warning_move_btn:
                PreferenceUtil.putBoolean(cameraId + "togbtn_motion_detection",
                        togbtn_motion_detection.isChecked());

                myCamera.setAlarmState(buttonView.isChecked() ? 0 : 1);
                myCamera.saveInDatabase(mContext);
                sendMotionDetection();
                // 如果移动侦测打开则下面三个开关可用，否则灰色不可用

                switchPushBtn.setEnabled(buttonView.isChecked());
                switchRecordBtn.setEnabled(buttonView.isChecked());
                switchEmailBtn.setEnabled(buttonView.isChecked());
                emailLayout.setEnabled(buttonView.isChecked());
                if (buttonView.isChecked()) {
                    pushText.setTextColor(getResources().getColor(R.color.text_color666));
                    recordText.setTextColor(getResources().getColor(R.color.text_color666));
                    emailText2.setTextColor(getResources().getColor(R.color.text_color666));
                    emailText.setTextColor(getResources().getColor(R.color.text_color999));
                }
                else {
                    pushText.setTextColor(getResources().getColor(R.color.text_gray04));
                    recordText.setTextColor(getResources().getColor(R.color.text_gray04));
                    emailText2.setTextColor(getResources().getColor(R.color.text_gray04));
                    emailText.setTextColor(getResources().getColor(R.color.text_gray04));
                }
                break;
            // Push state is stored as 0 when checked and 1 when unchecked before binding; the
            // handler then updates the database once the bind result arrives.
            case R.id.frag_camera_warning_push_btn:

                PreferenceUtil.putBoolean(cameraId + "switchPushBtn", switchPushBtn.isChecked());

                myCamera.setPushState(buttonView.isChecked() ? 0 : 1);
                myCamera.saveInDatabase(mContext);
                setPushSwitch(switchPushBtn.isChecked());

                break;
            // Recording is stored through setVideoQuality, 0 when checked; save() rebuilds the
            // alarm parameter from both the record and email switches.
            case R.id.frag_camera_warning_record_btn:

                PreferenceUtil.putBoolean(cameraId + "switchRecordBtn", switchRecordBtn.isChecked());
                myCamera.setVideoQuality(buttonView.isChecked() ? 0 : 1);
                myCamera.saveInDatabase(mContext);
                if (param != null)
                    param.u32SDRec = (buttonView.isChecked() ? 1 : 0);
                save();

                break;
            // The switch stays in its new state while the dialog is open; cancelling the dialog
            // unchecks it, and this branch saves no preference.
            case R.id.frag_camera_warning_email_btn:
                // 如果还没有邮箱地址，就先设置邮箱地址
                if (StringUtil.isEmpty(mailbox_setting_receive_address_edt)) {
                    setEmailAddress();
                }
                else {
                    if (param != null)
                        param.u32EmailSnap = (buttonView.isChecked() ? 1 : 0);
                    save();
                    sendMailSetting(buttonView.isChecked());
                    PreferenceUtil.putBoolean(cameraId + "switchEmailBtn", buttonView.isChecked());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens an edit dialog prefilled with the current receive address.
     */
    private void setEmailAddress() {
        final SweetAlertEditDialog changeNameDialog = new SweetAlertEditDialog(mContext);
        changeNameDialog.setConfirmText(mContext.getString(R.string.sure));
        changeNameDialog.setCancelText(mContext.getString(R.string.cancel));

        if (!StringUtil.isEmpty(mailbox_setting_receive_address_edt))
            changeNameDialog.setContentText(mailbox_setting_receive_address_edt.trim());

		// Confirming non-empty text stores the address, closes the dialog, sends the alarm
		// parameter and then the email settings with check true; empty text keeps the dialog open
		// and shows a toast.
		changeNameDialog.setConfirmClickListener(new SweetAlertEditDialog.OnSweetClickListener()
		{
			@Override public void onClick(SweetAlertEditDialog sweetAlertDialog)
			{
				String name = sweetAlertDialog.getContentText();
				if (!StringUtil.isEmpty(name))
				{
					mailbox_setting_receive_address_edt = name;
					emailText.setText(mailbox_setting_receive_address_edt.trim());
                    emailText.setVisibility(View.VISIBLE);
                    sweetAlertDialog.cancel();
					save();
					sendMailSetting(true);
				}
				else {
					LsToast.show(mContext.getString(R.string.qingshuruhefayouxiangdzhi));
				}
			}
		});
        // Cancel unchecks the email switch with its listener removed, so the change neither sends
        // commands nor reopens this dialog; this also happens when the dialog was opened from the
        // email row.
        changeNameDialog.setCancelClickListener(new SweetAlertEditDialog.OnSweetClickListener() {
            @Override public void onClick(SweetAlertEditDialog sweetAlertEditDialog) {
                switchEmailBtn.setOnCheckedChangeListener(null);
                switchEmailBtn.setCheckedImmediately(false);
                switchEmailBtn.setOnCheckedChangeListener(FragCameraWarning.this);
            }
        });
        changeNameDialog.show();
        // The title is set after show().
        changeNameDialog.setTitleText(mContext.getString(R.string.shezhiyoujian));

    }
    /**
     * Does nothing until a 20743 reply has filled param; the SD and email flags are read from the
     * switches, and both FTP flags are always sent as 0.
     */
    private void save()
    {
        if (param != null)
        {
            param.u32SDRec = switchRecordBtn.isChecked() ? 1 : 0;
            param.u32EmailSnap = switchEmailBtn.isChecked() ? 1 : 0;
            param.u32FtpSnap = 0;
            param.u32FtpRec = 0;
            HiLog.e("\n param.u32SDRec: " + param.u32SDRec + "\n param.u32EmailSnap: " + param.u32EmailSnap
                    + "\n param.u32FtpSnap: " + param.u32FtpSnap + "\n param.u32FtpRec" + param.u32FtpRec);
            myCamera.sendIOCtrl(20744, param.parseContent());
        }
    }

    /**
     * 推送开关
     *
     * @param isChecked
     */
    public void setPushSwitch(boolean isChecked)
    {
        // --------- 开启推送时，判断是否获取了XGToken,防止没获取 --------//
        if (HiDataValue.XGToken == null)
        {
            // The token is fetched only when none is cached; if it is still null, the method
            // returns without binding and the push switch stays in its new state.
            HiDataValue.XGToken = XGPushConfig.getToken(mContext);
            if (HiDataValue.XGToken == null)
            {
                HiToast.showToast(mContext, "null token");
                return;
            }
        }
        LogUtils.e(TAG, "HiDataValue.XGToken = " + HiDataValue.XGToken);
        // The result comes back through bindPushResult and then the handler.
        myCamera.bindPushState(isChecked, bindPushResult);
    }

    /**
     * Needs md_param from an accepted 20737 reply; before that reply arrives, toggling motion
     * detection only updates local state.
     */
    protected void sendMotionDetection()
    {
        if (md_param == null || md_param.struArea == null)
            return;

        md_param.struArea.u32Enable = togbtn_motion_detection.isChecked() ? 1 : 0;
        // With motion_detection at 0, the chain below sets md to 75, and that value is sent as the
        // sensitivity.
        int motion_detection = 0;

        int md = 0;
        if (motion_detection == 2)
            md = 25;
        else if (motion_detection == 1)
            md = 50;
        else if (motion_detection == 0)
            md = 75;

        md_param.struArea.u32Sensi = md;
        // The handler reports the 20738 reply as success or failure with a toast.
        myCamera.sendIOCtrl(20738, md_param.parseContent());
    }

    /**
     * These bind-result codes are negative ints and do not collide with -1879048189, which marks
     * IO replies.
     */
    private static final int HANDLE_MESSAGE_BIND_SUCCESS = 0x80000001;
    private static final int HANDLE_MESSAGE_BIND_FAIL = 0x80000002;
    private static final int HANDLE_MESSAGE_UNBIND_SUCCESS = 0x80000003;
    private static final int HANDLE_MESSAGE_UNBIND_FAIL = 0x80000004;

    /**
     * Created without a Looper argument, so messages are handled on the thread that created the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what)
            {
                // After a successful bind, the camera record is saved and the register command
                // follows if the push state allows it.
                case HANDLE_MESSAGE_BIND_SUCCESS:
                    myCamera.updateInDatabase(mContext);// 保存到本地数据库

                    sendRegister();
                    break;
                case HANDLE_MESSAGE_BIND_FAIL:
                    myCamera.updateInDatabase(mContext);// 保存到本地数据库

                    break;
                // sendUnRegister must run before setPushState(0), because it returns early when
                // the push state is already 0.
                case HANDLE_MESSAGE_UNBIND_SUCCESS:
                    sendUnRegister();
                    myCamera.setPushState(0);
                    myCamera.updateInDatabase(mContext);// 保存到本地数据库

                    break;
                case HANDLE_MESSAGE_UNBIND_FAIL:
                    myCamera.updateInDatabase(mContext);// 保存到本地数据库

                    break;
                // IO replies posted by receiveIOCtrlData: arg1 is the command, arg2 the result (0
                // means success), and the data bytes are in the Bundle.
                case -1879048189:
                    if (msg.arg2 == 0)
                    {

                        byte[] data = msg.getData().getByteArray("data");
                        switch (msg.arg1)
                        {
                            case 20738:
                                // 提示是否设置成功
                                HiToast.showToast(mContext, getString(R.string.tips_alarm_setting_success));
                                break;
                            case 20737:
                                // Replies for any area other than 1 are ignored; an accepted reply
                                // becomes md_param, which sendMotionDetection later modifies and
                                // sends.
                                HiChipDefines.HI_P2P_S_MD_PARAM md_param_temp = new HiChipDefines.HI_P2P_S_MD_PARAM(data);
                                if (md_param_temp.struArea.u32Area == 1)
                                {
                                    md_param = md_param_temp;
                                    // The listener is detached so that reflecting the device state
                                    // does not send it straight back.
                                    togbtn_motion_detection.setOnCheckedChangeListener(null);
                                    togbtn_motion_detection.setCheckedImmediately(md_param.struArea.u32Enable == 1);

                                    switchPushBtn.setEnabled(togbtn_motion_detection.isChecked());
                                    switchRecordBtn.setEnabled(togbtn_motion_detection.isChecked());
                                    switchEmailBtn.setEnabled(togbtn_motion_detection.isChecked());
                                    togbtn_motion_detection.setOnCheckedChangeListener(FragCameraWarning.this);
                                    PreferenceUtil.putBoolean(cameraId + "togbtn_motion_detection",
                                            togbtn_motion_detection.isChecked());
                                    int sensitivity = md_param.struArea.u32Sensi;
                                }
                                break;
                            case 20743:
                                // Replaces the cached alarm parameter; the record and email
                                // switches are set from u32SDRec and u32EmailSnap with their
                                // listeners detached.
                                param = new HiChipDefines.HI_P2P_S_ALARM_PARAM(data);

                                /**
                                 * 0不录像　１录像
                                 */
                                switchRecordBtn.setOnCheckedChangeListener(null);
                                switchRecordBtn.setCheckedImmediately(param.u32SDRec == 1);

                                PreferenceUtil.putBoolean(cameraId + "switchRecordBtn", switchRecordBtn.isChecked());
                                switchRecordBtn.setOnCheckedChangeListener(FragCameraWarning.this);
                                /**
                                 * 0 不报警，１报警
                                 */
                                switchEmailBtn.setOnCheckedChangeListener(null);

                                switchEmailBtn.setCheckedImmediately(param.u32EmailSnap == 1);
                                switchEmailBtn.setOnCheckedChangeListener(FragCameraWarning.this);

                                LogUtils.e(TAG, "param = " + GsonKit.toJson(param));
                                break;
                            // Reply to sendMailSetting; both branches show the same success toast.
                            case 16653:

								if (!switchEmailBtn.isChecked())
								{
									HiToast.showToast(mContext, getResources().getString(R.string.mailbox_setting_save_success));
								} else {
									HiToast.showToast(mContext, getResources().getString(R.string.mailbox_setting_save_success));
    							}

                                break;
                            case 28931:

                                // Caches the email parameter that sendMailSetting needs; the
                                // receive address comes from the first strTo entry and overwrites
                                // both the text and the stored preference.
                                paramEamil = new HiChipDefines.HI_P2P_S_EMAIL_PARAM(data);
                                mailbox_setting_receive_address_edt = Packet.getString(paramEamil.strTo[0]);
                                LogUtils.e(TAG, "mailbox_setting_server_edt = " + mailbox_setting_server_edt);
                                LogUtils.e(TAG, "mailbox_setting_port_edt = " + mailbox_setting_port_edt);
                                LogUtils.e(TAG, "mailbox_setting_username_edt = " + mailbox_setting_username_edt);
                                LogUtils.e(TAG, "mailbox_setting_psw_edt = ******");
                                LogUtils.e(TAG, "mailbox_setting_receive_address_edt = " + mailbox_setting_receive_address_edt);
                                LogUtils.e(TAG, "mailbox_setting_sending_address_edt = " + mailbox_setting_sending_address_edt);
                                LogUtils.e(TAG, "mailbox_setting_theme_edt = " + mailbox_setting_theme_edt);
                                LogUtils.e(TAG, "mailbox_setting_message_edt = " + mailbox_setting_message_edt);
                                emailText.setText(mailbox_setting_receive_address_edt);
                                emailText.setVisibility(View.VISIBLE);
                                PreferenceUtil.putString(cameraId + "mailbox_setting_receive_address_edt",
                                        mailbox_setting_receive_address_edt);

                                break;

                            default:
                                break;
                        }
                    }
                    else
                    // 操作指令失败
                    {
                        // For a failed 16653 reply, the message depends on the email switch:
                        // unchecked reports a save failure, checked a check failure.
                        switch (msg.arg1)
                        {
                            case 20738:
                                HiToast.showToast(mContext, getString(R.string.tips_alarm_setting_failed));
                                break;
                            case 16653:
                                if (!switchEmailBtn.isChecked())
                                    HiToast.showToast(mContext, getResources().getString(R.string.mailbox_setting_save_failed));
                                else{
                                    HiToast.showToast(mContext, getResources().getString(R.string.mailbox_setting_check_failed));
								}
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Unregisters before the base back handling so replies stop reaching this fragment.
     */
    @Override public boolean onBack()
    {
        if (myCamera != null)
            myCamera.unregisterIOSessionListener(this);
        return super.onBack();
    }

    @Override public void onDestroyView()
    {
        // The view may go without onBack (the screen finishing, another page over it); init()
        // registers the listener again when the view comes back.
        if (myCamera != null)
            myCamera.unregisterIOSessionListener(this);
        super.onDestroyView();
    }

    /**
     * 获取当前绑定的摄像头
     *
     * @return myCamera 当前绑定的摄像头
     */
    public MyCamera getMyCamera()
    {
        return myCamera;
    }

    /**
     * 设置当前绑定的摄像头
     *
     * @param myCamera 要绑定的摄像头
     */
    public void setMyCamera(MyCamera myCamera)
    {
        // Must be called before onCoreViewCreated for init and the preference restore to run.
        this.myCamera = myCamera;
    }

    /**
     * 摄像头会话改变回调方法
     *
     * @param camera
     * @param sessionState 会话状态
     */
    @Override public void receiveSessionState(HiCamera camera, int sessionState)
    {

    }

    /**
     * 摄像头IO数据接收回调方法，转交给handler在主线程处理
     *
     * @param camera 回调的摄像头
     * @param type : 控制命令类型
     * @param data : 回调的数据
     * @param result:结果状态 0代表成功
     */
    @Override public void receiveIOCtrlData(HiCamera camera, int type, byte[] data, int result)
    {
        // Replies from other cameras sharing the listener are dropped.
        if (camera == myCamera)
        {
            Bundle bundle = new Bundle();
            // Data travels in the Bundle under "data", and the handler reads it from the same key.
            bundle.putByteArray("data", data);
            Message msg = handler.obtainMessage();
            // Must match the case value in the handler.
            msg.what = -1879048189;
            msg.obj = camera;
            msg.arg1 = type;
            msg.arg2 = result;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Works only after a 28931 reply has set paramEamil; otherwise nothing is sent.
     */
    protected void sendMailSetting(boolean check) {

        if (paramEamil != null)
        {
            String serverStr = mailbox_setting_server_edt.trim();
            String portStr = mailbox_setting_port_edt.trim();
            String usernameStr = mailbox_setting_username_edt.trim();
            String pswStr = mailbox_setting_psw_edt.trim();
            // sendingStr holds the receive address and goes to setStrTo, while receiveStr holds
            // the sending address and goes to setStrFrom.
            String sendingStr = mailbox_setting_receive_address_edt.trim();
            String receiveStr = mailbox_setting_sending_address_edt.trim();
            String themeStr = mailbox_setting_theme_edt.trim();
            String messageStr = mailbox_setting_message_edt.trim();
            paramEamil.setStrSvr(serverStr);
            // Parses the port text, e.g. "25" gives 25; non-numeric text would throw
            // NumberFormatException.
            paramEamil.u32Port = Integer.valueOf(portStr);
            paramEamil.setStrUsernm(usernameStr);
            paramEamil.setStrPasswd(pswStr);
            paramEamil.setStrFrom(receiveStr);
            paramEamil.setStrTo(sendingStr);
            paramEamil.setStrSubject(themeStr);
            paramEamil.setStrText(messageStr);
            paramEamil.u32LoginType = 1;
            paramEamil.u32Auth = 0;
            // Serialized with the extension layout before being sent as command 16653, which the
            // handler reports with a toast.
            byte[] sendParam = HiChipDefines.HI_P2P_S_EMAIL_PARAM_EXT.parseContent(paramEamil, 0);
            LogUtils.e(TAG, "receiveStr = " + receiveStr + " sendingStr = " + sendingStr);
            myCamera.sendIOCtrl(16653, sendParam);

            PreferenceUtil.putString("mailbox_setting_receive_address_edt", sendingStr);
        }

    }

    // 推送绑定成功后，若摄像头尚未注册推送，则向摄像头发送注册推送的命令
    private void sendRegister()
    {
        // Returns without sending when the push state is 1.
        if (myCamera.getPushState() == 1)
        {
            return;
        }
        // Sends only if the camera reports support for command 16690; otherwise it just logs.
        boolean regist_function = myCamera.getCommandFunction(16690);
        if (regist_function)
        {
            // Hours since the epoch: e.g. 36,000,000 ms gives 36,000 s, which gives 10.
            int time = (int) (System.currentTimeMillis() / 1000 / 3600);
            int state = myCamera.getPushState();
            // Arguments are 0, the push state, the hour count, and 1 when the push state is
            // positive, else 0.
            byte[] pushtoken = CamHiDefines.HI_P2P_ALARM_TOKEN_INFO.parseContent(0, myCamera.getPushState(), time, myCamera.getPushState() > 0 ? 1 : 0);

            HiLog.e("HiDataValue.XGToken:" + HiDataValue.XGToken + " Time:" + time + " subID:" + state);
            HiLog.e("" + pushtoken);
            myCamera.sendIOCtrl(16690, pushtoken);
        }
        else
        {
            HiLog.v("REGIST FUCTION: false ");
        }
    }

    // 推送解绑成功后，若摄像头仍处于推送状态，则向摄像头发送取消推送的命令
    private void sendUnRegister()
    {
        // Mirror of sendRegister: it returns when the push state is 0 and sends 16691 only if the
        // camera supports it.
        if (myCamera.getPushState() == 0)
        {
            return;
        }
        boolean unregister_function = myCamera.getCommandFunction(16691);
        if (unregister_function)
        {
            // 取消推送的命令
            int time = (int) (System.currentTimeMillis() / 1000 / 3600);
            int state = myCamera.getPushState();
            // Built the same way as in sendRegister.
            byte[] pushtoken = CamHiDefines.HI_P2P_ALARM_TOKEN_INFO.parseContent(0, myCamera.getPushState(), time, myCamera.getPushState() > 0 ? 1 : 0);

            HiLog.e("HiDataValue.XGToken:" + state + " Time:" + time + " enable:" + state);
            HiLog.e("" + pushtoken);
            myCamera.sendIOCtrl(16691, pushtoken);
        }
        else
        {
            HiLog.v("UNREGIST FUCTION: false ");
        }
    }

}
