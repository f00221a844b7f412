/*
 * Runs one ordered scenario through TRANSPORT_REGION, whose server setting uses the node's
 * transport port. It defines, indexes, updates, searches, highlights, counts, monitors and deletes
 * the entity tp_bill. Each step depends on the state the previous one left. It ends by checking
 * that a region on the same address with another cluster name fails, and that searchAfter is
 * unsupported over transport.
 */
package kd.bos.fulltext;

import static kd.bos.fulltext.FullTextUpdaterTest.sorted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;
import kd.bos.fulltext.storage.StorageFactory;
import kd.bos.fulltext.storage.transport.TransportStorage;
import kd.bos.lang.Lang;
import kd.bos.util.ConfigurationUtil;

/** Define, index, query, monitor and remove through a region whose server is configured for the transport protocol. */
class TransportProtocolTest {

    static final String E = "tp_bill";

    @Test
    void indexQueryAndMonitorOverTheTransportProtocol() {
        EsNode.configure();
        String region = EsNode.TRANSPORT_REGION;
        FullTextUpdater updater = FullTextFactory.getFullTextUpdater(region);
        FullTextQuery query = FullTextFactory.getFullTextQuery(region);
        FullTextMonitor monitor = FullTextFactory.getFullTextMonitor(region);
        // The region's transport protocol gives it a TransportStorage.
        assertInstanceOf(TransportStorage.class, StorageFactory.getStorage(region));

        EsNode.registerEntity(E);
        updater.addProperty(E, new MatchProperty[] { FullTextUpdaterTest.NAME, FullTextUpdaterTest.NUMBER, FullTextUpdaterTest.QTY });
        updater.insert(E, new BatchValue[] { FullTextQueryTest.record(1, "张三", 10, null), FullTextQueryTest.record(2, "李四", 20, null) });
        updater.update(E, 1, new PropertyValue[] { new PropertyValue("entryentity.qty", FTDataType.INTEGER, 2) });
        updater.update(E, 2, new PropertyValue[] { new PropertyValue("entryentity.qty", FTDataType.INTEGER, 1) });
        // Sorting by qty first puts record 2 (qty 1) ahead of record 1 (qty 2), even though its
        // number is larger.
        List<FTRowData> byQtyThenNumber = query.search(E, "name", null, new String[] { "entryentity.qty", "number" }, 1, 10);
        assertEquals("2", byQtyThenNumber.get(0).getPkId());

        FTFilter zhang = new FTFilter("name", FTCompare.LIKE, FTValue.lang(Lang.zh_CN, "张"));
        assertEquals(sorted("1"), sorted(query.query(E, zhang)));
        FTFilter li = new FTFilter("name", FTCompare.MATCH, FTValue.lang(Lang.zh_CN, "李"));
        assertEquals("<span style=\"color:red\">李</span>四",
                query.searchWithHighLight(E, "name", null, li, 1, 10).get(0).getLang("name", Lang.zh_CN));
        assertEquals(2, query.count(E, (FTFilter) null));
        assertEquals(FTStatuEnum.ADDED, monitor.getMonitorValue(E, FullTextUpdaterTest.NUMBER).get(0).getStatus());

        updater.deleteProperty(E, FullTextUpdaterTest.NUMBER);
        assertEquals(0, query.count(E, new FTFilter("number", FTCompare.NOTNULL, FTValue.normal(FTDataType.LONG))));
        assertEquals(FTStatuEnum.DELETED, monitor.getMonitorValue(E, FullTextUpdaterTest.NUMBER).get(0).getStatus());
        // Four monitor values remain: the name's two fields, qty, and number, which is still
        // listed as DELETED.
        assertEquals(4, monitor.entityNamesMonitor(E).get(E).size());

        updater.delete(E, 1);
        // Deleting record 1 leaves a count of 1.
        assertEquals(1, (int) monitor.getCount(E).get(E));

        // a region on the same address but of another cluster has its own client, which finds no node there
        String otherCluster = "othercluster";
        // Same address and port but a different cluster name.
        ConfigurationUtil.set("elasticsearch.server." + otherCluster, EsNode.serverSetting(EsNode.transportPort(), "transport")
                .replace(EsNode.CLUSTER_NAME, "other"));
        assertThrows(KDException.class, () -> FullTextFactory.getFullTextQuery(otherCluster).count(E, (FTFilter) null));

        // searchAfter fails over transport with a KDException whose cause is
        // UnsupportedOperationException.
        KDException e = assertThrows(KDException.class, () -> query.searchAfter(E, "name", null, new String[] { "number" }, 10, null));
        assertInstanceOf(UnsupportedOperationException.class, e.getCause());
    }
}
