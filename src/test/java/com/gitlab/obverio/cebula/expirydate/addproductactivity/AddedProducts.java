package com.gitlab.obverio.cebula.expirydate.addproductactivity;

import com.gitlab.obverio.cebula.expirydate.model.ModelManager;

import java.util.Date;
import java.util.UUID;

/**
 * Adds a product the way ExpiryDatesFragment does with AddProductActivity's result.
 */
public final class AddedProducts {
    public static UUID add(String name, Date expiryDate, int freshDays, String barcode) {
        // This uses the same model call, and returns the same UUID, as the fragment does with an
        // activity's result, without starting the activity.
        return ModelManager.addProduct(new AddedProduct(name, expiryDate, freshDays, barcode));
    }
}
