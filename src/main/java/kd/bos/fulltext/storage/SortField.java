/*
 * A sort field name with its direction, ascending unless setAsc(false) is called.
 */
package kd.bos.fulltext.storage;

public class SortField {

	private String name;

	private boolean asc = true;

	public SortField(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isAsc() {
		return asc;
	}

	public void setAsc(boolean asc) {
		this.asc = asc;
	}
}
