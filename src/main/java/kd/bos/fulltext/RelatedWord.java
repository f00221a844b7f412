/*
 * The and/or joining words as an enum, printed in lowercase.
 */
package kd.bos.fulltext;

public enum RelatedWord {

    OR("or"), AND("and");

    private String des;

    private RelatedWord(String des) {
        this.des = des;
    }

    public String toString() {
        return des;
    }

    /**
     * Exact case-sensitive match; unknown or null input returns null.
     */
    public static RelatedWord getValueOf(String des) {
        RelatedWord[] enumArr = values();
        for (RelatedWord tempenum : enumArr) {
            if (tempenum.des.equals(des))
                return tempenum;
        }
        return null;
    }

}
