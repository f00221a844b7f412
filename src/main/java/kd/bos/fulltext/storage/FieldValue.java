/*
 * A field name and its value, used when saving documents and in update by query.
 */
package kd.bos.fulltext.storage;

public class FieldValue {

	private String name;

	private Object value;

	public FieldValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
