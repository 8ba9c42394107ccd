/*
 * Shows one user found by a search, using values passed in the fragment arguments, and lets the
 * viewer send that user a friend request. onCreate copies the arguments into fields, and
 * onCoreViewCreated fills the title, labels and sex icon from them and starts the avatar load. The
 * confirm button sends the request under an "addFriend" progress dialog. The reply arrives through
 * readMsg, which closes that dialog and, on return code 0x10, stores a flag in shared preferences
 * and leaves the screen. Avatars come from a web URL, from a cached local file, or from an FTP
 * download on a worker thread.
 */
package com.pelsatra.ruicher.fragment.messagecenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.FileUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.net.controller.CommonController;
import com.pelsatra.ruicher.net.controller.FriendManagerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.CircleTransform;
import com.pelsatra.ruicher.util.FtpUtil;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.UserAddressManager;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.RcTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;

import roboguice.inject.InjectView;

public class Frag_AddFriend_Detail extends BaseFragment implements View.OnClickListener{

    @InjectView(R.id.iv_add1_photo)
    ImageView iv_photo;
    @InjectView(R.id.iv_add1_sex)
    ImageView iv_sex;
    @InjectView(R.id.tv_add1_name)
    RcTextView tv_nick;
    @InjectView(R.id.tv_add1_acc)
    RcTextView tv_account;
    @InjectView(R.id.tv_add1_city)
    RcTextView tv_city;
    @InjectView(R.id.btn_add1_send)
    RcButton  btn_confirm;

    String  friendAccount;
    String  nickName;
    int    sex;
    String  iconName;
    String  city;
    public static Frag_AddFriend_Detail newInstance(Bundle args) {
        Frag_AddFriend_Detail f = new Frag_AddFriend_Detail();
        f.setArguments(args);
        return f;
    }

