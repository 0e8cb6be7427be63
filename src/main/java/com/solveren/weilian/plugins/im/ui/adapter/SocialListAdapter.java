/*
 * Renders a feed of social posts, each bound to one of three row layouts chosen from the post's
 * ctype code: a link card, an image grid fed through ShowImageAdapter, or text only. Every row
 * also shows avatar, name, relative time, title and the like and comment lists. Like and comment
 * taps build parameter objects that carry this adapter as the result listener and pass them to the
 * host-set IHandleDigAndCommentRequestListener; the success callbacks append the new entry to the
 * post's list and refresh the feed. Static helpers turn timestamps into relative labels and
 * download a file to external storage.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.widgets.noscroll.NoScrollGridView;
import com.solveren.common.widgets.noscroll.NoScrollerListView;
import com.solveren.huanbao.R;
import com.solveren.im.Log4j;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.common.Params;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.plugins.im.inter.IcommentRequestResultListener;
import com.solveren.weilian.plugins.im.inter.IdigRequestResultListener;
import com.solveren.weilian.plugins.im.models.CommentRequestParm;
import com.solveren.weilian.plugins.im.models.DigRequestParm;
import com.solveren.weilian.plugins.im.models.Employee;
import com.solveren.weilian.plugins.im.models.ReviewInfo;
import com.solveren.weilian.plugins.im.models.SocialInfo;
import com.solveren.weilian.plugins.im.ui.activity.MySocialActivity;
import com.solveren.weilian.plugins.im.ui.activity.SocialUrlDetailActivity;
import com.solveren.weilian.plugins.im.widgets.CircularImage;
import com.solveren.weilian.plugins.im.widgets.custom.CustomListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class SocialListAdapter extends BaseAdapter implements IdigRequestResultListener, IcommentRequestResultListener {

	private List<SocialInfo> dataSource = new ArrayList<SocialInfo>();

	/**
	 * mType selects the feed mode; only TYPE_SOCIALS makes avatar taps open a user's own post
	 * list.
	 */
	public static final int TYPE_SOCIALS = 0;
	public static final int TYPE_MYSOCIALS = 1;
	private int mType = TYPE_SOCIALS;

	/**
	 * Files fetched by downloadFile go in the voice subfolder of this external-storage folder.
	 */
	public static final String SAVE_PATH = Environment.getExternalStorageDirectory() + "/messengerYY/";
	private static final String FOLDER_PATH = SAVE_PATH + "voice/";

	/**
	 * Values compared against SocialInfo.getCtype(); only the URL and image codes get their own
	 * layouts, and any other value, null included, uses the default one.
	 */
	private static final String ITEM_TYPE_URL = "1";
	private static final String ITEM_TYPE_IMAGE = "2";
	@SuppressWarnings("unused")
	private static final String ITEM_TYPE_VIDEO = "3";
	private static final String ITEM_TYPE_OTHER = "9";

	/**
	 * Row view types must lie in 0 to ITEM_VIEW_TYPE_COUNT - 1 so the list recycles a convertView
	 * only into a row of the same layout.
	 */
	private static final int ITEM_VIEW_TYPE_DEFAULT = 0;
	private static final int ITEM_VIEW_TYPE_URL = 1;
	private static final int ITEM_VIEW_TYPE_IMAGE = 2;
	private static final int ITEM_VIEW_TYPE_COUNT = 3;

	/**
	 * Set by setListener; while null, like and comment taps do nothing.
	 */
	private IHandleDigAndCommentRequestListener mHandleDigAndCommentRequestListener;
	private DisplayImageOptions urlIconOptions;
	public ViewHolder holder;

	private CommentAdapter adapter;
	private boolean hasDigFlag;

	public SocialListAdapter(Context context, int type) {
		mContext = context;
		mType = type;
		// The link icon uses one placeholder for empty, failed and loading states, and is cached
		// in memory and on disk.
		urlIconOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.im_social_url_icon)
				.showImageOnFail(R.drawable.im_social_url_icon).showImageOnLoading(R.drawable.im_social_url_icon).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	public void setListener(IHandleDigAndCommentRequestListener l) {
		mHandleDigAndCommentRequestListener = l;
	}

	/**
	 * The host performs the network request; the parameter object carries this adapter so the host
	 * can report back through digSuccess or commentSuccess with the row position.
	 */
	public interface IHandleDigAndCommentRequestListener {

		void handleDigRequest(DigRequestParm parm);

		void handleCommentRequest(CommentRequestParm parm);
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;
		SocialInfo item = dataSource.get(position);
		if (ITEM_TYPE_URL.equals(item.getCtype())) {
			type = ITEM_VIEW_TYPE_URL;
		} else if (ITEM_TYPE_IMAGE.equals(item.getCtype())) {
			type = ITEM_VIEW_TYPE_IMAGE;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return ITEM_VIEW_TYPE_COUNT;
	}

	private Context mContext;

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		// Views are inflated and looked up only when no recycled view arrives; because
		// getItemViewType separates layouts, a recycled view's tag holder has the fields of this
		// row's type.
		if (convertView == null) {// view缓存复用
			holder = new ViewHolder();
			switch (type) {
			case ITEM_VIEW_TYPE_URL:
				convertView = View.inflate(mContext, R.layout.im_item_distribution_url, null);
				holder.urlImageIv = (ImageView) convertView.findViewById(R.id.urlImageIv);
				holder.urlContentTv = (TextView) convertView.findViewById(R.id.urlContentTv);
				holder.urlBody = (LinearLayout) convertView.findViewById(R.id.urlBody);
				break;
			case ITEM_VIEW_TYPE_IMAGE:
				convertView = View.inflate(mContext, R.layout.im_item_distribution_image, null);
				holder.imageGv = (NoScrollGridView) convertView.findViewById(R.id.imageGv);
				// Each image row gets its own grid adapter once; later binds only swap its data.
				holder.imageGvAdapter = new ShowImageAdapter(mContext);
				holder.imageGv.setAdapter(holder.imageGvAdapter);
				break;
			case ITEM_VIEW_TYPE_DEFAULT:
			default:
				convertView = View.inflate(mContext, R.layout.im_item_distribution_default, null);
				break;
			}

			/******** common *********/
			holder.digLine = convertView.findViewById(R.id.lin_dig);
			holder.headIv = (CircularImage) convertView.findViewById(R.id.headIv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.contentTv);
			holder.urlTipTv = (TextView) convertView.findViewById(R.id.shareurlTv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.deleteBtn = (ImageView) convertView.findViewById(R.id.deleteBtn);
			holder.digBtn = (TextView) convertView.findViewById(R.id.digBtn);
			holder.commentBtn = (TextView) convertView.findViewById(R.id.commentBtn);
			holder.digCommentBody = (LinearLayout) convertView.findViewById(R.id.digCommentBody);
			holder.digBody = (LinearLayout) convertView.findViewById(R.id.digBody);
			holder.digList = (CustomListView) convertView.findViewById(R.id.digList);
			holder.commentList = (NoScrollerListView) convertView.findViewById(R.id.commentList);

			/******* 点赞 *******/
			holder.digList.setDividerHeight(5);
			holder.digList.setDividerWidth(3);

			// Like and comment adapters are created once per row view and refilled from the item
			// on each bind.
			holder.bbsAdapter = new CommentAdapter(mContext);
			holder.digAdapter = new DigAdapter(mContext);

			holder.digList.setAdapter(holder.digAdapter);
			holder.digList.setOnItemClickListener(null);
			holder.commentList.setAdapter(holder.bbsAdapter);

			convertView.setTag(holder);// 设置缓存
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Read on each bind and captured by the like listener for the duplicate check.
		final String curUserId = WeiLian.getProperty("userId");
		final SocialInfo item = dataSource.get(position);
		final String username = item.getCnickname();
		final String userid = item.getCuserid();
		// A stored avatar path is relative and gets the root URL prefixed; an empty one passes
		// null so the loader shows the options' empty-URI image.
		if (!TextUtils.isEmpty(item.getCimgurl())) {
			ImageLoader.getInstance().displayImage(Constants.USER_HEADIMG_ROOT_URL + item.getCimgurl(), holder.headIv,
					DisplayImageOptionsUtil.getUserAvatarLargeDisplayIO());
		} else {
			ImageLoader.getInstance().displayImage(null, holder.headIv, DisplayImageOptionsUtil.getUserAvatarLargeDisplayIO());
		}
		holder.headIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Avatar taps navigate only in TYPE_SOCIALS mode; in TYPE_MYSOCIALS they are
				// ignored.
				if (mType == TYPE_SOCIALS) {
					gotoMySocialActivity(userid, username);
				}

			}
		});
		// Falls back to the user id when the nickname is empty.
		if (TextUtils.isEmpty(item.getCnickname())) {
			holder.nameTv.setText(item.getCuserid());
		} else {
			holder.nameTv.setText(item.getCnickname());
		}
		holder.timeTv.setText(timeCompare1(item.getTcrttm()));

		CharSequence charseq = Params.getInstance().convertNormalStringToSpannableString(mContext, item.getCtitle(), 0.4f);
		// An empty converted title hides the content view, so a recycled row does not keep the
		// previous post's text.
		if (TextUtils.isEmpty(charseq)) {
			holder.contentTv.setVisibility(View.GONE);
		} else {
			holder.contentTv.setVisibility(View.VISIBLE);
			holder.contentTv.setText(charseq);
		}

		final List<ReviewInfo> digList = item.getFavorlist();
		List<ReviewInfo> bbsList = item.getReviewlist();
		// The like/comment block is hidden only when both lists are null or empty; otherwise each
		// list shows on its own and the divider line appears only when both have entries.
		if (StringUtils.listIsNullOrEmpty(digList) && StringUtils.listIsNullOrEmpty(bbsList)) {
			holder.digCommentBody.setVisibility(View.GONE);
		} else {
			boolean hasDig = false, hasBbs = false;
			if (digList != null && digList.size() > 0) {
				hasDig = true;
				holder.digAdapter.setDatas(digList);
				holder.digAdapter.notifyDataSetChanged();
				holder.digBody.setVisibility(View.VISIBLE);
			} else {
				holder.digBody.setVisibility(View.GONE);
			}
			/** 评论 **/
			List<ReviewInfo> bbslist = item.getReviewlist();
			if (bbslist != null && bbslist.size() > 0) {
				hasBbs = true;
				holder.bbsAdapter.setDatasource(bbslist);
				holder.bbsAdapter.notifyDataSetChanged();
				holder.commentList.setVisibility(View.VISIBLE);
			} else {
				holder.commentList.setVisibility(View.GONE);
			}
			if (hasDig && hasBbs) {
				holder.digLine.setVisibility(View.VISIBLE);
			} else {
				holder.digLine.setVisibility(View.GONE);
			}
			holder.digCommentBody.setVisibility(View.VISIBLE);
		}

		holder.digBtn.setOnClickListener(new View.OnClickListener() {
			// lasttime belongs to this listener, which is replaced on each bind; taps less than
			// 700 ms after the last accepted one are dropped.
			long lasttime = 0;

			@Override
			public void onClick(View arg0) {
				if (mHandleDigAndCommentRequestListener != null && System.currentTimeMillis() - lasttime >= 700) {
					lasttime = System.currentTimeMillis();
					// Checked against the list captured at bind time; after digSuccess appends the
					// user's entry and the feed rebinds, another tap shows the toast instead of
					// sending a request.
					if (!hasDiged(digList, curUserId)) {
						DigRequestParm parm = new DigRequestParm();
						parm.socialId = item.getCdistributionid();
						parm.cuserid = curUserId;
						parm.cType = "1";
						// The position travels with the request so digSuccess can find the post
						// again.
						parm.position = position;
						parm.digRequestResultListener = SocialListAdapter.this;
						mHandleDigAndCommentRequestListener.handleDigRequest(parm);
					} else {
						Toast.makeText(mContext, "虽然很喜欢,但也不要重复点赞哦...", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
		holder.commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mHandleDigAndCommentRequestListener != null) {
					CommentRequestParm parm = new CommentRequestParm();
					parm.socialId = item.getCdistributionid();
					parm.position = position;
					parm.commentRequesReuslttList = SocialListAdapter.this;
					mHandleDigAndCommentRequestListener.handleCommentRequest(parm);
				}
			}
		});
		// Reset before the switch so only a link row with content shows the tip.
		holder.urlTipTv.setVisibility(View.GONE);
		switch (type) {
		case ITEM_VIEW_TYPE_URL:
			final List<String> urlContent = item.getCcnt();
			// A link row needs ccnt entries to show its card; the text and icon loops write to a
			// single view each, leaving the last ccnt entry and the last cimg URL displayed.
			if (urlContent != null && urlContent.size() > 0) {
				holder.urlTipTv.setVisibility(View.VISIBLE);
				List<String> mylist;
				if (item.getCcnt().size() > 0) {
					mylist = item.getCcnt();
					for (int i = 0; i < mylist.size(); i++) {
						holder.urlContentTv.setText(mylist.get(i));
					}
				}
				if (!StringUtils.listIsNullOrEmpty(item.getCimg()) && item.getCimg().size() > 0) {
					mylist = item.getCimg();
					for (int i = 0; i < mylist.size(); i++) {
						ImageLoader.getInstance().displayImage(mylist.get(i), holder.urlImageIv, urlIconOptions);
					}
				}
				holder.urlBody.setVisibility(View.VISIBLE);
			} else {
				holder.urlTipTv.setVisibility(View.GONE);
				holder.urlBody.setVisibility(View.GONE);
			}
			// The card opens the last curl entry, or an empty string when curl is null or empty.
			holder.urlBody.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String url = "";
					if (!StringUtils.listIsNullOrEmpty(item.getCurl()) && item.getCurl().size() > 0) {
						List<String> mylist = item.getCurl();
						for (int i = 0; i < mylist.size(); i++) {
							url = mylist.get(i);
						}
					}
					Intent intent = new Intent(mContext, SocialUrlDetailActivity.class);
					intent.putExtra("url", url);
					mContext.startActivity(intent);
				}
			});
			break;
		case ITEM_VIEW_TYPE_IMAGE:
			// Image URLs are wrapped in Employee objects with only cimgurl set because
			// ShowImageAdapter reads nothing else; three URLs give three cells.
			List<String> imgList = item.getCurl();
			if (imgList != null && imgList.size() > 0) {
				List<Employee> Employeelist = new ArrayList<Employee>();
				for (int i = 0; i < imgList.size(); i++) {
					Employee em = new Employee();
					em.setCimgurl(imgList.get(i));
					Employeelist.add(em);
				}
				holder.imageGvAdapter.setDataSource(Employeelist);
				holder.imageGvAdapter.notifyDataSetChanged();
				holder.imageGv.setVisibility(View.VISIBLE);
			} else {
				holder.imageGv.setVisibility(View.GONE);
			}
			break;
		case ITEM_VIEW_TYPE_DEFAULT:
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Matches the current user against each like's trimmed user id, so a stored " 42 " matches
	 * "42"; a null user id or empty list gives false, and the result is logged.
	 */
	private boolean hasDiged(List<ReviewInfo> digList, String curUserId) {
		boolean hasDigFlag = false;
		if (curUserId != null && digList != null && digList.size() > 0) {
			for (ReviewInfo info : digList) {
				String cid = info.getCuserid();
				if (cid != null && curUserId.equals(cid.trim())) {
					hasDigFlag = true;
					break;
				}
			}
		}
		Log4j.info("hasDiged : " + hasDigFlag);
		return hasDigFlag;
	}

	/**
	 * Blocks on network and file I/O in the caller's thread. The file name is the text after the
	 * last slash, e.g. ".../media/clip01" gives "clip01", or the whole string when there is none.
	 * An existing file is not fetched again and its path is returned; an IOException returns null.
	 */
	public String downloadFile(String urlStr) {
		String filepath = null;
		String filename = null;
		filename = urlStr.substring(urlStr.lastIndexOf("/") + 1);

		File files = new File(FOLDER_PATH);
		if (!files.exists()) {
			files.mkdirs();
		}

		File file = new File(files, filename);
		filepath = FOLDER_PATH + filename;
		if (!file.exists()) {
			if (!file.isDirectory()) {
				try {
					HttpGet httpRequest = new HttpGet(urlStr);
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httpRequest);
					HttpEntity entity = response.getEntity();
					BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
					InputStream is = bufferedHttpEntity.getContent();
					FileOutputStream fos = new FileOutputStream(file);
					int data;
					// Copies one byte per read from the fully buffered entity.
					while ((data = is.read()) != -1) {
						fos.write(data);
					}
					fos.close();
					is.close();
				} catch (IOException e) {
					filepath = null;
				}
			}
		}
		return filepath;
	}

	/**
	 * Type-specific fields stay null in holders inflated for other layouts.
	 */
	public class ViewHolder {
		//common
		public CircularImage headIv;
		public ImageView deleteBtn;
		public TextView nameTv, contentTv, timeTv,urlTipTv;

		//url
		public LinearLayout urlBody;
		public TextView urlContentTv;
		public ImageView urlImageIv;

		// image
		public NoScrollGridView imageGv;
		public ShowImageAdapter imageGvAdapter;

		// dig & comment
		public LinearLayout digCommentBody, digBody;
		public TextView digBtn, commentBtn;
		public CustomListView digList;
		public DigAdapter digAdapter;
		public NoScrollerListView commentList;
		public CommentAdapter bbsAdapter;

		public View digLine;
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int arg0) {
		return dataSource.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Never returns null: a missing list is replaced by an empty one first.
	 */
	public List<SocialInfo> getDataSource() {
		if (dataSource == null) {
			dataSource = new ArrayList<SocialInfo>();
		}
		return dataSource;
	}

	/**
	 * A null list is ignored; the given list is kept by reference and needs notifyDataSetChanged
	 * after changes.
	 */
	public void setDataSource(List<SocialInfo> dataSource) {
		if (dataSource != null) {
			this.dataSource = dataSource;
		}
	}

	/**
	 * ctype is fixed to "1", so the favor-list branch runs: the list is created if missing, the
	 * entry appended, and the feed refreshed so the row rebinds with the new like.
	 */
	@Override
	public void digSuccess(int position, ReviewInfo reviewInfo) {
		String ctype = "1";
		if ("1".equals(ctype)) {
			if (dataSource.get(position).getFavorlist() == null) {
				dataSource.get(position).setFavorlist(new ArrayList<ReviewInfo>());
			}
			dataSource.get(position).getFavorlist().add(reviewInfo);
			this.notifyDataSetChanged();
		} else if ("2".equals(ctype)) {

		}
	}

	/**
	 * Failure leaves the data unchanged.
	 */
	@Override
	public void digFaile(int position) {

	}

	/**
	 * Same pattern as digSuccess for the review list; a null entry is only logged.
	 */
	@Override
	public void commentSuccess(int position, ReviewInfo bbsInfo) {
		if (bbsInfo != null) {
			if (dataSource.get(position).getReviewlist() == null) {
				dataSource.get(position).setReviewlist(new ArrayList<ReviewInfo>());
			}
			dataSource.get(position).getReviewlist().add(bbsInfo);
			this.notifyDataSetChanged();
		} else {
			Log4j.info("bbsInfo is null ...");
		}
	}

	@Override
	public void commentFaile() {
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and returns a label chosen by calendar fields: under a minute
	 * gives the just-now label; the same day gives minutes when the hour matches, else the
	 * difference of hour fields, so 09:50 to 11:10 reads 2 hours; the same month gives yesterday
	 * for the previous date or a day count; the same year gives month and day; older gives year,
	 * month and day. A null or unparsable string is returned as given.
	 */
	public static String timeCompare1(String date) {
		String resultStr = new String();
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date old = df.parse(date);
			long s = System.currentTimeMillis() - old.getTime();
			if (s < 60 * 1000) {
				resultStr = "刚刚";
			} else {
				Calendar now = Calendar.getInstance();
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(old.getTime());
				if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)
						&& c.get(Calendar.DATE) == now.get(Calendar.DATE)) {// 今天
					if (c.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY)) {// 同一小时
						int m = now.get(Calendar.MINUTE) - c.get(Calendar.MINUTE);
						resultStr = m + "分钟前";
					} else {
						int m = now.get(Calendar.HOUR_OF_DAY) - c.get(Calendar.HOUR_OF_DAY);
						resultStr = m + "小时前";
					}
				} else {// 不是同一天,看下是不是同一个月
					if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) && c.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
						if (c.get(Calendar.DATE) == (now.get(Calendar.DATE)) - 1) {// 昨天
							resultStr = "昨天";
						} else {
							int i = now.get(Calendar.DATE) - c.get(Calendar.DATE);
							resultStr = i + "天前";
						}
					} else {
						if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
							// 同一年
							SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
							resultStr = sdf.format(c.getTime());
						} else {
							// 不是同一年
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日");
							resultStr = sdf.format(c.getTime());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = date;
		}
		return resultStr;
	}

	/**
	 * Splits the elapsed milliseconds into whole days, hours, minutes and seconds and labels the
	 * largest nonzero unit: 26 hours gives day 1, the yesterday label; 5 h 30 min gives 5 hours;
	 * 40 s gives just now. Parse failures return the input.
	 */
	public static String timeCompare(String date) {
		String resultStr = new String();
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date old = df.parse(date);
			// 距当前时间的毫秒数
			long l = System.currentTimeMillis() - old.getTime();
			long day = l / (24 * 60 * 60 * 1000);
			long hour = (l / (60 * 60 * 1000) - day * 24);
			long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
			System.out.println("" + day + "天" + hour + "小时" + min + "分" + s + "秒");
			if (day > 0) {
				if (day == 1) {
					resultStr = "昨天";
				} else {
					resultStr = day + "天前";
				}
			} else if (hour > 0) {
				resultStr = hour + "小时前";
			} else if (min > 0) {
				resultStr = min + "分钟前";
			} else {
				resultStr = "刚刚";
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultStr = date;
		}
		return resultStr;
	}

	/**
	 * Opens MySocialActivity with the user id under "data" and the nickname under a separate key.
	 */
	private void gotoMySocialActivity(String userid, String username) {
		Intent intent = new Intent(mContext, MySocialActivity.class);
		intent.putExtra("data", userid);
		intent.putExtra("key_intent_mysocial_usernikename", username);
		mContext.startActivity(intent);
	}
}
