/* Stand-in for the Tapjoy SDK 12.x: TJGetCurrencyBalanceListener, the answer to
 * Tapjoy.getCurrencyBalance. */
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {

    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
