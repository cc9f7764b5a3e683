package com.prirara.lib.util;

import android.os.Build;
import android.text.TextUtils;

import com.prirara.lib.ads.common.AdConstants;
import com.prirara.lib.plugin.CtrlRule;
import com.prirara.lib.plugin.PrivacyState;

import java.util.Arrays;

/**
 * Evaluates the condition strings of the remote config ("ctrl", ad conditions, "sys_log_ctrl").
 * A condition is clauses joined by '&', all of which must hold. A clause is "1"/"true",
 * "0"/"false", or key op value with op one of != &gt;= &lt;= = &gt; &lt;. "=" and "!=" take a comma
 * list; the others compare numbers. Keys: type, page, name (the call's arguments), sdk, eu, days
 * (whole days since the first start). An unknown key or a clause that cannot be read is false.
 */
public final class AdConfigChecker {

    private static final String[] OPERATORS = {"!=", ">=", "<=", "=", ">", "<"};

    private AdConfigChecker() {
    }

    public static boolean isValid(String condition, String type, String page, String name) {
        if (TextUtils.isEmpty(condition)) {
            return true;
        }
        for (String clause : condition.split("&")) {
            if (!isClauseTrue(clause.trim(), type, page, name)) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkCondition(String condition, String placement) {
        return isValid(condition, "", placement, "");
    }

    public static boolean isBlocked(String type, String page, String name) {
        for (CtrlRule rule : PrivacyState.ctrlList) {
            if (!TextUtils.isEmpty(rule.expression) && isValid(rule.expression, type, page, name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDesignedForFamilies() {
        return AdConstants.coppaEnabled;
    }

    private static boolean isClauseTrue(String clause, String type, String page, String name) {
        if ("1".equals(clause) || "true".equals(clause)) {
            return true;
        }
        for (String op : OPERATORS) {
            int index = clause.indexOf(op);
            if (index > 0) {
                String key = clause.substring(0, index).trim();
                String value = clause.substring(index + op.length()).trim();
                String actual = valueOf(key, type, page, name);
                if (actual == null) {
                    return false;
                }
                if ("=".equals(op) || "!=".equals(op)) {
                    boolean listed = Arrays.asList(value.split(",")).contains(actual);
                    return "=".equals(op) == listed;
                }
                try {
                    int diff = Double.compare(Double.parseDouble(actual), Double.parseDouble(value));
                    return ">".equals(op) ? diff > 0 : "<".equals(op) ? diff < 0 : ">=".equals(op) ? diff >= 0 : diff <= 0;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }
        return false;
    }

    private static String valueOf(String key, String type, String page, String name) {
        switch (key) {
            case "type":
                return type == null ? "" : type;
            case "page":
                return page == null ? "" : page;
            case "name":
                return name == null ? "" : name;
            case "sdk":
                return String.valueOf(Build.VERSION.SDK_INT);
            case "eu":
                return String.valueOf(PrivacyState.isEu);
            case "days":
                return String.valueOf(PrivacyState.firstStartTime <= 0 ? 0 : (System.currentTimeMillis() - PrivacyState.firstStartTime) / 86400000L);
            default:
                return null;
        }
    }
}
