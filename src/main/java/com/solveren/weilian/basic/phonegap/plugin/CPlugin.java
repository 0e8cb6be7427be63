/*
 * Bridges JavaScript calls from the hosted web page to native Android features: loading dialogs,
 * header and back handling, phone and browser intents, native screens, toasts and alerts, photo
 * capture or selection, sharing, login state and logout. Cordova calls execute with an action name
 * and a JSON argument array. Each branch reads its arguments by position and either acts on the
 * WebActivity directly or answers through the CallbackContext, sometimes later from a dialog or a
 * background task. Every call first stores the current activity in a field, and the listeners
 * created during that call read that field when they fire. Known actions return true and unknown
 * ones return false.
 */
package com.solveren.weilian.basic.phonegap.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;

import cn.sharesdk.onekeyshare.ShareUtils;

import com.sd.core.R;
import com.sd.core.common.ActivityPageManager;
import com.sd.core.common.LruCacheManager;
import com.sd.core.common.parse.JsonMananger;
import com.sd.core.network.async.AsyncTaskManager;
import com.sd.core.network.async.OnDataListener;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NLog;
import com.sd.core.utils.NToast;
import com.solveren.common.utils.PhotoUtils;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.models.response.RegisterResponse;
import com.solveren.weilian.basic.ui.activity.WebActivity;
import com.solveren.weilian.basic.ui.activity.login.LoginActivity;
import com.solveren.weilian.basic.widgets.BottomMenuDialog;
import com.solveren.weilian.basic.widgets.MessageDialog;
import com.solveren.weilian.plugins.im.ui.activity.MySocialActivity;
import com.solveren.weilian.plugins.video.activity.VideoActivity;

import io.vov.vitamio.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * CPlugin 插件定义了H5页面需要用到的Android native 方法
 * 
 */
public class CPlugin extends CordovaPlugin {

    // 日志tag
    private final String tag = CPlugin.class.getSimpleName();

    /**
     * Refreshed from cordova.getActivity() at the start of every execute call. The anonymous
     * listeners below read this field at the moment they fire.
     */
    private WebActivity activity;

