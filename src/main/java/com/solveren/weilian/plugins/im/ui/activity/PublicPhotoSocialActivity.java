/*
 * Lets the user pick up to six images in a grid, add text and publish them as a social post in two
 * network steps. The grid is backed by paths, which holds the chosen file paths plus a trailing
 * PLUS_FLAG entry for the add cell whenever fewer than six are chosen; initData restores that
 * layout after every change. Tapping the add cell opens MISActivity, and its result replaces
 * paths. Publishing first runs REQ_CONTENT_CODE to upload the files, and its success handler then
 * starts REQ_CONTENT_CODE2, which posts the text with the returned URLs as type "2".
 */
package com.solveren.weilian.plugins.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NLog;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.widgets.noscroll.NoScrollGridView;
import com.solveren.huanbao.R;
import com.solveren.mis.MISActivity;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.basic.widgets.LoadingDialog;
import com.solveren.weilian.plugins.im.models.response.ChangeUserMobileResponse;
import com.solveren.weilian.plugins.im.models.response.SocialResponse;
import com.solveren.weilian.plugins.im.ui.adapter.PublicPhotoSocialAdapter;
import com.solveren.weilian.plugins.im.ui.api.SocialAction;
import com.solveren.weilian.plugins.im.utils.NToast;
import com.solveren.weilian.plugins.im.widgets.AppDialog;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublicPhotoSocialActivity extends NetworkBaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = PublicPhotoSocialActivity.class.getSimpleName();
    private LoadingDialog pd;
    private EditText editcontent;
    /**
     * Text typed by the user, captured in check and read later when REQ_CONTENT_CODE2 publishes.
     */
    private String contentltle = "";

    private String sessionId;
    private NoScrollGridView gridview;
    /**
     * Starts empty and is replaced in onSuccess by the URLs the upload returns; these become the
     * post's content list.
     */
    private List<String> contenturlist;
    /**
     * Passed as the last list to publicSocial; nothing in this class adds to it, so it is sent
     * empty.
     */
    private List<String> cimgurlist;
    /**
     * Files built from paths in check, excluding the add marker, and uploaded by REQ_CONTENT_CODE.
     */
    private List<File> filelist;
    private PublicPhotoSocialAdapter adapter;
    private String filePath = "";
    private final int REQ_CONTENT_CODE = 1001;
    private final int REQ_CONTENT_CODE2 = 1002;
    /**
     * Marker entry in paths for the add-image cell; it is never uploaded and never passed to the
     * picker.
     */
    public static final String PLUS_FLAG = "+plus";
    private static final int REQUEST_IMAGE = 1;
    /**
     * Backing list of the grid, handed to the adapter by initData; holds at most six entries,
     * counting the marker.
     */
    private ArrayList<String> paths = new ArrayList<>();
    private String userjid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filelist = new ArrayList<File>();
        setContentView(R.layout.im_activity_distribute_addimg);
        initview();
    }

    private void initview() {
        initTitle();
        editcontent = (EditText) findViewById(R.id.edit_content);
        sessionId = WeiLian.getProperty("sessionId");
        userjid = WeiLian.getProperty("current_login_userjid");
        contenturlist = new ArrayList<String>();
        cimgurlist = new ArrayList<String>();
        gridview = (NoScrollGridView) findViewById(R.id.gridview);
        gridview.setOnItemClickListener(this);
        adapter = new PublicPhotoSocialAdapter(this, this);
        gridview.setAdapter(adapter);
        if (!TextUtils.isEmpty(filePath))
            request(REQ_CONTENT_CODE, true);
        // Images chosen before this screen opened arrive as select_result and seed the grid.
        ArrayList<String> result = getIntent().getStringArrayListExtra("select_result");
        paths.clear();
        if (result != null) {
            paths.addAll(result);
        }
        initData();
    }

    private void initTitle() {
        TitleHeaderBar titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.basic_topbar_bg_color));
        titleBar.getRightTextView().setText(getString(R.string.im_public_social));
        titleBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });
    }

    /**
     * Appends the marker when paths is empty or holds fewer than six images, then refreshes the
     * grid, so with six images no add cell is shown. The method does not look for an existing
     * marker, so callers clear or remove it first to avoid a duplicate.
     */
    private void initData() {
        if (StringUtils.isEmpty(paths)) {
            paths.add(PLUS_FLAG);
            adapter.setList(paths);
            adapter.notifyDataSetChanged();
        } else {
            if (paths.size() < 6)
                paths.add(PLUS_FLAG);
            adapter.setList(paths);
            adapter.notifyDataSetChanged();
        }
    }


    private void check() {
        contentltle = editcontent.getText().toString().trim();
        // A size of one means only the marker is present, so at least one image is required; for
        // example [img, +plus] passes.
        if (paths == null || paths.size() <= 1) {
            showToast("请选择图片");
            return;
        }
        // Rejects more than six entries, matching the max_select_count given to the picker.
        if (paths.size() > 6) {
            showToast("最多只能添加6张");
            return;
        }
        filelist.clear();
        // Skips the marker so only real image files go into the upload.
        for (int i = 0; i < paths.size(); i++) {
            if (PLUS_FLAG.equals(paths.get(i))) {
                continue;
            }
            File file = new File(paths.get(i));
            filelist.add(file);
        }
        // Starts the upload; the publish step is started from onSuccess once URLs come back.
        request(REQ_CONTENT_CODE, true);
        showLoadDialog("正在处理...");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the add cell reacts; taps on image cells do nothing here.
        if (paths.get(position).indexOf(PLUS_FLAG) > -1) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(this, MISActivity.class);
                // 是否显示调用相机拍照
                intent.putExtra("show_camera", true);
                // 选择模式
                intent.putExtra("select_count_mode", 1);
                // 图片保存的路径
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                String savepath = file.getAbsolutePath() + "/" + Constants.DEFAULT_SAVE_IMAGE_PATH
                        + "Cache/Image/";
                // 图片数量选择
                intent.putExtra("max_select_count", 6);
                intent.putExtra("image_cache_dir", savepath);
                // Passes the current images, without the marker, as default_list so they appear
                // preselected in the picker.
                ArrayList<String> selectedPath = new ArrayList<>();
                for (int j = 0; j < paths.size(); j++) {
                    String path = paths.get(j);
                    if (path.equals(PLUS_FLAG)) continue;
                    selectedPath.add(path);
                }
                if (selectedPath.size() > 0)
                    intent.putExtra("default_list", selectedPath);
                startActivityForResult(intent, REQUEST_IMAGE);
            } else {
                Toast.makeText(this, "请检查手机是否有SD卡", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            paths.clear();
            // The picker returns the whole selection, so it replaces paths rather than appending;
            // initData then re-adds the marker.
            paths.addAll(data.getStringArrayListExtra("select_result"));
            StringBuilder sb = new StringBuilder();
            for (String p : paths) {
                sb.append(p);
                sb.append("\n");
            }
            initData();
        }
    }

    @Override
    public Object doInBackground(int requsetCode) throws HttpException {
        Object obj;
        // REQ_CONTENT_CODE uploads filelist and REQ_CONTENT_CODE2 publishes the post; any other
        // code goes to the base class.
        switch (requsetCode) {
            case REQ_CONTENT_CODE:
                try {
                    UserAction userAction = new UserAction(this);
                    obj = userAction.uploadLlistfile(sessionId, filelist, userjid, AppConfig.getWeiLianUploadDomain());
                    return obj;
                } catch (HttpException e) {
                    // Hides the progress dialog and rethrows so the failure still reaches the
                    // caller.
                    hideLoadDialog();
                    e.printStackTrace();
                    throw e;
                }
            case REQ_CONTENT_CODE2:
                try {
                    SocialAction createaction = new SocialAction(this);
                    // Sends type "2" for this screen, where PublicUrlSocialActivity sends "1"; by
                    // now contenturlist holds the uploaded image URLs.
                    obj = createaction.publicSocial(sessionId, contentltle, "2", contenturlist, cimgurlist);
                    return obj;
                } catch (HttpException e) {
                    hideLoadDialog();
                    e.printStackTrace();
                    throw e;
                }
        }
        return super.doInBackground(requsetCode);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case REQ_CONTENT_CODE:
                ChangeUserMobileResponse response = (ChangeUserMobileResponse) result;
                // Status "0" is treated as success; the returned file URLs feed the publish
                // request.
                if (response.getStatus().equals("0")) {

                    List<String> imgurl = response.getFiles();
                    contenturlist = imgurl;
                    // An empty or missing URL list ends the chain here with an error toast instead
                    // of publishing.
                    if (contenturlist != null && contenturlist.size() > 0) {
                        request(REQ_CONTENT_CODE2, true);
                    } else {
                        hideLoadDialog();
                        NToast.longToast(this, "图片上传失败,请重试...");
                    }
                } else {
                    hideLoadDialog();
                    NLog.e(TAG, "message : " + response.getMessage());
                    NToast.longToast(this, "上传图片失败...");
                }
                break;
            case REQ_CONTENT_CODE2:
                // Last step of the chain, so the dialog closes whatever the result.
                hideLoadDialog();
                if (result != null) {
                    SocialResponse res = (SocialResponse) result;
                    if (res.getStatus().equals("0")) {
                        NToast.longToast(this, "发布成功");
                        // Broadcasts the refresh string on the default EventBus so subscribers can
                        // react, then closes this screen.
                        EventBus.getDefault().post("event_social_refresh");
                        this.finish();
                    } else {
                        NLog.e(TAG, "message : " + res.getMessage());
                        NToast.longToast(this, "发布失败");
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        // Closes the progress dialog whichever step failed.
        hideLoadDialog();
        NLog.e(TAG, "message : " + result.toString());
        NToast.longToast(this, "发布失败");
    }

    /**
     * Removes the marker first, then the first entry equal to id, and lets initData add the marker
     * back. Example: six images a to f with no marker; deleting c leaves five, so the add cell
     * returns as the sixth entry.
     */
    public void deleteImg(String id) {
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).equals(PLUS_FLAG)) {
                paths.remove(i);
                break;
            }
        }
        for (int j = 0; j < paths.size(); j++) {
            String path = paths.get(j);
            if (id.equals(path)) {
                paths.remove(j);
                break;
            }
        }
        initData();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isbtn = false;
        // The first back key-up opens the exit confirmation and consumes the event instead of
        // leaving; repeated key-ups and other keys go to the base class.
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
                // Type 1 closes the screen; any other choice only dismisses the dialog.
                if (type == 1) {
                    finish();
                } else {
                    dio.dismiss();
                }
            }
        });
    }
}
