/*
 * Implements the full-text Storage operations against Elasticsearch over the transport client.
 * Each instance resolves a shared client for its region once, in the constructor. Every public
 * method then turns its arguments into request pieces and hands the remote call to
 * TransportAccess: filters go through getQueryBuilder, sorts through getSortMap, and field values
 * become plain maps. Every method except searchAfter calls Probe.touch("http") before the request.
 * Query results are converted back into BatchFieldValue lists by the inherited
 * queryMapListToResult.
 */
package kd.bos.fulltext.storage.transport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.api.Probe;
import kd.bos.elasticsearch.util.ESUtil;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fulltext.storage.BaseStorage;
import kd.bos.fulltext.storage.BatchFieldValue;
import kd.bos.fulltext.storage.FieldIndex;
import kd.bos.fulltext.storage.FieldValue;
import kd.bos.fulltext.storage.FilterField;
import kd.bos.fulltext.storage.HighLightTag;
import kd.bos.fulltext.storage.SortField;
import kd.bos.fulltext.storage.Storage;

import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.sort.SortOrder;

/**
 * 使用TransPort协议进行es操作存储接口
 */
public class TransportStorage extends BaseStorage implements Storage {

	private Client client = null;

	/**
	 * Static and concurrent, so all instances share one client per ip:port:clustername key, for
	 * example "host:9300:cluster", even when created on different threads.
	 */
	private static Map<String, Client> clientCacheMap = new ConcurrentHashMap<String, Client>(8);

	public TransportStorage(String region) {
		this.client = getClient(region);
	}

	/**
	 * 获取es的client连接
	 */
	private Client getClient(String region) {
		Map<String, String> configMap = ESUtil.getServerConfig(region);
		String port = configMap.get("port");
		String clusterName = configMap.get("clustername");
		String ip = configMap.get("ip");
		// 若clientCacheMap存在key值为ip、端口与集群名的client连接，则直接返回；没有，则创建后返回。
		return clientCacheMap.computeIfAbsent(ip + ":" + port + ":" + clusterName,
				i ->TransportAccess.getTransPortClient(ip, Integer.parseInt(port), clusterName));
	}

	/**
	 * 创建索引
	 *
	 * @param indexName   索引名称
	 * @param settingsMap 配置信息Map
	 *
	 */
	@Override
	public void createIndex(String indexName, Map<String, Integer> settingsMap) {
		Probe.touch("http");
		// Works as create-or-update: for an index that already exists only its settings are
		// changed, so repeated calls do not fail on existence.
		boolean isExist = TransportAccess.existIndex(client, indexName);
		if (!isExist) {
			TransportAccess.createIndex(client, indexName, settingsMap);
		} else {
			TransportAccess.updateIndexSettings(client, new String[] { indexName }, settingsMap);
		}
	}

	/**
	 * 更新索引settings设置
	 *
	 * @param indexName   索引名称
	 * @param settingsMap 配置信息Map
	 *
	 */
	@Override
	public void updateIndexSetting(String indexName, Map<String, Integer> settingsMap) {
		Probe.touch("http");
		boolean isExist = TransportAccess.existIndex(client, indexName);
		// When the index does not exist, nothing is sent and no error is raised.
		if (isExist) {
			TransportAccess.updateIndexSettings(client, new String[] { indexName }, settingsMap);
		}
	}

	/**
	 * 动态添加字段索引
	 * 
	 * @param indexName   索引
	 * @param typeName    类型
	 * @param fieldIndexs 字段名称（多个）
	 * 
	 */
	@Override
	public void addFieldIndex(String indexName, String typeName, FieldIndex... fieldIndexs) {
		Probe.touch("http");
		TransportAccess.addFieldIndex(client, indexName, typeName, getFieldsMapping(typeName, fieldIndexs));
	}

	/**
	 * 删除字段索引
	 * 
	 * @param indexName   索引
	 * @param typeName    类型
	 * @param fieldIndexs 字段名称（多个）
	 */
	@Override
	public void delFieldIndex(String indexName, String typeName, FieldIndex... fieldIndexs) {
		Probe.touch("http");
		// Each listed field is given a null value, and updateByQuery is called with no filter
		// query; the field mapping is not changed here.
		Map<String, Object> upMap = new HashMap<String, Object>(8);
		for (FieldIndex index : fieldIndexs) {
			upMap.put(index.getName(), null);
		}
		TransportAccess.updateByQuery(client, indexName, typeName, null, upMap);
	}

	@Override
	public void refreshDataBase(String indexName) {
		Probe.touch("http");
		TransportAccess.refreshIndex(client, indexName);
	}

