/*
 * Lets the user file a reservation for a device channel, edit an existing reservation, or ask for
 * a renewal, then sends the request to the server and reacts to its replies. The host sets the
 * channel, optional reservation, start and end times and the renew flag before the view is built,
 * and onCoreViewCreated picks one of three modes from them. Time pickers write into text views
 * that countTime and add parse back into timestamps. A chosen photo is decoded, shrunk, saved and
 * uploaded by FTP on a worker thread, and its file name is kept in headImg for the submit. Server
 * messages arrive in readMsg, which passes each one through four decoders.
 */
package com.pelsatra.ruicher.fragment.bespeak;

import Common.PBMessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.PhotoViewActivity;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.manager.UserManager;
import com.pelsatra.ruicher.database.model.ChannelBean;
import com.pelsatra.ruicher.database.model.ControlModel;
import com.pelsatra.ruicher.dialog.Dialog_TwoPickerView;
import com.pelsatra.ruicher.dialog.PhotoChoiceDialog;
import com.pelsatra.ruicher.net.controller.BespeakController;
import com.pelsatra.ruicher.net.controller.CommonController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.BitmapFileSetting;
import com.pelsatra.ruicher.util.FtpUtil;
import com.pelsatra.ruicher.util.LogUtils;
import com.pelsatra.ruicher.util.PhotoUtil;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.widget.DateTimePicker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Also acts as the PhotoChoiceDialog callback, so toCap and toAlbum are called by the dialog that
 * takePhoto opens.
 */
public class FragAddBespeak extends BaseFragment implements PhotoChoiceDialog.PhotoChoiceListener {

    @InjectView(R.id.frag_add_bespeak_name)
    private TextView nameText;
    @InjectView(R.id.frag_add_bespeak_start_time)
    private TextView startTimeText;
    @InjectView(R.id.frag_add_bespeak_stop_time)
    private TextView stopTimeText;
    @InjectView(R.id.frag_add_bespeak_start_time_panel)
    private RelativeLayout startTimePanel;
    @InjectView(R.id.frag_add_bespeak_stop_time_panel)
    private RelativeLayout stopTimePanel;
    /**
     * Renewal length as text; its tag holds the same length as an Integer count of seconds, which
     * add() sends.
     */
    @InjectView(R.id.frag_add_bespeak_renew_time)
    private TextView renewTimeText;
    @InjectView(R.id.frag_add_bespeak_renew_time_panel)
    private RelativeLayout renewTimePanel;
    @InjectView(R.id.frag_add_bespeak_duration_time_panel)
    private RelativeLayout durationTimePanel;

    @InjectView(R.id.frag_add_bespeak_text)
    private EditText editText;
    @InjectView(R.id.frag_add_bespeak_take_photo)
    private ImageView addPhoto;

    @InjectView(R.id.frag_add_bespeak_duration_time)
    private TextView textViewDurationTime;

    /**
     * Kept in a field so the confirm callback can close the same dialog it belongs to.
     */
    private Dialog_TwoPickerView dialogRenewTime;
    /**
     * A non-null reservation puts the form in edit mode and its id is sent with the request; null
     * means a new application.
     */
    private PBMessage.Reservation reservation;
    private ControlModel controlModel;
    /**
     * File name of the uploaded photo, set only after FTP reports success; it stays null when no
     * photo was added and is passed as-is to both submit requests.
     */
    private String headImg;

    /**
     * 是否为续约申请
     */
    public boolean isRenew = false;

