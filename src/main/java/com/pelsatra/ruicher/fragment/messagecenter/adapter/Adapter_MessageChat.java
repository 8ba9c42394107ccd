/*
 * Binds chat messages to rows, using the right-hand layout for the user's own messages and the
 * left-hand one for the friend's. Each row shows the speaker's avatar, the text with a long-click
 * hook to msgListener, and a send time only when the message comes two minutes or more after the
 * previous one. Avatars come from RcFileUtil's head file or loadUserPhoto, which tries a URL, a
 * local file under FILE_USER_PHOTO, or an FTP download on a worker thread. The download reports
 * back through a Handler.
 */
package com.pelsatra.ruicher.fragment.messagecenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixrelix.core.utils.FileUtils;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.database.model.ChatBean;
import com.pelsatra.ruicher.fragment.messagecenter.Frag_Message_Chat;
import com.pelsatra.ruicher.util.CircleTransform;
import com.pelsatra.ruicher.util.FtpUtil;
import com.pelsatra.ruicher.util.RcFileUtil;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.view.RcTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class Adapter_MessageChat extends BaseAdapter
{
    List<ChatBean> listItems;
    private MsgViewClickListener msgListener;
    LayoutInflater inflater;
    /**
     * Fallback avatar for an empty head name; only the second constructor sets it, so it stays 0
     * with the first.
     */
    private int imgId;
    Context context;

    /**
     * Two minutes in milliseconds (2 * 60 * 1000 = 120000), the gap at or above which a row shows
     * its time.
     */
    final int durationTime = 2 * 60 * 1000;
    /**
     * Head image names for the user and the friend; only the first constructor sets them.
     */
    String friendHead,userHead;
    /**
     * Takes the context and inflater from the fragment's activity, so the fragment must be
     * attached when this runs.
     */
    public Adapter_MessageChat(Frag_Message_Chat frag_message_chat, List<ChatBean> listItems, String friendHead, String userHead) {
        this.listItems = listItems;
        this.friendHead=friendHead;
        this.userHead=userHead;
        this.context = frag_message_chat.getActivity();
        inflater = LayoutInflater.from(frag_message_chat.getActivity());
    }


    /**
     * Sets a fallback avatar but leaves both head names unset.
     */
    public Adapter_MessageChat(Context context, List<ChatBean> listItems, int imgId)
    {
        this.listItems = listItems;
        this.imgId = imgId;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Holder kept as the tag; isMeSaid records which side's layout was inflated.
     */
    public static class ViewHolder
    {
        public RcTextView tv_sendTime, tv_chatContent;
        public ImageView iv_photo;
        public boolean isMeSaid;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers must read listItems directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so a left-side row is
        // never reused for a right-side message.
        ViewHolder viewHolder = new ViewHolder();
        boolean isMe = listItems.get(position).isMeSaid();
        if (isMe) {
            convertView = inflater.inflate(R.layout.frag_friend_chatitemright, null);
        } else {
            convertView = inflater.inflate(R.layout.frag_friend_chatitemleft, null);
        }

        viewHolder.tv_sendTime = (RcTextView) convertView.findViewById(R.id.tv_chat_sendtime);
        viewHolder.tv_chatContent = (RcTextView) convertView.findViewById(R.id.tv_chat_content);
        viewHolder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_chat_userhead);
        viewHolder.isMeSaid = isMe;
        convertView.setTag(viewHolder);

        String iconName;
        if (viewHolder.isMeSaid) {
            iconName=userHead;
        }else{
            iconName=friendHead;
        }
        // An empty name shows imgId. Otherwise a head file from RcFileUtil larger than one byte is
        // loaded, and anything else goes to loadUserPhoto behind the placeholder.
        if(StringUtil.isEmpty(iconName)){
            viewHolder.iv_photo.setImageResource(imgId);
        }else {

            File file = RcFileUtil.getHeadimg(context, iconName);
            if (file.exists() && file.length() > 1) {
                viewHolder.iv_photo.setImageResource(R.mipmap.reg_photo);

                Picasso.with(context)
                        .load(file)
                        .transform(new CircleTransform())
                        .placeholder(R.mipmap.reg_photo)
                        .error(R.mipmap.reg_photo)
                        .into(viewHolder.iv_photo);
            } else {
                viewHolder.iv_photo.setImageResource(R.mipmap.reg_photo);
                loadUserPhoto(iconName, viewHolder.iv_photo);
            }
        }

        // The time shows on the first row and on any row at least 120000 ms after the previous
        // one. A gap of 90000 ms hides it; a gap of 150000 ms shows it.
        if(position>0){
            long thisTime=listItems.get(position).getChatData();
            long lastTime=listItems.get(position-1).getChatData();
            if((thisTime-lastTime)<durationTime){
                viewHolder.tv_sendTime.setVisibility(View.GONE);
            }else{
                viewHolder.tv_sendTime.setVisibility(View.VISIBLE);

                viewHolder.tv_sendTime.setText(StringUtil.friendly_time(listItems.get(position).getChatData()));
            }
        }else{
            viewHolder.tv_sendTime.setVisibility(View.VISIBLE);

            viewHolder.tv_sendTime.setText(StringUtil.friendly_time(listItems.get(position).getChatData()));
        }

        viewHolder.tv_chatContent.setText(listItems.get(position).getContent());
        viewHolder.tv_chatContent.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Forwards the long click when a listener is set; returning false leaves the event
                // unconsumed.
                if(msgListener != null)
                    msgListener.onLongClick(v);
                return false;
            }
        });
        return convertView;
    }

    public MsgViewClickListener getMsgListener()
    {
        return msgListener;
    }

    public void setMsgListener(MsgViewClickListener msgListener)
    {
        this.msgListener = msgListener;
    }

    public interface MsgViewClickListener
    {
        void onLongClick(View v);
    }
    /**
     * Unlike the list adapter's version, this one sets no tag on the URL or existing-file paths
     * and keeps no record of running downloads. Each call for a missing file therefore starts its
     * own FTP thread.
     */
    public void loadUserPhoto(String iconName,final ImageView imageView) {
        String path = RuicherConfig.FILE_USER_PHOTO;
        final String fileName = iconName;

        if(fileName.contains("http://")||fileName.contains("https://")){
            // 网络加载图片
            Picasso.with(RuicherApplication.getInstance())
                    .load(fileName)
                    .transform(new CircleTransform())
                    .placeholder(R.mipmap.reg_photo)
                    .error(R.mipmap.reg_photo)
                    .into(imageView);
        }else{
            // 本地加载图片
            final String ftpPath = RuicherConfig.FTP_PATH;
            final String localPhotoPath = path + File.separator + fileName;
            // A file of one byte or less counts as missing here and is downloaded again.
            if(FileUtils.isFileExist(localPhotoPath) && new File(localPhotoPath).length() > 1) {
                // 图片文件存在
                File file = new File(localPhotoPath);
                imageView.setImageResource(R.mipmap.reg_photo);
                if(file.length() > 1) {
                    Picasso.with(context)
                            .load(file)
                            .transform(new CircleTransform())
                            .placeholder(R.mipmap.reg_photo)
                            .error(R.mipmap.reg_photo)
                            .into(imageView);
                } else {
                    imageView.setImageResource(R.mipmap.reg_photo);
                }
            } else {
                // Bound to the calling thread's looper. On success it decodes the file straight
                // into the view, but only if the view's tag still holds this path.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            if (imageView.getTag().toString().equals(localPhotoPath)) {
                                Bitmap bm= BitmapFactory.decodeFile(localPhotoPath);
                                imageView.setImageBitmap(bm);
                            }
                        }
                    }
                };

                imageView.setImageResource(R.mipmap.reg_photo);
                // The tag is set before the thread starts, so the handler can tell whether a later
                // call has pointed this view elsewhere.
                imageView.setTag(localPhotoPath);

                new Thread() {
                    @Override
                    public void run() {
                        FtpUtil ftpUtil = new FtpUtil();
                        FileUtils.creatSDDir(path);
                        try {
                            ftpUtil.downloadSingleFile(ftpPath, path + File.separator, fileName, new FtpUtil.DownLoadProgressListener() {
                                @Override
                                public void onDownLoadProgress(String currentStep, long downProcess, File file) {
                                    // Only the success step posts a message; failures and
                                    // exceptions leave the placeholder in place.
                                    if (currentStep.equals("ftp文件下载成功")) {
                                        Message msg = handler.obtainMessage();
                                        msg.what = 1;
                                        msg.sendToTarget();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }
}
