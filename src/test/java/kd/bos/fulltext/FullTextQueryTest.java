/*
 * Exercises FullTextQuery over REST against three entities. qy_bill holds records 1 to 3, qy_order
 * holds record 4, and qy_misc holds record 5, which has a spec property. The setup registers
 * metadata and adds properties before inserting, and every test only reads. So the tests share the
 * static query and do not depend on their order. The helpers build records, collect primary keys,
 * query qy_bill, and pick a STRING or LONG filter from the type of its first value.
 */
package kd.bos.fulltext;

import static kd.bos.fulltext.FullTextUpdaterTest.sorted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;
import kd.bos.lang.Lang;

/** Keyword and filter queries, search, highlight, searchAfter and count over REST. */
class FullTextQueryTest {

    static final String E = "qy_bill";
    static final String E2 = "qy_order";
    static final String E3 = "qy_misc";

    static FullTextQuery query;

    @BeforeAll
    static void setUp() {
        EsNode.configure();
        FullTextUpdater updater = FullTextFactory.getFullTextUpdater();
        MatchProperty[] properties = { FullTextUpdaterTest.NAME, FullTextUpdaterTest.NUMBER, FullTextUpdaterTest.REMARK };
        for (String entity : new String[] { E, E2 }) {
            EsNode.registerEntity(entity);
            updater.addProperty(entity, properties);
        }
        // qy_bill data: 1 is 张三丰/10/"alpha beta", 2 is 李四/20/"beta gamma", 3 is 王五/30 with no
        // remark. The ISNULL and NOTNULL cases rely on record 3 lacking a remark.
        updater.insert(E, new BatchValue[] { record(1, "张三丰", 10, "alpha beta"), record(2, "李四", 20, "beta gamma"),
                record(3, "王五", 30, null) });
        updater.insert(E2, 4, record(4, "张小明", 40, "delta").getValues());
        EsNode.registerEntity(E3);
        // spec is added only here, so qy_misc is the only entity that has it.
        updater.addProperty(E3, new MatchProperty[] { FullTextUpdaterTest.NAME, new MatchProperty("spec", false) });
        updater.insert(E3, 5, new PropertyValue[] { new PropertyValue("name", Lang.zh_CN, "张小军", true),
                new PropertyValue("spec", "steel bolt m8", false) });
        query = FullTextFactory.getFullTextQuery();
    }

    static BatchValue record(int id, String name, long number, String remark) {
        List<PropertyValue> values = new ArrayList<>();
        values.add(new PropertyValue("name", Lang.zh_CN, name, true));
        values.add(new PropertyValue("number", FTDataType.LONG, number));
        // A null remark is left out entirely instead of being stored as an empty value.
        if (remark != null) {
            values.add(new PropertyValue("remark", remark, false));
        }
        return new BatchValue(id, values.toArray(new PropertyValue[0]));
    }

    static Set<String> pks(List<FTRowData> rows) {
        Set<String> pks = new TreeSet<>();
        for (FTRowData row : rows) {
            pks.add(row.getPkId());
        }
        return pks;
    }

    static Set<String> query(FTFilter filter) {
        return sorted(query.query(E, filter));
    }

    static FTFilter filter(String property, FTCompare cp, Object... values) {
        // The data type comes from values[0], so at least one value is needed, and a String first
        // value makes every value a STRING.
        return new FTFilter(property, cp, FTValue.normal(values[0] instanceof String ? FTDataType.STRING : FTDataType.LONG, values));
    }

    @Test
    void keywordQueriesFindThePrimaryKeys() {
        assertEquals(sorted("1", "2"), sorted(query.queryNormal(E, "remark", "beta")));
        assertEquals(sorted("2"), sorted(query.queryLang(E, "name", Lang.zh_CN, "李")));
        // Both the full pinyin and the initials ZSF find 张三丰.
        assertEquals(sorted("1"), sorted(query.queryPinyin(E, "name", "zhangsanfeng")));
        assertEquals(sorted("1"), sorted(query.queryPinyin(E, "name", "ZSF")));
    }

