/*
 * Chooses an ad's priority from its rule list: rules are tried in list order, and the first one
 * whose condition AdConfigChecker accepts for the type wins.
 */
package com.prirara.lib.nads.manager;

import com.prirara.lib.plugin.CtrlRule;
import com.prirara.lib.util.AdConfigChecker;

import java.util.List;

public class PriorityManager {

    private static class Holder {
        private static final PriorityManager INSTANCE = new PriorityManager();
    }

    public static PriorityManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The priority of the first rule whose condition holds for the type, else 0.
     */
    public int getPriority(String type, List<CtrlRule> priorityList) {
        // A null list gives 0, the same as a list with no matching rule.
        if (priorityList != null) {
            for (CtrlRule rule : priorityList) {
                if (AdConfigChecker.checkCondition(rule.expression, type)) {
                    return rule.priority;
                }
            }
        }
        return 0;
    }
}
