/*
 * Parses a type string such as "select; size:S,M,L; flag" into field type "select" and metadata
 * where size maps to [S,M,L] and flag to an empty array. Only parts after the first are trimmed.
 */
package com.o2o.hkday.product;

import java.util.HashMap;
import java.util.Map;

public class MetaOptionType {
    private String fieldType;

    private Map<String, String[]> metadata = new HashMap<>();

    public MetaOptionType(String typeString) {
        String[] metaParts = typeString.split(";");
        fieldType = metaParts[0];

        if (metaParts.length > 1) {
            for (int i = 1; i < metaParts.length; i++) {
                String[] entry = metaParts[i].trim().split(":");
                String[] valueArray;
                if (entry.length > 1) {
                    valueArray = entry[1].split(",");
                } else {
                    valueArray = new String[0];
                }
                // A repeated key overwrites the earlier entry; with "a:b:c" only "b" is kept.
                metadata.put(entry[0], valueArray);
            }
        }
    }

    public String getFieldType() {
        return fieldType;
    }

    /**
     * Returns "" when the key is absent or the index is past the end, e.g. index 3 for [S,M,L].
     */
    public String getMetadata(String key, int index) {
        String[] metaVal = metadata.get(key);
        if (metaVal != null && metaVal.length >= (index + 1)) {
            return metaVal[index];
        }
        return "";
    }

    public String[] getMetadata(String key) {
        String[] meta = metadata.get(key);
        return meta == null ? new String[0] : meta;
    }
}
