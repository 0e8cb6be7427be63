/*
 * Compares the configured latest version with the installed versionCode, stores the outcome as two
 * string properties and, when newer, shows a dialog whose confirm button downloads the package
 * with HttpUtils and opens the installer. A forced update drops the later button and outside-touch
 * closing, and exits the app if the download fails. A manual instance also toasts when already
 * current.
 */
package com.solveren.weilian.basic.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sd.core.common.ActivityPageManager;
import com.sd.core.utils.NToast;
import com.solveren.huanbao.R;
import com.solveren.util.http.HttpException;
import com.solveren.util.http.HttpUtils;
import com.solveren.util.http.ResponseInfo;
import com.solveren.util.http.callback.RequestCallBack;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.widgets.MessageDialog;

import java.io.File;

/**
 * 版本更新：比较配置中的最新版本号(config_upgrade_versioncode)与当前版本号，
 * 有新版本时提示下载安装；当前版本低于最低支持版本(config_upgrade_min_supported_version)时强制更新。
 * 结果记入 has_new_upgrade / upgrade_forced。
 */
public class UpdateManager {

	private final Context mContext;
	/** 手动检查（个人中心“版本更新”）：没有新版本时也提示 */
	private final boolean manual;

	public UpdateManager(Context context, boolean manual) {
		this.mContext = context;
		this.manual = manual;
	}

	public void autoUpdate() {
		// A failed package lookup leaves current at 0, so any configured version above 0 counts as
		// new.
		int current = 0;
		try {
			current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		boolean hasNew = AppConfig.getUpgradeVersionCode() > current;
		// Example: installed 5, latest 7, minimum 6 gives hasNew and forced; minimum 5 makes it
		// optional; latest 5 shows nothing even if 5 is below the minimum.
		boolean forced = hasNew && current < AppConfig.getUpgradeMinSupportedVersion();
		WeiLian.setProperty(WeiLian.PRESH_KEY_NEW_UPGRADE, String.valueOf(hasNew));
		WeiLian.setProperty(WeiLian.PRESH_KEY_UPGRADE_FORCED, String.valueOf(forced));
		if (hasNew) {
			showNoticeDialog(forced);
		} else if (manual) {
			NToast.shortToast(mContext, R.string.more_update_version_new);
		}
	}

	private void showNoticeDialog(final boolean forced) {
		String title = mContext.getString(forced ? R.string.common_update_must : R.string.more_update_version_hasnew);
		String message = AppConfig.getUpgradeVersionName() + "\n" + AppConfig.getUpgradeDesc();
		MessageDialog dialog = new MessageDialog(mContext, title, "立即更新", forced ? null : "以后再说",
				message, forced);
		// Outside touches close only an optional update dialog.
		dialog.setCanceledOnTouchOutside(!forced);
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download(forced);
			}
		});
		dialog.show();
	}

	private void download(final boolean forced) {
		String url = AppConfig.getUpgradeApkDownloadUrl();
		// With no download url, confirm starts nothing, even for a forced update.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		final Dialog progress = new Dialog(mContext);
		progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress.setContentView(R.layout.basic_layout_update);
		// Not cancelable, so the progress dialog stays until a download callback dismisses it.
		progress.setCancelable(false);
		((TextView) progress.findViewById(R.id.progress_tips_text)).setText(R.string.more_update_version_downloading);
		progress.show();

		new File(Constants.DEFAULT_SAVE_UPGRADE_PATH).mkdirs();
		// The file keeps the url's last path segment, e.g. .../app-7.apk becomes
		// DEFAULT_SAVE_UPGRADE_PATH + "app-7.apk", so that constant must end with a separator.
		String target = Constants.DEFAULT_SAVE_UPGRADE_PATH + Uri.parse(url).getLastPathSegment();
		new HttpUtils().download(url, target, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				progress.dismiss();
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
				// NEW_TASK lets the installer start even when mContext is not an activity.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(install);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progress.dismiss();
				NToast.shortToast(mContext, R.string.common_network_error);
				if (forced) {
					// 强制更新失败不能继续使用
					ActivityPageManager.getInstance().exit(mContext);
				}
			}
		});
	}
}
