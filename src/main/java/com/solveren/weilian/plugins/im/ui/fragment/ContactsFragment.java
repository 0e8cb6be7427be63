/*
 * Shows the IM contacts screen: a ListView with a search header row, a section of fixed entry
 * rows, a section of friend rows, a letter side bar and pull-to-refresh. onViewCreated finds the
 * views, attaches the listeners and registers with EventBus. The first onResume then runs
 * initial(), which builds the sectioned adapter and starts loading. Friend data arrives through
 * the onEventMainThread handlers: loadFriendEvent replaces the friend list and queues friends
 * lacking a name or icon for a detail request, and loadContactorDetailEvent fills those entries
 * in. fixedDataSource and friendDataSource are shared by the adapter sections and by itemListener,
 * which maps list positions onto them.
 */
package com.solveren.weilian.plugins.im.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.pullrefresh.widget.PullRefreshLayout;
import com.solveren.common.utils.ToastUtils;
import com.solveren.common.widgets.sort.SideBar;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.control.ContactorManager;
import com.solveren.weilian.plugins.im.control.FriendRequestManager;
import com.solveren.weilian.plugins.im.control.FriendsManager;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.FixedVO;
import com.solveren.weilian.plugins.im.models.FriendVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.models.event.IMRosterEvent;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.ui.activity.IMMainActivity;
import com.solveren.weilian.plugins.im.ui.activity.ccp.CCPCallOutActivity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.ContactorDetailActivity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.FilterFriendActvity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.SearchFriendActvity;
import com.solveren.weilian.plugins.im.ui.adapter.ContactFixedAdapter;
import com.solveren.weilian.plugins.im.ui.adapter.ContactFriendAdapter;
import com.solveren.weilian.plugins.im.ui.adapter.ContactMultiAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * IM 联系人主页列表fragment
 */
public class ContactsFragment extends Fragment {


    /**
     * Id of the single "add friend" menu item; onOptionsItemSelected compares against it to open
     * the friend search.
     */
    private static final int ITEM_PLUS = Menu.FIRST;

    private View rootView;
    private View listHeader;

    private ListView listView;
    private SideBar indexBar;
    private TextView mDialogText;
    private PullRefreshLayout pullRefreshLayout;

    private ContactMultiAdapter adapter;

    /**
     * Replaced by initFixedData in initial(). Its order is what itemListener and
     * setFiexedNewsRequest index into.
     */
    private List<FixedVO> fixedDataSource = new ArrayList<FixedVO>();
    /**
     * Replaced as a whole by updateLayoutView, while handerFriendDetailData edits its entries in
     * place.
     */
    private List<FriendVO> friendDataSource = new ArrayList<FriendVO>();
    /**
     * Cleared at the start of every loadFriendEvent. It holds prefJid values, not userJid, and is
     * passed as-is to ContactorManager.
     */
    private List<String> needDetailUserIdList = new ArrayList<String>();

    private String classPackageName;

    /**
     * Makes sure initial() builds the header and adapter only once per view; onDestroyView resets
     * it.
     */
    private boolean inited = false;

    /**
     * Buttons inside a friend row: the message type opens the chat, the tel type starts a VoIP
     * call with the friend's voipAccount.
     */
    private ContactFriendAdapter.AdapterItemClickListener adapterItemClickListener = new ContactFriendAdapter.AdapterItemClickListener() {

        @Override
        public void onItemClick(FriendVO data, int type) {
            if (type == ContactFriendAdapter.CLICK_TYPE_MSG) {
                go2ChatActivity(data.userJid, data.name);
            } else if (type == ContactFriendAdapter.CLICK_TYPE_TEL) {
                makeVoiceCall(data.userJid, data.voipAccount);
            }
        }
    };

