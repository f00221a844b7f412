/*
 * Plays the host first, starting the node, pointing the quicksearch server setting at it, setting
 * the account and registering the bd_customer metadata, and only after that makes library calls.
 * The updater declares the two properties and inserts two rows, and the query object then filters,
 * searches and counts those rows. The monitor reports last, for the name property.
 */
package kd.bos.fulltext.example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.DataCacheReader;
import kd.bos.fulltext.BatchValue;
import kd.bos.fulltext.EsNode;
import kd.bos.fulltext.FTCompare;
import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FTFilter;
import kd.bos.fulltext.FTRowData;
import kd.bos.fulltext.FTValue;
import kd.bos.fulltext.FullTextFactory;
import kd.bos.fulltext.FullTextQuery;
import kd.bos.fulltext.FullTextUpdater;
import kd.bos.fulltext.MatchProperty;
import kd.bos.fulltext.MonitorValue;
import kd.bos.fulltext.PropertyValue;
import kd.bos.lang.Lang;
import kd.bos.util.ConfigurationUtil;

/**
 * Indexes two customers in an Elasticsearch node started in this JVM, then queries, searches and monitors them.
 */
public class FullTextExample {

    public static void main(String[] args) {
        // the host's part: a server for region quicksearch, the account, the entity's metadata
        EsNode.start();
        // The value is built from the port of the node just started, so it only exists after
        // EsNode.start; ConfigurationUtil.set also notifies any observers of this key.
        ConfigurationUtil.set("elasticsearch.server.quicksearch", EsNode.serverSetting(EsNode.httpPort(), "http"));
        RequestContext.get().setAccountId("demo");
        // The aliases fname and fcredit give each property a column, and the null table group
        // keeps both on t_bd_customer itself.
        DataCacheReader.get().register(new DynamicObjectType("bd_customer", "t_bd_customer")
                .addProperty(new DynamicSimpleProperty("name", "fname", null))
                .addProperty(new DynamicSimpleProperty("credit", "fcredit", null)));

        // the library, as a caller uses it
        MatchProperty name = new MatchProperty("name", Lang.zh_CN, true);
        // Credit is declared LONG, the same type used by its inserted values and by the filter
        // value further down.
        MatchProperty credit = new MatchProperty("credit", FTDataType.LONG);
        FullTextUpdater updater = FullTextFactory.getFullTextUpdater();
        updater.addProperty("bd_customer", new MatchProperty[] { name, credit });
        // Each BatchValue pairs one primary id, 1001 or 1002, with values for both declared
        // properties, and each name value carries the same language and flag as the name
        // MatchProperty.
        updater.insert("bd_customer", new BatchValue[] {
                new BatchValue(1001, new PropertyValue[] { new PropertyValue("name", Lang.zh_CN, "北京金蝶软件", true),
                        new PropertyValue("credit", FTDataType.LONG, 500L) }),
                new BatchValue(1002, new PropertyValue[] { new PropertyValue("name", Lang.zh_CN, "上海华东贸易", true),
                        new PropertyValue("credit", FTDataType.LONG, 800L) }) });

        FullTextQuery query = FullTextFactory.getFullTextQuery();
        FTFilter like = new FTFilter("name", FTCompare.LIKE, FTValue.lang(Lang.zh_CN, "金蝶"));
        System.out.println("like 金蝶:          " + String.join(",", query.query("bd_customer", like)));
        System.out.println("pinyin shanghai:  " + String.join(",", query.queryPinyin("bd_customer", "name", "shanghai")));
        FTFilter match = new FTFilter("name", FTCompare.MATCH, FTValue.lang(Lang.zh_CN, "贸易"));
        // The field list names both declared properties, so each row returned can give both name
        // and credit.
        for (FTRowData row : query.searchWithHighLight("bd_customer", "name,credit", null, match, 1, 10)) {
            System.out.println("highlight:        " + row.getPkId() + " " + row.getLang("name", Lang.zh_CN) + " credit=" + row.get("credit"));
        }
        // The inserted credits are 500 and 800, and only 800 exceeds 600, so the printed count is
        // 1 once both rows are searchable.
        FTFilter rich = new FTFilter("credit", FTCompare.GT, FTValue.normal(FTDataType.LONG, 600));
        System.out.println("count credit>600: " + query.count("bd_customer", rich));
        for (MonitorValue mv : FullTextFactory.getFullTextMonitor().getMonitorValue("bd_customer", name)) {
            System.out.println("monitor:          " + mv.getPropertyName() + " " + mv.getStatus() + " " + mv.getDataType());
        }
        // Ends the whole JVM, taking the node started in it down with the program.
        System.exit(0);
    }
}
