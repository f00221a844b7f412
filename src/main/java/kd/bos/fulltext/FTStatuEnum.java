/*
 * Status values for background add and delete notifications, each printing its own uppercase name.
 */
package kd.bos.fulltext;

/**
 * 后台通知状态类
 * 
 *
 */
public enum FTStatuEnum {

	ADDING("ADDING"),

	ADDED("ADDED"),

	ADDERROR("ADDERROR"),
	
	DELETING("DELETING"),

	DELETED("DELETED"),

	DELETEERROR("DELETEERROR");
	

	private String des;

	private FTStatuEnum(String des) {
		this.des = des;
	}

	public String toString() {
		return des;
	}

	/**
	 * Exact case-sensitive scan; null or unknown text returns null.
	 */
	public static FTStatuEnum getValueOf(String des) {
		FTStatuEnum[] enumArr = values();
		for (FTStatuEnum tempenum : enumArr) {
			if (tempenum.des.equals(des))
				return tempenum;
		}
		return null;
	}

}
