/*
 * Builds a multipart/form-data body by hand for Volley. Text fields from getParams come first,
 * then the parts from getDataParts and then those from getFileParts. Each part starts with the
 * boundary line and ends with CRLF, and the closing boundary ends the body. getBody rebuilds the
 * whole body and calls the overridable methods again each time. A successful response reaches the
 * listener unparsed.
 */
package daldatix.khataforbusiness.custom;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * A multipart/form-data request: getParams() as text parts, getDataParts() and getFileParts() as
 * file parts (a DataParts gives one part per file, all under its name). Subclasses override the
 * ones they need; the answer is the raw NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Set once per request from the clock. Both the content type and every part delimiter read
     * this field, so they always match.
     */
    private final String boundary = "khata" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * Returns null by default, so no data parts are written. Subclasses return parts keyed by part
     * name.
     */
    public Map<String, DataPart> getDataParts() throws AuthFailureError {
        return null;
    }

    /**
     * writeFiles skips any value that is neither a DataPart nor a DataParts.
     */
    public Map<String, ?> getFileParts() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Volley's default getParams returns null, so a request with no text fields skips this
            // step.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet())
                    writePart(body, "form-data; name=\"" + param.getKey() + "\"", null,
                            param.getValue().getBytes(StandardCharsets.UTF_8));
            }
            writeFiles(body, getDataParts());
            writeFiles(body, getFileParts());
            // The boundary followed by two dashes marks the end of the body.
            body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    private void writeFiles(ByteArrayOutputStream body, Map<String, ?> files) throws IOException {
        if (files == null)
            return;
        for (Map.Entry<String, ?> file : files.entrySet()) {
            if (file.getValue() instanceof DataPart) {
                DataPart part = (DataPart) file.getValue();
                writeFile(body, file.getKey(), part.fileName, part.content);
            } else if (file.getValue() instanceof DataParts) {
                DataParts parts = (DataParts) file.getValue();
                for (byte[] content : parts.contents)
                    writeFile(body, file.getKey(), parts.fileName, content);
            }
        }
    }

    private void writeFile(ByteArrayOutputStream body, String name, String fileName, byte[] content) throws IOException {
        // Every file part is labelled image/jpeg, whatever the file name.
        writePart(body, "form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"", "image/jpeg", content);
    }

    private void writePart(ByteArrayOutputStream body, String disposition, String type, byte[] content) throws IOException {
        // For example, a field "shop" with value A becomes --boundary CRLF, then
        // Content-Disposition: form-data; name="shop", then an empty line, then A and CRLF.
        String head = "--" + boundary + "\r\nContent-Disposition: " + disposition + "\r\n"
                + (type == null ? "" : "Content-Type: " + type + "\r\n") + "\r\n";
        body.write(head.getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The raw status, headers and bytes are the result, and callers decode the data
        // themselves.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Volley delivers this on its response thread, by default the main thread.
        listener.onResponse(response);
    }

    /**
     * One file.
     */
    public static class DataPart {
        public final String fileName;
        public final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    /**
     * Several files sent under one part name and one file name.
     */
    public static class DataParts {
        public final String fileName;
        /**
         * Each array becomes its own part, so the server sees repeated parts with the same name
         * and file name.
         */
        public final List<byte[]> contents;

        public DataParts(String fileName, List<byte[]> contents) {
            this.fileName = fileName;
            this.contents = contents;
        }
    }
}
