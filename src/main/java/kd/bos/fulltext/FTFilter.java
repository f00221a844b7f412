/*
 * Builds full-text query conditions as a chain: each FTFilter holds one property, comparison and
 * value, and and/or append further filters to an ordered list on the receiver. toExp flattens the
 * chain into an expression string with '?' placeholders plus the values in placeholder order,
 * recursing into each appended filter.
 */
package kd.bos.fulltext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *　ES查询条件封装类
 */
public class FTFilter {

    private String property;
    private FTCompare cp;
    private FTValue value;

    private static class FTFilterNest {

        private String nestRw;

        private FTFilter filter;

        FTFilterNest(String nestRw, FTFilter filter) {
            this.nestRw = nestRw;
            this.filter = filter;
        }

        @Override
        public String toString() {
            return nestRw + filter;
        }

    }

    private List<FTFilterNest> nests = new ArrayList<>();


    /**
     * ES查询条件封装
     *
     * @param property 属性名
     * @param cp 比较信息 {@see kd.bos.fulltext.FTCompare}
     * @param value 值{@see kd.bos.fulltext.FTValue}
     */
    public FTFilter(String property, FTCompare cp, FTValue value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * 且的关系
     *
     * @param f 条件
     * @return 当前条件本身
     */
    public FTFilter and(FTFilter f) {
        return add("and", f);
    }

    /**
     * 或的关系
     *
     * @param f 条件
     * @return 当前条件本身
     */
    public FTFilter or(FTFilter f) {
        return add("or", f);
    }

    /**
     * Returns the receiver rather than a new object, so a.and(b).or(c) mutates a.
     */
    private FTFilter add(String nestRw, FTFilter f) {
        nests.add(new FTFilterNest(nestRw, f));
        return this;
    }

    /**
     *　转化为查询集合
     * @see kd.bos.fulltext.FTFilterExp
     *
     * @return 查询集合
     */
    public FTFilterExp toExp() {
        List<FTValue> list = new ArrayList<FTValue>();
        StringBuilder sb = new StringBuilder();
        sb.append(this.property).append(' ').append(this.cp).append(' ').append('?');
        list.add(this.value);

        if (!this.nests.isEmpty()) {
            for (FTFilterNest nest : this.nests) {
                // Each link wraps everything built so far, giving left-to-right grouping:
                // a.and(b).or(c) with eq, like and in yields ((pa eq ? and pb like ?) or pc in ?),
                // with values a, b, c.
                sb.insert(0, '(');

                FTFilterExp exp = nest.filter.toExp();
                sb.append(' ').append(nest.nestRw).append(' ').append(exp.getExp());
                // The nested filter's values go after those already collected, matching where its
                // placeholders land in the string.
                list.addAll(Arrays.asList(exp.getValues()));

                sb.append(')');
            }
        }

        return new FTFilterExp(sb.toString(), list.toArray(new FTValue[list.size()]));
    }

    public String getProperty() {
        return this.property;
    }

    public FTCompare getCp() {
        return this.cp;
    }

    public FTValue getValue() {
        return this.value;
    }

    /**
     * Returns the live list, so changes to it alter later toExp output.
     */
    public List<FTFilterNest> getNests() {
        return this.nests;
    }

    public String toString() {
        return toExp().toString();
    }

}
