/*
 * Converts a PINInfoListBean's PIN list into LocalPaymentInstrumentInfo objects once, at
 * construction, and answers count queries from that fixed list. The static extract treats a null
 * list, or a list holding only null, as empty and skips null entries elsewhere, so the resulting
 * list never contains null.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.PINInfoBean;
import com.garnovan.easytaxi.services.mappmodel.client.PINInfoListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder for list of PaymentInstruments
 */
public class LocalPaymentInstrumentsSummary {

  /**
   * List of PaymentInstruments of this user
   */
  public final List<LocalPaymentInstrumentInfo> instruments;

  public LocalPaymentInstrumentsSummary(PINInfoListBean pinInfoListBean) {
    instruments = extract(pinInfoListBean.getPinList());
  }

  public int getNumberOfPaymentInstruments() {
    return instruments.size();
  }

  public boolean hasRegisteredPaymentInstrument() {
    return instruments.size() > 0;
  }

  public static List<LocalPaymentInstrumentInfo> extract(List<PINInfoBean> beans) {
    List<LocalPaymentInstrumentInfo> list = new ArrayList<LocalPaymentInstrumentInfo>();
    if (beans == null) {
      return list;
    } else if (beans.size() == 1 && beans.get(0) == null) {
      // a single null element is treated as an empty list
      return list;
    }
    for (int i = 0; i < beans.size(); i++) {
      PINInfoBean bean = beans.get(i);
      // A null among other entries is passed with a new Throwable to L.warn and skipped; for
      // example, [a, null, b] yields two items.
      if (bean == null) {
        L.warn("(o == null)", new Throwable());
        continue;
      }
      list.add(new LocalPaymentInstrumentInfo(bean));
    }
    return list;
  }

}
