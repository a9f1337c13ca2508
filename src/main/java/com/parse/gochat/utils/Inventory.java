package com.parse.gochat.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The in-app purchases (SKUs) the user owns, as queried from the billing store.
 */
public class Inventory {

    private final Set<String> ownedSkus;

    /**
     * @param ownedSkus the SKUs of the owned purchases; null means none
     */
    public Inventory(Collection<String> ownedSkus) {
        this.ownedSkus = ownedSkus == null
                ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(ownedSkus));
    }

    /**
     * @param sku the product id, e.g. "monster_pack" or "single_" + a monster name
     * @return true if the user owns it
     */
    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
