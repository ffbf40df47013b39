/*
 * Records the account balance before and after an action and builds report strings from the two
 * readings. Call loadBalanceBefore first, because loadBalanceAfter uses balanceBefore as the value
 * it waits to see change. Each reload fetches the daily corporate limit or the account balance
 * through the ServiceProxy. It then pushes the fetched objects into the logged user's model on the
 * UI thread. The diff methods parse both readings as longs and print N/A when either one does not
 * parse.
 */
package com.garnovan.taxi.android.customer.ux1.utils;

import android.os.SystemClock;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.service_proxy.ServiceProxy;
import com.garnovan.taxi.customer.core_impl.model.LocalAccountBalanceInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalCorpLimitsSummary;

public class BalanceMonitorHelper {

    /**
     * Returned when no load assigned a balance. If balanceBefore holds this value, the after-poll
     * stops after a single load.
     */
    private static String BALANCE_ERROR = "<error>";

    public String balanceBefore = "N/A";
    public String balanceBeforeDebug = "N/A";
    public String balanceAfter = "N/A";
    public String balanceAfterDebug = "N/A";

    private SingletonsHolder singletonsHolder;
    private ServiceProxy proxy;

    // for debugging
    private int lastLoadCounter;
    /**
     * Along with lastLoadCounter, overwritten by each reloadAccountBalanceImpl call and appended
     * to the debug strings: the number of loads tried and the total milliseconds spent.
     */
    private long lastLoadTime;

    /**
     * At most one of these is non-null after a load. Which one depends on
     * DevConstants.isCorporateAccount.
     */
    private LocalAccountBalanceInfo lastLoadedBalanceInfo;
    private LocalCorpLimitsSummary lastLoadedCorpLimits;

    public BalanceMonitorHelper(SingletonsHolder singletonsHolder) {
        this.singletonsHolder = singletonsHolder;
        this.proxy = this.singletonsHolder.proxy;
    }

    /**
     * Passes tryOnlyOnce as true, so exactly one load is attempted.
     */
    public void loadBalanceBefore() {
        balanceBefore = reloadAccountBalance(true, null);
        balanceBeforeDebug = balanceBefore + " / " + lastLoadCounter + " / " + lastLoadTime;
    }

    /**
     * When tryOnlyOnce is false, loading repeats until the result differs from balanceBefore or
     * about 8 seconds pass.
     */
    public void loadBalanceAfter(boolean tryOnlyOnce) {
        balanceAfter = reloadAccountBalance(tryOnlyOnce, balanceBefore);
        balanceAfterDebug = balanceAfter + " / " + lastLoadCounter + " / " + lastLoadTime
            + ", tryOnlyOnce: " + tryOnlyOnce;
    }

    /**
     * Example: before "100" and after "150" give "[amount: 50, newBalance: 150, oldBalance: 100]".
     * If after is "N/A", the result is "[amount: N/A, newBalance: N/A, oldBalance: 100]".
     */
    public String getBalanceDiff() {
        String s = "";

        long ba = 0, bb = 0;
        boolean oka = false, okb = false;

        s += ", newBalance: ";

        try {
            ba = Long.parseLong(balanceAfter);
            oka = true;
            s += ba;
        } catch (Throwable t) {
            s += "N/A";
        }

        s += ", oldBalance: ";

        try {
            bb = Long.parseLong(balanceBefore);
            okb = true;
            s += bb;
        } catch (Throwable t) {
            s += "N/A";
        }

        return "[amount: "
            + (!oka || !okb ? "N/A" : (ba - bb) + "")
            + s + "]";
    }

    public String getOldBalanceOnly() {
        String s = "";

        s += "oldBalance: ";

        try {
            long bb = Long.parseLong(balanceBefore);
            s += bb;
        } catch (Throwable t) {
            s += "N/A";
        }

        return "[" + s + "]";
    }

    /**
     * Same readings in another layout. For example, before 100 and after 150 give "[balance: 150]
     * [amount: 50, oldBalance: 100]".
     */
    public String getBalanceXXDiff() {

        long ba = 0, bb = 0;

        String bas = "";
        String bbs = "";

        bas += "";
        boolean oka = false;
        try {
            ba = Long.parseLong(balanceAfter);
            oka = true;
            bas += ba;
        } catch (Throwable t) {
            bas += "N/A";
        }

        boolean okb = false;
        try {
            bb = Long.parseLong(balanceBefore);
            okb = true;
            bbs += bb;
        } catch (Throwable t) {
            bbs += "N/A";
        }

        return "[balance: " + bas + "]"
            + " [amount: "
            + (!oka || !okb ? "N/A" : (ba - bb) + "")
            + ", oldBalance: " + bbs + "]";
    }

    private String reloadAccountBalance(boolean tryOnlyOnce, String expectedBalance) {
        String s = reloadAccountBalanceImpl(tryOnlyOnce, expectedBalance);

        // The objects from the last pass are copied to final locals so the runnable can capture
        // them. The calling thread then waits until the model and profile view are updated on the
        // UI thread.
        if (lastLoadedBalanceInfo != null || lastLoadedCorpLimits != null) {
            final LocalAccountBalanceInfo fbalanceInfo = lastLoadedBalanceInfo;
            final LocalCorpLimitsSummary fcorpLimits = lastLoadedCorpLimits;

            U.postToUIThreadAndWait(new RunnableX() {
                @Override
                public void runx() {
                    singletonsHolder.model.getLoggedUserInfo().setBalanceInfo(fbalanceInfo);
                    singletonsHolder.model.getLoggedUserInfo().setCorpLimits(fcorpLimits);
                    singletonsHolder.activityProxy.updateProfileInfo();
                }
            });
        }

        return s;
    }

    // Polls the balance until it differs from the expected one or a timeout elapses
    private String reloadAccountBalanceImpl(boolean tryOnlyOnce, String expectedBalance) {
        // The counter restarts at zero for each call, so after the loop it holds the number of
        // loads attempted in this call.
        lastLoadCounter = 0;
        long start = SystemClock.elapsedRealtime();
        String balance = BALANCE_ERROR;

        // Any Throwable from a load ends polling quietly. The last balance assigned is returned,
        // which is BALANCE_ERROR if the first load failed.
        try {
            do {
                ++lastLoadCounter;
                // Cleared on each pass so that a pass which throws leaves null, and
                // reloadAccountBalance does not push objects from an earlier pass.
                lastLoadedBalanceInfo = null;
                lastLoadedCorpLimits = null;

                if (DevConstants.isCorporateAccount) {
                    lastLoadedCorpLimits = proxy.proxiLoadCorporateProfile();
                    balance = lastLoadedCorpLimits.getDailyLimit() + "";
                } else {
                    lastLoadedBalanceInfo = proxy.proxiGetAccountBalance();
                    balance = lastLoadedBalanceInfo.getBalanceDebugInfo();
                }

                if (tryOnlyOnce) {
                    break;
                }
                // With a null expectedBalance, this check is false, but the next one then stops
                // the loop, because balance.equals(null) is false.
                if (BALANCE_ERROR.equals(expectedBalance)) {
                    break;
                }
                if (!balance.equals(expectedBalance)) {
                    break;
                }
                // With 500 ms sleeps, this check allows roughly 16 loads, fewer when each load
                // itself takes time.
                if (SystemClock.elapsedRealtime() - start > 8000) {
                    break;
                }
                U.sleep(500);
            } while (true);
        } catch(Throwable t) {
        }
        lastLoadTime = SystemClock.elapsedRealtime() - start;
        return balance;
    }

}
