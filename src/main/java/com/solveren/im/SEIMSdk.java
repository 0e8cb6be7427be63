/*
 * Singleton facade over an XMPP connection owned by SEIMService. init must run first: it stores
 * the application and config, registers extension providers and sets the roster subscription mode.
 * login queues its work until the service reports itself created, then runs connect and login on
 * one background thread, builds the chat and discussion managers on the main thread against the
 * new connection, and reports the result on the main thread. Listeners can be set at any time;
 * they are kept here and handed to the managers whenever the managers exist. Roster, message and
 * discussion calls then delegate to those managers, the memory caches or the message database,
 * with callbacks posted to the main thread.
 */
package com.solveren.im;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solveren.im.cache.memory.PresenceMemoryCache;
import com.solveren.im.cache.memory.RoomInfoMemoryCache;
import com.solveren.im.cache.memory.RosterMemoryCache;
import com.solveren.im.entry.SEIMDiscussionMemberInfo;
import com.solveren.im.entry.SEIMFileTransferInfo;
import com.solveren.im.entry.SEIMGroup;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.entry.SEIMPresence;
import com.solveren.im.entry.SEIMRoomInfo;
import com.solveren.im.entry.SEIMUserInfo;
import com.solveren.im.enumm.ConnectionStatus;
import com.solveren.im.module.SEIMChatManager;
import com.solveren.im.module.SEIMDiscussionManager;
import com.solveren.im.module.SEIMMessageManager;
import com.solveren.im.module.SEIMNotifyManager;
import com.solveren.im.module.config.DiscussionConfiguration;
import com.solveren.im.module.extension.SEIMExtensionProviders;
import com.solveren.im.service.SEIMService;
import com.solveren.im.utils.MD5Util;
import com.solveren.im.utils.SEIMSdkHelper;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.sasl.SASLErrorException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * IM SDK 入口。init 保存配置并注册扩展解析器; login 启动 SEIMService, 在其连接上建立 SEIMChatManager 和
 * SEIMDiscussionManager(主线程), 登录前设置的监听在管理对象建立后交给它们。回调都在主线程执行。
 */
public class SEIMSdk {

    /**
     * Property keys written through setProperty by setChatActivity, setCurrentChatUserJid and
     * setMainActivity.
     */
    public static final String KEY_CHAT_ACTIVITY_CLASSNAME = "key_chat_activity_classname";
    public static final String KEY_CHAT_CURRENT_USERJID = "key_chat_current_userjid";
    public static final String KEY_MAIN_ACTIVITY_CLASSNAME = "key_main_activity_classname";

    // 指令服务器命令
    public static final String COMMAND_LEAVE_DISCUSSION = "leaveDiscussion";
    public static final String COMMAND_CHECK_USER_STATUS = "checkUserStatus";

    // 花名册中没有分组的联系人
    private static final String DEFAULT_GROUP_NAME = "未分组";

    /**
     * Eagerly created singleton; the static config stays null until init runs.
     */
    private static final SEIMSdk instance = new SEIMSdk();
    private static SEIMSdkConfig config;

    /**
     * Set by init; getProperty returns null before that, and withService uses it to start the
     * service.
     */
    private Application application;
    /**
     * Bound to the main looper; runOnMain posts through it whenever it is called from another
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 登录、登出依次执行
    private final ExecutorService connectionExecutor = Executors.newSingleThreadExecutor();

    /**
     * Volatile because it is written under the pending-task lock and read without a lock from the
     * connection executor, worker threads and the main thread.
     */
    private volatile SEIMService service;
    /**
     * Work waiting for the service. The list also serves as the lock for the service hand-off, so
     * every task is either queued before onServiceCreated drains the list or sees the service
     * already set and runs directly.
     */
    private final List<Runnable> pendingServiceTasks = new ArrayList<Runnable>();
    /**
     * Null until the first login attaches the managers; the methods that delegate to them require
     * a prior login.
     */
    private SEIMChatManager chatManager;
    private SEIMDiscussionManager discussionManager;

    /**
     * Listeners are kept here so that ones set before login reach the managers in attachManagers,
     * and connection events can be delivered without any manager.
     */
    private SEIMConnectionStatusListener connectionStatusListener;
    private SEIMMessageListener messageListener;
    private SEIMDiscussionListener discussionListener;
    private SEIMRosterListener rosterListener;
    private SEIMSubscriptionListener subscriptionListener;

