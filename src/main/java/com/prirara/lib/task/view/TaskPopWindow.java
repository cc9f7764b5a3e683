/*
 * Builds a pop-up Dialog in code: a dark vertical card, centred in the window, holding a close
 * icon, the task's title and description, and a button labelled with the localized earn-rewards
 * text. showTask registers the actuator under the task's show location, shows the dialog and
 * reports the show for that location. The button hands the run to the actuator. The close icon
 * reports the close, asks TaskManager to dismiss its dialog and dismisses this one. Any dismissal
 * clears the TaskConfig showing flag.
 */
package com.prirara.lib.task.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.config.TaskLanguageManager;
import com.prirara.lib.task.config.TaskManager;
import com.prirara.lib.task.control.TaskDataManager;
import com.prirara.lib.task.control.TaskEventReporter;

/**
 * One task in a pop-up: its title and description, a button that runs it and a close button.
 */
public class TaskPopWindow extends Dialog {

    private final Activity activity;
    private final Task task;
    /**
     * Not final because recycle sets it to null, so recycle belongs after the dialog is dismissed,
     * when the button can no longer be pressed.
     */
    private TaskActuator handler;

    public TaskPopWindow(Activity activity, int themeResId, Task task, TaskActuator handler) {
        super(activity, themeResId);
        this.activity = activity;
        this.task = task;
        this.handler = handler;
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.DKGRAY);
        ImageView close = new ImageView(activity);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskEventReporter.getInstance().reportClose(task, task.getShowLocationType());
                TaskManager.getInstance().dismissDialog();
                dismiss();
            }
        });
        card.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.END));
        TextView title = new TextView(activity);
        // The task and its content must be non-null; the title and description are read once,
        // here, and are not refreshed afterwards.
        title.setText(task.getTaskContent().getTitle());
        card.addView(title);
        TextView desc = new TextView(activity);
        desc.setText(task.getTaskContent().getDesc());
        card.addView(desc);
        Button action = new Button(activity);
        action.setText(TaskLanguageManager.getInstance().getEarnRewardsText());
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The actuator closes this dialog itself when it runs the task.
                handler.executeTask(activity, true);
            }
        });
        card.addView(action);
        // Wrapping the card in a FrameLayout with CENTER gravity keeps it at its wrapped size in
        // the middle of the window instead of stretched across it.
        FrameLayout root = new FrameLayout(activity);
        root.addView(card, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // Covers dismissal by the close icon and by the actuator alike.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TaskConfig.getInstance().setShowing(false);
            }
        });
    }

    public void showTask() {
        // The detail page opened by the button finds the task under its location.
        TaskDataManager.getInstance().addTaskLoader(task.getShowLocationType(), handler);
        show();
        // The show is reported only after show has been called, using the same location the
        // actuator was registered under.
        TaskEventReporter.getInstance().reportShow(task, task.getShowLocationType());
    }

    public void recycle() {
        handler = null;
    }
}
