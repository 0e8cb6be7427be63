/*
 * Lets the user pick contacts from the friend list to build a group, start a discussion or invite
 * members to an existing room, depending on the gchatType extra. Setup runs once on the first
 * resume. It reads the intent, seeds the working selection from the shared LRU cache and asks
 * FriendsManager for friends, whose result arrives later as an EventBus event. Friend-list events,
 * contact-detail events and selection lists posted from other screens update friendsDatas and
 * datasource, and the adapter and confirm button show both. Confirm either posts the selection
 * back or calls GroupManager, and the matching result event closes the screen.
 */
package com.solveren.weilian.plugins.im.ui.activity.gchat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.pullrefresh.widget.PullRefreshLayout;
import com.sd.core.common.LruCacheManager;
import com.solveren.common.utils.NetworkUtils;
import com.solveren.common.utils.ToastUtils;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.control.ChatManager;
import com.solveren.weilian.plugins.im.control.ContactorManager;
import com.solveren.weilian.plugins.im.control.FriendsManager;
import com.solveren.weilian.plugins.im.control.GroupManager;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.FriendVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.ui.IMActivity;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.FilterFriendActvity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.OrgStructureActivity;
import com.solveren.weilian.plugins.im.ui.adapter.ChooseFriendAdapter;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseMemberActivity extends IMActivity {
    /**
     * Rows shown by the adapter. updateLayout replaces this list wholesale, and each
     * FriendVO.checkable flag holds that row's tick state.
     */
    private List<FriendVO> friendsDatas = new ArrayList<FriendVO>();
    /**
     * Filled once in initial() from the cache. Row taps use it to lock rows, and sendInviteMessage
     * uses it to tell new invitees apart.
     */
    private List<ContactorVO> initSelectedContactors = new ArrayList<ContactorVO>();
    /**
     * The working selection and what confirm sends. It starts as a copy of initSelectedContactors,
     * row taps add to it or remove from it, and lists posted from other screens replace it.
     */
    private List<ContactorVO> datasource = new ArrayList<ContactorVO>();
    private TitleHeaderBar titleBar;
    private LinearLayout orgLayout;
    private ListView listview;
    private TextView searchTV;
    private TextView rightBtn;
    private ChooseFriendAdapter adapter;
    /**
     * Create-group mode is the fallback when the intent carries no gchatType extra.
     */
    private int gchatType = IMApplication.ACTIVITY_GCHAT_CREATE_GROUP;
    private String roomJid;
    private String loginJid;
    private String roomName;
    private final int ACTIVITY_ORGSTRUCTURE_ACTION = 1;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * prefJid values of friends whose name or icon is missing and not found in the detail cache.
     * The list is cleared at every friend load.
     */
    private List<String> needDetailUserIdList = new ArrayList<String>();
    /**
     * Keeps initial() to a single run. A second run would addAll the preselected contacts into
     * datasource again and duplicate them.
     */
    private boolean inited = false;
    private long clicktime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_choose_member);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initEvents, so this activity stops receiving events once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initial() runs on the first resume rather than in onCreate. Coming back from the search
        // or org screen therefore keeps the current selection instead of seeding it again.
        if (!inited) {
            initial();
            inited = true;
        }
    }

    private void initViews() {
        initLayout();
        initEvents();
    }

    private void initLayout() {
        titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
        searchTV = (TextView) findViewById(R.id.im_search_edit);
        listview = (ListView) findViewById(R.id.im_choose_member_listview);
        orgLayout = (LinearLayout) findViewById(R.id.im_choose_member_organize);
        rightBtn = titleBar.getRightTextView();
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.im_group_swiperefresh_Layout);
    }

    private void initEvents() {
        // Registering lets the onEventMainThread methods below receive posted events on the main
        // thread until onDestroy.
        EventBus.getDefault().register(this);
        orgLayout.setOnClickListener(clickListener);
        searchTV.setOnClickListener(clickListener);
        rightBtn.setOnClickListener(clickListener);
        listview.setOnItemClickListener(itemClickListener);
        pullRefreshLayout.setOnRefreshListener(refreshListener);
    }

    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadFriends();
        }
    };

    private void initial() {
        ContactorManager.getInstance().init(getApplicationContext());
        loginJid = SEIMSdk.getInstance().getProperty("loginUserName");
        // The full jid is compared with FriendVO.userJid in the row tap handler, so the user
        // cannot pick themselves.
        loginJid = SEIMSdkHelper.getFullJid(loginJid);
        gchatType = getIntent().getIntExtra("gchatType", IMApplication.ACTIVITY_GCHAT_CREATE_GROUP);
        roomJid = getIntent().getStringExtra("roomJid");
        roomName = getIntent().getStringExtra("roomName");
        //外部用户没有组织结构
        if (WeiLian.getProperty("outeruser").equals("true")) {
            orgLayout.setVisibility(View.GONE);
        } else {
            orgLayout.setVisibility(View.VISIBLE);
        }
        //已选中的联系人
        List<ContactorVO> list = (List<ContactorVO>) LruCacheManager.getInstance().get(IMApplication.CHOOSE_CONTACOTOR_CACHE_KEY);
        if (list != null) {
            initSelectedContactors.clear();
            initSelectedContactors.addAll(list);
        }
        // datasource is a separate list, so later picks and removals do not change
        // initSelectedContactors.
        datasource.addAll(initSelectedContactors);
        pullRefreshLayout.setTargetAbsListView(listview);
        adapter = new ChooseFriendAdapter(this, friendsDatas);
        listview.setAdapter(adapter);
        titleBar.setTitleText("选择成员");
        // With no preselected contacts the confirm button starts hidden.
        updateBtnCount(initSelectedContactors);
        loadFriends();
    }

    /**
     * 更新确定按钮上的选中数量
     */
    private void updateBtnCount(List<ContactorVO> data) {
        // A positive count shows the button labelled with it, e.g. 3 picks gives "确定(3)". Zero
        // hides the button, so confirm cannot be tapped with an empty selection.
        int count = data.size();
        if (count > 0) {
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText("确定(" + count + ")");
        } else {
            rightBtn.setVisibility(View.GONE);
        }
    }

    private void loadFriends() {
        // Friends arrive asynchronously as a loadFriendEvent, handled by the first
        // onEventMainThread below. A pull-to-refresh also comes through here.
        FriendsManager.getInstance().loadFriends();
    }

    private void go2LocalSearchActivity() {
        saveSelectContactors();
        Intent t = new Intent();
        t.setClass(this, FilterFriendActvity.class);
        t.putExtra("checkable", true);
        startActivity(t);
    }

    private void go2OrgStructureActivity() {
        saveSelectContactors();
        Intent t = new Intent();
        t.setClass(this, OrgStructureActivity.class);
        t.putExtra("checkable", true);
        // Opened for a result with request code ACTIVITY_ORGSTRUCTURE_ACTION, after the current
        // picks are saved to the cache.
        startActivityForResult(t, ACTIVITY_ORGSTRUCTURE_ACTION);
    }

    /**
     * Copies the current picks into the shared cache so the search and org screens start from
     * them. initSelectedContactors keeps only the contacts passed in when this screen opened.
     */
    private void saveSelectContactors() {
        if (datasource != null) {
            LruCacheManager.getInstance().put(IMApplication.CHOOSE_CONTACOTOR_CACHE_KEY, datasource);
        }
    }

    private void updateLayout(List<FriendVO> data) {
        // Swapping the reference and handing it to the adapter redraws the rows. The button count
        // is always taken from datasource, not from the friend list.
        friendsDatas = data;
        adapter.setDataSource(friendsDatas);
        updateBtnCount(datasource);
    }

    public void onEventMainThread(IMAPPEvents.loadFriendEvent event) {
        // The refresh spinner is stopped whatever the event status, including failure.
        refreshEnd();
        // Cleared first so that only friends from this load are requested for details.
        needDetailUserIdList.clear();
        if (event != null) {
            int status = event.getStatus();
            if (status == IMAPPEvents.loadFriendEvent.STATUS_SUCCESS) {
                List<FriendVO> list = event.getData();
                if (list != null) {
                    //选中之前选择的联系人
                    for (ContactorVO item : datasource) {
                        // Ticks every loaded friend whose userJid is already in the selection, so
                        // picks survive a reload.
                        for (FriendVO fvo : list) {
                            if (item.userJid.equals(fvo.userJid)) {
                                fvo.checkable = true;
                                break;
                            }
                        }
                    }
                    String tempJid;
                    for (FriendVO fvo : list) {
                        tempJid = fvo.userJid;
                        //昵称或头像缺失时先查缓存，缓存中没有则获取详细信息
                        if (TextUtils.isEmpty(fvo.name) || fvo.name.equals(fvo.prefJid) || TextUtils.isEmpty(fvo.iconUrl)) {
                            if (IMApplication.contactorsDetailCacheMap.containsKey(tempJid)) {
                                ContactorVO cvo = IMApplication.contactorsDetailCacheMap.get(tempJid);
                                fvo.iconUrl = cvo.iconUrl;
                                // The cached name replaces the friend's name only when it is
                                // non-empty. The icon and voip account are always copied.
                                if (!TextUtils.isEmpty(cvo.name)) {
                                    fvo.name = cvo.name;
                                }
                                fvo.voipAccount = cvo.voipAccount;
                            } else {
                                // prefJid, not userJid, is queued for the detail request.
                                needDetailUserIdList.add(fvo.prefJid);
                            }
                        }
                    }
                    updateLayout(list);
                }
            }
        }
        //获取详细信息
        if (needDetailUserIdList.size() > 0) {
            syncContactorDetail();
        }
    }

    private void syncContactorDetail() {
        // Results come back as a loadContactorDetailEvent and are handled by the next method.
        ContactorManager.getInstance().getContactorsDetail(getApplicationContext(), needDetailUserIdList, ContactorManager.getInstance().getRequestCode(), true);
    }

    public void onEventMainThread(IMAPPEvents.loadContactorDetailEvent event) {
        if (event != null) {
            int status = event.getStatus();
            if (status == IMAPPEvents.loadContactorDetailEvent.STATUS_SUCCESS) {
                List<ContactorVO> list = event.getData();
                if (list != null) {
                    for (ContactorVO cvo : list) {
                        for (FriendVO fvo : friendsDatas) {
                            // Friends are matched by userJid. Unlike the cache path, name, icon
                            // and voip account are overwritten even when the fetched name is
                            // empty.
                            if (fvo.userJid.equals(cvo.userJid)) {
                                fvo.iconUrl = cvo.iconUrl;
                                fvo.name = cvo.name;
                                fvo.voipAccount = cvo.voipAccount;
                                break;
                            }
                        }
                    }
                }
            }
            // The adapter is refreshed for any non-null event, even a failed one.
            adapter.setDataSource(friendsDatas);
        }
    }

    /**
     * Receives the full selection from another screen and replaces datasource with it rather than
     * merging. Friend checkboxes are updated to match it.
     */
    public void onEventMainThread(List<ContactorVO> data) {
        if (data != null) {
            datasource.clear();
            datasource.addAll(data);
            updateBtnCount(datasource);
            for (FriendVO fvo : friendsDatas) {
                boolean selected = false;
                for (ContactorVO cvo : datasource) {
                    if (cvo.userJid.equals(fvo.userJid)) {
                        selected = true;
                        break;
                    }
                }
                fvo.checkable = selected;
            }
            updateLayout(friendsDatas);
        }
    }

    private boolean checkFriendSelectStatus(String userJid) {
        boolean res = false;
        for (FriendVO cvo : friendsDatas) {
            if (userJid.equals(cvo.userJid)) {
                res = true;
                break;
            }
        }
        return res;
    }

    private void refreshEnd() {
        // The spinner is hidden 200 ms after the event rather than at once.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshLayout.setRefreshing(false);
            }
        }, 200);
    }

    private void selectStatusChange(FriendVO fvo, boolean checked) {
        if (checked) {
            boolean isExist = false;
            // When checked is true, a contact copied from the friend is appended, unless one with
            // the same userJid is already selected.
            if (datasource != null) {
                for (ContactorVO item : datasource) {
                    if (item.userJid.equals(fvo.userJid)) {
                        isExist = true;
                        break;
                    }
                }
            }
            if (!isExist) {
                ContactorVO cvo = new ContactorVO();
                cvo.userJid = fvo.userJid;
                cvo.name = fvo.name;
                cvo.owner = fvo.owner;
                cvo.iconUrl = fvo.iconUrl;
                datasource.add(cvo);
            }
        } else {
            if (datasource != null) {
                for (ContactorVO item : datasource) {
                    if (item.userJid.equals(fvo.userJid)) {
                        // The loop breaks right after the removal, because continuing a for-each
                        // over a list just modified would throw ConcurrentModificationException.
                        datasource.remove(item);
                        break;
                    }
                }
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is used directly as an index into friendsDatas.
            FriendVO fvo = friendsDatas.get(position);
            boolean state = fvo.checkable;
            if (!loginJid.equals(fvo.userJid)) {
                boolean ismembered = false;
                // Contacts in initSelectedContactors are locked: tapping them does nothing. That
                // list holds only the contacts passed in when this screen opened.
                for (ContactorVO cvo : initSelectedContactors) {
                    if (cvo.userJid.equals(fvo.userJid)) {
                        ismembered = true;
                        break;
                    }
                }
                if (!ismembered) {
                    // Flipping checkable and calling selectStatusChange together keeps the row
                    // tick and datasource in step.
                    if (state) {
                        fvo.checkable = false;
                        selectStatusChange(fvo, false);
                    } else {
                        fvo.checkable = true;
                        selectStatusChange(fvo, true);
                    }
                    // Redraws the rows and updates the confirm count.
                    updateLayout(friendsDatas);
                }
            } else {
                ToastUtils.displayToast(getApplicationContext(), "不能选择自己");
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == orgLayout) {
                go2OrgStructureActivity();
            } else if (v == searchTV) {
                go2LocalSearchActivity();
            } else if (v == rightBtn) {
                // Network and login are checked before the debounce, so a failed check does not
                // update clicktime.
                if (checkNetAndAuthority()) {
                    // Example: a tap at 5000 ms is handled and stored, a tap at 5800 ms (800 ms
                    // later) is ignored, and a tap at 6100 ms (1100 ms later) is handled.
                    if (System.currentTimeMillis() - clicktime > 1000) {
                        clicktime = System.currentTimeMillis();
                        confirmBtnHander();
                    }
                }
            }
        }
    };

    private void confirmBtnHander() {
        switch (gchatType) {
            case IMApplication.ACTIVITY_GCHAT_CREATE_GROUP:
                // Create-group mode makes no server call here. It posts the selection to listeners
                // of chooseContactorEvent and closes.
                EventBus.getDefault().post(new IMAPPEvents.chooseContactorEvent(IMAPPEvents.chooseContactorEvent.STATUS_ADD_CHOOSE_RESULT, datasource));
                finish();
                break;
            case IMApplication.ACTIVITY_GCHAT_CREATE_DISCUSS:
                showLoadDialog("正在努力创建中...");
                String name = generateGroupName();
                // The generated name is passed as both of the first two arguments. The outcome
                // arrives as a newGroupEvent.
                GroupManager.getInstance().createGroup(name, name, datasource, false);
                break;
            case IMApplication.ACTIVITY_GCHAT_INVITE_GROUP_MEMBER:
            case IMApplication.ACTIVITY_GCHAT_INVITE_DISCUSS_MEMBER:
                showLoadDialog("正在为您邀请好友...");
                // Both invite modes share this call, and the outcome arrives as an
                // inviteGroupMemberEvent.
                GroupManager.getInstance().inviteGroupMember(roomJid, roomName, datasource);
                break;

            default:
                break;
        }
    }

    /**
     * 用登录用户名称和所选前两位好友名称拼接群名称
     *
     * @return
     */
    private String generateGroupName() {
        StringBuffer name = new StringBuffer();
        String loginName = "";
        // The login user's name comes from the detail cache, with the nickname preference as the
        // fallback.
        ContactorVO tempcvo = IMApplication.contactorsDetailCacheMap.get(loginJid);
        if (tempcvo != null) {
            loginName = tempcvo.name;
        }
        if (TextUtils.isEmpty(loginName)) {
            loginName = WeiLian.getProperty("presh_key_nickname");
        }
        name = name.append(loginName);
        String nameStr;
        int i = 0;
        // Appends up to two selected names. Example: login "A" with picks B, C, D gives "A,B,C",
        // and an empty selection gives just "A".
        for (ContactorVO item : datasource) {
            if (i < 2) {
                if (!TextUtils.isEmpty(item.name)) {
                    nameStr = item.name;
                } else {
                    // A contact without a name falls back to the user name that SEIMSdkHelper
                    // derives from its jid.
                    nameStr = SEIMSdkHelper.getUserNameByJid(item.userJid);
                }
                name.append(",").append(nameStr);
            } else {
                break;
            }
            i++;
        }
        return name.toString();
    }

    public void onEventMainThread(IMAPPEvents.newGroupEvent event) {
        // The load dialog is hidden for every newGroupEvent. The event is then ignored in
        // create-group mode, which never calls createGroup from this screen.
        hideLoadDialog();
        if (gchatType != IMApplication.ACTIVITY_GCHAT_CREATE_GROUP) {
            if (event != null) {
                int status = event.getStatus();
                if (status == IMAPPEvents.newGroupEvent.STATUS_SUCCESS) {
                    HashMap<String, String> map = event.getData();
                    if (map != null) {
                        // On success the map supplies the new room's jid and name, which open the
                        // chat before this screen finishes.
                        String userJid = map.get("roomJid");
                        String userName = map.get("roomName");
                        go2GChatActivity(userJid, userName);
                        finish();
                    }
                } else if (status == IMAPPEvents.newGroupEvent.STATUS_EXIST) {
                    ToastUtils.displayToast(getApplicationContext(), "兴趣小组已存在");
                } else {
                    ToastUtils.displayToast(getApplicationContext(), "创建失败，请稍后再试");
                }
            }
        }
    }

    private void go2GChatActivity(String userJid, String userName) {
        Intent t = new Intent();
        t.setClass(this, IMChatActivity.class);
        t.putExtra("userJid", userJid);
        t.putExtra("userNamae", userName);
        t.putExtra("isPersistent", false);
        startActivity(t);
    }

    public void onEventMainThread(IMAPPEvents.inviteGroupMemberEvent event) {
        hideLoadDialog();
        if (event != null) {
            int status = event.getStatus();
            // On success the invite message is sent, the selection is posted with the invite
            // status, and the screen closes. On failure it stays open after a toast.
            if (status == IMAPPEvents.inviteGroupMemberEvent.STATUS_SUCCESS) {
                String roomName = event.getData();
                sendInviteMessage(roomName);
                EventBus.getDefault().post(new IMAPPEvents.chooseContactorEvent(IMAPPEvents.chooseContactorEvent.STATUS_INVITE_CHOOSE_RESULT, datasource));
                finish();
            } else {
                ToastUtils.displayToast(getApplicationContext(), "邀请失败，请稍后再试");
            }
        }
    }

    private void sendInviteMessage(String roomName) {
        String loginName = "";
        ContactorVO tempcvo = IMApplication.contactorsDetailCacheMap.get(loginJid);
        if (tempcvo != null) {
            loginName = tempcvo.name;
        }
        if (TextUtils.isEmpty(loginName)) {
            loginName = WeiLian.getProperty("presh_key_nickname");
        }
        boolean needMessage = false;
        String invitestr = loginName + " 邀请 ";
        // Only contacts not in initSelectedContactors count as newly invited. That list holds only
        // the contacts passed in when this screen opened.
        for (ContactorVO cvo : datasource) {
            boolean newmeber = true;
            for (ContactorVO invo : initSelectedContactors) {
                if (cvo.userJid.equals(invo.userJid)) {
                    newmeber = false;
                    break;
                }
            }
            if (newmeber) {
                needMessage = true;
                // Each new member is followed by "、". Example: login "A" with new B and C ends up
                // as "A 邀请 B、C" once the last separator is cut.
                invitestr = invitestr + cvo.name + "、";
            }
        }
        // Drops the trailing separator. With no new members this only trims the trailing space,
        // but needMessage stays false, so nothing is sent.
        invitestr = invitestr.substring(0, invitestr.length() - 1);
        if (TextUtils.isEmpty(roomName)) {
            // "群组" is used when the event carried no room name.
            roomName = "群组";
        }
        invitestr = invitestr + "加入【" + roomName + "】";
        if (needMessage) {
            boolean persistent = false;
            // The message is persistent only for group invites. Discussion invites send a
            // non-persistent message.
            if (gchatType == IMApplication.ACTIVITY_GCHAT_INVITE_GROUP_MEMBER) {
                persistent = true;
            }
            ChatManager.getInstance().sendInviteMessage(roomJid, roomName, invitestr, 8, persistent);
        }
    }

    private boolean checkNetAndAuthority() {
        boolean result = false;
        // Network is checked before login state. Each failure shows its own toast and returns
        // false.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.displayToast(this, "当前网络异常，请检测网络连接");
        } else if (!SEIMSdk.isAuthenticated()) {
            ToastUtils.displayToast(this, "当前处于离线状态，请重新登录");
        } else {
            result = true;
        }
        return result;
    }
}
