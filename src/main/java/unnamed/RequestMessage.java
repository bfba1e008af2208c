/*
 * Holds a request's parameters in a map sorted by key, so iteration and toString list them in
 * ascending key order. put trims each value and turns null into an empty string.
 */
package unnamed;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 储存一个request请求的参数的集合
 */
public class RequestMessage {
    /**
     * Uses String.compareTo, so the keys sId, appId and cmd iterate as appId, cmd, sId.
     */
    private Map<String, String> params = new TreeMap<String, String>(new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            return compareStrings(a, b);
        }

        public int compareStrings(String a, String b) {
            return a.compareTo(b);
        }
    });

    public Set<String> keys() {
        return params.keySet();
    }

    public RequestMessage put(String key, String value) {
        if (value == null) {
            value = "";
        }
        params.put(key, value.trim());
        return this;
    }

    public String get(String key) {
        // A null key is replaced by "" because the comparator would throw on null.
        if (key == null) {
            key = "";
        }
        return params.get(key);
    }

    public void remove(String key) {
        if (key == null) {
            key = "";
        }
        params.remove(key);
    }

    @Override
    public String toString() {
        return params.toString();
    }

    /**
     * Returns the live map itself, so changes made through it alter this message.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
