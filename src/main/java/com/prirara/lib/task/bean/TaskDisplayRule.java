package com.prirara.lib.task.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The "display_rule" group: task types and ids that are not shown.
 */
public class TaskDisplayRule implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<String> hideTaskTypes = new ArrayList<>();
    private ArrayList<String> hideTaskIds = new ArrayList<>();

    public ArrayList<String> getHideTaskTypes() {
        return hideTaskTypes;
    }

    public ArrayList<String> getHideTaskIds() {
        return hideTaskIds;
    }
}
