/*
 * Shows a department tree as a flat list. The roots come from one tree request. A department's
 * first expansion adds its sub-departments and fetches its members in a second request. Each Node
 * holds either a department or a contact together with its depth; rows is rebuilt from roots by a
 * depth-first walk over expanded nodes whenever anything changes, and the adapter only renders
 * rows. Only one member load runs at a time, tracked through loadingNode across the click,
 * doInBackground and the success or failure callback. In selection mode, contacts handed in
 * through the LRU cache stay selected and locked, and confirming posts them together with the
 * newly checked ones.
 */
package com.solveren.weilian.plugins.im.ui.activity.contactor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.pullrefresh.widget.PullRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.core.common.LruCacheManager;
import com.sd.core.network.http.HttpException;
import com.solveren.common.utils.ToastUtils;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.Department;
import com.solveren.weilian.plugins.im.models.Employee;
import com.solveren.weilian.plugins.im.models.response.DepartmentTreeResponse;
import com.solveren.weilian.plugins.im.models.response.EmployeeResponse;
import com.solveren.weilian.plugins.im.ui.api.ContactsAction;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织架构：部门树(点击展开/收起，展开时加载部门成员)。
 * 浏览模式点成员查看详情；选择模式(checkable)勾选成员，"确定(n)"以EventBus发出List&lt;ContactorVO&gt;并关闭。
 */
public class OrgStructureActivity extends NetworkBaseActivity {
	/**
	 * Request codes tell doInBackground and the callbacks which call is running. Members are
	 * fetched as page 1 of at most PAGE_SIZE entries, so at most 200 members are listed per
	 * department.
	 */
	private static final int REQUEST_DPT_TREE = 1;
	private static final int REQUEST_EMPLOYEE = 2;
	private static final int PAGE_SIZE = 200;

	/** 树的一行：部门或成员 */
	private static class Node {
		/**
		 * Exactly one of dpt and contactor is set; a non-null dpt marks a department row.
		 */
		Department dpt;
		ContactorVO contactor;
		/**
		 * Depth from the top, used for the row indent of 20 dp per level.
		 */
		int level;
		boolean expanded;
		/**
		 * null means the department was never loaded or its load failed. A list, even an empty
		 * one, means it was loaded and can be toggled without a request.
		 */
		List<Node> children;
	}

