/*
 * One transaction row in a list that can also hold TransactionsHeader items through their shared
 * base class. All values are strings set by the constructor.
 */
package com.draranor.mamabunz.Model;

public class Transaction extends TransactionsRVItems {

    private String title,branchTitle,date,points,transactionid,amount,type,invoice;

    /**
     * The no-argument constructor leaves every field null.
     */
    public Transaction(){

    }

    /**
     * transactionid comes before points here, unlike the field order. Since every parameter is a
     * String, a swapped argument still compiles, so callers must follow this order.
     */
    public Transaction(String title,String branchTitle, String date,String transactionid, String points,String amount,String type,String invoice) {
        this.title=title;
        this.branchTitle=branchTitle;
        this.date=date;
        this.transactionid=transactionid;
        this.points=points;
        this.amount=amount;
        this.type=type;
        this.invoice=invoice;

    }

    public String getPoints() {
        return points;
    }

    public String getAmount() {
        return amount;
    }

    public String gettitle() {
        return title;
    }

    public String getbranchTitle() {
        return branchTitle;
    }

    public String getdate() {
        return date;
    }

    public String gettransactionid() {
        return transactionid;
    }

    public String getinvoice(){
        return invoice;
    }

    public String getType(){
        return type;
    }

}
