/*
 * Checks that settings changed while running reach Elasticsearch. A region listed in
 * fulltext.serverlist without a server setting starts disabled. Once its server setting is set,
 * its _data and _monitor indexes exist. fulltext.maxmatchsize is written to the data index's
 * max_result_window, and clearing it returns the index to 10000.
 */
package kd.bos.fulltext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.elasticsearch.action.admin.indices.settings.get.GetSettingsRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.junit.jupiter.api.Test;

import kd.bos.elasticsearch.factory.ElasticSearchFactory;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.util.ConfigurationUtil;

/** Settings changed at run time reach the indexes. */
class SettingsChangeTest {

    @Test
    void aRegionWhoseServerSettingAppearsGetsItsIndexes() throws IOException {
        EsNode.configure();
        // The factory is used before the setting appears, so the test covers a server setting
        // added after start-up.
        FullTextFactory.getFullTextQuery();
        String region = EsNode.LATE_REGION;
        assertFalse(FullTextFactory.isFullTextEanble(region));

        ConfigurationUtil.set("elasticsearch.server." + region, EsNode.serverSetting(EsNode.httpPort(), "http"));
        RestHighLevelClient client = ElasticSearchFactory.getEsClient(region);
        String prefix = CommonUtil.getIndexNamePrefix(region);
        // Both indexes are named with the region's own prefix.
        assertTrue(client.indices().exists(new GetIndexRequest(prefix + "_data"), RequestOptions.DEFAULT));
        assertTrue(client.indices().exists(new GetIndexRequest(prefix + "_monitor"), RequestOptions.DEFAULT));
    }

    @Test
    void maxMatchSizeFollowsIntoTheIndexesInUse() throws IOException {
        EsNode.configure();
        FullTextFactory.getFullTextQuery();
        String index = CommonUtil.getIndexNamePrefix(FullTextFactory.BASE_SERVER_REGION) + "_data";
        try {
            ConfigurationUtil.set("fulltext.maxmatchsize", "20000");
            assertEquals("20000", maxResultWindow(index));
        } finally {
            // Clearing in finally puts back the default even when the assertion fails, so the
            // other tests see 10000.
            ConfigurationUtil.set("fulltext.maxmatchsize", null);
        }
        assertEquals("10000", maxResultWindow(index));
    }

    static String maxResultWindow(String index) throws IOException {
        RestHighLevelClient client = ElasticSearchFactory.getEsClient(FullTextFactory.BASE_SERVER_REGION);
        // The setting is read through the base region's REST client.
        return client.indices().getSettings(new GetSettingsRequest().indices(index), RequestOptions.DEFAULT)
                .getSetting(index, "index.max_result_window");
    }
}
