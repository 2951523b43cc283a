/*
 * Lazily creates one shared Collator for the default locale at PRIMARY strength, which ignores
 * case and accent differences when names are compared.
 */
package com.gitlab.obverio.cebula.expirydate.model;

import java.text.Collator;

class CollatorProvider {
    private static Collator collator;

    public static Collator provide() {
        if (collator == null) {
            collator = Collator.getInstance();
            collator.setStrength(Collator.PRIMARY);
        }
        return collator;
    }
}
