/*
 * An Android service that owns the single current XMPP connection and tells SEIMSdk when it is
 * created and destroyed. connect discards any previous connection, builds a fresh one from the SDK
 * configuration and opens the socket, leaving login to callers. The connection field is shared
 * state read by getXmppConnection and isAuthenticated from other threads, and onDestroy closes the
 * connection before notifying SEIMSdk.
 */
package com.solveren.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solveren.im.Log4j;
import com.solveren.im.SEIMSdk;
import com.solveren.im.SEIMSdkConfig;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

import java.io.IOException;

/**
 * 持有 XMPP 连接的后台服务。SEIMSdk 启动它, 它创建后交给 SEIMSdk(onServiceCreated),
 * 由 SEIMSdk 在其上建立消息与讨论组管理对象。每次登录新建一个连接, 管理对象每次使用时都取当前连接。
 */
public class SEIMService extends Service {

    // 服务器未配置端口时使用 XMPP 默认端口
    private static final int DEFAULT_PORT = 5222;

    /**
     * Volatile because connect writes it on a worker thread while other threads read it. It is
     * never reset to null, so after disconnect it still refers to the closed connection.
     */
    private volatile XMPPTCPConnection xmppConnection;

    @Override
    public void onCreate() {
        super.onCreate();
        Log4j.debug("~~~~ SEIMService onCreate");
        SEIMSdk.getInstance().onServiceCreated(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and re-registers with SEIMSdk.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        disconnect();
        SEIMSdk.getInstance().onServiceDestroyed(this);
        super.onDestroy();
    }

    public XMPPConnection getXmppConnection() {
        return xmppConnection;
    }

    public boolean isAuthenticated() {
        // Reads the field once into a local, so a concurrent connect cannot swap it between the
        // three checks.
        XMPPConnection connection = xmppConnection;
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /**
     * 按 SDK 配置新建连接并连上服务器(不登录), 旧连接先断开。在工作线程调用。
     */
    public XMPPConnection connect(ConnectionListener listener) throws SmackException, IOException,
            org.jivesoftware.smack.XMPPException {
        disconnect();
        SEIMSdkConfig config = SEIMSdk.getConfigInstance();
        // A configured port of zero or less falls back to the default; for example, 0 gives 5222.
        int port = config.getServerPort() > 0 ? config.getServerPort() : DEFAULT_PORT;
        ConnectionConfiguration configuration = new ConnectionConfiguration(config.getServerIp(), port,
                config.getServerHostName());
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        configuration.setReconnectionAllowed(true);
        configuration.setDebuggerEnabled(config.isAsmackDebug());
        XMPPTCPConnection connection = new XMPPTCPConnection(configuration);
        // The listener is attached before connect, so it also sees events from this first
        // connection attempt.
        connection.addConnectionListener(listener);
        // Published before connect(), so if connect throws, the field still holds the new,
        // unconnected connection and a later disconnect skips it.
        xmppConnection = connection;
        connection.connect();
        return connection;
    }

    /**
     * 断开当前连接(发送离线状态并关闭流)
     */
    public void disconnect() {
        XMPPTCPConnection connection = xmppConnection;
        // Does nothing when there is no connection or when it is already closed.
        if (connection != null && connection.isConnected()) {
            try {
                connection.disconnect();
            } catch (SmackException.NotConnectedException e) {
                Log4j.printStackTrace(e);
            }
        }
    }
}
