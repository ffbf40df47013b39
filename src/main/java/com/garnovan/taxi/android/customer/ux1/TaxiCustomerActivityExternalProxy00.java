package com.garnovan.taxi.android.customer.ux1;

import com.garnovan.taxi.android.customer.ux1.proxy_activity.TaxiCustomerActivityExternalProxyTmp;

/**
 * Base of the external proxy activity; all behaviour comes from
 * TaxiCustomerActivityExternalProxyTmp.
 */
public class TaxiCustomerActivityExternalProxy00 extends TaxiCustomerActivityExternalProxyTmp {

}
