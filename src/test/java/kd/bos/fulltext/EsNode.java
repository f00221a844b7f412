package kd.bos.fulltext;

import static org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner.newConfigs;

import java.io.File;

import org.codelibs.elasticsearch.runner.ElasticsearchClusterRunner;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.DataCacheReader;
import kd.bos.entity.property.EntryProp;
import kd.bos.util.ConfigurationUtil;

/**
 * One Elasticsearch 6.8.9 node in this JVM, started once, on 127.0.0.1 with free ports and its data under target/;
 * {@link #configure()} plays the host: regions, database and account settings for the tests.
 */
public final class EsNode {

    public static final String CLUSTER_NAME = "fulltext-test";
    public static final String TRANSPORT_REGION = "transportregion";
    public static final String LATE_REGION = "lateregion";

    private static ElasticsearchClusterRunner runner;

    private EsNode() {
    }

    /**
     * Synchronized and lazy, so every test class in the JVM shares the one node however many call
     * start().
     */
    public static synchronized ElasticsearchClusterRunner start() {
        if (runner == null) {
            // the node and the transport client share this JVM's netty
            System.setProperty("es.set.netty.runtime.available.processors", "false");
            // A timestamped directory keeps a run from reusing data an earlier run left under
            // target/.
            File dataDir = new File("target/es-data-" + System.currentTimeMillis());
            runner = new ElasticsearchClusterRunner();
            // Loopback only, with single-node discovery, so the node elects itself without looking
            // for peers.
            runner.onBuild((number, settings) -> settings.put("network.host", "127.0.0.1")
                    .put("discovery.type", "single-node"));
            runner.build(newConfigs().clusterName(CLUSTER_NAME).numOfNode(1).basePath(dataDir.getAbsolutePath())
                    .disableESLogger());
            // Yellow, not green: a single node can never place replicas, so green would never
            // come.
            runner.ensureYellow();
            // Close failures are swallowed so that clean() still removes the data directory.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    runner.close();
                } catch (Exception e) {
                    // the JVM ends anyway
                }
                runner.clean();
            }));
        }
        return runner;
    }

    public static int httpPort() {
        // The runner picks free ports; the actual ones are read back from the started node's
        // settings.
        return Integer.parseInt(start().node().settings().get("http.port"));
    }

    public static int transportPort() {
        return Integer.parseInt(start().node().settings().get("transport.tcp.port"));
    }

    public static String serverSetting(int port, String protocol) {
        return "ip=127.0.0.1;port=" + port + ";clustername=" + CLUSTER_NAME + ";protocol=" + protocol;
    }

    /** Starts the node and sets what the host would: the regions, the database, the settings the tests read. */
    public static synchronized void configure() {
        // Skips all setup when the base region already has a server setting as a system property.
        if (System.getProperty("elasticsearch.server." + FullTextFactory.BASE_SERVER_REGION) != null) {
            return;
        }
        start();
        // LATE_REGION is listed but gets no server setting here, so it has no server until a test
        // sets one.
        System.setProperty("fulltext.serverlist", FullTextFactory.BASE_SERVER_REGION + "," + TRANSPORT_REGION + "," + LATE_REGION);
        // In-memory H2 kept alive by DB_CLOSE_DELAY=-1 for the whole JVM; INIT runs the script
        // when a connection opens.
        System.setProperty("db.url.basedata",
                "jdbc:h2:mem:fulltext;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:fulltext_custsync.sql'");
        // The transport region points at the transport port and the base region at the HTTP port
        // of the same node.
        ConfigurationUtil.set("elasticsearch.server." + TRANSPORT_REGION, serverSetting(transportPort(), "transport"));
        ConfigurationUtil.set("elasticsearch.server." + FullTextFactory.BASE_SERVER_REGION, serverSetting(httpPort(), "http"));
    }

    /**
     * The host's metadata of an entity: table t_NAME with name, number, remark (also in table group t_NAME_g), and an
     * entry entryentity in table t_NAME_entry with qty.
     */
    public static void registerEntity(String name) {
        // Besides the documented properties, spec is registered too; only some entities index it.
        DynamicObjectType entry = new DynamicObjectType("entryentity", "t_" + name + "_entry")
                .addProperty(new DynamicSimpleProperty("qty", "fqty", null));
        DataCacheReader.get().register(new DynamicObjectType(name, "t_" + name)
                .addProperty(new DynamicSimpleProperty("name", "fname", null))
                .addProperty(new DynamicSimpleProperty("number", "fnumber", null))
                .addProperty(new DynamicSimpleProperty("remark", "fremark", "g"))
                .addProperty(new DynamicSimpleProperty("spec", "fspec", null))
                .addProperty(new EntryProp("entryentity", entry)));
    }
}
