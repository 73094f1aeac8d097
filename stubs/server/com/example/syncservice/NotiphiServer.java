/*
 * Stand-in for the Notiphi server, https://www.sync-service.example/apiv1.9/ (HTTPS on
 * 127.0.0.1:443 with the key in the keystore named by stubs.server.keystore). Clusters, promos,
 * images, app token and secret are the run's input. A request needs the app token and, in
 * "hash", the Base64 HMAC-SHA256 (keyed by the secret) of its other parameters as "name=value"
 * sorted by name and joined by "&"; else 403.
 *   sync-cluster/     lat, lon: count and cluster_list of the clusters within 10 km
 *   cluster-checkin/  server_id: that cluster's promo (404 when it has none)
 *   register-gcm/     gcm_id (POST): kept in registeredGcmIds
 *   promo-image/NAME: the image given under NAME; each fetch is counted in imageFetches
 */
package com.example.syncservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NotiphiServer implements HttpHandler {

	public final List<String> registeredGcmIds = new CopyOnWriteArrayList<String>();
	public final AtomicInteger imageFetches = new AtomicInteger();
	private final List<double[]> mClusters = new CopyOnWriteArrayList<double[]>(); // id, lat, lon, radius, ts
	private final Map<Integer, String> mPromos = new ConcurrentHashMap<Integer, String>();
	private final Map<String, byte[]> mImages = new ConcurrentHashMap<String, byte[]>();
	private final String mToken;
	private final String mSecret;
	private final HttpsServer mServer;

	public NotiphiServer(String token, String secret) throws Exception {
		mToken = token;
		mSecret = secret;
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("stubs.server.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
		mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		mServer.createContext("/apiv1.9/", this);
		mServer.start();
	}

	/** A cluster, with its promo (JSON) or null for none. */
	public void addCluster(int id, double latitude, double longitude, int radius, String promo) {
		mClusters.add(new double[] {id, latitude, longitude, radius, System.currentTimeMillis() / 1000});
		if (promo != null) {
			mPromos.put(id, promo);
		}
	}

	public void addImage(String name, byte[] image) {
		mImages.put(name, image);
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/apiv1.9/".length());
		if (path.startsWith("promo-image/") && mImages.containsKey(path.substring(12))) {
			imageFetches.incrementAndGet();
			reply(exchange, 200, mImages.get(path.substring(12)));
			return;
		}
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				params.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
			}
		}
		String hash = params.remove("hash");
		if (!mToken.equals(params.get("apptoken")) || !sign(params).equals(hash)) {
			reply(exchange, 403, "{\"error\":\"refused\"}".getBytes("UTF-8"));
		} else if (path.equals("sync-cluster/")) {
			List<String> near = new ArrayList<String>();
			for (double[] c : mClusters) {
				if (distance(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lon")), c[1], c[2]) <= 10000) {
					near.add(String.format("{\"id\":%d,\"latitude\":%s,\"longitude\":%s,\"radius\":%d,\"ts\":\"%d\"}", (int) c[0], c[1], c[2], (int) c[3], (long) c[4]));
				}
			}
			reply(exchange, 200, ("{\"count\":" + near.size() + ",\"cluster_list\":[" + String.join(",", near) + "]}").getBytes("UTF-8"));
		} else if (path.equals("cluster-checkin/") && mPromos.containsKey(Integer.valueOf(params.get("server_id")))) {
			reply(exchange, 200, mPromos.get(Integer.valueOf(params.get("server_id"))).getBytes("UTF-8"));
		} else if (path.equals("register-gcm/") && params.get("gcm_id") != null) {
			registeredGcmIds.add(params.get("gcm_id"));
			reply(exchange, 200, "{}".getBytes("UTF-8"));
		} else {
			reply(exchange, 404, "{}".getBytes("UTF-8"));
		}
	}

	private String sign(Map<String, String> sortedParams) {
		StringBuilder message = new StringBuilder();
		for (Map.Entry<String, String> param : sortedParams.entrySet()) {
			message.append(message.length() > 0 ? "&" : "").append(param.getKey()).append('=').append(param.getValue());
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(mSecret.getBytes("UTF-8"), "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(message.toString().getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Meters between two points (haversine). */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
