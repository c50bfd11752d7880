/*
 * Stand-in for the translation web service that pellarel_2.translator calls, which can't be had
 * here. It serves /t/?v=<v>&t=<text> on a loopback port and translates word by word with the list
 * in words.txt: v=2 English to Russian in Latin transliteration, v=1 back. A word it doesn't know
 * passes unchanged. The reply starts with one character that the MIDlet drops.
 * Its port is the emulator JVM's http.proxyPort, so that the MIDlet's requests reach it.
 */
package translator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

public final class TranslatorServer {
	private static final Map<String, String> ENGLISH_TO_RUSSIAN = new HashMap<>();
	private static final Map<String, String> RUSSIAN_TO_ENGLISH = new HashMap<>();

	/** Starts the stand-in on http.proxyPort, then runs the emulator with the given arguments. */
	public static void main(String[] args) throws Exception {
		start(Integer.getInteger("http.proxyPort"));
		org.microemu.app.Main.main(args);
	}

	public static HttpServer start(int port) throws IOException {
		try (BufferedReader words = new BufferedReader(new InputStreamReader(
				TranslatorServer.class.getResourceAsStream("words.txt"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = words.readLine()) != null) {
				String[] pair = line.trim().split("\\s+");
				if (pair.length == 2) {
					ENGLISH_TO_RUSSIAN.put(pair[0], pair[1]);
					RUSSIAN_TO_ENGLISH.put(pair[1], pair[0]);
				}
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/t/", exchange -> {
			Map<String, String> query = new HashMap<>();
			for (String parameter : exchange.getRequestURI().getRawQuery().split("&")) {
				int equals = parameter.indexOf('=');
				query.put(parameter.substring(0, equals), URLDecoder.decode(parameter.substring(equals + 1), "UTF-8"));
			}
			Map<String, String> dictionary = "1".equals(query.get("v")) ? RUSSIAN_TO_ENGLISH : ENGLISH_TO_RUSSIAN;
			String[] words = query.get("t").split(" ", -1);
			for (int i = 0; i < words.length; i++) {
				words[i] = dictionary.getOrDefault(words[i].toLowerCase(), words[i]);
			}
			byte[] body = ("\n" + String.join(" ", words)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
