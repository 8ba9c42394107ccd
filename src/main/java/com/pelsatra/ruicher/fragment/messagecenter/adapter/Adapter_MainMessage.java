/*
 * Backs the message-center list, where each row is either a reservation request (type 1) with
 * agree and refuse buttons and a photo, or a friend entry with nick, account, time and accept and
 * ignore buttons. Clicks go to MsgCenterTabControl. Rows are read from listItems, which starts as
 * the caller's list and is replaced by the search filter's result. User photos come from a URL, a
 * local file, or an FTP download on a worker thread. Each download is tracked by file name in
 * urlLoadingMap and reports back through a Handler that checks the ImageView tag before drawing.
 */
package com.pelsatra.ruicher.fragment.messagecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrelix.core.utils.FileUtils;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.activity.PhotoViewActivity;
import com.pelsatra.ruicher.config.RuicherApplication;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.entitys.MsgCenterItemBean;
import com.pelsatra.ruicher.fragment.messagecenter.MsgCenterTabControl;
import com.pelsatra.ruicher.util.CircleTransform;
import com.pelsatra.ruicher.util.FtpUtil;
import com.pelsatra.ruicher.util.StringUtil;
import com.pelsatra.ruicher.util.Utils;
import com.pelsatra.ruicher.view.RcButton;
import com.pelsatra.ruicher.view.RcImageView;
import com.pelsatra.ruicher.view.RcTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Adapter_MainMessage extends BaseAdapter
{
    /**
     * Set on each getView call from the parent's context; showImage and the download handler use
     * it, so they need at least one row bound first.
     */
    private Context mContext;
    /**
     * Rows currently shown: at first the caller's own list object, later the list returned by the
     * filter in publishResults.
     */
    private List<MsgCenterItemBean> listItems;
    /**
     * Filter output; performFiltering fills a new list on every run.
     */
    private List<MsgCenterItemBean> mFilteredArrayList;
    /**
     * Search source for the filter; performFiltering fills it once and never refreshes it.
     */
    private List<MsgCenterItemBean> souceData;
    private SearchFilter filter;
    /**
     * Created on the first download; maps an icon file name to itself while its FTP download runs.
     * It is synchronized because worker threads remove entries.
     */
    private Map<String,String> urlLoadingMap=null;

    private MsgCenterTabControl msgCenterTabControl;
    /**
     * Stores the given list as-is without copying it, so items the caller adds show after the next
     * notifyDataSetChanged.
     */
    public Adapter_MainMessage(MsgCenterTabControl msgCenterTabControl, List<MsgCenterItemBean> listItems)
    {
        this.msgCenterTabControl = msgCenterTabControl;
        this.listItems = listItems;
        mFilteredArrayList = new ArrayList<MsgCenterItemBean>();
        souceData = new ArrayList<MsgCenterItemBean>();
    }

    /**
     * Holder kept as the row view's tag; the fields from panelRev on belong to the reservation
     * panel, the rest to the friend panel.
     */
    public final class ListItemView
    {
        RcImageView iv_photo;
        ImageView iv_point,iv_isonline;
        RcTextView tv_nick;
        RcTextView tv_account;
        RcButton btn_accept, btn_ignore;
        RcTextView tv_time;
        LinearLayout panelMsg;

        LinearLayout panelRev;
        Button btnAgree;
        Button btnRefuse;
        TextView textMsg;
        TextView textRemark;
        ImageView img;
    }

    /**
     * Creates the filter on first request and returns the same instance afterwards.
     */
    public Filter getFilter()
    {
        if (filter == null)
        {
            filter = new SearchFilter();
        }
        return filter;
    }

    @Override
    public int getCount()
    {
        return listItems.size();
    }

    @Override
    public Object getItem(int i)
    {
        return listItems.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Notifies first, then drops each later item whose getFriendAcctId equals, by ==, that of
        // an item already kept; ids 5, 7, 5 leave 5, 7. The scan compares each item with every
        // kept one.
        super.notifyDataSetChanged();

        List<MsgCenterItemBean> listTmp = new ArrayList<>();
        for (final MsgCenterItemBean msgCenterItemBean : this.listItems)
        {
            boolean has = false;
            for (final MsgCenterItemBean sm : listTmp)
            {
                if (msgCenterItemBean.getFriendAcctId() == sm.getFriendAcctId())
                {
                    has = true;
                    break;
                }
            }

            if (!has)
            {
                listTmp.add(msgCenterItemBean);
            }
        }

        // Duplicates are dropped in place, so the caller's list stays the one shown.
        this.listItems.retainAll(listTmp);
    }

    /**
     * Binds one row, reusing the inflated view and its holder when the list passes a recycled
     * view. Each branch sets the visibility of both panels and the buttons, so a recycled row
     * never keeps the layout of its previous type.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup)
    {
        final Context context = viewGroup.getContext();
        mContext = context;
        ListItemView holder = null;
        // Read up front but used only in the friend branch, where it goes to loadUserPhoto.
        String iconName = listItems.get(position).getIcon();

        if (view == null)
        {
            holder = new ListItemView();
            view = LayoutInflater.from(context).inflate(R.layout.listview_item_message, null);
            holder.iv_photo = (RcImageView) view.findViewById(R.id.iv_message_photo);
            holder.iv_point = (ImageView) view.findViewById(R.id.iv_message_point);
            holder.tv_nick = (RcTextView) view.findViewById(R.id.tv_message_nick);
            holder.tv_account = (RcTextView) view.findViewById(R.id.tv_message_condition);
            holder.btn_accept = (RcButton) view.findViewById(R.id.btn_meesage_accept);
            holder.btn_ignore = (RcButton) view.findViewById(R.id.btn_message_ignore);
            holder.tv_time = (RcTextView) view.findViewById(R.id.tv_message_time);
            holder.iv_isonline = (ImageView) view.findViewById(R.id.iv_isonline);

            holder.panelMsg = (LinearLayout) view.findViewById(R.id.iv_message_friend_panel);
            holder.panelRev = (LinearLayout) view.findViewById(R.id.iv_message_reservation_panel);
            holder.btnAgree = (Button) view.findViewById(R.id.item_bespeak_agree_btn);
            holder.btnRefuse = (Button) view.findViewById(R.id.item_bespeak_refuse_btn);
            holder.textMsg = (TextView) view.findViewById(R.id.item_bespeak_msg_text);
            holder.textRemark = (TextView) view.findViewById(R.id.item_bespeak_remark_text);
            holder.img = (ImageView) view.findViewById(R.id.item_bespeak_msg_img);

            view.setTag(holder);
            Log.e("Adapter_MainMessage", "============getView==============" + holder.iv_photo.getId());
        } else
        {
            holder = (ListItemView) view.getTag();
        }

        // Type 1 is a reservation push; any other type is drawn as a friend entry.
        if (listItems.get(position).getType() == 1) //预约推送
        {
            holder.iv_isonline.setVisibility(View.GONE);
            holder.btn_accept.setVisibility(View.VISIBLE);
            holder.btn_ignore.setVisibility(View.VISIBLE);
            holder.tv_time.setVisibility(View.GONE);

            holder.panelMsg.setVisibility(View.GONE);
            holder.panelRev.setVisibility(View.VISIBLE);

            holder.textMsg.setText(listItems.get(position).getMsg());
            holder.textRemark.setText(listItems.get(position).getRemark());

            final int pos = position;
            // Listeners are rebuilt on each bind, so a recycled row acts on its current position.
            // Agree sends status 2 and refuse status 3, with the item's reservation id, mac and
            // channel number.
            holder.btnAgree.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 接受预约请求
                    msgCenterTabControl.sendReservation(listItems.get(pos).getReservationId(), 2,
                            listItems.get(pos).getMac(),listItems.get(pos).getChannelNum());
                }
            });

            holder.btnRefuse.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // 拒绝预约请求
                    msgCenterTabControl.sendReservation(listItems.get(pos).getReservationId(), 3,
                            listItems.get(pos).getMac(),listItems.get(pos).getChannelNum());
                }
            });

            // The image name is stored as the view's tag; on click it becomes a path under
            // FILE_RESERVATION_PHOTO and opens in the photo viewer.
            if (!StringUtil.isEmpty(listItems.get(position).getImgName()))
            {
                Utils.loadPhoto(holder.img, listItems.get(position).getImgName());
                holder.img.setVisibility(View.VISIBLE);

                holder.img.setTag(listItems.get(position).getImgName());

                holder.img.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String url = v.getTag().toString();
                        String fileName = url;
                        String path = RuicherConfig.FILE_RESERVATION_PHOTO;

                        String localPhotoPath = path + File.separator + fileName;

                        showImage(localPhotoPath);
                    }
                });
            } else
            {
                // Without an image name a default picture is still shown, and a click only shows a
                // toast.
                holder.img.setVisibility(View.VISIBLE);
                holder.img.setImageResource(R.mipmap.loading_default);
                holder.img.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        LsToast.show("没有上传图片");
                    }
                });
            }

        }
        else
        {
            holder.panelMsg.setVisibility(View.VISIBLE);
            holder.panelRev.setVisibility(View.GONE);

            // Placeholder first, so a recycled row does not keep showing the previous user's photo
            // while the new one loads.
            holder.iv_photo.setImageResource(R.mipmap.reg_photo);
            Log.e("listItemView", holder.iv_photo.getId() + ":" + holder.iv_photo.toString());
            loadUserPhoto(iconName, holder.iv_photo);
            holder.tv_nick.setText(listItems.get(position).getNick());

            String account = listItems.get(position).getAccount();
            // Accounts longer than 15 characters show their first 15 plus an ellipsis; a
            // 20-character account loses its last 5.
            if (account.length() > 15)
            {
                account = account.substring(0, 15) + "...";
            }
            holder.tv_account.setText(account);

            // A time string starting with 1970- is shown blank.
            if (listItems.get(position).getTime().startsWith("1970-"))
            {
                holder.tv_time.setText("");
            } else
            {
                holder.tv_time.setText(listItems.get(position).getTime());
            }
            boolean isFriend = listItems.get(position).isFriendList();
            if (isFriend)
            {
                // Stays 0, which is treated as offline, if reading the online state throws.
                int ifOnline = 0;
                try
                {
                    ifOnline = listItems.get(position).getIsOnline();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The online indicator is hidden in both branches; only its image is chosen here.
                holder.iv_isonline.setVisibility(View.GONE);
                if (ifOnline == 1)
                {
                    holder.iv_isonline.setImageResource(R.mipmap.icon_message_online);
                } else
                {
                    holder.iv_isonline.setImageResource(R.mipmap.icon_message_offline);
                }
                // Confirmed friends show the time and hide accept and ignore; pending requests do
                // the opposite.
                holder.btn_accept.setVisibility(View.GONE);
                holder.btn_ignore.setVisibility(View.GONE);
                holder.tv_time.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.iv_isonline.setVisibility(View.GONE);
                holder.btn_accept.setVisibility(View.VISIBLE);
                holder.btn_ignore.setVisibility(View.VISIBLE);
                holder.tv_time.setVisibility(View.GONE);
            }
            final int pos = position;
            // Accept passes 1 and ignore passes 2 to sendIsAcceptFriend, together with the friend
            // account id and the row position.
            holder.btn_accept.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    msgCenterTabControl.sendIsAcceptFriend(listItems.get(pos).getFriendAcctId(), 1, pos);
                }
            });

            holder.btn_ignore.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    msgCenterTabControl.sendIsAcceptFriend(listItems.get(pos).getFriendAcctId(), 2, pos);
                }
            });
        }
        return view;
    }

    /**
     * 显示图片内容
     */
    public void showImage(String url)
    {
        List<String> list = new ArrayList<String>();
        list.add(url);
        // Opens PhotoViewActivity with a one-item list under imgs and start position 0, using
        // mContext from the last getView.
        Intent intent = new Intent();
        intent.putExtra("imgs", (Serializable) list);
        intent.putExtra("position", 0);
        intent.setClass(mContext, PhotoViewActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Shows a circular user photo, trying in order a remote URL, an existing local file, and then
     * an FTP download into FILE_USER_PHOTO. The view's tag is set to the URL or local path each
     * time, so a late download result can tell whether the view still belongs to this photo.
     */
    public void loadUserPhoto(String iconName,final ImageView imageView) {
        String path = RuicherConfig.FILE_USER_PHOTO;
        final String fileName = iconName;
        final String eiconName = iconName;
        final ImageView finalImg=imageView;

        if(fileName.contains("http://")||fileName.contains("https://")){
            // 网络加载图片
            imageView.setTag(fileName);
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
            if(FileUtils.isFileExist(localPhotoPath)) {
                // 图片文件存在
                File file = new File(localPhotoPath);
                imageView.setTag(localPhotoPath);
                imageView.setImageResource(R.mipmap.reg_photo);
                // A file of one byte or less is left as the placeholder.
                if(file.length() > 1) {
                    Picasso.with(msgCenterTabControl.getActivity())
                            .load(file)
                            .transform(new CircleTransform())
                            .placeholder(R.mipmap.reg_photo)
                            .error(R.mipmap.reg_photo)
                            .into(imageView);
                } else {
                    imageView.setImageResource(R.mipmap.reg_photo);
                }
            } else {
                // Bound to the looper of the thread calling this method, so the download thread
                // can post its result back to it.
                final Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // BaseAdapter's notifyDataSetChanged is called directly here, so the
                        // duplicate trimming in this class's override does not run.
                        if (msg.what == 1) {
                            Log.e("Adapter_MainMessage", "============loadUserPhoto handler imageView load==============" + localPhotoPath + ":"+ finalImg.getTag().toString()+";"+finalImg.getId());
                            // Skips drawing if the row was recycled for another photo during the
                            // download.
                            if (finalImg.getTag().toString().equals(localPhotoPath)) {
                                File file = new File(localPhotoPath);
                                Picasso.with(mContext)
                                        .load(file)
                                        .transform(new CircleTransform())
                                        .placeholder(R.mipmap.reg_photo)
                                        .error(R.mipmap.reg_photo)
                                        .into(finalImg);
                                Log.e("Adapter_MainMessage", "============loadUserPhoto handler imageView load==============" + localPhotoPath);
                            }
                            // Rebinding lets other rows waiting for the same file pick it up.
                            Adapter_MainMessage.super.notifyDataSetChanged();
                        }
                    }
                };

                // Placeholder and tag are set before the download starts, so the handler's tag
                // check compares against this path.
                finalImg.setImageResource(R.mipmap.reg_photo);
                finalImg.setTag(localPhotoPath);
                Log.e("Adapter_MainMessage","============loadUserPhoto handler imageView set tag==============" + finalImg.getId());
                if(urlLoadingMap==null) {
                    urlLoadingMap=Collections.synchronizedMap(new HashMap<String,String>());
                }
                String downLoadUrl=urlLoadingMap.get(fileName);
                // Only the first bind of a file name starts a download; later binds wait for the
                // rebind after success. The entry is removed on success, failure or exception, so
                // a failed file is tried again on a later bind.
                if(downLoadUrl==null){
                    urlLoadingMap.put(fileName,fileName);
                    new Thread() {
                        @Override
                        public void run() {
                            FtpUtil ftpUtil = new FtpUtil();

                            // Makes sure the photo directory exists before downloading into it.
                            FileUtils.creatSDDir(path);
                            try {
                                ftpUtil.downloadSingleFile(ftpPath, path + File.separator, fileName, new FtpUtil.DownLoadProgressListener() {
                                    @Override
                                    public void onDownLoadProgress(String currentStep, long downProcess, File file) {
                                        // Progress arrives as step strings; only the success
                                        // string triggers a redraw.
                                        if (currentStep.equals("ftp文件下载成功")) {
                                            urlLoadingMap.remove(eiconName);
                                            Message msg = handler.obtainMessage();
                                            msg.what = 1;
                                            msg.sendToTarget();
                                        }else if(currentStep.equals("ftp文件下载失败")){
                                            urlLoadingMap.remove(eiconName);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                urlLoadingMap.remove(eiconName);
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Keeps items whose getExtAccount or getNick contains the constraint. Android runs
     * performFiltering on a worker thread and publishResults on the UI thread.
     */
    class SearchFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults filterResults = new FilterResults();

            // Copies listItems only while souceData is empty. Later runs search that first copy
            // even after listItems has become a filtered result.
            if ((listItems != null) && (listItems.size() > 0) && (souceData != null) && (souceData.size() < 1))
            {
                souceData.addAll(listItems);
            }

            mFilteredArrayList = new ArrayList<MsgCenterItemBean>();
            Iterator<MsgCenterItemBean> iterator = souceData.iterator();
            while (iterator.hasNext())
            {
                MsgCenterItemBean itemBean = iterator.next();
                // Case-sensitive substring match; an empty constraint keeps every item.
                if (itemBean.getExtAccount().contains(constraint) || itemBean.getNick().contains(constraint))
                {
                    mFilteredArrayList.add(itemBean);
                }
            }
            filterResults.values = mFilteredArrayList;
            filterResults.count = mFilteredArrayList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // The result replaces listItems. A non-empty result goes through the override, which
            // also trims duplicate friend ids; an empty one invalidates the list.
            listItems = (List<MsgCenterItemBean>) results.values;
            if (results.count > 0)
            {
                notifyDataSetChanged();
            } else
            {
                notifyDataSetInvalidated();
            }
        }
    }
}
