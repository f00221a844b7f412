/*
 * Describes one property for full-text matching: name, data type, tokenizer, language, pinyin flag
 * and maximum length. The text constructors fix the type to STRING, while the type-taking
 * constructors leave lang null and pinyin off. The setters return this so calls chain, and
 * PropertyValue can copy the name and type from it.
 */
package kd.bos.fulltext;

import kd.bos.lang.Lang;

public class MatchProperty {

    private String propertyName;
    /**
     * 属性所属的类型。例如：分词属性为string
     */
    private FTDataType dataType;
    /**
     * 分词类型。例如：standard:每一个汉字都算一个词
     */
    private FTTokenizerType tokenizerType = FTTokenizerType.STANDARD;
    /**
     * 属性属于的语言。英文一般输入英文字符
     */
    private Lang lang;
    /**
     * 属性是否需要拼音检索
     */
    private boolean withPinyin;
    /**
     * 字符最大长度
     */
    private long propertySize = 1024;

    public MatchProperty(String propertyName, Lang lang, boolean withPinyin) {
        this.propertyName = propertyName;
        this.dataType = FTDataType.STRING;
        this.lang = lang;
        this.withPinyin = withPinyin;
    }

    public MatchProperty(String propertyName, boolean withPinyin) {
        this.propertyName = propertyName;
        this.dataType = FTDataType.STRING;
        this.lang = null;
        this.withPinyin = withPinyin;
    }

    /**
     * The tokenizer stays STANDARD unless it is set later.
     */
    public MatchProperty(String propertyName, FTDataType dataType) {
        this.propertyName = propertyName;
        this.dataType = dataType;
        this.lang = null;
        this.withPinyin = false;
    }

    /**
     * The only constructor that sets the tokenizer; passing null replaces the STANDARD default
     * with null.
     */
    public MatchProperty(String propertyName, FTDataType dataType, FTTokenizerType tokenizerType) {
        this.propertyName = propertyName;
        this.dataType = dataType;
        this.lang = null;
        this.withPinyin = false;
        this.tokenizerType = tokenizerType;
    }

    public MatchProperty setTokenizerType(FTTokenizerType tokenizerType) {
        this.tokenizerType = tokenizerType;
        return this;
    }

    /**
     * Caps the length at 32766, so setSize(40000) stores 32766 while setSize(500) stores 500;
     * values at or below the cap, including zero and negatives, are kept as given.
     */
    public MatchProperty setSize(long propertySize) {
        if (propertySize > 32766) {
            this.propertySize = 32766;
        } else {
            this.propertySize = propertySize;
        }
        return this;
    }

    public long getPropertySize() {
        return propertySize;
    }

    public FTDataType getDataType() {
        return dataType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Lang getLang() {
        return lang;
    }

    public boolean isWithPinyin() {
        return withPinyin;
    }

    public FTTokenizerType getTokenizerType() {
        return tokenizerType;
    }

    public String toString() {
        return "MatchProperty [propertyName=" + this.propertyName + ", dataType=" + this.dataType + ", tokenizerType=" + this.tokenizerType
            + ", lang=" + this.lang + ", withPinyin=" + this.withPinyin + ", propertySize=" + this.propertySize + "]";
    }

}
