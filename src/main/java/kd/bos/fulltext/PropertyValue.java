/*
 * Carries one property's value for writing to the full-text index, together with its name, data
 * type, optional language and pinyin flag. Every field is set only in a constructor and has no
 * setter. The String constructors fix the type to STRING, while the others take any Object value.
 */
package kd.bos.fulltext;

import kd.bos.lang.Lang;

public final class PropertyValue {

    private final String propertyName;
    private final FTDataType dataType;

    private final Lang lang;
    private final Object value;

    private boolean withPinyin;

    public PropertyValue(String propertyName, Lang lang, String value, boolean withPinyin) {
        this.propertyName = propertyName;
        this.dataType = FTDataType.STRING;
        this.lang = lang;
        this.withPinyin = withPinyin;
        this.value = value;
    }

    /**
     * A language-neutral text value: lang is null.
     */
    public PropertyValue(String propertyName, String value, boolean withPinyin) {
        this.propertyName = propertyName;
        this.dataType = FTDataType.STRING;
        this.lang = null;
        this.withPinyin = withPinyin;
        this.value = value;
    }

    public PropertyValue(String propertyName, FTDataType dataType, Object value) {
        this.propertyName = propertyName;
        this.dataType = dataType;
        this.lang = null;
        this.value = value;
        this.withPinyin = false;
    }

    /**
     * Copies only the name and data type from the MatchProperty; its language and pinyin flag are
     * dropped, leaving lang null and withPinyin false.
     */
    public PropertyValue(MatchProperty mp, Object value) {
        this.propertyName = mp.getPropertyName();
        this.dataType = mp.getDataType();
        this.lang = null;
        this.value = value;
        this.withPinyin = false;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Lang getLang() {
        return lang;
    }

    public FTDataType getDataType() {
        return dataType;
    }

    public Object getValue() {
        return value;
    }

    public boolean isWithPinyin() {
        return withPinyin;
    }

    public String toString() {
        return "PropertyValue [propertyName=" + this.propertyName + ", dataType=" + this.dataType + ", lang=" + this.lang + ", value="
            + this.value + ", withPinyin=" + this.withPinyin + "]";
    }

}
