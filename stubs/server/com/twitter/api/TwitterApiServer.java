/*
 * Stand-in for the Twitter API (REST 1.1 and the OAuth 1.0a endpoints): plain HTTP on 127.0.0.1, on
 * the port that the system property stubs.twitter.port names. statuses/update.json keeps each
 * status and refuses a text it already has with 403, as Twitter does with duplicates;
 * oauth/request_token hands out a new token and secret.
 */
package com.twitter.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class TwitterApiServer {

	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stubs.twitter.port")), 0);
		final List<String> statuses = new ArrayList<String>();
		server.createContext("/1.1/statuses/update.json", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// No OAuth header is checked here, where Twitter refuses unsigned requests.
				String status = null;
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				for (String pair : body.split("&"))
					if (pair.startsWith("status="))
						status = URLDecoder.decode(pair.substring(7), "UTF-8");
				synchronized (statuses) {
					if (statuses.contains(status)) {
						reply(exchange, 403, "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
						return;
					}
					statuses.add(status);
					// Ids count up from 1 and only id and text come back, unlike Twitter's full
					// tweet object.
					reply(exchange, 200, "{\"id\":" + statuses.size() + ",\"text\":" + JSONObject.quote(status) + "}");
				}
			}
		});
		server.createContext("/oauth/request_token", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Issued without checking the OAuth signature Twitter requires.
				reply(exchange, 200, "oauth_token=" + UUID.randomUUID() + "&oauth_token_secret=" + UUID.randomUUID()
						+ "&oauth_callback_confirmed=true");
			}
		});
		server.start();
		return server;
	}

	static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
