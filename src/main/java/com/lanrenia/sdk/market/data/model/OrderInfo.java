/*
 * Mutable order record the game fills before paying. price, exchangeRate and currencyCode can be
 * set but have no getters here, and count has a getter but no setter, so it starts at 0. toString
 * prints every field, including those without getters.
 */
package com.lanrenia.sdk.market.data.model;

/**
 * The game's order. amount is in fen (1/100 yuan).
 */
public class OrderInfo {
    private String cpOrderID;
    private String productID;
    private String productName;
    private String productDesc;
    /**
     * Whole fen: 600 means 6 yuan, and the int range caps an order at 2147483647 fen, about 21.47
     * million yuan.
     */
    private int amount;
    /**
     * Kept apart from amount and not derived from it; nothing in this class keeps the two
     * consistent.
     */
    private double price;
    private int count;
    private int exchangeRate;
    private String currencyCode;
    private String extrasParams;

    public String getCPOrderID() {
        return cpOrderID;
    }

    public void setCPOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getCount() {
        return count;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Stored and returned as given; this class does not parse it.
     */
    public String getExtrasParams() {
        return extrasParams;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    @Override
    public String toString() {
        return "OrderInfo{cpOrderID='" + cpOrderID + "', productID='" + productID
                + "', productName='" + productName + "', productDesc='" + productDesc
                + "', amount=" + amount + ", price=" + price + ", count=" + count
                + ", exchangeRate=" + exchangeRate + ", currencyCode='" + currencyCode
                + "', extrasParams='" + extrasParams + "'}";
    }
}
