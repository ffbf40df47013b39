package com.garnovan.easytaxi.services.customer.v2;

/**
 * Aggregate part of a transaction report (TransactionReportBean). No field of it is read by the
 * app.
 */
public class AggTransactionBean
{
}
