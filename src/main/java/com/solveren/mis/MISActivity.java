/*
 * A full-screen picker that shows device images newest first in a three-column grid, optionally
 * led by a camera cell. Options come from intent extras read once in onCreate. Taps toggle paths
 * in the selected list, whose size drives the commit button. done either returns the list as the
 * activity result or forwards it to the activity named in target_activity. A camera photo is added
 * to the selection and ends the picker at once, and its file path is kept across activity
 * recreation.
 */
package com.solveren.mis;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 多图选择：列出相册图片（可拍照），选好后返回select_result路径列表，
 * 或带着它打开target_activity指定的页面
 */
public class MISActivity extends Activity {

	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_CACHE_DIR = "image_cache_dir";
	public static final String EXTRA_DEFAULT_LIST = "default_list";
	public static final String EXTRA_TARGET_ACTIVITY = "target_activity";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int REQUEST_CAMERA = 100;
	private static final String KEY_CAMERA_FILE = "camera_file";

	private final List<String> images = new ArrayList<String>();
	/**
	 * Declared as ArrayList rather than List because it is passed directly to
	 * putStringArrayListExtra. It keeps paths in selection order.
	 */
	private final ArrayList<String> selected = new ArrayList<String>();
	private boolean showCamera;
	private int mode;
	private int maxCount;
	private String cacheDir;
	/**
	 * The target file handed to the camera app. It is saved in onSaveInstanceState so the result
	 * can still be found if this activity is recreated while the camera is in front.
	 */
	private File cameraFile;
	private Button commit;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Defaults when an extra is absent: camera cell shown, multi-select, and at most 9 images.
		showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		cacheDir = intent.getStringExtra(EXTRA_CACHE_DIR);
		if (savedInstanceState != null) {
			String cameraPath = savedInstanceState.getString(KEY_CAMERA_FILE);
			if (cameraPath != null) {
				cameraFile = new File(cameraPath);
			}
		}
		// Paths passed in are preselected even if they are not among the loaded images, and they
		// count toward maxCount.
		ArrayList<String> defaults = intent.getStringArrayListExtra(EXTRA_DEFAULT_LIST);
		if (defaults != null) {
			selected.addAll(defaults);
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		commit = new Button(this);
		// The commit button must exist before updateCommit runs at the end of onCreate and on
		// every toggle.
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		bar.addView(back);
		// A zero-width spacer with weight 1 pushes the commit button to the right edge.
		bar.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
		bar.addView(commit);
		root.addView(bar);
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		// Height 0 with weight 1 lets the grid fill all the space below the bar.
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		loadImages();
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (showCamera && position == 0) {
					takePhoto();
				} else {
					// Grid positions are shifted by the camera cell: with showCamera on, position
					// 3 shows images.get(2).
					toggle(images.get(position - (showCamera ? 1 : 0)));
				}
			}
		});
		updateCommit();
	}

	private void loadImages() {
		// Only file paths are queried, ordered by date added with the newest first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Rows whose path is null or whose file no longer exists are skipped, so grid
			// positions map only to existing files.
			if (path != null && new File(path).exists()) {
				images.add(path);
			}
		}
		cursor.close();
	}

	private void toggle(String path) {
		// Single mode replaces any selection with this path and finishes straight away.
		if (mode == MODE_SINGLE) {
			selected.clear();
			selected.add(path);
			done();
			return;
		}
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxCount) {
			Toast.makeText(this, "最多只能选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
		} else {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
		updateCommit();
	}

	private void updateCommit() {
		commit.setText(mode == MODE_MULTI ? "完成(" + selected.size() + "/" + maxCount + ")" : "完成");
		// The button is disabled while nothing is selected, so it cannot call done with an empty
		// list.
		commit.setEnabled(!selected.isEmpty());
	}

	private void takePhoto() {
		// Uses image_cache_dir when given, otherwise the app's external cache directory, which can
		// be null when storage is unavailable.
		File dir = cacheDir != null ? new File(cacheDir) : getExternalCacheDir();
		if (dir == null || (!dir.exists() && !dir.mkdirs())) {
			Toast.makeText(this, "无法保存照片", Toast.LENGTH_SHORT).show();
			return;
		}
		// The millisecond timestamp gives each capture its own file name.
		cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		// With no app to handle the capture intent, startActivityForResult would throw, so the
		// user gets a toast instead.
		if (intent.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
			return;
		}
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			outState.putString(KEY_CAMERA_FILE, cameraFile.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful capture whose file actually exists is taken. A cancelled camera leaves
		// the selection untouched.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
			// In multi mode a full selection drops its last entry to make room. With maxCount 9
			// and 9 chosen, the ninth path is replaced by the photo and the count stays at 9.
			if (mode == MODE_MULTI && selected.size() >= maxCount) {
				selected.remove(selected.size() - 1);
			}
			if (mode == MODE_SINGLE) {
				selected.clear();
			}
			selected.add(cameraFile.getAbsolutePath());
			done();
		}
	}

	private void done() {
		String target = getIntent().getStringExtra(EXTRA_TARGET_ACTIVITY);
		if (target != null && target.length() > 0) {
			Intent intent = new Intent();
			intent.setClassName(this, target);
			// With a target, the list is forwarded to that activity and this one finishes without
			// setting a result.
			intent.putStringArrayListExtra(EXTRA_RESULT, selected);
			startActivity(intent);
		} else {
			Intent data = new Intent();
			data.putStringArrayListExtra(EXTRA_RESULT, selected);
			// Without a target, the caller receives the list under select_result with RESULT_OK.
			setResult(RESULT_OK, data);
		}
		finish();
	}

	private class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size() + (showCamera ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are squares a third of the grid width, matching the three columns. New views
			// are built on every call, so convertView is never reused.
			int size = parent.getWidth() / 3;
			if (showCamera && position == 0) {
				TextView tv = new TextView(MISActivity.this);
				tv.setText("拍摄照片");
				tv.setGravity(android.view.Gravity.CENTER);
				tv.setLayoutParams(new GridView.LayoutParams(size, size));
				return tv;
			}
			String path = images.get(position - (showCamera ? 1 : 0));
			FrameLayout cell = new FrameLayout(MISActivity.this);
			cell.setLayoutParams(new GridView.LayoutParams(size, size));
			ImageView iv = new ImageView(MISActivity.this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			if (mode == MODE_MULTI) {
				CheckBox check = new CheckBox(MISActivity.this);
				check.setChecked(selected.contains(path));
				// The check box is neither clickable nor focusable, so taps fall through to the
				// grid's item click handler, which updates the selection and redraws.
				check.setClickable(false);
				check.setFocusable(false);
				cell.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.RIGHT));
			}
			ImageLoader.getInstance().displayImage("file://" + path, iv);
			return cell;
		}
	}
}
