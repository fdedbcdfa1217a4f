/*
 * Immutable payment result built through one of two constructors; the three-argument form sets
 * extension to an empty string rather than null.
 */
package com.lantero.common.data;

/**
 * What a finished payment reports to the game.
 */
public class IPayInfo {
    private final String productId;
    private final String cpOrderId;
    /**
     * Has no getter; only toString exposes it.
     */
    private final String productName;
    private final String extension;

    public IPayInfo(String productId, String cpOrderId, String productName) {
        this(productId, cpOrderId, productName, "");
    }

    public IPayInfo(String productId, String cpOrderId, String productName, String extension) {
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.productName = productName;
        this.extension = extension;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public String toString() {
        // Every field goes in, and a null value prints as null inside the quotes.
        return "IPayInfo{productId='" + productId + "', cpOrderId='" + cpOrderId
                + "', productName='" + productName + "', extension='" + extension + "'}";
    }
}
