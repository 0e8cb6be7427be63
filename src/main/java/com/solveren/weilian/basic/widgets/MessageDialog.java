/*
 * Builds a dialog on BaseDialog whose body is one message TextView from
 * basic_dialog_message_layout. The constructors fill in the title, message and button texts, and
 * BaseDialog gets the body through createContentView. With canNotCancel set, the back and search
 * keys are swallowed, so only the dialog's buttons close it.
 */
package com.solveren.weilian.basic.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solveren.huanbao.R;

public class MessageDialog extends BaseDialog {

	private View contentView;
	private TextView tv_message;
	private boolean canNotCancel = false;
	
	@SuppressLint("InflateParams") public MessageDialog(Context context, String headTitle, String confirmButtonText,
			String cancelButtonText, String message,boolean canNotCancel) {
		
		super(context);
		this.canNotCancel = canNotCancel;

		// Inflated with a null root, so the layout's own root layout parameters are not applied
		// here; the view is handed out later by createContentView.
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.basic_dialog_message_layout, null);
		tv_message = (TextView) contentView.findViewById(R.id.tv_message);
		
		if(!TextUtils.isEmpty(headTitle)){
			setTitle(headTitle);
		}
		
		if(!TextUtils.isEmpty(message)){
			tv_message.setText(message);
		}
		// 确定按钮
		if(!TextUtils.isEmpty(confirmButtonText)){
			setConfirmBtnText(confirmButtonText);
			setConfirmBtnVisible(true);
		}
		
		// 取消按钮
		if(!TextUtils.isEmpty(cancelButtonText)){
			setCancelBtnText(cancelButtonText);
			setCancelBtnVisible(true);
		}
	}
	 
	public MessageDialog(Context context, String message) {
		this(context, "温馨提示", "确定", "取消", message, false);
	}

	public MessageDialog(Context context, String title, String message) {
		this(context, title, "确定", "取消", message, false);
	}

	public MessageDialog(Context context, String title, String confirmButtonText,
			String cancelButtonText, String message) {
		this(context, title, confirmButtonText, cancelButtonText, message, false);
	}

	@Override
	public View createContentView() {
		return contentView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key so BaseDialog never sees it. Any other key, or either of
		// these keys when cancelling is allowed, goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK ||keyCode == KeyEvent.KEYCODE_SEARCH) && canNotCancel){
			return true ;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 设置提示内容
	 * @param msg
	 */
	public void setMessage(String msg){
		setMessage(msg, false);
	}
	
	/**
	 * 设置提示内容
	 * @param msg
	 * @param isHtml
	 */
	public void setMessage(String msg, boolean isHtml){
		// Html.fromHtml turns markup into styled text, so "<b>Hi</b>" shows a bold Hi; with isHtml
		// false the tags show as typed.
		if(isHtml){
			tv_message.setText(Html.fromHtml(msg));
		}else{
			tv_message.setText(msg);
		}
	}
	
}
