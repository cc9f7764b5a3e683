/*
 * Receives the outcome of a template download; TemplateDownloadHandler maps each HTTP callback to
 * one method here, and the success one also carries the template.
 */
package com.prirara.lib.task.control;

import com.prirara.lib.task.bean.TaskTemplate;
import com.prirara.lib.util.http.HttpRequest;
import com.prirara.lib.util.http.HttpResponse;

import java.io.IOException;

public interface TemplateListener {

    void onDownloadFailed(HttpRequest request, IOException e, String url, String templateName);

    void onDownloadSuccess(HttpResponse response, String url, String templateName, TaskTemplate taskTemplate);
}