    /**
     * 页面调用处理
     * 
     * @param action
     *            标识
     * @param args
     *            数据
     * @param callbackContext
     *            回调句柄
     */
    @Override
    public boolean execute(String action, JSONArray args,
            final CallbackContext callbackContext) throws JSONException {

        // The cast requires the plugin to run inside a WebActivity; with any other host activity,
        // every action throws ClassCastException before dispatch.
        activity = (WebActivity) cordova.getActivity();

        // Logs every call with its full argument array at error level.
        Log.e(tag, "action:" + action + "args:" + args.toString());

        // Actions are matched by exact, case-sensitive comparison, so "showpage" and "showhead"
        // must arrive in lower case while the other actions use camel case.
        if ("showLoadDialog".equals(action)) {
            // 显示加载框
            String text = args.getString(0);
            // An empty first argument falls back to a default prompt text; a missing first
            // argument still throws JSONException from getString.
            if (TextUtils.isEmpty(text)) {
                text = "请求中...";
            }
            activity.showLoadDialog(text);

            return true;
        } else if ("hideLoadDialog".equals(action)) {
            // 隐藏加载框
            activity.hideLoadDialog();

            return true;
        } else if ("setBackFlag".equals(action)) {
            // 设置返回模式
            String mass = args.getString(0);
            // The raw string is passed through uninterpreted; WebActivity.setBackModel decides
            // what each mode value means.
            activity.setBackModel(mass);

            return true;
        } else if ("getSysParams".equals(action)) {
            // 获取系统参数
            try {
                Map<String, String> map = new HashMap<String, String>();
                // Answers with a JSON object of three string fields taken from AppConfig, shaped
                // like {"appCode":…,"serverIp":…,"encryptCode":…}.
                map.put("appCode", AppConfig.getSpindleAppCode());
                map.put("serverIp", AppConfig.getSpindleServerIp());
                map.put("encryptCode", AppConfig.getSpindleEncryptCode());

                callbackContext.success(JsonMananger.beanToJson(map));
            } catch (HttpException e) {
                e.printStackTrace();
            }

            return true;
        } else if ("isLogin".equals(action)) {
            // 判断是否登录
            boolean flag = WeiLian.isLogin();
            // When logged in, success carries the stored user_info property unchanged. When logged
            // out, error carries the text "false", because flag is always false on that branch.
            if (flag) {
                callbackContext.success(WeiLian.getProperty("user_info"));
            } else {
                callbackContext.error(String.valueOf(flag));
            }

            return true;

        } else if ("callPhone".equals(action)) {
            // 拨打电话
            String number = args.getString(0);
            if (!TextUtils.isEmpty(number)) {
                // The argument is parsed as a URI unchanged and sent with a VIEW intent, so the
                // caller's string, including its scheme, decides which app opens. An empty string
                // does nothing.
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(number));
                activity.startActivity(intent);
            }
            return true;
        } else if ("showpage".equals(action)) {
            // 打开新页面
            String url = args.getString(0);
            // Opens a new WebActivity whose preUrl extra is the requested page, stacked on top of
            // the current one.
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("preUrl", url);
            activity.startActivity(intent);
            return true;
        } else if ("startActivity".equals(action)) {
            // Both positions are read up front, so callers must send two elements even for screens
            // that ignore the second; a missing index throws JSONException.
            String url = args.getString(0);
            String data = args.getString(1);
            // These are independent checks on the screen name, so an unknown name opens nothing
            // yet still returns true. Only VideoActivity receives the page's data argument;
            // MySocialActivity is given the stored userId instead.
            if ("LoginActivity".equals(url)) {
                Intent intent = new Intent(activity, LoginActivity.class);
                // The from extra marks the login screen as launched by this plugin.
                intent.putExtra("from", "CPlugin");
                activity.startActivity(intent);
            }
            if ("VideoActivity".equals(url)) {
                Intent intent = new Intent(activity, VideoActivity.class);
                intent.putExtra("data", data);
                activity.startActivity(intent);
            }
            if ("MySocialActivity".equals(url)) {
                Intent intent = new Intent(activity, MySocialActivity.class);
                intent.putExtra("data", WeiLian.getProperty("userId"));
                activity.startActivity(intent);
            }
            return true;
        } else if ("showhead".equals(action)) {

            String title = args.getString(0);
            // org.json's getBoolean accepts a JSON boolean or the strings "true" or "false";
            // anything else throws JSONException before the header changes.
            boolean flag = args.getBoolean(1);
            String back = args.getString(2);

            activity.showhead(title, flag, back);

            return true;
        } else if ("getLocation".equals(action)) {

            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("lat", "22.8007953997");
                map.put("lon", "108.2906566832");
                map.put("city", "南宁市");

                callbackContext.success(JsonMananger.beanToJson(map));
            } catch (HttpException e) {
                e.printStackTrace();
                // If serialization fails, the page receives an error with an empty message, so one
                // of its callbacks still runs.
                callbackContext.error("");
            }

