/*
 * Pairs one AggTransactionBean with a list of TransactionBean entries as a single mutable report.
 */
package com.garnovan.easytaxi.services.mappmodel.client.v2;

import com.garnovan.easytaxi.services.customer.v2.AggTransactionBean;

import java.util.List;

public class TransactionReportBean
{
    private AggTransactionBean      aggTransaction;
    /**
     * The list reference is stored and returned as is, so callers that add to it or clear it
     * change this report. It is null when unset.
     */
    private List<TransactionBean>   transactions;

    public TransactionReportBean()
    {
    }

    public TransactionReportBean(AggTransactionBean aggTransaction, List<TransactionBean> transactions)
    {
        super();
        this.aggTransaction = aggTransaction;
        this.transactions = transactions;
    }

    public AggTransactionBean getAggTransaction()
    {
        return aggTransaction;
    }

    public List<TransactionBean> getTransactions()
    {
        return transactions;
    }

    public void setAggTransaction(AggTransactionBean aggTransaction)
    {
        this.aggTransaction = aggTransaction;
    }

    public void setTransactions(List<TransactionBean> transactions)
    {
        this.transactions = transactions;
    }

    /**
     * Concatenation prints the list through its toString, which for standard lists joins each
     * TransactionBean's own toString.
     */
    public String toString()
    {
        return "TransactionReportBean [aggTransaction=" + aggTransaction + ", transactions=" + transactions + "]";
    }

}
