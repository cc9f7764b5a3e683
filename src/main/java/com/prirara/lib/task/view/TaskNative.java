package com.prirara.lib.task.view;

import android.app.Activity;

import com.prirara.lib.task.TaskViewListener;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.config.TaskConfig;

/**
 * The native placement: a TaskBanner on "sdk_native" that marks the native task as showing while
 * it is on screen.
 */
public class TaskNative extends TaskBanner {

    public TaskNative(Activity activity, Task task, TaskActuator handler, TaskViewListener listener) {
        super(activity, handler, listener, "sdk_native");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TaskConfig.getInstance().setNativeShowing(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TaskConfig.getInstance().setNativeShowing(false);
    }
}
