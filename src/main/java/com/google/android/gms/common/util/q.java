/*
 * Escapes the characters JSON needs escaped inside strings, and compares JSON values by structure
 * rather than by identity. The escaping method walks the matches of the character-class pattern
 * and rebuilds the string only once a match turns up. The comparison method recurses through
 * nested JSONObject and JSONArray values and hands every other pair to equals.
 */
package com.google.android.gms.common.util;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class q {
    // Matches a backslash followed by any character.
    private static final Pattern a = Pattern.compile("\\\\.");
    // Characters that have to be escaped inside a JSON string.
    private static final Pattern b = Pattern.compile("[\\\\\"/\b\f\n\r\t]");

    public static String a(String input) {
        StringBuffer result;
        String escapedChar;
        // TextUtils.isEmpty is also true for null, so null and empty strings come back unchanged.
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        Matcher matcher = b.matcher(input);
        // The buffer is allocated only at the first match; if nothing matches it stays null and
        // the original string object is returned.
        StringBuffer result2 = null;
        while (matcher.find()) {
            if (result2 == null) {
                result = new StringBuffer();
            } else {
                result = result2;
            }
            switch (matcher.group().charAt(0)) {
                case 8:
                    escapedChar = "\\\\b";
                    break;
                case '\t':
                    escapedChar = "\\\\t";
                    break;
                case '\n':
                    escapedChar = "\\\\n";
                    break;
                case '\f':
                    escapedChar = "\\\\f";
                    break;
                case '\r':
                    escapedChar = "\\\\r";
                    break;
                case '\"':
                    escapedChar = "\\\\\\\"";
                    break;
                case '/':
                    escapedChar = "\\\\/";
                    break;
                case '\\':
                    escapedChar = "\\\\\\\\";
                    break;
                default:
                    result2 = result;
                    continue;
            }
            // appendReplacement reads a backslash as an escape, so each replacement doubles it;
            // the net output is one backslash plus the character, so the input a"b comes out as
            // a\"b and a tab becomes a backslash followed by t.
            matcher.appendReplacement(result, escapedChar);
            result2 = result;
        }
        if (result2 == null) {
            return input;
        }
        // Appends the text after the last match, without which everything past the final escaped
        // character would be lost.
        matcher.appendTail(result2);
        return result2.toString();
    }

    public static boolean a(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        // Objects need equal sizes and, for each key of the first, the same key in the second with
        // a recursively equal value; with equal sizes this makes the key sets identical, and key
        // order is ignored.
        if ((o1 instanceof JSONObject) && (o2 instanceof JSONObject)) {
            JSONObject jsonObject1 = (JSONObject) o1;
            JSONObject jsonObject2 = (JSONObject) o2;
            if (jsonObject1.length() != jsonObject2.length()) {
                return false;
            }
            Iterator<String> it = jsonObject1.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (!jsonObject2.has(key)) {
                    return false;
                }
                try {
                    if (!a(jsonObject1.get(key), jsonObject2.get(key))) {
                        return false;
                    }
                } catch (JSONException e) {
                    // A failed lookup counts as inequality instead of propagating.
                    return false;
                }
            }
            return true;
        } else if (!(o1 instanceof JSONArray) || !(o2 instanceof JSONArray)) {
            // Mixed pairs, such as an object against an array, and all scalars go to equals, so
            // Integer 1 and Long 1 count as different.
            return o1.equals(o2);
        } else {
            JSONArray jsonArray1 = (JSONArray) o1;
            JSONArray jsonArray2 = (JSONArray) o2;
            if (jsonArray1.length() != jsonArray2.length()) {
                return false;
            }
            // Arrays compare index by index, so [1,2] and [2,1] are unequal.
            for (int i = 0; i < jsonArray1.length(); i++) {
                try {
                    if (!a(jsonArray1.get(i), jsonArray2.get(i))) {
                        return false;
                    }
                } catch (JSONException e) {
                    return false;
                }
            }
            return true;
        }
    }
}
