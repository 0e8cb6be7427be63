/*
 * Base class for the IM tests. Before each test it starts an XmppServer on PORT with two accounts,
 * releases the chat and discussion managers, sets the SDK up through AccountTestSupport and
 * records every connection status. After each test it disconnects the plain clients and stops the
 * services and the server. await polls a condition while draining the main looper, and history and
 * login use it to turn the SDK's callbacks into return values. client opens extra Smack
 * connections and registers them for teardown.
 */
package com.solveren.im;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.enumm.ConnectionStatus;
import com.solveren.im.module.SEIMChatManager;
import com.solveren.im.module.SEIMDiscussionManager;
import com.solveren.im.utils.MD5Util;
import com.solveren.stubs.xmpp.XmppServer;
import com.solveren.weilian.basic.ui.activity.AccountTestSupport;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Starts the XMPP stand-in with users "alice" and "bob", sets the SDK up as the app's start does,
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
    /**
     * Copy-on-write lists, so tests can read them while SDK callbacks and client() add to them.
     */
    final List<ConnectionStatus> statuses = new CopyOnWriteArrayList<>();
    final List<XMPPTCPConnection> clients = new CopyOnWriteArrayList<>();

    @Before
    public void setUpSdk() throws Exception {
        server = new XmppServer(DOMAIN, PORT);
        server.start();
        // The accounts hold the MD5Util form of PASSWORD, the same form client() logs in with.
        server.addUser("alice", MD5Util.encrypt(PASSWORD));
        server.addUser("bob", MD5Util.encrypt(PASSWORD));
        app = RuntimeEnvironment.getApplication();
        // Releasing the managers before setup keeps one test's managers from carrying over into
        // the next test.
        SEIMChatManager.release();
        SEIMDiscussionManager.release();
        // as the app starts: config saved by SplashActivity, then the IM plugin's init sets the SDK up
        AccountTestSupport.initConfigAndPlugins();
        SEIMSdk.getInstance().setConnectionStatusListener(statuses::add);
    }

    @After
    public void tearDownSdk() throws Exception {
        // Plain clients are closed while the server still runs, and clients that are already down
        // are skipped.
        for (XMPPTCPConnection client : clients) {
            if (client.isConnected()) {
                client.disconnect();
            }
        }
        AccountTestSupport.stopServices();
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        await(what, 10, condition);
    }

    static void await(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for seconds × 50 rounds, which is 500 rounds for 10 s. Idling the main
        // looper first runs the callbacks the SDK posted there, so the condition can see their
        // effects, and the sleep lets background threads work between rounds.
        for (int i = 0; i < seconds * 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The stored messages with a user or room (queryChatMessageByLimit, first 20). */
    static List<SEIMMessage> history(String jid) throws InterruptedException {
        // null means no answer yet, so an empty history is mapped to an empty list to end the
        // wait.
        AtomicReference<List<SEIMMessage>> list = new AtomicReference<>();
        // an empty history is answered with null
        SEIMSdk.getInstance().queryChatMessageByLimit(jid, 0, 20,
                (code, o) -> list.set(o == null ? Collections.emptyList() : (List<SEIMMessage>) o));
        await("history", () -> list.get() != null);
        return list.get();
    }

    /** SEIMSdk.login as LoginActivity calls it; creates the service the SDK asked Android to start. */
    SEIMSdk.SEIMLoginStatusListener.ErrorCode login(String user, String password) throws InterruptedException {
        AtomicReference<SEIMSdk.SEIMLoginStatusListener.ErrorCode> result = new AtomicReference<>();
        SEIMSdk.getInstance().login(user, password, result::set);
        // Called after login, once the SDK has asked for its service. The wait below then covers
        // the login answer.
        AccountTestSupport.startRequestedServices();
        await("login answer", () -> result.get() != null);
        return result.get();
    }

    /** Another XMPP client (plain Smack) logged in as user with the given resource. */
    XMPPTCPConnection client(String user, String resource) throws Exception {
        // A plain socket with no TLS and no automatic reconnection, so a dropped client stays down
        // and teardown sees its real state.
        ConnectionConfiguration configuration = new ConnectionConfiguration("127.0.0.1", PORT, DOMAIN);
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        configuration.setReconnectionAllowed(false);
        XMPPTCPConnection connection = new XMPPTCPConnection(configuration);
        connection.connect();
        connection.login(user, MD5Util.encrypt(PASSWORD), resource);
        // Recorded so that tearDownSdk disconnects it.
        clients.add(connection);
        return connection;
    }
}
