/*
 * Process-wide singleton that starts config and resource loading. loadUrl turns relative paths
 * into absolute ones under a fixed CDN base and passes them to a lazily created HttpLoader, held
 * in a static field and shared with getHttpLoader. loadConfig does nothing while a template
 * download runs. Otherwise it either queues a ConfigLoadTask on the presenter's async runner or
 * checks the default template on the calling thread.
 */
package com.prirara.lib.task.control;

import android.text.TextUtils;

import com.prirara.lib.util.HttpLoader;
import com.prirara.lib.task.presenter.TaskDataPresenter;
import com.prirara.lib.task.util.TaskUtils;

public class TaskConfigManager {

    private static final TaskConfigManager instance = new TaskConfigManager();
    private static HttpLoader httpLoader;


    private TaskConfigManager() {

    }

    public static TaskConfigManager getInstance() {
        return instance;
    }


    public void loadUrl(String url) {
        if (TextUtils.isEmpty(url)) return;
        //相对路径时补全为默认资源地址
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://cdn.example/res/1/"+url;
        }
        // The loader is created on first use and reused by later calls and by getHttpLoader.
        if (httpLoader == null) {
            httpLoader = new HttpLoader();
        }
        httpLoader.load(url);
    }


    /**
     * 模板未在下载时,按需在后台或直接检查默认模板
     */
    public void loadConfig() {
        // While a template download is in progress, neither the background check nor the direct
        // check runs.
        if (TemplateManager.getInstance().isTemplateDownloading())
            return;
        boolean shouldLoad = TaskUtils.shouldLoadConfig();
        if (shouldLoad) {
            TaskDataPresenter.runAsync(new ConfigLoadTask(this));
        } else {
            TemplateManager.getInstance().checkDefaultTemplate();
        }
    }

    /**
     * 加载器实例
     *
     * @return HttpLoader
     */
    public HttpLoader getHttpLoader() {
        if (httpLoader == null) {
            httpLoader = new HttpLoader();
        }
        return httpLoader;
    }

}
