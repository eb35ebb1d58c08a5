/*
 * Plain holder with no logic: the game fills money, productName and cpOrderId, and transactionId
 * and channelProduct stay null until the order reply sets them.
 */
package com.landeza.sdk.bean.param;

/**
 * One payment: money in yuan ("6.5"), what is bought and the game's own order id; the order reply fills transactionId and channelProduct.
 */
public class PayParamBean {

    /**
     * Kept as text and never parsed here, so whatever string the game passes travels on unchanged,
     * e.g. "6.50" stays "6.50".
     */
    private String money;
    private String productName;
    private String cpOrderId;
    /**
     * Separate from cpOrderId: this id comes from the order reply, the other from the game.
     */
    private String transactionId;
    private String channelProduct;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getChannelProduct() {
        return channelProduct;
    }

    public void setChannelProduct(String channelProduct) {
        this.channelProduct = channelProduct;
    }
}
