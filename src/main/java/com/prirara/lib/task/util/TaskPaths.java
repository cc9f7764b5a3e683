package com.prirara.lib.task.util;

import com.prirara.lib.plugin.ActivityHolder;

/**
 * Where templates are stored and unpacked (one folder), and the host they are downloaded from.
 */
public final class TaskPaths {
    public static String ROOT_PATH;
    public static String templateDir;
    public static String host = "cdn.example";

    static {
        ROOT_PATH = ActivityHolder.context.getFilesDir().getAbsolutePath() + "/task_tpl";
        templateDir = ROOT_PATH;
    }

    private TaskPaths() {
    }
}
