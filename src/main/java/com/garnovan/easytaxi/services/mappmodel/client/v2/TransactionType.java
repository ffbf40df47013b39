/*
 * Lists the sixteen kinds a TransactionBean stores in its transactionType field; Enum.valueOf
 * matches these names exactly.
 */
package com.garnovan.easytaxi.services.mappmodel.client.v2;

public enum TransactionType
{
    E_PAYMENT, CASH_PAYMENT, EXTERNAL_PAYMENT, ORDER_FEE, FEE, PENALTY, TOPUP_VOUCHER, TOPUP_CARD, TOPUP_CASH, TOPUP_BONUS, TOPUP_BANK_TRANSFER, TOPUP_VIRTUAL_CURRENCY, TOPUP_WALLET, TOPUP_GIFT, REFFERAL_BONUS, MASTERCARD_BONUS
}
