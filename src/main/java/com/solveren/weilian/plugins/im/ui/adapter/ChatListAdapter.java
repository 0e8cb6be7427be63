/*
 * Binds a list of MessageBean chat messages to rows of one chat layout. Each row shows a remote
 * bubble, a local bubble or a centered system line, chosen by the message's direction and type.
 * refreshList precomputes which rows show a date header before the list redraws. Taps on avatars,
 * nicknames, bubbles and flags are passed to an optional ListViewItemClickListener with an action
 * code, and image taps open PhotoViewActivity with every image in the conversation. Voice taps
 * play audio through one shared MediaPlayer; remote clips are first downloaded on a worker thread,
 * and playback is then posted back through a Handler.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.common.utils.StringUtils;
import com.solveren.huanbao.R;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.common.Params;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.MessageBean;
import com.solveren.weilian.plugins.im.ui.activity.PhotoViewActivity;
import com.solveren.weilian.plugins.im.utils.DateUtils;
import com.solveren.weilian.plugins.im.widgets.CircleImageView;
import com.solveren.weilian.plugins.im.widgets.ListViewItemClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ChatListAdapter extends BaseAdapter {

    /**
     * Downloads are written to this folder, and their returned path is built as this constant plus
     * the file name, so it matches the written file only when the constant ends with a path
     * separator.
     */
    private static final String FOLDER_PATH = Constants.DEFAULT_SAVE_AUDIO_PATH;
    /**
     * Static, so it is shared by every adapter instance. It is true from a successful start until
     * completion or a stop, and while it is true the next playvoice call stops playback instead of
     * starting a new clip.
     */
    private static boolean playState = false;// 音频播放状态的控制
    /**
     * Action codes passed as the third argument to onItemClick: 0 for the remote avatar and
     * nickname, 2 for the local avatar, 3 for message bubbles and the local call flag, and 1 for
     * the send-failure flag.
     */
    private static int gofriendInfo = 0;
    private static int gouserInfo = 2;
    private static int resCall = 3;
    private static int resendMsg = 1;
    private LayoutInflater inflater;
    /**
     * At most one player is held at a time. It is set to null after every release so the toggle
     * branch can tell whether a player is still live.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The caller's list is kept by reference, so later changes to it show on the next
     * notifyDataSetChanged.
     */
    private List<MessageBean> chatMessageBeans;
    private Context context;
    /**
     * Handler, runnable and filename are fields rewritten by each download-and-play request. The
     * worker thread writes filename, and the posted runnable reads it on the handler's thread.
     */
    private Handler handler;
    private Runnable runnable;
    private String filename;
    private ListViewItemClickListener listener;

    public ChatListAdapter(Context context, List<MessageBean> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.chatMessageBeans = items;
    }

    public void setListener(ListViewItemClickListener listen) {
        listener = listen;
    }

    public interface TranslatorCallback {
        public void translate(String notatranslatemsg, TextView viewToFill);
    }

    /**
     * Walks the list in order and compares each message's formatted date with the previous one
     * that had a send time. Only the first of a run of equal formatted dates shows a header.
     * Example: formatted dates "A", "A", "B" give headers on rows one and three only. Hidden rows
     * keep the raw send time as their formatted value.
     */
    public void refreshList(List<MessageBean> items) {
        this.chatMessageBeans = items;
        String lastDate = null;
        String strReceiveTime = null;
        String strFormatDate = null;
        for (MessageBean cmBean : chatMessageBeans) {
            strReceiveTime = cmBean.getSendtime();
            if (StringUtils.notEmpty(strReceiveTime)) {
                strFormatDate = DateUtils.formatChatDate(strReceiveTime);
                // lastDate starts as null, so the first message with a send time always gets a
                // visible header.
                if (strFormatDate.equals(lastDate)) {
                    cmBean.setDateTimeViewVisibility(false);
                    cmBean.setFormatDateTime(cmBean.getSendtime());
                } else {
                    cmBean.setDateTimeViewVisibility(true);
                    cmBean.setFormatDateTime(strFormatDate);
                }
                lastDate = strFormatDate;
            } else {
                cmBean.setDateTimeViewVisibility(false);
                cmBean.setFormatDateTime("");
            }
        }
        // Redraws the list after the header flags are set, so getView reads the new values.
        notifyDataSetChanged();
    }

    public List<MessageBean> getImMessages() {
        return chatMessageBeans;
    }

    /**
     * Caches the child views of one inflated row. It is stored as the row's tag so recycled rows
     * skip findViewById.
     */
    public class ViewHolder {
        public TextView msgDateView;
        public TextView remoteUserMsgContainerView;
        public CircleImageView remoteUserAvatarView;
        public TextView localUserMsgContainerView;
        public CircleImageView localUserAvatarView;
        public ImageView sendFailFlagView;
        public ProgressBar sendingProgressBar;
        public RelativeLayout remoteMsgBodyLayout;
        public RelativeLayout localMsgBodyLayout;
        public RelativeLayout systemMsgBodyLayout;
        public TextView systemContent;
        public ImageView localUserAvFlag;
        public ImageView localImageFile;
        public ImageView remoteImageFile;
        public LinearLayout localvoiceFile;
        public LinearLayout remotevoiceFile;
        public ImageView localplayvoice;
        public ImageView remoteplayvoice;
        public AnimationDrawable localad;
        public AnimationDrawable remotead;
        public TextView friendnickname;
        public View linearLayout_receive;
    }

    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged or
     * refreshList for the change to show and for date headers to be computed.
     */
    public void setImMessages(List<MessageBean> cmessages) {
        this.chatMessageBeans = cmessages;
    }

    @Override
    public int getCount() {
        // A null list is reported as an empty adapter.
        return chatMessageBeans == null ? 0 : chatMessageBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null guard; the list view only asks for positions below getCount.
        return chatMessageBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            // Inflated without a parent, so the root layout's own layout params are not applied
            // from the list.
            convertView = this.inflater.inflate(R.layout.im_item_chat, null);
            viewHolder = new ViewHolder();

            viewHolder.remoteMsgBodyLayout = (RelativeLayout) convertView.findViewById(R.id.remote_msg_body_layout);
            viewHolder.localMsgBodyLayout = (RelativeLayout) convertView.findViewById(R.id.local_msg_body_layout);
            viewHolder.systemMsgBodyLayout = (RelativeLayout) convertView.findViewById(R.id.system_msg_body_layout);
            viewHolder.msgDateView = (TextView) convertView.findViewById(R.id.message_date);

            viewHolder.remoteUserMsgContainerView = (TextView) convertView.findViewById(R.id.remote_user_msg_container);
            viewHolder.remoteUserAvatarView = (CircleImageView) convertView.findViewById(R.id.remote_user_head_view);

            viewHolder.localUserMsgContainerView = (TextView) convertView.findViewById(R.id.local_user_msg_container);
            viewHolder.localUserAvatarView = (CircleImageView) convertView.findViewById(R.id.local_user_head_view);

            viewHolder.sendFailFlagView = (ImageView) convertView.findViewById(R.id.send_fail_flag);
            viewHolder.sendingProgressBar = (ProgressBar) convertView.findViewById(R.id.sending_flag);

            viewHolder.localUserAvFlag = (ImageView) convertView.findViewById(R.id.local_user_av_flag);
            viewHolder.friendnickname = (TextView) convertView.findViewById(R.id.friendnickname);
            viewHolder.linearLayout_receive = convertView.findViewById(R.id.linearLayout_receive);
            viewHolder.systemContent = (TextView) convertView.findViewById(R.id.system_content);
            viewHolder.localImageFile = (ImageView) convertView.findViewById(R.id.local_user_msg_imagefile);
            viewHolder.remoteImageFile = (ImageView) convertView.findViewById(R.id.remote_user_msg_imagefile);
            viewHolder.localvoiceFile = (LinearLayout) convertView.findViewById(R.id.local_user_msg_voice);
            viewHolder.remotevoiceFile = (LinearLayout) convertView.findViewById(R.id.remote_user_msg_voice);
            viewHolder.localplayvoice = (ImageView) convertView.findViewById(R.id.image_local_playvoice);
            viewHolder.remoteplayvoice = (ImageView) convertView.findViewById(R.id.image_remote_playvoice);
            // Both play icons must have an AnimationDrawable background, or these casts throw
            // ClassCastException.
            viewHolder.localad = (AnimationDrawable) viewHolder.localplayvoice.getBackground();
            viewHolder.remotead = (AnimationDrawable) viewHolder.remoteplayvoice.getBackground();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MessageBean message = chatMessageBeans.get(position);
        // Starts as the conversation jid. For room messages the branch below swaps it for the
        // sender's jid, so the nickname and tags refer to the person.
        String tjid = message.getCmJid();

        if (message.isDateTimeViewVisibility()) {
            viewHolder.msgDateView.setVisibility(View.VISIBLE);
            viewHolder.msgDateView.setText(message.getFormatDateTime());
        } else {
            viewHolder.msgDateView.setVisibility(View.GONE);
        }
        // Direction 0 takes the remote-bubble path; any other value is drawn as a local message.
        if (message.getCmDirection() == 0) {// receive message
            String avatar = message.getUser_avatar();
            if (StringUtils.isEmpty(avatar)) {
                avatar = "drawable://" + R.drawable.basic_skin_icon_default_avatar_normal;
            }
            ImageLoader.getInstance().displayImage(avatar, viewHolder.remoteUserAvatarView,
                    DisplayImageOptionsUtil.getUserAvatarNormalDisplayIO());
            // The nickname is shown only for room messages, but its text is still set below for
            // every remote row.
            if (SEIMSdkHelper.isRoomJid(tjid)) {
                tjid = message.cmUserJid;
                viewHolder.friendnickname.setVisibility(View.VISIBLE);
            } else {
                viewHolder.friendnickname.setVisibility(View.GONE);
            }
            // The name comes from the contact cache's name if one is set, else from the message's
            // friendNickName, and otherwise falls back to the user name taken from the jid.
            if (IMApplication.contactorsDetailCacheMap.containsKey(SEIMSdkHelper.getUserNameByJid(tjid))) {
                ContactorVO cvo = IMApplication.contactorsDetailCacheMap.get(SEIMSdkHelper
                        .getUserNameByJid(tjid));
                if (StringUtils.notEmpty(cvo.name)) {
                    viewHolder.friendnickname.setText(cvo.name);
                } else {
                    viewHolder.friendnickname.setText(SEIMSdkHelper.getUserNameByJid(tjid));
                }
            } else {
                if (StringUtils.notEmpty(message.friendNickName)) {
                    viewHolder.friendnickname.setText(message.friendNickName);
                } else {
                    viewHolder.friendnickname.setText(SEIMSdkHelper.getUserNameByJid(tjid));
                }
            }

            // Listeners are replaced on every bind and capture the final message, so a tap on a
            // recycled row reports that row's current message.
            viewHolder.remoteUserAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, message, gofriendInfo);
                    }
                }
            });

            viewHolder.friendnickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, message, gofriendInfo);
                    }
                }
            });

            viewHolder.remoteUserMsgContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, message, resCall);
                    }
                }
            });
            // 显示表情
            viewHolder.remoteMsgBodyLayout.setVisibility(View.VISIBLE);
            // Starts with the remote layout visible and the body as an emotion-scaled spannable
            // with clickable links. The type branches below then hide or replace parts of it.
            viewHolder.localMsgBodyLayout.setVisibility(View.GONE);
            viewHolder.systemMsgBodyLayout.setVisibility(View.GONE);
            viewHolder.remoteUserMsgContainerView.setText(Params.getInstance().convertNormalStringToSpannableString(
                    context, message.getCmBody(), 0.8f));
            viewHolder.remoteUserMsgContainerView.setMovementMethod(LinkMovementMethod.getInstance());
            // Type 2 is shown as an image. The type-1 branch and the final else bind the same
            // views with the same steps, so a type matching neither specific branch is drawn as
            // text.
            if (message.getCmType() == 2) {
                viewHolder.remoteImageFile.setVisibility(View.VISIBLE);
                viewHolder.remotevoiceFile.setVisibility(View.GONE);
                viewHolder.remoteUserMsgContainerView.setVisibility(View.GONE);
                // The displayed image is downloadURL plus key2, while taps and the photo gallery
                // use downloadURL plus key.
                if (StringUtils.notEmpty(message.downloadURL) && StringUtils.notEmpty(message.key2)) {
                    String filePath = message.downloadURL + message.key2;
                    String tfp = "";
                    if (filePath.contains("http://") || filePath.contains("https://")) {
                        tfp = filePath;
                    } else if (filePath.contains("drawable://")) {
                        filePath = filePath.substring(11);
                        tfp = "drawable://"
                                + context.getResources().getIdentifier(filePath, "drawable", context.getPackageName());
                    } else {
                        tfp = "file://" + filePath;
                    }
                    ImageLoader.getInstance().displayImage(tfp, viewHolder.remoteImageFile,
                            DisplayImageOptionsUtil.getMessageImageFileDisplayIO());
                } else {
                    // Without both URL parts, all three content views are hidden, so the bubble
                    // holds no visible content.
                    viewHolder.remoteImageFile.setVisibility(View.GONE);
                    viewHolder.remoteUserMsgContainerView.setVisibility(View.GONE);
                    viewHolder.remotevoiceFile.setVisibility(View.GONE);
                    viewHolder.remoteImageFile.setImageResource(R.drawable.im_aio_image_fail_round);
                }
            } else if (message.getCmType() == 1) {
                viewHolder.remoteImageFile.setVisibility(View.GONE);
                viewHolder.remotevoiceFile.setVisibility(View.GONE);
                viewHolder.remoteUserMsgContainerView.setVisibility(View.VISIBLE);
                // A precomputed emotion string, when present, replaces the spannable body set
                // above.
                CharSequence msgemostr = message.getMsgEmotionStr();
                if (StringUtils.notEmpty(msgemostr)) {
                    viewHolder.remoteUserMsgContainerView.setText(msgemostr);
                }
            } else if (message.getCmType() == 3) {
                viewHolder.remoteImageFile.setVisibility(View.GONE);
                // Only the voice layout is shown. Playback starts from the play icon's click
                // listener, not from binding.
                viewHolder.remotevoiceFile.setVisibility(View.VISIBLE);
                viewHolder.remoteUserMsgContainerView.setVisibility(View.GONE);
            } else if (message.getCmType() == 8 || message.getCmType() == 7 || message.getCmType() == 11
                    || message.getCmType() == 9) {
                // Types 8, 7, 9 and 11 switch the whole row to the system layout, hide the date
                // header and show the raw body.
                viewHolder.msgDateView.setVisibility(View.GONE);
                viewHolder.remotevoiceFile.setVisibility(View.GONE);
                viewHolder.remoteMsgBodyLayout.setVisibility(View.GONE);
                viewHolder.localMsgBodyLayout.setVisibility(View.GONE);
                viewHolder.systemMsgBodyLayout.setVisibility(View.VISIBLE);
                viewHolder.systemContent.setText(message.getCmBody());
            } else {
                viewHolder.remoteImageFile.setVisibility(View.GONE);
                viewHolder.remotevoiceFile.setVisibility(View.GONE);
                viewHolder.remoteUserMsgContainerView.setVisibility(View.VISIBLE);
                CharSequence msgemostr = message.getMsgEmotionStr();
                if (StringUtils.notEmpty(msgemostr)) {
                    viewHolder.remoteUserMsgContainerView.setText(msgemostr);
                }
            }

            // The image view is tagged with the sender's jid for room messages or the conversation
            // jid otherwise.
            viewHolder.remoteImageFile.setTag(tjid);
            viewHolder.remoteImageFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 opens the gallery at this row. Type 12 opens downloadURL plus key as
                    // MP4 through any activity that handles ACTION_VIEW, and only when both parts
                    // are non-empty.
                    if (message.getCmType() == 2) {
                        goPhotoViewActivity(position);
                    } else if (message.getCmType() == 12) {
                        if (StringUtils.notEmpty(message.downloadURL) && StringUtils.notEmpty(message.key)) {
                            String filePath = message.downloadURL + message.key;
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(filePath), "video/mp4");
                            context.startActivity(intent);
                        }
                    }
                }
            });

            // Final copy of the holder so the click listener can reach both rows' animations.
            final ViewHolder holder = viewHolder;
            viewHolder.remoteplayvoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Stops this row's local-voice animation so only the remote icon animates.
                    if (holder.localad.isRunning()) {
                        holder.localad.stop();
                    }
                    // An empty path makes playvoice take its download branch, fetching downloadURL
                    // plus key before playing.
                    playvoice("", holder.remotead, message);
                }
            });

        } else {
            // The local avatar comes from a stored property; an empty value falls back to the
            // default small avatar resource.
            String avatar = WeiLian.getProperty("presh_key_headimg");
            if (TextUtils.isEmpty(avatar)) {
                viewHolder.localUserAvatarView.setImageResource(R.drawable.basic_skin_icon_default_avatar_small);
            } else {
                ImageLoader.getInstance().displayImage(avatar, viewHolder.localUserAvatarView,
                        DisplayImageOptionsUtil.getUserAvatarNormalDisplayIO());
            }

            viewHolder.localUserAvatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, message, gouserInfo);
                    }
                }
            });

            // 显示表情
            viewHolder.remoteMsgBodyLayout.setVisibility(View.GONE);
            // Mirrors the remote path: local layout visible, body set as a clickable spannable,
            // then the type branches adjust it.
            viewHolder.localMsgBodyLayout.setVisibility(View.VISIBLE);
            viewHolder.systemMsgBodyLayout.setVisibility(View.GONE);

            viewHolder.localUserMsgContainerView.setText(Params.getInstance().convertNormalStringToSpannableString(
                    context, message.getCmBody(), 0.8f));
            viewHolder.localUserMsgContainerView.setMovementMethod(LinkMovementMethod.getInstance());
            if (message.getCmType() == 2) {
                viewHolder.localImageFile.setVisibility(View.VISIBLE);
                viewHolder.localvoiceFile.setVisibility(View.GONE);
                viewHolder.localUserAvFlag.setVisibility(View.GONE);
                viewHolder.localUserMsgContainerView.setVisibility(View.GONE);
                // A local image prefers fileLocalPath and falls back to the message body when that
                // is empty.
                String filePath = message.fileLocalPath;
                if (!StringUtils.notEmpty(filePath)) {
                    filePath = message.getCmBody();
                }
                if (StringUtils.notEmpty(filePath)) {
                    String tfp = "";
                    if (filePath.contains("http://") || filePath.contains("https://")) {
                        tfp = filePath;
                    } else if (filePath.contains("drawable://")) {
                        filePath = filePath.substring(11);
                        tfp = "drawable://"
                                + context.getResources().getIdentifier(filePath, "drawable", context.getPackageName());
                    } else {
                        tfp = "file://" + filePath;
                    }
                    ImageLoader.getInstance().displayImage(tfp, viewHolder.localImageFile,
                            DisplayImageOptionsUtil.getMessageImageFileDisplayIO());
                } else {
                    // With no path at all, the failure drawable is shown in the visible image
                    // view.
                    viewHolder.localImageFile.setImageResource(R.drawable.im_aio_image_fail_round);
                }
            } else if (message.getCmType() == 1) {
                viewHolder.localImageFile.setVisibility(View.GONE);
                viewHolder.localvoiceFile.setVisibility(View.GONE);
                viewHolder.localUserAvFlag.setVisibility(View.GONE);
                viewHolder.localUserMsgContainerView.setVisibility(View.VISIBLE);
                CharSequence msgemostr = message.getMsgEmotionStr();
                if (StringUtils.notEmpty(msgemostr)) {
                    viewHolder.localUserMsgContainerView.setText(msgemostr);
                }
            } else if (message.getCmType() == 3) {
                viewHolder.localImageFile.setVisibility(View.GONE);
                viewHolder.localvoiceFile.setVisibility(View.VISIBLE);
                viewHolder.localUserAvFlag.setVisibility(View.GONE);
                viewHolder.localUserMsgContainerView.setVisibility(View.GONE);
            } else if (message.getCmType() == 8 || message.getCmType() == 7 || message.getCmType() == 11
                    || message.getCmType() == 9) {
                // System types get the same full-row switch as on the remote side, which also
                // hides the local layout shown above.
                viewHolder.msgDateView.setVisibility(View.GONE);
                viewHolder.remoteMsgBodyLayout.setVisibility(View.GONE);
                viewHolder.localMsgBodyLayout.setVisibility(View.GONE);
                viewHolder.systemMsgBodyLayout.setVisibility(View.VISIBLE);
                viewHolder.localvoiceFile.setVisibility(View.GONE);
                viewHolder.localUserAvFlag.setVisibility(View.GONE);
                viewHolder.systemContent.setText(message.getCmBody());
            } else if (message.getCmType() == 4) {
                // For type 4 the call flag is shown unless the body contains the fixed marker
                // text. The body must be non-null here.
                if (!message.getCmBody().contains("通话时长")) {
                    viewHolder.localUserAvFlag.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.localUserAvFlag.setVisibility(View.GONE);
                }
                viewHolder.localUserMsgContainerView.setVisibility(View.VISIBLE);
                viewHolder.localvoiceFile.setVisibility(View.GONE);
                viewHolder.localImageFile.setVisibility(View.GONE);
            } else {
                viewHolder.localImageFile.setVisibility(View.GONE);
                viewHolder.localvoiceFile.setVisibility(View.GONE);
                viewHolder.localUserAvFlag.setVisibility(View.GONE);
                viewHolder.localUserMsgContainerView.setVisibility(View.VISIBLE);
                CharSequence msgemostr = message.getMsgEmotionStr();
                if (StringUtils.notEmpty(msgemostr)) {
                    viewHolder.localUserMsgContainerView.setText(msgemostr);
                }
            }

            final ViewHolder holder = viewHolder;
            viewHolder.localplayvoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The local clip path is fileLocalPath; when it is empty or the text "null",
                    // playvoice downloads the clip instead.
                    String voicepath = message.fileLocalPath;// 语音路径
                    if (holder.remotead.isRunning()) {
                        holder.remotead.stop();
                    }
                    playvoice(voicepath, holder.localad, message);
                }
            });

            viewHolder.localImageFile.setTag(tjid);
            viewHolder.localImageFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message.getCmType() == 2) {
                        goPhotoViewActivity(position);
                    } else if (message.getCmType() == 12) {
                        if (StringUtils.notEmpty(message.fileLocalPath)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(message.fileLocalPath), "video/mp4");
                            context.startActivity(intent);
                        }
                    }
                }
            });

            // Sent status 2 shows the failure flag, 1 shows the progress spinner, and any other
            // value is treated as sent, hiding both.
            if (message.getCmSentStatus() == 2) { // 发送失败
                viewHolder.sendFailFlagView.setVisibility(View.VISIBLE);
                viewHolder.sendingProgressBar.setVisibility(View.GONE);
            } else if (message.getCmSentStatus() == 1) {// 正在发送状态
                viewHolder.sendFailFlagView.setVisibility(View.GONE);
                viewHolder.sendingProgressBar.setVisibility(View.VISIBLE);
            } else {
                // 直接按照成功处理
                viewHolder.sendFailFlagView.setVisibility(View.GONE);
                viewHolder.sendingProgressBar.setVisibility(View.GONE);
            }

            // A tap on the failure flag reports action code 1 so the listener can resend this
            // message.
            viewHolder.sendFailFlagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, message, resendMsg);
                    }
                }
            });

            viewHolder.localUserAvFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, message, resCall);
                    }
                }
            });

            viewHolder.localUserMsgContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, message, resCall);
                    }
                }
            });
        }
        return convertView;
    }

    private void goPhotoViewActivity(int position) {
        // Returns without opening anything when there are no messages.
        if (chatMessageBeans == null || chatMessageBeans.size() <= 0) {
            return;
        }
        Intent photoViewIntent = new Intent(context, PhotoViewActivity.class);
        ArrayList<String> picUrls = new ArrayList<String>();
        int currentIndex = 0;
        int index = 0;
        int cbIndex = 0;
        // Collects every image source in list order: remote type-2 rows give downloadURL plus key,
        // and local type-2 rows give their file path only when it is non-empty. currentIndex
        // counts the images before the tapped row, which is the tapped image's slot. Example: rows
        // [text, remote image, local image with empty path, remote image] tapped at position 3
        // give two URLs and currentIndex 1.
        for (MessageBean cb : chatMessageBeans) {
            // Checked before this row's own image is counted, so the tapped image's slot equals
            // the number of images already collected.
            if (cbIndex == position) {
                currentIndex = index;
            }
            if (cb.getCmDirection() == 0) {
                if (cb.getCmType() == 2) {
                    String url = cb.downloadURL + cb.key;
                    picUrls.add(url);
                    index++;
                }
            } else {
                if (cb.getCmType() == 2 && !TextUtils.isEmpty(cb.getCmFilePath())) {
                    picUrls.add(cb.getCmFilePath());
                    index++;
                }
            }
            cbIndex++;
        }
        // The viewer receives the list under "picUrls" and the starting slot under "initIndex".
        photoViewIntent.putStringArrayListExtra("picUrls", picUrls);
        photoViewIntent.putExtra("initIndex", currentIndex);
        context.startActivity(photoViewIntent);
    }

    /**
     * 下载文件
     *
     * @param urlStr url地址
     * @return 本地文件路径，下载失败时返回 null
     */
    public String downloadFile(String urlStr) {
        // The file name is the text after the last slash. For example, a URL ending in
        // "/voice/123.amr" is saved as "123.amr". The same name always maps to the same file.
        String filename = urlStr.substring(urlStr.lastIndexOf("/") + 1);
        File files = new File(FOLDER_PATH);

        // mkdir creates only the last folder level, so the parent folders must already exist.
        if (!files.exists()) {
            files.mkdir();
        }
        File file = new File(files, filename);
        String filepath = FOLDER_PATH + filename;
        String ret = filepath;// 返回值
        // An existing file is returned at once without a download, which makes the folder act as a
        // cache keyed by file name.
        if (!file.exists()) {
            boolean directory = file.isDirectory();// 判断文件是否是文件夹
            if (!directory) {
                try {
                    HttpGet httpRequest = new HttpGet(urlStr);
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpResponse response = httpclient.execute(httpRequest);
                    // Any status other than 200 returns null before a file is created.
                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                        return null;
                    }
                    HttpEntity entity = response.getEntity();
                    // BufferedHttpEntity reads the whole response body into memory before it is
                    // copied to the file.
                    BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
                    InputStream is = bufferedHttpEntity.getContent();
                    FileOutputStream fos = new FileOutputStream(file);
                    // Copies one byte per read until read returns -1 at the end of the stream.
                    int data = is.read();
                    while (data != -1) {
                        fos.write(data);
                        data = is.read();
                    }
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    // On an I/O failure the partial file is deleted so a later call does not
                    // mistake it for a cached download.
                    ret = null;
                    file.delete();
                }
            }
        }
        return ret;
    }

    /**
     * 语音播放
     */
    private void playvoice(String voicepath, final AnimationDrawable draw, final MessageBean playmessagebean) {
        // An empty path or the literal text "null" means no local file. The clip is downloaded on
        // a worker thread, then the play toggle runs on the handler's thread. Otherwise the toggle
        // runs at once on the given path.
        if (voicepath == null || "".equals(voicepath) || "null".equals(voicepath)) {
            // Created on the calling thread (the click listener, on the UI thread), so the posted
            // runnable runs there and may touch the animation and player.
            handler = new Handler();
            runnable = new Runnable() {
                @Override
                public void run() {
                    // 更新UI
                    if (filename != null && !"".equals(filename) && !"null".equals(filename)) {
                        draw.start();
                        // 音频的播放
                        if (!playState) {
                            mediaPlayer = new MediaPlayer();
                            try {
                                // 设置音频文件的路径
                                mediaPlayer.setDataSource(filename);
                                mediaPlayer.prepare();
                                mediaPlayer.start();
                                playState = true;
                                // 播放结束的监听
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    public void onCompletion(MediaPlayer mp) {
                                        draw.stop();
                                        if (playState) {
                                            playState = false;
                                        }
                                        mp.release();
                                        if (mediaPlayer == mp) {
                                            mediaPlayer = null;
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // On any setup failure the animation stops, the flag resets, and
                                // the half-built player is released and cleared.
                                draw.stop();
                                if (playState) {
                                    playState = false;
                                }
                                mediaPlayer.release();
                                mediaPlayer = null;
                                e.printStackTrace();
                            }
                        } else {
                            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                draw.stop();
                                mediaPlayer.stop();
                                playState = false;
                            } else {
                                playState = false;
                            }
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                        }
                    }
                }
            };
            Thread thread = new Thread() {
                public void run() {
                    // 这里进行下载语音文件
                    super.run();
                    // Without both URL parts the runnable is never posted, so the tap has no
                    // visible effect.
                    if (StringUtils.notEmpty(playmessagebean.downloadURL) && StringUtils.notEmpty(playmessagebean.key)) {
                        String filePath = playmessagebean.downloadURL + playmessagebean.key;
                        // filename is written before post, and post runs the runnable afterwards
                        // on the handler's thread, so the runnable sees this download's result.
                        filename = downloadFile(filePath);
                        handler.post(runnable);
                    }
                }
            };
            thread.start();
        } else {
            // The animation starts before the toggle. In the stop branch it is stopped again only
            // when the player was still playing.
            draw.start();
            // 音频的播放
            if (!playState) {
                // Same toggle as the download branch, but run directly on the local path without a
                // worker thread.
                mediaPlayer = new MediaPlayer();
                try {
                    // 设置音频文件的路径
                    mediaPlayer.setDataSource(voicepath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    playState = true;
                    // 播放结束的监听
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            draw.stop();
                            if (playState) {
                                playState = false;
                            }
                            mp.release();
                            if (mediaPlayer == mp) {
                                mediaPlayer = null;
                            }
                        }
                    });
                } catch (Exception e) {
                    draw.stop();
                    if (playState) {
                        playState = false;
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                    e.printStackTrace();
                }
            } else {
                // A second tap while playing stops and releases the current player, so the next
                // tap starts playback again.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    draw.stop();
                    mediaPlayer.stop();
                    playState = false;
                } else {
                    playState = false;
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }
}