            return true;
        } else if ("toast".equals(action)) {
            String message = args.getString(0);

            // Empty messages are ignored, and this action never answers the page in either case.
            if (!TextUtils.isEmpty(message)) {
                NToast.shortToast(activity, message);
            }

            return true;
        } else if ("alertDialog".equals(action)) {

            String message = args.getString(0);

            // The page's success callback fires only when the confirm button is pressed. An empty
            // message shows no dialog and never answers.
            if (!TextUtils.isEmpty(message)) {
                MessageDialog dialog = new MessageDialog(activity, message);

                dialog.setConfirmListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        callbackContext.success();
                    }
                });

                dialog.show();
            }

            return true;
        } else if ("back".equals(action)) {

            String mass = args.getString(0);
            NLog.e(tag, mass);
            activity.back(mass);

            return true;
        } else if ("showPhoto".equals(action)) {

            // One bottom menu offers camera, album and cancel. The dialog is declared final so
            // that each listener can dismiss it once a photo result arrives.
            final BottomMenuDialog dialog = new BottomMenuDialog(activity);

            // 相机
            dialog.setConfirmListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Answers with the captured image path, or with the cancel message as an
                    // error, and dismisses the menu in both cases.
                    PhotoUtils.takePicture(activity,
                            new PhotoUtils.OnPhotoResultListener() {

                                @Override
                                public void onPhotoResult(String imgpath) {
                                    callbackContext.success(imgpath);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onPhotoCancel(String message) {
                                    callbackContext.error(message);
                                    dialog.dismiss();
                                }
                            });
                }
            });

            // 相册
            dialog.setMiddleListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same result handling as the camera branch, but the image comes from the
                    // album picker.
                    PhotoUtils.selectPicture(activity,
                            new PhotoUtils.OnPhotoResultListener() {

                                @Override
                                public void onPhotoResult(String imgpath) {
                                    callbackContext.success(imgpath);
                                    dialog.dismiss();
                                }

                                @Override
                                public void onPhotoCancel(String message) {
                                    callbackContext.error(message);
                                    dialog.dismiss();
                                }
                            });
                }
            });

            // 取消
            dialog.setCancelListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancel only closes the menu; the page's callback is never invoked for this
                    // choice.
                    dialog.dismiss();
                }
            });

            dialog.show();

            return true;
        } else if ("hideSoftInput".equals(action)) {
            // Any exception while getting the input service or the window token is printed and
            // swallowed, so the action still returns true.
            try {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        activity.getAppView().getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
            // 分享
        } else if ("showShare".equals(action)) {

            // Takes four positional strings: title, content, link and picture URL. All four must
            // be present, or getString throws before anything is shown.
            String title = args.getString(0);
            String content = args.getString(1);
            String share_link = args.getString(2);
            String pic_url = args.getString(3);

            // The app's own name resource is passed ahead of the four fields supplied by the page.
            ShareUtils.showShare(activity,
                    activity.getString(R.string.app_name), title, content,
                    share_link, pic_url);

            return true;
        }else if ("openBrowser".equals(action)) {
            String url = args.getString(0);

            // An empty URL is ignored. Otherwise a VIEW intent lets the system pick a handler for
            // the URL.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                activity.startActivity(intent);
            }

            return true;
        }else if ("exit".equals(action)) {
            // 退出系统
            MessageDialog dialog = new MessageDialog(activity, "您确定退出系统吗？");
            // Logout runs only after the user confirms; dismissing the dialog any other way sends
            // no callback.
            dialog.setConfirmListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 注销登录
                    String sessionId = WeiLian.getProperty("sessionId");
                    // Without a stored sessionId there is nothing to send to the server, so local
                    // logout, cache eviction and page exit happen at once. Otherwise they wait for
                    // the server logout request to finish.
                    if (TextUtils.isEmpty(sessionId)) {
                        WeiLian.logout();
                        // 清空内存缓存
                        LruCacheManager.getInstance().evictAll();
                        ActivityPageManager.getInstance().exit(activity);
                        callbackContext.success("成功退出系统！") ;
                    } else {
                        // Request code 4232 ties this task to the checks in onSuccess and
                        // onFailure below, so this listener acts only for that code.
                        AsyncTaskManager mAsyncTaskManager = AsyncTaskManager
                                .getInstance(activity);
                        // 启动异步任务获取后台数据
                        mAsyncTaskManager.request(4232, new OnDataListener() {
                            @Override
                            public boolean interceptBeforeSuccess(int requestCode, Object result) {
                                // Both interceptors return false, so this listener does no special
                                // handling before its callbacks.
                                return false;
                            }

                            @Override
                            public boolean interceptBeforeFailure(int requestCode, int state, Object result) {
                                return false;
                            }

                            @Override
                            public void onSuccess(int requestCode, Object result) {
                                // The same local logout runs whether the server call succeeds or
                                // fails. Once the request completes, the user is always signed out
                                // and the page always gets the success message.
                                if (4232 == requestCode) {
                                    WeiLian.logout();
                                    // 清空内存缓存
                                    LruCacheManager.getInstance().evictAll();
                                    ActivityPageManager.getInstance().exit(activity);
                                    callbackContext.success("成功退出系统！") ;
                                }
                            }

                            @Override
                            public void onFailure(int requestCode, int state, Object result) {
                                if (4232 == requestCode) {
                                    WeiLian.logout();
                                    // 清空内存缓存
                                    LruCacheManager.getInstance().evictAll();
                                    ActivityPageManager.getInstance().exit(activity);
                                    callbackContext.success("成功退出系统！") ;
                                }
                            }

                            @Override
                            public Object doInBackground(int requestCode) throws HttpException {
                                // An HttpException is printed and swallowed here, so the task
                                // returns null instead of throwing. Neither callback inspects the
                                // server reply.
                                RegisterResponse loginResponse = null;
                                try {
                                    UserAction action = new UserAction(activity);
                                    loginResponse = action.logout(WeiLian.getProperty("sessionId"));
                                } catch (HttpException e) {
                                    e.printStackTrace();
                                }
                                return loginResponse;
                            }
                        });
                    }
                }
            });
            dialog.show();
            return true ;
        }

        // Returning false tells Cordova the action is unknown, and Cordova reports that to the
        // page as an invalid-action error.
        return false;
    }

}
