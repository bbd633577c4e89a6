package com.o2o.hkday.helper;

import android.content.Context;

import java.util.Map;

/**
 * Resolves string ids per group through a map from base id to replacement id that a subclass
 * supplies.
 */
public abstract class StringProxy {
    private final Context context;
    private final String group;

    public StringProxy(Context c, String group) {
        this.context = c;
        this.group = group;
    }

    // Falls back to the base id when the group has no replacement for it
    public int getId(int id) {
        if (getMapping(group) == null) return id;

        // getMapping is called twice, so it must return the same map for the same group.
        Integer i = getMapping(group).get(id);
        if (i == null) return id;
        return i;
    }

    public String getString(int id, String... args) {
        return context.getString(getId(id), (Object[]) args);
    }

    protected abstract Map<Integer, Integer> getMapping(String group);
}
