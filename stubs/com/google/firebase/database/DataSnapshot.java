// Stand-in for Firebase Realtime Database's DataSnapshot (not served here): one node of the
// stand-in's in-memory tree, given as Map/List/String/Long/Double/Boolean/null.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Children come in key order (integer keys first, numerically), or, for an orderByChild query,
 * by that child's value: missing first, then false, true, numbers, strings, objects; ties by key.
 */
public class DataSnapshot {

    private final String key;
    // The node as org.json parsed it, null when absent.
    private final Object node;
    private final String orderBy;

    DataSnapshot(String key, Object node, String orderBy) {
        this.key = key;
        this.node = node;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    /** A fresh copy of the node; an ordered object or array keeps the sorted order. */
    public Object getValue() {
        if (orderBy != null && node instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (DataSnapshot child : getChildren()) {
                list.add(child.getValue());
            }
            return list;
        }
        if (orderBy != null && node instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (DataSnapshot child : getChildren()) {
                map.put(child.key, child.getValue());
            }
            return map;
        }
        return toJava(node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        if (node instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) node).keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
        } else if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                keys.add(String.valueOf(i));
            }
        }
        for (String childKey : keys) {
            Object child = childNode(node, childKey);
            if (child != null) {
                children.add(new DataSnapshot(childKey, child, null));
            }
        }
        Collections.sort(children, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                int byValue = orderBy == null ? 0 : compareValues(childNode(a.node, orderBy), childNode(b.node, orderBy));
                return byValue != 0 ? byValue : compareKeys(a.key, b.key);
            }
        });
        return children;
    }

    /** The child of an org.json node under a key ("0", "1", ... in an array), null when absent. */
    static Object childNode(Object node, String key) {
        Object child = null;
        if (node instanceof JSONObject) {
            child = ((JSONObject) node).opt(key);
        } else if (node instanceof JSONArray) {
            Integer index = asIndex(key);
            child = index == null ? null : ((JSONArray) node).opt(index);
        }
        return child == JSONObject.NULL ? null : child;
    }

    /**
     * An object is always a Map here, even with keys "0", "1", ...; Firebase itself returns such a
     * mostly integer-keyed node as a List.
     */
    private static Object toJava(Object node) {
        if (node instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) node).keys(); it.hasNext(); ) {
                String childKey = it.next();
                map.put(childKey, toJava(((JSONObject) node).opt(childKey)));
            }
            return map;
        }
        if (node instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) node).length(); i++) {
                list.add(toJava(((JSONArray) node).opt(i)));
            }
            return list;
        }
        if (node instanceof Integer || node instanceof Long) {
            return ((Number) node).longValue();
        }
        if (node instanceof Number) {
            return ((Number) node).doubleValue();
        }
        return node == JSONObject.NULL ? null : node;
    }

    private static Integer asIndex(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int compareKeys(String a, String b) {
        Integer x = asIndex(a);
        Integer y = asIndex(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
