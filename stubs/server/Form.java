/*
 * Part of the stand-in for the app's HTTP API server (see StubServer): reads a request body,
 * either a "k=v&..." form (URL-encoded or raw) or multipart/form-data with one file part.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Form {
	final Map<String, String> fields = new LinkedHashMap<>();
	String fileName;
	byte[] file;

	static Form read(InputStream in, String contentType) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
		Form form = new Form();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (contentType != null && contentType.startsWith("multipart/") && b.find()) form.multipart(bytes.toByteArray(), b.group(1));
		else form.urlencoded(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		return form;
	}

	/**
	 * Most callers concatenate values without encoding them, the others URL-encode them, and the
	 * body looks the same in both cases. A value is decoded only when it looks encoded (nothing but
	 * URLEncoder's output characters, with a '%' or '+') and decodes to valid UTF-8; else it is kept.
	 */
	private void urlencoded(String body) {
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			fields.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	static String decode(String value) {
		if (!value.matches("[A-Za-z0-9.*_~+%-]*") || (value.indexOf('%') < 0 && value.indexOf('+') < 0)) return value;
		try {
			String latin = URLDecoder.decode(value, "ISO-8859-1");
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(latin.getBytes(StandardCharsets.ISO_8859_1))).toString();
		} catch (IllegalArgumentException | CharacterCodingException | java.io.UnsupportedEncodingException e) {
			return value;
		}
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, delimiter, start);
			if (headersEnd < 0 || next < 0) break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int contentEnd = next - 2; // the CRLF before the delimiter
			byte[] content = new byte[Math.max(0, contentEnd - (headersEnd + 4))];
			System.arraycopy(body, headersEnd + 4, content, 0, content.length);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (filename.find()) {
				fileName = filename.group(1);
				file = content;
			} else if (name.find()) {
				fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}

	String get(String key) {
		return fields.get(key);
	}

	/** The value, or def when it is absent, empty or the text "null". */
	String get(String key, String def) {
		String v = fields.get(key);
		return v == null || v.isEmpty() || v.equals("null") ? def : v;
	}

	int getInt(String key, int def) {
		try {
			return Integer.parseInt(get(key, "").trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
