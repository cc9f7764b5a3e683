/*
 * Holds the address of one HTTP request in a public field that is set once in the constructor.
 */
package com.prirara.lib.util.http;

public class HttpRequest {

    public final String url;

    public HttpRequest(String url) {
        this.url = url;
    }
}
