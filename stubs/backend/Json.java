// Part of the backend stand-in (see Backend.java): writes its JSON replies from maps and lists and
// reads the JSON the app sends in the upload's Data part.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    static String write(Object o) {
        StringBuilder sb = new StringBuilder();
        write(o, sb);
        return sb.toString();
    }

    private static void write(Object o, StringBuilder sb) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object v : (List<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(v, sb);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** Parses an object, array, string, number, true, false or null; numbers come back as their text. */
    static Object read(String text) {
        int[] at = {0};
        return value(text, at);
    }

    /** The object's members as text, or an empty map when text is not a JSON object. */
    @SuppressWarnings("unchecked")
    static Map<String, String> flat(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        try {
            Object o = read(text.trim());
            if (o instanceof Map) for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet())
                out.put(e.getKey(), e.getValue() == null ? "" : e.getValue() instanceof String ? (String) e.getValue() : write(e.getValue()));
        } catch (RuntimeException ignored) {
        }
        return out;
    }

    private static Object value(String s, int[] at) {
        skip(s, at);
        char c = s.charAt(at[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == '}') {
                at[0]++;
                return m;
            }
            while (true) {
                String key = (String) value(s, at);
                skip(s, at);
                at[0]++; // ':'
                m.put(key, value(s, at));
                skip(s, at);
                if (s.charAt(at[0]++) == '}') return m;
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == ']') {
                at[0]++;
                return l;
            }
            while (true) {
                l.add(value(s, at));
                skip(s, at);
                if (s.charAt(at[0]++) == ']') return l;
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            at[0]++;
            while (s.charAt(at[0]) != '"') {
                char d = s.charAt(at[0]++);
                if (d == '\\') {
                    char e = s.charAt(at[0]++);
                    if (e == 'u') {
                        sb.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16));
                        at[0] += 4;
                    } else sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                } else sb.append(d);
            }
            at[0]++;
            return sb.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && ",}] \n\r\t".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String word = s.substring(start, at[0]);
        return word.equals("null") ? null : word;
    }

    private static void skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
    }
}
