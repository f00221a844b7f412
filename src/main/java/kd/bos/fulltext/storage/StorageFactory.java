/*
 * Hands out one Storage per region, cached for the life of the JVM and shared by all callers.
 */
package kd.bos.fulltext.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.elasticsearch.util.ESUtil;
import kd.bos.fulltext.storage.highlevel.HighLevelStorage;
import kd.bos.fulltext.storage.transport.TransportStorage;

/**
 * 按机房获取存储接口，每个机房一个实例
 */
public class StorageFactory {

	private static Map<String, Storage> storageMap = new ConcurrentHashMap<>(8);

	private StorageFactory() {
	}

	public static Storage getStorage(String region) {
		// Built once per region: protocol "transport" in the region's server config, in any case,
		// picks TransportStorage; any other or missing value picks HighLevelStorage.
		return storageMap.computeIfAbsent(region, r -> {
			if ("transport".equalsIgnoreCase(ESUtil.getServerConfig(r).get("protocol"))) {
				return new TransportStorage(r);
			}
			return new HighLevelStorage(r);
		});
	}
}
