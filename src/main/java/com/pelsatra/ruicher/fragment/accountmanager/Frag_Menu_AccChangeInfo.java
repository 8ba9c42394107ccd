/*
 * A screen for editing the signed-in user's profile: avatar, nickname, sex, birthday and city.
 * When the view is created it copies the current values from the user manager's info bean into
 * fields. Child fragments, a date picker and the photo flow then change those fields and the
 * labels. The confirm button sends all five fields through AccountManagerController under the
 * progress tag "submitChangeUserInfo", and the reply comes back through readMsg, which saves the
 * fields and returns. The photo flow runs from the choice dialog to camera or gallery, then crop,
 * a local file and an FTP upload on a background thread, which sets headImg to the uploaded file's
 * name.
 */
package com.pelsatra.ruicher.fragment.accountmanager;

import Common.PBMessage;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.UserBean;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.dialog.PhotoChoiceDialog;
import com.pelsatra.ruicher.net.controller.AccountManagerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.FtpUtil;
import com.pelsatra.ruicher.util.LogUtils;
import com.pelsatra.ruicher.util.PhotoUtil;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.UserAddressManager;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcCircleImageView;
import com.pelsatra.ruicher.view.RcTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

import roboguice.inject.InjectView;

/**
 * Implements PhotoChoiceListener so the photo choice dialog can call back into toCap or toAlbum,
 * whose results then arrive in onActivityResult.
 */
public class Frag_Menu_AccChangeInfo extends BaseFragment implements PhotoChoiceDialog.PhotoChoiceListener {
    @InjectView(R.id.iv_photo)
    RcCircleImageView iv_photoView;
    @InjectView(R.id.tv_reg4_nick)
    RcTextView tv_reg4_nick;
    @InjectView(R.id.tv_reg4_inputage)
    RcTextView tv_reg4_age;
    @InjectView(R.id.tv_reg4_inputcity)
    RcTextView tv_reg4_city;
    @InjectView(R.id.tv_reg4_man)
    RcTextView tv_reg4_sex;
    /**
     * Hidden when Utils.isEn() is true, so in that case the city row cannot be tapped or changed
     * from this screen.
     */
    @InjectView(R.id.rl_reg4_city)
    private RelativeLayout areaLayout;

    /**
     * Built on each tap of the photo row; toCap and toAlbum cancel it, so they rely on a tap
     * having set it first.
     */
    PhotoChoiceDialog pcd;
    /**
     * Together with month and year, holds the date used to seed the picker; it starts at today and
     * is overwritten by each date the picker sets. Month is zero-based as in Calendar.
     */
    int day;
    int month;
    int year;
    /**
     * Replaced by the stored sex in onCoreViewCreated; 2 shows the woman label and any other value
     * shows the man label.
     */
    int userSex = 1;
    UserBean userBean;
    UserInfoBean userInfoBean;
    /**
     * These four fields hold the pending values sent on confirm and saved into the bean only after
     * a reply with code 31.
     */
    String headImg;
    String nickName;
    String cityCode;
    String birthDay;
    /**
     * Cached between openings and set back to null once a date is set, so the next opening builds
     * a new dialog seeded with that date.
     */
    DatePickerDialog dialog;

