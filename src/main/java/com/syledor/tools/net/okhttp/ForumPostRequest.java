/*
 * Builds one OkHttp Request at construction, so the body is encoded and compressed once. build
 * wraps that same request in a new RequestCall each time it is called.
 */
package com.syledor.tools.net.okhttp;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

// A POST of the body with the headers; the body goes out gzipped when the headers say so.
public class ForumPostRequest {
    private final Request request;

    public ForumPostRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
            String body, MediaType mediaType) {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Only the exact header value gzip turns compression on. Any other value sends the UTF-8
        // bytes raw.
        if ("gzip".equals(headers.get("Content-Encoding"))) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(bytes);
            } catch (IOException e) {
                // Writing to a ByteArrayOutputStream raises no IOException. Closing the stream in
                // the try-with-resources writes the gzip trailer before toByteArray reads the
                // result.
                throw new IllegalStateException(e);
            }
            bytes = zipped.toByteArray();
        }
        // Headers.of rejects null names or values, so every header in the map must be set. A null
        // media type falls back to text/xml in UTF-8, matching the body's encoding.
        request = new Request.Builder().url(url).tag(tag).headers(Headers.of(headers)).post(RequestBody.create(
                mediaType == null ? MediaType.get("text/xml; charset=utf-8") : mediaType, bytes)).build();
    }

    public RequestCall build() {
        return new RequestCall(request);
    }
}
