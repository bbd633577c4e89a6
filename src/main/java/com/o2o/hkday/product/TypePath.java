/*
 * Splits a dotted option type into its segments and gives indexed, ranged and shifted access to
 * them; a null type yields a path of length 0.
 */
package com.o2o.hkday.product;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TypePath {

    LinkedList<String> path;

    /**
     * String.split takes a regex, so the dot is escaped to split on literal dots.
     */
    public TypePath(String optionType) {
        if (optionType == null) {
            path = new LinkedList<>(Arrays.asList(new String[]{}));
        } else {
            path = new LinkedList<>(Arrays.asList(optionType.split("\\.")));
        }
    }

    private TypePath(LinkedList<String> path) {
        this.path = path;
    }

    public int length() {
        return path.size();
    }

    /**
     * Returns null instead of throwing when index is past the end, for example index 2 on a
     * two-segment path.
     */
    public String at(int index) {
        if (path.size() >= index + 1) {
            return path.get(index);
        }
        return null;
    }

    /**
     * Both ends are inclusive: on "a.b.c", range(0, 1) gives "a.b"; null if to is past the last
     * segment.
     */
    public String range(int from, int to) {
        if (from > to) {
            throw new IllegalArgumentException("from = " + from + "; to = " + to);
        } else if (path.size() >= to + 1) {
            List<String> parts = path.subList(from, to + 1);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < parts.size(); i++) {
                if (i != 0) sb.append(".");
                sb.append(parts.get(i));
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Returns a copy without the first segment; an empty path returns itself.
     */
    public TypePath shift() {
        if (path.size() == 0) {
            return this;
        } else {
            return new TypePath(new LinkedList<String>(this.path.subList(1, this.path.size())));
        }
    }


}
