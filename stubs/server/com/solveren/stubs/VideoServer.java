/*
 * Answers the app's on-demand and live requests from a catalogue read once in the constructor, and
 * stop() closes every server that start() recorded. The on-demand context decodes the form body,
 * parses its data field as JSON and passes the method name to video(). An unknown method gives
 * null, which is sent as a 404 with no body, and any exception becomes an is_success false reply.
 * video() and favorites() are synchronized, so reads and changes of the comment and favourite maps
 * happen one at a time. List replies go through page(): a page_size of 0 or less returns
 * everything, and page_no 2 with page_size 10 over 15 items returns items 10 to 14.
 */
package com.solveren.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's video servers, which can't be had (addresses from stubs/config/app/appconfig.xml),
 * serving the programmes, channels and ads of a catalogue file (stubs/video/catalogue.json):
 * - the on-demand server on 127.0.0.1:18083: a form POST with method=gxtv.* and data=&lt;JSON&gt;, answered
 *   {is_success, error_code ("0"), message, data}: home ads, recommended programme types, programmes by type,
 *   videos of a programme, related videos (other programmes of the same type), keyword search, hot videos
 *   (most played first), comments added and listed per video, channel icons; lists page by page_no/page_size;
 * - the live server on 127.0.0.1:18084: GET /GetAllChannelGroup (one group with every channel) and
 *   /GetCurrentChannel?channelId= (that channel's programme guide for today);
 * - the favourites of the spindle service (favorite-api.*, status "1" for success), kept per user: UserServer
 *   hands them on with the signed-in user (see {@link #favorites}).
 * Comments and favourites live in memory. Every picture address (/image/...) answers the one placeholder
 * picture stubs/video/picture.png; streams are addresses only (the player stand-in decodes nothing).
 */
public class VideoServer {
	public static final int VIDEO_PORT = 18083;
	public static final int LIVE_PORT = 18084;
	private static final String BASE = "http://127.0.0.1:" + VIDEO_PORT + "/";

	private final JSONObject catalogue;
	private final byte[] picture;
	private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	private final Map<String, Map<String, JSONObject>> favorites = new HashMap<String, Map<String, JSONObject>>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	public VideoServer() throws IOException {
		File catalogueFile = new File("stubs/video/catalogue.json");
		catalogue = JSON.parseObject(new String(Files.readAllBytes(catalogueFile.toPath()), "UTF-8"));
		picture = Files.readAllBytes(new File(catalogueFile.getParentFile(), "picture.png").toPath());
	}

	public void start() throws IOException {
		HttpServer video = HttpServer.create(new InetSocketAddress("127.0.0.1", VIDEO_PORT), 0);
		video.createContext("/image/", ex -> send(ex, 200, "image/png", picture));
		video.createContext("/", ex -> {
			Map<String, String> form = query(new String(UserServer.readAll(ex.getRequestBody()), "UTF-8"));
			JSONObject out;
			try {
				String data = form.get("data");
				out = video(String.valueOf(form.get("method")), data == null ? new JSONObject() : JSON.parseObject(data));
			} catch (Exception e) {
				out = reply(false, "请求错误: " + e.getMessage(), null);
			}
			send(ex, out == null ? 404 : 200, out == null ? "" : out.toJSONString());
		});
		HttpServer live = HttpServer.create(new InetSocketAddress("127.0.0.1", LIVE_PORT), 0);
		live.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			Object out = null;
			if (path.equals("/GetAllChannelGroup")) {
				out = channelGroups();
			} else if (path.equals("/GetCurrentChannel")) {
				out = guide(query(ex.getRequestURI().getRawQuery()).get("channelId"));
			}
			send(ex, out == null ? 404 : 200, out == null ? "" : JSON.toJSONString(out));
		});
		for (HttpServer server : new HttpServer[] {video, live}) {
			server.start();
			servers.add(server);
		}
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
	}

	private synchronized JSONObject video(String method, JSONObject in) {
		int page = in.getIntValue("page_no"), size = in.getIntValue("page_size");
		if (method.equals("gxtv.homepagead.query")) {
			JSONArray ads = new JSONArray();
			for (JSONObject ad : list(catalogue, "ads")) {
				JSONObject program = program(ad.getString("program"));
				JSONObject out = new JSONObject(true);
				out.put("adName", ad.getString("name"));
				out.put("adLinkId", program.getString("id"));
				out.put("adSource", BASE + "image/ad" + program.getString("id") + ".png");
				out.put("anthologyType", program.getString("anthology"));
				ads.add(out);
			}
			return reply(true, "", ads);
		} else if (method.equals("gxtv.recommendprogram.count")) {
			return reply(true, "", recommendedGroups().size());
		} else if (method.equals("gxtv.recommendprogram.type.list")) {
			return reply(true, "", page(recommendedGroups(), page, size));
		} else if (method.equals("gxtv.getRecommend.Programs.ByType.count")) {
			return reply(true, "", programsOfType(in.getString("type")).size());
		} else if (method.equals("gxtv.getRecommend.Programs.ByType")) {
			return reply(true, "", page(programsOfType(in.getString("type")), page, size));
		} else if (method.equals("gxtv.keyword.query")) {
			String keyword = String.valueOf(in.getString("keyword")).toLowerCase();
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject program : list(catalogue, "programs")) {
				if ((program.getString("name") + " " + program.getString("title")).toLowerCase().contains(keyword)) {
					found.add(programInfo(program));
				}
			}
			return reply(true, "", page(found, page, size));
		} else if (method.equals("gxtv.search.hotvideo")) {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject program : list(catalogue, "programs")) {
				all.addAll(videos(program));
			}
			Collections.sort(all, Comparator.comparingInt((JSONObject v) -> v.getIntValue("hits")).reversed());
			return reply(true, "", page(all, page, size));
		} else if (method.equals("gxtv.programsubvideo.count") || method.equals("gxtv.programsubvideo.list")) {
			JSONObject program = program(in.getString("program_id"));
			if (program == null) {
				return reply(false, "节目不存在", null);
			}
			List<JSONObject> videos = videos(program);
			return reply(true, "", method.endsWith("count") ? videos.size() : page(videos, page, size));
		} else if (method.equals("gxtv.videorelatevideo.list")) {
			JSONObject own = programOfVideo(in.getString("video_id"));
			List<JSONObject> related = new ArrayList<JSONObject>();
			for (JSONObject program : list(catalogue, "programs")) {
				if (own != null && program != own && program.getString("type").equals(own.getString("type"))) {
					related.addAll(videos(program));
				}
			}
			return reply(true, "", page(related, page, size));
		} else if (method.equals("gxtv.videoComment.list")) {
			List<JSONObject> list = comments.get(in.getString("video_id"));
			return reply(true, "", page(list == null ? new ArrayList<JSONObject>() : list, page, size));
		} else if (method.equals("gxtv.videoComment.add")) {
			String videoId = in.getString("video_id");
			// the app escapes & and = in the text (0x_amp_0x, 0x_u3d_0x)
			String text = String.valueOf(in.getString("comments")).replace("0x_amp_0x", "&").replace("0x_u3d_0x", "=").trim();
			if (programOfVideo(videoId) == null || text.isEmpty() || "null".equals(text)) {
				return reply(false, "评论失败", null);
			}
			JSONObject comment = new JSONObject(true);
			comment.put("createdBy", in.getString("user_id"));
			comment.put("creationDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			comment.put("comments", text);
			comments.computeIfAbsent(videoId, k -> new ArrayList<JSONObject>()).add(0, comment);
			return reply(true, "评论成功", null);
		} else if (method.equals("gxtv.getLiveChanel.image")) {
			JSONObject channel = channelNamed(in.getString("channel_name"));
			return channel == null ? reply(false, "频道不存在", null)
					: reply(true, "", BASE + "image/channel" + channel.getString("id") + ".png");
		}
		return null;
	}

	/**
	 * The spindle favorite-api.* methods for the signed-in user (UserServer hands them on after its session
	 * check): saveFavorite refuses an address already kept, checkFavorite answers whether it is, and
	 * deleteFavoriteByUrl removes it.
	 */
	public synchronized JSONObject favorites(String method, String userId, JSONObject in) {
		Map<String, JSONObject> mine = favorites.computeIfAbsent(userId, k -> new LinkedHashMap<String, JSONObject>());
		String url = in.getString("url");
		JSONObject out = new JSONObject(true);
		boolean ok;
		if (method.equals("favorite-api.saveFavorite")) {
			ok = url != null && !mine.containsKey(url);
			if (ok) {
				mine.put(url, in);
			}
			out.put("message", ok ? "收藏成功" : "已收藏");
		} else if (method.equals("favorite-api.checkFavorite")) {
			ok = url != null;
			out.put("data", mine.containsKey(url));
		} else if (method.equals("favorite-api.deleteFavoriteByUrl")) {
			ok = mine.remove(url) != null;
			out.put("message", ok ? "已删除" : "没有该收藏");
		} else {
			return null;
		}
		out.put("status", ok ? "1" : "0");
		return out;
	}

	/** One group per recommended type: its recommended programmes, in catalogue order. */
	private List<List<JSONObject>> recommendedGroups() {
		List<List<JSONObject>> groups = new ArrayList<List<JSONObject>>();
		for (JSONObject type : list(catalogue, "types")) {
			List<JSONObject> group = new ArrayList<JSONObject>();
			for (JSONObject program : programsOfType(type.getString("key"))) {
				if (program(program.getString("programId")).getBooleanValue("recommend")) {
					group.add(program);
				}
			}
			if (!group.isEmpty()) {
				groups.add(group);
			}
		}
		return groups;
	}

	private List<JSONObject> programsOfType(String type) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject program : list(catalogue, "programs")) {
			if (program.getString("type").equals(type)) {
				out.add(programInfo(program));
			}
		}
		return out;
	}

	private JSONObject programInfo(JSONObject program) {
		JSONObject out = new JSONObject(true);
		out.put("programId", program.getString("id"));
		out.put("programName", program.getString("name"));
		out.put("programTitle", program.getString("title"));
		out.put("programPicturePath", BASE + "image/program" + program.getString("id") + ".png");
		out.put("creationDate", program.getString("created"));
		out.put("creationDateStr", program.getString("created"));
		out.put("anthologyType", program.getString("anthology"));
		out.put("programType", typeName(program.getString("type")));
		out.put("remaks", program.getString("type"));
		return out;
	}

	private List<JSONObject> videos(JSONObject program) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject video : list(program, "videos")) {
			JSONObject info = new JSONObject(true);
			info.put("videoId", video.getString("id"));
			info.put("videoName", video.getString("name"));
			info.put("videoTitle", video.getString("title"));
			info.put("programId", program.getString("id"));
			info.put("videoImgPath", BASE + "image/program" + program.getString("id") + ".png");
			info.put("videoSourcePath", BASE + "media/" + video.getString("id") + ".mp4");
			info.put("leadingRole", video.getString("role"));
			info.put("videoAvgScore", video.getString("score"));
			info.put("videoTimeLength", video.getString("length"));
			info.put("videoDescribe", video.getString("describe"));
			info.put("hits", video.getIntValue("hits"));
			out.add(info);
		}
		return out;
	}

	private JSONObject program(String id) {
		for (JSONObject program : list(catalogue, "programs")) {
			if (program.getString("id").equals(id)) {
				return program;
			}
		}
		return null;
	}

	private JSONObject programOfVideo(String videoId) {
		for (JSONObject program : list(catalogue, "programs")) {
			for (JSONObject video : list(program, "videos")) {
				if (video.getString("id").equals(videoId)) {
					return program;
				}
			}
		}
		return null;
	}

	private String typeName(String key) {
		for (JSONObject type : list(catalogue, "types")) {
			if (type.getString("key").equals(key)) {
				return type.getString("name");
			}
		}
		return key;
	}

	private JSONObject channelNamed(String name) {
		for (JSONObject channel : list(catalogue, "channels")) {
			if (channel.getString("name").equals(name)) {
				return channel;
			}
		}
		return null;
	}

	private JSONArray channelGroups() {
		JSONArray channels = new JSONArray();
		for (JSONObject channel : list(catalogue, "channels")) {
			JSONObject out = new JSONObject(true);
			out.put("Id", channel.getString("id"));
			out.put("Name", channel.getString("name"));
			out.put("AddressHLSURL", "http://127.0.0.1:" + LIVE_PORT + "/live/" + channel.getString("id") + ".m3u8");
			channels.add(out);
		}
		JSONObject group = new JSONObject(true);
		group.put("GroupName", "全部频道");
		group.put("Channels", channels);
		JSONArray groups = new JSONArray();
		groups.add(group);
		return groups;
	}

	/** Today's guide of a channel: each programme runs until the next one starts, the last until midnight. */
	private JSONArray guide(String channelId) {
		JSONArray out = new JSONArray();
		for (JSONObject channel : list(catalogue, "channels")) {
			if (!channel.getString("id").equals(channelId)) {
				continue;
			}
			JSONArray schedule = channel.getJSONArray("schedule");
			for (int i = 0; i < schedule.size(); i++) {
				JSONObject item = new JSONObject(true);
				item.put("Name", schedule.getJSONArray(i).getString(0));
				item.put("StartTime", schedule.getJSONArray(i).getString(1));
				item.put("EndTime", i + 1 < schedule.size() ? schedule.getJSONArray(i + 1).getString(1) : "23:59:59");
				out.add(item);
			}
		}
		return out;
	}

	private static <T> List<T> page(List<T> all, int page, int size) {
		if (size <= 0) {
			return all;
		}
		int from = Math.max(0, (page - 1) * size);
		return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	private static List<JSONObject> list(JSONObject in, String key) {
		return in.getJSONArray(key).toJavaList(JSONObject.class);
	}

	private static JSONObject reply(boolean success, String message, Object data) {
		JSONObject out = new JSONObject(true);
		out.put("is_success", success);
		out.put("error_code", success ? "0" : "1");
		out.put("message", message);
		if (data != null) {
			out.put("data", data);
		}
		return out;
	}

	private static Map<String, String> query(String text) throws IOException {
		Map<String, String> out = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return out;
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, "application/json; charset=utf-8", body.getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
