/*
 * Handles two system broadcasts. When boot completes, it logs in again using the stored user name
 * and password, but only if the stored "logout" property is exactly "false". When connectivity
 * changes and the network state is nonzero, it only logs whether SEIMService is running and does
 * not start or stop anything.
 */
package com.solveren.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solveren.im.Log4j;
import com.solveren.im.SEIMSdk;
import com.solveren.im.service.SEIMService;
import com.solveren.im.utils.SEIMSdkHelper;

public class SEIMBootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals(Intent.ACTION_BOOT_COMPLETED)){
            String islogout = SEIMSdk.getInstance().getProperty("logout");
            // Putting the literal first means a missing (null) property does not throw. It simply
            // skips auto-login, as any value other than "false" does.
            if("false".equals(islogout)) {
                /**
                 * 自动登录
                 */
                String userId = SEIMSdk.getInstance().getProperty("loginUserName");
                String pwd = SEIMSdk.getInstance().getProperty("loginPwd");
                // The credentials come from the SDK's stored properties, and the login outcome is
                // only logged through the listener. Neither success nor failure triggers any
                // further action here.
                SEIMSdk.getInstance().login(userId, pwd,
                        new SEIMSdk.SEIMLoginStatusListener() {
                            @Override
                            public void response(SEIMSdk.SEIMLoginStatusListener.ErrorCode errorCode) {
                                String resultMsg = errorCode.getMessage();
                                if (errorCode == SEIMSdk.SEIMLoginStatusListener.ErrorCode.SUCCESS) {
                                    Log4j.debug("~~~~~~~~~~ SEIMBootBroadcastReceiver auto login success  ~~~~~~~~~~");
                                } else {
                                    Log4j.debug("~~~~~~~~~~ SEIMBootBroadcastReceiver auto login fail info=" + resultMsg);
                                }
                            }
                        });
            }
        }else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            int state = SEIMSdkHelper.getNetworkState(context);
            // Any state other than 0 leads to the service check. A state of 0 does nothing.
            if(state != 0){
                String serviceClassName = SEIMService.class.getName();
                Log4j.debug("~~~~~~~~~~ serviceClassName=" + serviceClassName);
                // Both branches only write a log line. The receiver does not restart the service
                // when it is found not running.
                if (!SEIMSdkHelper.isServiceRunning(context, serviceClassName)) {
                    Log4j.debug("~~~~~~~~~~ service not running");
                } else {
                    Log4j.debug("~~~~~~~~~~ service running");
                }
            }
        }
    }
}
