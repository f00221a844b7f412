/*
 * Data types for full-text properties; toString gives the lowercase word that MatchProperty and
 * PropertyValue print.
 */
package kd.bos.fulltext;

public enum FTDataType {

    STRING("string"), DATE("date"), LONG("long"), INTEGER("integer"), FLOAT("float"), DOUBLE("double");

    private String des;

    private FTDataType(String des) {
        this.des = des;
    }

    public String toString() {
        return des;
    }

    /**
     * Case-sensitive match on that word, so "String" finds nothing; unknown or null input returns
     * null.
     */
    public static FTDataType getValueOf(String des) {
        FTDataType[] enumArr = values();
        for (FTDataType tempenum : enumArr) {
            if (tempenum.des.equals(des))
                return tempenum;
        }
        return null;
    }

}
