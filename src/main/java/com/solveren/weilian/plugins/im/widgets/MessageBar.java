/*
 * Builds a comment input bar in code. A row holds an emoji button, a stretching text field and a
 * send button, above a 200dp emoji keyboard that starts hidden. A picked emoji code is inserted at
 * the cursor. Send passes the raw text to the listener without clearing it, and showMessageBar
 * resets the field each time the bar is shown.
 */
package com.solveren.weilian.plugins.im.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solveren.emoji.EmojiKeyboard;
import com.solveren.weilian.basic.common.Params;

/**
 * 评论输入栏：输入框+发送；非纯文字模式下可切换表情键盘
 */
public class MessageBar extends LinearLayout {

	public interface OnMessageListener {
		void onMessage(String message);
	}

	private final EditText input;
	private final Button faceBtn;
	private final EmojiKeyboard emojiKeyboard;
	private OnMessageListener onMessageListener;

	public MessageBar(Context context) {
		this(context, null);
	}

	public MessageBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = new LinearLayout(context);
		faceBtn = new Button(context);
		faceBtn.setText("表情");
		input = new EditText(context);
		Button send = new Button(context);
		send.setText("发送");
		row.addView(faceBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Width 0 with weight 1 lets the field take all the space the two buttons leave.
		row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		row.addView(send, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		emojiKeyboard = new EmojiKeyboard(context);
		emojiKeyboard.setVisibility(GONE);
		addView(emojiKeyboard, new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (200 * getResources().getDisplayMetrics().density)));
		emojiKeyboard.setEventListener(new EmojiKeyboard.EventListener() {
			@Override
			public void onEmojiSelected(String code) {
				// The code is turned into a spannable that draws the face at 0.8 scale.
				CharSequence face = Params.getInstance().convertNormalStringToSpannableString(getContext(), code, 0.8f);
				// Only the first code.length() chars are inserted, so any face span over that
				// range comes along. getSelectionStart is -1 with no cursor, and max turns that
				// into an insert at the start.
				input.getText().insert(Math.max(input.getSelectionStart(), 0), face.subSequence(0, code.length()));
			}

			@Override
			public void onBackspace() {
				EmojiKeyboard.backspace(input);
			}
		});
		faceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only toggles the emoji keyboard; the soft keyboard is not shown or hidden here.
				emojiKeyboard.setVisibility(emojiKeyboard.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onMessageListener != null) {
					// Empty text is passed on too. The listener decides whether to send it, and
					// the field is only cleared the next time the bar is shown.
					onMessageListener.onMessage(input.getText().toString());
				}
			}
		});
	}

	/**
	 * 显示（清空输入并弹出软键盘）或隐藏输入栏
	 */
	public void showMessageBar(int visibility) {
		setVisibility(visibility);
		if (visibility == VISIBLE) {
			// Every show discards any earlier draft.
			input.setText("");
			input.requestFocus();
			// Asks the input method to open for the field; flag 0 requests no special mode.
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(input, 0);
			}
		} else {
			// Any value other than VISIBLE also closes the emoji keyboard, so it starts hidden the
			// next time the bar appears.
			emojiKeyboard.setVisibility(GONE);
		}
	}

	/**
	 * 纯文字模式：不提供表情
	 */
	public void setOnlyText(boolean onlyText) {
		faceBtn.setVisibility(onlyText ? GONE : VISIBLE);
		if (onlyText) {
			// Turning text-only off brings back only the button; the keyboard stays hidden until
			// it is toggled.
			emojiKeyboard.setVisibility(GONE);
		}
	}

	public void setOnMessageListener(OnMessageListener listener) {
		this.onMessageListener = listener;
	}
}