    /**
     * Pull-to-refresh syncs friends and recomputes the request badge; the spinner is stopped only
     * by refreshEnd in the loadFriendEvent handler.
     */
    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            FriendsManager.getInstance().syncFriends();
            getNewRequest();
        }
    };

    private SideBar.OnTouchingLetterChangedListener touchListener = new SideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String letter) {
            // Only the first character of the touched letter is used; getPositionForSection
            // returns -1 when no row starts with it, and the range check keeps setSelection within
            // the list, whose search header the position counts.
            char firstLetter = letter.charAt(0);
            int position = adapter.getPositionForSection(firstLetter);

            if (position != -1 && position < listView.getCount()) {
                listView.setSelection(position);
            }
        }
    };

    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Position 0 is the search header, so one is subtracted. With 4 fixed rows, tapping
            // position 1 gives index 0 (first fixed row) and position 6 gives 5.
            position = position - 1;
            int total = fixedDataSource.size() + friendDataSource.size();
            // An index equal to total passes here but falls into the friend branch, where the size
            // check below drops it.
            if (position >= 0 && position <= total) {
                if (position < fixedDataSource.size()) {
                    String action = fixedDataSource.get(position).pageClass;
                    int params = fixedDataSource.get(position).params;
                    go2FixedActivity(action, params);
                }
                // 转到联系人详情
                else {
                    // Continuing the example: index 5 minus 4 fixed rows gives friend index 1.
                    position = position - fixedDataSource.size();

                    if (position < friendDataSource.size()) {
                        String userJid = friendDataSource.get(position).userJid;
                        go2FriendDetailActivity(userJid);
                    }
                }
            }

        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only listHeader is given this listener, in initEvents.
            if (v == listHeader) {
                go2LocalSearchActivity();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed so that onPrepareOptionsMenu is called and the add-friend action is shown.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.im_activity_contactors, null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!inited) {
            initial();
            inited = true;
        } else {
            // 当前标签页为 1 时重新加载好友
            int cindex = ((IMMainActivity) getActivity()).getCurrentTabIndex();
            if (cindex == 1) {
                loadLocalFriendData();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The registration is made in initEvents during onViewCreated, and it is removed here
        // when the view is destroyed. A new view needs initial() to run again.
        EventBus.getDefault().unregister(this);
        inited = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onResume, so views and listeners already exist when initial() uses them.
        initView();
    }

    private void initView() {
        initLayout();
        // Registration happens once per created view and is matched by the unregister in
        // onDestroyView.
        initEvents();
    }

    private void initLayout() {
        listView = (ListView) rootView.findViewById(R.id.im_contacts_listview);
        indexBar = (SideBar) rootView.findViewById(R.id.im_sidebar);
        // Not attached to any parent here. It starts invisible and is only handed to the SideBar
        // through setTextView.
        mDialogText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.im_view_sortbar_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        pullRefreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.im_contacts_swiperefresh_Layout);

        // The search bar is added as the list header in initial(); tapping it opens
        // FilterFriendActvity.
        listHeader = getActivity().getLayoutInflater().inflate(
                R.layout.im_view_listview_searchbar, null);
        indexBar.setTextView(mDialogText);

    }

    private void initEvents() {
        EventBus.getDefault().register(this);
        listHeader.setOnClickListener(clickListener);
        listView.setOnItemClickListener(itemListener);
        pullRefreshLayout.setOnRefreshListener(refreshListener);
        indexBar.setOnTouchingLetterChangedListener(touchListener);
    }

    private void initial() {

        // Links the pull gesture to the contacts list.
        pullRefreshLayout.setTargetAbsListView(listView);

        // Initialised with the application context before syncContactorDetail can request details.
        ContactorManager.getInstance().init(getActivity().getApplicationContext());
        adapter = new ContactMultiAdapter() {

        };

        // Sections are added as "fixed" then "friend"; itemListener's position mapping assumes
        // this order and these same list objects.
        fixedDataSource = initFixedData();
        adapter.addSection("fixed", new ContactFixedAdapter(getActivity(),
                fixedDataSource));
        adapter.addSection("friend", new ContactFriendAdapter(getActivity(),
                friendDataSource));
        adapter.setContactFriendAdapterListener("friend", adapterItemClickListener);

        // The header is added before setAdapter; on older Android versions adding it afterwards
        // throws.
        listView.addHeaderView(listHeader);
        listView.setAdapter(adapter);
        // Sets the request badge first, then asks for the local friends, whose result comes back
        // as a loadFriendEvent.
        getNewRequest();
        loadLocalFriendData();
    }

    private void getNewRequest() {
        // The badge count is scoped to the logged-in user, read from the SDK property
        // "loginUserName".
        String owner = SEIMSdk.getInstance().getProperty("loginUserName");
        int res = FriendRequestManager.getInstance().getNewFriendRequestCount(
                getActivity(), owner);
        setFiexedNewsRequest(res);
    }

    private void loadLocalFriendData() {
        FriendsManager.getInstance().loadFriends();
    }

    private void refreshEnd() {
        // Hides the refresh spinner after a 200 ms delay.
        pullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshLayout.setRefreshing(false);
            }
        }, 200);
    }

    private void updateLayoutView(List<FriendVO> data) {
        // A null list leaves the current friends and adapter unchanged.
        if (data != null) {
            friendDataSource = data;
            adapter.setDataSource("friend", friendDataSource);
        }

    }

    public void onEventMainThread(IMAPPEvents.loadFriendEvent event) {
        // Runs for every loadFriendEvent, so the spinner stops whether or not loading succeeded.
        refreshEnd();
        needDetailUserIdList.clear();
        if (event != null) {
            int status = event.getStatus();
            if (status == IMAPPEvents.loadFriendEvent.STATUS_SUCCESS) {
                List<FriendVO> list = event.getData();
                for (FriendVO fvo : list) {
                    String tempJid = fvo.userJid;
                    // A friend is skipped only if it has a non-empty name that differs from its
                    // prefJid and a non-empty icon; anything else needs details.
                    if (!TextUtils.isEmpty(fvo.name) && !fvo.name.equals(fvo.prefJid) && !TextUtils.isEmpty(fvo.iconUrl)) {
                        continue;
                    }
                    // On a cache hit the icon and voipAccount are copied, and the name only when
                    // the cached one is non-empty. On a miss, the prefJid is queued for a remote
                    // request.
                    if (IMApplication.contactorsDetailCacheMap.containsKey(tempJid)) {
                        ContactorVO cvo = IMApplication.contactorsDetailCacheMap.get(tempJid);
                        fvo.iconUrl = cvo.iconUrl;
                        if (!TextUtils.isEmpty(cvo.name)) {
                            fvo.name = cvo.name;
                        }
                        fvo.voipAccount = cvo.voipAccount;
                    } else {
                        needDetailUserIdList.add(fvo.prefJid);
                    }

                }
                updateLayoutView(list);
            }
        }
        //如果有需要请求详情
        if (needDetailUserIdList.size() > 0) {
            syncContactorDetail();
        }
    }

    private void syncContactorDetail() {
        ContactorManager.getInstance().getContactorsDetail(getActivity().getApplicationContext(),
                needDetailUserIdList,
                ContactorManager.getInstance().getRequestCode(), true);
    }

    /**
     * Merges each returned contact into the current friends, then redraws the friend section even
     * when the status is not success.
     */
    public void onEventMainThread(IMAPPEvents.loadContactorDetailEvent event) {
        if (event != null) {
            int status = event.getStatus();
            if (status == IMAPPEvents.loadContactorDetailEvent.STATUS_SUCCESS) {
                List<ContactorVO> list = event.getData();
                if (list != null) {
                    for (ContactorVO cvo : list) {
                        handerFriendDetailData(cvo);
                    }
                }
            }
            adapter.setDataSource("friend", friendDataSource);
        }
    }

    private void handerFriendDetailData(ContactorVO cvo) {
        // Matches on userJid and updates only the first match. Unlike the cache path, it
        // overwrites the name even when the new one is empty.
        for (FriendVO fvo : friendDataSource) {
            if (fvo.userJid.equals(cvo.userJid)) {
                fvo.iconUrl = cvo.iconUrl;
                fvo.name = cvo.name;
                fvo.voipAccount = cvo.voipAccount;
                break;
            }
        }
    }

    /**
     * A successful new-request event recomputes the badge on the friend-request row.
     */
    public void onEventMainThread(IMAPPEvents.newFriendRequestEvent event) {
        if (event != null) {
            int status = event.getStatus();
            if (status == IMAPPEvents.newFriendRequestEvent.STATUS_SUCCESS) {
                getNewRequest();
            }
        }
    }

    public void onEventMainThread(IMRosterEvent event) {

        if (event != null) {
            IMRosterEvent.RosterEventType type = event.rosterEventType;
            // Entry changes and presence changes both reload the local friends; other roster event
            // types are ignored.
            if (type == IMRosterEvent.RosterEventType.TYPE_ENTRIES_CURD) {
                loadLocalFriendData();
            } else if (type == IMRosterEvent.RosterEventType.TYPE_PRESENCE_CHANGE) {
                loadLocalFriendData();
            }
        }
    }

    public void onEventMainThread(IMAPPEvents.deleteFriendEvent event) {
        if (event != null) {
            int status = event.getStatus();
            if (status == IMAPPEvents.deleteFriendEvent.STATUS_SUCCESS) {
                loadLocalFriendData();
            }
        }
    }

    /**
     * The friend-request row is at index 0 for outer users and at index 1 otherwise, because
     * initFixedData puts the org-structure row first. For example, an internal user with 3 pending
     * requests gets hasNew set on row 1.
     */
    private void setFiexedNewsRequest(int count) {
        int orgindex = 0;
        if (WeiLian.getProperty("outeruser").equals("false")) {
            orgindex = 1;
        }

        if (count > 0) {
            fixedDataSource.get(orgindex).hasNew = true;
        } else {
            fixedDataSource.get(orgindex).hasNew = false;
        }

        adapter.setDataSource("fixed", fixedDataSource);
    }

    private void makeVoiceCall(String targetUserJid,
                               String targetUserVoipAccount) {
        // An empty VoIP account shows a toast and starts no call.
        if (!TextUtils.isEmpty(targetUserVoipAccount)) {
            Intent voiceIntent = new Intent(getActivity(),
                    CCPCallOutActivity.class);
            voiceIntent.putExtra("VoIPInput", targetUserVoipAccount);
            voiceIntent.putExtra("mode", "voip_talk");
            voiceIntent.putExtra("userjid", targetUserJid);
            startActivity(voiceIntent);
        } else {
            ToastUtils.displayToast(getActivity(), "无效用户，拨打语音失败!");
        }
    }

    private void go2ChatActivity(String userJid, String userName) {
        // The chat activity must read these exact extra keys.
        Intent intent = new Intent();
        intent.setClass(getActivity(), IMChatActivity.class);
        intent.putExtra("userJid", userJid);
        intent.putExtra("userNamae", userName);
        getActivity().startActivity(intent);
    }

    /**
     * 跳转到好友详情页
     *
     * @param userJid
     */
    private void go2FriendDetailActivity(String userJid) {
        Intent t = new Intent();
        t.setClass(getActivity(), ContactorDetailActivity.class);
        t.putExtra("userJid", userJid);
        // Opens the detail page in friend mode with the position hidden.
        t.putExtra("isFriend", true);
        t.putExtra("showPosition", false);
        startActivity(t);
    }

    private void go2SearchActivity() {
        Intent t = new Intent();
        t.setClass(getActivity(), SearchFriendActvity.class);
        startActivity(t);
    }

    private void go2LocalSearchActivity() {
        Intent t = new Intent();
        t.setClass(getActivity(), FilterFriendActvity.class);
        startActivity(t);
    }

    /**
     * action is a fully qualified class name taken from FixedVO.pageClass and resolved in the
     * app's package; params travels as the "gchat" extra.
     */
    private void go2FixedActivity(String action,
                                  int params) {
        Intent t = new Intent();
        t.setClassName(getActivity(), action);
        t.putExtra("gchat", params);
        startActivity(t);
    }

    /**
     * Builds the fixed rows from R.array.ContactorFixedArray at indexes 0 to 3, so the array needs
     * at least 4 entries. The org-structure row is added only when the "outeruser" property is
     * "false", giving 4 rows instead of 3.
     */
    private List<FixedVO> initFixedData() {
        classPackageName = "com.solveren.weilian.plugins.im.ui.activity.contactor";
        String[] list = getResources().getStringArray(
                R.array.ContactorFixedArray);
        List<FixedVO> innerDataSource = new ArrayList<FixedVO>();
        FixedVO item = new FixedVO();
        // 非外部用户显示组织架构
        if (WeiLian.getProperty("outeruser").equals("false")) {
            item.name = list[0];
            item.icon = "im_skin_icon_contact_fixed_01";
            item.seperate = true;
            item.headLine = true;
            item.hasNew = false;
            item.params = 0;
            item.pageClass = classPackageName + ".OrgStructureActivity";
            innerDataSource.add(item);
        }
        // 好友请求
        FixedVO item1 = new FixedVO();
        item1.name = list[1];
        item1.icon = "im_skin_icon_contact_fixed_02";
        item1.seperate = true;
        item1.headLine = true;
        item1.hasNew = false;
        item1.params = 0;
        item1.pageClass = classPackageName + ".FriendRequestActivity";
        innerDataSource.add(item1);
        // 群组
        classPackageName = "com.solveren.weilian.plugins.im.ui.activity.gchat";
        FixedVO item2 = new FixedVO();
        item2.name = list[2];
        item2.icon = "im_skin_icon_contact_fixed_03";
        item2.seperate = false;
        item2.headLine = true;
        item2.hasNew = false;
        // Both group rows open GroupActivity; only this value, 5 here and 6 below, tells them
        // apart through the "gchat" extra.
        item2.params = 5;
        item2.pageClass = classPackageName + ".GroupActivity";
        innerDataSource.add(item2);
        FixedVO item3 = new FixedVO();
        item3.name = list[3];
        item3.icon = "im_skin_icon_contact_fixed_04";
        item3.seperate = true;
        item3.headLine = false;
        item3.hasNew = false;
        item3.params = 6;
        item3.pageClass = classPackageName + ".GroupActivity";
        innerDataSource.add(item3);

        return innerDataSource;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps repeated prepare calls from adding the item twice.
        menu.clear();
        menu.add(0, ITEM_PLUS, 0, "添加好友").setIcon(R.drawable.im_skin_icon_top_plus)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (ITEM_PLUS == id) {
            go2SearchActivity();
        }
        // The superclass result is returned even when the item was handled here.
        return super.onOptionsItemSelected(item);
    }

}
