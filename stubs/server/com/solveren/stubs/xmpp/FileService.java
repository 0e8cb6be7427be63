/*
 * The file service of the XMPP stand-in (XmppServer). In production a server plugin gives each 1:1 file
 * transfer its storage and an HTTP service holds the files; here:
 * - fill() puts key, key2 (the thumbnail's key), uploadURL and downloadURL into a transfer offer
 *   (<file xmlns='http://wwww.solveren.com/file-transfer'>, status ask) as the server routes it, so that
 *   the receiver's accept hands them to the sender;
 * - http://127.0.0.1:18085/upload takes the sender's multipart POST (key, key2, zipImage, theFile) for a key
 *   it gave out, and with zipImage=true keeps a thumbnail (at most 120 px) of the image under key2;
 * - http://127.0.0.1:18085/file/<key> serves what is kept under a key.
 */
package com.solveren.stubs.xmpp;

import com.solveren.stubs.UserServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class FileService {
	static final String NS = "http://wwww.solveren.com/file-transfer";
	static final int PORT = 18085;
	private static final String BASE = "http://127.0.0.1:" + PORT + "/";
	private static final int THUMBNAIL = 120;

	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** key -> key2 of each transfer given storage */
	private final Map<String, String> keys = new ConcurrentHashMap<String, String>();
	private HttpServer http;

	void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				byte[] body = null;
				if ("POST".equals(ex.getRequestMethod()) && path.equals("/upload")) {
					body = upload(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
				} else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/file/")) {
					body = files.get(path.substring("/file/".length()));
				}
				ex.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
				OutputStream out = ex.getResponseBody();
				if (body != null) {
					out.write(body);
				}
				out.close();
			}
		});
		http.start();
	}

	void stop() {
		if (http != null) {
			http.stop(0);
		}
	}

	/** Gives a transfer offer its storage keys and addresses. */
	void fill(XmlElement message) {
		XmlElement file = message.child("file", NS);
		XmlElement status = file == null ? null : file.child("status", NS);
		if (status == null || !status.text().equals("ask") || file.child("key", NS) != null) {
			return;
		}
		String key = UUID.randomUUID().toString().replace("-", "");
		keys.put(key, key + "_thumbnail");
		file.add(new XmlElement("key", NS).add(key)).add(new XmlElement("key2", NS).add(keys.get(key)))
				.add(new XmlElement("uploadURL", NS).add(BASE + "upload"))
				.add(new XmlElement("downloadURL", NS).add(BASE + "file/"));
	}

	/** Keeps the uploaded file (and its thumbnail); null when the key was not given out. */
	private byte[] upload(String contentType, InputStream in) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		UserServer.parseMultipart(contentType, UserServer.readAll(in), parts, new HashMap<String, String>());
		String key = parts.containsKey("key") ? new String(parts.get("key"), "UTF-8") : "";
		byte[] file = parts.get("theFile");
		if (!keys.containsKey(key) || file == null) {
			return null;
		}
		files.put(key, file);
		if (parts.containsKey("zipImage") && new String(parts.get("zipImage"), "UTF-8").equals("true")) {
			files.put(keys.get(key), thumbnail(file));
		}
		return "success".getBytes("UTF-8");
	}

	/** The image scaled to fit THUMBNAIL pixels, as PNG; what is not an image stays as it is. */
	private static byte[] thumbnail(byte[] file) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
		if (image == null) {
			return file;
		}
		double scale = Math.min(1.0, (double) THUMBNAIL / Math.max(image.getWidth(), image.getHeight()));
		int w = Math.max(1, (int) (image.getWidth() * scale));
		int h = Math.max(1, (int) (image.getHeight() * scale));
		BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		small.createGraphics().drawImage(image, 0, 0, w, h, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, "png", out);
		return out.toByteArray();
	}
}