	@Override
	public void batchSave(String indexName, String typeName, BatchFieldValue... values) {
		List<BulkItemResponse> failureRespList = new ArrayList<BulkItemResponse>(8);
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>(8);
		// batchFlag counts items in the current chunk. When the 5001st item arrives, the 5000
		// collected maps are sent and the counter restarts at 1 for that item. For example, 12000
		// values are sent as 5000, 5000, and then 2000 after the loop.
		int batchFlag = 0;
		int saveSize = 0;
		for (BatchFieldValue bv : values) {
			batchFlag++;
			if (batchFlag > 5000) {
				// Failures are collected instead of thrown, so earlier chunks are already stored
				// by the time the exception below is raised.
				failureRespList.addAll(TransportAccess.batchSave(client, indexName, typeName, mapList));
				batchFlag = 1;
				mapList.clear();
			}
			FieldValue[] upFields = bv.getValues();
			Map<String, Object> map = new HashMap<String, Object>(8);
			for (FieldValue fv : upFields) {
				String name = fv.getName();
				Object value = fv.getValue();
				// If a name repeats within one BatchFieldValue, the later value overwrites the
				// earlier one.
				map.put(name, value);
			}
			// The id is put after the fields, so it replaces any field that is itself named "_id".
			map.put("_id", bv.getId());
			// saveSize counts every submitted document and appears next to the failures in the
			// error message.
			saveSize++;
			mapList.add(map);
		}

		Probe.touch("http");
		// The final chunk is always sent, even as an empty list when no values were given.
		failureRespList.addAll(TransportAccess.batchSave(client, indexName, typeName, mapList));
		if (!failureRespList.isEmpty()) {
			throw new KDException(BosErrorCode.fulltextException,
					new Object[] { buildBulkFailureMessage(saveSize, failureRespList) });
		}
	}

	@Override
	public List<BatchFieldValue> query(String indexName, String typeName, String[] selectFileds, FilterField filter,
			HighLightTag highLightTag, SortField[] sortFields, boolean score, int start, int size) {
		// Reset at the start of every query so that entries from an earlier query do not remain in
		// this inherited field.
		this.likeHighLightMap = new HashMap<>();
		Map<String, SortOrder> sortMap = getSortMap(sortFields);

		Probe.touch("http");

		List<Map<String, Object>> result;
		QueryBuilder queryBuilder = getQueryBuilder(filter);
		// A non-null tag switches to the highlight request and passes along its pre and post tags.
		if (highLightTag == null) {
			result = TransportAccess.query(client, indexName, typeName, selectFileds, queryBuilder, sortMap, score,
					start, size);
		} else {
			result = TransportAccess.queryHighLight(client, indexName, typeName, selectFileds, queryBuilder, sortMap,
					score, highLightTag.getPreTags(), highLightTag.getPostTags(), start, size);
		}
		return queryMapListToResult(result, selectFileds, highLightTag);
	}

	/**
	 * 搜索下一页
	 * 
	 * @param sortValues 当前页最后一条数据排序字段的值
	 * 
	 */
	@Override
	public List<BatchFieldValue> searchAfter(String indexName, String typeName, String[] selectFileds,
			FilterField filter, HighLightTag highLightTag, SortField[] sortFields, boolean score, int size,
			Object[] sortValues) {
		// Paging past the first page is only possible through query with start and size.
		throw new UnsupportedOperationException("Unsupported searchAfter method");
	}

	@Override
	public int getCount(String indexName, String typeName, FilterField filter) {
		Probe.touch("http");
		long count = TransportAccess.getCount(client, indexName, typeName, getQueryBuilder(filter));
		return (int) count;
	}

	@Override
	public boolean exist(String indexName, String typeName, FilterField filter) {
		Probe.touch("http");
		long count = TransportAccess.getCount(client, indexName, typeName, getQueryBuilder(filter));
		// Existence is decided by a full count, and any count above zero means true.
		return count > 0;
	}

	@Override
	public void delete(String indexName, String typeName, String _id) {
		Probe.touch("http");
		// Deleting a single document goes through delete-by-query, using a term query on _id.
		TransportAccess.deleteByQuery(client, indexName, typeName, QueryBuilders.termQuery("_id", _id));
	}

	@Override
	public void deleteByQuery(String indexName, String typeName, FilterField filter) {
		Probe.touch("http");
		TransportAccess.deleteByQuery(client, indexName, typeName, getQueryBuilder(filter));
	}

	@Override
	public void updateByQuery(String indexName, String typeName, FilterField filter, FieldValue[] upFields) {
		Map<String, Object> upMap = new HashMap<String, Object>(8);
		// If a field name appears twice, the last value wins.
		for (FieldValue fv : upFields) {
			upMap.put(fv.getName(), fv.getValue());
		}
		Probe.touch("http");
		TransportAccess.updateByQuery(client, indexName, typeName, getQueryBuilder(filter), upMap);
	}
}
