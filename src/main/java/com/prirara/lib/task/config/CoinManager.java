/*
 * Holds a singleton cache of the reward unit, icon and count, backed by TaskSettings. Each setter
 * writes its value through to TaskSettings. The unit, icon and count setters then reload the
 * cache, and the getters load it lazily on their first use through the loaded flag.
 */
package com.prirara.lib.task.config;

import com.prirara.lib.task.control.TaskSettings;

/**
 * The host's reward currency: its unit, value and icon, and the reward of a task that names none.
 */
public class CoinManager {
    private static final CoinManager instance = new CoinManager();

    private boolean loaded;
    private String coinUnit;
    private String rewardsIcon;
    private int rewardsCount;

    private CoinManager() {
    }

    public static CoinManager getInstance() {
        return instance;
    }

    public void setCoinUnit(String coinUnit) {
        TaskSettings.getInstance().putSetting("coinUnitKey", coinUnit);
        refreshCoins();
    }

    /**
     * The currency is stored but not cached, so no refresh follows this call.
     */
    public void setCoinCurrency(float coinCurrency) {
        TaskSettings.getInstance().putSetting("coinCurrencyKey", coinCurrency);
    }

    public void setRewardsIcon(String rewardsIcon) {
        TaskSettings.getInstance().putSetting("rewardsIconKey", rewardsIcon);
        refreshCoins();
    }

    public void setRewardsCount(int rewardsCount) {
        TaskSettings.getInstance().putSetting("rewardsCountKey", rewardsCount);
        refreshCoins();
    }

    /** Reads the stored values again. */
    public void refreshCoins() {
        TaskSettings settings = TaskSettings.getInstance();
        String unit = settings.getSetting("coinUnitKey");
        // A missing unit becomes "", so after loading getCoinUnit returns a non-null value, while
        // the icon can still be null.
        coinUnit = unit == null ? "" : unit;
        rewardsIcon = settings.getSetting("rewardsIconKey");
        // The count is stored as an int but read back through getLong. The cast narrows it, so a
        // stored value outside the int range would wrap.
        rewardsCount = (int) settings.getLong("rewardsCountKey");
        loaded = true;
    }

    public int getCoins() {
        if (!loaded) {
            refreshCoins();
        }
        return rewardsCount;
    }

    public String getCoinUnit() {
        // This is called only to trigger the lazy load. Its return value is ignored.
        getCoins();
        return coinUnit;
    }

    public String getRewardsIcon() {
        getCoins();
        return rewardsIcon;
    }
}
