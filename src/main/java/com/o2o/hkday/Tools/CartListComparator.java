package com.o2o.hkday.Tools;

import com.o2o.hkday.model.Items;

import java.util.Comparator;

/**
 * Comparator of the shopping cart items based on the vendor_id.
 */
public class CartListComparator implements Comparator<Items>{
    @Override
    public int compare(Items o1, Items o2) {
        // Orders items by vendor id only. Equal ids compare as 0, so a stable sort keeps the cart
        // order within each vendor. A null id on o1 throws NullPointerException.
        int result = o1.get_vendor_id().compareTo(o2.get_vendor_id());
        return result;
    }
}
