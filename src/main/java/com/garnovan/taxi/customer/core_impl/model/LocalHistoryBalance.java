/*
 * Groups a history report, an account balance and corporate limits into one holder with final
 * fields, storing each as given without checks, so any of them is null if passed as null.
 */
package com.garnovan.taxi.customer.core_impl.model;

public class LocalHistoryBalance {

    public final LocalUnifiedHistoryReport historyInfo;
    public final LocalAccountBalanceInfo balanceInfo;
    public final LocalCorpLimitsSummary corpLimits;


    public LocalHistoryBalance(LocalUnifiedHistoryReport historyInfo, LocalAccountBalanceInfo balanceInfo, LocalCorpLimitsSummary corpLimits){
        this.historyInfo = historyInfo;
        this.balanceInfo = balanceInfo;
        this.corpLimits = corpLimits;
    }

}
