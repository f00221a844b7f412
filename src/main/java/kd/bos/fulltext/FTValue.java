package kd.bos.fulltext;

import java.util.Arrays;

import kd.bos.lang.Lang;

/**
 * ES 查询时属性值限定类
 *
 */
public class FTValue {
    /**
     * 属性类型
     */
    private FTDataType dataType;
    /**
     * 属性所属语言
     */
    private Lang fieldLang;

    private Object[] values;
    /**
     * 多个值之间是否为且的关系
     */
    private boolean allAnd = true;
    /**
     * 是否拼音类型
     */
    private boolean isPinyinField = false;

    private float boost = 1.0F;

    private FTValue(Lang lang, FTDataType dataType) {
        this.fieldLang = lang;
        this.dataType = dataType;
    }

    public boolean isPinyin() {
        return this.isPinyinField;
    }
    /**
     * 是否语言 Lang类型
     * @return Lang类型
     */
    public boolean isLang() {
        return (!isPinyin()) && (this.fieldLang != null);
    }
    /**
     * 获取当前多语言属性值
     * @return 属性值
     */
    public Object[] getValues() {
        return this.values;
    }
    public FTDataType getDataType() {
        return this.dataType;
    }
    /**
     * 获取当前多语言类型
     * @return Lang类型
     */
    public Lang getLang() {
        return this.fieldLang;
    }
    /**
     * 获取属性值权重
     * @return 权重
     */
    public float getBoost() {
        return this.boost;
    }

    public boolean isOr() {
        return !this.allAnd;
    }

    public FTValue setOr() {
        this.allAnd = false;
        return this;
    }
    /**
     * 设置权重，查询后排序相关性关系
     * @param boost 权重
     * @return FTValue类型
     */
    public FTValue setBoost(float boost) {
        this.boost = boost;
        return this;
    }

    @Override
    public String toString() {
        if (this.values == null)
            return "";
        if (this.values.length == 1)
            return String.valueOf(this.values[0]);

        return Arrays.asList(this.values).toString();
    }
    /**
     * 生成拼音属性值
     * @param values 属性值
     * @return 属性值
     */
    public static FTValue pinyin(String... values) {
        FTValue v = new FTValue(null, FTDataType.STRING);
        v.values = values;
        v.isPinyinField = true;

        return v;
    }
    /**
     * 生成多语言的属性值
     * @param lang 语言
     * @param values 属性值
     * @return 属性值
     */
    public static FTValue lang(Lang lang, String... values) {
        FTValue v = new FTValue(lang, FTDataType.STRING);
        v.values = values;

        return v;
    }
    /**
     * 生成普通属性值
     * @param dataType 属性类型
     * @param values 属性值
     * @return 属性值
     */
    public static FTValue normal(FTDataType dataType, Object... values) {
        FTValue v = new FTValue(null, dataType);
        v.values = values;

        return v;
    }

}
