// Part of the stand-in for the app's own server, which cannot be had here.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields and files of one request body, read from either of the two encodings the app sends:
 * application/x-www-form-urlencoded (Volley's StringRequest with getParams) and
 * multipart/form-data (the app's MultipartRequest: text parts and parts with a filename).
 */
final class FormData {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    /** One uploaded file part. */
    static final class FilePart {
        final String fieldName;
        final String fileName;
        final String contentType;
        final byte[] data;

        FilePart(String fieldName, String fileName, String contentType, byte[] data) {
            this.fieldName = fieldName;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final Map<String, String> fields;
    final Map<String, FilePart> files;

    private FormData(Map<String, String> fields, Map<String, FilePart> files) {
        this.fields = Collections.unmodifiableMap(fields);
        this.files = Collections.unmodifiableMap(files);
    }

    /** The field's value trimmed, or "" when it is absent. */
    String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v.trim();
    }

    boolean has(String name) {
        return fields.containsKey(name);
    }

    static FormData parse(String contentType, byte[] body) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();
        String ct = contentType == null ? "" : contentType;
        if (ct.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = param(ct, "boundary");
            if (boundary != null) {
                parseMultipart(body, boundary, fields, files);
            }
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, UTF8), fields);
        }
        return new FormData(fields, files);
    }

    static void parseUrlEncoded(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields,
                                       Map<String, FilePart> files) {
        byte[] delimiter = ("--" + boundary).getBytes(LATIN1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" right after a delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int end = next;
            // The line break before the next delimiter belongs to the delimiter.
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            readPart(body, start, end, fields, files);
            pos = next;
        }
    }

    private static void readPart(byte[] body, int start, int end, Map<String, String> fields,
                                 Map<String, FilePart> files) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), start);
        int dataStart;
        if (headerEnd >= 0 && headerEnd < end) {
            dataStart = headerEnd + 4;
        } else {
            headerEnd = indexOf(body, "\n\n".getBytes(LATIN1), start);
            if (headerEnd < 0 || headerEnd >= end) return;
            dataStart = headerEnd + 2;
        }
        String headers = new String(body, start, headerEnd - start, UTF8);
        String name = null;
        String fileName = null;
        String partType = "application/octet-stream";
        for (String line : headers.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String key = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if (key.equals("content-disposition")) {
                name = param(value, "name");
                fileName = param(value, "filename");
            } else if (key.equals("content-type")) {
                partType = value;
            }
        }
        if (name == null) return;
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (fileName != null) {
            files.put(name, new FilePart(name, fileName, partType, data));
        } else {
            fields.put(name, new String(data, UTF8));
        }
    }

    /** A parameter of a header value, e.g. boundary=... or name="...". */
    static String param(String headerValue, String name) {
        for (String piece : headerValue.split(";")) {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq < 0 || !p.substring(0, eq).trim().equalsIgnoreCase(name)) continue;
            String v = p.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            return v;
        }
        return null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