    public static Frag_Menu_AccChangeInfo newInstance() {
        Frag_Menu_AccChangeInfo frag_Menu_AccChangeInfo = new Frag_Menu_AccChangeInfo();
        return frag_Menu_AccChangeInfo;
    }


    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_menu_accchangeinfo, container, false);
        return view;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        // Both beans come from the user manager; the code that follows reads userInfoBean without
        // a null check, so it must already be loaded.
        userBean = ManagerFactory.getUserManager().getUserBean();
        userInfoBean = ManagerFactory.getUserManager().getUserInfoBean();
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        year = mycalendar.get(Calendar.YEAR);
        month = mycalendar.get(Calendar.MONTH);
        day = mycalendar.get(Calendar.DAY_OF_MONTH);
        // Any field the user leaves unchanged is still sent on confirm with these stored values.
        userSex = userInfoBean.getSex();
        nickName = userInfoBean.getNickname();
        cityCode = userInfoBean.getCity();
        birthDay = userInfoBean.getBrighday();
        headImg = userInfoBean.getIcon();
        getArguments();
        initTitle();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_left://返回
                onBack();
                break;
            case R.id.rl_reg4_photo://选择头像
                pcd = new PhotoChoiceDialog(getActivity(), this);
                pcd.show();
                break;
            case R.id.rl_reg4_nick://输入昵称
                // The nickname editor reports through its callback, which updates both the pending
                // field and the label.
                showFrag(Frag_Account_NickName.newInstance(mContext.getString(R.string.tv_nick), nickName,
                        mContext.getString(R.string.et_nick), new Frag_Account_NickName.ResultListener() {
                            @Override
                            public void result(String nick) {
                                nickName = nick;
                                tv_reg4_nick.setText(nick);
                            }
                        }));
                break;
            case R.id.rl_reg4_sex://性别
                showFrag(Frag_Account_Sex.newInstance(userSex, new Frag_Account_Sex.ResultListener() {
                    @Override
                    public void result(int sex) {
                        userSex = sex;
                        // Same mapping as initData: only 2 selects the woman label.
                        if (sex == 2) {
                            tv_reg4_sex.setText(getString(R.string.tv_woman));
                        } else {//0-1
                            tv_reg4_sex.setText(getString(R.string.tv_man));
                        }
                    }
                }));
                break;
            case R.id.rl_reg4_age://日期选择
                createDateDialog();
                break;
            case R.id.rl_reg4_city://地区选择
                showFrag(Frag_Account_City.newInstance(mContext.getString(R.string.chengshi), new Frag_Account_City.ResultListener() {
                    @Override
                    public void result(String code, String result) {
                        cityCode = code;
                        tv_reg4_city.setText(result);
                    }
                }));
                break;
            case R.id.btn_reg4_confirm://确定
                // All five pending values are sent together whether or not each was edited.
                submitChangeUserInfo(nickName, headImg, userSex, birthDay, cityCode);
                Log.e("Frag_Menu_AccChangeInfo", "nickName=" + nickName + ",sex=" + userSex + ",birthday=" + birthDay + ",city=" + cityCode + ",headImg=" + headImg);
                break;

            default:
                break;
        }
    }

    private void initTitle() {
        setTitle(mContext.getString(R.string.xiugaigerenxinxi));
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
        setTitleRightVisiable(false, "");

        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        Drawable leftDrawable = getActivity().getResources().getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        titleRight.setCompoundDrawables(null, null, null, null);

        // The city row is shown or hidden each time the title is set up, based on the language
        // check.
        if (Utils.isEn()) {
            areaLayout.setVisibility(View.GONE);
        } else {
            areaLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        Utils.loadUserPhoto(this,iv_photoView);
        tv_reg4_nick.setText(userInfoBean.getNickname());
        if (userInfoBean.getBrighday() != null)
            tv_reg4_age.setText(userInfoBean.getBrighday());
        // A stored sex of 0, or any value other than 1 or 2, falls through to the man label.
        if (userInfoBean.getSex() == 1)
            tv_reg4_sex.setText(R.string.tv_man);
        else if (userInfoBean.getSex() == 2)
            tv_reg4_sex.setText(R.string.tv_woman);
        else
            tv_reg4_sex.setText(R.string.tv_man);

        //地区选择
        if (userInfoBean.getCity() != null) {
            // The stored city is a code; UserAddressManager turns it into display text, and the
            // label stays unset when the code is null.
            UserAddressManager userAddressManager = new UserAddressManager();
            String cityStr = userAddressManager.getAreaContext(getActivity(), userInfoBean.getCity());
            tv_reg4_city.setText(cityStr);
        }
    }

    private void submitChangeUserInfo(String nickName, String icon, int sex, String birthDay, String cityCode) {
        // This tag must match the one closed in readMsg, or the dialog stays open.
        showProgressDialog("submitChangeUserInfo");
        AccountManagerController.modifyAccountInfo(userInfoBean.getAcctid(), icon, nickName, sex, birthDay, cityCode);
    }

    @Override
    public void showFrag(BaseFragment frag) {
        // Child screens are pushed onto whatever fragment FragMain reports as current, not onto
        // this one.
        FragMain.getFragMain().getCurrentFragment().showFrag(frag);
    }

    @Override
    public void readMsg(Object msg) {
        try {
            // The message is cast to byte[]; a wrong type or decode failure lands in the catch
            // below and only shows its message as a toast.
            AccountManagerController.modifyAccountInfoResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    // Only a SendRetCodeS reply closes the progress dialog; any other decoded type
                    // leaves it open.
                    if (o instanceof PBMessage.SendRetCodeS) {
                        closeProgressDialog("submitChangeUserInfo");
                        PBMessage.SendRetCodeS sendRetCodeS = (PBMessage.SendRetCodeS) o;
                        int retCode = sendRetCodeS.getCode();
                        // Code 31 commits the pending values into the bean, code 32 shows a
                        // failure toast, and any other code does nothing after closing the dialog.
                        if (retCode == 31) {
                            userInfoBean.setSex(userSex);
                            userInfoBean.setIcon(headImg);
                            userInfoBean.setNickname(nickName);
                            userInfoBean.setCity(cityCode);
                            userInfoBean.setBrighday(birthDay);
                            LsToast.show(getActivity(), "修改个人信息成功");
                            // The manager's bean is fetched again and given the nickname label
                            // text before it is persisted; then the "changeUserInfo" preference is
                            // set to "true".
                            UserInfoBean userInfoBean = ManagerFactory.getUserManager().getUserInfoBean();

                            userInfoBean.setNickname(tv_reg4_nick.getText().toString());
                            ManagerFactory.getUserManager().addOrUpdateUserInfo(userInfoBean);
                            SharedPreferencesUtil.saveData(getActivity(), "changeUserInfo", "true");
                            onBack();
                        } else if (retCode == 32) {
                            LsToast.show(getActivity(), "修改个人信息失败");
                        }
                    }
                }

                @Override
                public void onError(Object o) {
                    closeProgressDialog("submitChangeUserInfo");
                    LsToast.show(getActivity(), "修改个人信息失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LsToast.show(e.getLocalizedMessage());
        }
    }


    @Override
    public void toCap() {
        // Starts the camera and dismisses the chooser; the result comes back with request code 11.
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
        // Gallery (10) and camera (11) both lead to a crop, whose result comes back as 12. Only
        // the camera path checks for RESULT_OK; the others only check that data is non-null.
        if (requestCode == 10) { // 相册中选取
            if (data != null) {
                Uri uri = data.getData();
                PhotoUtil.crop(uri, getActivity());
            }
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) { // 拍照获取
            PhotoUtil.crop(Uri.fromFile(PhotoUtil.tempFile), getActivity());
        } else if (requestCode == 12) { // 裁切后的头像
            if (data != null) {
                Uri uritempFile = PhotoUtil.uritempFile;
                try {
                    final Bitmap bitmap;
                    // The cropped image is read from PhotoUtil.uritempFile, not from the returned
                    // intent.
                    try (InputStream in = getActivity().getContentResolver().openInputStream(uritempFile)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    //在本地写入一个图片
                    File f = new File(getActivity().getDir(RuicherConfig.FTP_PATH, Context.MODE_PRIVATE).getPath() + "/" + userBean.getAcctName() + Calendar.getInstance().getTimeInMillis() + ".jpg");
                    f.createNewFile();
                    try (FileOutputStream fOut = new FileOutputStream(f)) {
                        // A null bitmap from decodeStream throws here and is reported by the toast
                        // below, so no upload starts.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    }
                    //上传到服务器
                    uploadHeadimg(f);
                } catch (Exception e) {
                    e.printStackTrace();
                    LsToast.show("上传图片格式有问题，请换张图片试试...");
                }
            }
        }
    }

    public void createDateDialog() {
        if (dialog == null) {
            // The first opening shows today; later openings show the last date set, because year,
            // month and day are stored before the date check below.
            dialog = new DatePickerDialog(getActivity(), datelistener, year, month, day);
            dialog.setTitle(R.string.tv_inputage);
        }
        dialog.show();
    }

    private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear,
                              int dayOfMonth) {
            year = myyear;
            month = monthOfYear;
            day = dayOfMonth;
            updateDate();
        }

        private void updateDate() {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(year);
            stringBuffer.append("-");
            // The month is shifted to one-based and zero-padded, so year 1990, month 2, day 5
            // gives "1990-03-05".
            if (month + 1 < 10)
                stringBuffer.append("0");
            stringBuffer.append(month + 1);
            stringBuffer.append("-");
            if (day < 10)
                stringBuffer.append("0");
            stringBuffer.append(day);

            // c1 is created after the current time is read and keeps its own time of day, so
            // picking today gives a time no earlier than now. Only dates before today are
            // accepted.
            long curentTimetmp = Calendar.getInstance().getTimeInMillis();
            Calendar c1 = Calendar.getInstance();
            c1.set(year, month, day);
            long selectTimetmp = c1.getTimeInMillis();

            if (curentTimetmp - selectTimetmp > 0) {
                birthDay = stringBuffer.toString();
                tv_reg4_age.setText(stringBuffer.toString());
            } else {
                LsToast.show("选择生日不能大于当前日期");
            }
            // Cleared even when the date is rejected, so the next opening rebuilds with the
            // rejected date.
            dialog = null;
        }

    };

    /**
     * A Serializable callback with one method, so an implementation can be placed in a Bundle.
     */
    public interface ChangerListener extends Serializable {
        /**
         * 数据已改变
         */
        void hasChanged();
    }

    public void uploadHeadimg(final File fileUpload) {
        // This tag is closed by the success step, the failure step, or the IOException path.
        showProgressDialog("uploadImage");
        // The FTP transfer runs off the main thread; view and field changes are posted back with
        // runOnUiThread.
        new Thread() {
            @Override
            public void run() {
                try {
                    FtpUtil ftpUtil = new FtpUtil();
                    ftpUtil.uploadSingleFile(fileUpload, RuicherConfig.FTP_PATH, new FtpUtil.UploadProgressListener() {
                        @Override
                        public void onUploadProgress(String currentStep, long uploadSize, final File file) {
                            LogUtils.v("FTP", currentStep + "  " + uploadSize);
                            // Progress steps are matched by exact text. Success sets headImg to
                            // the uploaded file's name and shows that file as the avatar; the
                            // failure step only closes the dialog and leaves headImg unchanged.
                            if (currentStep.equals("ftp文件上传成功")) {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeProgressDialog("uploadImage");
                                        LsToast.show(getActivity(), "头像已上传");
                                        headImg = file.getName();
                                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                                        iv_photoView.setImageBitmap(bitmap);
                                        Log.e("Frag_Menu_AccChangeInfo", "FTP UPLOAD file path=" + file.getPath());
                                    }
                                });

                            } else if (currentStep.equals("ftp文件上传失败")) {
                                closeProgressDialog("uploadImage");
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // An IOException from the upload closes the dialog and shows a failure toast
                    // on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog("uploadImage");
                            LsToast.show(getActivity(), "头像上传失败");
                        }
                    });
                }
            }
        }.start();
    }

}