    /**
     * Without arguments there is nothing to show, so a toast asks the user to search and the
     * fragment goes back; the fields then stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            friendAccount = bundle.getString("friendAccount");
            nickName = bundle.getString("nickName");
            iconName = bundle.getString("iconName");
            city = bundle.getString("city");
            // Sex defaults to 1 and is replaced only when the "sex" string parses as an int, so a
            // missing value or "abc" keeps 1 while "2" becomes 2.
            sex=1;
            String  strSex = bundle.getString("sex");
            if(!TextUtils.isEmpty(strSex)) {
                try {
                    sex = Integer.parseInt(strSex);
                }catch(Exception e){
                }
            }
        }else{
            LsToast.show(mContext.getString(R.string.qingsousuotianjiayonghu));
            onBack();
        }

    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View  v = inflater.inflate(R.layout.frag_friend_detail, container, false);

        return  v;
    }

    /**
     * initData needs the fields set in onCreate; the photo is loaded last from iconName, which may
     * be null.
     */
    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        initTitle();
        initData();
        btn_confirm.setOnClickListener(this);
        loadUserPhoto(iconName, iv_photo);
    }


    private void  initTitle(){
        setTitle(mContext.getString(R.string.tianjiahaoyou));
        setTitleRightVisiable(false, mContext.getString(R.string.sure));
        setTitleLeftVisiable(true, mContext.getString(R.string.btn_back));
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        Drawable left =getActivity().getResources().
                getDrawable(R.mipmap.reg_top_left);
        titleLeft.setCompoundDrawablesWithIntrinsicBounds(left, null, null, null);
        titleRight.setCompoundDrawables(null, null, null, null);
    }



    /**
     * The city code is turned into display text by UserAddressManager; sex 2 picks the woman icon,
     * and every other value, such as 0 or 3, picks the man icon.
     */
    private void initData(){
        tv_nick.setText(nickName);
        UserAddressManager userAddressManager = new UserAddressManager();
        String cityStr = userAddressManager.getAreaContext(getActivity(), city);
        tv_city.setText(cityStr);
        tv_account.setText(friendAccount);
        if(sex == 1){
            iv_sex.setImageResource(R.mipmap.friend_man);
        }else if(sex == 2){
            iv_sex.setImageResource(R.mipmap.friend_woman);
        }else{
            iv_sex.setImageResource(R.mipmap.friend_man);
        }
        btn_confirm.setOnClickListener(this);
    }




    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.app_left:
                onBack();
                break;
            case R.id.btn_add1_send:
                // Seconds since the epoch, narrowed to int: for example, 1,700,000,000,000 ms
                // becomes 1,700,000,000, which is below the int maximum of 2,147,483,647.
                int occurTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);

                // The dialog key "addFriend" must match the one readMsg closes on success, on
                // error or on an exception.
                showProgressDialog("addFriend");
                FriendManagerController.addFriends(friendAccount,occurTime);

                break;
        }

    }

    /**
     * msg must be a byte array; anything else throws ClassCastException, which the catch turns
     * into a closed dialog and a toast. Only code 0x10 records the success flag and goes back;
     * other codes just close the dialog and stay on the screen.
     */
    @Override
    public void readMsg(Object msg) {
        try {
            CommonController.sendNetworkRetCode((byte []) msg, new DecodeListener() {
                @Override
                public void onSuccess(Object o) {
                    closeProgressDialog("addFriend");
                    if (o instanceof Integer) {
                        int  code = (Integer) o;
                        if(code == 0x10){

                            SharedPreferencesUtil.saveData(getActivity(), "frag_friend_detail_success", "true");
                            onBack();
                        }
                    }
                }
                @Override
                public void onError(Object o) {
                    closeProgressDialog("addFriend");
                }
            });
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
            closeProgressDialog("addFriend");
            LsToast.show(e.getLocalizedMessage());
        }
    }

    public void loadUserPhoto(String photoUrl, final ImageView imageView){
        final String fileName = photoUrl;
        final String  localPath = RuicherConfig.FILE_USER_PHOTO;
        if (fileName == null) {
            imageView.setImageResource(R.mipmap.reg_photo);
            return;
        }
        if (fileName.contains("http://") || fileName.contains("https://")) {

            Picasso.with(RuicherApplication.getInstance()).load(fileName).transform(new CircleTransform()).placeholder(R.mipmap.reg_photo)
                    .error(R.mipmap.reg_photo).into(imageView);

        } else {
            // A name with a .. segment is refused before it is joined onto the local photo
            // directory, and only the default picture is shown.
            if (!isNameInPhotoDir(fileName)) {
                imageView.setImageResource(R.mipmap.reg_photo);
                return;
            }
            final String serverPath = RuicherConfig.FTP_PATH;
            final String localPhotoPath = localPath + File.separator + fileName;
            if(FileUtils.isFileExist(localPhotoPath)){
                File imgLocalFile = new File(localPhotoPath);
                imageView.setImageResource(R.mipmap.reg_photo);
                // A file of 0 or 1 byte is treated as unusable and the default picture stays; a
                // longer file is decoded by Picasso into a circle.
                if(imgLocalFile.length() > 1){
                    Picasso.with(getActivity()).load(imgLocalFile).transform(new CircleTransform()).placeholder(R.mipmap.reg_photo)
                            .error(R.mipmap.reg_photo).into(imageView);
                }else{
                    imageView.setImageResource(R.mipmap.reg_photo);
                }


            }else{
                // Created on the calling thread, this Handler runs handleMessage on that thread's
                // looper, so the bitmap is set there rather than on the download thread.
                Handler handler = new Handler() {
                    public void handleMessage(Message message) {
                        switch (message.what) {
                            case 1:
                                // The tag set just before the download starts must still equal
                                // this path; if the view has been given another tag since, the
                                // downloaded file is not shown here.
                                if(imageView.getTag().toString().equals(localPhotoPath)){
                                    Bitmap bm = BitmapFactory.decodeFile(localPhotoPath);
                                   imageView.setImageBitmap(bm);


                                }
                                break;

                        }
                    }
                };
                imageView.setImageResource(R.mipmap.reg_photo);
                imageView.setTag(localPhotoPath);
                Thread th = new Thread() {
                    public void run() {
                        FtpUtil fu = new FtpUtil();
                        // The photo directory is created before downloading; download exceptions
                        // are only printed, which leaves the default picture in place.
                        FileUtils.creatSDDir(localPath);
                        try {

                            fu.downloadSingleFile(serverPath, localPath
                                            + File.separator, fileName,
                                    new FtpUtil.DownLoadProgressListener() {
                                        @Override
                                        public void onDownLoadProgress(String currentStep,
                                                                       long downProcess, File file) {
                                            // Only the progress step equal to this literal posts
                                            // message 1; every other step is ignored.
                                            if (currentStep.equals("ftp文件下载成功")) {
                                                Message msg = handler.obtainMessage();
                                                msg.what = 1;
                                                msg.sendToTarget();

                                            }

                                        }

                                    });
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                };
                th.start();

            }
        }

    }

    /**
     * Splits on both / and \ and returns false if any segment is exactly ..; for example,
     * a/../b.png fails, while a..b.png and x.png pass.
     */
    private static boolean isNameInPhotoDir(String name) {
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }

}
