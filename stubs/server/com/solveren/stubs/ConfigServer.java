package com.solveren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the app-config server (https://config.example/, which the app names and which
 * can't be had): an HTTPS file server on 127.0.0.1:443 serving the files under stubs/config.
 * The JVM reaches it through stubs/hosts (config.example -> 127.0.0.1); start() makes HTTPS
 * clients in this JVM trust the certificate that the build makes in target/stubs.jks.
 */
public class ConfigServer {
	public static final int PORT = 443;
	private final File root;
	private HttpsServer server;

	public ConfigServer(File root) {
		this.root = root;
	}

	public void start() throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		char[] password = "changeit".toCharArray();
		FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stubs.jks"));
		keyStore.load(in, password);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keyStore, password);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
		tmf.init(keyStore);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// the run trusts the stand-in's certificate: HTTPS clients in this JVM use this context
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
				boolean found = file.getPath().startsWith(root.getCanonicalPath()) && file.isFile()
						&& "GET".equals(exchange.getRequestMethod());
				byte[] body = found ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
				exchange.sendResponseHeaders(found ? 200 : 404, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}
}
