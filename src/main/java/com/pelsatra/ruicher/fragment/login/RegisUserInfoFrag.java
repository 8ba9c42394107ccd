/*
 * Collects the profile fields of the last registration step (nickname, sex, birthday, city and
 * head image) and sends them with the stored phone, password and area code through
 * RegisController.regisUserRequest when the confirm button is clicked. onCoreViewCreated seeds the
 * fields from the stored user records when a UserBean exists, otherwise from the registration
 * phone, and then fills an empty birthday and city with defaults. Each row opens a picker
 * fragment, photo dialog or date dialog whose callback writes back into the shared fields and the
 * matching text view. A chosen photo passes through onActivityResult, a crop step and a background
 * FTP upload whose success sets headImg. The phone, password and area code setters must run before
 * the view is created, because setup and the confirm handler both read them.
 */
package com.pelsatra.ruicher.fragment.login;

import Common.PBMessage;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.utils.StringUtil;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.ManagerFactory;
import com.pelsatra.ruicher.database.model.UserBean;
import com.pelsatra.ruicher.database.model.UserInfoBean;
import com.pelsatra.ruicher.dialog.PhotoChoiceDialog;
import com.pelsatra.ruicher.fragment.accountmanager.Frag_Account_City;
import com.pelsatra.ruicher.fragment.accountmanager.Frag_Account_NickName;
import com.pelsatra.ruicher.fragment.accountmanager.Frag_Account_Sex;
import com.pelsatra.ruicher.net.controller.AccountManagerController;
import com.pelsatra.ruicher.net.controller.RegisController;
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
import java.util.Calendar;
import java.util.Locale;

import roboguice.inject.InjectView;

/**
 * 注册第4步
 */
public class RegisUserInfoFrag extends BaseFragment implements PhotoChoiceDialog.PhotoChoiceListener{
    // 数据
    int userSex = 1;
    /**
     * These fields are shared by view setup, the picker callbacks, the upload and the confirm
     * handler, and each stays null until it is seeded or picked; userSex starts at 1, which every
     * label mapping here shows as the man text.
     */
    String nickName;
    String cityCode;
    String birthDay;
    String headImg;
    /**
     * Sent unchanged in the registration request; when no stored user exists it also becomes the
     * starting nickname and the fallback nickname on confirm.
     */
    private String regisPhone; // 注册手机
    private String regisPassword; // 注册密码
    private String nation; // 国家区号

    /**
     * Built lazily by createDateDialog and reset to null after every date set, so the next open
     * builds a fresh dialog starting from the last chosen year, month and day.
     */
    DatePickerDialog dialog;
    /**
     * Month is zero-based like Calendar.MONTH, so January is 0 and updateDate adds one when
     * formatting.
     */
    int year;
    int month;
    int day;

