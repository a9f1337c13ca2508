// Stand-in for the Firebase Realtime Database client (in-memory, one tree per process).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tree nodes are null (absent), String, Long, Double, Boolean or a never-mutated
 * HashMap&lt;String, Object&gt; with at least one child; lists are kept as maps keyed "0", "1", ...
 */
final class Values {
    static final Comparator<Map.Entry<String, Object>> BY_KEY = (a, b) -> compareKeys(a.getKey(), b.getKey());

    private Values() {
    }

    /** Converts a written Java value (plain value, Map, List or bean) into a node. */
    static Object toNode(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) {
            return v;
        }
        // Whole-number doubles stay Double here, while Firebase hands them back as Long.
        if (v instanceof Double || v instanceof Float) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        Map<String, Object> out = new HashMap<>();
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) {
                // The device clock is read at write time; Firebase fills in the server's time.
                return System.currentTimeMillis();
            }
            for (Map.Entry<?, ?> e : m.entrySet()) {
                put(out, String.valueOf(e.getKey()), toNode(e.getValue()));
            }
        } else if (v instanceof List) {
            List<?> l = (List<?>) v;
            for (int i = 0; i < l.size(); i++) {
                put(out, String.valueOf(i), toNode(l.get(i)));
            }
        } else {
            // Annotations such as Exclude and PropertyName are not read here, unlike Firebase's
            // class mapper.
            try {
                for (Field f : v.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                        f.setAccessible(true);
                        put(out, f.getName(), toNode(f.get(v)));
                    }
                }
                for (Method m : v.getClass().getMethods()) { // getters win over fields of the same name
                    String name = m.getName();
                    if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                            || m.getDeclaringClass() == Object.class) {
                        continue;
                    }
                    String prop = name.startsWith("get") && name.length() > 3 ? name.substring(3)
                            : name.startsWith("is") && name.length() > 2 ? name.substring(2) : null;
                    if (prop != null) {
                        m.setAccessible(true);
                        put(out, propertyName(prop), toNode(m.invoke(v)));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to serialize " + v.getClass().getName() + ": " + e);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void put(Map<String, Object> out, String key, Object node) {
        if (node == null) {
            out.remove(key);
        } else {
            out.put(key, node);
        }
    }

    /** "MessageKey" -> "messageKey", "URL" -> "url". */
    private static String propertyName(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) {
            c[i] = Character.toLowerCase(c[i]);
        }
        return new String(c);
    }

    /** Node as the plain Java value Firebase hands out: HashMap, ArrayList, String, Long, Double, Boolean. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        List<Object> list = indexed(node);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, toPlain(list.get(i)));
            }
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : children(node).entrySet()) {
            out.put(e.getKey(), toPlain(e.getValue()));
        }
        return out;
    }

    /** The children of a map node whose keys are array indices, as a list with null holes; else null. */
    private static List<Object> indexed(Object node) {
        Map<String, Object> m = children(node);
        int max = -1;
        for (String k : m.keySet()) {
            Integer i = index(k);
            if (i == null || i < 0) {
                return null;
            }
            max = Math.max(max, i);
        }
        if (max >= 2 * m.size()) {
            return null;
        }
        List<Object> out = new ArrayList<>(Collections.nCopies(max + 1, null));
        for (Map.Entry<String, Object> e : m.entrySet()) {
            out.set(index(e.getKey()), e.getValue());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    /** Converts a node to the given type: boxed/primitive numbers, String, Boolean, Map, List or a bean. */
    static Object convert(Object node, Type type) {
        if (node == null) {
            return null;
        }
        Class<?> raw = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (raw == Object.class) {
            return toPlain(node);
        }
        if (raw == String.class || raw == Boolean.class || raw == boolean.class) {
            if (node instanceof String && raw == String.class || node instanceof Boolean && raw != String.class) {
                return node;
            }
        } else if (node instanceof Number) {
            Number n = (Number) node;
            if (raw == Long.class || raw == long.class) {
                return n.longValue();
            } else if (raw == Integer.class || raw == int.class) {
                return n.intValue();
            } else if (raw == Double.class || raw == double.class) {
                return n.doubleValue();
            } else if (raw == Float.class || raw == float.class) {
                return n.floatValue();
            }
        } else if (node instanceof Map && raw.isAssignableFrom(HashMap.class)) {
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : children(node).entrySet()) {
                out.put(e.getKey(), convert(e.getValue(), args != null ? args[1] : Object.class));
            }
            return out;
        } else if (node instanceof Map && raw.isAssignableFrom(ArrayList.class)) {
            List<Object> list = indexed(node);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    list.set(i, convert(list.get(i), args != null ? args[0] : Object.class));
                }
                return list;
            }
        } else if (node instanceof Map) {
            return toBean(children(node), raw);
        }
        throw new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + type);
    }

    /** Fills a new instance through its no-arg constructor: setters first, else public fields. */
    private static Object toBean(Map<String, Object> m, Class<?> type) {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            Object bean = c.newInstance();
            for (Map.Entry<String, Object> e : m.entrySet()) {
                Method setter = null;
                for (Method s : type.getMethods()) {
                    if (s.getName().startsWith("set") && s.getParameterTypes().length == 1
                            && !Modifier.isStatic(s.getModifiers())
                            && propertyName(s.getName().substring(3)).equals(e.getKey())) {
                        setter = s;
                    }
                }
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                for (Field f : type.getFields()) {
                    if (f.getName().equals(e.getKey()) && !Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(bean, convert(e.getValue(), f.getGenericType()));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to create " + type.getName() + ": " + e);
        }
    }

    /** The node under the given path segments, starting at segment {@code from}. */
    static Object at(Object node, List<String> path, int from) {
        for (int i = from; i < path.size() && node != null; i++) {
            node = children(node).get(path.get(i));
        }
        return node;
    }

    /** The key as a 32-bit integer if it is written canonically (so it sorts numerically), else null. */
    private static Integer index(String key) {
        try {
            Integer i = Integer.valueOf(key);
            return i.toString().equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Key order: integer keys numerically first, then the others as strings. */
    static int compareKeys(String a, String b) {
        Integer x = index(a);
        Integer y = index(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    }

    /** Value order: absent, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
