/*
 * Publishes a text post with an optional link as social type "1". check validates the typed text
 * and link, stores them in fields and starts REQ_CONTENT_CODE; doInBackground sends them through
 * SocialAction, and onSuccess closes the screen and posts a refresh event when the status is "0".
 * The back key asks for confirmation before leaving.
 */
package com.solveren.weilian.plugins.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NLog;
import com.sd.core.utils.NToast;
import com.solveren.huanbao.R;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.basic.widgets.LoadingDialog;
import com.solveren.weilian.plugins.im.models.response.SocialResponse;
import com.solveren.weilian.plugins.im.ui.api.SocialAction;
import com.solveren.weilian.plugins.im.widgets.AppDialog;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PublicUrlSocialActivity extends NetworkBaseActivity {
    private static final String TAG = "PublicUrlSocialActivity";
    private LoadingDialog pd;
    private EditText editcontent;
    private EditText editurl;
    private String contentltle = "";
    private String sessionId;
    private ImageView videoimg;
    /**
     * Rebuilt in check; holds the normalized link when one was typed, otherwise stays empty.
     */
    private List<String> contenturlist;
    /**
     * Also rebuilt in check and never filled, so it is sent empty.
     */
    private List<String> cimgurlist;
    private final int REQ_CONTENT_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_createworld);
        initview();
    }

    private void initview() {
        initTitle();
        editcontent = (EditText) findViewById(R.id.txt_content);
        editurl = (EditText) findViewById(R.id.txt_url);
        videoimg = (ImageView) findViewById(R.id.img_video);
        // Sets the layout up for link input: the video image is gone and the URL field is visible.
        videoimg.setVisibility(View.GONE);
        editurl.setVisibility(View.VISIBLE);
        sessionId = WeiLian.getProperty("sessionId");
    }

    private void initTitle() {
        TitleHeaderBar titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.basic_topbar_bg_color));
        titleBar.setTitleText(getString(R.string.im_social));
        TextView rightTv = titleBar.getRightTextView();
        rightTv.setText(getString(R.string.im_public_social));
        rightTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                check();
            }
        });
    }


    @Override
    public Object doInBackground(int requsetCode) throws HttpException {
        // Ignores the request code, so every request publishes the post with the fields set by
        // check.
        Object obj;
        try {
            SocialAction createaction = new SocialAction(this);
            obj = createaction.publicSocial(sessionId, contentltle, "1", contenturlist, cimgurlist);
            return obj;
        } catch (HttpException e) {
            // Closes the dialog and rethrows so the failure still reaches the caller.
            hideLoadDialog();
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case REQ_CONTENT_CODE:
                hideLoadDialog();
                if (result != null) {
                    SocialResponse res = (SocialResponse) result;
                    // Status "0" counts as success: a refresh string goes to the default EventBus
                    // and the screen closes.
                    if (res.getStatus().equals("0")) {
                        NToast.longToast(this, "发布成功");
                        EventBus.getDefault().post("event_social_refresh");
                        this.finish();
                    } else {
                        NLog.e(TAG, res.getMessage());
                        NToast.longToast(this, "发布失败");
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        hideLoadDialog();
        NLog.e(TAG, result.toString());
        NToast.longToast(this, "发布失败");
        super.onFailure(requestCode, state, result);
    }

    private void check() {
        // Text is required; the link is optional.
        contentltle = editcontent.getText().toString().trim();
        String contenturl = editurl.getText().toString().trim();
        // Lists are recreated on each attempt, so a link from a rejected or earlier attempt is not
        // sent again.
        contenturlist = new ArrayList<String>();
        cimgurlist = new ArrayList<String>();
        if (TextUtils.isEmpty(contentltle)) {
            showToast("请输入内容");
            return;
        }
        if (!TextUtils.isEmpty(contenturl)) {
            if (!contenturl.startsWith("http://") && !contenturl.startsWith("https://")) {
                contenturl = "http://" + contenturl;
            }
            if (!isConnect(contenturl)) {
                showToast("请输入有效的链接地址");
                return;
            }
            contenturlist.add(contenturl);
        }
        request(REQ_CONTENT_CODE, true);
        showLoadDialog("正在处理...");
    }


    public Boolean isConnect(String urlStr) {
        String regex = "^(https?|ftp|file|http?)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern patt = Pattern.compile(regex);
        Matcher matcher = patt.matcher(urlStr);
        boolean isMatch = matcher.matches();
        if (!isMatch) {
            return false;
        } else {
            return true;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isbtn = false;
        // The first back key-up shows the exit confirmation and consumes the event; other key-ups
        // go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            alert();
            isbtn = true;
        } else {
            isbtn = super.onKeyUp(keyCode, event);
        }
        return isbtn;
    }

    private void alert() {
        final AppDialog dio = new AppDialog(this);
        dio.show("", "退出此次编辑么？", "退出", "取消");
        dio.setOnItemClickListener(new AppDialog.OnItemClickListener() {
            @Override
            public void itemClick(int type) {
                // Type 1 finishes the screen; anything else only dismisses the dialog.
                if (type == 1) {
                    finish();
                } else {
                    dio.dismiss();
                }
            }
        });
    }
}
