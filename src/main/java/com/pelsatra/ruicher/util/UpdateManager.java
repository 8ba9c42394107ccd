/*
 * Decides whether to ask the user to update the app by comparing server version codes with the
 * installed versionCode. Version details are cached in the "update_manager" SharedPreferences file
 * by saveUpdateItemBean and read back by getUpdateItemBean; the same file also holds the ignored
 * version and a login flag. Either manager overload runs only while RuicherConfig.update_Flag is
 * true and clears the flag first. It shows a forced dialog when the installed code is below the
 * minimum, and an optional one otherwise unless the latest version was ignored. Confirming calls
 * download, which asks updateUrl for a package link and either starts an APK download or opens the
 * URL in a browser.
 */
package com.pelsatra.ruicher.util;

import Network.PBNetwork;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixrelix.core.net.CoreBaseListener;
import com.ixrelix.core.net.CoreHttpUtil;
import com.ixrelix.core.net.CoreRequestParams;
import com.ixrelix.core.utils.LsToast;
import com.pelsatra.ruicher.R;
import com.pelsatra.ruicher.config.RuicherConfig;
import com.pelsatra.ruicher.entitys.UpdateItemBean;

public class UpdateManager {
	/**
	 * Every read and write in this class uses this one preferences file, so the cached version
	 * keys, IgnoreVersion and loginUpdateIsRun all live side by side.
	 */
	public static final String UPDATE_SP = "update_manager";
	
	private final String updateUrl = RuicherConfig.updateUrl;
	
