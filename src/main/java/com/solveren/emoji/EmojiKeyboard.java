/*
 * Vertical panel with a seven-column emoji grid above a bar of two tab buttons and a delete
 * button. The grid shows the codes in a shared list that showTab refills either from the saved
 * recent list or from every key of the face map. Tapping an emoji first moves its code to the
 * front of the recent list in SharedPreferences and then reports it. The delete button only
 * reports onBackspace; the static backspace helper is what removes text from an EditText. The last
 * tab chosen is stored and restored at construction.
 */
package com.solveren.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solveren.weilian.basic.common.Params;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情键盘：“最近”与“表情”两页，点选表情回调其文字码（Params.getFaceMap()的键），另有退格键
 */
public class EmojiKeyboard extends LinearLayout {

	public interface EventListener {
		void onEmojiSelected(String code);

		void onBackspace();
	}

	private static final String PREFS = "emoji_keyboard";
	private static final String KEY_RECENT = "recent";
	private static final String KEY_TAB = "last_tab";
	/**
	 * The recent list keeps at most this many codes, which fill three rows of the seven-column
	 * grid.
	 */
	private static final int RECENT_MAX = 21;

	/**
	 * Backing list for the grid adapter; showTab replaces its contents wholesale and then calls
	 * notifyDataSetChanged.
	 */
	private final List<String> shown = new ArrayList<String>();
	private final GridView grid;
	private final BaseAdapter adapter;
	private EventListener eventListener;
	/**
	 * Field initializers run before the constructor body, so the tab restored during construction
	 * is always written back to preferences, even if recording is turned off later.
	 */
	private boolean recordLastTabIndex = true;
	private int tabIndex;

	public EmojiKeyboard(Context context) {
		this(context, null);
	}

	public EmojiKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		grid = new GridView(context);
		grid.setNumColumns(7);
		grid.setGravity(Gravity.CENTER);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return shown.size();
			}

			@Override
			public Object getItem(int position) {
				return shown.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
				// 36 dp converted to pixels for each square cell.
				int size = (int) (36 * getResources().getDisplayMetrics().density);
				iv.setLayoutParams(new GridView.LayoutParams(size, size));
				// The code is looked up in the face map to get its drawable resource id.
				iv.setImageResource(Params.getInstance().getFaceMap().get(shown.get(position)));
				return iv;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The recent list is updated before the listener runs, so a listener that reads
				// the recent tab already sees this code first.
				String code = shown.get(position);
				addRecent(code);
				if (eventListener != null) {
					eventListener.onEmojiSelected(code);
				}
			}
		});
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(context);
		bar.addView(tabButton("最近", 0), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(tabButton("表情", 1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button back = new Button(context);
		back.setText("删除");
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (eventListener != null) {
					eventListener.onBackspace();
				}
			}
		});
		bar.addView(back, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Restores the last tab, defaulting to 1 (the full emoji list) on first use.
		showTab(prefs().getInt(KEY_TAB, 1));
	}

	private Button tabButton(String text, final int index) {
		Button b = new Button(getContext());
		b.setText(text);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(index);
			}
		});
		return b;
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Rebuilds the list from the comma-joined preference string, keeping the saved order and
	 * dropping codes that are no longer keys of the face map.
	 */
	private List<String> recent() {
		List<String> list = new ArrayList<String>();
		String saved = prefs().getString(KEY_RECENT, "");
		for (String code : TextUtils.split(saved, ",")) {
			if (Params.getInstance().getFaceMap().containsKey(code)) {
				list.add(code);
			}
		}
		return list;
	}

	/**
	 * Removes any earlier copy so each code appears once, puts the code first, then trims to
	 * RECENT_MAX, e.g. with 21 codes saved, a new code pushes the oldest off the end.
	 */
	private void addRecent(String code) {
		List<String> list = recent();
		list.remove(code);
		list.add(0, code);
		while (list.size() > RECENT_MAX) {
			list.remove(list.size() - 1);
		}
		prefs().edit().putString(KEY_RECENT, TextUtils.join(",", list)).commit();
	}

	private void showTab(int index) {
		tabIndex = index;
		shown.clear();
		// Index 0 shows the recent list; any other index shows every face-map key in the map's
		// iteration order.
		shown.addAll(index == 0 ? recent() : new ArrayList<String>(Params.getInstance().getFaceMap().keySet()));
		adapter.notifyDataSetChanged();
		if (recordLastTabIndex) {
			prefs().edit().putInt(KEY_TAB, index).commit();
		}
	}

	public void setEventListener(EventListener listener) {
		this.eventListener = listener;
	}

	/**
	 * 是否记住上次所在的页；不记住时回到“表情”页
	 */
	public void setRecordLastTabIndex(boolean record) {
		this.recordLastTabIndex = record;
		// Turning recording off also switches back to tab 1 at once if another tab is showing, and
		// from then on tab changes are not saved.
		if (!record && tabIndex != 1) {
			showTab(1);
		}
	}

	/**
	 * 删除光标前一个字符（表情图片作为整体删除）
	 */
	public static void backspace(EditText editText) {
		Editable text = editText.getText();
		int end = editText.getSelectionStart();
		// A cursor at 0 or no selection (-1) leaves nothing to delete.
		if (end <= 0) {
			return;
		}
		// By default only the character before the cursor is deleted; an ImageSpan ending exactly
		// at the cursor widens the range back to its start, so an emoji's whole text code goes in
		// one step, e.g. a span over 10..14 with the cursor at 14 deletes 10..14.
		int start = end - 1;
		for (ImageSpan span : text.getSpans(start, end, ImageSpan.class)) {
			if (text.getSpanEnd(span) == end) {
				start = Math.min(start, text.getSpanStart(span));
			}
		}
		text.delete(start, end);
	}
}
