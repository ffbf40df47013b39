/*
 * Wraps a TransactionBean, checking at construction that it has a creation stamp and mapping its
 * external type string to a local integer type code; the other getters read straight from the
 * bean. The static extract converts an array one item at a time without catching errors, so a bean
 * lacking a stamp aborts the whole conversion with the constructor's RuntimeException.
 */
package com.garnovan.taxi.customer.core_impl.model;

import com.garnovan.core.lib.utils.L;
import com.garnovan.easytaxi.services.mappmodel.client.v2.TransactionBean;
import com.garnovan.easytaxi.services.mappmodel.client.v2.TransactionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable value holder for transaction info
 */
public class LocalTransactionInfo {

  private final TransactionBean data;
  public final long createTimeGMT;
  public final int transactionType;

  /**
   * The stamp is checked before being unboxed into the long field; without the check a null would
   * fail with a NullPointerException instead of this message naming the bean.
   */
  public LocalTransactionInfo(TransactionBean data) {
    this.data = data;
    if (this.data.getStamp_create_at_gmt() == null) {
      throw new RuntimeException("data.getStamp_create_at_gmt() == null for [" + this.data + "]");
    }
    this.createTimeGMT = this.data.getStamp_create_at_gmt();
    this.transactionType = extractLocalTransctionType(data.getTransactionTypeExt(), data);
  }

  public String getId() {
    return data.getId();
  }

  public long getAmount() {
    return data.getAmount();
  }

  public long getCreateTimeGMT() {
    return createTimeGMT;
  }

  public String getAdvertisingInfo() {
    return data.getAdvertisingInfo();
  }

  public String getIssuerUrl() {
    return data.getIssuerUrl();
  }

  public String getIssuerLogoUrl() {
    return data.getIssuerLogoUrl();
  }

  public String getDescription() {
    return data.getDescription();
  }

  /**
   * Matches the string against each TransactionType constant's toString in turn; a null or
   * unlisted value matches none, since equals with a null argument is false. In that case the
   * string and bean go to L.warn and TRANSACTION_TYPE_UNKNOWN is returned.
   */
  public static int extractLocalTransctionType(String transctionType, TransactionBean data) {
    if (TransactionType.TOPUP_VOUCHER.toString().equals(transctionType)) {
      return ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_VOUCHER;
    } else if (TransactionType.TOPUP_CARD.toString().equals(transctionType)) {
      return ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_CARD;
    } else if (TransactionType.TOPUP_BONUS.toString().equals(transctionType)) {
      return ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_BONUS;
    } else if (TransactionType.TOPUP_GIFT.toString().equals(transctionType)) {
      return ServiceConstantsCore.TRANSACTION_TYPE_TOPUP_GIFT;
    } else if (TransactionType.MASTERCARD_BONUS.toString().equals(transctionType)) {
      return ServiceConstantsCore.TRANSACTION_TYPE_MASTERCARD_BONUS;
    } else if (TransactionType.REFFERAL_BONUS.toString().equals(transctionType)) {
      return ServiceConstantsCore.TRANSACTION_TYPE_REFFERAL_BONUS;
    } else if (TransactionType.ORDER_FEE.toString().equals(transctionType)) {
      return ServiceConstantsCore.TRANSACTION_TYPE_ORDER_FEE;
    } else if (TransactionType.PENALTY.toString().equals(transctionType)) {
      return ServiceConstantsCore.TRANSACTION_TYPE_PENALTY;
    }
    L.warn(" ** unexpected extractLocalTransctionType [" + transctionType + "] [" + data + "]");
    return ServiceConstantsCore.TRANSACTION_TYPE_UNKNOWN;
  }

  @Override
  public String toString() {
    return "LocalTransactionInfo [" + data.getTransactionTypeExt() + ", id: " + getId() + ", amount: " + getAmount() + "]";
  }

  /**
   * A null array throws on its length, and a null element throws inside the constructor; the
   * result keeps the array's order.
   */
  public static List<LocalTransactionInfo> extract(TransactionBean[] transactionBeans) {
    List<LocalTransactionInfo> list = new ArrayList<LocalTransactionInfo>();
    for (int i = 0; i < transactionBeans.length; i++) {
      list.add(new LocalTransactionInfo(transactionBeans[i]));
    }
    return list;
  }

}
