/*
 * Tests the factory, updater and monitor against the base region over REST. It also holds the
 * shared MatchProperty constants and the sorted helper that the other test classes use. Each test
 * works on its own entity name, so tests do not see one another's records. define registers
 * metadata, adds the four properties, then indexes records 1..n. numbersByPk reads the indexed
 * numbers back through a search.
 */
package kd.bos.fulltext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.fulltext.impl.DummyFullTextImpl;
import kd.bos.fulltext.impl.FullTextMonitorImpl;
import kd.bos.fulltext.impl.FullTextQueryImpl;
import kd.bos.fulltext.impl.FullTextUpdaterImpl;
import kd.bos.fulltext.monitor.FtMonitorDao;
import kd.bos.fulltext.monitor.FtMonitorMeta;
import kd.bos.fulltext.storage.StorageFactory;
import kd.bos.lang.Lang;

/** Factory, define, index, remove and monitor over REST. */
class FullTextUpdaterTest {

    /**
     * A language property with the true flag: the monitor shows it produces two fields, the zh_CN
     * text and a pinyin field.
     */
    static final MatchProperty NAME = new MatchProperty("name", Lang.zh_CN, true);
    static final MatchProperty NUMBER = new MatchProperty("number", FTDataType.LONG);
    static final MatchProperty REMARK = new MatchProperty("remark", false);
    /**
     * An entry property, addressed as entry.field and stored in the entry table.
     */
    static final MatchProperty QTY = new MatchProperty("entryentity.qty", FTDataType.INTEGER);

    static FullTextUpdater updater;
    static FullTextMonitor monitor;
    static FullTextQuery query;

    @BeforeAll
    static void setUp() {
        EsNode.configure();
        updater = FullTextFactory.getFullTextUpdater();
        monitor = FullTextFactory.getFullTextMonitor();
        query = FullTextFactory.getFullTextQuery();
    }

    /** Defines the properties of a new entity and indexes records 1..n with number = 10 * id. */
    static void define(String entity, int n) {
        EsNode.registerEntity(entity);
        updater.addProperty(entity, new MatchProperty[] { NAME, NUMBER, REMARK, QTY });
        BatchValue[] batch = new BatchValue[n];
        for (int i = 1; i <= n; i++) {
            batch[i - 1] = new BatchValue(i, new PropertyValue[] { new PropertyValue("name", Lang.zh_CN, "名" + i, true),
                    new PropertyValue("number", FTDataType.LONG, 10L * i) });
        }
        // With n of 0 only the properties are defined and nothing is indexed.
        if (n > 0) {
            updater.insert(entity, batch);
        }
    }

    static Map<String, Object> numbersByPk(String entity) {
        Map<String, Object> numbers = new HashMap<>();
        // A single page of 100 holds every record these tests create.
        for (FTRowData row : query.search(entity, "name,number", null, 1, 100)) {
            numbers.put(row.getPkId(), row.get("number"));
        }
        return numbers;
    }

    static Set<String> sorted(String... pks) {
        // A TreeSet makes comparisons ignore order and duplicates.
        return new TreeSet<>(Arrays.asList(pks));
    }

    @Test
    void factoryGivesTheRealImplementationsOnlyWhereTheRegionHasAServer() {
        assertTrue(FullTextFactory.isFullTextEanble());
        assertInstanceOf(FullTextQueryImpl.class, FullTextFactory.getFullTextQuery());
        assertInstanceOf(FullTextUpdaterImpl.class, FullTextFactory.getFullTextUpdater());
        assertInstanceOf(FullTextMonitorImpl.class, FullTextFactory.getFullTextMonitor());

        // noserver has no elasticsearch.server setting, so the factory hands out the dummy
        // implementation for it.
        assertFalse(FullTextFactory.isFullTextEanble("noserver"));
        assertInstanceOf(DummyFullTextImpl.class, FullTextFactory.getFullTextQuery("noserver"));
        assertInstanceOf(DummyFullTextImpl.class, FullTextFactory.getFullTextUpdater("noserver"));
        assertInstanceOf(DummyFullTextImpl.class, FullTextFactory.getFullTextMonitor("noserver"));
    }

    @Test
    void addPropertyRecordsEachPropertyAndTableFromTheMetadata() {
        define("up_add", 0);

        List<MonitorValue> name = monitor.getMonitorValue("up_add", NAME);
        // NAME yields two monitor values, name_zh_cn and then name_py, both ADDED.
        assertEquals(2, name.size());
        assertEquals("name_zh_cn", name.get(0).getPropertyName());
        assertEquals(FTStatuEnum.ADDED, name.get(0).getStatus());
        assertEquals("name_py", name.get(1).getPropertyName());
        assertEquals(FTStatuEnum.ADDED, name.get(1).getStatus());
        assertEquals("long", monitor.getMonitorValue("up_add", NUMBER).get(0).getDataType());

        // Reads the monitor index directly; its name is the region's prefix plus _monitor.
        FtMonitorDao dao = new FtMonitorDao(StorageFactory.getStorage(FullTextFactory.BASE_SERVER_REGION),
                CommonUtil.getIndexNamePrefix(FullTextFactory.BASE_SERVER_REGION) + "_monitor");
        FtMonitorMeta number = dao.queryByEPL("up_add", "number", "").get(0);
        assertEquals("t_up_add", number.getTableName());
        assertEquals("fnumber", number.getFieldName());
        Set<String> remarkTables = new TreeSet<>();
        for (FtMonitorMeta meta : dao.queryByEPL("up_add", "remark", "")) {
            remarkTables.add(meta.getTableName());
        }
        // remark carries the group g in registerEntity, so it is recorded for both the main table
        // and t_up_add_g.
        assertEquals(sorted("t_up_add", "t_up_add_g"), remarkTables);
        FtMonitorMeta qty = dao.queryByEPL("up_add", "entryentity.qty", "").get(0);
        assertEquals("t_up_add_entry", qty.getTableName());
        assertEquals("fqty", qty.getFieldName());
    }

