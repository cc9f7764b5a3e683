package com.prirara.lib.common.bridge;

/**
 * A group of static methods the web pages call through JsBridge, found by its module name.
 */
public interface JsModule {

    String getModuleName();
}
