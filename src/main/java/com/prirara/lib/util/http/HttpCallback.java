/*
 * Receives the outcome of one HttpClient request, on its worker thread.
 */
package com.prirara.lib.util.http;

import java.io.IOException;

public interface HttpCallback {

    void onFailure(HttpRequest request, IOException e);

    void onResponse(HttpResponse response);
}
