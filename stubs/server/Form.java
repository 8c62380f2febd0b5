// Stand-in for the app's backend: the form fields and uploads of one request.
package server;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Url-encoded bodies in the charset their Content-Type names (ISO-8859-1 when none), the query string, and
 * multipart bodies (lenient: parts carry only Content-Disposition). Blank values are kept.
 */
class Form {

	static final String BOUNDARY = "*****++++++************++++++++++++";
	private static final Pattern NAME = Pattern.compile("(?<!file)name=\"([^\"]*)\"");

	final Map<String, String> fields = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();

	Form(String contentType, String query, byte[] body) {
		String type = contentType == null ? "" : contentType;
		if (query != null) {
			decode(query, StandardCharsets.UTF_8);
		}
		if (type.toLowerCase().startsWith("multipart/")) {
			multipart(new String(body, StandardCharsets.ISO_8859_1), "--" + param(type, "boundary", BOUNDARY));
		} else {
			decode(new String(body, StandardCharsets.ISO_8859_1), Charset.forName(param(type, "charset", "ISO-8859-1")));
		}
	}

	/** The field's value, "" when it was not sent. */
	String get(String name) {
		return fields.getOrDefault(name, "");
	}

	private static String param(String type, String name, String fallback) {
		for (String p : type.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith(name + "=")) {
				return p.substring(name.length() + 1).replace("\"", "").trim();
			}
		}
		return fallback;
	}

	private void decode(String text, Charset charset) {
		for (String pair : text.split("&")) {
			if (!pair.isEmpty()) {
				int eq = pair.indexOf('=');
				fields.put(unescape(eq < 0 ? pair : pair.substring(0, eq), charset), eq < 0 ? "" : unescape(pair.substring(eq + 1), charset));
			}
		}
	}

	private static String unescape(String s, Charset charset) {
		try {
			return URLDecoder.decode(s, charset);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The body as ISO-8859-1 text keeps one char per byte, so file parts come back byte for byte. */
	private void multipart(String body, String delimiter) {
		String[] parts = body.split(Pattern.quote(delimiter));
		for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
			String part = parts[i].startsWith("\r\n") ? parts[i].substring(2) : parts[i];
			int end = part.indexOf("\r\n\r\n");
			String head = end < 0 ? "" : part.substring(0, end);
			Matcher name = NAME.matcher(head);
			if (!name.find()) {
				continue;
			}
			String value = part.substring(end + 4);
			value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
			if (head.contains("filename=")) {
				files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				fields.put(name.group(1), text(value.getBytes(StandardCharsets.ISO_8859_1)));
			}
		}
	}

	/** Text parts: UTF-8 when the bytes are valid UTF-8, else the low-byte (ISO-8859-1) text that writeBytes makes. */
	private static String text(byte[] b) {
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, StandardCharsets.ISO_8859_1);
		}
	}
}
