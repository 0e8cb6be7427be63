package com.solveren.stubs;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the weilian service's social feed ("点滴"), which can't be had: the distributeBizAction.* methods
 * that UserServer hands on after its session check, and on the same port the photo upload (POST /upload,
 * multipart: access_token, theFile0..n; answers status "0" and the photos' addresses in "files") and the
 * uploaded photos (GET /photo/&lt;name&gt;). Posts (text with photos, or with a link), likes and comments live in
 * memory; the feed lists everyone's posts or one user's, newest first, a page at a time.
 */
class Distributions {
	private static class Post {
		String id, userId, title, type, time;
		List<String> urls, imgs;
		final List<String> favors = new ArrayList<String>();
		final List<String[]> reviews = new ArrayList<String[]>();
	}

	private final UserServer server;
	/** newest first */
	private final List<Post> posts = new ArrayList<Post>();
	private final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();
	private int nextId = 1;

	Distributions(UserServer server) {
		this.server = server;
	}

	/** Adds the upload and the photos beside the weilian router. */
	void serve(HttpServer weilian) {
		weilian.createContext("/upload", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, byte[]> parts = new HashMap<String, byte[]>();
				Map<String, String> names = new HashMap<String, String>();
				UserServer.parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"),
						UserServer.readAll(ex.getRequestBody()), parts, names);
				byte[] token = parts.get("access_token");
				JSONObject out = token == null || server.sessionUser(new String(token, "UTF-8")) == null
						? UserServer.reply("1009", "会话已过期", null)
						: upload(parts, names, "http://" + ex.getRequestHeaders().getFirst("Host") + "/photo/");
				UserServer.send(ex, 200, out.toJSONString().getBytes("UTF-8"));
			}
		});
		weilian.createContext("/photo/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = photos.get(ex.getRequestURI().getPath().substring("/photo/".length()));
				UserServer.send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
			}
		});
	}

	private JSONObject upload(Map<String, byte[]> parts, Map<String, String> names, String root) {
		JSONArray files = new JSONArray();
		for (int i = 0; parts.containsKey("theFile" + i); i++) {
			String name = UUID.randomUUID().toString().replace("-", "") + "_" + names.get("theFile" + i);
			photos.put(name, parts.get("theFile" + i));
			files.add(root + name);
		}
		if (files.isEmpty()) {
			return UserServer.reply("1", "没有文件", null);
		}
		JSONObject out = UserServer.reply("0", "上传成功", null);
		out.put("files", files);
		return out;
	}

	synchronized JSONObject call(String method, UserServer.User self, JSONObject in) {
		JSONObject data = in.getJSONObject("data");
		if (data == null) {
			data = new JSONObject();
		}
		if ("distributeBizAction.getDistributeList".equals(method)) {
			String userId = UserServer.str(data, "CUserId");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Post post : posts) {
				if (userId == null || userId.isEmpty() || userId.equals(post.userId)) {
					rows.add(row(post));
				}
			}
			int size = Integer.parseInt(UserServer.str(in, "page_size"));
			int from = Math.min((Integer.parseInt(UserServer.str(in, "page_no")) - 1) * size, rows.size());
			JSONObject out = UserServer.reply("0", "成功", rows.subList(from, Math.min(from + size, rows.size())));
			out.put("row_count", String.valueOf(rows.size()));
			return out;
		} else if ("distributeBizAction.createDistribution".equals(method)) {
			Post post = new Post();
			post.id = "d" + nextId++;
			post.userId = self.userId;
			post.title = UserServer.str(data, "CTitle");
			post.type = UserServer.str(data, "CType");
			post.urls = list(data, "CUrl");
			post.imgs = list(data, "CImg");
			post.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			posts.add(0, post);
			return UserServer.reply("0", "发布成功", null);
		}
		Post post = find(UserServer.str(data, "CDistributionId"));
		if (post == null) {
			return UserServer.reply("1", "动态不存在", null);
		}
		if ("distributeBizAction.createFavor".equals(method)) {
			if (post.favors.contains(self.userId)) {
				return UserServer.reply("1", "已赞过", null);
			}
			post.favors.add(self.userId);
			return UserServer.reply("0", "成功", null);
		} else if ("distributeBizAction.createReview".equals(method)) {
			String text = UserServer.str(data, "CCnt");
			if (text == null || text.trim().isEmpty()) {
				return UserServer.reply("1", "评论不能为空", null);
			}
			post.reviews.add(new String[] { self.userId, text });
			return UserServer.reply("0", "成功", null);
		}
		return UserServer.reply("1", "不支持的方法", null);
	}

	private Post find(String id) {
		for (Post post : posts) {
			if (post.id.equals(id)) {
				return post;
			}
		}
		return null;
	}

	/** A post as the feed lists it, with its author's and reviewers' current names; a link is its own text. */
	private JSONObject row(Post post) {
		JSONObject row = new JSONObject();
		UserServer.User author = server.users.get(post.userId);
		row.put("cdistributionid", post.id);
		row.put("cuserid", post.userId);
		row.put("cnickname", author.nick);
		row.put("cimgurl", author.photo);
		row.put("ctitle", post.title);
		row.put("ctype", post.type);
		row.put("tcrttm", post.time);
		row.put("curl", post.urls);
		row.put("cimg", post.imgs);
		row.put("ccnt", "1".equals(post.type) ? post.urls : new ArrayList<String>());
		JSONArray favors = new JSONArray();
		for (String userId : post.favors) {
			favors.add(review(userId, null));
		}
		row.put("favorlist", favors);
		JSONArray reviews = new JSONArray();
		for (String[] review : post.reviews) {
			reviews.add(review(review[0], review[1]));
		}
		row.put("reviewlist", reviews);
		return row;
	}

	private JSONObject review(String userId, String text) {
		UserServer.User user = server.users.get(userId);
		JSONObject row = new JSONObject();
		row.put("cuserid", userId);
		row.put("ccnm", user.name);
		row.put("cnickname", user.nick);
		row.put("ccnt", text);
		return row;
	}

	private static List<String> list(JSONObject data, String key) {
		for (Map.Entry<String, Object> e : data.entrySet()) {
			if (e.getKey().equalsIgnoreCase(key) && e.getValue() instanceof JSONArray) {
				return ((JSONArray) e.getValue()).toJavaList(String.class);
			}
		}
		return new ArrayList<String>();
	}
}
