/*
 * Lists the three states of a product. getNames returns their constant names in declaration order:
 * NEW, OPENED, USED.
 */
package com.gitlab.obverio.cebula.expirydate.model;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum ProductStatus {

    NEW,


    OPENED,

    USED;

    public static List<String> getNames() {
        return Arrays.stream(ProductStatus.values())
                .map(ProductStatus::name)
                .collect(Collectors.toList());
    }
}
