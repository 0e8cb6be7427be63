package com.solveren.im;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solveren.im.enumm.ConnectionStatus;
import com.solveren.im.module.SEIMChatManager;
import com.solveren.im.module.SEIMDiscussionManager;
import com.solveren.im.service.SEIMService;
import com.solveren.im.utils.MD5Util;
import com.solveren.stubs.xmpp.XmppServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Starts the XMPP stand-in with users "alice" and "bob", sets the SDK up the way IMApplication does,
 * and lets the test run the service Android would start.
 */
public abstract class IMTestSupport {
    static final String DOMAIN = "weilian.example";
    static final int PORT = 15222;
    static final String ALICE = "alice@" + DOMAIN;
    static final String BOB = "bob@" + DOMAIN;
    static final String PASSWORD = "secret";

    XmppServer server;
    Application app;
    ServiceController<SEIMService> serviceController;
    final List<ConnectionStatus> statuses = new CopyOnWriteArrayList<>();
    final List<XMPPTCPConnection> clients = new CopyOnWriteArrayList<>();

    @Before
    public void setUpSdk() throws Exception {
        server = new XmppServer(DOMAIN, PORT);
        server.start();
        server.addUser("alice", MD5Util.encrypt(PASSWORD));
        server.addUser("bob", MD5Util.encrypt(PASSWORD));
        app = RuntimeEnvironment.getApplication();
        SEIMChatManager.release();
        SEIMDiscussionManager.release();
        // as IMApplication.initConfig; ring and icon resources belong to the IM plugin
        SEIMSdkConfig config = new SEIMSdkConfig(app);
        config.setServerIp("127.0.0.1");
        config.setServerPort(PORT);
        config.setServerHostName(DOMAIN);
        config.setServerCommandHandlerAddress("plugin." + DOMAIN);
        config.setEncryptByMD5ForPwd(true);
        config.setMessageNotifyOn(true);
        config.setSlientNotify(false);
        config.setFilterNotifications(33);
        config.setAutoReceiverFile(true);
        config.setAutoJoinDiscussion(false);
        config.setAutoCacheSubscriptionInfo(false);
        config.setUnHandleMessageCategory(new int[]{3, 4});
        config.setSyncJoinedRoomsListAfterLogin(true);
        config.setIdentity("mobilephone");
        SEIMSdk.init(app, config);
        SEIMSdk.getInstance().setConnectionStatusListener(statuses::add);
    }

    @After
    public void tearDownSdk() throws Exception {
        for (XMPPTCPConnection client : clients) {
            if (client.isConnected()) {
                client.disconnect();
            }
        }
        if (serviceController != null) {
            serviceController.destroy();
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** SEIMSdk.login as LoginActivity calls it; creates the service the SDK asked Android to start. */
    SEIMSdk.SEIMLoginStatusListener.ErrorCode login(String user, String password) throws InterruptedException {
        AtomicReference<SEIMSdk.SEIMLoginStatusListener.ErrorCode> result = new AtomicReference<>();
        SEIMSdk.getInstance().login(user, password, result::set);
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            serviceController = Robolectric.buildService(SEIMService.class, started).create().startCommand(0, 1);
        }
        await("login answer", () -> result.get() != null);
        return result.get();
    }

    /** Another XMPP client (plain Smack) logged in as user with the given resource. */
    XMPPTCPConnection client(String user, String resource) throws Exception {
        ConnectionConfiguration configuration = new ConnectionConfiguration("127.0.0.1", PORT, DOMAIN);
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        configuration.setReconnectionAllowed(false);
        XMPPTCPConnection connection = new XMPPTCPConnection(configuration);
        connection.connect();
        connection.login(user, MD5Util.encrypt(PASSWORD), resource);
        clients.add(connection);
        return connection;
    }
}
