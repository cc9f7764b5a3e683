/*
 * Receives Tapjoy currency-balance callbacks and writes the result straight into the
 * package-private counters of the OfferVideoManager it was built with, which fetchBalance later
 * returns.
 */
package com.prirara.lib.nads.offer;

import com.prirara.lib.util.Logger;
import com.tapjoy.TJGetCurrencyBalanceListener;

class CurrencyBalanceListener implements TJGetCurrencyBalanceListener {

    final OfferVideoManager owner;

    CurrencyBalanceListener(OfferVideoManager owner) {
        this.owner = owner;
    }

    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
        // The first response stores the raw balance; later ones store the reported balance minus
        // that first one, so 100, 130 then 150 leaves 50.
        if (owner.callbackCount == 0) {
            owner.balance = balance;
            owner.firstBalance = balance;
        }

        if (owner.callbackCount > 0) {
            owner.balance = balance - owner.firstBalance;
        }

        // The counter lives on the owner, so it is shared by every listener fetchBalance creates.
        owner.callbackCount += 1;

        if (Logger.isDebug()) {
            Logger.debug("getCurrencyBalance_onGetCurrencyBalanceResponse currencyName: " + currencyName + "balance: " + balance);
        }
    }

    /**
     * A failed request leaves the owner's balance and counters untouched, so fetchBalance keeps
     * returning the last stored value.
     */
    @Override
    public void onGetCurrencyBalanceResponseFailure(String error) {
        if (Logger.isDebug()) {
            Logger.debug("getCurrencyBalance_onGetCurrencyBalanceResponseFailure error: " + error);
        }
    }
}