	/**
	 * A null bean writes nothing. commit() writes synchronously, and the key names must match the
	 * ones read back in getUpdateItemBean and setIgnoreVersion.
	 */
	public void saveUpdateItemBean(UpdateItemBean itemBean,Context mContext){
		if(itemBean != null){
			SharedPreferences sp = mContext.getSharedPreferences(UPDATE_SP, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			
			edit.putInt("LastestVersion", itemBean.getLastestVersion());
			edit.putInt("MinVersion", itemBean.getMinVersion());
			edit.putInt("ServerVersion", itemBean.getServerVersion());
			edit.putString("Info", itemBean.getInfo());
			edit.commit();
		}
	}
	
	/**
	 * Missing keys default to 0 and "", so before anything is saved LastestVersion is 0 and no
	 * positive installed versionCode is below it, which means no prompt appears.
	 */
	public UpdateItemBean getUpdateItemBean(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences(UPDATE_SP, Context.MODE_PRIVATE);
		UpdateItemBean itemBean = new UpdateItemBean();
		
		itemBean.setInfo(sp.getString("Info", ""));
		itemBean.setLastestVersion(sp.getInt("LastestVersion", 0));
		itemBean.setMinVersion(sp.getInt("MinVersion", 0));
		itemBean.setServerVersion(sp.getInt("ServerVersion", 0));
		
		return itemBean;
	}
	
	/**
	 * 跳转到webview
	 */
	public void gotoWebView(Context mContext,String url) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent();
			// 指定intent的动作是浏览
			intent.setAction("android.intent.action.VIEW");

			Uri content_url = Uri.parse(url);
			intent.setData(content_url);

			mContext.startActivity(intent);
		}

	}
	
	/**
	 * Turns each ';'-separated part of msg into its own line, e.g. "a;b" becomes "a \n b \n ".
	 * isForce removes the cancel button and keeps both buttons from closing the dialog.
	 */
	public void showDialog(final Context mContext,String title,String msg,final String url,final boolean isForce) {
		try {

			StringBuilder stringBuilder = new StringBuilder();
			if (msg != null && msg.contains(";")) {
				String[] strs = msg.split(";");

				for (String str : strs) {
					stringBuilder.append(str).append(" \n ");
				}
			} else {
				// String concatenation turns a null msg into the text "null".
				stringBuilder.append("" + msg);
			}
			SweetAlertDialog dialog = new SweetAlertDialog(mContext,
					4)
					.setCustomImage(null)
					.setTitleText(title)
					.setContentText(stringBuilder
							.toString())
					.setCancelText(
							mContext
									.getString(R.string.cancel))
					.setConfirmText(
							mContext
									.getString(R.string.sure))
					.setCancelClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(
										SweetAlertDialog sDialog) {
									// In forced mode cancel does nothing, so the dialog stays
									// open. Otherwise it records the cached latest version as
									// ignored before closing.
									if (isForce == false){
										setIgnoreVersion(mContext);
										sDialog.cancel();
									}
									
								}
							})
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {

								@Override
								public void onClick(
										SweetAlertDialog sDialog) {
									 
									// Passes a null bean, so if the request fails download's
									// onError does not open the browser for this path.
									download(mContext,null);
									
									if (isForce == false)
										sDialog.cancel();
								}
							}).showCancelButton(!isForce).setIsCancle(isForce == true?false:true);
			// Applies the cancel text and button visibility again after the builder chain, so the
			// isForce choice holds whatever the chained calls left.
			if(isForce){
				dialog.setCancelText("");
				dialog.showCancelButton(false);
			}else{
				 dialog.setCancelText(mContext.getString(R.string.cancel));
				 dialog.showCancelButton(true);
			}
			 dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Uses the server response directly, unlike the overload below, which reads the cached bean.
	 */
	public void manager(PBNetwork.VersionResponseS vs,Context mContext) {
		LogUtils.e("update-manager","start----");
		if(!RuicherConfig.update_Flag) {
			return ;
		}
		
		// The flag is cleared before any comparison, so later calls return early even when no
		// dialog was shown.
		RuicherConfig.update_Flag = false;
		
		final Context tContext = mContext;
		// Example: installed 5 and latest 7 with min 6 gives a forced dialog; with min 5 it gives
		// an optional dialog unless IgnoreVersion is 7.
		if(vs.getLastestVersion() > getPackageVesionCode(mContext)){
			//如果app版本号小于最小限制版本号
			if(vs.getMinVersion() > getPackageVesionCode(mContext)){
				showDialog(tContext,tContext.getString(R.string.xinbanbengengxin), vs.getInfo(), updateUrl, true);
			}else{
				// 如果是被忽略的版本，不进行更新提示；
				if(!checkIgnoreVersion(mContext,vs.getLastestVersion())){
					showDialog(tContext,tContext.getString(R.string.xinbanbengengxin), vs.getInfo(), updateUrl, false);
				}
			}
		}
	}
	
	public void manager(Context mContext){
		LogUtils.e("update-manager","start----");
		if(!RuicherConfig.update_Flag) {
			return ;
		}
		
		RuicherConfig.update_Flag = false;
		
		final Context tContext = mContext;
		// Relies on saveUpdateItemBean having stored the server's reply earlier; otherwise every
		// version reads as 0 and nothing is shown.
		final UpdateItemBean updateItem = getUpdateItemBean(mContext);
		
		LogUtils.e("update-manager","start----11111="+updateItem.toString());
		if(updateItem.getLastestVersion() > getPackageVesionCode(mContext)){
			//如果app版本号小于最小限制版本号
			if(updateItem.getMinVersion() > getPackageVesionCode(mContext)){
				showDialog(tContext,tContext.getString(R.string.xinbanbengengxin), updateItem.getInfo(), updateUrl, true);
			}else{
				// 如果是被忽略的版本，不进行更新提示；
				if(!checkIgnoreVersion(mContext,updateItem.getLastestVersion())){
					showDialog(tContext,tContext.getString(R.string.xinbanbengengxin), updateItem.getInfo(), updateUrl, false);
				}
			}
		}
	}
	
	public void parseManager(Context mContext){
	}
	
	public static int getPackageVesionCode(Context context) {
		int vesionCode = -1;
		try {
			// Any lookup failure is swallowed and -1 is returned.
			PackageInfo packinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			vesionCode = packinfo.versionCode;
		} catch (Exception e) {

		}
		return vesionCode;
	}
	
	/**
	 * 设置本地标示，忽略更新，
	 */
	private static void setIgnoreVersion(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences(UPDATE_SP, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("IgnoreVersion", sp.getInt("LastestVersion", 0));
		edit.commit();
	}
	/**
	 * Only an exact match counts as ignored; a newer latest version prompts again.
	 */
	private static boolean checkIgnoreVersion(Context mContext,int lastVersion) {
		SharedPreferences sp = mContext.getSharedPreferences(UPDATE_SP, Context.MODE_PRIVATE);
		int ignoreVersion = sp.getInt("IgnoreVersion", 0);
		if (ignoreVersion == lastVersion) {
			return true;
		}
		return false;
	}
	
	/**
	 * loginUpdateIsRun, checkLoginUpdateIsRun and clearLoginUpdateIsRun set, read and remove a
	 * single boolean that defaults to false.
	 */
	public static void loginUpdateIsRun(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences(UPDATE_SP, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("loginUpdateIsRun", true);
		edit.commit();
	}
	
	public static boolean checkLoginUpdateIsRun(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences(UPDATE_SP, Context.MODE_PRIVATE);
		return sp.getBoolean("loginUpdateIsRun", false);
	}
	
	public static void clearLoginUpdateIsRun(Context mContext){
		SharedPreferences sp = mContext.getSharedPreferences(UPDATE_SP, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.remove("loginUpdateIsRun");
		edit.commit();
	}
	
	/**
	 * Whenever the cached latest version is newer, every branch calls download, even when that
	 * version is ignored. Otherwise it only shows a toast.
	 */
	public void checkUpdate(final Context mContext) {
		UpdateItemBean updateItem = getUpdateItemBean(mContext);
		if (updateItem.getLastestVersion() > getPackageVesionCode(mContext)) {
			if (updateItem.getMinVersion() > getPackageVesionCode(mContext)) {
			    download(mContext,updateItem);
			} else {
				if (!checkIgnoreVersion(mContext,updateItem.getLastestVersion())) {
					download(mContext,updateItem);
				} else {
					download(mContext,updateItem);
				}
			}
		} else {
			LsToast.show("已经是最新版本了！");
		}

	}

	/**
	 * Sends type 1 and the installed version to updateUrl. A reply of "fail" opens updateUrl in a
	 * browser, a reply containing ".apk" is downloaded as ruicher.apk, and any other or empty
	 * reply also opens the browser.
	 */
	private void download(final Context mContext,final UpdateItemBean updateItem) {
		LsToast.show("准备下载更新……");
		CoreRequestParams params = new CoreRequestParams();
		params.put("type", "1"); // 1为Android客户端
		params.put("version", Utils.getPackageVesionCode(mContext)+ "");
		CoreHttpUtil.get(params, updateUrl, new CoreBaseListener() {
			@Override
			public void onComplete(String context) {
				if (!StringUtil.isEmpty(context) && context.equals("fail")) {
					gotoWebView(mContext,updateUrl);
				} else if(!StringUtil.isEmpty(context) && context.indexOf(".apk") > 0){
					String mimeType = "application/vnd.android.package-archive";
					String fileName = "ruicher.apk";

					DownloadHelper.getInstance().startDownloading(context, mimeType, fileName);
				}else{
					gotoWebView(mContext,updateUrl);
				}
			}

			@Override
			public void onError(String err) {
				// Only checkUpdate passes a bean, so only that path falls back to the browser on a
				// request error.
				if(updateItem != null){
					gotoWebView(mContext,updateUrl);
				}
				
 
			}

		});
	}

}
