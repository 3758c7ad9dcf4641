// Stand-in for the ad service: answers askAdUrl with its ad, or 404 without one, and reports with 200.
package com.game.moto;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Vector;

public class AdServer {

	public final Vector<String> requests = new Vector<>();
	public final String url;

	public AdServer(String ad) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().toString();
			requests.add(uri);
			System.out.println("ad service: " + uri);
			boolean ask = uri.contains("/askAdUrl/");
			byte[] body = (ask && ad != null ? "\"" + ad + "\"" : "").getBytes();
			exchange.sendResponseHeaders(ask && ad == null ? 404 : 200, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x_ad/api/";
	}
}
