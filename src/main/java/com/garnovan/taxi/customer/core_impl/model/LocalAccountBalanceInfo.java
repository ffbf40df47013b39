/*
 * Wraps a server AccountBalanceBeanV2 and copies its balance, available balance and credit limit
 * into longs, turning null into 0, for the disposable amount and debug text. The constructor
 * validates first, so a null bean or a null balance fails before any field is read.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.easytaxi.services.mappmodel.client.v2.AccountBalanceBeanV2;

public class LocalAccountBalanceInfo {

    private final AccountBalanceBeanV2 data;
    private final long balance;
    private final long availableBalance;
    private final long overdraft;


    public LocalAccountBalanceInfo(AccountBalanceBeanV2 balanceData) {
        this.data = balanceData;
        validate();

        balance = data.getBalance() != null ? data.getBalance() : 0;
        availableBalance = data.getAvailableBalance() != null ? data.getAvailableBalance() : 0;
        overdraft = data.getCreditLimit() != null ? data.getCreditLimit() : 0;
    }

    private void validate(){
        ValidationUtilsA.validateNonNullObject(data, "data", "LocalAccountBalanceInfo");
        ValidationUtilsA.validateNonNullObject(data.getBalance(), "data.getBalance", "LocalAccountBalanceInfo");
    }



    /**
     * @return may be negative
     */
    public long getBalanceDisposableAmountInCents(){

        // A DevConstants switch replaces the real figure with a fixed negative amount.
        if (DevConstants.inject_bad_balance){
            return -2300;
        }

        // The credit limit adds to what is available: e.g. available -500 and overdraft 2000 give
        // 1500 cents.
        return availableBalance + overdraft;
    }

    public String getBalanceDebugInfo(){
        String javaBalance = balance + "";
        // Detail is added only when it differs from the plain balance: balance 1000, available
        // 800, overdraft 0 gives "1000(availableBalance: 800, overdraft: 0)".
        boolean isShowDetail = overdraft != 0 || availableBalance != balance;
        String extraBalanceInfo = "";
        if (isShowDetail){
            extraBalanceInfo = "(availableBalance: " + availableBalance + ", overdraft: " + overdraft + ")";

        }
        return javaBalance + extraBalanceInfo;
    }
}