    private SEIMSdk() {
    }

    public static void init(Application application, SEIMSdkConfig sdkConfig) {
        instance.application = application;
        config = sdkConfig;
        // Providers are registered before any connection exists. The line after converts the
        // config's subscription mode to Smack's enum by constant name, so the names must match or
        // valueOf throws IllegalArgumentException.
        SEIMExtensionProviders.register();
        // 花名册在登录时创建, 它读取的是默认订阅模式, 所以要在第一次连接前设置
        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.valueOf(sdkConfig.getSubscriptionMode().name()));
    }

    public static SEIMSdk getInstance() {
        return instance;
    }

    public static SEIMSdkConfig getConfigInstance() {
        return config;
    }

    /**
     * Copies the volatile field once, so a concurrent onServiceDestroyed cannot null it between
     * the check and the call.
     */
    public static boolean isAuthenticated() {
        SEIMService service = instance.service;
        return service != null && service.isAuthenticated();
    }

    // ============================== 服务 ==============================

    /**
     * 服务创建后调用: 执行等待服务的任务(登录)
     */
    public void onServiceCreated(SEIMService seimService) {
        // Runs the queued tasks on whatever thread calls this method.
        List<Runnable> tasks;
        synchronized (pendingServiceTasks) {
            service = seimService;
            // Tasks are copied and the list cleared inside the lock but run outside it, so a task
            // that calls withService again neither deadlocks nor gets queued; it runs directly
            // against the service just set.
            tasks = new ArrayList<Runnable>(pendingServiceTasks);
            pendingServiceTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public void onServiceDestroyed(SEIMService seimService) {
        // Clears the field only if it still refers to this service, so a late destroy of an old
        // instance cannot drop a newer one.
        if (service == seimService) {
            service = null;
        }
    }

    /**
     * Runs the task at once if the service exists. Otherwise it queues the task and starts the
     * service only for the first queued task, so several logins made before the service is created
     * start it once and later run in order from onServiceCreated.
     */
    private void withService(Runnable task) {
        synchronized (pendingServiceTasks) {
            if (service == null) {
                boolean start = pendingServiceTasks.isEmpty();
                pendingServiceTasks.add(task);
                if (start) {
                    application.startService(new Intent(application, SEIMService.class));
                }
                return;
            }
        }
        // Runs outside the lock on the caller's thread.
        task.run();
    }

    public SEIMChatManager getSEIMChatManager() {
        return chatManager;
    }

    /**
     * On the main thread the task runs inline, so a callback can happen before the caller returns;
     * from other threads it is posted to the main Handler and runs later.
     */
    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * Blocks the calling thread until the task has finished on the main thread, and the finally
     * releases the latch even if the task throws. Called on the main thread, it runs the task
     * inline and never waits on itself.
     */
    private void runOnMainAndWait(final Runnable task) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    done.countDown();
                }
            }
        });
        // An interrupt while waiting propagates as InterruptedException, which doLogin treats like
        // any other login failure.
        done.await();
    }

    // ============================== 登录 ==============================

    /**
     * user 可以是用户名或 "用户名@主机名"; pwd 为明文, 按配置以其 MD5 登录
     */
    public void login(final String user, final String pwd, final SEIMLoginStatusListener listener) {
        // Empty user or password fails at once with ACCOUNT_ERROR, without starting the service;
        // only the user part is kept, and the host stored later comes from the config.
        final String userName = SEIMSdkHelper.getUserNameByJid(user);
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
            answer(listener, SEIMLoginStatusListener.ErrorCode.ACCOUNT_ERROR);
            return;
        }
        // Two hops: withService waits for the service, then the single-thread executor runs this
        // login strictly after any earlier login or logout.
        withService(new Runnable() {
            @Override
            public void run() {
                connectionExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        answer(listener, doLogin(userName, pwd));
                    }
                });
            }
        });
    }

    private SEIMLoginStatusListener.ErrorCode doLogin(String userName, String pwd) {
        // Read once, so every step below uses the same service instance even if the field changes
        // meanwhile.
        final SEIMService seimService = service;
        notifyStatus(ConnectionStatus.CONNECTING);
        final XMPPConnection connection;
        try {
            // Any connect failure is reported as UNKNOWN after the status listener sees
            // DISCONNECTED; nothing is stored in that case.
            connection = seimService.connect(newConnectionListener());
        } catch (Exception e) {
            Log4j.debug("~~~~ connect fail error.info=" + e.getLocalizedMessage());
            notifyStatus(ConnectionStatus.DISCONNECTED);
            return SEIMLoginStatusListener.ErrorCode.UNKNOWN;
        }
        // The previously stored user is kept so that a failed attempt can put the property back as
        // it was.
        String previousUser = getProperty("loginUserName");
        // Stored as user@host with the configured host name, before authentication.
        setProperty("loginUserName", userName + "@" + config.getServerHostName());
        try {
            // 登录前注册消息监听, 登录时服务器投递的离线消息不会漏掉
            runOnMainAndWait(new Runnable() {
                @Override
                public void run() {
                    attachManagers(seimService, connection);
                }
            });
            // The MD5 digest is sent only when the config asks for it; loginPwd below keeps the
            // value exactly as passed to login.
            String password = config.isEncryptByMD5ForPwd() ? MD5Util.encrypt(pwd) : pwd;
            connection.login(userName, password, config.getIdentity());
        } catch (Exception e) {
            Log4j.debug("~~~~ login fail error.info=" + e.getLocalizedMessage());
            setProperty("loginUserName", previousUser);
            // Any failure from here on, including one while attaching managers on the main thread,
            // disconnects the connection made above.
            seimService.disconnect();
            // SASL errors map to AUTH_FAILED, a missing server reply to TIMEOUT, and everything
            // else to FAILED.
            if (e instanceof SASLErrorException) {
                return SEIMLoginStatusListener.ErrorCode.AUTH_FAILED;
            } else if (e instanceof SmackException.NoResponseException) {
                return SEIMLoginStatusListener.ErrorCode.TIMEOUT;
            }
            return SEIMLoginStatusListener.ErrorCode.FAILED;
        }
        // Saved only after a successful login, together with logout set to false.
        setProperty("loginPwd", pwd);
        setProperty("logout", "false");
        // The optional room sync is posted to the main thread, where the managers were created,
        // and its result goes to no callback.
        if (config.isSyncJoinedRoomsListAfterLogin()) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    discussionManager.getJoinedRoomsList(null);
                }
            });
        }
        return SEIMLoginStatusListener.ErrorCode.SUCCESS;
    }

    /**
     * 在主线程(管理对象的 Handler 要求 Looper)建立管理对象, 交给它们已设置的监听并注册到新连接上
     */
    private void attachManagers(SEIMService seimService, XMPPConnection connection) {
        // The managers are fetched again for the current service on every login, and all stored
        // listeners are reapplied, so listeners set before login take effect.
        chatManager = SEIMChatManager.getInstance(seimService);
        discussionManager = SEIMDiscussionManager.getInstance(seimService);
        chatManager.setMessageListener(messageListener);
        chatManager.setSubscriptionListener(subscriptionListener);
        discussionManager.setMessageListener(messageListener);
        discussionManager.setDiscussionListener(discussionListener);
        chatManager.registerSEIMMessageListener();
        discussionManager.registerSEIMMucUserListener();
        // A new RosterAdapter bound to this connection is added on each login, so roster events
        // from the new connection rebuild the caches.
        connection.getRoster().addRosterListener(new RosterAdapter(connection));
    }

    private void answer(final SEIMLoginStatusListener listener, final SEIMLoginStatusListener.ErrorCode code) {
        // Skipped when no listener was given; otherwise the result is delivered on the main
        // thread.
        if (listener != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.response(code);
                }
            });
        }
    }

    public void logout() {
        // The flags and the cleared password are written at once on the calling thread, while the
        // disconnect and cache clearing wait in the executor behind any login still running.
        setProperty("logout", "true");
        setProperty("loginPwd", null);
        connectionExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SEIMService seimService = service;
                if (seimService != null) {
                    seimService.disconnect();
                }
                // The caches are cleared even when no service exists.
                RosterMemoryCache.getInstance().clear();
                PresenceMemoryCache.getInstance().clear();
                RoomInfoMemoryCache.getInstance().clear();
            }
        });
    }

    private ConnectionListener newConnectionListener() {
        // One listener per connect call, turning each connection event into a ConnectionStatus
        // delivered on the main thread; CONNECTED comes from authentication, not from the raw
        // socket connect.
        return new ConnectionListener() {
            @Override
            public void connected(XMPPConnection connection) {
            }

            @Override
            public void authenticated(XMPPConnection connection) {
                notifyStatus(ConnectionStatus.CONNECTED);
            }

            @Override
            public void connectionClosed() {
                notifyStatus(ConnectionStatus.DISCONNECTED);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                // 同一资源在别处登录, 服务器以 conflict 流错误关闭本连接
                if (e instanceof XMPPException.StreamErrorException
                        && "conflict".equals(((XMPPException.StreamErrorException) e).getStreamError().getCode())) {
                    notifyStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                } else {
                    notifyStatus(ConnectionStatus.DISCONNECTED);
                }
            }

            @Override
            public void reconnectingIn(int seconds) {
                notifyStatus(ConnectionStatus.RECONNECTING);
            }

            @Override
            public void reconnectionSuccessful() {
                notifyStatus(ConnectionStatus.CONNECTED);
                // After a reconnect the discussion manager re-checks its room joins; it is null
                // only if no login ever attached the managers.
                if (discussionManager != null) {
                    discussionManager.checkJoinAfterReconnected();
                }
            }

            @Override
            public void reconnectionFailed(Exception e) {
                notifyStatus(ConnectionStatus.RECONNECT_FAILED);
            }
        };
    }

    private void notifyStatus(final ConnectionStatus status) {
        // The listener is read on the main thread at delivery time, so a listener swapped in
        // meanwhile receives the event.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (connectionStatusListener != null) {
                    connectionStatusListener.onChanged(status);
                }
            }
        });
    }

    // ============================== 属性与监听 ==============================

    public String getProperty(String key) {
        // Before init it returns null instead of touching the property store.
        return application == null ? null : SEIMSdkHelper.getProperty(application, key);
    }

    private void setProperty(String key, String value) {
        SEIMSdkHelper.setProperty(application, key, value);
    }

    public void setMainActivity(String className) {
        setProperty(KEY_MAIN_ACTIVITY_CLASSNAME, className);
    }

    public void setChatActivity(String className) {
        setProperty(KEY_CHAT_ACTIVITY_CLASSNAME, className);
    }

    public void setCurrentChatUserJid(String userJid) {
        setProperty(KEY_CHAT_CURRENT_USERJID, userJid);
    }

    public void setConnectionStatusListener(SEIMConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public void setSEIMMessageListener(SEIMMessageListener listener) {
        // Stored for later logins and pushed at once to both managers if they exist; the same
        // listener receives one-to-one and discussion messages.
        messageListener = listener;
        if (chatManager != null) {
            chatManager.setMessageListener(listener);
        }
        if (discussionManager != null) {
            discussionManager.setMessageListener(listener);
        }
    }

    public void setSEIMDiscussionListener(SEIMDiscussionListener listener) {
        discussionListener = listener;
        if (discussionManager != null) {
            discussionManager.setDiscussionListener(listener);
        }
    }

    public void setRosterListener(SEIMRosterListener listener) {
        // Only stored: RosterAdapter reads this field when it delivers an event, so no manager
        // needs updating.
        rosterListener = listener;
    }

    public void setSubscriptionListener(SEIMSubscriptionListener listener) {
        subscriptionListener = listener;
        if (chatManager != null) {
            chatManager.setSubscriptionListener(listener);
        }
    }

    // ============================== 花名册 ==============================

    private Roster roster() {
        // Returns null unless a service exists and its connection is authenticated; callers treat
        // null as not logged in.
        SEIMService seimService = service;
        XMPPConnection connection = seimService == null ? null : seimService.getXmppConnection();
        return connection != null && connection.isAuthenticated() ? connection.getRoster() : null;
    }

    private void respond(final SEIMOperationCallback callback, final int code, final Object object) {
        // code is the operation number given by each caller, e.g. 2 for contacts, 50 for
        // friendship, 51 for removal; with no callback nothing is posted.
        if (callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.response(code, object);
                }
            });
        }
    }

    private void background(Runnable task) {
        // A new unpooled thread for every call, so work from several calls can run at the same
        // time.
        new Thread(task).start();
    }

    /**
     * 由当前花名册重建分组和在线状态缓存
     */
    private static void fillRosterCache(Roster roster) {
        // LinkedHashMap keeps the groups in the order they are first seen while walking the
        // entries.
        Map<String, SEIMGroup> groups = new LinkedHashMap<String, SEIMGroup>();
        for (RosterEntry entry : roster.getEntries()) {
            Collection<RosterGroup> entryGroups = entry.getGroups();
            List<String> names = new ArrayList<String>();
            for (RosterGroup group : entryGroups) {
                names.add(group.getName());
            }
            // An entry with no groups goes under the default group name, so every contact lands in
            // some group.
            if (names.isEmpty()) {
                names.add(DEFAULT_GROUP_NAME);
            }
            // A contact in several groups gets a separate SEIMUserInfo in each, e.g. one entry in
            // groups A and B yields two infos.
            for (String name : names) {
                SEIMGroup group = groups.get(name);
                if (group == null) {
                    group = new SEIMGroup();
                    group.groupName = name;
                    groups.put(name, group);
                }
                SEIMUserInfo info = new SEIMUserInfo();
                info.userJid = entry.getUser();
                info.remarkName = entry.getName();
                // The display name falls back to the user part of the JID when the roster has no
                // nickname; remarkName keeps the raw nickname, which may be empty or null.
                info.userName = TextUtils.isEmpty(entry.getName()) ? SEIMSdkHelper.getUserNameByJid(entry.getUser())
                        : entry.getName();
                RosterPacket.ItemType type = entry.getType();
                // A missing item type is stored as the text none.
                info.entryTypeName = type == null ? "none" : type.name();
                group.userInfos.add(info);
            }
            // Presence is cached once per entry, not once per group.
            cachePresence(roster.getPresence(entry.getUser()));
        }
        RosterMemoryCache cache = RosterMemoryCache.getInstance();
        // The cache is cleared and refilled only after the whole roster has been read, so a group
        // that lost all its contacts disappears.
        cache.clear();
        for (SEIMGroup group : groups.values()) {
            cache.put(group.groupName, group);
        }
    }

    private static void cachePresence(Presence presence) {
        // Keyed by getFirstFromJid of the sender, with getLastFromJid of the sender stored as
        // identityName; a presence whose key comes out empty is skipped, and a missing mode is
        // stored as empty text.
        String jid = SEIMSdkHelper.getFirstFromJid(presence.getFrom());
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        SEIMPresence imPresence = new SEIMPresence();
        imPresence.presence = presence.getType().name();
        imPresence.mode = presence.getMode() == null ? "" : presence.getMode().name();
        imPresence.identityName = SEIMSdkHelper.getLastFromJid(presence.getFrom());
        PresenceMemoryCache.getInstance().put(jid, imPresence);
    }

    /**
     * 花名册变化先更新缓存, 再在主线程通知 SEIMRosterListener
     */
    private class RosterAdapter implements RosterListener {
        /**
         * Bound to the connection it was registered on, whose roster it reads on every change.
         */
        private final XMPPConnection connection;

        RosterAdapter(XMPPConnection connection) {
            this.connection = connection;
        }

        private void changed(final SEIMRosterListener.ActionCode action, final Collection<String> entries) {
            // Every add, update or delete rebuilds the whole cache on the thread that delivered
            // the event, then notifies on the main thread with the changed addresses.
            fillRosterCache(connection.getRoster());
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (rosterListener != null) {
                        rosterListener.onChanged(action, entries);
                    }
                }
            });
        }

        @Override
        public void entriesAdded(Collection<String> addresses) {
            changed(SEIMRosterListener.ActionCode.ADD, addresses);
        }

        @Override
        public void entriesUpdated(Collection<String> addresses) {
            changed(SEIMRosterListener.ActionCode.UPDATE, addresses);
        }

        @Override
        public void entriesDeleted(Collection<String> addresses) {
            changed(SEIMRosterListener.ActionCode.DELETE, addresses);
        }

        @Override
        public void presenceChanged(Presence presence) {
            // A presence change updates only that contact's presence entry, not the group cache.
            cachePresence(presence);
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (rosterListener != null) {
                        rosterListener.presenceChanged();
                    }
                }
            });
        }
    }

    public void syncRosterInfo(final SEIMSyncRosterCallback callback) {
        // Rebuilds the caches on a new thread; the result is NOT_LOGGED_IN when there is no
        // authenticated connection and SUCCESS otherwise.
        background(new Runnable() {
            @Override
            public void run() {
                SEIMSyncRosterCallback.ErrorCode code = SEIMSyncRosterCallback.ErrorCode.NOT_LOGGED_IN;
                Roster roster = roster();
                if (roster != null) {
                    fillRosterCache(roster);
                    code = SEIMSyncRosterCallback.ErrorCode.SUCCESS;
                }
                final SEIMSyncRosterCallback.ErrorCode result = code;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.response(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 本地缓存中的全部联系人(type 2)
     */
    public void queryAllContactList(final SEIMOperationCallback callback) {
        background(new Runnable() {
            @Override
            public void run() {
                // 先刷新在线状态和名片
                RosterMemoryCache.getInstance().getRosterEntries();
                respond(callback, 2, RosterMemoryCache.getInstance().getAllContactList());
            }
        });
    }

    /**
     * 是否为双向好友(type 50); 未登录时结果为 null
     */
    public void isFriends(final String userJid, final SEIMOperationCallback callback) {
        background(new Runnable() {
            @Override
            public void run() {
                Roster roster = roster();
                Boolean result = null;
                if (roster != null) {
                    RosterEntry entry = roster.getEntry(SEIMSdkHelper.getFullJid(userJid));
                    // Only a subscription of type both counts as friends; a missing entry or a
                    // one-way subscription gives false.
                    result = entry != null && entry.getType() == RosterPacket.ItemType.both;
                }
                respond(callback, 50, result);
            }
        });
    }

    /**
     * 删除好友(type 51)
     */
    public void removeRosterUser(final String userJid, final SEIMOperationCallback callback) {
        background(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                Roster roster = roster();
                if (roster != null) {
                    RosterEntry entry = roster.getEntry(SEIMSdkHelper.getFullJid(userJid));
                    if (entry != null) {
                        try {
                            // Removal errors are logged and reported as false, as are a missing
                            // entry or no login.
                            roster.removeEntry(entry);
                            result = true;
                        } catch (Exception e) {
                            Log4j.printStackTrace(e);
                        }
                    }
                }
                respond(callback, 51, result);
            }
        });
    }

    public void sendSubscribe(String userJid, String verifyContent, String timestamp, SEIMOperationCallback callback) {
        // The three subscription calls go straight to the chat manager created at login;
        // sendUnSubscribed passes null for the content and the timestamp.
        chatManager.sendSubscribe(userJid, verifyContent, timestamp, callback);
    }

    public void sendSubscribed(String userJid, SEIMOperationCallback callback) {
        chatManager.sendSubscribed(userJid, callback);
    }

    public void sendUnSubscribed(String userJid, SEIMOperationCallback callback) {
        chatManager.sendUnSubscribed(userJid, null, null, callback);
    }

    // ============================== 消息 ==============================

    public boolean sendMessage(SEIMMessage message) {
        // A null message returns false without touching either manager.
        if (message == null) {
            return false;
        }
        // Room JIDs go to the discussion manager and everything else to the chat manager; the
        // result is false when the needed manager does not exist yet.
        if (SEIMSdkHelper.isRoomJid(message.to)) {
            return discussionManager != null && discussionManager.safetySendMucMessage(message);
        }
        return chatManager != null && chatManager.sendMessage(message);
    }

    public void sendFileTransferMessage(SEIMFileTransferInfo info) {
        // Same routing by recipient JID as sendMessage.
        if (SEIMSdkHelper.isRoomJid(info.to)) {
            discussionManager.sendFileTransferMessage(info);
        } else {
            chatManager.sendFileTransferMessage(info);
        }
    }

    public void saveMessageToDB(SEIMMessage message) {
        // Category 32 or a room JID selects the discussion store, so a category-32 message is
        // stored there whatever its JID.
        if (message.cmCategory == 32 || SEIMSdkHelper.isRoomJid(message.cmJid)) {
            discussionManager.saveMessageToDB(message);
        } else {
            chatManager.saveMessageToDB(message);
        }
    }

    public void queryChatMessageByLimit(String userJid, int index, int count, SEIMOperationCallback callback) {
        if (SEIMSdkHelper.isRoomJid(userJid)) {
            discussionManager.queryChatMessageByLimit(userJid, index, count, callback);
        } else {
            chatManager.queryChatMessageByLimit(userJid, index, count, callback);
        }
    }

    public boolean setMessageStatusRead(String userJid, int category) {
        // Here only category 32 selects the discussion manager, regardless of the JID.
        if (category == 32) {
            return discussionManager != null && discussionManager.setMessageStatusRead(userJid, category);
        }
        return chatManager != null && chatManager.setMessageStatusRead(userJid, category);
    }

    /**
     * chatType 1 好友消息, 2 讨论组消息
     */
    public boolean setMessageSendStatusByMsgId(String messageId, int chatType, int status) {
        // chatType 2 selects the discussion manager; any other value goes to the chat manager.
        if (chatType == 2) {
            return discussionManager.setMessageSendStatusByMsgId(messageId, chatType, status);
        }
        return chatManager.setMessageSendStatusByMsgId(messageId, chatType, status);
    }

    /**
     * 会话列表(每个会话最新一条消息, unRead 为未读数)
     */
    public void querySessionMessageList(final int limit, final SEIMOperationCallback callback) {
        // The database is read on a new thread and the answer is sent as type 18.
        background(new Runnable() {
            @Override
            public void run() {
                respond(callback, 18, SEIMMessageManager.getInstance(application).querySessionMessageList(limit));
            }
        });
    }

    public boolean deleteMessageByUserJid(String userJid) {
        // These session and message database operations run synchronously on the caller's thread
        // through SEIMMessageManager, which needs the application set by init.
        return SEIMMessageManager.getInstance(application).deleteMessageByUserJid(userJid);
    }

    public boolean deleteMessageByUserJidAndCategoryFromSessionList(String userJid, int category) {
        return SEIMMessageManager.getInstance(application).deleteMessageByUserJidAndCategoryFromSessionList(userJid,
                category);
    }

    public boolean updateMessageSessionStatusByUserJidAndCategory(String userJid, int category) {
        return SEIMMessageManager.getInstance(application).updateMessageSessionStatusByUserJidAndCategory(userJid,
                category);
    }

    public boolean deleteDiscussionMessageByMessageId(String messageId) {
        return SEIMMessageManager.getInstance(application).deleteDiscussionMessageByMessageId(messageId);
    }

    public void cleanNotificationByUserJid(String userJid, int category) {
        SEIMNotifyManager.getInstance(application).cancel(userJid, category);
    }

    // ============================== 讨论组 ==============================

    public void getJoinedRoomsList(SEIMOperationCallback callback) {
        // This and the discussion calls below delegate to the discussion manager created at login
        // and therefore require a prior login.
        discussionManager.getJoinedRoomsList(callback);
    }

    public void queryDiscussionListFromDB(SEIMOperationCallback callback) {
        discussionManager.queryDiscussionList(callback);
    }

    public void saveDiscussionsToDB(List<SEIMRoomInfo> roomInfos) {
        discussionManager.bulkInsert(roomInfos);
    }

    public void clearDiscussionsData() {
        discussionManager.clearDiscussionData();
    }

    public boolean deleteDiscussionByRoomId(String roomId) {
        return discussionManager != null && discussionManager.deleteDiscussionByRoomId(roomId);
    }

    public void createDiscussion(DiscussionConfiguration configuration, SEIMOperationCallback callback) {
        discussionManager.createDiscussion(configuration, callback);
    }

    public void modifyDiscussionConfigration(DiscussionConfiguration configuration, SEIMOperationCallback callback) {
        discussionManager.modifyDiscussionConfigration(configuration, callback);
    }

    public void sendNotificationOfConfigrationChange(String roomId, String statusCode, SEIMOperationCallback callback) {
        discussionManager.sendNotificationOfConfigrationChange(roomId, statusCode, callback);
    }

    public void inviteUserJoinDiscussion(String roomId, List<String> userJids, String reason,
                                         SEIMOperationCallback callback) {
        discussionManager.inviteUserJoinDiscussion(roomId, userJids, reason, callback);
    }

    public void joinDiscussion(String roomId, SEIMOperationCallback callback) {
        discussionManager.joinDiscussion(roomId, callback);
    }

    /**
     * 由指令服务器把 userJid 移出讨论组(code 19, SEIMCommandInfo)
     */
    public void leaveDiscussion(String roomId, String userJid, SEIMOperationCallback callback) {
        // Goes through the chat manager, not the discussion manager, as a command message naming
        // the room and a one-element user array.
        chatManager.sendCommandMessage(roomId, new String[]{userJid}, COMMAND_LEAVE_DISCUSSION, callback);
    }

    /**
     * 向指令服务器查询用户在线状态(code 19, SEIMCommandInfo.presence)
     */
    public void checkUserStatus(String userJid, SEIMOperationCallback callback) {
        chatManager.sendCommandMessage(userJid, COMMAND_CHECK_USER_STATUS, callback);
    }

    public void destroyDiscussion(String roomId, SEIMOperationCallback callback) {
        // Destroys the room, passing null for the two middle arguments.
        discussionManager.destroy(roomId, null, null, callback);
    }

    public void syncDiscussionInfoByRoomId(String roomId, SEIMOperationCallback callback) {
        discussionManager.syncDiscussionInfoByRoomId(roomId, callback);
    }

    public void syncDiscussionMembers(String roomId, SEIMOperationCallback callback) {
        discussionManager.syncDiscussionMembers(roomId, callback);
    }

    public void queryDiscussionMembersByRoomId(final String roomId, final SEIMOperationCallback callback) {
        background(new Runnable() {
            @Override
            public void run() {
                // The database is read on a new thread and the answer is sent as type 25.
                respond(callback, 25, discussionManager.queryDiscussionMembersByRoomId(roomId));
            }
        });
    }

    /**
     * 保存成员, 成功时 code 35
     */
    public void saveDiscussionMembers(final List<SEIMDiscussionMemberInfo> memberInfos,
                                      final SEIMOperationCallback callback) {
        background(new Runnable() {
            @Override
            public void run() {
                int result = discussionManager.saveDiscussionMembers(memberInfos);
                // Any positive saved count reports 35 along with the count; zero or a negative
                // value reports -1 along with that value.
                respond(callback, result > 0 ? 35 : -1, result);
            }
        });
    }

    public int clearDiscussionMembers(String roomId) {
        // Runs synchronously on the caller's thread and returns the manager's count.
        return discussionManager.clearDiscussionMembers(roomId);
    }

    public boolean deleteDiscussionMember(String roomId, String userJid) {
        return discussionManager.deleteDiscussionMember(roomId, userJid);
    }

    // ============================== 回调类型 ==============================

    public interface SEIMOperationCallback {
        /**
         * Shared by most operations; code identifies the operation or outcome, and the type of
         * object depends on that code.
         */
        void response(int code, Object object);
    }

    public interface SEIMConnectionStatusListener {
        void onChanged(ConnectionStatus connectionStatus);
    }

    public interface SEIMLoginStatusListener {
        void response(ErrorCode errorCode);

        /**
         * getValue gives a number from 0 to 5 and getMessage a text for display.
         */
        enum ErrorCode {
            SUCCESS(0, "登录成功"),
            UNKNOWN(1, "无法连接到IM服务器"),
            TIMEOUT(2, "登录超时"),
            AUTH_FAILED(3, "用户名或密码错误"),
            ACCOUNT_ERROR(4, "账号异常"),
            FAILED(5, "登录失败");

            private int code;
            private String msg;

            ErrorCode(int code, String msg) {
                this.code = code;
                this.msg = msg;
            }

            public int getValue() {
                return code;
            }

            public String getMessage() {
                return msg;
            }
        }
    }

    public interface SEIMSyncRosterCallback {
        void response(ErrorCode errorCode);

        enum ErrorCode {
            SUCCESS, NOT_LOGGED_IN
        }
    }

    public interface SEIMMessageListener {
        void messageNotify(MessageResponse response);

        /**
         * chatType 1 好友, 2 讨论组; messageType 1 新消息数(Long), 2 音视频(SEAVMessage),
         * 3 文件传输(SEIMFileTransferInfo), 4 推送(SEIMPushMessage)
         */
        class MessageResponse {
            /**
             * Stays 0 when the two-argument constructor is used.
             */
            public int chatType;
            public int messageType;
            public Object object;

            public MessageResponse(int messageType, Object object) {
                this.messageType = messageType;
                this.object = object;
            }

            public MessageResponse(int chatType, int messageType, Object object) {
                this.chatType = chatType;
                this.messageType = messageType;
                this.object = object;
            }
        }
    }

    /**
     * type: 1 邀请(SEIMInvite), 3 销毁(SEIMDestroy), 4 加入(SEIMJoin), 5 离开(SEIMLeave), 6 状态(SEIMStatus)
     */
    public interface SEIMDiscussionListener {
        /**
         * object's type depends on type, as listed above.
         */
        void response(int type, Object object);
    }

    public interface SEIMRosterListener {
        void presenceChanged();

        void onChanged(ActionCode action, Collection<String> entries);

        enum ActionCode {
            ADD, UPDATE, DELETE
        }
    }

    public interface SEIMSubscriptionListener {
        void response(SEIMMessage message);
    }
}
