/*
 * Refreshes the logged-in user's payment instruments, balance and minimum required balance before
 * an order, then loads a history pack of the pre-order-check type. Each update step fetches from
 * the backend on the task's thread, then posts the model write to the UI thread and waits. Because
 * of that wait, each write finishes before the next step starts. For corporate accounts the three
 * update steps return at once and only the pack is loaded.
 */
package com.garnovan.taxi.android.customer.ux1.tasks.impl;

import com.garnovan.core.lib.utils.DevConstants;
import com.garnovan.core.lib.utils.RunnableX;
import com.garnovan.easytaxi.services.mappmodel.client.CustomerInfoBean;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.utils.LocalHistoryPackHelper;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.customer.core_impl.model.LocalAccountBalanceInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalHistoryPack;
import com.garnovan.taxi.customer.core_impl.model.LocalPaymentInstrumentsSummary;

class Task_update_profile_info_for_pre_order_check extends Task_abstract_base<LocalHistoryPack> {

    public Task_update_profile_info_for_pre_order_check(SingletonsHolder singletonsHolder, IFinishTaskCallback<LocalHistoryPack> finishTaskCallback) {
        super(singletonsHolder, R.string.progress_dialog_default_message, finishTaskCallback);
    }

    @Override
    protected LocalHistoryPack runTask() throws Exception {

        // The steps run in this fixed order, and each blocks until its UI-thread write is done. An
        // exception from any backend call skips the remaining steps and the pack load.
        updateNumberOfPaymentInstruments();
        updateBalanceInfo();
        updateMinAvailableBalance();

        return LocalHistoryPackHelper.loadPack(LocalHistoryPack.TYPE_PRE_ORDER_CHECK, proxy);
    }

    private void updateNumberOfPaymentInstruments() {

        if (DevConstants.isCorporateAccount) { // $codepro.audit.disable | constantConditions
            return;
        }

        // Fetched off the UI thread; the final local lets the posted runnable read it.
        final LocalPaymentInstrumentsSummary paymentsInfo = proxy.getPaymentInstrumentsSummary();

        U.postToUIThreadAndWait(new RunnableX() {

            @Override
            public void runx() {
                model.getLoggedUserInfo().setPaymentInstruments(paymentsInfo.instruments);
            }
        });
    }

    private void updateBalanceInfo() {
        if (DevConstants.isCorporateAccount) { // $codepro.audit.disable | constantConditions
            return;
        }

        // Only the fetch runs on the task thread; the model write and the profile refresh happen
        // together on the UI thread.
        final LocalAccountBalanceInfo fbalanceInfo = proxy.proxiGetAccountBalance();

        U.postToUIThreadAndWait(new RunnableX() {
            @Override
            public void runx() {
                model.getLoggedUserInfo().setBalanceInfo(fbalanceInfo);
                // Both this step and the minimum-balance step call updateProfileInfo, so a
                // non-corporate run refreshes the profile display twice.
                singletonsHolder.activityProxy.updateProfileInfo();
            }
        });
    }

    private void updateMinAvailableBalance() {
        if (DevConstants.isCorporateAccount) { // $codepro.audit.disable | constantConditions
            return;
        }

        final CustomerInfoBean bean = proxy.proxiGetProfile();

        // A null minimum from the profile becomes 0. The null check comes before the unboxing, so
        // a missing value cannot throw here.
        final long requiredAvailableBalance = bean.getMinAvailableBalance() != null ? bean.getMinAvailableBalance() : 0;

        U.postToUIThreadAndWait(new RunnableX() {
            @Override
            public void runx() {
                model.getLoggedUserInfo().setRequiredAvailableBalance(requiredAvailableBalance);
                singletonsHolder.activityProxy.updateProfileInfo();
            }
        });
    }
}
