/*
 * Tokenizer choices whose toString gives the analyzer name, e.g. IKMAXWORD prints ik_max_word;
 * MatchProperty defaults to STANDARD.
 */
package kd.bos.fulltext;

/**
 * 分词类型
 * 
 *
 */
public enum FTTokenizerType {

    STANDARD("standard"), IKMAXWORD("ik_max_word"), IKSMART("ik_smart");

    private String des;

    private FTTokenizerType(String des) {
        this.des = des;
    }

    public String toString() {
        return des;
    }

    /**
     * Matches that analyzer name exactly; unknown or null names return null.
     */
    public static FTTokenizerType getValueOf(String des) {
        FTTokenizerType[] enumArr = values();
        for (FTTokenizerType tempenum : enumArr) {
            if (tempenum.des.equals(des))
                return tempenum;
        }
        return null;
    }

}
