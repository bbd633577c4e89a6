/*
 * Supplies a string substitution table per group: for "event" the add-to-cart label resource is
 * replaced by the event-registration string; every other group gets no mapping (null).
 */
package com.o2o.hkday.product;

import android.content.Context;

import com.o2o.hkday.R;
import com.o2o.hkday.helper.StringProxy;

import java.util.HashMap;
import java.util.Map;

public class ProductStringProxy extends StringProxy {
    private static final Map<Integer, Integer> mapping = new HashMap<Integer, Integer>();

    static {
        mapping.put(R.string.addtocart, R.string.register_event);
    }

    public ProductStringProxy(Context context, String group) {
        super(context, group);
    }

    @Override
    protected Map<Integer, Integer> getMapping(String group) {
        if ("event".equals(group)) {
            return mapping;
        } else {
            return null;
        }
    }
}
