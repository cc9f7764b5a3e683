package com.prirara.lib.plugin;

/**
 * One "ctrl" entry of the config: a condition (AdConfigChecker) and its priority.
 */
public class CtrlRule {

    public String expression;

    public int priority;
}
