/*
 * Screen with extra options for a one-to-one chat. onCreate builds the friend's full jid from the
 * fjid extra and fills in the name, job line and avatar from the contact detail cache. The avatar
 * row opens the contact detail screen. The button asks for confirmation, then deletes the stored
 * messages with that jid and posts an event so an open chat screen can clear its list.
 */
package com.solveren.weilian.plugins.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.ui.activity.contactor.ContactorDetailActivity;
import com.solveren.weilian.plugins.im.widgets.AppDialog;

import de.greenrobot.event.EventBus;

/**
 * 单聊"更多"页面：对方名片(点击查看详情)、清空聊天记录
 */
public class IMFriendMoreActivity extends NetworkBaseActivity implements View.OnClickListener {
    private String friendJid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_friend_more);
        // The full jid is the key for both the detail cache and message deletion, so it is built
        // once here and reused.
        friendJid = SEIMSdkHelper.getFullJid(getIntent().getStringExtra("fjid"));
        findViewById(R.id.relati_avatar).setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);
        ContactorVO cvo = IMApplication.contactorsDetailCacheMap.get(friendJid);
        // Falls back to a name derived from the jid when the contact is not cached or has an empty
        // name.
        String name = cvo != null && !TextUtils.isEmpty(cvo.name) ? cvo.name : SEIMSdkHelper.getUserNameByJid(friendJid);
        ((TextView) findViewById(R.id.text_name)).setText(name);
        if (cvo != null) {
            ((TextView) findViewById(R.id.text_job)).setText(cvo.extraName);
            // The avatar is loaded only when a URL exists and the image loader is initialised.
            // Otherwise the layout's own image stays.
            if (!TextUtils.isEmpty(cvo.iconUrl) && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(cvo.iconUrl, (ImageView) findViewById(R.id.icon),
                        DisplayImageOptionsUtil.getUserAvatarNormalDisplayIO());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.relati_avatar) {
            Intent intent = new Intent(this, ContactorDetailActivity.class);
            intent.putExtra("userJid", friendJid);
            intent.putExtra("isFriend", true);
            intent.putExtra("showPosition", false);
            startActivity(intent);
        } else if (v.getId() == R.id.button) {
            AppDialog appDialog = new AppDialog(this);
            appDialog.setOnItemClickListener(new AppDialog.OnItemClickListener() {
                @Override
                public void itemClick(int type) {
                    // Only type 1 deletes; any other value does nothing.
                    if (type == 1) {
                        // The event is posted only after this delete call returns, so subscribers
                        // never act on it before deletion has been requested.
                        SEIMSdk.getInstance().deleteMessageByUserJid(friendJid);
                        // 通知聊天页面清空列表
                        EventBus.getDefault().post(new IMAPPEvents.operateActivityEvent(
                                IMAPPEvents.operateActivityEvent.ACTION_DEL_GCHAT_HISTORY, ""));
                    }
                }
            });
            appDialog.show("删除用户的聊天记录?");
        }
    }
}
