/*
 * Static helpers shared by the task module. They read a task's first branch and content, sort
 * tasks by state and type, and draw a weighted random task. They compare days as yyyyMMdd numbers
 * and times as epoch minutes, and parse config times into those minutes. They also ask the
 * platform about installed packages, usage access, the default browser, the clipboard and
 * orientation. currentTime(DATE) is compared with the stored markNowDateKey setting to detect a
 * new day.
 */
package com.prirara.lib.task.util;

import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.prirara.lib.plugin.ActivityHolder;
import com.prirara.lib.plugin.PrivacyState;
import com.prirara.lib.task.actuator.TaskPresenterFactory;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskConfigBean;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.config.CoinManager;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.config.TaskListFilter;
import com.prirara.lib.task.control.TaskSettings;
import com.prirara.lib.task.util.time.TimeType;
import com.prirara.lib.util.RandomUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class TaskUtils {

    /**
     * The formats are tried longest first, because SimpleDateFormat.parse need not read the whole
     * text; a shorter pattern tried first would accept a full timestamp and drop its time part.
     */
    private static final String[] TIME_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private TaskUtils() {
    }

    /** The offer wall is on when the config's adtype_ctrl.task_type is 1. */
    public static boolean isEnabled() {
        return PrivacyState.taskType == 1;
    }

    /** Never null: a null list gives an empty map. */
    public static HashMap<String, Task> getTaskIdMap(ArrayList<Task> list) {
        // Null entries are skipped, and when two tasks share an id the later one wins.
        HashMap<String, Task> map = new HashMap<>();
        if (list != null) {
            for (Task task : list) {
                if (task != null) {
                    map.put(task.getId(), task);
                }
            }
        }
        return map;
    }

    public static ArrayList<Task> copyTaskList(ArrayList<Task> list) {
        return list == null ? null : new ArrayList<>(list);
    }

    public static boolean containsTask(ArrayList<Task> list, Task task) {
        // Matches by id rather than by identity, so a reloaded copy of a task still counts; the
        // map is built again on each call.
        return list != null && task != null && getTaskIdMap(list).containsKey(task.getId());
    }

    public static TaskBranch getTaskBranch(Task task) {
        if (task == null || task.getTaskContent() == null) {
            return null;
        }
        ArrayList<TaskBranch> branches = task.getTaskContent().getTaskBranch();
        // Only the first branch is ever used; a missing or empty branch list gives null, and
        // isTaskInvalid then rejects the task.
        return branches == null || branches.isEmpty() ? null : branches.get(0);
    }

    public static boolean isTaskComplete(Task task) {
        return task != null && (TaskState.COMPLETED.equals(task.getTaskState())
                || TaskState.CLOSE.equals(task.getTaskState()));
    }

    /** Started or completed today. */
    public static boolean isTodayTask(Task task) {
        // Takes the later of the close and start times; when both are 0 the task never ran and is
        // not today's. Both sides are yyyyMMdd numbers in the device's time zone.
        long time = Math.max(task.getCloseTaskTime(), task.getStartTaskTime());
        return time > 0 && toDate(time) == currentTime(TimeType.DATE);
    }

    public static boolean isRetainableTask(Task task) {
        return isTaskComplete(task) && isTodayTask(task);
    }

    public static boolean isAvailableTask(Task task) {
        // A weight of 0 or less makes the task unavailable, in line with pickTask giving such
        // tasks no chance.
        return !isTaskInvalid(task) && task.getWeight() > 0;
    }

    public static boolean isTaskInvalid(Task task) {
        return task == null || TextUtils.isEmpty(task.getId()) || getTaskBranch(task) == null;
    }

    /** A task no actuator can run. */
    public static boolean isExcludedTask(Task task) {
        // Builds an actuator only to see whether the factory knows the task's type.
        return TaskPresenterFactory.createActuator(task) == null;
    }

    public static boolean isFollowTask(Task task) {
        return task != null && task.getTaskContent() != null
                && TaskListFilter.getInstance().isAppFollowTask(task);
    }

    /** The task's target feature when it is one of features, else "other". */
    public static String getTargetFeature(Task task, String[] features) {
        if (task != null && task.getTaskContent() != null) {
            String feature = task.getTaskContent().getTargetFeature();
            for (String f : features) {
                if (f.equals(feature)) {
                    return f;
                }
            }
        }
        return "other";
    }

    /** No cap configured for the feature means no limit. */
    public static int getFollowMax(HashMap<String, Integer> maxMap, String feature) {
        if (maxMap == null || !maxMap.containsKey(feature)) {
            return Integer.MAX_VALUE;
        }
        return maxMap.get(feature);
    }

    /** Draws one task at random, weighted by its weight; the list is left as it is. */
    public static Task pickTask(ArrayList<Task> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        int total = 0;
        for (Task task : list) {
            // Negative weights count as 0, so they can neither shrink the total nor be drawn.
            total += Math.max(task.getWeight(), 0);
        }
        // Worked example: weights 3, 0, 5 give a total of 8. With n = 2 the first task ends at -1
        // and is picked. With n = 5 the values go 2, 2, -3, so the third is picked. A zero weight
        // is never picked.
        int n = RandomUtils.nextInt(total);
        for (Task task : list) {
            n -= Math.max(task.getWeight(), 0);
            if (n < 0) {
                return task;
            }
        }
        // Reached only when no weight was positive, so the loop could not go below zero; a uniform
        // draw is used then.
        return list.get(RandomUtils.nextInt(list.size()));
    }

    public static boolean isValidString(String s) {
        // The literal text "null" counts as missing, as does an empty string.
        return !TextUtils.isEmpty(s) && !"null".equals(s);
    }

    public static boolean isNewDay() {
        // The stored day is 0 until it is first written, so the first run always counts as a new
        // day.
        return currentTime(TimeType.DATE) != TaskSettings.getInstance().getLong("markNowDateKey");
    }

    public static boolean isTaskRefreshNeeded() {
        return isNewDay();
    }

    public static long currentTime(TimeType type) {
        long now = System.currentTimeMillis();
        // DATE gives a yyyyMMdd number; any other type gives epoch minutes, the same unit that
        // parseTime returns, so the two can be compared.
        return TimeType.DATE.equals(type) ? toDate(now) : now / DateUtils.MINUTE_IN_MILLIS;
    }

    private static long toDate(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Calendar months count from 0, hence the +1. Year*10000 + month*100 + day keeps the
        // values in day order, and equal days give equal values.
        return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100L + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Epoch minutes of a time given as epoch seconds, epoch milliseconds or a local date text; 0
     * when there is none.
     */
    public static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        if (TextUtils.isDigitsOnly(time)) {
            long value = Long.parseLong(time);
            // More than 10 digits is read as milliseconds and divided by 60000; 10 or fewer is
            // read as seconds and divided by 60.
            return time.length() > 10 ? value / DateUtils.MINUTE_IN_MILLIS : value / 60L;
        }
        for (String format : TIME_FORMATS) {
            try {
                // A new formatter per call, because SimpleDateFormat is not thread-safe. Locale.US
                // fixes the digits, while the device's default time zone is used.
                Date date = new SimpleDateFormat(format, Locale.US).parse(time);
                return date.getTime() / DateUtils.MINUTE_IN_MILLIS;
            } catch (ParseException e) {
                // next format
            }
        }
        return 0;
    }

    /** The branch's own reward, else the host's default reward. */
    public static int calculateRewardCount(Task task, TaskBranch branch, TaskConfigBean config) {
        // A reward of 0 or less on the branch falls back to the coins from CoinManager.
        if (branch != null && branch.getRewardsCount() > 0) {
            return branch.getRewardsCount();
        }
        return CoinManager.getInstance().getCoins();
    }

    public static boolean isAppTask(Task task) {
        return task != null && task.getTaskContent() != null
                && "app".equals(task.getTaskContent().getTaskType());
    }

    public static boolean isDelayedTask(Task task) {
        TaskBranch branch = getTaskBranch(task);
        // A positive experience time means the target must be used for that many seconds;
        // TaskDisplayManager waits that long after the start.
        return branch != null && branch.getExperienceTime() > 0;
    }

    public static String getTargetPkg(Task task) {
        return task == null || task.getTaskContent() == null ? null : task.getTaskContent().getTargetId();
    }

    /** Whether the package is installed (browsers and task targets alike). */
    public static boolean isPackageInstalled(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            // Flag 0 asks for no extra data; NameNotFoundException means the package is not
            // installed.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isRewardShown(Task task) {
        return isTaskComplete(task);
    }

    /** The use time of the target can be measured: an app task that must be used for a time. */
    public static boolean isStatisticEnabled(Task task) {
        return isAppTask(task) && isDelayedTask(task);
    }

    /** The user granted usage access. */
    public static boolean isStatisticAllowed(Task task) {
        Context context = ActivityHolder.context;
        if (context == null) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; MODE_DEFAULT and the other modes are treated as not granted.
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** The url as given; an empty store url becomes the target's store page. */
    public static String buildUrl(Context context, TaskContent content, String url, boolean isStore) {
        if (TextUtils.isEmpty(url) && isStore && content != null) {
            // Only an empty url with isStore set is replaced; a non-empty url is returned
            // untouched even for the store.
            return "market://details?id=" + content.getTargetId();
        }
        return url;
    }

    public static String getDefaultBrowser(Context context) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // With no default browser set, the system resolver in package "android" answers, and that
        // is treated as no browser.
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    public static String getCurrentLanguage() {
        // Lower-cases with Locale.US, so the result does not depend on the device's own case
        // rules.
        return Locale.getDefault().getLanguage().toLowerCase(Locale.US);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** On the main thread the template check goes to the background. */
    public static boolean shouldLoadConfig() {
        return isMainThread();
    }

    public static boolean isPortrait(Context context) {
        // A null context and any orientation but landscape, undefined included, count as portrait.
        return context == null
                || context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** 1 for the two-button interstitial style, else 0. */
    public static int getLayoutType(Task task) {
        TaskContent content = task == null ? null : task.getTaskContent();
        return content != null && "two_button".equals(content.getSdkInterStyle()) ? 1 : 0;
    }

    public static String getIntersLocation() {
        return "sdk_inter";
    }

    public static boolean isTaskListEnabled() {
        return TaskConfig.getInstance().isTaskListMode();
    }

    public static void copyText(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("task", text));
        }
    }

    /** A relative image path lives on the resource CDN. */
    public static String resolveBackgroundImage(String url) {
        // Empty values, and any text holding an http or https scheme anywhere, pass through; other
        // values get the resource prefix.
        if (TextUtils.isEmpty(url) || url.contains("http://") || url.contains("https://")) {
            return url;
        }
        return "http://cdn.example/res/1/" + url;
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // A dot before the last slash belongs to a folder: "a.b/c" gives "", "dir/t.zip" gives
        // "zip", and "file." gives "".
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1);
    }

    public static String removeExtension(String name) {
        String ext = getExtension(name);
        // Strips the dot as well: "t.zip" gives "t"; names without an extension, such as "file.",
        // come back unchanged.
        return ext.isEmpty() ? name : name.substring(0, name.length() - ext.length() - 1);
    }
}
