package com.prirara.lib;

/**
 * Answer of the exit dialog shown by SDKAgent.showExit.
 */
public interface ExitListener {

    void onExit();

    void onNo();
}
