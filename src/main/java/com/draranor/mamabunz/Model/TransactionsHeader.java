/*
 * Summary row holding three transaction counts. It shares TransactionsRVItems with Transaction, so
 * one list can mix header and rows.
 */
package com.draranor.mamabunz.Model;

public class TransactionsHeader extends TransactionsRVItems {

    /**
     * Set only through the constructor; there are no setters.
     */
    private int totalEarnedTrans, totalRedeemedTrans, totalCancelledTrans;

    public TransactionsHeader(int totalEarnedTrans, int totalRedeemedTrans, int totalCancelledTrans) {
        this.totalEarnedTrans = totalEarnedTrans;
        this.totalRedeemedTrans = totalRedeemedTrans;
        this.totalCancelledTrans = totalCancelledTrans;
    }

    public int getTotalEarnedTrans() {
        return totalEarnedTrans;
    }

    public int getTotalRedeemedTrans() {
        return totalRedeemedTrans;
    }

    public int getTotalCancelledTrans() {
        return totalCancelledTrans;
    }
}
