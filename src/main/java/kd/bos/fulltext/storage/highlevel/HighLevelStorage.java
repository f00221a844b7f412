/*
 * Implements Storage over an Elasticsearch high-level REST client that is created once per
 * instance for its region. Each operation converts the storage types into what HighLevelAccess
 * takes: FieldValue arrays become maps, and FilterField trees and SortField arrays become query
 * builders and sort maps through inherited helpers. Hit maps are converted back into
 * BatchFieldValue lists. Probe.touch("http") is called before each request to the cluster.
 */
package kd.bos.fulltext.storage.highlevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.api.Probe;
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
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * 使用High Level REST协议进行es操作存储接口
 */
public class HighLevelStorage extends BaseStorage implements Storage {

	private RestHighLevelClient client = null;

	public HighLevelStorage(String region) {
		this.client = HighLevelAccess.createRestHighLevelClient(region);
	}

	@Override
	public void createIndex(String indexName, Map<String, Integer> settingsMap) {
		Probe.touch("http");
		// Creating an index that already exists fails in Elasticsearch, so an existing index only
		// has its settings updated.
		if (!HighLevelAccess.isIndexExist(client, indexName)) {
			HighLevelAccess.createIndex(client, indexName, settingsMap);
		} else {
			HighLevelAccess.updateIndexSettings(client, new String[] { indexName }, settingsMap);
		}
	}

	@Override
	public void updateIndexSetting(String indexName, Map<String, Integer> settingsMap) {
		Probe.touch("http");
		// A missing index is skipped, not created.
		if (HighLevelAccess.isIndexExist(client, indexName)) {
			HighLevelAccess.updateIndexSettings(client, new String[] { indexName }, settingsMap);
		}
	}

	@Override
	public void addFieldIndex(String indexName, String typeName, FieldIndex... fieldIndexs) {
		Probe.touch("http");
		// The inherited getFieldsMapping turns the field list into a mapping, which is sent as a
		// put-mapping for typeName.
		HighLevelAccess.createIndexMapping(client, indexName, typeName, getFieldsMapping(typeName, fieldIndexs));
	}

	@Override
	public void delFieldIndex(String indexName, String typeName, FieldIndex... fieldIndexs) {
		Probe.touch("http");
		// Does not remove the mapping: an update by query over all documents sets each named field
		// to null, so the fields stay in the mapping with null values.
		Map<String, Object> upMap = new HashMap<String, Object>(8);
		for (FieldIndex index : fieldIndexs) {
			upMap.put(index.getName(), null);
		}
		HighLevelAccess.updateByQuery(client, indexName, typeName, QueryBuilders.matchAllQuery(), upMap);
	}

	@Override
	public void refreshDataBase(String indexName) {
		Probe.touch("http");
		HighLevelAccess.refreshIndex(client, indexName);
	}

	@Override
	public void batchSave(String indexName, String typeName, BatchFieldValue... values) {
		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>(values.length);
		for (BatchFieldValue bv : values) {
			Map<String, Object> map = new HashMap<String, Object>(8);
			for (FieldValue fv : bv.getValues()) {
				map.put(fv.getName(), fv.getValue());
			}
			// Put after the fields, so the id wins over any field named "_id".
			map.put("_id", bv.getId());
			mapList.add(map);
		}
		Probe.touch("http");
		List<BulkItemResponse> failureRespList = HighLevelAccess.batchSave(client, indexName, typeName, mapList);
		// Any failed bulk item makes the whole call throw, with a message built from the batch
		// size and the failed items.
		if (!failureRespList.isEmpty()) {
			throw new KDException(BosErrorCode.fulltextException,
					new Object[] { buildBulkFailureMessage(values.length, failureRespList) });
		}
	}

	@Override
	public List<BatchFieldValue> query(String indexName, String typeName, String[] selectFileds, FilterField filter,
			HighLightTag highLightTag, SortField[] sortFields, boolean score, int start, int size) {
		// The inherited likeHighLightMap is replaced before the query builder is made, so nothing
		// from an earlier query carries over.
		this.likeHighLightMap = new HashMap<>();
		Probe.touch("http");
		List<Map<String, Object>> result;
		// Without tags a plain query runs; with tags a highlight query runs with the pre and post
		// tags.
		if (highLightTag == null) {
			result = HighLevelAccess.query(client, indexName, typeName, selectFileds, getQueryBuilder(filter),
					getSortMap(sortFields), score, start, size);
		} else {
			result = HighLevelAccess.queryHighLight(client, indexName, typeName, selectFileds, getQueryBuilder(filter),
					getSortMap(sortFields), score, highLightTag.getPreTags(), highLightTag.getPostTags(), start, size);
		}
		return queryMapListToResult(result, selectFileds, highLightTag);
	}

	/**
	 * 搜索下一页
	 *
	 * @param sortValues 当前页最后一条数据排序字段的值
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<BatchFieldValue> searchAfter(String indexName, String typeName, String[] selectFileds,
			FilterField filter, HighLightTag highLightTag, SortField[] sortFields, boolean score, int size,
			Object[] sortValues) {
		this.likeHighLightMap = new HashMap<>();
		Probe.touch("http");
		Map<String, Object> ret = HighLevelAccess.queryAfter(client, indexName, typeName, selectFileds,
				getQueryBuilder(filter), getSortMap(sortFields), score, size, sortValues);
		// queryAfter answers with a map holding the hit maps under "result" and their sort values
		// under "sortValuesList", and both go to the result conversion. Unlike query, no highlight
		// tags are sent to the cluster here; highLightTag reaches only the conversion.
		return queryMapListToResult((List<Map<String, Object>>) ret.get("result"),
				(List<Object[]>) ret.get("sortValuesList"), selectFileds, highLightTag);
	}

	@Override
	public int getCount(String indexName, String typeName, FilterField filter) {
		Probe.touch("http");
		return (int) HighLevelAccess.getCount(client, indexName, typeName, getQueryBuilder(filter));
	}

	@Override
	public boolean exist(String indexName, String typeName, FilterField filter) {
		// Runs a full count query and tests it for a positive result.
		return getCount(indexName, typeName, filter) > 0;
	}

	@Override
	public void delete(String indexName, String typeName, String _id) {
		Probe.touch("http");
		// Deletes through delete by query on a term match of _id rather than a single-document
		// delete.
		HighLevelAccess.deleteByQuery(client, indexName, typeName, QueryBuilders.termQuery("_id", _id));
	}

	@Override
	public void deleteByQuery(String indexName, String typeName, FilterField filter) {
		Probe.touch("http");
		HighLevelAccess.deleteByQuery(client, indexName, typeName, getQueryBuilder(filter));
	}

	@Override
	public void updateByQuery(String indexName, String typeName, FilterField filter, FieldValue[] upFields) {
		Map<String, Object> upMap = new HashMap<String, Object>(8);
		// Each FieldValue becomes a script parameter keyed by its name; a name repeated in
		// upFields keeps its last value.
		for (FieldValue fv : upFields) {
			upMap.put(fv.getName(), fv.getValue());
		}
		Probe.touch("http");
		HighLevelAccess.updateByQuery(client, indexName, typeName, getQueryBuilder(filter), upMap);
	}
}
