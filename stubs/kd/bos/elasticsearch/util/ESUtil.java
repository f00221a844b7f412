package kd.bos.elasticsearch.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.util.ConfigurationUtil;

/**
 * Stand-in for the platform's ESUtil: reads setting {@code elasticsearch.server.<region>}, such as
 * {@code ip=127.0.0.1;port=9200;clustername=NAME;protocol=http}, into a map (empty when the setting is absent).
 */
public class ESUtil {

    private ESUtil() {
    }

    public static Map<String, String> getServerConfig(String region) {
        Map<String, String> config = new HashMap<>(8);
        String value = ConfigurationUtil.getString("elasticsearch.server." + region, "");
        for (String pair : value.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                config.put(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1).trim());
            }
        }
        return config;
    }
}
