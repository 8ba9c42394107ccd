/*
 * Fills list rows with family members: avatar, name, account, a select icon and an add-friend
 * icon. getView reuses a view holder per row. It shows a cached avatar file when one exists;
 * otherwise loadUserPhoto loads a web URL through Picasso or downloads the file over FTP on a
 * worker thread, then posts back to a Handler that draws it. Each avatar view's tag records the
 * path it is waiting for, and the lazily created urlLoadingMap stops two downloads of one file
 * name at once. Add-friend clicks go to a listener set by the host.
 */
package com.pelsatra.ruicher.fragment.familymanager.adapter;

import android.content.Context;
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
import com.pelsatra.ruicher.entitys.FamilyItemBean;
import com.pelsatra.ruicher.util.CircleTransform;
import com.pelsatra.ruicher.util.FtpUtil;
import com.pelsatra.ruicher.util.OtherLoginUserUtils;
import com.pelsatra.ruicher.util.RcFileUtil;
import com.pelsatra.ruicher.view.RcCircleImageView;
import com.pelsatra.ruicher.view.RcTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

public class Adapter_MenuFamily extends BaseAdapter{
	Context context;
	List<FamilyItemBean> listItems;
	private AdapterMenuFamilyAddFriendListener addFriendListener;
	/**
	 * Keys and values are both the file name; it is created on the first download and shared with
	 * the worker threads, which remove entries.
	 */
	private Map<String, String> urlLoadingMap = null;
	
