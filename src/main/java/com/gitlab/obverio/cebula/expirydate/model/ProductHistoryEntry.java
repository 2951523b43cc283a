/*
 * Records one status event for a product: its UUID, its name and fresh days at that moment, the
 * time of the event and the status reached. The three factories copy these values from an
 * ExpiryProduct and stamp the current time; they differ only in the status. After creation only
 * the name can change, when a template is renamed.
 */
package com.gitlab.obverio.cebula.expirydate.model;

import java.util.Date;
import java.util.UUID;

public class ProductHistoryEntry {

    /**
     * Links the entry to its product. Removing a product from ExpiryProducts leaves its entries in
     * the log.
     */
    private final UUID expiryProductUUID;
    private String name;
    /**
     * Stored with the name because template renames match entries on both values.
     */
    private final int freshAfterOpenedDays;
    private final Date date;
    private final ProductStatus productStatus;

    public ProductHistoryEntry(UUID expiryProductUUID, String name, int freshAfterOpenedDays, Date date, ProductStatus productStatus) {
        this.expiryProductUUID = expiryProductUUID;
        this.name = name;
        this.freshAfterOpenedDays = freshAfterOpenedDays;
        this.date = date;
        this.productStatus = productStatus;
    }

    /**
     * Package-private and used when a product is first added; the other two factories are public.
     */
    static ProductHistoryEntry newEntry(ExpiryProduct expiryProduct) {
        return new ProductHistoryEntry(expiryProduct.getUUID(), expiryProduct.getName(), expiryProduct.getFreshDaysAfterOpen(), new Date(), ProductStatus.NEW);
    }

    public static ProductHistoryEntry openedEntry(ExpiryProduct expiryProduct) {
        return new ProductHistoryEntry(expiryProduct.getUUID(), expiryProduct.getName(), expiryProduct.getFreshDaysAfterOpen(), new Date(), ProductStatus.OPENED);
    }

    public static ProductHistoryEntry usedEntry(ExpiryProduct expiryProduct) {
        return new ProductHistoryEntry(expiryProduct.getUUID(), expiryProduct.getName(), expiryProduct.getFreshDaysAfterOpen(), new Date(), ProductStatus.USED);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getFreshAfterOpenedDays() {
        return freshAfterOpenedDays;
    }

    public Date getDate() {
        return date;
    }

    public ProductStatus getProductStatus() {
        return productStatus;
    }

    public UUID getExpiryProductUUID() {
        return expiryProductUUID;
    }
}
