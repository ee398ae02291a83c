package etop.com.sample.view;

import android.webkit.MimeTypeMap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import etop.com.sample.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley POST request that sends text fields and files as multipart/form-data with the given
 * headers, and delivers the response body as a String.
 */
public class MultipartRequest extends Request<String> {

    private static final String TAG = "MultipartRequest";
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset ISO_8859_1 = Charset.forName("ISO-8859-1");

    private final Response.Listener<String> listener;
    private final HashMap<String, File> files;
    private final HashMap<String, String> params;
    private final Map<String, String> headers;
    private final String boundary = "VolleyBoundary" + System.currentTimeMillis();

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                            HashMap<String, File> files, HashMap<String, String> params,
                            Map<String, String> headers) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.files = files;
        this.params = params;
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * Text parts come first, then one part per file with its name and a content type guessed from
     * its extension. A file that cannot be read fails the request, which then reaches the error
     * listener.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                writeAscii(body, TWO_HYPHENS + boundary + LINE_END);
                writeUtf8(body, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END);
                writeAscii(body, LINE_END);
                body.write(textBytes(param.getValue()));
                writeAscii(body, LINE_END);
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                String fileName = file.getValue().getName();
                writeAscii(body, TWO_HYPHENS + boundary + LINE_END);
                writeUtf8(body, "Content-Disposition: form-data; name=\"" + file.getKey()
                        + "\"; filename=\"" + fileName + "\"" + LINE_END);
                writeAscii(body, "Content-Type: " + contentTypeOf(fileName) + LINE_END);
                writeAscii(body, LINE_END);
                copyFile(file.getValue(), body);
                writeAscii(body, LINE_END);
            }
            writeAscii(body, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            LogUtils.logException(e);
            throw new IllegalStateException("Cannot build multipart body", e);
        }
        return body.toByteArray();
    }

    /**
     * The body is decoded with the charset of the response, UTF-8 when it names none.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data, UTF_8);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * Text goes out as UTF-8. Some callers pass values from Utils.utf8ToLatin1Bytes, which already
     * hold UTF-8 bytes one per char; those are sent as the bytes themselves so they are not encoded
     * twice. A null value is sent as an empty field.
     */
    private static byte[] textBytes(String value) {
        if (value == null) {
            return new byte[0];
        }
        if (ISO_8859_1.newEncoder().canEncode(value)) {
            byte[] latin = value.getBytes(ISO_8859_1);
            try {
                UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(latin));
                return latin;
            } catch (CharacterCodingException e) {
                // Plain text such as "é": encode it below.
            }
        }
        return value.getBytes(UTF_8);
    }

    private static String contentTypeOf(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    private static void copyFile(File file, ByteArrayOutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    private static void writeAscii(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(ISO_8859_1));
    }

    private static void writeUtf8(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(UTF_8));
    }
}
