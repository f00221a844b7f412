package kd.bos.elasticsearch.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.elasticsearch.util.ESUtil;

import org.apache.http.HttpHost;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;

/**
 * Stand-in for the platform's ElasticSearchFactory: one REST client per region, for the ip and port of the region's
 * server setting.
 */
public class ElasticSearchFactory {

    private static final Map<String, RestHighLevelClient> CLIENTS = new ConcurrentHashMap<>();

    private ElasticSearchFactory() {
    }

    public static RestHighLevelClient getEsClient(String region) {
        return CLIENTS.computeIfAbsent(region, r -> {
            Map<String, String> config = ESUtil.getServerConfig(r);
            return new RestHighLevelClient(RestClient.builder(new HttpHost(config.get("ip"), Integer.parseInt(config.get("port")), "http")));
        });
    }
}
