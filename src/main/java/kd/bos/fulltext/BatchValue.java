/*
 * Pairs a record id with the property values to write for it; both are kept as passed, and the
 * getters return the same references.
 */
package kd.bos.fulltext;

import java.util.Arrays;

public class BatchValue {

	private Object id;
	
	private PropertyValue[] values;

	public BatchValue(Object id, PropertyValue[] values) {
		super();
		this.id = id;
		this.values = values;
	}

	public Object getId() {
		return id;
	}

	public PropertyValue[] getValues() {
		return values;
	}

	@Override
	public String toString() {
		return "BatchValue [id=" + id + ", values=" + Arrays.toString(values) + "]";
	}
	
}
