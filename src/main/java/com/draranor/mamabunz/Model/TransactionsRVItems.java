package com.draranor.mamabunz.Model;

/**
 * Common type so header and transaction rows can share one list; it carries no data itself.
 */
public class TransactionsRVItems {

    /* Header object holds :
    1- Total Earned points in ALL transactions.
    2- Total Redeemed points in ALL transactions.
    3- Total Cancelled / Refunded points in ALL transactions.
    */

    /* Transaction object holds :
    1- Title of point accrual / spend.
    2- Label of brand branch or any other particular machine.
    3- Date of the particular transaction.
    4- Transaction ID determining the unique of every transaction.
    5- Number of points gained or spent.
    6- Amount paid.
    7- Type of this transaction.
    8- Invoice of this transaction.
    */
}
