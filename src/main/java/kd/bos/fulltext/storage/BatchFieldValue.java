/*
 * One document: its id, its field values and, for searchAfter results, that hit's sort values,
 * which a later searchAfter call takes to continue after it; the two-argument constructor leaves
 * them null.
 */
package kd.bos.fulltext.storage;

public class BatchFieldValue {

	private String id;

	private FieldValue[] values;

	/** searchAfter: 排序字段的值 */
	private Object[] sortValues;

	public BatchFieldValue(String id, FieldValue[] values) {
		this(id, values, null);
	}

	public BatchFieldValue(String id, FieldValue[] values, Object[] sortValues) {
		this.id = id;
		this.values = values;
		this.sortValues = sortValues;
	}

	public String getId() {
		return id;
	}

	public FieldValue[] getValues() {
		return values;
	}

	public Object[] getSortValues() {
		return sortValues;
	}
}
