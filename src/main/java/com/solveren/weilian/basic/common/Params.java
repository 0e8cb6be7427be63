/*
 * Holds process-wide static caches (avatar and emoticon bitmaps, VCards, an employee list, the
 * current chat JID, a chat-visibility flag and notification counters), plus a lazily created
 * singleton that turns bracketed emoticon tokens into inline images. getInstance hands out the
 * single Params object. getFaceMap fills its token-to-drawable map on first use.
 * convertNormalStringToSpannableString scans text for [..] tokens and looks each one up in that
 * map. For each hit it reuses a cached Bitmap, or decodes, optionally scales and caches one, then
 * lays it over the token as an ImageSpan.
 */
package com.solveren.weilian.basic.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.solveren.emoji.R;
import com.solveren.weilian.plugins.im.models.Employee;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class Params {

	/**
	 * 全局作用缓存
	 */
	public static HashMap<String, SoftReference<Bitmap>> friendImageCache = new HashMap<String, SoftReference<Bitmap>>();// 用户头像缓存

	public static HashMap<String, SoftReference<VCard>> friendVcardCache = new HashMap<String, SoftReference<VCard>>();// 用户详情缓存集合

	public static List<Employee> employeeCache = new ArrayList<Employee>();// 用户详情缓存集合

	public static boolean isMessageDestoryed = true;// 聊天界面当前是否可见

	public static String curChatJid = "";// 当前聊天对象的Jid

	/**
	 * Keys are the token text joined to the scale's float string, e.g. "[OK]" with imgSize 1.5f
	 * gives "[OK]1.5", so each token gets a separate entry per scale; a SoftReference lets the
	 * garbage collector drop the bitmap under memory pressure.
	 */
	public static HashMap<String, SoftReference<Bitmap>> emotionItemCache = new HashMap<String, SoftReference<Bitmap>>();// 表情图片缓存集合


	public static int NOTIFICATION_COUNTER = 0;
	public static Map<String,Integer> mNotificationCount = new HashMap<String,Integer>();

	private static Params instance = null;
	public static int EMOTION_PAGE = 6;

	public static int EMOTION_PAGESIZE = 20;

	// 表情的Pattern
	private static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	/**
	 * A LinkedHashMap keeps insertion order, so iterating getFaceMap yields tokens in the order
	 * initFaceMap adds them; being an instance field, only the object returned by getInstance is
	 * normally populated.
	 */
	private Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();

	/**
	 * Creates the Params object on the first call and returns that same object on every later
	 * call.
	 */
	public static Params getInstance() {
		if (instance == null) {
			instance = new Params();
		}
		return instance;
	}

	public Map<String, Integer> getFaceMap() {
		// The map is filled on the first access that finds it empty; every later call sees entries
		// and skips initFaceMap.
		if (mFaceMap.isEmpty() || mFaceMap.size() <= 0) {
			initFaceMap();
		}
		return mFaceMap;
	}


	/**
	 * Keys include the square brackets because the matcher's group(0) includes them, and each
	 * value is a drawable resource id decoded later; a repeated put on the same key would replace
	 * the earlier id.
	 */
	private void initFaceMap() {

		mFaceMap.put("[微笑]", R.drawable.f_static_023);
		mFaceMap.put("[撇嘴]", R.drawable.f_static_040);
		mFaceMap.put("[色]", R.drawable.f_static_019);
		mFaceMap.put("[发呆]", R.drawable.f_static_043);
		mFaceMap.put("[得意]", R.drawable.f_static_021);
		mFaceMap.put("[流泪]", R.drawable.f_static_009);
		mFaceMap.put("[害羞]", R.drawable.f_static_020);
		mFaceMap.put("[闭嘴]", R.drawable.f_static_106);
		mFaceMap.put("[睡]", R.drawable.f_static_035);
		mFaceMap.put("[大哭]", R.drawable.f_static_010);
		mFaceMap.put("[尴尬]", R.drawable.f_static_025);
		mFaceMap.put("[发怒]", R.drawable.f_static_024);
		mFaceMap.put("[调皮]", R.drawable.f_static_001);
		mFaceMap.put("[呲牙]", R.drawable.f_static_000);
		mFaceMap.put("[惊讶]", R.drawable.f_static_033);
		mFaceMap.put("[难过]", R.drawable.f_static_032);
		mFaceMap.put("[酷]", R.drawable.f_static_012);
		mFaceMap.put("[冷汗]", R.drawable.f_static_027);
		mFaceMap.put("[抓狂]", R.drawable.f_static_013);
		mFaceMap.put("[吐]", R.drawable.f_static_022);
		mFaceMap.put("[偷笑]", R.drawable.f_static_003);
		mFaceMap.put("[可爱]", R.drawable.f_static_018);
		mFaceMap.put("[白眼]", R.drawable.f_static_030);
		mFaceMap.put("[傲慢]", R.drawable.f_static_031);
		mFaceMap.put("[饥饿]", R.drawable.f_static_081);
		mFaceMap.put("[困]", R.drawable.f_static_082);
		mFaceMap.put("[惊恐]", R.drawable.f_static_026);
		mFaceMap.put("[流汗]", R.drawable.f_static_002);
		mFaceMap.put("[憨笑]", R.drawable.f_static_037);
		mFaceMap.put("[大兵]", R.drawable.f_static_050);
		mFaceMap.put("[奋斗]", R.drawable.f_static_042);
		mFaceMap.put("[咒骂]", R.drawable.f_static_083);
		mFaceMap.put("[疑问]", R.drawable.f_static_034);
		mFaceMap.put("[嘘]", R.drawable.f_static_011);
		mFaceMap.put("[晕]", R.drawable.f_static_049);
		mFaceMap.put("[折磨]", R.drawable.f_static_084);
		mFaceMap.put("[衰]", R.drawable.f_static_039);
		mFaceMap.put("[骷髅]", R.drawable.f_static_078);
		mFaceMap.put("[敲打]", R.drawable.f_static_005);
		mFaceMap.put("[再见]", R.drawable.f_static_004);
		mFaceMap.put("[擦汗]", R.drawable.f_static_006);
		mFaceMap.put("[抠鼻]", R.drawable.f_static_085);
		mFaceMap.put("[鼓掌]", R.drawable.f_static_086);
		mFaceMap.put("[糗大了]", R.drawable.f_static_087);
		mFaceMap.put("[坏笑]", R.drawable.f_static_046);
		mFaceMap.put("[左哼哼]", R.drawable.f_static_088);
		mFaceMap.put("[右哼哼]", R.drawable.f_static_044);
		mFaceMap.put("[哈欠]", R.drawable.f_static_089);
		mFaceMap.put("[鄙视]", R.drawable.f_static_048);
		mFaceMap.put("[委屈]", R.drawable.f_static_014);
		mFaceMap.put("[快哭了]", R.drawable.f_static_090);
		mFaceMap.put("[阴险]", R.drawable.f_static_041);
		mFaceMap.put("[亲亲]", R.drawable.f_static_036);
		mFaceMap.put("[吓]", R.drawable.f_static_091);
		mFaceMap.put("[可怜]", R.drawable.f_static_051);
		mFaceMap.put("[菜刀]", R.drawable.f_static_017);
		mFaceMap.put("[西瓜]", R.drawable.f_static_060);
		mFaceMap.put("[啤酒]", R.drawable.f_static_061);
		mFaceMap.put("[篮球]", R.drawable.f_static_092);
		mFaceMap.put("[乒乓球]", R.drawable.f_static_093);
		mFaceMap.put("[咖啡]", R.drawable.f_static_066);
		mFaceMap.put("[饭]", R.drawable.f_static_058);
		mFaceMap.put("[猪头]", R.drawable.f_static_007);
		mFaceMap.put("[玫瑰]", R.drawable.f_static_008);
		mFaceMap.put("[凋谢]", R.drawable.f_static_057);
		mFaceMap.put("[示爱]", R.drawable.f_static_029);
		mFaceMap.put("[爱心]", R.drawable.f_static_028);
		mFaceMap.put("[心碎]", R.drawable.f_static_074);
		mFaceMap.put("[蛋糕]", R.drawable.f_static_059);
		mFaceMap.put("[闪电]", R.drawable.f_static_080);
		mFaceMap.put("[炸弹]", R.drawable.f_static_016);
		mFaceMap.put("[刀]", R.drawable.f_static_070);
		mFaceMap.put("[足球]", R.drawable.f_static_077);
		mFaceMap.put("[飘虫]", R.drawable.f_static_062);
		mFaceMap.put("[便便]", R.drawable.f_static_015);
		mFaceMap.put("[月亮]", R.drawable.f_static_068);
		mFaceMap.put("[太阳]", R.drawable.f_static_075);
		mFaceMap.put("[礼物]", R.drawable.f_static_076);
		mFaceMap.put("[拥抱]", R.drawable.f_static_045);
		mFaceMap.put("[强]", R.drawable.f_static_052);
		mFaceMap.put("[弱]", R.drawable.f_static_053);
		mFaceMap.put("[握手]", R.drawable.f_static_054);
		mFaceMap.put("[抱拳]", R.drawable.f_static_056);
		mFaceMap.put("[胜利]", R.drawable.f_static_055);
		mFaceMap.put("[勾引]", R.drawable.f_static_063);
		mFaceMap.put("[拳头]", R.drawable.f_static_073);
		mFaceMap.put("[差劲]", R.drawable.f_static_072);
		mFaceMap.put("[爱你]", R.drawable.f_static_065);
		mFaceMap.put("[NO]", R.drawable.f_static_094);
		mFaceMap.put("[OK]", R.drawable.f_static_064);
		mFaceMap.put("[爱情]", R.drawable.f_static_038);
		mFaceMap.put("[飞吻]", R.drawable.f_static_047);
		mFaceMap.put("[跳跳]", R.drawable.f_static_095);
		mFaceMap.put("[发抖]", R.drawable.f_static_071);
		mFaceMap.put("[怄火]", R.drawable.f_static_096);
		mFaceMap.put("[转圈]", R.drawable.f_static_097);
		mFaceMap.put("[磕头]", R.drawable.f_static_098);
		mFaceMap.put("[回头]", R.drawable.f_static_099);
		mFaceMap.put("[跳绳]", R.drawable.f_static_100);
		mFaceMap.put("[挥手]", R.drawable.f_static_079);
		mFaceMap.put("[激动]", R.drawable.f_static_101);
		mFaceMap.put("[街舞]", R.drawable.f_static_102);
		mFaceMap.put("[献吻]", R.drawable.f_static_103);
		mFaceMap.put("[左太极]", R.drawable.f_static_104);
		mFaceMap.put("[右太极]", R.drawable.f_static_105);

		mFaceMap.put("[钱]", R.drawable.f_static_067);
		mFaceMap.put("[美女]", R.drawable.f_static_069);
	}
	
	/**
	 * 将String转成SpannableString，表情文本替换为表情图片
	 * @param context 上下文
	 * @param data 原始文本
	 * @param imgSize 表情图片缩放比例，大于0时缩放
	 * @return 带表情图片的文本
	 */
	public  CharSequence convertNormalStringToSpannableString(
			Context context, String data, float imgSize) {
		String msg = data;
		String hackTxt;
		// Text that both starts with "[" and ends with "]" gets a trailing space, so "[OK]"
		// becomes "[OK] " with the span on 0..4 and the result is one character longer than data;
		// data must be non-null or startsWith throws.
		if (msg.startsWith("[") && msg.endsWith("]")) {
			hackTxt = msg + " ";
		} else {
			hackTxt = msg;
		}
		SpannableString value = SpannableString.valueOf(hackTxt);
		// 逐个匹配[xxx]形式的表情文本
		Matcher localMatcher = EMOTION_URL.matcher(value);
		while (localMatcher.find()) {
			String str2 = localMatcher.group(0);
			int k = localMatcher.start();
			int m = localMatcher.end();
			// m - k counts the brackets too, so only tokens of at most 7 characters (5 inside) are
			// looked up; "[糗大了]" is 5 long and passes.
			if (m - k < 8) {
				if (getFaceMap().containsKey(str2)) {
					boolean oldBitmap = false;
					// A hit needs both the key and a reference not yet cleared; if the bitmap was
					// collected, oldBitmap stays false and the code below decodes it again.
					if (emotionItemCache.containsKey(str2 + imgSize)) {
						SoftReference<Bitmap> bitmapTemp = emotionItemCache
								.get(str2 + imgSize);
						Bitmap bitmap = bitmapTemp.get();
						if (bitmap != null) { // 缓存中存在
							oldBitmap = true;
							ImageSpan localImageSpan = new ImageSpan(context,
									bitmap, ImageSpan.ALIGN_BASELINE);
							value.setSpan(localImageSpan, k, m,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} 
					}
					if(!oldBitmap){
						// containsKey passed above, so get returns a non-null id here.
						Integer localInteger = getFaceMap().get(str2);
						int faceId = localInteger.intValue();
						Bitmap bitmap = BitmapFactory.decodeResource(
								context.getResources(), faceId);
						if (bitmap != null) {
							// With imgSize at or below zero the decoded size is kept; a positive
							// value scales both axes by the same factor, e.g. a 48x48 bitmap with
							// 0.5 becomes 24x24.
							if (imgSize > 0.0f) {
								int rawHeigh = bitmap.getHeight();
								int rawWidth = bitmap.getWidth();
								float heightScale = imgSize;
								float widthScale = imgSize;
								Matrix matrix = new Matrix();
								matrix.postScale(heightScale, widthScale);
								bitmap = Bitmap.createBitmap(bitmap, 0, 0,
										rawWidth, rawHeigh, matrix, true);
							}
							ImageSpan localImageSpan = new ImageSpan(context,
									bitmap, ImageSpan.ALIGN_BASELINE);
							value.setSpan(localImageSpan, k, m,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// The bitmap is stored under the same token-plus-scale key the lookup
							// uses, so the next call with that token and scale reuses it; if
							// decoding returned null, no span is set, nothing is cached and the
							// raw token text stays.
							emotionItemCache.put(str2 + imgSize,
									new SoftReference<Bitmap>(bitmap));
						}
					}
				}
			}
		}
		// Tokens that are too long or not in the map remain plain text in the returned
		// SpannableString.
		return value;
	}

}
