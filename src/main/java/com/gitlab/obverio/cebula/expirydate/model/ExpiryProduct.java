/*
 * Models one stocked product with its expiry date and open status. The date given at creation is
 * kept as originalExpiryDate. Opening the product may pull the current expiry date earlier, to
 * midnight a set number of days from now, and marking it new again restores the original date.
 * Each instance gets a random UUID that the stores use to find it.
 */
package com.gitlab.obverio.cebula.expirydate.model;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ExpiryProduct {

    /**
     * Assigned once at construction. Lookups and removals in ExpiryProducts match on this value
     * rather than on the name.
     */
    private final UUID uuid = UUID.randomUUID();
    private String name;
    private Date expiryDate;
    private final Date originalExpiryDate;
    private final int freshDaysAfterOpen;
    private ProductStatus productStatus;
    private final String barcode;

    ExpiryProduct(String name, Date expiryDate, int freshDaysAfterOpen, String barcode) {
        this.name = name;
        this.expiryDate = expiryDate;
        this.originalExpiryDate = expiryDate;
        this.freshDaysAfterOpen = freshDaysAfterOpen;
        this.productStatus = ProductStatus.NEW;
        this.barcode = barcode;
    }

    public ProductStatus getProductStatus() {
        return productStatus;
    }

    public void setStatusToNew() {
        this.productStatus = ProductStatus.NEW;
        this.expiryDate = this.originalExpiryDate;
    }

    public void setStatusToOpened() {
        this.productStatus = ProductStatus.OPENED;
        calculateNewExpiryDate();
    }

    /**
     * Example: with freshDaysAfterOpen 3, the candidate is midnight three days from today. It
     * replaces the date only if it is earlier than originalExpiryDate, so a product whose original
     * date is tomorrow keeps that date. Opening therefore never pushes the date past the original.
     */
    private void calculateNewExpiryDate() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DAY_OF_MONTH, freshDaysAfterOpen);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        Date newDate = c.getTime();

        if (newDate.before(this.originalExpiryDate)) {
            this.expiryDate = newDate;
        }
    }

    public int getFreshDaysAfterOpen() {
        return freshDaysAfterOpen;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    public String getBarcode() {
        return barcode;
    }
}
