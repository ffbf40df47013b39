/*
 * Screen with a single scan button that asks the main activity to start a proxy activity under the
 * QR-scan request code, registering this screen as the processor of the delayed request that
 * follows. When notified, it hands the request to the shared deep-link handling.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.account;

import android.view.View;
import android.widget.Button;

import com.garnovan.taxi.android.customer.ux1.ExternalDelayedRequestProcessor;
import com.garnovan.taxi.android.customer.ux1.MainActivityTmp;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;
import com.garnovan.taxi.android.customer.ux1.Constants;

public class ScanQRCodeScreen extends AbstractUXScreen implements ExternalDelayedRequestProcessor {
    private Button buttonScan;

    public ScanQRCodeScreen(SingletonsHolder singletonsHolder, Object data1) {
        super(singletonsHolder, R.layout.screen_scan_qr_code);
    }

    @Override
    protected void createView() {
        super.createView();
        setScreenTitle(R.string.screen_scan_qr_code__title_allcaps);

        buttonScan = (Button) findById(R.id.buttonScan);
        buttonScan.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            implonClick(v);
        }
    };

    private void implonClick(View v) {
        if (v == buttonScan) {
            doScan();
        }
    }

    private void doScan() {
        // Passes this screen as the ExternalDelayedRequestProcessor tied to the scan request code.
        MainActivityTmp.getInstance().startProxyActivityForResult(Constants.request_code_scan_qr_code, this);
    }

    @Override
    public void onNewExternalDelayedRequest() {
        // Adds no scan-specific handling; the pending request goes to the generic deep-link
        // processing with this screen's singletons.
        U.processExternalDelayedRequest_for_DeepLink(singletonsHolder);
    }
}
