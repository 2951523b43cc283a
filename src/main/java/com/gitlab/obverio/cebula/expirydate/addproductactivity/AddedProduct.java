/*
 * An immutable Serializable record carrying the submitted form values back to the caller as an
 * intent extra. The barcode is null when the user declined to move it from another product.
 */
package com.gitlab.obverio.cebula.expirydate.addproductactivity;

import java.io.Serializable;
import java.util.Date;

public class AddedProduct implements Serializable {
    private final String name;
    private final Date expiryDate;
    private final int daysFreshAfterOpen;
    private final String barcode;

    /**
     * Package-private, so only classes in this package can create it.
     */
    AddedProduct(String name, Date expiryDate, int freshDays, String barcode) {
        this.name = name;
        this.expiryDate = expiryDate;
        daysFreshAfterOpen = freshDays;
        this.barcode = barcode;
    }

    public String getName() {
        return name;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public int getDaysFreshAfterOpen() {
        return daysFreshAfterOpen;
    }

    public String getBarcode() {
        return barcode;
    }
}
