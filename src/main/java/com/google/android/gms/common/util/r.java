package com.google.android.gms.common.util;

import java.util.HashMap;

public final class r {
    public static void a(StringBuilder builder, HashMap<String, String> attrMap) {
        builder.append("{");
        boolean isFirst = true;
        for (String key : attrMap.keySet()) {
            if (!isFirst) {
                builder.append(",");
            } else {
                isFirst = false;
            }
            String value = attrMap.get(key);
            builder.append("\"");
            builder.append(key);
            builder.append("\":");
            if (value == null) {
                builder.append("null");
            } else {
                builder.append("\"");
                builder.append(value);
                builder.append("\"");
            }
        }
        builder.append("}");
    }
}
