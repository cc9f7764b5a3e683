package com.prirara.lib.util.http;

import com.prirara.lib.base.model.FileData;

/**
 * A 2xx answer; body and data are the same bytes.
 */
public class HttpResponse extends FileData {

    public final HttpRequest request;

    public final int code;

    public final byte[] body;

    public HttpResponse(HttpRequest request, int code, byte[] body) {
        this.request = request;
        this.code = code;
        this.body = body;
        this.data = body;
    }
}
