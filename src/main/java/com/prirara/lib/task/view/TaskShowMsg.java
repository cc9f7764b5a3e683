package com.prirara.lib.task.view;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.prirara.lib.task.bean.Task;

/**
 * Short messages of the task module.
 */
public class TaskShowMsg {

    private static final TaskShowMsg instance = new TaskShowMsg();

    private Task showRewardTask;

    private TaskShowMsg() {
    }

    public static TaskShowMsg getInstance() {
        return instance;
    }

    /** The task whose reward message is pending; null drops it. */
    public void setShowRewardTask(Task task) {
        showRewardTask = task;
    }

    public void showCopySuccessMsg(Activity activity, String msg) {
        if (activity == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
