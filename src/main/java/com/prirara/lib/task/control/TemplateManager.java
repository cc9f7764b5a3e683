/*
 * Keeps a zipped HTML template on local storage and builds file URLs into it. checkDefaultTemplate
 * reads the TaskTemplate stored under "defaultTemplateKey" in TaskSettings and derives a folder
 * name from its path with ZipManager. It downloads from TaskPaths.host when that folder has no
 * offerwall.html or the template is flagged for update. A successful download is saved and
 * unzipped, its zip is deleted, and the template is stored back with the update flag cleared.
 * templateDownloading is shared between the check and the download callbacks to keep a second
 * download from starting, and getTemplateUrl points into the same folder.
 */
package com.prirara.lib.task.control;

import android.text.TextUtils;

import com.prirara.lib.util.Logger;
import com.prirara.lib.util.http.HttpClient;
import com.prirara.lib.util.http.HttpRequest;
import com.prirara.lib.util.http.HttpResponse;
import com.prirara.lib.task.bean.TaskTemplate;
import com.prirara.lib.task.config.TaskConfig;
import com.prirara.lib.task.config.ZipManager;
import com.prirara.lib.task.util.TaskPaths;

import java.io.File;
import java.io.IOException;

public class TemplateManager {
    private static final TemplateManager instance = new TemplateManager();
    /**
     * True from the moment a request is issued until its callback ends; downloadTemplate returns
     * early while it is set.
     */
    private boolean templateDownloading = false;

    private TemplateManager() {
    }

    public boolean isTemplateDownloading() {
        return templateDownloading;
    }

    public void setTemplateDownloading(boolean templateDownloading) {
        this.templateDownloading = templateDownloading;
    }

    public static TemplateManager getInstance() {
        return instance;
    }

    public void checkDefaultTemplate() {
        // Nothing happens when no template is stored or the stored object is not a TaskTemplate.
        Object defaultTemplateObj = TaskSettings.getInstance().getSettingObject("defaultTemplateKey");
        if (defaultTemplateObj == null) {
            return;
        }
        if (defaultTemplateObj instanceof TaskTemplate) {
            TaskTemplate taskTemplate = (TaskTemplate) defaultTemplateObj;
            String templatePath = taskTemplate.getTemplatePath();
            // The ZipManager-derived name is both the folder under TaskPaths.templateDir that is
            // checked for offerwall.html and the name handed to the save and delete steps.
            String filepath = resolveTemplateName(templatePath);
            boolean isUpdateTemplate = taskTemplate.isUpdateTemplate();
            boolean isTemplateExist = templateExists(filepath);
            String url = buildTemplateUrl(templatePath);
            // An existing folder is downloaded again only when the stored template asks for an
            // update.
            if (!isTemplateExist || isUpdateTemplate) {
                downloadTemplate(url, filepath, taskTemplate);
            }
        }
    }

    public String resolveTemplateName(String templatePath) {
        return ZipManager.getInstance().getNameWithoutExtension(templatePath);
    }

    public boolean templateExists(String templateName) {
        // An empty name returns false without touching TaskConfig; otherwise the result is also
        // stored in TaskConfig.
        if (!TextUtils.isEmpty(templateName)) {
            // Only offerwall.html is checked, so a folder missing other pages still counts as
            // present.
            String path = buildTemplateLocalPath(templateName) + "/offerwall.html";
            if (Logger.isEnabled()) {
                Logger.log(" task template path:" + path);
            }
            File file = new File(path);
            boolean isTemplateExist = file.exists();
            TaskConfig.getInstance().setTemplateExists(isTemplateExist);
            return isTemplateExist;
        }
        return false;
    }

    private void downloadTemplate(String url, final String filepath, final TaskTemplate taskTemplate) {
        final boolean isDownLoading = isTemplateDownloading();
        if (isDownLoading) {
            if (Logger.isEnabled()) {
                Logger.log("task downloading template");
            }
            return;
        }
        if (Logger.isEnabled()) {
            Logger.log("task template url path:" + url + " downloading:" + isTemplateDownloading());
        }
        // The flag is set before the request so a second check while this one runs returns early;
        // it is cleared when the download fails, when the zip cannot be saved, or once it is stored.
        setTemplateDownloading(true);
        // The handler carries url, filepath and template so the listener receives them back with
        // the result.
        HttpClient.execute(new HttpRequest(url), new TemplateDownloadHandler(url, filepath, taskTemplate, new TemplateListener() {

            @Override
            public void onDownloadFailed(HttpRequest request, IOException e, String url, String filepath) {
                if (Logger.isEnabled()) {
                    Logger.log("TaskTemplateImpl down template fail:" + filepath);
                }
                setTemplateDownloading(false);
            }

            @Override
            public void onDownloadSuccess(HttpResponse response, String url, String filepath, TaskTemplate taskTemplate) {
                if (Logger.isEnabled()) {
                    Logger.log("TaskTemplateImpl down template success:" + filepath);
                }
                // If the zip cannot be saved, the stored template keeps its update flag, so the
                // next checkDefaultTemplate tries again.
                File file = getTemplateFile(response, filepath);
                if (file == null) {
                    setTemplateDownloading(false);
                    return;
                }
                // Extraction runs before registerTemplate because registerTemplate deletes the zip
                // that was just unpacked.
                extractTemplate(file);
                registerTemplate(filepath);
                // Storing the template with the flag cleared stops later checks from downloading
                // again while offerwall.html exists.
                if (taskTemplate != null) {
                    taskTemplate.setUpdateTemplate(false);
                    TaskSettings.getInstance().putSetting("defaultTemplateKey", taskTemplate);
                }
                setTemplateDownloading(false);
            }
        }));
    }

    /**
     * Only asks ZipManager to delete the zip for filepath.
     */
    final void registerTemplate(String filepath) {
        ZipManager.getInstance().deleteZip(filepath);
    }

    private File getTemplateFile(HttpResponse response, String filepath) {
        // The zip is saved under the template directory with a trailing separator, the same
        // directory that buildTemplateLocalPath and getTemplateUrl read.
        String templateDir = TaskPaths.templateDir + File.separator;
        return ZipManager.getInstance().saveZip(response, filepath, templateDir);
    }

    private void extractTemplate(File file) {
        if (file != null) {
            ZipManager.getInstance().unzip(file);
        }
    }

    private String buildTemplateUrl(String templatePath) {
        // The path is appended to the host with no separator added, so it must bring its own
        // leading slash.
        return "https://" + TaskPaths.host + templatePath;
    }

    private String buildTemplateLocalPath(String templateName) {
        return TaskPaths.templateDir + File.separator + templateName;
    }

    /**
     * 本地模板
     */
    public String getTemplateUrl(String locationType, boolean isDetail) {
        Object obj = TaskSettings.getInstance().getSettingObject("defaultTemplateKey");
        if (obj == null) {
            return null;
        }
        TaskTemplate taskTemplate = (TaskTemplate) obj;
        String templateDir = TaskPaths.templateDir;
        String templateName = resolveTemplateName(taskTemplate.getTemplatePath());
        if (TextUtils.isEmpty(locationType)) {
            if (isDetail) {
                locationType = "taskdetail";
            } else {
                locationType = "offerwall";
            }
        }
        // The URL is built without checking that the file exists.
        return "file://" + templateDir + File.separator + templateName + File.separator + locationType + ".html";
    }

}
