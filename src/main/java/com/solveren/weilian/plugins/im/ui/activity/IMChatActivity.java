/*
 * Runs one chat screen, either one-to-one or a group room, chosen by whether the target JID is a
 * room JID. History is fetched from SEIMSdk in pages and merged into chatMessageBeans, with
 * duplicates dropped by messageId and the list sorted, which the ChatListAdapter shows. Text goes
 * out as SEIMMessage; pictures and press-and-hold voice clips go out as file-transfer messages,
 * and the file itself is POSTed only once a file-transfer "accept" event arrives over EventBus.
 * EventBus events also drive list refreshes, contact name and avatar fills, title changes and
 * closing the screen. onCreate must run initLayout, initial and initListener in that order,
 * because each step uses views or the adapter set up by the one before.
 */
package com.solveren.weilian.plugins.im.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.pullrefresh.widget.PullRefreshLayout;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.solveren.common.utils.StringUtils;
import com.solveren.emoji.EmojiKeyboard;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.entry.SEIMFileTransferInfo;
import com.solveren.im.entry.SEIMMUCUser;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.mis.MISActivity;
import com.solveren.util.http.HttpException;
import com.solveren.util.http.HttpUtils;
import com.solveren.util.http.RequestParams;
import com.solveren.util.http.ResponseInfo;
import com.solveren.util.http.callback.RequestCallBack;
import com.solveren.util.http.client.HttpRequest;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.common.Params;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.basic.ui.activity.person.UserInfoActivity;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.control.ContactorManager;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.MessageBean;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.models.event.IMMessageEvent;
import com.solveren.weilian.plugins.im.ui.activity.ccp.CCPCallOutActivity;
import com.solveren.weilian.plugins.im.ui.activity.ccp.CCPVideoActivity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.ContactorDetailActivity;
import com.solveren.weilian.plugins.im.ui.adapter.ChatListAdapter;
import com.solveren.weilian.plugins.im.utils.AudioRecorder;
import com.solveren.weilian.plugins.im.utils.EmojiFilter;
import com.solveren.weilian.plugins.im.widgets.ListViewItemClickListener;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talk to a contacts activity.
 */
public class IMChatActivity extends NetworkBaseActivity implements View.OnClickListener, ImageChooserListener {

    private EditText messageInput = null;
    private InputMethodManager mInputMethodManager;
    private TitleHeaderBar titleBar;
    private Button switchVoiceBtn;
    private Button btnVoiceBtn;
    private Button chatSendBtn;
    private Button chatExtraBtn;
    private EmojiKeyboard emojiBodyLayout;
    private Button chatDddFaceBtn;
    private LinearLayout functionBodyLayout;
    private TextView takephoto;
    private TextView takecamera;
    private TextView takevoice;
    private TextView takevideo;
    private ChatListAdapter messageListAdapter;
    private ListView MsgListView;
    private PullRefreshLayout pullRefreshLayout;

    /**
     * Messages on screen. The adapter is built over this same list, and each merge re-sorts it.
     * Its size is the offset for the next older page.
     */
    private List<MessageBean> chatMessageBeans = new ArrayList<MessageBean>();

    /**
     * Every messageId already in chatMessageBeans, so a message returned by overlapping queries is
     * added only once. It is cleared together with chatMessageBeans.
     */
    private Map<String, SEIMMessage> maplist = new HashMap<String, SEIMMessage>();

    // 联系人详细信息列表
    private List<String> needDetailUserIdList = new ArrayList<String>();


    /**
     * Request code for the multi-select gallery picker. Its result carries the chosen paths under
     * "select_result".
     */
    private static final int REQUEST_IMAGE = 1;// 多图
    /**
     * Receives the picker's result. It is cleared before each fill, so it holds only the latest
     * selection.
     */
    private ArrayList<String> paths = new ArrayList<String>();



    /**
     * Type codes that ChatListAdapter passes to the item click listener: 0 opens the contact, 1
     * resends, 2 opens the own profile, 3 calls back.
     */
    private static final int gofriendInfo = 0;
    private static final int gouserInfo = 2;
    private static final int resendMsg = 1;
    private static final int resCall = 3;

    private String targetJid; // 目标Jid
    private String targetUserVoipAccount;
    /**
     * Read from the "userNamae" intent extra. It is the title for rooms, is sent as roomName on
     * room messages, and is replaced when a matching group-name event arrives.
     */
    private String roomName = "";
    /**
     * Read from the intent, with true as the default. It is copied onto every outgoing message and
     * file transfer.
     */
    private Boolean isPersistent = true;
    /**
     * Sent as friendNickName on one-to-one messages. It stays "" until onResume finds the contact
     * in the cache or a contact-detail event supplies it.
     */
    private String nickName = "";

    /**
     * True while a pull-to-refresh page is loading, so that the result, or an empty one, stops the
     * spinner.
     */
    private boolean loadOld = false;

    /**
     * Set once a history page comes back shorter than loadSize. After that, pulling only shows a
     * toast.
     */
    private boolean loadOldEnd = false;

    // 是否刷新数据
    private boolean refreshData = false;

    // 是否有新的消息到达
    private boolean newMsgCome = false;

    /**
     * Page size for history queries. For example, with 10 messages shown a pull asks for offset 10
     * and count 10.
     */
    private int loadSize = 10;

