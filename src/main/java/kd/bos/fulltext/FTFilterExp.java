/*
 * Holds an expression string with '?' placeholders and the values that fill them in order, as
 * produced by FTFilter.toExp.
 */
package kd.bos.fulltext;

import java.util.Arrays;

/**
 *　ES查询集合类
 *
 */
public class FTFilterExp {

    private String exp;
    private FTValue[] values;

    public FTFilterExp(String exp, FTValue... values) {
        this.exp = exp;
        this.values = values;
    }

    /**
     * 获取查询属性
     * @return 查询属性
     */
    public String getExp() {
        return this.exp;
    }

    /**
     * 获取属性值
     * 属性值可以是普通的值是多语言的值
     * @see kd.bos.fulltext.FTValue
     * @return 属性值
     */
    public FTValue[] getValues() {
        return this.values;
    }

    /**
     * Prints the expression, a colon and the value list, e.g. p eq ?:[v]; a null array gives p eq
     * ?: with nothing after.
     */
    public String toString() {
        String param = "";

        if (this.values != null) {
            param = Arrays.asList(this.values).toString();
        }

        return this.exp + ':' + param;
    }

}
