package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the game's server. A request to /v201/<endpoint> is answered, as UTF-8 text, with
 * the contents of the file <endpoint> in the data folder, or with an empty body when there is no
 * such file. The s signature is ignored. Every request (method, endpoint, query, POST body) is
 * appended to requests.log in the data folder. It keeps no accounts and applies no game rules.
 */
public class GameServer {

	private final HttpServer server;
	private final File data;

	public GameServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v201/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	// The base URL the app's ccs.server setting takes
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/v201/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String endpoint = exchange.getRequestURI().getPath().substring("/v201/".length());
		String query = exchange.getRequestURI().getQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String line = exchange.getRequestMethod() + " " + endpoint + " " + (query == null ? "" : query.replaceAll("&s=[0-9a-f]*$", ""))
				+ (body.isEmpty() ? "" : " " + body) + "\n";
		synchronized (this) {
			try (FileOutputStream log = new FileOutputStream(new File(data, "requests.log"), true)) {
				log.write(line.getBytes(StandardCharsets.UTF_8));
			}
		}
		File reply = new File(data, endpoint);
		byte[] answer = reply.isFile() && !endpoint.contains("/") ? Files.readAllBytes(reply.toPath()) : new byte[0];
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	// Arguments: port, data folder
	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Game-server stand-in on " + server.getBaseUrl());
	}
}
