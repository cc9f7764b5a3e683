/*
 * Adapts the HTTP callback of one template download to a TemplateListener. The constructor
 * captures the url, template name and template, and each HTTP outcome is forwarded with them. One
 * listener can therefore serve several downloads at once and still tell them apart.
 */
package com.prirara.lib.task.control;

import com.prirara.lib.task.bean.TaskTemplate;
import com.prirara.lib.util.http.HttpCallback;
import com.prirara.lib.util.http.HttpRequest;
import com.prirara.lib.util.http.HttpResponse;

import java.io.IOException;

/**
 * Hands the answer of a template download to its listener, with the template it was for.
 */
class TemplateDownloadHandler implements HttpCallback {
    private final String url;
    private final String templateName;
    private final TaskTemplate taskTemplate;
    private final TemplateListener listener;

    TemplateDownloadHandler(String url, String templateName, TaskTemplate taskTemplate, TemplateListener listener) {
        this.url = url;
        this.templateName = templateName;
        this.taskTemplate = taskTemplate;
        this.listener = listener;
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        // A failure passes the url and name but not the template object; only the success path
        // hands the template on.
        listener.onDownloadFailed(request, e, url, templateName);
    }

    @Override
    public void onResponse(HttpResponse response) {
        listener.onDownloadSuccess(response, url, templateName, taskTemplate);
    }
}
