/*
 * Wraps a corporate employee bean after checking at construction that its limits object, single
 * transaction amount and all six daily, weekly and monthly count and turnover limits, each with
 * used, soft and hard values, are present. The getters then read the bean without null checks.
 * getDailyLimit gives the remaining daily turnover against the soft limit, and getDebugInfo prints
 * every limit as text.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.easytaxi.services.mappmodel.client.AccountLimitBean;
import com.garnovan.easytaxi.services.mappmodel.client.AccountLimitsUsageBean;
import com.garnovan.easytaxi.services.mappmodel.client.CorpEmployeeBean;

public class LocalCorpLimitsSummary {
    public final CorpEmployeeBean data;

    public LocalCorpLimitsSummary(CorpEmployeeBean data){
        this.data = data;
        // Runs in the constructor, so an incomplete bean never yields an instance; the first
        // missing value found decides the exception message.
        validate();
    }

    private void validate() {
        if (data == null){
            throw new RuntimeException("LocalCorpLimitsSummary => (data == null)");
        }

        AccountLimitsUsageBean limits = data.getLimits();
        if (limits == null){
            throw new RuntimeException("LocalCorpLimitsSummary => (limits == null)");
        }



        // Only presence is checked; the amount is read again only by getDebugInfo.
        if (limits.getSingleTransactionAmount() == null){
            throw new RuntimeException("LocalCorpLimitsSummary => (limits.getSingleTransactionAmount() == null)");
        }

        // Checks run day, week, month, count before turnover, so the message names the first gap
        // in that order.
        validate(limits.getDailyDebitTranCountLimit(), "getDailyDebitTranCountLimit");
        validate(limits.getDailyDebitTurnoverLimit(), "getDailyDebitTurnoverLimit");

        validate(limits.getWeeklyDebitTranCountLimit(), "getWeeklyDebitTranCountLimit");
        validate(limits.getWeeklyDebitTurnoverLimit(), "getWeeklyDebitTurnoverLimit");

        validate(limits.getMonthlyDebitTranCountLimit(), "getMonthlyDebitTranCountLimit");
        validate(limits.getMonthlyDebitTurnoverLimit(), "getMonthlyDebitTurnoverLimit");
    }


    /**
     * Each message names the getter and the missing part, e.g. "LocalCorpLimitsSummary =>
     * (getWeeklyDebitTurnoverLimit.getSoftLimit() == null)".
     */
    private void validate(AccountLimitBean limitBeanToValidate, String name) {
        if (limitBeanToValidate == null){
            throw new RuntimeException("LocalCorpLimitsSummary => (" + name + " == null)");
        }
        if (limitBeanToValidate.getUsedLimit() == null){
            throw new RuntimeException("LocalCorpLimitsSummary => (" + name + ".getUsedLimit() == null)");
        }
        if (limitBeanToValidate.getSoftLimit() == null){
            throw new RuntimeException("LocalCorpLimitsSummary => (" + name + ".getSoftLimit() == null)");
        }
        if (limitBeanToValidate.getHardLimit() == null){
            throw new RuntimeException("LocalCorpLimitsSummary => (" + name + ".getHardLimit() == null)");
        }
    }



    public long getDailyLimit(){
        AccountLimitBean limit = data.getLimits().getDailyDebitTurnoverLimit();

        // Neither value is null-checked here because validate already required both; the hard
        // limit plays no part.
        long amount = limit.getSoftLimit() - limit.getUsedLimit();
        // Clamped at zero: soft 5000 and used 6200 give -1200 and return 0, while soft 5000 and
        // used 1200 return 3800.
        return (amount < 0) ? 0 : amount;
    }

    public String getDebugInfo(){

        AccountLimitsUsageBean limits = data.getLimits();
        String info = "";
        // Lines are separated by \r\n, with a blank line before each period heading.
        info += "accountEmail:\r\n" + limits.getAccountEmail() + "\r\n\r\n";
        info += " singleTransactionAmount: " + limits.getSingleTransactionAmount() + "";

        info += "\r\n\r\n == dayly limits ==";

        AccountLimitBean limit = limits.getDailyDebitTranCountLimit();

        // Each limit prints as used of (soft / hard), e.g. "transactions - used: 3 of (10 / 12)".
        info += "\r\n transactions - used: " + limit.getUsedLimit() + " of (" + limit.getSoftLimit() + " / " + limit.getHardLimit() + ")";

        limit = limits.getDailyDebitTurnoverLimit();

        info += "\r\n money - used: " + limit.getUsedLimit() + " of (" + limit.getSoftLimit() + " / " + limit.getHardLimit() + ")";

        info += "\r\n\r\n == weekly limits ==";

        limit = limits.getWeeklyDebitTranCountLimit();

        info += "\r\n transactions - used: " + limit.getUsedLimit() + " of (" + limit.getSoftLimit() + " / " + limit.getHardLimit() + ")";

        limit = limits.getWeeklyDebitTurnoverLimit();

        info += "\r\n money - used: " + limit.getUsedLimit() + " of (" + limit.getSoftLimit() + " / " + limit.getHardLimit() + ")";

        info += "\r\n\r\n == monthly limits ==";

        limit = limits.getMonthlyDebitTranCountLimit();

        info += "\r\n transactions - used: " + limit.getUsedLimit() + " of (" + limit.getSoftLimit() + " / " + limit.getHardLimit() + ")";

        limit = limits.getMonthlyDebitTurnoverLimit();

        info += "\r\n money - used: " + limit.getUsedLimit() + " of (" + limit.getSoftLimit() + " / " + limit.getHardLimit() + ")";

        return info;
    }
}
