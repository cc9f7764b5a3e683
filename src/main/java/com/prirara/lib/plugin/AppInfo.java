/*
 * Plain record of an app: name, package name, uri and web url.
 */
package com.prirara.lib.plugin;

public class AppInfo {

    public String name;

    public String pkgname;

    public String uri;

    public String weburl;
}
