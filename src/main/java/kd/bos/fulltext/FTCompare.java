/*
 * Comparison operators whose lowercase word FTFilter.toExp writes between the property and the
 * placeholder.
 */
package kd.bos.fulltext;

public enum FTCompare {

	LIKE("like"), IN("in"), MATCH("match"), EQ("eq"), GT("gt"), LT("lt"), NOTNULL("notnull"), STARTWITH("startwith"),ISNULL("isnull");

	private String des;

	private FTCompare(String des) {
		this.des = des;
	}

	public String toString() {
		return des;
	}

	/**
	 * Exact case-sensitive scan; unknown or null input returns null.
	 */
	public static FTCompare getValueOf(String des) {
		FTCompare[] enumArr = values();
		for (FTCompare tempenum : enumArr) {
			if (tempenum.des.equals(des))
				return tempenum;
		}
		return null;
	}

}
