/*
 * Checks FullTextCustSyncQuery against an index that is filled directly through the cluster runner
 * rather than through the updater, with its configuration held in the H2 tables
 * t_fulltext_custsync and t_fulltext_custsync_detl. The setup writes three bills, refreshes, then
 * inserts one configuration row for cs_bill and two detail rows. The tests show three things. The
 * enable setting takes effect without a restart. The configured filter value stays cached per
 * entity until removeCache. Unconfigured entities, unconfigured properties and a null filter raise
 * KDException.
 */
package kd.bos.fulltext;

import static kd.bos.fulltext.FullTextUpdaterTest.sorted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.exception.KDException;
import kd.bos.fulltext.custsync.FullTextCustSyncQueryImpl;
import kd.bos.util.ConfigurationUtil;

/** Queries of an index that the customer's own sync fills, configured in the database. */
class FullTextCustSyncQueryTest {

    static final String E = "cs_bill";

    @BeforeAll
    static void setUp() throws SQLException {
        EsNode.configure();
        ElasticsearchClusterRunner runner = EsNode.start();
        runner.insert("cust_bill", "bill", "1", "{\"billid\":\"b1\",\"billno\":\"no001\",\"org\":\"org1\"}");
        runner.insert("cust_bill", "bill", "2", "{\"billid\":\"b2\",\"billno\":\"no002\",\"org\":\"org1\"}");
        runner.insert("cust_bill", "bill", "3", "{\"billid\":\"b3\",\"billno\":\"no003\",\"org\":\"org2\"}");
        // Without this refresh the three documents may not be searchable yet, and the queries
        // would find nothing.
        runner.refresh();
        // The row's value org1 keeps only documents whose org is org1, which is why b3 appears
        // only after the value becomes org2. The detail rows map id to billid, so the returned
        // keys are billid values.
        sql("insert into t_fulltext_custsync values (1, 'cs_bill', 'cust_bill', 'bill', 'org', 'org1', '1')",
                "insert into t_fulltext_custsync_detl values (1, 'id', 'string', 'billid', '1')",
                "insert into t_fulltext_custsync_detl values (1, 'billno', 'string', 'billno', '0')");
    }

    static void sql(String... statements) throws SQLException {
        try (Connection con = DriverManager.getConnection(System.getProperty("db.url.basedata"));
                Statement st = con.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }

    /**
     * Upper-case NO00 still matches the stored no001 to no003, so the search ignores case. The org
     * filter then narrows the result.
     */
    static final FTFilter NO00 = new FTFilter("billno", FTCompare.LIKE, FTValue.normal(FTDataType.STRING, "NO00"));

    @Test
    void theEnableSettingSwitchesAtRunTime() {
        FullTextCustSyncQuery query = FullTextFactory.getFullTextCustSyncQuery();
        ConfigurationUtil.set("fulltext-custsync.enable", "false");
        assertFalse(query.isEnable());
        assertFalse(query.isConfigFullText(E));

        ConfigurationUtil.set("fulltext-custsync.enable", "true");
        assertTrue(query.isEnable());
        assertTrue(query.isConfigFullText(E));
        assertFalse(query.isConfigFullText("cs_none"));
    }

    @Test
    void queryReturnsThePrimaryKeysThatPassTheConfiguredFilter() throws SQLException {
        FullTextCustSyncQuery query = FullTextFactory.getFullTextCustSyncQuery();
        assertEquals(sorted("b1", "b2"), sorted(query.query(E, NO00)));

        sql("update t_fulltext_custsync set FFilterValue = 'org2' where fid = 1");
        // The database now says org2, but the answer is unchanged because the entity's
        // configuration is cached.
        assertEquals(sorted("b1", "b2"), sorted(query.query(E, NO00)));
        FullTextCustSyncQueryImpl.removeCache(E);
        // After the cache entry is dropped the configuration is read again: only b3 has org2.
        assertEquals(sorted("b3"), sorted(query.query(E, NO00)));
        // Restores org1 and drops the cache again, so the other tests see the original filter
        // whatever order they run in.
        sql("update t_fulltext_custsync set FFilterValue = 'org1' where fid = 1");
        FullTextCustSyncQueryImpl.removeCache(E);
    }

    @Test
    void queryRejectsAnUnconfiguredEntityOrProperty() {
        FullTextCustSyncQuery query = FullTextFactory.getFullTextCustSyncQuery();
        // Three rejections: cs_none has no configuration row, org is only the filter field and has
        // no detail row, and the filter is null.
        assertThrows(KDException.class, () -> query.query("cs_none", NO00));
        assertThrows(KDException.class, () -> query.query(E, new FTFilter("org", FTCompare.EQ, FTValue.normal(FTDataType.STRING, "org1"))));
        assertThrows(KDException.class, () -> query.query(E, null));
    }
}