    @Test
    void filterQueriesWithEveryOperator() {
        // LIKE matches inside a word: "eta" is part of beta in records 1 and 2.
        assertEquals(sorted("1", "2"), query(filter("remark", FTCompare.LIKE, "eta")));
        // STARTWITH applies to the whole value: only "beta gamma" begins with beta, and "alpha
        // beta" does not.
        assertEquals(sorted("2"), query(filter("remark", FTCompare.STARTWITH, "beta")));
        assertEquals(sorted("2"), query(filter("number", FTCompare.EQ, 20L)));
        assertEquals(sorted("1", "3"), query(filter("number", FTCompare.IN, 10L, 30L)));
        // GT 15 keeps numbers 20 and 30, which are records 2 and 3.
        assertEquals(sorted("2", "3"), query(filter("number", FTCompare.GT, 15L)));
        assertEquals(sorted("1"), query(filter("number", FTCompare.LT, 15L)));
        assertEquals(sorted("1", "2"), query(new FTFilter("remark", FTCompare.NOTNULL, FTValue.normal(FTDataType.STRING))));
        assertEquals(sorted("3"), query(new FTFilter("remark", FTCompare.ISNULL, FTValue.normal(FTDataType.STRING))));
        assertEquals(sorted("2"), query(new FTFilter("name", FTCompare.MATCH, FTValue.lang(Lang.zh_CN, "李"))));
        // A LIKE with a pinyin value matches the initials ls of 李四.
        assertEquals(sorted("2"), query(new FTFilter("name", FTCompare.LIKE, FTValue.pinyin("ls"))));
    }

    @Test
    void filterQueriesCombineValuesAndConditions() {
        // Several values are combined with AND by default: only record 1 holds both alpha and
        // beta.
        assertEquals(sorted("1"), query(filter("remark", FTCompare.LIKE, "alpha", "beta")));
        // setOr makes the values alternatives, so alpha (record 1) or gamma (record 2) both match.
        assertEquals(sorted("1", "2"), query(new FTFilter("remark", FTCompare.LIKE, FTValue.normal(FTDataType.STRING, "alpha", "gamma").setOr())));

        FTFilter gt15 = filter("number", FTCompare.GT, 15L);
        assertEquals(sorted("2"), query(gt15.and(filter("remark", FTCompare.LIKE, "gam"))));
        FTFilter wangOrAlpha = new FTFilter("name", FTCompare.LIKE, FTValue.lang(Lang.zh_CN, "王"))
                .or(filter("remark", FTCompare.LIKE, "alpha"));
        assertEquals(sorted("1", "3"), query(wangOrAlpha));
        // GT 15 gives {2,3} and the OR filter gives {1,3}. Their AND leaves {3}.
        assertEquals(sorted("3"), query(filter("number", FTCompare.GT, 15L).and(wangOrAlpha)));

        FTFilter gammaFirst = new FTFilter("remark", FTCompare.LIKE, FTValue.normal(FTDataType.STRING, "gamma").setBoost(10))
                .or(filter("remark", FTCompare.LIKE, "alpha"));
        // With no sort, rows come by score. The boost of 10 on gamma puts record 2 ahead of record
        // 1, which matches alpha.
        assertEquals("2", query.search(E, "remark", gammaFirst, 1, 10).get(0).getPkId());
    }

    @Test
    void searchReturnsSortedPagesOfRows() {
        String[] byNumberDesc = { "number desc" };
        // A null filter returns every record. Pages start at 1: sorted by number desc, page 1 of
        // size 2 is 3 then 2, and page 2 is 1.
        List<FTRowData> page1 = query.search(E, "name,number", null, byNumberDesc, 1, 2);
        assertEquals(2, page1.size());
        assertEquals("3", page1.get(0).getPkId());
        assertEquals("2", page1.get(1).getPkId());
        // The number comes back as an Integer, since it must equal the boxed int 30.
        assertEquals(30, page1.get(0).get("number"));
        assertEquals("王五", page1.get(0).getLang("name", Lang.zh_CN));
        assertEquals("王五", page1.get(0).getCurrentLang("name"));
        assertEquals(E, page1.get(0).getEntityName());

        List<FTRowData> page2 = query.search(E, "name,number", null, byNumberDesc, 2, 2);
        assertEquals(sorted("1"), pks(page2));

        // Placeholders are bound in order: 15 < number < 25 leaves only record 2.
        FTFilterExp between = new FTFilterExp("number gt ? and number lt ?", FTValue.normal(FTDataType.LONG, 15),
                FTValue.normal(FTDataType.LONG, 25));
        assertEquals(sorted("2"), pks(query.searchExp(E, "name", between, 1, 10)));
        // Record 1 passes both number lt 15 and the alpha condition. Record 3 fails on the missing
        // remark under either grouping, so only 1 remains.
        FTFilterExp orThenAnd = new FTFilterExp("number lt ? or number gt ? and remark like ?", FTValue.normal(FTDataType.LONG, 15),
                FTValue.normal(FTDataType.LONG, 25), FTValue.normal(FTDataType.STRING, "alpha"));
        assertEquals(sorted("1"), pks(query.searchExp(E, "name", orThenAnd, 1, 10)));
        FTFilterExp bracketed = new FTFilterExp("(number gt ?)", FTValue.normal(FTDataType.LONG, 25));
        assertEquals(sorted("3"), pks(query.searchExp(E, "name", bracketed, 1, 10)));

        FTFilterExp zhang = new FTFilterExp("name like ?", FTValue.lang(Lang.zh_CN, "张"));
        // 张 matches record 1 in qy_bill and record 4 in qy_order. Each row carries the entity it
        // came from.
        List<FTRowData> both = query.searchMuiltExp(new String[] { E, E2 }, "name", zhang, 1, 10);
        assertEquals(sorted("1", "4"), pks(both));
        assertEquals(sorted(E, E2), sorted(both.get(0).getEntityName(), both.get(1).getEntityName()));

        // only the second entity has a spec property: the first one's absent spec does not blank it
        List<FTRowData> mixed = query.searchMuiltExp(new String[] { E, E3 }, "name,spec", zhang, 1, 10);
        // Record 5, 张小军 in qy_misc, also matches 张.
        assertEquals(sorted("1", "5"), pks(mixed));
        FTRowData misc = mixed.get(0).getPkId().equals("5") ? mixed.get(0) : mixed.get(1);
        assertEquals("steel bolt m8", misc.get("spec"));
    }

