/*
 * Shows a user's name and avatar from the launching intent, then asks FriendsManager whether that
 * user is already a friend and waits for the answer as an EventBus isFriendEvent. Views are bound
 * and the activity registers on the bus in onCreate, the intent is read once on the first
 * onResume, and the bus registration is dropped in onDestroy. The answer sets up the action
 * button: it opens a chat for a friend and the friend verification screen otherwise. Tapping the
 * avatar opens the contact detail screen.
 */
package com.solveren.weilian.plugins.im.ui.activity.contactor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.plugins.im.control.FriendsManager;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.ui.IMActivity;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.widgets.CircleImageView;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

/**
 * 添加好友
 */
public class AddFriendActivity extends IMActivity {

    /**
     * Guards initial() so the intent is read and the friend check is requested only on the first
     * onResume, not each time the activity comes back to the foreground.
     */
    private boolean inited = false;// 是否已经初始

    // UI
    private CircleImageView iconIV;
    private TextView nameTV;
    private Button addBtn;
    private TitleHeaderBar titlebar;

    // Datas
    private String userJid = "user00001@im.example";
    private String userName, userUrl;
    /**
     * Set only by the isFriendEvent handler; the click listener reads it to choose between chat
     * and verification.
     */
    private boolean isFriend = false;// 是否是好友


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_add_friend);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!inited) {
            initial();
            inited = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        initLayout();
        initEvents();
    }


    private void initLayout() {
        iconIV = (CircleImageView) findViewById(R.id.im_add_friend_icon);
        nameTV = (TextView) findViewById(R.id.im_add_friend_name);
        addBtn = (Button) findViewById(R.id.im_add_friend_btn);
        // Kept hidden until the friend check answers, because isFriend starts false and an early
        // tap would go to verification even for a friend.
        addBtn.setVisibility(View.INVISIBLE);
        titlebar = (TitleHeaderBar) findViewById(R.id.titleBar);
    }

    private void initEvents() {
        // Registration here pairs with the unregister in onDestroy and happens before initial()
        // requests the friend check, so the reply event can be received.
        EventBus.getDefault().register(this);
        addBtn.setOnClickListener(clickListener);
        iconIV.setOnClickListener(clickListener);
    }

    private void initial() {
        userJid = getIntent().getStringExtra("userJid");
        userName = getIntent().getStringExtra("userName");
        userUrl = getIntent().getStringExtra("userUrl");

        nameTV.setText(userName);
        if (!TextUtils.isEmpty(userUrl)) {
            ImageLoader.getInstance().displayImage(userUrl, iconIV, DisplayImageOptionsUtil.getUserAvatarSmallDisplayIO());
        }
        titlebar.setTitleText("详细资料");
        // Nothing is returned here; the answer comes back through onEventMainThread below.
        FriendsManager.getInstance().isFriend(userJid);
    }

    /**
     * EventBus calls this on the main thread, so the button can be changed directly. Any status
     * other than STATUS_SUCCESS is treated as not a friend, and a null event changes nothing and
     * leaves the button hidden.
     */
    public void onEventMainThread(IMAPPEvents.isFriendEvent event) {
        if (event != null) {
            int status = event.getStatus();
            if (status == IMAPPEvents.isFriendEvent.STATUS_SUCCESS) {
                addBtn.setText("发送消息");
                isFriend = true;
            } else {
                addBtn.setText("添加好友");
                isFriend = false;
            }
            addBtn.setVisibility(View.VISIBLE);
        }
    }

    private void go2ContactorDetailActivity() {
        Intent intent = new Intent();
        intent.setClass(AddFriendActivity.this, ContactorDetailActivity.class);
        intent.putExtra("userJid", userJid);
        // The detail screen is opened with isFriend false, so it hides its delete button whatever
        // this screen learned.
        intent.putExtra("isFriend", false);
        intent.putExtra("showPosition", false);
        startActivity(intent);
    }

    private void go2ChatActivity() {
        Intent intent = new Intent(getApplicationContext(),
                IMChatActivity.class);
        intent.putExtra("userJid", userJid);
        intent.putExtra("userNamae", userName);
        intent.putExtra("isPersistent", false);
        startActivity(intent);
    }

    private void go2FriendVerifyActivity() {
        Intent intent = new Intent();
        intent.setClass(AddFriendActivity.this, FriendVerifyActivity.class);
        intent.putExtra("userJid", userJid);
        startActivity(intent);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The avatar is matched by reference; the only other view using this listener, the
            // action button, is routed by isFriend.
            if (iconIV == v) {
                go2ContactorDetailActivity();
            } else {
                if (isFriend) {
                    go2ChatActivity();
                } else {
                    go2FriendVerifyActivity();
                }
            }
        }
    };
}
