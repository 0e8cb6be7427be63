/*
 * Builds an OnekeyShare request and shows it. The two shorter overloads call the six-argument one
 * with a null url and a null image path, and the three-argument one also fixes the site to
 * "WeiLian".
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.text.TextUtils;

public class ShareUtils {

	public static void showShare(Context context,String title,String text) {
		showShare(context,"WeiLian",title,text,null,null);
	}
	public static void showShare(Context context, String site, String title,String text) {
		showShare(context,site,title,text,null,null);
	}
	 public static void showShare(Context context, String site, String title, String text, String url,String sdcardImagepath) {
	 OnekeyShare oks = new OnekeyShare();
	 // 关闭sso授权
	 oks.disableSSOWhenAuthorize();
	 // 标题的内容
	 oks.setTitle(title);
	 oks.setText(text);
	 // sdcard指定路径
	 oks.setImagePath(sdcardImagepath);
	 // 启动编辑页面时的评论内容
	 oks.setComment("");

	 oks.setSite(site);
	 // A null or empty url leaves the title, share and site links unset, so the shorter overloads
	 // share without a link.
	 if(!TextUtils.isEmpty(url)){//当url不为空时，才进行设置
	 oks.setTitleUrl(url);// 标题的超链接
	 oks.setUrl(url);// 微信好友、微信朋友圈、微信收藏使用，
	 oks.setSiteUrl(url);// qq空间使用
	 }
	 // Called last, after every setter above has filled in the request.
	 oks.show(context);
	 }
}
