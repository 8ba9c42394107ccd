/*
 * Lists several users, passed in as a serialized list under "data", and lets the viewer send a
 * friend request to any of them from that row's button. The inner adapter binds each FriendBean to
 * a recycled row through ViewHolder. Every bind calls loadUserPhoto, which either hands a URL or
 * cached file to Picasso or starts at most one running FTP download per file name, tracked in
 * urlLoadingMap. A request shows the "addFriend" progress dialog, and readMsg closes it when the
 * reply is decoded; only code 0x10 stores a success flag and leaves the screen.
 */
package com.pelsatra.ruicher.fragment.messagecenter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.utils.FileUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.model.FriendBean;
import com.pelsatra.ruicher.net.controller.CommonController;
import com.pelsatra.ruicher.net.controller.FriendManagerController;
import com.pelsatra.ruicher.net.tcp.DecodeListener;
import com.pelsatra.ruicher.util.CircleTransform;
import com.pelsatra.ruicher.util.FtpUtil;
import com.pelsatra.ruicher.util.OtherLoginUserUtils;
import com.pelsatra.ruicher.util.SharedPreferencesUtil;
import com.pelsatra.ruicher.util.UserAddressManager;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.RcTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class Frag_AddFriend_ListDetail extends BaseFragment implements View.OnClickListener{

    @InjectView(R.id.frag_friend_listview)
    ListView listView;


    ListFriendAdapter adapter;

    /**
     * Maps icon file names to themselves while their FTP download is running. It is created lazily
     * on the first download and is synchronized because entries are removed inside the download
     * callback, which is started on a worker thread.
     */
    private Map<String,String> urlLoadingMap=null;
    public static Frag_AddFriend_ListDetail newInstance(Bundle args) {
        Frag_AddFriend_ListDetail f = new Frag_AddFriend_ListDetail();
        f.setArguments(args);
        return f;
    }

    /**
     * Missing arguments toast the user to search and go back; onCoreViewCreated checks the bundle
     * again, so no adapter is set in that case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle == null){
            LsToast.show(mContext.getString(R.string.qingsousuotianjiayonghu));
            onBack();
        }

    }

    @Override
    public View onCoreCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View  v = inflater.inflate(R.layout.frag_friend_add_list, container, false);

        return  v;
    }

    @Override
    public void onCoreViewCreated(View view, Bundle savedInstanceState) {
        initTitle();
        Bundle bundle = getArguments();
        if(bundle != null) {
            // The list is taken as is from the arguments; getCount calls size on it, so it must
            // not be null once the adapter is attached.
            List<FriendBean> myFriends =(List<FriendBean>) bundle.getSerializable("data");
            adapter = new ListFriendAdapter(myFriends);
            listView.setAdapter(adapter);
        }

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




    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.app_left:
                onBack();
                break;
        }

    }

    public static  class ViewHolder{
        ImageView iv_photo;
        ImageView iv_sex;
        RcTextView tv_nick;
        RcTextView tv_account;
        RcTextView tv_city;
        RcButton  btn_confirm;
    }

    /**
     * Holds the caller's list without copying it; the position doubles as the item id.
     */
    public class ListFriendAdapter extends BaseAdapter{

        List<FriendBean>  myList;
        public ListFriendAdapter(List<FriendBean> myFriends){
            this.myList =  myFriends;
        }
        @Override
        public int getCount() {
            return myList.size();

        }

        @Override
        public Object getItem(int position) {
            return myList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            // A new row is inflated, and its child views are looked up once and kept in a
            // ViewHolder tag. A recycled row reuses that holder, so every field below must be set
            // again for the new position.
            if(convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.frag_friend_add_list_item,null);
                viewHolder = new ViewHolder();
                viewHolder.iv_photo = (ImageView)convertView.findViewById(R.id.iv_add1_photo);

                viewHolder.iv_sex = (ImageView)convertView.findViewById(R.id.iv_add1_sex);
                viewHolder.tv_nick = (RcTextView)convertView.findViewById(R.id.tv_add1_name);
                viewHolder.tv_account = (RcTextView)convertView.findViewById(R.id.tv_add1_acc);
                viewHolder.tv_city = (RcTextView)convertView.findViewById(R.id.tv_add1_city);

                viewHolder.btn_confirm =  (RcButton)convertView.findViewById(R.id.btn_add1_send);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
          // Binding runs each time a row is shown, including after notifyDataSetChanged, so
          // loadUserPhoto is called again for the same icon once its download is done.
          FriendBean  item =  myList.get(position);
          loadUserPhoto(item.getIcon(), viewHolder.iv_photo);
          viewHolder.tv_nick.setText(item.getNickName());
          UserAddressManager userAddressManager = new UserAddressManager();
          String cityStr = userAddressManager.getAreaContext(getActivity(), item.getCity());
          viewHolder.tv_city.setText(cityStr);
          viewHolder.tv_account.setText(item.getFriendAccount());
          OtherLoginUserUtils.accountUseIcon(item.getFriendAccount(),item.getType(), viewHolder.tv_account);

            // Same rule as the single detail page: the value is 1 unless the sex string parses.
            // Then 2 shows the woman icon and anything else the man icon; a null sex fails to
            // parse and stays 1.
            int sex = 1;
            try {
                sex = Integer.parseInt(item.getSex());
            }catch(Exception e){

            }
            if(sex == 1){
                viewHolder.iv_sex.setImageResource(R.mipmap.friend_man);
            }else if(sex == 2){
                viewHolder.iv_sex.setImageResource(R.mipmap.friend_woman);
            }else{
                viewHolder.iv_sex.setImageResource(R.mipmap.friend_man);
            }

            // The click listener is replaced on every bind so that a recycled button sends the
            // request for the row it now shows.
            final     FriendBean itemf =item;
            viewHolder.btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendFriendRequest(itemf.getFriendAccount(),itemf.getAcctid());
                }
            });
            return convertView;
        }

        /**
         * Unlike the single detail page, this sends the account id together with the account and
         * the time in seconds, narrowed to int.
         */
        private void sendFriendRequest(String  friendAccount,int friendAcctid){
            int occurTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000);

            showProgressDialog("addFriend");
            FriendManagerController.addFriends(friendAccount,friendAcctid, occurTime);
        }

    }




    /**
     * Same handling as the detail page: a byte array is decoded and the dialog closes on every
     * path. Only code 0x10 saves the flag and goes back, which leaves the whole list.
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

    /**
     * The name is written into the view's tag first and is replaced by the full local path when a
     * download is needed. The handler compares against that path to tell whether the view still
     * belongs to the same row.
     */
    public void loadUserPhoto(String photoUrl, final ImageView imageView){
        final ImageView finalImg =imageView;
        final String fileName = photoUrl;
        final String  localPath = RuicherConfig.FILE_USER_PHOTO;
        finalImg.setTag(fileName);
        if (fileName.contains("http://") || fileName.contains("https://")) {

            Picasso.with(RuicherApplication.getInstance()).load(fileName).transform(new CircleTransform()).placeholder(R.mipmap.reg_photo)
                    .error(R.mipmap.reg_photo).into(imageView);

        } else {
            // A name with a .. segment is never joined to the photo directory; the row keeps the
            // default picture.
            if (!isNameInPhotoDir(fileName)) {
                finalImg.setImageResource(R.mipmap.reg_photo);
                return;
            }
            final String serverPath = RuicherConfig.FTP_PATH;
            final String localPhotoPath = localPath + File.separator + fileName;
            if(FileUtils.isFileExist(localPhotoPath)){
                File imgLocalFile = new File(localPhotoPath);
                imageView.setImageResource(R.mipmap.reg_photo);
                // Files of 0 or 1 byte are not decoded, and the row keeps the default picture.
                if(imgLocalFile.length() > 1){
                    Picasso.with(getActivity()).load(imgLocalFile).transform(new CircleTransform()).placeholder(R.mipmap.reg_photo)
                            .error(R.mipmap.reg_photo).into(imageView);
                }else{
                    finalImg.setImageResource(R.mipmap.reg_photo);
                }


            }else{
                // Bound to the looper of the thread calling loadUserPhoto, so the picture is
                // applied there after the download thread posts message 1.
                Handler handler = new Handler() {
                    public void handleMessage(Message message) {
                        switch (message.what) {
                            case 1:
                                Log.e("Adapter_MainMessage", "============loadUserPhoto handler imageView load=============="+ localPhotoPath+ ":"+finalImg.getTag().toString()+";"+finalImg.getId());
                                // If a recycled view was retagged for another row during the
                                // download, the file is not put on it. notifyDataSetChanged still
                                // runs, so every row is bound again and picks up the now cached
                                // file from disk.
                                if(finalImg.getTag().toString().equals(localPhotoPath)){
                                    File imgLocalFile = new File(localPhotoPath);

                                    Picasso.with(mContext).load(imgLocalFile).transform(new CircleTransform()).placeholder(R.mipmap.reg_photo)
                                            .error(R.mipmap.reg_photo).into(finalImg);
                                    Log.e("Adapter_MainMessage", "============loadUserPhoto handler imageView load=============="+ localPhotoPath);

                                }
                                // For example, two rows share the icon p.png. The second finds
                                // p.png already in the map and starts nothing; this refresh then
                                // binds both rows again, and each finds the local file.
                                adapter.notifyDataSetChanged();
                                break;

                        }
                    }
                };
                finalImg.setImageResource(R.mipmap.reg_photo);

                finalImg.setTag(localPhotoPath);
                Log.e("Adapter_MainMessage", "============loadUserPhoto handler imageView set tag=============="+ finalImg.getId());

                if(urlLoadingMap == null){
                    urlLoadingMap =Collections.synchronizedMap(new HashMap<String,String>());
                }

                // Skip starting a second download for a file already being fetched
                String downLoadUrl= urlLoadingMap.get(fileName);
                if(downLoadUrl == null) {
                    // The listener removes the entry on either result string, so a later bind can
                    // try again after a failed download.
                    urlLoadingMap.put(fileName, fileName);
                    Thread th = new Thread() {
                        public void run() {
                            FtpUtil fu = new FtpUtil();
                            FileUtils.creatSDDir(localPath);
                            try {

                                fu.downloadSingleFile(serverPath, localPath
                                                + File.separator, fileName,
                                        new FtpUtil.DownLoadProgressListener() {
                                            @Override
                                            public void onDownLoadProgress(String currentStep,
                                                                           long downProcess, File file) {
                                                // The entry is cleared before message 1 is posted,
                                                // so the map no longer holds this name when the
                                                // handler's refresh binds the rows again.
                                                if (currentStep.equals("ftp文件下载成功")) {
                                                    urlLoadingMap.remove(fileName);
                                                    Message msg = handler.obtainMessage();
                                                    msg.what = 1;
                                                    msg.sendToTarget();

                                                }else if (currentStep.equals("ftp文件下载失败")) {
                                                    urlLoadingMap.remove(fileName);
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

    }

    /**
     * Rejects any name with a segment equal to .. between / or \ separators: ../x.png gives false,
     * while x.png gives true.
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
