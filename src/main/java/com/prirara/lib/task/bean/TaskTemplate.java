/*
 * Keeps a template's path and version, both fixed when the object is built, and one mutable flag
 * that says whether the template needs updating. The serialVersionUID is pinned to 1, so a
 * recompile does not change the version id of the serialized form.
 */
package com.prirara.lib.task.bean;

import java.io.Serializable;

/**
 * The offer-wall template zip named by the config, as "/dir/name.zip" on the template host.
 */
public class TaskTemplate implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String templatePath;
    private final int version;
    /**
     * This is the only field that is not final, so setUpdateTemplate can change it after
     * construction.
     */
    private boolean updateTemplate;

    public TaskTemplate(String templatePath, int version, boolean updateTemplate) {
        this.templatePath = templatePath;
        this.version = version;
        this.updateTemplate = updateTemplate;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public int getVersion() {
        return version;
    }

    public boolean isUpdateTemplate() {
        return updateTemplate;
    }

    public void setUpdateTemplate(boolean updateTemplate) {
        this.updateTemplate = updateTemplate;
    }
}