    /**
     * Must be set through setChannelBean before the view is created: the renew branch and add()
     * read its MAC and channel number without a null check.
     */
    private ChannelBean channelBean;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_add_bespeak, null);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {

        setTitle("新增申请");
        setTitleLeftVisiable(true, getString(R.string.btn_back), getResources().getDrawable(R.drawable.bg_btn_left));
        setTitleRightVisiable(true, "提交", null);

        // Only the name display is guarded; the other users of channelBean are not.
        if(channelBean != null) {
            nameText.setText(channelBean.getChannelNickName());
        }

        // Edit mode is checked first, so a reservation takes precedence even when isRenew is also
        // true.
        if(reservation != null) {
            setTitle("修改申请");
            // Only the first 16 characters of the formatted date are shown; countTime and add()
            // append the seconds back when parsing.
            startTimeText.setText(StringUtil.getDateStr2Second(reservation.getStartTime()).substring(0, 16).trim());
            stopTimeText.setText(StringUtil.getDateStr2Second(reservation.getEndTime()).substring(0, 16).trim());
            if(reservation.hasInf() && !StringUtil.isEmpty(reservation.getInf()))
                editText.setText(reservation.getInf());
            // The description cannot be changed when editing an existing reservation.
            editText.setEnabled(false);
            countTime();
        } else if(isRenew) {
            setTitle("续用申请");
            startTimePanel.setVisibility(View.GONE);
            stopTimePanel.setVisibility(View.GONE);
            durationTimePanel.setVisibility(View.GONE);
            renewTimePanel.setVisibility(View.VISIBLE);
            renewTimeText.setText("10分钟");
            // 10 * 60 + 59 = 659 seconds: ten minutes plus the same 59-second tail that
            // showRenewTime adds.
            renewTimeText.setTag(10 * 60 + 59);

            String mac = channelBean.getDeviceMac();
            int channelNum = channelBean.getChannelNumber();
            // Asks the server whether a renewal is possible; the answer comes back through readMsg
            // as a QueryRenewal response.
            BespeakController.QueryRenewalRequest(mac, channelNum);

        } else {
            editText.setEnabled(true);
            // Zero means setWhatTime was never called, so the form defaults to now and two hours
            // later.
            if(stime == 0L) {
                stime = System.currentTimeMillis();
                // 2 * 60 * 60 * 1000 = 7,200,000 ms, i.e. two hours after the start.
                etime = System.currentTimeMillis() + 2 * 60 * 60 * 1000;
            }
            String startTime = StringUtil.getDateStr2Second(stime).substring(0, 16).trim();
            String stopTime = StringUtil.getDateStr2Second(etime).substring(0, 16).trim();

            startTimeText.setText(startTime);
            stopTimeText.setText(stopTime);

            countTime();
        }
    }

    /**
     * Caller-supplied start and end in milliseconds, read only when a new application is shown.
     */
    private long stime = 0;
    private long etime = 0;

    /**
     * 设置开始时间、结束时间
     */
    public void setWhatTime(long stime, long etime) {
        this.stime = stime;
        this.etime = etime;
    }

    /**
     * Switches the form between renew and new-application layouts after the view exists; readMsg
     * calls it with isRenew false when the server returns code 130. Unlike onCoreViewCreated, the
     * renew branch here sends no renewal query.
     */
    private void changeViewStatus() {
        if (isRenew) {
            setTitle("续用申请");
            startTimePanel.setVisibility(View.GONE);
            stopTimePanel.setVisibility(View.GONE);
            durationTimePanel.setVisibility(View.GONE);
            renewTimePanel.setVisibility(View.VISIBLE);
            renewTimeText.setText("10分钟");
            renewTimeText.setTag(10 * 60 + 59);
        } else {
            setTitle("新增申请");
            editText.setEnabled(true);
            // Always uses the current time here, ignoring any times given through setWhatTime.
            String startTime = StringUtil.getDateStr2Second(System.currentTimeMillis()).substring(0, 16).trim();
            String stopTime = StringUtil.getDateStr2Second(System.currentTimeMillis() + 2 * 60 * 60 * 1000).substring(0, 16).trim();

            startTimeText.setText(startTime);
            stopTimeText.setText(stopTime);
            startTimePanel.setVisibility(View.VISIBLE);
            stopTimePanel.setVisibility(View.VISIBLE);
            durationTimePanel.setVisibility(View.VISIBLE);
            renewTimePanel.setVisibility(View.GONE);
            countTime();
        }
    }

    @Override
    public void onClick(View v) {
        // app_left and app_right are the title bar buttons set up in onCoreViewCreated.
        switch (v.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.app_right:
                add();
                break;
            case R.id.frag_add_bespeak_start_time_panel:
                selectStartTime();
                break;
            case R.id.frag_add_bespeak_stop_time_panel:
                selectStopTime();
                break;
            case R.id.frag_add_bespeak_renew_time_panel:
                showRenewTime();
                break;
            case R.id.frag_add_bespeak_take_photo:
                // The photo view's tag holds the local path only after a successful upload, so the
                // first tap opens the picker and later taps open the viewer.
                if(addPhoto.getTag() != null && !StringUtil.isEmpty(addPhoto.getTag().toString()))
                    showImage(addPhoto.getTag().toString());
                else
                    takePhoto();
                break;
        }
    }

    /**
     * Opens the full-screen viewer with a one-element list and position 0, so the single photo is
     * shown.
     */
    public void showImage(String url) {
        List<String> lists = new ArrayList<>();
        lists.add(url);
        Intent intent_photoView = new Intent();
        intent_photoView.putExtra("imgs", (Serializable) lists);
        intent_photoView.putExtra("position", 0);
        intent_photoView.setClass(mContext, PhotoViewActivity.class);
        mContext.startActivity(intent_photoView);
    }

    /**
     * Builds a two-column picker for a renewal length: hours 00 to 23 and minutes 00 to 59,
     * zero-padded to two digits.
     */
    public void showRenewTime() {

        List<String> mins0 = new ArrayList<>();
        List<String> mins1 = new ArrayList<>();

        for (int i = 0; i < 24; i++) {
            if (i < 10)
                mins0.add("0" + i);
            else
                mins0.add("" + i);
        }
        for (int i = 0; i < 60; i++) {
            if (i < 10)
                mins1.add("0" + i);
            else
                mins1.add("" + i);
        }
        dialogRenewTime = new Dialog_TwoPickerView(mContext, mins0, mins1);
        dialogRenewTime.setPickerConfirmListener(new Dialog_TwoPickerView.TwoPickerConfirmListener() {
            @Override
            public void confirm(String h, String m) {
                // Zero-padded values parse normally, e.g. "05" gives 5.
                int hour = Integer.parseInt(h);
                int min = Integer.parseInt(m);
                String content = "";
                // If both hour and minute are 0 the text ends up empty while the tag becomes 59
                // seconds.
                if (hour > 0)
                    content += (hour + "小时");
                if (min > 0)
                    content += (min + "分钟");
                renewTimeText.setText(content);
                // Example: 1 hour 30 minutes gives 3600 + 1800 + 59 = 5459 seconds.
                renewTimeText.setTag(hour * 60 * 60 + min * 60 + 59);
                dialogRenewTime.cancel();
            }

            @Override
            public void cancle() {
            }
        });
        dialogRenewTime.show();
    }

    private PhotoChoiceDialog pcd;

    /**
     * The dialog is kept so toCap and toAlbum can close it after starting the camera or gallery.
     */
    private void takePhoto() {
        pcd = new PhotoChoiceDialog(mContext, this);
        pcd.show();
    }

    /**
     * Recomputes the duration label from what the two time views currently show, so it must run
     * after any change to either of them.
     */
    private void countTime() {
        long startTime = StringUtil.getTimestamp2Seconds(startTimeText.getText().toString() + ":00") * 1000L;
        // The end gets ":59" so its last minute counts in full; for 10:00 to 12:00 the span runs
        // from 10:00:00 to 12:00:59.
        long endTime = StringUtil.getTimestamp2Seconds(stopTimeText.getText().toString() + ":59") * 1000L;

        String time = StringUtil.daysBetween(startTime, endTime);
        textViewDurationTime.setText(time);
    }

    /**
     * The picker writes the chosen date and time into startTimeText; its listener then refreshes
     * the duration.
     */
    private void selectStartTime() {
        DateTimePicker datePicker = new DateTimePicker();
        datePicker.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countTime();
            }
        });
        datePicker.init(mContext, startTimeText);
    }

    private void selectStopTime() {
        DateTimePicker datePicker = new DateTimePicker();
        datePicker.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countTime();
            }
        });
        datePicker.init(mContext, stopTimeText);
    }


    /**
     * Sends either a renewal request or a new or edited reservation; the result arrives later in
     * readMsg.
     */
    private void add() {
        // A renewal is sent only when no reservation is being edited; with isRenew true and a
        // reservation set, the else branch submits an edit.
        if (isRenew && reservation == null) {
            // The tag is set as an Integer by the renew setup or by showRenewTime, so the unboxing
            // cast holds once either has run.
            int second = (int) renewTimeText.getTag();
            String mac = channelBean.getDeviceMac();
            int id = channelBean.getChannelNumber();
            String inf = "";
            if (!StringUtil.isEmpty(editText))
                inf = editText.getText().toString();
            // The progress dialog stays open until readMsg receives a response. Reservation id 0:
            // this branch runs only without an existing reservation.
            showProgressDialog();
            BespeakController.addRenewRequest(mac, id, second, inf, 0L, headImg);

        } else {
            // Rejects the placeholder text and any value shorter than 15 characters, which is too
            // short to be a date and time.
            if (startTimeText.getText().toString().equals("请选择") || startTimeText.getText().toString().length() < 15) {
                LsToast.show("请选择开始时间");
                return;
            }

            if (stopTimeText.getText().toString().equals("请选择") || stopTimeText.getText().toString().length() < 15) {
                LsToast.show("请选择结束时间");
                return;
            }

            String mac = channelBean.getDeviceMac();
            int id = channelBean.getChannelNumber();
            // These locals hide the millisecond fields and hold Unix seconds, cast to int for the
            // request; the end again takes ":59".
            int stime = (int) StringUtil.getTimestamp2Seconds(startTimeText.getText().toString() + ":00");
            int etime = (int) StringUtil.getTimestamp2Seconds(stopTimeText.getText().toString() + ":59");

            String inf = "";
            if (!StringUtil.isEmpty(editText))
                inf = editText.getText().toString();

            // Id 0 marks a new reservation; an edit sends the existing id.
            long reservationId = 0L;
            if(reservation != null)
                reservationId = reservation.getId();

            showProgressDialog();
            BespeakController.addBespeakRequest(mac, id, stime, etime, inf, reservationId, headImg);
        }
    }

    @Override
    public void readMsg(final Object object) {
        try {
            // The progress dialog from add() is closed as soon as any message arrives.
            closeProgressAllDialog();
            BespeakController.addBespeakResponse(object, new DecodeListener() {
                @Override
                public void onSuccess(Object data) {
                    closeProgressAllDialog();
                    LsToast.show("预约已经提交！");
                    // Leaves the screen after a successful submit.
                    onBack();
                }

                @Override
                public void onError(Object data) {
                    closeProgressAllDialog();
                    LsToast.show("提交出错：" + data.toString());
                }
            });

            BespeakController.addRenewResponse(object, new DecodeListener() {
                @Override
                public void onSuccess(Object data) {
                    closeProgressAllDialog();
                    LsToast.show("续约已经提交！");
                    onBack();
                }

                @Override
                public void onError(Object data) {
                    closeProgressAllDialog();
                    LsToast.show("提交出错：" + data.toString());
                }
            });

            // Reply to the query sent from onCoreViewCreated in renew mode; state 1 means a
            // renewal is possible and only shows a toast.
            BespeakController.QueryRenewalResponse(object, new DecodeListener() {
                @Override
                public void onSuccess(Object data) {
                    PBMessage.QueryRenewalCS userResponse = (PBMessage.QueryRenewalCS) data;
                    if (userResponse.getState() == 1) {
                        LogUtils.e(TAG, "可以预约" + " [" + userResponse.getInf() + "] ");
                        LsToast.show("可以预约" + " [" + userResponse.getInf() + "] ");
                    } else {
                        String msg = "";
                        // States without a case leave msg empty, yet the warning dialog is still
                        // shown.
                        switch (userResponse.getState()) {
                            case 2:
                                msg = "无续约无空闲" + " [" + userResponse.getInf() + "] ";
                                break;
                            case 3:
                                msg = "有续约未审核" + " [请及时联系管理员进行审核续约] ";
                                break;
                            case 4:
                                msg = "有预约已同意";
                                break;
                            case 5:
                                msg = "有预约 已拒绝" + " [" + userResponse.getInf() + "] ";
                                break;
                            case 6:
                                msg = "有预约 拒绝因为申请使用时间太长";
                                break;
                            case 7:
                                msg = "有预约 " + "拒绝因为另有安排";
                                break;
                            case 8:
                                msg = "有预约 " + "拒绝因为信息不全，补全文字和图片信息";
                                break;
                        }

                        // Only the confirm button is shown because showCancelButton(false) is set;
                        // both handlers just close the dialog.
                        new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText("重要提示")
                                .setCancelText(mContext.getString(R.string.cancel))
                                .setConfirmText(mContext.getString(R.string.sure))
                                .showCancelButton(false)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.cancel();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.cancel();
                                    }
                                })
                                .setContentText(msg)
                                .show();
                    }
                }

                @Override
                public void onError(Object data) {
                    closeProgressAllDialog();
                    LsToast.show("提交出错：" + data.toString());
                }
            });
            CommonController.CommonMessage(object, new DecodeListener() {
                @Override
                public void onSuccess(Object data) {
                    PBMessage.SendRetCodeS userResponse = (PBMessage.SendRetCodeS) data;
                    // Code 130 turns the form back from renewal into a new application.
                    if (userResponse.hasCode() && userResponse.getCode() == 130) {
                        isRenew = false;
                        changeViewStatus();
                    }
                }

                @Override
                public void onError(Object data) {
                    closeProgressAllDialog();
                    LsToast.show("出错：" + data.toString());
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The control model is stored but is not read anywhere else in this class.
     */
    public void setChannelBean(ChannelBean channelBean, ControlModel controlModel) {
        this.channelBean = channelBean;
        this.controlModel = controlModel;
    }

    public PBMessage.Reservation getReservation() {
        return reservation;
    }

    public void setReservation(PBMessage.Reservation reservation) {
        this.reservation = reservation;
    }

    @Override
    public void toCap() {
        // Relies on takePhoto having created pcd; the picture itself arrives through
        // onActivityResult.
        PhotoUtil.camera(getActivity());
        pcd.cancel();
    }

    @Override
    public void toAlbum() {
        PhotoUtil.gallery(getActivity());
        pcd.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Frag_Menu_AccChangeInfo", "onActivityResult is run requestCode =" + requestCode + ",resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery action returns without opening the progress dialog.
        if (resultCode != Activity.RESULT_OK)
            return;
        Uri uri = null;
        // 10: picked from the gallery, 11: taken with the camera
        if (requestCode == 10) {
            if (data != null)
                uri = data.getData();
        } else if (requestCode == 11) {
            // The camera writes to PhotoUtil.tempFile, so the URI comes from that file rather than
            // from the intent.
            uri = Uri.fromFile(PhotoUtil.tempFile);
        }

        final Uri uritempFile = uri;
        // The dialog stays open until the upload succeeds or the worker catches an exception.
        showProgressDialog();
        // Decoding, scaling and the FTP upload run off the main thread; UI changes are posted back
        // with runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                try {
                    Bitmap image;
                    // For request codes other than 10 or 11, or a gallery result without data, the
                    // URI is null and this step throws, which lands in the catch block.
                    try (InputStream in = getActivity().getContentResolver().openInputStream(uritempFile)) {
                        image = BitmapFactory.decodeStream(in);
                    }
                    //把图片保存至本机
                    File f = new File(getActivity().getDir(RuicherConfig.FTP_PATH_RESERVATION, Context.MODE_PRIVATE).getPath() + "/" + UserManager.user.getAcctid() + Calendar.getInstance().getTimeInMillis() + ".jpg");
                    // The file name joins the account id and the current time in milliseconds
                    // inside the app's private reservation directory.
                    f.createNewFile();
                    try (FileOutputStream fOut = new FileOutputStream(f)) {
                        image.compress(Bitmap.CompressFormat.PNG, 20, fOut); // 把位图输出到指定的文件中
                        fOut.flush();
                    }

                    String imagePath = f.getPath();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;//只是读取大小信息，不是加载图片
                    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                    // pixels are loaded.
                    BitmapFactory.decodeFile(imagePath, opts);

                    int imageHeigth = opts.outHeight;
                    int imageWidth = opts.outWidth;

                    // The sample size comes from the shorter side: 3000x4000 gives 3000 / 500 = 6;
                    // 800 gives 1.6, truncated to 1; anything at or below 500 keeps 2.
                    int defaultSize = Math.min(imageHeigth, imageWidth);
                    int scale = 2;
                    if (defaultSize > 500) {
                        float size = (defaultSize / 500f);
                        scale = (int) size;
                    }

                    opts.inJustDecodeBounds = false;
                    // BitmapFactory reads only every scale-th pixel in each direction, so 6
                    // shrinks 3000x4000 to about 500x667.
                    opts.inSampleSize = scale;

                    Bitmap myBitmap = BitmapFactory.decodeFile(imagePath, opts);
                    Log.w("TAG", "size: " + myBitmap.getByteCount() + " width: " + myBitmap.getWidth() + " heigth:" + myBitmap.getHeight());
                    //把图片保存至本机
                    String filePath = getActivity().getDir(RuicherConfig.FTP_PATH_RESERVATION, Context.MODE_PRIVATE).getPath() + "/" + UserManager.user.getAcctid() + Calendar.getInstance().getTimeInMillis() + ".jpg";

                    // The scaled bitmap is written to a second file, and that file is the one
                    // uploaded.
                    f = BitmapFileSetting.saveBitmapFile(myBitmap, filePath);

                    uploadHeadimg(f);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    // Skips the UI cleanup when the fragment has been detached from its activity
                    // in the meantime.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressAllDialog();
                            }
                        });
                        LsToast.show("上传图片格式有问题，请换张图片试试...");
                    }
                }
            }
        }.start();
    }

    /**
     * Uploads the file to the reservation FTP directory; progress and the result are reported
     * through the listener as step strings.
     */
    public void uploadHeadimg(final File uploadFile) {
        try {

            FtpUtil ftpUtil = new FtpUtil();
            ftpUtil.uploadSingleFile(uploadFile, RuicherConfig.FTP_PATH_RESERVATION, new FtpUtil.UploadProgressListener() {
                @Override
                public void onUploadProgress(String currentStep, long uploadSize, File file) {
                    LogUtils.v("FTP", currentStep + "  " + uploadSize);
                    // Success is detected by an exact match on the step text, so the UI is updated
                    // only for that message.
                    if (currentStep.equals("ftp文件上传成功")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // UI操作
                                closeProgressAllDialog();
                                LsToast.show(getActivity(), "图片已上传");
                                // Only the file name is stored; add() sends it with the request.
                                headImg = file.getName();
                                Bitmap myBitmap = BitmapFactory.decodeFile(file.getPath());
                                addPhoto.setImageBitmap(myBitmap);
                                // Setting the path as the tag makes later taps on the photo open
                                // showImage instead of the picker.
                                addPhoto.setTag(file.getPath());
                                Log.e("Frag_Menu_AccChangeInfo", "FTP UPLOAD file path=" + file.getPath());
                            }
                        });
                    } else if (currentStep.equals("ftp文件上传失败")) {
                        // On failure only the progress dialog named "uploadImage" is closed;
                        // headImg and the photo view stay unchanged.
                        closeProgressDialog("uploadImage");
                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Same flag as the public isRenew field; it must be set before the view is created to choose
     * renew mode.
     */
    public boolean isRenew() {
        return isRenew;
    }

    public void setRenew(boolean isRenew) {
        this.isRenew = isRenew;
    }
}