	public Adapter_MenuFamily(Context context, List<FamilyItemBean> listItems) {
		this.context = context;
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the account id, not the position.
		return listItems.get(position).getAcctid();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		
		// A new row is inflated only when none is recycled; the holder is stored as the view's tag
		// so later calls skip the findViewById lookups.
		if (convertView == null){
			listItemView = new ListItemView();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.listview_item_menufamily, null);
			
			listItemView.iv_photo = (RcCircleImageView) convertView.findViewById(R.id.iv_menufamily_photo);
			listItemView.tv_name = (RcTextView) convertView.findViewById(R.id.tv_menufamily_name);
			listItemView.tv_account = (RcTextView) convertView.findViewById(R.id.tv_menufamily_account);
			
			listItemView.iv_select = (ImageView) convertView.findViewById(R.id.iv_menufamily_select);
			listItemView.iv_add = (ImageView) convertView.findViewById(R.id.iv_menufamily_add);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		String iconName =  listItems.get(position).getIv_icon();
		//加载本地头像
		File file = RcFileUtil.getHeadimg(context, iconName);
		// Clearing the tag detaches a recycled view from an earlier download. The Handler in
		// loadUserPhoto draws only if the tag still equals its path, so an old row's image cannot
		// land on this item. The local-file branch leaves the tag null for that reason.
		listItemView.iv_photo.setTag(null);
		// A file of zero or one byte counts as missing and goes to loadUserPhoto.
		if (file.exists() && file.length() > 1){
			listItemView.iv_photo.setImageResource(R.mipmap.reg_photo);
			Picasso.with(context).load(file).transform(new CircleTransform()).placeholder(R.mipmap.reg_photo)  
		    	.error(R.mipmap.reg_photo).into(listItemView.iv_photo);
		} else {
			listItemView.iv_photo.setImageResource(R.mipmap.reg_photo);
			loadUserPhoto(iconName, listItemView.iv_photo);
		}
		int isShowAddFriendView = listItems.get(position).getIsShowAddFriend();
		
		listItemView.tv_name.setText(listItems.get(position).getTv_name().toString());
		listItemView.tv_account.setText(listItems.get(position).getTv_account().toString());
		OtherLoginUserUtils.accountUseIcon(listItems.get(position).getTv_account().toString(), listItems.get(position).getType(), listItemView.tv_account);
		//		显示选中按钮
		if (isShowAddFriendView == 0) {
			listItemView.iv_select.setVisibility(View.GONE);
		} else {
			if(listItems.get(position).getIv_select() == 0){
				listItemView.iv_select.setVisibility(View.VISIBLE);
			} else if(4 == listItems.get(position).getIv_select()){
				listItemView.iv_select.setVisibility(View.INVISIBLE);
			} else if(8 == listItems.get(position).getIv_select()){
				listItemView.iv_select.setVisibility(View.GONE);
			}
		}

//		显示添加好友按钮
		listItemView.iv_add.setVisibility(View.INVISIBLE);

		if (listItems.get(position).getIsShowAddFriend() == 0) {
			listItemView.iv_add.setVisibility(View.VISIBLE);
		} else if(4 == listItems.get(position).getIsShowAddFriend()){
			listItemView.iv_add.setVisibility(View.INVISIBLE);
		} else if(8 == listItems.get(position).getIsShowAddFriend()) {
			listItemView.iv_add.setVisibility(View.GONE);
		}
		// The listener reads listItems when clicked, so it uses whichever list the field refers to
		// at that moment, for example the deduplicated copy.
		listItemView.iv_add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (addFriendListener != null) {
					addFriendListener.addFriend(v, listItems.get(position).getTv_account().toString());
				}
			}
		});
		return convertView;
	}
	
	/**
	 * View holder kept as each row's tag.
	 */
	public final class ListItemView{
		RcCircleImageView iv_photo;
		RcTextView tv_name;
		RcTextView tv_account;
		ImageView iv_select;
		ImageView iv_add;
		Handler handler;
	}

	@Override
	public void notifyDataSetChanged() {
		// Removes duplicates before the base call. The first item per account is kept, and items
		// with a null account are always kept. For example, [a, b, a, null, null] becomes [a, b,
		// null, null]. listItems then refers to a new list, no longer the one passed in.

		// 按账号去重
		List<FamilyItemBean> listTmp = new ArrayList<>();
		for (FamilyItemBean familyItemBean : listItems) {
			boolean has = false;
			for (FamilyItemBean fm : listTmp) {
				if (familyItemBean.getTv_account() != null && familyItemBean.getTv_account().equals(fm.getTv_account())) {
					has = true;
					break;
				}
			}
			if (!has) {
				listTmp.add(familyItemBean);
			}
		}
		listItems = listTmp;
		super.notifyDataSetChanged();
	}

	/**
	 * This changes the list in place but does not refresh; the caller must still call
	 * notifyDataSetChanged, which also deduplicates.
	 */
	public void refList(List<FamilyItemBean> list){
		listItems.clear();
		listItems.addAll(list);
	}

	/**
	 * Must run on a thread with a Looper, such as the main thread from getView, because the
	 * Handler below binds to the calling thread's Looper.
	 */
	public void loadUserPhoto(String iconName, ImageView imageView){
		// 判断是否已添加头像
		String serverPath = RuicherConfig.FTP_PATH;           //服务器文件路径
		String localPath = RuicherConfig.FILE_USER_PHOTO;      //本地文件路径
		String fileName = iconName;//文件名
		final ImageView finalImg=imageView;

		// The match is on a substring anywhere in the name, and both schemes go straight to
		// Picasso with no local cache.
		if (fileName.toString().contains("http://")) {
			Picasso.with(RuicherApplication.getInstance()).load(fileName).transform(new CircleTransform()).placeholder(R.mipmap.reg_photo).error(R.mipmap.reg_photo).into(imageView);
		} else if (fileName.toString().contains("https://")){
			Picasso.with(RuicherApplication.getInstance()).load(fileName).transform(new CircleTransform()).placeholder(R.mipmap.reg_photo).error(R.mipmap.reg_photo).into(imageView);
		} else {
			final String localPhotoPath= localPath + File.separator + fileName;

			// A name that resolves outside the photo folder, such as one using "..", gets only the
			// default image and no file access or download.
			if (!isInsideFolder(localPath, localPhotoPath)) {
				finalImg.setImageResource(R.mipmap.reg_photo);
				return;
			}

			if (FileUtils.isFileExist(localPhotoPath)) {
				File file=new File(localPhotoPath);

				finalImg.setImageResource(R.mipmap.reg_photo);
				// A file of one byte or less is treated like a failed download and keeps the
				// default image.
				if (file.length()>1) {
					Picasso.with(context).load(file).transform(new CircleTransform()).placeholder(R.mipmap.reg_photo).error(R.mipmap.reg_photo).into(finalImg);
				} else {
					finalImg.setImageResource(R.mipmap.reg_photo);
				}
			} else {
				// One Handler is made per call, so each pending download has its own path and view
				// to check when the success message arrives.
				final Handler handler=new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1:
                                if (localPhotoPath.equals(finalImg.getTag())){
                                    File file=new File(localPhotoPath);
                                    Picasso.with(context).load(file).transform(new CircleTransform()).placeholder(R.mipmap.reg_photo)  
											.error(R.mipmap.reg_photo).into(finalImg);
                                }
                                break;
                        }
                    }
                };
                //设置默认显示空图
                finalImg.setImageResource(R.mipmap.reg_photo);
                // The tag marks which path this view now waits for; getView clears it if the view
                // is reused.
                finalImg.setTag(localPhotoPath);
                if(urlLoadingMap==null){
                    this.urlLoadingMap= new ConcurrentHashMap<>();
                }

                // One download per file name at a time. The entry is removed on the success or
                // failure step or an exception, so a later call can try again.
                String downLoadUrl = urlLoadingMap.get(fileName);
                // When a download of this name is already running, this call only sets the tag.
                // The Handler of the first call draws, so it reaches only the view that started
                // the download and only if that view's tag still matches.
                if(downLoadUrl==null) {
                    this.urlLoadingMap.put(fileName, fileName);
                    new Thread() {
                        public void run() {

                            final FtpUtil ftpUtil = new FtpUtil();
                            // The folder is created before the download writes into it.
                            FileUtils.creatSDDir(localPath);
                            try {
                                ftpUtil.downloadSingleFile(serverPath, localPath + File.separator, fileName, new FtpUtil.DownLoadProgressListener() {

                                            @Override
                                            public void onDownLoadProgress(String currentStep, long downProcess, File file) {

                                                if (currentStep.equals("ftp文件下载成功")) {

                                                    urlLoadingMap.remove(fileName);
                                                    // The message goes to the Handler's thread, so
                                                    // Picasso and the view are touched there, not on
                                                    // this worker thread.
                                                    Message msg = handler.obtainMessage();
                                                    msg.what = 1;
                                                    msg.sendToTarget();

                                                } else if (currentStep.equals("ftp文件下载失败")) {

                                                    urlLoadingMap.remove(fileName);
                                                }
                                            }
                                        }
                                );
                            } catch (Exception e) {
                                urlLoadingMap.remove(fileName);
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Both paths are resolved to canonical form so "." and ".." are removed before comparing. The
     * base gets one trailing separator so "/a/photo2/x" does not pass for base "/a/photo". The
     * length check rejects a target equal to the folder itself. For example, with base "/a/photo",
     * "x.png" gives "/a/photo/x.png" and passes, while "../x.png" gives "/a/x.png" and fails. Any
     * IOException also fails.
     */
    private static boolean isInsideFolder(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix) && target.length() > prefix.length();
		} catch (IOException e) {
			return false;
		}
	}

    public interface AdapterMenuFamilyAddFriendListener {
		void addFriend(View view, String account);
	}

	public AdapterMenuFamilyAddFriendListener getAddFriendListener() {
		return addFriendListener;
	}

	public void setAddFriendListener(AdapterMenuFamilyAddFriendListener addFriendListener) {
		this.addFriendListener = addFriendListener;
	}

	public List<FamilyItemBean> getListItems() {
		return listItems;
	}

	/**
	 * Replaces the list without refreshing or deduplicating; the next notifyDataSetChanged
	 * deduplicates it.
	 */
	public void setListItems(List<FamilyItemBean> listItems) {
		this.listItems = listItems;
	}
}
