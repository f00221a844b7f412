package kd.bos.algo;

import java.util.Map;

/**
 * Stand-in for the platform's Row: one row of a DataSet, its columns looked up by name.
 */
public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String column) {
        return values.get(column);
    }

    public String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : value.toString();
    }
}