    /**
     * Pulling down asks for the next older page, starting after the messages already shown.
     */
    private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        public void onRefresh() {
            if (!loadOldEnd) {
                loadOld = true;
                loadMessageList(chatMessageBeans.size(), loadSize);
            } else {
                Toast.makeText(IMChatActivity.this, "没有更多的数据", Toast.LENGTH_SHORT).show();
            }
            // The spinner is stopped 200 ms later whether or not the query has answered, so it
            // never waits on the SDK.
            refreshEnd();
        }
    };

    /**
     * Scratch values shared by every send path: the camera save, voice stop, resend and chooser
     * each set them just before calling sengimage.
     */
    private Long filelength;
    private String fileName = "";
    /**
     * 0 marks the last started send as a picture and 1 as a voice clip. The upload handler turns
     * it into the zipImage parameter, so it reflects whatever send ran most recently.
     */
    private int Updatestate = 1;

    /**
     * Request code for the system camera intent, handled in onActivityResult.
     */
    private static final int TAKE_PICTURE = 0;


    private ImageChooserManager imageChooserManager;

    // 聊天对话框
    private Dialog dialog;
    // 显示语音动画
    private ImageView dialog_img;
    private TextView dialogTextView;
    /**
     * Base of the voice file name. ACTION_DOWN appends the current time to it, and getAmrPath
     * builds the .amr path from it, so the path has to be read after that append. RECODE_STATE,
     * recodeTime, MAX_TIME and voiceValue are static, so every instance of this activity shares
     * them.
     */
    private String voicename = "voc";
    // 录音实例
    private AudioRecorder mr;
    // 录制状态
    private static int RECODE_STATE;
    // 录音中
    private static final int RECORD_ING = 1;
    // 无录音意图
    private static final int RECORD_NO = 0;
    // 录音已结束
    private static final int RECODE_ED = 2;
    // 当前录音时间
    private static float recodeTime = 0.0f;
    // 录音取消标识
    private boolean isCanceled = false;
    // 最大录音时间60s
    private static int MAX_TIME = 60;
    // 最小录音时间1S
    private static int MIX_TIME = 1;
    /**
     * Y position of the finger at ACTION_DOWN on the talk button. ACTION_MOVE measures an upward
     * slide from it.
     */
    private float downY;

    // 是否是群聊
    private boolean isRoom = false;

    /**
     * initListener attaches a listener to messageListAdapter, which initial creates, and initial
     * needs the views that initLayout finds.
     */
    private void initView() {
        initLayout();
        initial();
        initListener();
    }

    private void initLayout() {
        mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        titleBar = (TitleHeaderBar) this.findViewById(R.id.titleBar);

        switchVoiceBtn = (Button) this.findViewById(R.id.btn_switchvoice);
        btnVoiceBtn = (Button) this.findViewById(R.id.chat_voice);
        chatSendBtn = (Button) this.findViewById(R.id.chat_sendbtn);
        chatExtraBtn = (Button) this.findViewById(R.id.chat_extra);
        emojiBodyLayout = (EmojiKeyboard) findViewById(R.id.emoji_body_layout);
        functionBodyLayout = (LinearLayout) findViewById(R.id.function_body_layout);

        takephoto = (TextView) findViewById(R.id.chat_add_photoframe);
        takecamera = (TextView) findViewById(R.id.chat_add_camera);
        takevoice = (TextView) findViewById(R.id.chat_add_voice);
        takevideo = (TextView) findViewById(R.id.chat_add_video);

        MsgListView = (ListView) this.findViewById(R.id.chat_list);
        pullRefreshLayout = (PullRefreshLayout) this.findViewById(R.id.im_chat_swiperefresh_Layout);
        // The ListView handles no row taps itself. Taps go through the adapter's
        // ListViewItemClickListener, set in initListener.
        MsgListView.setOnItemClickListener(null);

        pullRefreshLayout.setOnRefreshListener(refreshListener);

        messageInput = (EditText) this.findViewById(R.id.chat_content);
        chatDddFaceBtn = (Button) this.findViewById(R.id.chat_add_face);

        chatDddFaceBtn.setOnClickListener(this);
        switchVoiceBtn.setOnClickListener(this);
        chatSendBtn.setOnClickListener(this);
        chatExtraBtn.setOnClickListener(this);
        takevideo.setOnClickListener(this);
        takephoto.setOnClickListener(this);
        takecamera.setOnClickListener(this);
        takevoice.setOnClickListener(this);
    }

    /**
     * Reads the chat target from the intent, marks its messages and notifications as handled for
     * the right category, loads the first page and registers with the SDK as the current chat.
     */
    private void initial() {

        // Subscribes the onEventMainThread methods. onDestroy unregisters them.
        EventBus.getDefault().register(this);

        roomName = getIntent().getStringExtra("userNamae");
        isPersistent = getIntent().getBooleanExtra("isPersistent", isPersistent);
        targetJid = getIntent().getStringExtra("userJid");
        targetUserVoipAccount = getIntent().getStringExtra("voip_account");
        // Decides group or one-to-one for the whole screen: the title icon, the message category,
        // the extra fields on sends and which call buttons show.
        isRoom = SEIMSdkHelper.isRoomJid(targetJid);

        // Makes the first query result replace the list instead of merging into it.
        refreshData = true;

        // When the extra is missing or empty, the user-name part of the JID is shown until
        // onResume or a contact event sets a better title.
        if (StringUtils.notEmpty(roomName)) {
            titleBar.setTitleText(roomName);
        } else {
            titleBar.setTitleText(SEIMSdkHelper.getUserNameByJid(targetJid));
        }

        // 32: 群聊消息类别, 8: 单聊消息类别
        if (isRoom) {

            // Only rooms are joined before loading. The join answer does not hold up the history
            // load below.
            joinRoom();

            titleBar.setRightViewImageRes(R.drawable.im_skin_icon_groupdetail);

            SEIMSdk.getInstance().updateMessageSessionStatusByUserJidAndCategory(targetJid, 32);
            SEIMSdk.getInstance().setMessageStatusRead(targetJid, 32);
            SEIMSdk.getInstance().cleanNotificationByUserJid(targetJid, 32);
        } else {
            titleBar.getRightTextView().setText("更多");

            SEIMSdk.getInstance().updateMessageSessionStatusByUserJidAndCategory(targetJid, 8);
            SEIMSdk.getInstance().setMessageStatusRead(targetJid, 8);
            SEIMSdk.getInstance().cleanNotificationByUserJid(targetJid, 8);
        }
        // The adapter is created next over the same chatMessageBeans list, so whatever this query
        // fills in is what the adapter shows.
        loadMessageList(0, loadSize);

        messageListAdapter = new ChatListAdapter(this, chatMessageBeans);
        MsgListView.setAdapter(messageListAdapter);


        // Tells the SDK which conversation is open. onResume also stores targetJid in
        // Params.curChatJid.
        SEIMSdk.getInstance().setCurrentChatUserJid(targetJid);

    }

    private void initListener() {
        // The first touch on the chat area only closes an open function or emoji panel and
        // consumes the event. With no panel open, it hides the keyboard and returns false so the
        // list still scrolls.
        pullRefreshLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (functionBodyLayout.getVisibility() == View.VISIBLE) {
                    functionBodyLayout.setVisibility(View.GONE);
                } else if (emojiBodyLayout.getVisibility() == View.VISIBLE) {
                    emojiBodyLayout.setVisibility(View.GONE);
                } else {
                    hideSoftInputWindow(true);
                    return false;
                }
                return true;
            }
        });

        MsgListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (functionBodyLayout.getVisibility() == View.VISIBLE) {
                    functionBodyLayout.setVisibility(View.GONE);
                } else if (emojiBodyLayout.getVisibility() == View.VISIBLE) {
                    emojiBodyLayout.setVisibility(View.GONE);
                } else {
                    hideSoftInputWindow(true);
                    return false;
                }
                return true;
            }
        });

        // A chosen emoji is inserted at the cursor as its text code, with a shrunken face bitmap
        // drawn over the bracketed part.
        emojiBodyLayout.setEventListener(new EmojiKeyboard.EventListener() {
            public void onEmojiSelected(String res) {
                // The face map turns the code into a drawable resource id.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), Params.getInstance().getFaceMap().get(res));

                int rawHeigh = bitmap.getHeight();

                int rawWidth = bitmap.getWidth();

                float heightScale = 0.8f;
                float widthScale = 0.8f;

                Matrix matrix = new Matrix();
                // Scales the face to 80% on both axes, so a 40x40 bitmap becomes 32x32.
                matrix.postScale(heightScale, widthScale);
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);


                ImageSpan imageSpan = new ImageSpan(IMChatActivity.this, newBitmap);
                SpannableString spannableString = new SpannableString(res);
                // The image covers the text from '[' to ']' inclusive, so the stored text keeps
                // the code and sendMessage sends the code, not the image.
                spannableString.setSpan(imageSpan, res.indexOf('['), res.indexOf(']') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                int position = messageInput.getSelectionStart();
                Editable splittedText = messageInput.getText();
                splittedText.insert(position, spannableString);
            }

            public void onBackspace() {
                EmojiKeyboard.backspace(messageInput);
            }
        });
        emojiBodyLayout.setRecordLastTabIndex(false);

        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit is saved as a draft under targetJid plus "@#". onResume reads it back,
                // and clearing after a send saves an empty draft.
                WeiLian.setProperty(targetJid + "@#", s.toString());
                // Typed text forces text mode and swaps the extra button for send. Empty text
                // brings the extra button back.
                if (s.length() > 0) {
                    switchVoiceBtn.setVisibility(View.VISIBLE);

                    btnVoiceBtn.setVisibility(View.GONE);

                    messageInput.setVisibility(View.VISIBLE);

                    chatSendBtn.setVisibility(View.VISIBLE);
                    chatExtraBtn.setVisibility(View.GONE);
                } else {
                    chatSendBtn.setVisibility(View.GONE);
                    chatExtraBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping the input closes both panels, scrolls to the newest message and opens the
        // keyboard. It returns false so the EditText still handles the touch, for example to place
        // the cursor.
        messageInput.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                setEmojiBodyLayoutVisible(false);
                setFunctionBodyLayoutVisible(false);

                if (MsgListView.getLastVisiblePosition() == messageListAdapter.getImMessages().size()) {
                    scrollToBottom();
                }

                scrollToBottom();

                // The false argument makes hideSoftInputWindow show the keyboard, not hide it.
                hideSoftInputWindow(false);

                return false;
            }
        });

        // Press and hold records a voice clip: down starts it, sliding up arms cancel, and release
        // stops and sends it or discards it.
        btnVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A second down while a recording is running is ignored, so only one
                        // recorder and one timer thread exist at a time.
                        if (RECODE_STATE != RECORD_ING) {

                            downY = event.getY();

                            // Gives each clip a new name, which getAmrPath later turns into the
                            // file to send or delete.
                            voicename += System.currentTimeMillis();

                            mr = new AudioRecorder(voicename);
                            // 设置当前录音状态为ing,开始录音
                            RECODE_STATE = RECORD_ING;
                            // 显示对话框
                            showVoiceDialog(0);
                            // If start throws, the stack trace is printed and the dialog and timer
                            // thread still start.
                            try {
                                mr.start();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The timer thread counts recodeTime and updates the level image until
                            // RECODE_STATE leaves RECORD_ING.
                            mythread();

                        }
                        break;


                    case MotionEvent.ACTION_MOVE:

                        float moveY = event.getY();
                        float x = 50;

                        // Sliding up more than 50 px arms cancel, and coming back within 20 px (50
                        // / 2.5) disarms it. Between the two the state is kept. With downY 300,
                        // moveY 240 cancels and moveY 285 restores.
                        if ((downY - moveY) > x) {
                            isCanceled = true;
                            showVoiceDialog(1);
                        }
                        if ((downY - moveY) < x / 2.5) {
                            isCanceled = false;
                            showVoiceDialog(0);
                        }


                        break;


                    case MotionEvent.ACTION_UP:
                        // The check keeps a second up, or an up after the time limit already
                        // stopped the clip, from stopping it again.
                        if (RECODE_STATE == RECORD_ING) {
                            RECODE_STATE = RECODE_ED;

                            if (dialog.isShowing()) {
                                dialog.dismiss();

                            }
                            try {
                                mr.stop();
                                // Resets the shared level so the next recording's dialog does not
                                // start from the old value.
                                voiceValue = 0.0;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }


                            // Clips under one second, five 200 ms ticks, are not sent. The state
                            // goes back to RECORD_NO.
                            if (recodeTime < MIX_TIME) {
                                showWarnToast();
                                btnVoiceBtn.setText("按住 说话");
                                RECODE_STATE = RECORD_NO;
                            } else {

                                // A cancelled clip's file is deleted. Otherwise it is sent as a
                                // file transfer with Updatestate 1, so the later upload carries
                                // zipImage=false.
                                String path = getAmrPath();
                                if (isCanceled) {
                                    scanOldFile(path);
                                } else {
                                    if (StringUtils.notEmpty(path)) {
                                        File file = new File(path);
                                        filelength = file.length();
                                        fileName = file.getName();
                                        Updatestate = 1;
                                        sengimage(path, filelength, fileName, false, "");
                                    }
                                }

                            }
                            // Clears the cancel flag after every stopped recording, so the next
                            // press starts uncancelled.
                            isCanceled = false;
                            btnVoiceBtn.setText("按住 说话");
                        }
                        break;


                }


                // Returning false lets the button keep its normal pressed handling.
                return false;
            }
        });

        // The title's right button opens the member list for a room, or the friend "more" screen
        // for a person.
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isRoom) {
                    Intent t = new Intent();
                    t.setClass(getApplicationContext(), IMRoomemberActivity.class);
                    t.putExtra("roomname", roomName);
                    t.putExtra("roomid", targetJid);
                    t.putExtra("isPersistent", isPersistent);
                    startActivity(t);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), IMFriendMoreActivity.class);
                    intent.putExtra("fjid", targetJid);
                    startActivity(intent);
                }
            }
        });

        // Dispatches adapter taps by the type codes declared above.
        messageListAdapter.setListener(new ListViewItemClickListener() {
            @Override
            public void onItemClick(View v, Object data, int type) {
                MessageBean cbean = (MessageBean) data;
                if (type == gofriendInfo) {
                    // In a room the sender is cmUserJid, and in a one-to-one chat it is cmJid.
                    // Either way only the user-name part is passed on.
                    String uid = cbean.cmJid;
                    if (isRoom) {
                        uid = cbean.cmUserJid;
                    }
                    uid = SEIMSdkHelper.getUserNameByJid(uid);
                    Intent t = new Intent();
                    t.setClass(getApplicationContext(), ContactorDetailActivity.class);
                    t.putExtra("userJid", uid);
                    t.putExtra("isFriend", false);
                    t.putExtra("showPosition", false);
                    startActivity(t);
                } else if (type == gouserInfo) {
                    Intent t = new Intent();
                    t.setClass(getApplicationContext(), UserInfoActivity.class);
                    startActivity(t);
                } else if (type == resCall) {
                    // Offers a call back only for call notices whose body has the voice or video
                    // call marker together with a callback or redial marker. Any other body does
                    // nothing.
                    if ((cbean.getCmBody().contains("[语音通话]") && cbean.getCmBody().contains("点击回拨")) || (cbean.getCmBody().contains("[语音通话]") && cbean.getCmBody().contains("点击重拨"))) {
                        Intent voiceIntent = new Intent(IMChatActivity.this, CCPCallOutActivity.class);
                        voiceIntent.putExtra("VoIPInput", targetUserVoipAccount);
                        voiceIntent.putExtra("mode", "voip_talk");
                        voiceIntent.putExtra("userjid", targetJid);
                        startActivity(voiceIntent);
                    } else if ((cbean.getCmBody().contains("[视频通话]") && cbean.getCmBody().contains("点击回拨")) || (cbean.getCmBody().contains("[视频通话]") && cbean.getCmBody().contains("点击重拨"))) {
                        Intent videoIntent = new Intent(IMChatActivity.this, CCPVideoActivity.class);
                        videoIntent.putExtra("VoIPInput", targetUserVoipAccount);
                        videoIntent.putExtra("mode", "voip_talk");
                        startActivity(videoIntent);
                    }

                } else if (type == resendMsg) {
                    // A resend reuses the stored message id and sets doResend. cmType decides the
                    // path: 1 resends the text, 2 re-uploads the picture and 3 re-uploads the
                    // voice file.
                    SEIMMessage message = new SEIMMessage();
                    // 消息类型 1: 文本, 2: 图片, 3: 语音
                    if (cbean.getCmType() == 1) {
                        message.messageId = String.valueOf(cbean.getId());
                        message.doResend = true;
                        message.to = targetJid;
                        message.cmBody = cbean.getCmBody();
                        message.isPersistent = isPersistent;
                        if (isRoom) {
                            message.roomName = roomName;
                        } else {
                            message.friendNickName = nickName;
                        }
                        SEIMSdk.getInstance().sendMessage(message);
                    } else if (cbean.getCmType() == 2) {
                        String path = cbean.fileLocalPath;
                        if (StringUtils.notEmpty(path)) {
                            File file = new File(path);
                            filelength = file.length();
                            // Pictures get a fresh millisecond-based name, for example 1234.PNG,
                            // while voice clips keep their file name.
                            fileName = System.currentTimeMillis() + ".PNG";
                            Updatestate = 0;
                            sengimage(path, filelength, fileName, true, String.valueOf(cbean.getId()));
                        }
                    } else if (cbean.getCmType() == 3) {
                        String path = cbean.fileLocalPath;
                        if (StringUtils.notEmpty(path)) {
                            File file = new File(path);
                            filelength = file.length();
                            fileName = file.getName();
                            Updatestate = 1;
                            sengimage(path, filelength, fileName, true, String.valueOf(cbean.getId()));
                        }

                    }
                }
            }
        });

    }

    /**
     * The contact manager is initialised after initView, so the first contact lookups from initial
     * can run before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_chat);
        initView();

        ContactorManager.getInstance().init(getApplicationContext());

    }


    @Override
    protected void onResume() {
        super.onResume();
        Params.curChatJid = targetJid;
        // Restores a draft saved by the text watcher for this target.
        String editText = WeiLian.getProperty(targetJid + "@#");
        if (!TextUtils.isEmpty(editText)) {
            messageInput.setText(editText);
            // This second setText replaces the plain draft with a spannable form built with 0.8
            // scale, the same size that emoji insertion uses.
            messageInput.setText(Params.getInstance().convertNormalStringToSpannableString(getApplicationContext(), editText, 0.8f));
        }


        // For one-to-one chats the title, nickName and call account come from the contact cache
        // when present. Otherwise a detail load is started and the contact-detail event fills them
        // in.
        isRoom = SEIMSdkHelper.isRoomJid(targetJid);
        if (isRoom) {
            titleBar.setTitleText(roomName);

        } else {
            ContactorVO cvo = IMApplication.contactorsDetailCacheMap.get(targetJid);
            if (cvo != null) {
                if (!TextUtils.isEmpty(cvo.name)) {
                    nickName = cvo.name;
                } else {
                    nickName = SEIMSdkHelper.getUserNameByJid(targetJid);
                }
                targetUserVoipAccount = cvo.voipAccount;

                titleBar.setTitleText(nickName);

            } else {
                // 缓存中没有该联系人，则需要加载好友详细信息
                needDetailUserIdList.clear();
                // The list is cleared first, so this load asks only for the chat partner.
                needDetailUserIdList.add(SEIMSdkHelper.getUserNameByJid(targetJid));
                syncContactorDetail();
            }
        }


    }

    /**
     * Undoes the EventBus registration made in initial.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 注销消息接收广播
        EventBus.getDefault().unregister(this);

    }

    /**
     * Hides the keyboard when the screen goes to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        hideSoftInputWindow(true);
    }

    /**
     * Back on key down closes an open panel and consumes the press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (functionBodyLayout.getVisibility() == View.VISIBLE) {
                functionBodyLayout.setVisibility(View.GONE);
                return true;
            } else if (emojiBodyLayout.getVisibility() == View.VISIBLE) {
                emojiBodyLayout.setVisibility(View.GONE);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back on key up closes a panel, or leaves voice mode when the switch button's tag is "on".
     * Only with neither does the press go to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (functionBodyLayout.getVisibility() == View.VISIBLE) {
                setFunctionBodyLayoutVisible(false);
                return true;
            } else if (emojiBodyLayout.getVisibility() == View.VISIBLE) {
                setEmojiBodyLayoutVisible(false);
                return true;
            } else {
                Object obj = switchVoiceBtn.getTag();
                if (obj != null) {
                    String recordMode = (String) obj;
                    if ("on".equals(recordMode)) {
                        switchVoiceBtn.setTag("");
                        switchVoiceBtn.setBackgroundResource(R.drawable.im_chat_sendvoice);
                        switchVoiceBtn.setVisibility(View.VISIBLE);

                        btnVoiceBtn.setVisibility(View.GONE);
                        messageInput.setVisibility(View.VISIBLE);
                        return true;
                    }
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Routes the input-bar buttons. Opening the emoji or function panel leaves voice mode, hides
     * the keyboard and closes the other panel, while closing a panel brings the keyboard back.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_switchvoice:
                toggleSwitchVoice();
                hideSoftInputWindow(true);
                setEmojiBodyLayoutVisible(false);
                setFunctionBodyLayoutVisible(false);
                break;
            case R.id.chat_add_face:
                if (emojiBodyLayout.getVisibility() == View.VISIBLE) {
                    emojiBodyLayout.setVisibility(View.GONE);
                    hideSoftInputWindow(false);
                } else {
                    setVoiceModeVisible(false);
                    hideSoftInputWindow(true);
                    setEmojiBodyLayoutVisible(true);
                    setFunctionBodyLayoutVisible(false);
                }
                break;
            case R.id.chat_extra:
                if (functionBodyLayout.getVisibility() == View.VISIBLE) {
                    functionBodyLayout.setVisibility(View.GONE);
                    hideSoftInputWindow(false);
                } else {
                    setVoiceModeVisible(false);
                    hideSoftInputWindow(true);
                    setEmojiBodyLayoutVisible(false);
                    setFunctionBodyLayoutVisible(true);
                }
                break;
            case R.id.chat_sendbtn:
                sendMessage();
                break;

            // 打开相册
            case R.id.chat_add_photoframe:
                // Needs mounted external storage. The picker returns to onActivityResult with
                // REQUEST_IMAGE.
                String status = Environment.getExternalStorageState();
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(IMChatActivity.this, MISActivity.class);
                    // 是否显示调用相机拍照
                    intent.putExtra("show_camera", true);
                    // 选择模式
                    intent.putExtra("select_count_mode", 1);
                    // 保存文件的路径
                    String imgdir = Constants.DEFAULT_SAVE_CACHE_PATH + "Image/";
                    // 选择图片最大数
                    intent.putExtra("max_select_count", 6);
                    intent.putExtra("image_cache_dir", imgdir);
                    // Up to 6 images can be picked, and the camera option writes under Image/ in
                    // the cache path.
                    startActivityForResult(intent, REQUEST_IMAGE);
                } else {
                    Toast.makeText(IMChatActivity.this, "请检查手机是否有SD卡", Toast.LENGTH_LONG).show();
                }

                break;

            // 照相
            case R.id.chat_add_camera:

                // The camera shot returns to onActivityResult with TAKE_PICTURE.
                photo(IMChatActivity.this);
                break;
            // 语音聊天
            case R.id.chat_add_voice:
                // Voice calls pass targetJid as well as the VoIP account, and video calls below
                // pass only the account. Both use targetUserVoipAccount, which stays unset until
                // the contact details are known.
                Intent voiceIntent = new Intent(IMChatActivity.this, CCPCallOutActivity.class);
                voiceIntent.putExtra("VoIPInput", targetUserVoipAccount);
                voiceIntent.putExtra("mode", "voip_talk");
                voiceIntent.putExtra("userjid", targetJid);
                startActivity(voiceIntent);
                break;
            // 视频聊天
            case R.id.chat_add_video:
                Intent videoIntent = new Intent(IMChatActivity.this, CCPVideoActivity.class);
                videoIntent.putExtra("VoIPInput", targetUserVoipAccount);
                videoIntent.putExtra("mode", "voip_talk");
                startActivity(videoIntent);
                break;

            default:
                break;
        }
    }

    /**
     * Codes 291 and 294 with RESULT_OK go to the image chooser, whose answer comes back through
     * onImageChosen. Every other result goes to the gallery or camera branches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 291: 选择图片, 294: 拍摄图片
        if (resultCode == RESULT_OK
                && (requestCode == 291
                || requestCode == 294)) {
            imageChooserManager.submit(requestCode, data);
        } else {


            // 获取图片集合
            if (requestCode == REQUEST_IMAGE) {

                if (resultCode == RESULT_OK) {
                    // Each selected path is sent as its own picture transfer. These local
                    // filelength and fileName hide the fields of the same name.
                    paths.clear();
                    paths.addAll(data.getStringArrayListExtra("select_result"));

                    for (int i = 0; i < paths.size(); i++) {
                        String imgpath = paths.get(i);
                        if (StringUtils.notEmpty(imgpath)) {
                            File file = new File(imgpath);
                            Long filelength = file.length();
                            String fileName = System.currentTimeMillis() + ".PNG";
                            Updatestate = 0;
                            sengimage(imgpath, filelength, fileName, false, "");
                        }
                    }

                }
            } else if (requestCode == TAKE_PICTURE) {
                if (requestCode != TAKE_PICTURE) {
                    return;
                }
                try {
                    super.onActivityResult(requestCode, resultCode, data);
                    // The full-size file at the returned URI is tried first. Only if that yields
                    // no bitmap is the "data" extra used.
                    Uri u = data.getData();
                    if (u != null) {
                        photo = BitmapFactory.decodeFile(u.getPath()); // 获得图片
                        if (photo != null) {
                            // SavePicInLocal sets filepath, filelength and fileName, which the
                            // next sengimage call reads, so it must run first.
                            SavePicInLocal(photo);
                            photo = null;
                            Updatestate = 0;
                            sengimage(filepath, filelength, fileName, false, "");
                            return;
                        }

                    }
                    // Any exception in this branch, such as a missing result intent, ends it
                    // without sending and without a message.
                    if (photo == null) {
                        Bundle extra = data.getExtras();
                        if (extra != null) {
                            photo = (Bitmap) extra.get("data"); // 获得图片
                            SavePicInLocal(photo);
                            photo = null;
                            Updatestate = 0;
                            sengimage(filepath, filelength, fileName, false, "");
                        } else {
                            Toast.makeText(this, "未拍摄照片", Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (Exception e) {
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The switch button's tag records the mode: "on" means voice input, and null or "" means text.
     * The first tap, with no tag yet, enters voice mode.
     */
    private void toggleSwitchVoice() {
        Object obj = switchVoiceBtn.getTag();
        if (obj != null) {
            String recordMode = (String) obj;
            if ("on".equals(recordMode)) {
                switchVoiceBtn.setTag("");
                switchVoiceBtn.setBackgroundResource(R.drawable.im_chat_sendvoice);
                switchVoiceBtn.setVisibility(View.VISIBLE);

                btnVoiceBtn.setVisibility(View.GONE);
                messageInput.setVisibility(View.VISIBLE);
                hideSoftInputWindow(false);
                return;
            }
        }
        switchVoiceBtn.setTag("on");
        switchVoiceBtn.setBackgroundResource(R.drawable.im_chat_sendmsg_icon);
        switchVoiceBtn.setVisibility(View.VISIBLE);

        messageInput.setVisibility(View.GONE);
        btnVoiceBtn.setVisibility(View.VISIBLE);
    }

    /**
     * True hides the keyboard. False focuses the input and forces the keyboard open.
     */
    private void hideSoftInputWindow(boolean value) {
        if (value) {
            mInputMethodManager.hideSoftInputFromWindow(
                    getWindow().getDecorView().getWindowToken(), 0);
        } else {
            messageInput.requestFocus();
            mInputMethodManager.showSoftInput(messageInput, InputMethodManager.SHOW_FORCED);
        }
    }

    private void setEmojiBodyLayoutVisible(boolean value) {
        if (value) {
            emojiBodyLayout.setVisibility(View.VISIBLE);
        } else {
            emojiBodyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * In rooms the voice and video call entries are made INVISIBLE, so they still take up their
     * space and the other entries keep their positions.
     */
    private void setFunctionBodyLayoutVisible(boolean value) {
        if (value) {
            functionBodyLayout.setVisibility(View.VISIBLE);
            if (isRoom) {
                takevideo.setVisibility(View.INVISIBLE);
                takevoice.setVisibility(View.INVISIBLE);

            } else {
                takevideo.setVisibility(View.VISIBLE);
                takevoice.setVisibility(View.VISIBLE);
            }
        } else {
            functionBodyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only false does anything: it returns the bar to text mode the same way toggleSwitchVoice
     * does.
     */
    private void setVoiceModeVisible(boolean value) {

        if (!value) {
            switchVoiceBtn.setTag("");
            switchVoiceBtn.setBackgroundResource(R.drawable.im_chat_sendvoice);
            switchVoiceBtn.setVisibility(View.VISIBLE);

            messageInput.setVisibility(View.VISIBLE);
            btnVoiceBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the trimmed input as text. The check for emoji that EmojiFilter filters runs before
     * the empty check.
     */
    private void sendMessage() {

        String tpmessage = messageInput.getText().toString();
        tpmessage = tpmessage.trim();

        // If filtering changes the text, the message is refused whole and not sent in filtered
        // form. For example, "  hi  " is sent as "hi".
        String message = EmojiFilter.filterEmoji(tpmessage);
        if (!tpmessage.equals(message)) {
            Toast.makeText(this, "暂不支持应用之外的表情！", Toast.LENGTH_SHORT).show();
        } else if ("".equals(tpmessage)) {
            Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
        } else {
            SEIMMessage msg = new SEIMMessage();
            msg.to = targetJid;
            msg.cmBody = tpmessage;
            msg.isPersistent = isPersistent;
            if (isRoom) {
                msg.roomName = roomName;
            } else {
                msg.friendNickName = nickName;
            }
            SEIMSdk.getInstance().sendMessage(msg);
            // The input is cleared only after a send is handed to the SDK. A refused message stays
            // in the box.
            messageInput.setText("");
        }
    }

    /**
     * Camera result bitmap and the path where SavePicInLocal last wrote a picture.
     */
    private Bitmap photo = null;
    private String filepath = "";

    /**
     * Writes the bitmap as PNG into DEFAULT_SAVE_IMAGE_PATH under a millisecond name, and sets
     * fileName, filepath and filelength for the sengimage call that follows.
     */
    private void SavePicInLocal(Bitmap bitmap) {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            String ImagePath = Constants.DEFAULT_SAVE_IMAGE_PATH;
            File filell = new File(ImagePath);
            if (!filell.exists()) {
                filell.mkdirs();
            }
            fileName = System.currentTimeMillis() + ".PNG";

            filepath = ImagePath + "/" + fileName;
            File file = new File(filepath);
            // The size recorded is the encoded PNG byte count, which is what ends up written to
            // disk.
            filelength = (long) bytes.length;
            // 文件存在，则先删除
            file.delete();

            // After the delete, the file is created fresh, so stale bytes from an older file with
            // the same name are never kept.
            if (!file.exists()) {
                file.createNewFile();
                Log.e("PicDir", file.getPath());
            }

            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

            bufferedOutputStream.write(bytes);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The buffered stream is closed before the file stream, which flushes its buffer into
            // the file before the file is closed.
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Starts a file transfer by sending an "ask" offer. The upload itself happens later in
     * onEventMainThread(IMMessageEvent), when the transfer comes back as "accept".
     */
    private void sengimage(String path, Long filesize, String filename, Boolean resend, String msgid) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        SEIMFileTransferInfo info = new SEIMFileTransferInfo();
        info.path = path;
        info.to = targetJid;

        info.name = filename;
        info.fileSize = filesize;
        info.offline = true;
        // The MIME type is guessed from the path's extension through the JDK file name map, and
        // may be null for an unknown extension.
        info.mimeType = fileNameMap.getContentTypeFor(path);
        info.createThumbnail = true;
        info.status = SEIMFileTransferInfo.Status.ask;
        // 配置本地文件
        info.fileLocalPath = path;
        // The thumbnail is taken from the same local file as the content.
        info.thumbnailFileLocalPath = path;
        info.isPersistent = isPersistent;
        if (isRoom) {
            info.roomName = roomName;
        } else {
            info.friendNickName = nickName;
        }
        // Only resends carry the old message id. New sends leave it for the SDK to fill in.
        if (resend) {
            info.messageId = msgid;
            info.doResend = resend;
        }

        SEIMSdk.getInstance().sendFileTransferMessage(info);


    }

    /**
     * Asks the SDK for count messages starting at index. A type 3 answer with a list is merged by
     * notifyDataRefresh.
     */
    private void loadMessageList(final int index, final int conut) {

        SEIMSdk.getInstance().queryChatMessageByLimit(targetJid, index, conut, new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int type, Object obj) {
                // 3: 聊天记录查询结果
                if (3 == type) {
                    List<SEIMMessage> messagelist = (List<SEIMMessage>) obj;
                    if (obj != null) {
                        notifyDataRefresh(messagelist);
                    } else if (loadOld) {
                        refreshEnd();
                    }
                }
            }

        });
    }

    /**
     * Merges a query result into chatMessageBeans, re-sorts it, refreshes the adapter and scrolls
     * down. Senders missing a name or avatar are filled from the contact cache or queued for a
     * detail load.
     */
    private synchronized void notifyDataRefresh(List<SEIMMessage> messages) {

        // Cleared on every call, so the detail load below covers only the senders of this result.
        needDetailUserIdList.clear();
        if (messages != null && messages.size() > 0) {

            // refreshData is used once: the first non-empty result after it is set replaces the
            // list.
            if (refreshData) {
                chatMessageBeans.clear();
                maplist.clear();
                refreshData = false;
            }
            // A short page marks the end of history only for page loads. For example, a first load
            // of (0, 10) that returns 7 sets loadOldEnd, while a new-message fetch of 3 does not.
            if (!newMsgCome && messages.size() < loadSize) {
                loadOldEnd = true;
            }

            for (SEIMMessage message : messages) {
                MessageBean item = new MessageBean();
                // messageId has to parse as a long, or parseLong throws before the item is added.
                item.setId(Long.parseLong(message.messageId));
                item.setCmOwner(message.cmOwner);
                item.setSendtime(message.sendtime);
                item.setCmCategory(message.cmCategory);
                item.setCmType(message.cmType);
                item.setCmBody(message.cmBody);
                item.setInviteExtra(message.inviteExtra);
                item.setCmStatus(message.cmStatus);
                item.setCmDirection(message.cmDirection);
                item.setCmSentStatus(message.cmSentStatus);
                item.setCmDeliveryStatus(message.cmDeliveryStatus);
                item.setCmPacketid(message.cmPacketid);
                item.setFriendNickName(message.friendNickName);
                item.setUser_avatar(message.avatarUrl);
                item.setCmFilePath(message.thumbnailFileLocalPath);

                item.setCmJid(message.cmJid);

                item.fileLocalPath = message.fileLocalPath;
                item.key = message.key;
                item.key2 = message.key2;
                item.downloadURL = message.downloadURL;
                item.cmUserJid = message.cmUserJid;

                String tempJid = message.cmUserJid;
                String prefJid = SEIMSdkHelper.getUserNameByJid(tempJid);
                // A sender counts as unknown when the nickname is empty or just the JID user name,
                // or when there is no avatar URL.
                if (TextUtils.isEmpty(message.friendNickName) ||
                        message.friendNickName.equals(prefJid) || TextUtils.isEmpty(message.avatarUrl)) {// 未保存用户信息
                    // 加载好友或群成员详细信息
                    if (IMApplication.contactorsDetailCacheMap.containsKey(tempJid)) {
                        ContactorVO cvo = IMApplication.contactorsDetailCacheMap.get(tempJid);
                        item.setUser_avatar(cvo.iconUrl);
                        if (!TextUtils.isEmpty(cvo.name)) {
                            item.setFriendNickName(cvo.name);
                        }
                    } else {
                        // Senders missing from the cache are queued by user name, one entry per
                        // message. The contact-detail event later matches them by cmUserJid.
                        needDetailUserIdList.add(prefJid);
                    }
                }

                // The first copy of an id wins. Later copies, for example from a new-message fetch
                // that overlaps shown messages, are dropped.
                if (!maplist.containsKey(message.messageId)) {
                    maplist.put(message.messageId, message);
                    chatMessageBeans.add(item);
                }

            }

            // 排序好Item后可以将MessageBean添加到Adapter中;
            Collections.sort(chatMessageBeans);

            // The adapter gets the same list object after the sort, so its order is the sorted
            // order.
            messageListAdapter.refreshList(chatMessageBeans);

            if (newMsgCome) {
                newMsgCome = false;
            }

            // Pull loads stop the spinner here as well as in the onRefresh call.
            if (loadOld) {
                refreshEnd();
            }
            // Every merge scrolls to the end of the list, including merges of older pages.
            scrollToBottom();

        }

        // 加载联系人信息
        if (needDetailUserIdList.size() > 0) {
            // Only runs when at least one sender was unknown. This also covers an empty result,
            // because the queue was cleared at the start.
            syncContactorDetail();
        }
    }

    /**
     * Closes the screen on a back-to-group-chat signal, or empties the shown history when the
     * group history is deleted.
     */
    public void onEventMainThread(IMAPPEvents.operateActivityEvent event) {
        if (event != null) {
            int status = event.getStatus();
            if (status == IMAPPEvents.operateActivityEvent.ACTIVITY_REBACK_GCHAT) {
                finish();
            } else if (status == IMAPPEvents.operateActivityEvent.ACTION_DEL_GCHAT_HISTORY) {
                // Clearing maplist as well lets messages with the same ids be added again later.
                maplist.clear();
                chatMessageBeans.clear();
                messageListAdapter.refreshList(chatMessageBeans);
            }
        }
    }

    /**
     * Handles SDK message events: a new-chat-message count triggers a reload, an accepted file
     * transfer is uploaded, and a destroyed discussion or the own user leaving closes the screen.
     */
    public void onEventMainThread(IMMessageEvent event) {

        Object object = event.object;

        if (event != null) {
            if (event.messageType == IMMessageEvent.MessageType.EVENT_MESSAGE_CHAAT) {

                // For chat events the payload is the count of new messages, as a Long.
                long newMsgCount = (Long) object;

                if (newMsgCount == 0) {
                    // 如果是未读消息为0条，直接刷新数据
                    refreshData = true;
                    newMsgCome = false;
                    loadOld = false;
                    // With no unread count, the whole visible range is reloaded from offset 0 with
                    // refreshData set, so the list is rebuilt at its current length, or at least
                    // loadSize. With 25 messages shown, this queries (0, 25).
                    loadMessageList(0, Math.max(chatMessageBeans.size(), loadSize));
                } else {
                    // With a count, only that many messages are queried from offset 0 and merged
                    // without clearing. For example, a count of 3 queries (0, 3).
                    newMsgCome = true;
                    refreshData = false;
                    loadOld = false;
                    loadMessageList(0, (int) newMsgCount);
                }

            } else if (event.messageType == IMMessageEvent.MessageType.EVENT_MESSAGE_FILE_TRANSFER
                    && ((SEIMFileTransferInfo) object).status == SEIMFileTransferInfo.Status.accept) {
                // The accepted transfer is uploaded as a multipart POST to info.uploadURL with its
                // keys and the file.
                final SEIMFileTransferInfo info = (SEIMFileTransferInfo) object;
                HttpUtils http = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("key", info.key);// 键
                params.addBodyParameter("key2", info.key2);
                // zipImage follows Updatestate as it was left by the most recent send: true after
                // a picture send and false after a voice send.
                if (Updatestate == 0) {
                    params.addBodyParameter("zipImage", Boolean.toString(true));
                } else {
                    params.addBodyParameter("zipImage", Boolean.toString(false));
                }

                // If the file cannot be opened, the stack trace is printed and the POST is still
                // sent without the file part.
                if (StringUtils.notEmpty(info.path)) {
                    File file = new File(info.path);
                    try {
                        params.addBodyParameter("theFile", new FileInputStream(file), file.length(), file.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                http.send(HttpRequest.HttpMethod.POST, info.uploadURL, params, new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (StringUtils.notEmpty(info)) {
                            // After a successful upload, the transfer is sent back to the party in
                            // info.from with status download.
                            info.to = info.from;
                            info.status = SEIMFileTransferInfo.Status.download;
                            // 上传成功，发送通知，等待接收方接收下载文件
                            SEIMSdk.getInstance().sendFileTransferMessage(info);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // 标记消息发送失败
                        SEIMSdk.getInstance().setMessageSendStatusByMsgId(info.messageId, 1, 2);
                    }
                });
            } else if (event.messageType == IMMessageEvent.MessageType.EVENT_DISCUSSION_DESTROY) {
                // 会话销毁消息通知
                finish();

            } else if (event.messageType == IMMessageEvent.MessageType.EVENT_DISCUSSION_MEMBER_LEAVE) {

                SEIMMUCUser.SEIMLeave leave = (SEIMMUCUser.SEIMLeave) object;
                if (leave != null) {
                    // Only the logged-in user's own departure closes the screen. Other members
                    // leaving are ignored.
                    String loginJid = SEIMSdk.getInstance().getProperty("loginUserName");
                    if (leave.leaveUserJid.equals(loginJid)) {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * 滚动聊天信息到底部
     */
    public void scrollToBottom() {
        if (MsgListView != null && messageListAdapter != null) {


            // setSelection jumps to the last row straight away, and the smooth scroll then settles
            // on it. An empty adapter is left alone.
            if (messageListAdapter.getCount() > 0) {
                MsgListView.setSelected(true);
                MsgListView.setSelection(MsgListView.getCount() - 1);
                MsgListView.smoothScrollToPosition(MsgListView
                        .getCount() - 1);
            }
        }
    }

    /**
     * Stops the pull spinner after 200 ms on the layout's message queue.
     */
    private void refreshEnd() {

        pullRefreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {

                pullRefreshLayout.setRefreshing(false);
            }
        }, 200);

    }

    /**
     * Needs mounted external storage and starts the system camera. The context argument is not
     * read, and the result goes to this activity.
     */
    public void photo(Context context) {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, TAKE_PICTURE);
        } else {
            Toast.makeText(IMChatActivity.this, "请检查手机是否有SD卡", Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public void onError(String reason) {


    }

    /**
     * The chooser's picture is sent as a picture transfer under a new millisecond .PNG name. The
     * work is posted to the UI thread because it touches the shared send fields and starts an SDK
     * send.
     */
    @Override
    public void onImageChosen(final ChosenImage image) {
        IMChatActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                if (image != null) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(image.getFilePathOriginal());
                    String path = image.getFilePathOriginal();
                    if (StringUtils.notEmpty(path)) {
                        File file = new File(path);
                        filelength = file.length();
                        fileName = System.currentTimeMillis() + ".PNG";
                        Updatestate = 0;
                        sengimage(path, filelength, fileName, false, "");
                    }
                }

            }
        });

    }

    /**
     * Deletes the given file if it exists. It is used to drop a cancelled voice clip.
     */
    void scanOldFile(String url) {
        File f = new File(url);
        if (f.exists())
            f.delete();

    }

    /**
     * The dialog and its views are created on first use and reused after that. flag 1 shows the
     * cancel look, and any other value shows the recording look.
     */
    private void showVoiceDialog(int flag) {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.im_custom_dialog);
            dialog.setContentView(R.layout.im_voice_dialog);
            dialog_img = (ImageView) dialog.findViewById(R.id.record_dialog_img);
            dialogTextView = (TextView) dialog.findViewById(R.id.record_dialog_txt);
        }

        switch (flag) {
            case 1:
                dialog_img.setImageResource(R.drawable.im_record_cancel);
                dialogTextView.setText("松开手指可取消录音");
                btnVoiceBtn.setText("松开手指 取消录音");
                break;
            default:
                dialog_img.setImageResource(R.drawable.im_record_animate_01);
                dialogTextView.setText("向上滑动可取消录音");
                btnVoiceBtn.setText("松开手指 完成录音");
                break;
        }
        dialogTextView.setTextSize(14);
        dialog.show();
    }

    /**
     * java.io.File collapses the doubled separator, so the path is DEFAULT_SAVE_AUDIO_PATH, then
     * one slash, then voicename and ".amr".
     */
    private String getAmrPath() {
        File file = new File(Constants.DEFAULT_SAVE_AUDIO_PATH + "//" + voicename + ".amr");
        return file.getAbsolutePath();
    }

    /**
     * Builds a centred toast with an icon above white text for clips under the one-second minimum.
     */
    void showWarnToast() {
        Toast toast = new Toast(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(20, 20, 20, 20);

        // 定义一个ImageView
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.im_voice_to_short); // 图标


        TextView mTv = new TextView(this);
        mTv.setText("时间太短   录音失败");
        mTv.setTextSize(14);
        mTv.setTextColor(Color.WHITE);//字体颜色

        // 将ImageView和ToastView合并到Layout中
        linearLayout.addView(imageView);
        linearLayout.addView(mTv);
        linearLayout.setGravity(Gravity.CENTER);//内容居中
        linearLayout.setBackgroundResource(R.drawable.im_record_bg);//设置自定义toast的背景


        toast.setView(linearLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.show();
    }

    /**
     * Starts a new thread for each recording. The thread ends on its own once RECODE_STATE leaves
     * RECORD_ING.
     */
    void mythread() {
        recordThread = new Thread(ImgThread);
        recordThread.start();

    }

    // 录制线程
    private Thread recordThread;

    // 录制对话框动画
    private Runnable ImgThread = new Runnable() {

        // Runs off the UI thread. It counts recording time in 200 ms steps and posts to imgHandle:
        // 1 for a level update and 0 once MAX_TIME is reached.
        @Override
        public void run() {
            recodeTime = 0.0f;
            while (RECODE_STATE == RECORD_ING) {
                // Once the limit is reached, the loop posts message 0 again without sleeping until
                // the handler sets RECODE_STATE to RECODE_ED.
                if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
                    imgHandle.sendEmptyMessage(0);
                } else {
                    try {
                        // Each sleep adds 0.2 s, so a 60 s limit takes about 300 ticks and a 1 s
                        // minimum takes 5.
                        Thread.sleep(200);
                        recodeTime += 0.2;
                        // The state is checked again after the sleep, so a recording stopped
                        // during the sleep is not read for its level.
                        if (RECODE_STATE == RECORD_ING) {
                            voiceValue = mr.getAmplitude();
                            imgHandle.sendEmptyMessage(1);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // This Handler is made while the activity is being built, so it is bound to the main
        // thread's looper and its handleMessage runs where the views may be touched.
        Handler imgHandle = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // 达到最大录音时间，结束录音

                        if (RECODE_STATE == RECORD_ING) {
                            // Stopping for the time limit follows the release path: it stops the
                            // recorder, resets the level, then sends the clip, deletes it if
                            // cancelled, or warns if it was too short.
                            RECODE_STATE = RECODE_ED;
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            try {
                                mr.stop();
                                voiceValue = 0.0;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The same minimum as in ACTION_UP, applied when the recording is
                            // stopped by the time limit.
                            if (recodeTime < MIX_TIME) {
                                showWarnToast();
                                btnVoiceBtn.setText("按住 说话");
                                RECODE_STATE = RECORD_NO;
                            } else {
                                String path = getAmrPath();
                                if (isCanceled) {
                                    scanOldFile(path);
                                } else if (StringUtils.notEmpty(path)) {
                                    File file = new File(path);
                                    filelength = file.length();
                                    fileName = file.getName();
                                    Updatestate = 1;
                                    sengimage(path, filelength, fileName, false, "");
                                }
                                isCanceled = false;

                                btnVoiceBtn.setText("按住 说话");
                            }
                        }
                        break;
                    case 1:

                        // Shows the level that the thread last read into voiceValue.
                        setDialogImage();

                        break;


                }
            }
        };
    };

    /**
     * The last level read by the timer thread. It is reset to 0 on stop, so the next dialog starts
     * at the lowest image.
     */
    private static double voiceValue = 0.0;

    // 录制时，设置话筒声效对话框
    void setDialogImage() {
        // Maps the level onto 14 images with rising bounds. For example, 500 falls between 400 and
        // 800 and shows image 03, and anything above 28000 shows image 14.
        if (voiceValue < 200.0) {
            dialog_img.setImageResource(R.drawable.im_record_animate_01);
        } else if (voiceValue > 200.0 && voiceValue < 400) {
            dialog_img.setImageResource(R.drawable.im_record_animate_02);
        } else if (voiceValue > 400.0 && voiceValue < 800) {
            dialog_img.setImageResource(R.drawable.im_record_animate_03);
        } else if (voiceValue > 800.0 && voiceValue < 1600) {
            dialog_img.setImageResource(R.drawable.im_record_animate_04);
        } else if (voiceValue > 1600.0 && voiceValue < 3200) {
            dialog_img.setImageResource(R.drawable.im_record_animate_05);
        } else if (voiceValue > 3200.0 && voiceValue < 5000) {
            dialog_img.setImageResource(R.drawable.im_record_animate_06);
        } else if (voiceValue > 5000.0 && voiceValue < 7000) {
            dialog_img.setImageResource(R.drawable.im_record_animate_07);
        } else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
            dialog_img.setImageResource(R.drawable.im_record_animate_08);
        } else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
            dialog_img.setImageResource(R.drawable.im_record_animate_09);
        } else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
            dialog_img.setImageResource(R.drawable.im_record_animate_10);
        } else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
            dialog_img.setImageResource(R.drawable.im_record_animate_11);
        } else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
            dialog_img.setImageResource(R.drawable.im_record_animate_12);
        } else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
            dialog_img.setImageResource(R.drawable.im_record_animate_13);
        } else if (voiceValue > 28000.0) {
            dialog_img.setImageResource(R.drawable.im_record_animate_14);
        }
    }

    /**
     * Joins the discussion for targetJid. Only a type 24 answer is examined.
     */
    private void joinRoom() {
        SEIMSdk.getInstance().joinDiscussion(targetJid, new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int type, Object object) {
                // 24: 加入讨论组结果
                if (type == 24) {
                    Boolean result = (Boolean) object;
                    if (result) {
                    }
                }

            }
        });
    }

    /**
     * Asks ContactorManager for the details of the user names in needDetailUserIdList, with a new
     * request code and true. Loaded details are applied by the contact-detail event handler below.
     */
    private void syncContactorDetail() {
        ContactorManager.getInstance().getContactorsDetail(getApplicationContext(), needDetailUserIdList, ContactorManager
                .getInstance().getRequestCode(), true);
    }

    /**
     * Puts the loaded names and avatars on matching messages and, for one-to-one chats, updates
     * the partner's title and call account. The list is re-sorted and refreshed for every status.
     */
    public void onEventMainThread(IMAPPEvents.loadContactorDetailEvent event) {
        if (event != null) {
            int status = event.getStatus();
            if (status == IMAPPEvents.loadContactorDetailEvent.STATUS_SUCCESS) {
                List<ContactorVO> list = event.getData();
                if (list != null) {
                    // 更新列表中对应消息的头像和昵称
                    for (ContactorVO cvo : list) {
                        for (MessageBean item : chatMessageBeans) {
                            // Messages are matched by sender cmUserJid against the contact's
                            // userJid, so a contact updates every message it sent.
                            if (cvo.userJid.equals(item.cmUserJid)) {
                                item.setUser_avatar(cvo.iconUrl);
                                item.setFriendNickName(cvo.name);
                            }
                        }
                    }
                    // For a one-to-one chat the returned entry of the target sets the call
                    // account and the title; an answer for others leaves them. An empty list
                    // falls back to roomName.
                    if (!isRoom) {
                        ContactorVO cvo = null;
                        for (ContactorVO each : list) {
                            if (each.userJid.equals(targetJid)) {
                                cvo = each;
                            }
                        }
                        if (cvo != null) {
                            targetUserVoipAccount = cvo.voipAccount;
                            if (!TextUtils.isEmpty(cvo.name)) {
                                nickName = cvo.name;
                            } else {
                                nickName = SEIMSdkHelper.getUserNameByJid(targetJid);
                            }

                            titleBar.setTitleText(nickName);
                        } else if (list.isEmpty()) {
                            titleBar.setTitleText(roomName);
                        }

                    }
                }
            }
            updateListView();
        }
    }


    /**
     * Re-sorts and hands the list to the adapter. Items updated in place are shown again.
     */
    private void updateListView() {
        Collections.sort(chatMessageBeans);
        messageListAdapter.refreshList(chatMessageBeans);
    }

    /**
     * Only rooms react, and only when the renamed room is this one. The new name then becomes both
     * roomName and the title.
     */
    public void onEventMainThread(IMAPPEvents.changeGroupNameEvent event) {
        if (isRoom) {
            if (event != null) {
                int status = event.getStatus();
                if (status == IMAPPEvents.changeGroupNameEvent.STATUS_SUCCESS) {
                    HashMap<String, String> map = event.getData();
                    if (map != null) {
                        String tempJid = map.get("roomJid");
                        if (tempJid.equals(targetJid)) {
                            roomName = map.get("roomName");
                            titleBar.setTitleText(roomName);
                        }
                    }
                }
            }
        }
    }
}
