/*
 * A single text key/value pair for form requests, plus a helper that turns a map into such pairs.
 */
package com.netease.cbgbase.net.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FieldEntity extends Entity {

    public String key;
    public String value;

    public FieldEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static List<FieldEntity> fromMap(Map<String, String> params) {
        // Both branches create an empty list, so a null map yields an empty list rather than null.
        List<FieldEntity> fields = params == null ? new ArrayList<FieldEntity>() : new ArrayList<FieldEntity>();
        if (params != null) {
            // Pairs follow the map's own iteration order.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                fields.add(new FieldEntity(entry.getKey(), entry.getValue()));
            }
        }
        return fields;
    }

}
