/*
 * Runnable that asks TemplateManager to check the default template when a background executor runs
 * it.
 */
package com.prirara.lib.task.control;

class ConfigLoadTask implements Runnable {


    final TaskConfigManager owner;

    ConfigLoadTask(TaskConfigManager target) {
        owner = target;
    }

    @Override
    public void run() {
        TemplateManager.getInstance().checkDefaultTemplate();
    }
}