	/**
	 * roots is the tree itself; rows is the visible flattened copy that the adapter indexes by
	 * position.
	 */
	private final List<Node> roots = new ArrayList<Node>();
	private final List<Node> rows = new ArrayList<Node>();
	/**
	 * Contacts chosen before this screen opened; they are always part of the result and cannot be
	 * unchecked here.
	 */
	private final List<ContactorVO> initSelectedContactors = new ArrayList<ContactorVO>();
	private PullRefreshLayout pullRefreshLayout;
	private TextView rightBtn;
	private NodeAdapter adapter;
	private boolean checkMode;
	private String loginJid;
	private String sessionId;
	/** 正在加载成员的部门 */
	private Node loadingNode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_orgstructure);
		// The checkable extra switches between browsing mode and selection mode.
		checkMode = getIntent().getBooleanExtra("checkable", false);
		sessionId = WeiLian.getProperty("sessionId");
		loginJid = SEIMSdkHelper.getFullJid(SEIMSdk.getInstance().getProperty("loginUserName"));
		// The cache entry is used only in selection mode, and a null entry means nothing was
		// preselected. Its items are copied into this screen's own list.
		@SuppressWarnings("unchecked")
		List<ContactorVO> cached = (List<ContactorVO>) LruCacheManager.getInstance()
				.get(IMApplication.CHOOSE_CONTACOTOR_CACHE_KEY);
		if (checkMode && cached != null) {
			initSelectedContactors.addAll(cached);
		}
		TitleHeaderBar titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
		titleBar.setTitleText("组织架构");
		rightBtn = titleBar.getRightTextView();
		rightBtn.setVisibility(View.GONE);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts a new ArrayList holding the preselected plus the checked contacts, then
				// closes the screen.
				EventBus.getDefault().post(getSelectContactors());
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.im_orgstructure_listview);
		adapter = new NodeAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.im_orgstructure_swiperefresh_Layout);
		pullRefreshLayout.setTargetAbsListView(listView);
		pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads only the tree. The roots are replaced, so expanded
				// states and loaded members are lost.
				request(REQUEST_DPT_TREE, false);
			}
		});
		showLoadDialog("加载中...");
		// 不先检查网络：离线时ContactsAction返回上次缓存的结果
		request(REQUEST_DPT_TREE, false);
	}

	@Override
	public Object doInBackground(int requestCode) throws HttpException {
		ContactsAction action = new ContactsAction(this);
		if (requestCode == REQUEST_DPT_TREE) {
			return action.getDptTree(sessionId, "1");
		} else if (requestCode == REQUEST_EMPLOYEE) {
			// Relies on loadingNode being set before the request; the click handler sets it just
			// before calling request.
			return action.getEmpByDptId(sessionId, 1, PAGE_SIZE, loadingNode.dpt.getCdptid());
		}
		return super.doInBackground(requestCode);
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		// The dialog and the refresh spinner are cleared whichever request finished.
		hideLoadDialog();
		pullRefreshLayout.setRefreshing(false);
		if (requestCode == REQUEST_DPT_TREE) {
			DepartmentTreeResponse response = (DepartmentTreeResponse) result;
			// Status "0" means success; on any other status the old tree is kept.
			if (response == null || !"0".equals(response.getStatus())) {
				ToastUtils.displayToast(this, "获取组织架构失败");
				return;
			}
			roots.clear();
			addDepartments(roots, response.getData(), 0);
			refreshRows();
		} else if (requestCode == REQUEST_EMPLOYEE) {
			// loadingNode is cleared first, so another department can be expanded even if this
			// response turns out unusable.
			Node node = loadingNode;
			loadingNode = null;
			EmployeeResponse response = (EmployeeResponse) result;
			if (node == null || response == null || !"0".equals(response.getStatus())) {
				if (node != null) {
					// Resetting children to null lets a later click retry the load; the
					// sub-departments added at click time are discarded with it.
					node.children = null;
				}
				ToastUtils.displayToast(this, "获取部门成员失败");
				return;
			}
			if (response.getData() != null) {
				for (Employee emp : response.getData()) {
					Node child = new Node();
					child.contactor = toContactor(emp);
					child.level = node.level + 1;
					// Members are appended after the sub-departments added on click, one level
					// deeper than their department.
					node.children.add(child);
				}
			}
			// A department is marked open only after its members arrive, so it never shows as open
			// while loading.
			node.expanded = true;
			refreshRows();
		}
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		super.onFailure(requestCode, state, result);
		hideLoadDialog();
		pullRefreshLayout.setRefreshing(false);
		// Same reset as for a failed response, so the department can be tried again.
		if (requestCode == REQUEST_EMPLOYEE && loadingNode != null) {
			loadingNode.children = null;
		}
		loadingNode = null;
		ToastUtils.displayToast(this, "加载失败，请稍后再试");
	}

	private void addDepartments(List<Node> target, List<Department> dpts, int level) {
		// A null list adds nothing and leaves the target unchanged.
		if (dpts == null) {
			return;
		}
		for (Department dpt : dpts) {
			Node node = new Node();
			node.dpt = dpt;
			node.level = level;
			target.add(node);
		}
	}

	private ContactorVO toContactor(Employee emp) {
		ContactorVO cvo = new ContactorVO();
		cvo.userJid = SEIMSdkHelper.getFullJid(emp.getCuserid());
		String name = emp.getCnickname();
		if (TextUtils.isEmpty(name)) {
			// Name fallback order is nickname, then CCnm, then the user id.
			name = TextUtils.isEmpty(emp.getCcnm()) ? emp.getCuserid() : emp.getCcnm();
		}
		cvo.name = name;
		String url = emp.getCimgurl();
		// Relative avatar paths get USER_HEADIMG_ROOT_URL prefixed; values starting with http are
		// kept unchanged.
		if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
			url = Constants.USER_HEADIMG_ROOT_URL + url;
		}
		cvo.iconUrl = url;
		cvo.owner = loginJid;
		// checkable here acts as the checked flag, so preselected contacts start checked.
		cvo.checkable = isInitSelected(cvo.userJid);
		return cvo;
	}

	/**
	 * Linear search by jid; jid must not be null.
	 */
	private boolean isInitSelected(String jid) {
		for (ContactorVO item : initSelectedContactors) {
			if (jid.equals(item.userJid)) {
				return true;
			}
		}
		return false;
	}

	/** 按展开状态生成可见行 */
	private void refreshRows() {
		rows.clear();
		appendRows(roots);
		adapter.notifyDataSetChanged();
		// The button shows only in selection mode with at least one contact, and the count
		// includes preselected ones. Example: 2 preselected and 1 newly checked gives "确定(3)".
		int count = getSelectContactors().size();
		rightBtn.setVisibility(checkMode && count > 0 ? View.VISIBLE : View.GONE);
		rightBtn.setText("确定(" + count + ")");
	}

	private void appendRows(List<Node> nodes) {
		for (Node node : nodes) {
			rows.add(node);
			// Collapsed or unloaded nodes contribute only themselves; their subtrees stay hidden.
			if (node.expanded && node.children != null) {
				appendRows(node.children);
			}
		}
	}

	/** 已选(带入的)加上本页勾选的成员，按jid去重 */
	private List<ContactorVO> getSelectContactors() {
		// Starts from the preselected list, so those contacts always come first.
		List<ContactorVO> list = new ArrayList<ContactorVO>(initSelectedContactors);
		collectChecked(roots, list);
		return list;
	}

	private void collectChecked(List<Node> nodes, List<ContactorVO> list) {
		for (Node node : nodes) {
			// Walks the whole tree, including collapsed branches, so checks inside hidden
			// departments still count. contains() keeps a contact that appears in several
			// departments from being added twice.
			if (node.contactor != null && node.contactor.checkable && !contains(list, node.contactor.userJid)) {
				list.add(node.contactor);
			}
			if (node.children != null) {
				collectChecked(node.children, list);
			}
		}
	}

	private static boolean contains(List<ContactorVO> list, String jid) {
		for (ContactorVO item : list) {
			if (jid.equals(item.userJid)) {
				return true;
			}
		}
		return false;
	}

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes rows, which matches the adapter because both read the same list.
			Node node = rows.get(position);
			if (node.dpt != null) {
				if (node.expanded) {
					node.expanded = false;
					refreshRows();
				} else if (node.children != null) {
					node.expanded = true;
					refreshRows();
				} else if (loadingNode == null) {
					// 首次展开：子部门 + 加载部门成员
					node.children = new ArrayList<Node>();
					addDepartments(node.children, node.dpt.getChildren(), node.level + 1);
					// While this node is loading, clicks on other unloaded departments are ignored
					// until the response arrives.
					loadingNode = node;
					showLoadDialog("加载中...");
					request(REQUEST_EMPLOYEE, false);
				}
				return;
			}
			ContactorVO cvo = node.contactor;
			if (!checkMode) {
				Intent intent = new Intent(OrgStructureActivity.this, ContactorDetailActivity.class);
				intent.putExtra("userJid", cvo.userJid);
				intent.putExtra("isFriend", false);
				intent.putExtra("showPosition", true);
				startActivity(intent);
			} else if (cvo.userJid.equals(loginJid)) {
				ToastUtils.displayToast(getApplicationContext(), "不能选择自己");
			} else if (!isInitSelected(cvo.userJid)) {
				// Flips the contact's checked flag and rebuilds rows, so the checkbox and the
				// confirm count both update.
				cvo.checkable = !cvo.checkable;
				refreshRows();
			}
		}
	};

	private class NodeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.im_view_orgstructure_item, parent, false);
			}
			Node node = rows.get(position);
			ImageView icon = (ImageView) convertView.findViewById(R.id.im_org_treenode_icon);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.im_org_treenode_avatar);
			TextView label = (TextView) convertView.findViewById(R.id.im_org_treenode_label);
			TextView count = (TextView) convertView.findViewById(R.id.im_org_treenode_count);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.im_org_treenode_check);
			// The indent is 20 dp converted to pixels, then multiplied by depth. Example: density
			// 2 and level 2 give 80 px of left padding.
			int indent = (int) (20 * getResources().getDisplayMetrics().density) * node.level;
			convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(),
					convertView.getPaddingBottom());
			if (node.dpt != null) {
				icon.setVisibility(View.VISIBLE);
				icon.setSelected(node.expanded);
				avatar.setVisibility(View.GONE);
				label.setText(node.dpt.getCdptnm());
				// The count appears only once the department has been loaded, and it covers
				// sub-departments plus members.
				count.setVisibility(node.children != null ? View.VISIBLE : View.GONE);
				count.setText(node.children != null ? String.valueOf(node.children.size()) : "");
				check.setVisibility(View.GONE);
			} else {
				icon.setVisibility(View.INVISIBLE);
				avatar.setVisibility(View.VISIBLE);
				// The default avatar is set first because convertView may be recycled from another
				// member's row.
				avatar.setImageResource(R.drawable.basic_skin_icon_default_avatar_small);
				if (!TextUtils.isEmpty(node.contactor.iconUrl) && ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().displayImage(node.contactor.iconUrl, avatar,
							DisplayImageOptionsUtil.getUserAvatarSmallDisplayIO());
				}
				label.setText(node.contactor.name);
				count.setVisibility(View.GONE);
				check.setVisibility(checkMode ? View.VISIBLE : View.GONE);
				// The checkbox only mirrors the checked flag. It is neither clickable nor
				// focusable, so the row click does the toggling, and preselected contacts show it
				// disabled.
				check.setChecked(node.contactor.checkable);
				check.setEnabled(!isInitSelected(node.contactor.userJid));
				check.setClickable(false);
				check.setFocusable(false);
			}
			return convertView;
		}
	}
}
