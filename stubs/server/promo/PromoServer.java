/*
 * Stand-in for the promo server behind http://promo.example/ (none can be had here); JDK only, reached through the
 * JVM's http.proxyHost/Port. POST /register: the first campaign of campaigns.txt that is neither the caller nor
 * among its apps, or {}. GET /img/<md5 of the file at start>.<ext>: its image. POST /show: printed.
 * Every request is kept in `requests`. Run from the project's root: java stubs/server/promo/PromoServer.java [port]
 */
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PromoServer {
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String[]> campaigns = new ArrayList<String[]>();
	private final Map<String, Path> images = new HashMap<String, Path>();
	private final HttpServer server;

	public PromoServer(Path dir, int port) throws Exception {
		for (String line : Files.readAllLines(dir.resolve("campaigns.txt"))) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] c = line.trim().split("\\s+");
			Path file = dir.resolve(c[2]);
			byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file));
			String name = String.format("%032x", new BigInteger(1, digest)) + c[2].substring(c[2].lastIndexOf('.'));
			images.put(name, file);
			c[2] = "http://promo.example/img/" + name;
			campaigns.add(c);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(exchange.getRequestMethod() + " " + path + " " + body);
		Path image = images.get(path.substring(path.lastIndexOf('/') + 1));
		byte[] reply = new byte[0];
		int code = 200;
		if (path.equals("/register")) {
			reply = offer(body).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/show")) {
			System.out.println("promo server: show " + body);
		} else if (image != null) {
			reply = Files.readAllBytes(image);
		} else {
			code = 404;
		}
		exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	private String offer(String body) {
		Matcher own = Pattern.compile("\"package\":\"([^\"]*)\"").matcher(body);
		Matcher apps = Pattern.compile("\"apps\":\\[([^\\]]*)\\]").matcher(body);
		String caller = own.find() ? own.group(1) : "";
		String installed = apps.find() ? apps.group(1) : "";
		for (String[] c : campaigns) {
			if (!c[0].equals(caller) && !installed.contains("\"" + c[0] + "\"")) {
				return String.format("{\"package\":\"%s\",\"url\":\"%s\",\"image\":\"%s\",\"type\":\"%s\","
						+ "\"interval\":%s,\"sequence\":[\"%s\"]}", c[0], c[1], c[2], c[3], c[4],
						c[5].replace(",", "\",\""));
			}
		}
		return "{}";
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		new PromoServer(Path.of("stubs/server/promo"), port);
		System.out.println("promo server on 127.0.0.1:" + port);
	}
}