    /**
     * These are filled by view injection and are only safe to touch from onCoreViewCreated onward.
     */
    @InjectView(R.id.tv_reg4_nick) RcTextView tv_reg4_nick;
    @InjectView(R.id.tv_reg4_man) RcTextView tv_reg4_sex;
    @InjectView(R.id.tv_reg4_inputage) RcTextView tv_reg4_age;
    @InjectView(R.id.tv_reg4_inputcity) RcTextView tv_reg4_city;
    @InjectView(R.id.iv_photo) RcCircleImageView iv_photoView;

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frag_regis_user_info, container, false);
        return view;
    }

    /**
     * Kept so toCap and toAlbum can cancel the dialog that called them; it is only assigned when
     * the photo row is clicked.
     */
    PhotoChoiceDialog pcd;
    UserBean userBean;
    UserInfoBean userInfoBean;
    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {

        // With a stored user, its info record supplies every field and the account name fills an
        // empty nickname; without one, only the registration phone can seed the nickname, so
        // setRegisPhone must already have run.
        userBean = ManagerFactory.getUserManager().getUserBean();
        if(userBean != null) {
            userInfoBean = ManagerFactory.getUserManager().getUserInfoBean();
            userSex = userInfoBean.getSex();
            nickName = userInfoBean.getNickname();
            cityCode = userInfoBean.getCity();
            birthDay = userInfoBean.getBrighday();
            headImg = userInfoBean.getIcon();
            if(StringUtil.isEmpty(nickName)) {
                nickName = userBean.getAcctName();
                tv_reg4_nick.setText(userBean.getAcctName());
            }
        } else {
            if(!StringUtil.isEmpty(regisPhone)) {
                nickName = regisPhone;
                tv_reg4_nick.setText(regisPhone);
            }
        }

        // The defaults make the confirm checks for an empty birthday and city pass unless a value
        // is cleared later; the city label is written directly here instead of being looked up
        // from the code.
        if(StringUtil.isEmpty(birthDay)) {
            birthDay = "2000-01-01";
            tv_reg4_age.setText("2000-01-01");
        }
        if(StringUtil.isEmpty(cityCode)) {
            cityCode = "610100";
            tv_reg4_city.setText("陕西省 西安市");
        }
        // The date dialog opens on today; for example, in March the month field holds 2.
        Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
        year = mycalendar.get(Calendar.YEAR);
        month = mycalendar.get(Calendar.MONTH);// 获取当前月份
        day = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

        getArguments();
        initTitle();
        // initData runs after the defaults, so with a stored user its labels overwrite the default
        // texts; with no stored user userInfoBean is null and only the photo is loaded.
        initData();

        // Every row and the confirm button route to onClick, which dispatches by view id.
        view.findViewById(R.id.rl_reg4_photo).setOnClickListener(this);
        view.findViewById(R.id.rl_reg4_nick).setOnClickListener(this);
        view.findViewById(R.id.rl_reg4_sex).setOnClickListener(this);
        view.findViewById(R.id.rl_reg4_age).setOnClickListener(this);
        view.findViewById(R.id.rl_reg4_city).setOnClickListener(this);
        view.findViewById(R.id.btn_reg4_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The bean built on confirm is a new object separate from the field, so building the
        // request leaves the stored record unchanged.
        UserInfoBean userInfoBean;
        switch (v.getId()) {
            case R.id.rl_reg4_photo:
                pcd = new PhotoChoiceDialog(getActivity(), this);
                pcd.show();

                break;
            case R.id.rl_reg4_nick:
                // The callback updates both the field sent on confirm and the visible label.
                Frag_Account_NickName frag_account_nickNameFrag = Frag_Account_NickName.newInstance("昵称", nickName, "请输入昵称", new Frag_Account_NickName.ResultListener() {
                    @Override
                    public void result(String acctName) {
                        nickName = acctName;
                        tv_reg4_nick.setText(acctName);
                    }
                });
                showFrag(frag_account_nickNameFrag);
                break;
            case R.id.rl_reg4_sex:
                // A sex value of 2 gets the woman label and every other value gets the man label,
                // matching initData.
                Frag_Account_Sex frag_account_sex = Frag_Account_Sex.newInstance(userSex, new Frag_Account_Sex.ResultListener() {
                    @Override
                    public void result(int sex) {
                        userSex = sex;
                        if(sex == 2) {
                            tv_reg4_sex.setText(getString(R.string.tv_woman));
                        } else {
                            tv_reg4_sex.setText(getString(R.string.tv_man));
                        }
                    }
                });
                showFrag(frag_account_sex);
                break;
            case R.id.rl_reg4_age:
                createDateDialog();
                break;
            case R.id.rl_reg4_city:
                // The picker returns the code, which is stored for the request, and a display
                // name, which is only shown.
                Frag_Account_City frag_account_city = Frag_Account_City.newInstance("城市", new Frag_Account_City.ResultListener() {
                    @Override
                    public void result(String code,String cityname) {
                        cityCode = code;
                        tv_reg4_city.setText(cityname);
                    }
                });
                showFrag(frag_account_city);
                break;
            case R.id.btn_reg4_confirm:
                // The nickname falls back to the registration phone, and the icon is set only
                // after an upload has filled headImg; an empty birthday or city shows a toast and
                // returns before any request is sent.
                userInfoBean = new UserInfoBean();
                userInfoBean.setSex(userSex);
                if(StringUtil.isEmpty(nickName)) {
                    userInfoBean.setNickname(regisPhone);
                } else {
                    userInfoBean.setNickname(nickName);
                }
                if(!StringUtil.isEmpty(headImg))
                    userInfoBean.setIcon(headImg);
                if(StringUtil.isEmpty(birthDay)) {
                    LsToast.show("请输入生日");
                    return;
                } else {
                    userInfoBean.setBrighday(birthDay);
                }
                if(StringUtil.isEmpty(cityCode)) {
                    LsToast.show("请选择地区");
                    return;
                } else {
                    userInfoBean.setCity(cityCode);
                }
                RegisController.regisUserRequest(nation,regisPhone, regisPassword, userInfoBean);
                break;
        }
    }

    @Override
    public boolean onBack() {
        return super.onBack();
    }

    private void initTitle() {

    }

    /**
     * Loads the photo first, then, only when a stored info record exists, shows its nickname,
     * birthday, sex and city, resolving the city code to text through UserAddressManager.
     */
    private void initData() {
        Utils.loadUserPhoto(this,iv_photoView);
        if (userInfoBean != null) {
            tv_reg4_nick.setText(nickName);
            if (userInfoBean.getBrighday() != null) {
                tv_reg4_age.setText(userInfoBean.getBrighday());
            }
            // 1 and any unknown value both show the man label, and only 2 shows the woman label.
            if (userInfoBean.getSex() == 1) {
                tv_reg4_sex.setText(R.string.tv_man);
            } else if (userInfoBean.getSex() == 2) {
                tv_reg4_sex.setText(R.string.tv_woman);
            } else {
                tv_reg4_sex.setText(R.string.tv_man);
            }
            if (userInfoBean.getCity() != null) {
                UserAddressManager userAddressManager = new UserAddressManager();
                String cityStr = userAddressManager.getAreaContext(getActivity(), userInfoBean.getCity());
                tv_reg4_city.setText(cityStr);
            }
        }
    }

    /**
     * The progress tag matches the one closed in readMsg; the account id comes from the stored
     * info bean loaded in onCoreViewCreated.
     */
    private void submitChangeUserInfo(final String nickName,final String icon,final int sex ,final String birthDay,final String cityCode) {
        showProgressDialog("submitChangeUserInfo");AccountManagerController.modifyAccountInfo(userInfoBean.getAcctid(),icon,nickName, sex, birthDay, cityCode);
    }

    /**
     * Decodes the bytes as the account modify reply and closes the progress dialog for any
     * return-code message. Code 31 copies the current fields into the stored beans, saves the info
     * record, sets a preference flag and goes back, while code 32 shows a failure toast; decode or
     * cast exceptions end in a toast of their message.
     */
    @Override
    public void readMsg(Object msg) {
        try {
            AccountManagerController.modifyAccountInfoResponse((byte[]) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    if (o instanceof PBMessage.SendRetCodeS) {
                        closeProgressDialog("submitChangeUserInfo");
                        final PBMessage.SendRetCodeS sendRetCodeS = (PBMessage.SendRetCodeS) o;
                        int retCode = sendRetCodeS.getCode();
                        if (retCode == 31) {
                            userInfoBean.setSex(userSex);
                            userInfoBean.setIcon(headImg);
                            userInfoBean.setNickname(nickName);
                            userInfoBean.setCity(cityCode);
                            userInfoBean.setBrighday(birthDay);
                            userBean.setAcctName(nickName);
                            LsToast.show(getActivity(), "修改个人信息成功");

                            // This local fetches the stored record again and takes the nickname
                            // from the label text, not from the nickName field.
                            UserInfoBean userInfoBean= ManagerFactory.getUserManager().getUserInfoBean();
                            userInfoBean.setNickname(tv_reg4_nick.getText().toString());

                            ManagerFactory.getUserManager().addOrUpdateUserInfo(userInfoBean);
                            // The flag is saved as the string true under the key changeUserInfo.
                            SharedPreferencesUtil.saveData(getActivity(),"changeUserInfo","true");
                            onBack();
                        } else if (retCode == 32) {
                            LsToast.show(getActivity(), "修改个人信息失败");

                        }
                    }
                }

                @Override
                public void onError(Object o) {
                    LsToast.show(getActivity(), "修改个人信息失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LsToast.show(e.getLocalizedMessage());
        }
    }

    /**
     * Both photo choices start an external activity whose result comes back to onActivityResult
     * and then close the choice dialog.
     */
    @Override
    public void toCap() {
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
        Log.e("Frag_Menu_AccChangeInfo", "onActivityResult is run requestCode ="+requestCode+",resultCode="+resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10) {
            if (data != null) {
                Uri uri = data.getData(); // 得到uri
                PhotoUtil.crop(uri, getActivity());
            }
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            PhotoUtil.crop(Uri.fromFile(PhotoUtil.tempFile), getActivity());

        } else if (requestCode == 12) {
            if (data != null) {
                Bitmap bitmap = data.getParcelableExtra("data");
                try {
                    // The file is named by the current time in milliseconds plus .jpg inside the
                    // app directory named by FTP_PATH, so repeated crops never overwrite each
                    // other; any failure while creating or writing it shows a toast instead of
                    // uploading.
                    File f = new File(getActivity().getDir(RuicherConfig.FTP_PATH, 0).getPath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg");
                    f.createNewFile();
                    try (FileOutputStream fOut = new FileOutputStream(f)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    }
                    uploadHeadimg(f);
                } catch (Throwable e) {
                    e.printStackTrace();
                    LsToast.show("上传图片格式有问题，请换张图片试试...");
                }
            }
        }
    }

    /**
     * Records the picked date into the shared year, month and day, then formats and validates it.
     */
    private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
        /**
         * params：view：该事件关联的组件
         * params：myyear：当前选择的年
         * params：monthOfYear:当前选择的月
         * params：dayOfMonth：当前选择的日
         */
        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            //修改日历控件的年，月，日

            //这里的year,monthOfYear,dayOfMonth的值与DatePickerDialog控件设置的最新值相等
            year = myyear;
            month = monthOfYear;
            day = dayOfMonth;

            //更新日期
            updateDate();

        }
        //当DatePickerDialog控件点击确定时调用，更新TextView上的日期
        private void updateDate() {
            // The month and day are zero-padded to two digits, so month 4 and day 7 in the dialog
            // give -05-07 after the year.
            StringBuffer stringBuffer=new StringBuffer();
            stringBuffer.append(year);
            stringBuffer.append("-");
            if (month+1 < 10) {
                stringBuffer.append("0");
            }
            stringBuffer.append(month+1);
            stringBuffer.append("-");
            if (day< 10) {
                stringBuffer.append("0");
            }
            stringBuffer.append(day);

            // c1 keeps the current time of day and is read after curentTimetmp, so picking today
            // gives a difference of zero or less and is rejected like a future date.
            long curentTimetmp=Calendar.getInstance().getTimeInMillis();

            Calendar c1 =Calendar.getInstance();
            c1.set(year,month,day);
            long selectTimetmp=c1.getTimeInMillis();


            if (curentTimetmp-selectTimetmp>0) {
                birthDay = stringBuffer.toString();
                tv_reg4_age.setText(stringBuffer.toString());
            }else {
                LsToast.show("选择生日不能大于当前日期");
            }
            // Cleared even when the date is rejected, so the next open builds a new dialog at the
            // last picked date.
            dialog=null;
        }
    };

    /**
     * Reuses the existing dialog while it is non-null and otherwise builds one from the stored
     * year, month and day.
     */
    public void createDateDialog() {
        if (dialog==null) {
            dialog=new DatePickerDialog(getActivity(), datelistener,  year, month,  day);
            dialog.setTitle(R.string.tv_inputage);
        }
        dialog.show();
    }

    /**
     * Runs the FTP upload on a new thread and reacts to the step text the listener reports.
     */
    public void uploadHeadimg(final File fileUpload) {
        showProgressDialog("uploadImage");
        Thread thread =new Thread(){
            public void run() {
                try {
                    FtpUtil ftpUtil=new FtpUtil();
                    ftpUtil.uploadSingleFile(fileUpload, RuicherConfig.FTP_PATH, new FtpUtil.UploadProgressListener() {
                        @Override
                        public void onUploadProgress(final String currentStep,final long uploadSize,final File file) {
                            LogUtils.v("FTP", currentStep+"  "+uploadSize);
                            // On the success step, UI work is posted to the main thread: headImg
                            // keeps only the file name, not its path, and the image view shows the
                            // local file.
                            if(currentStep.equals("ftp文件上传成功")) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        closeProgressDialog("uploadImage");

                                        LsToast.show(getActivity(), "头像已上传");
                                        headImg = file.getName();
                                        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                                        iv_photoView.setImageBitmap(bitmap);
                                        Log.e("Frag_Menu_AccChangeInfo", "FTP UPLOAD file path="+file.getPath());

                                    }
                                });

                            } else if (currentStep.equals("ftp文件上传失败")){
                                // On the failure step only the progress dialog is closed, with no
                                // toast.
                                closeProgressDialog("uploadImage");

                            }
                        }
                    });

                } catch (IOException e) {
                    // An IOException from the upload posts the dialog close and a failure toast to
                    // the main thread.
                    e.printStackTrace();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog("uploadImage");
                            LsToast.show(getActivity(), "头像上传失败");
                        }
                    });
                }
            };
        };
        thread.start();
    }

    /**
     * These values are set by the code that creates this fragment before it is shown and are read
     * on view creation and on confirm.
     */
    public String getRegisPhone() {
        return regisPhone;
    }

    public void setRegisPhone(String regisPhone) {
        this.regisPhone = regisPhone;
    }

    public String getRegisPassword() {
        return regisPassword;
    }

    public void setRegisPassword(String regisPassword) {
        this.regisPassword = regisPassword;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }
}