    @Test
    void addPropertyRejectsAnEmptyNameAndRecordsTheServersRefusal() {
        define("up_err", 0);
        // An empty property name is rejected before anything reaches the server.
        assertThrows(KDException.class, () -> updater.addProperty("up_err", new MatchProperty[] { new MatchProperty("", false) }));

        // this node has no IK analyzer: the server refuses the mapping, the monitor records it
        MatchProperty ik = new MatchProperty("remark", FTDataType.STRING, FTTokenizerType.IKMAXWORD);
        assertThrows(KDException.class, () -> updater.addProperty("up_err", new MatchProperty[] { ik }));
        // A refused mapping still leaves a monitor record, with status ADDERROR.
        assertEquals(FTStatuEnum.ADDERROR, monitor.getMonitorValue("up_err", ik).get(0).getStatus());
    }

    @Test
    void insertAndUpdateOneRecordOrABatch() {
        define("up_save", 3);
        updater.insert("up_save", 4, new PropertyValue[] { new PropertyValue("number", FTDataType.LONG, 40L) });
        updater.update("up_save", 1, new PropertyValue[] { new PropertyValue("number", FTDataType.LONG, 11L) });
        updater.update("up_save", new BatchValue[] { new BatchValue(2, new PropertyValue[] { new PropertyValue("number", FTDataType.LONG, 22L) }) });
        // The refresh makes the insert and updates visible to the search that follows.
        updater.refresh();

        Map<String, Object> numbers = numbersByPk("up_save");
        assertEquals(4, numbers.size());
        assertEquals(11, numbers.get("1"));
        assertEquals(22, numbers.get("2"));
        assertEquals(30, numbers.get("3"));
        assertEquals(40, numbers.get("4"));
        // an update keeps the values it does not name
        assertEquals(sorted("1"), sorted(query.queryLang("up_save", "name", Lang.zh_CN, "名1")));
    }

    @Test
    void deleteOneOrSeveralIds() {
        define("up_del", 4);
        updater.delete("up_del", 1);
        // Ids 2 and 3 are removed in one call, leaving only 4.
        updater.delete("up_del", new Object[] { 2, 3 });
        assertEquals(sorted("4"), numbersByPk("up_del").keySet());
    }

    @Test
    void deleteAllRemovesTheDataAndTheMonitorRecords() {
        define("up_all", 2);
        define("up_keep", 1);
        updater.deleteAll("up_all");

        // deleteAll clears the data, empties the monitor values and leaves a null status. The
        // neighbouring entity up_keep keeps its one record.
        assertEquals(0, query.count("up_all", (FTFilter) null));
        assertTrue(monitor.entityNamesMonitor("up_all").get("up_all").isEmpty());
        assertNull(monitor.getMonitorValue("up_all", NUMBER).get(0).getStatus());
        assertEquals(1, query.count("up_keep", (FTFilter) null));
    }

    @Test
    void deletePropertyClearsTheFieldInAllRecords() {
        define("up_prop", 2);
        // The field is cleared in both records, and the name's pinyin field goes too: "ming" no
        // longer finds 名1 or 名2.
        updater.deleteProperty("up_prop", NUMBER, NAME);

        FTFilter hasNumber = new FTFilter("number", FTCompare.NOTNULL, FTValue.normal(FTDataType.LONG));
        assertEquals(0, query.count("up_prop", hasNumber));
        assertEquals(0, query.queryPinyin("up_prop", "name", "ming").length);
        assertEquals(FTStatuEnum.DELETED, monitor.getMonitorValue("up_prop", NUMBER).get(0).getStatus());
        // Index 1 is the pinyin field, following the order that getMonitorValue returns for NAME.
        assertEquals(FTStatuEnum.DELETED, monitor.getMonitorValue("up_prop", NAME).get(1).getStatus());
    }

    @Test
    void monitorsSeveralEntitiesAndCountsTheirRecords() {
        define("up_mon1", 2);
        define("up_mon2", 1);

        Map<String, List<MonitorValue>> values = monitor.entityNamesMonitor("up_mon1", "up_mon2");
        Set<String> names = new TreeSet<>();
        for (MonitorValue mv : values.get("up_mon2")) {
            names.add(mv.getPropertyName());
        }
        // Four properties give five names because NAME contributes a language field and a pinyin
        // field. Both entities report the same count.
        assertEquals(sorted("entryentity.qty", "name_py", "name_zh_CN", "number", "remark"), names);
        assertEquals(values.get("up_mon1").size(), values.get("up_mon2").size());

        // Counts are per entity: 2 records for up_mon1 and 1 for up_mon2.
        Map<String, Integer> counts = monitor.getCount("up_mon1", "up_mon2");
        assertEquals(2, counts.get("up_mon1"));
        assertEquals(1, counts.get("up_mon2"));
    }
}
