/*
 * Plain record of a package's category, tags, ages and sex strings.
 */
package com.prirara.lib.plugin;

public class AppUsageInfo {

    public String pkgname;

    public String category;

    public String tags;

    public String ages;

    public String sex;
}