    @Test
    void highLightMarksTheMatchedText() {
        FTFilter li = new FTFilter("name", FTCompare.MATCH, FTValue.lang(Lang.zh_CN, "李"));
        // Without tags the match is wrapped in a red span.
        FTRowData row = query.searchWithHighLight(E, "name", null, li, 1, 10).get(0);
        assertEquals("<span style=\"color:red\">李</span>四", row.getLang("name", Lang.zh_CN));

        HighLightTags bold = new HighLightTags("<b>", "</b>");
        // Only the matched fragment gam is wrapped, here with the given bold tags.
        row = query.searchWithHighLight(E, "remark", bold, filter("remark", FTCompare.LIKE, "gam"), 1, 10).get(0);
        assertEquals("beta <b>gam</b>ma", row.get("remark"));
    }

    @Test
    void searchAfterContinuesAfterTheLastRowsSortValues() {
        String[] byNumber = { "number" };
        // Null sort values start from the first row. Passing the last row's sort values then
        // continues after it, which leaves only record 3.
        List<FTRowData> first = query.searchAfter(E, "number", null, byNumber, 2, null);
        assertEquals("1", first.get(0).getPkId());
        assertEquals("2", first.get(1).getPkId());
        assertNotNull(first.get(1).getSortValues());

        List<FTRowData> next = query.searchAfter(E, "number", null, byNumber, 2, first.get(1).getSortValues());
        assertEquals(1, next.size());
        assertEquals("3", next.get(0).getPkId());
    }

    @Test
    void countWithFilterOrExpressionOverOneOrSeveralEntities() {
        assertEquals(2, query.count(E, filter("number", FTCompare.GT, 15L)));
        assertEquals(1, query.count(E, new FTFilterExp("number lt ?", FTValue.normal(FTDataType.LONG, 15))));
        FTFilter zhang = new FTFilter("name", FTCompare.LIKE, FTValue.lang(Lang.zh_CN, "张"));
        String[] both = { E, E2 };
        // 张 matches one record in each entity, and number gt 0 counts all four records across
        // both.
        assertEquals(2, query.count(both, zhang));
        assertEquals(4, query.count(both, new FTFilterExp("number gt ?", FTValue.normal(FTDataType.LONG, 0))));
    }

    @Test
    void searchRejectsBadExpressionsAndPaging() {
        FTValue one = FTValue.normal(FTDataType.LONG, 1);
        // Two placeholders with one value, an unclosed bracket and an unknown operator are each
        // rejected with a KDException before any search.
        assertRejected("params number are not equals", () -> query.searchExp(E, "name", new FTFilterExp("number gt ? and number lt ?", one), 1, 10));
        assertRejected("brackets do not match", () -> query.searchExp(E, "name", new FTFilterExp("(number gt ?", one), 1, 10));
        assertRejected("followed by an operator", () -> query.searchExp(E, "name", new FTFilterExp("number above ?", one), 1, 10));
        // A page size of 10001 exceeds the default limit of 10000, and page 0 is refused because
        // pages start at 1.
        assertRejected("greater than the max number", () -> query.search(E, "name", null, 1, 10001));
        assertRejected("must be greater than 0", () -> query.search(E, "name", null, 0, 10));
    }

    static void assertRejected(String message, Runnable call) {
        // Checks that the message contains the fragment, and passes the whole message as the
        // failure text.
        KDException e = assertThrows(KDException.class, call::run);
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }
}
