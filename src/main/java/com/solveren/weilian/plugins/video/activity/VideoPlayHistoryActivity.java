/*
 * Lists the watch history stored through DBTools and lets the user delete either every entry or a
 * selected subset. Selected rows are tracked in mHistoryList from VideoHistoryEvent messages that
 * EventBus delivers on the main thread; the activity registers in initView and unregisters in
 * onDestroy. Checking the edit radio button shows the delete button and puts the adapter into edit
 * mode. Checking delete removes each selected entry by video name, reloads the list from the
 * database and returns the screen to normal mode. Tapping an entry opens VideoDemandActivity with
 * that entry's program id.
 */
package com.solveren.weilian.plugins.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sd.core.utils.NToast;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.plugins.video.adapter.VideoHistoryAdapter;
import com.solveren.weilian.plugins.video.greenDaoDb.DBTools;
import com.solveren.weilian.plugins.video.greenDaoDb.VideoHistoryPlay;
import com.solveren.weilian.plugins.video.models.VideoHistoryEvent;
import com.solveren.weilian.plugins.video.models.VideoHistoryInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayHistoryActivity extends NetworkBaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private Context mContext;
	private ImageButton mExitBtn;
	private VideoHistoryAdapter mVideoHistoryAdapter;
	private ListView mHistoryLv;
	private LinearLayout mBottomEditLayout;
	private Button mDelAllBtn;
	private TextView memptyTv;
	private DBTools mDBTools;
	private RadioGroup mRadioGroup;
	private RadioButton mEditRadioBtn;
	private RadioButton mDelRadioBtn;
	/**
	 * The rows currently selected in edit mode; onEventMainThread fills it, delSelectedHistoryPlay
	 * empties it, and onDestroy sets it to null.
	 */
	private List<VideoHistoryPlay> mHistoryList = new ArrayList<VideoHistoryPlay>(); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity_history_layout);
		mContext = VideoPlayHistoryActivity.this;
		mDBTools = new DBTools(this);
		initView();
	}

	private void initView() {
		// Registration is what lets EventBus call onEventMainThread, which it finds by that
		// method-name convention.
		EventBus.getDefault().register(this);
		mExitBtn = (ImageButton) findViewById(R.id.video_exit_btn);
		mExitBtn.setOnClickListener(this);

		mBottomEditLayout = (LinearLayout) findViewById(R.id.video_history_edit_layout);
		mDelAllBtn = (Button) findViewById(R.id.video_history_del_all_btn);
		mDelAllBtn.setOnClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.edit_radio_group);
		mEditRadioBtn = (RadioButton) findViewById(R.id.video_edit_radiobtn);
		mDelRadioBtn = (RadioButton) findViewById(R.id.video_del_radiobtn);
		mRadioGroup.setOnCheckedChangeListener(this);

		mHistoryLv = (ListView) findViewById(R.id.video_history_content_lv);
		memptyTv = (TextView) findViewById(R.id.video_history_empty_tv);
		mHistoryLv.setEmptyView(memptyTv);
		mVideoHistoryAdapter = new VideoHistoryAdapter(this, mDBTools);
		mHistoryLv.setEmptyView(memptyTv);
		mHistoryLv.setAdapter(mVideoHistoryAdapter);

		// The initial contents are the database rows converted to VideoHistoryInfo objects.
		mVideoHistoryAdapter.addData(mDBTools.convertToVideoHistoryInfos());
		mVideoHistoryAdapter.notifyDataSetChanged();
		mHistoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VideoHistoryInfo videoHisToryInfo = (VideoHistoryInfo) mVideoHistoryAdapter
						.getItem(position);
				VideoHistoryPlay program = videoHisToryInfo.getVideoHistoryPlay();
				Intent intent = new Intent(mContext, VideoDemandActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The chosen entry's program id is passed to the player under the key
				// "program_id".
				intent.putExtra("program_id", program.getVideoProgramId());
				mContext.startActivity(intent);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_exit_btn:
			finish();
			break;

		case R.id.video_history_del_all_btn:
			// The adapter is cleared and every history row is removed from the database.
			mVideoHistoryAdapter.removeAll();
			mVideoHistoryAdapter.notifyDataSetChanged();
			mDBTools.deleteAllVideoHistorys();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops EventBus from delivering further selection events after the
		// screen is destroyed.
		EventBus.getDefault().unregister(this);
		mVideoHistoryAdapter.removeAll();
		mHistoryList.clear();
		mHistoryList = null;
	}

	private void delSelectedHistoryPlay() {
		// With nothing selected, a toast is shown and delete is unchecked, so that checking it
		// again fires onCheckedChanged once more.
		if(mHistoryList != null && mHistoryList.size() > 0) {
			for(VideoHistoryPlay historyPlay : mHistoryList) {
				// Rows are deleted by video name, the same key VideoDemandActivity uses when it
				// replaces a record.
				mDBTools.deleteVideoHistory(historyPlay.getVideoName());
			}
			mHistoryList.clear();
			mVideoHistoryAdapter.removeAll();
			mVideoHistoryAdapter.notifyDataSetChanged();
			// After the deletions the list is rebuilt from the database rather than having single
			// items removed from the adapter.
			mVideoHistoryAdapter.addData(mDBTools.convertToVideoHistoryInfos());
			mVideoHistoryAdapter.notifyDataSetChanged();
			checkIsEditMode();
		} else {
			NToast.shortToast(this, "选中为空");
			mDelRadioBtn.setChecked(false);
		}
	}

	private void checkIsEditMode() {
		// Both branches leave normal mode: delete is hidden and unchecked, edit is shown, and the
		// adapter's edit flag is turned off.
		if(mHistoryList != null && mHistoryList.size() == 0) {
			mDelRadioBtn.setVisibility(View.GONE);
			mDelRadioBtn.setChecked(false);
			mEditRadioBtn.setVisibility(View.VISIBLE);
			mVideoHistoryAdapter.setEditFlag(false);
		} else {
			mDelRadioBtn.setVisibility(View.GONE);
			mDelRadioBtn.setChecked(false);
			mEditRadioBtn.setVisibility(View.VISIBLE);
			mVideoHistoryAdapter.setEditFlag(false);
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.video_edit_radiobtn:
			mDelRadioBtn.setVisibility(View.VISIBLE);
			mEditRadioBtn.setVisibility(View.GONE);
			// In edit mode the adapter is switched to its selection display, which is the source
			// of the selection events.
			mVideoHistoryAdapter.setEditFlag(true);
			break;

		case R.id.video_del_radiobtn:
			delSelectedHistoryPlay();
			break;
		}
	}
	/**
	 * A selected event adds the row only if it is absent, and a deselected event removes it only
	 * if present, so the list holds no duplicates; contains relies on VideoHistoryPlay equality.
	 */
	public void onEventMainThread(VideoHistoryEvent event) {
        if(event != null && event.getVideoHistoryPlay() != null) {
        	VideoHistoryPlay videoHistoryPlay = event.getVideoHistoryPlay();
        	if(event.isSelected()) {
        		if(!mHistoryList.contains(videoHistoryPlay)) {
        			mHistoryList.add(videoHistoryPlay);
        		}
        		
        	} else {
        		if(mHistoryList.contains(videoHistoryPlay)) {
        			mHistoryList.remove(videoHistoryPlay);
        		}
        	}
        }
    }
}
