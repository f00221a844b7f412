/*
 * Static helpers run Elasticsearch work through a RestHighLevelClient: creating indices, mappings
 * and settings, bulk upserts, update and delete by query, refresh, and several kinds of search
 * (paged, search-after, highlighted, count). Each method builds one request and runs it
 * synchronously. Any IOException is rethrown as a KDException. The server's major version is
 * cached per host:port in a shared concurrent map, and getVersion(client, true) fills that cache
 * on first use. Methods that depend on the version add mapping types only when the major version
 * is 6 or lower. A configuration-observed flag turns on logging of search requests.
 */
package kd.bos.fulltext.storage.highlevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.elasticsearch.factory.ElasticSearchFactory;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fulltext.storage.highlevel.request.NewIndexRequest;
import kd.bos.fulltext.storage.highlevel.request.NewPutMappingRequest;
import kd.bos.fulltext.storage.highlevel.request.NewUpdateRequest;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ConfigurationUtil;

import org.apache.http.HttpHost;
import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.action.admin.indices.refresh.RefreshResponse;
import org.elasticsearch.action.admin.indices.settings.put.UpdateSettingsRequest;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.main.MainResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.Node;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.common.text.Text;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.BulkByScrollResponse;
import org.elasticsearch.index.reindex.DeleteByQueryRequest;
import org.elasticsearch.index.reindex.UpdateByQueryRequest;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightBuilder;
import org.elasticsearch.search.fetch.subphase.highlight.HighlightField;
import org.elasticsearch.search.sort.SortOrder;

public class HighLevelAccess {

	/**
	 * Seconds, passed through timeValueSeconds, so 600 means ten minutes. It is applied to admin,
	 * bulk and by-query requests, but not to refresh or search requests.
	 */
	private static final int defaultSocketTimeOut = 600;
	/**
	 * System property read once per item in batchSave, with a default of "5"; a value that is not
	 * a number makes Integer.parseInt throw.
	 */
	private static final String RETRY_ON_CONFLICT_KEY = "fulltext.retryonconflict";
	private static Log logger = LogFactory.getLog(HighLevelAccess.class);

	/**
	 * Changed at runtime by the configuration observer below; query, queryAfter and queryHighLight
	 * read it before each search.
	 */
	private static boolean logOpen = false;

	static {
		// Registers a callback so later configuration changes update logOpen. If registration
		// fails, the error is only logged, class loading continues and logging stays off.
		try {
			ConfigurationUtil.observeBoolean("fulltext.logopen",false,value -> logOpen = value);
		}catch (Throwable e){
			logger.error("observe fulltext.logopen error", e);
		}
	}

	/**
	 * Key is "host:port" as built by getIpPort and value is the server major version; one map is
	 * shared by every client in the process.
	 */
	private static Map<String, Integer> versionMap = new ConcurrentHashMap<>();

	private HighLevelAccess() {
	}

	/**
	 * Returns the region's client after warming the version cache. If info fails, the error is
	 * logged and the client is still returned with nothing cached, so a later getVersion(client,
	 * true) call tries again.
	 */
	public static RestHighLevelClient createRestHighLevelClient(String region) {
		RestHighLevelClient esClient = ElasticSearchFactory.getEsClient(region);
		try {
			Integer version = getVersion(esClient);
			if (version == null) {
				MainResponse info = esClient.info(RequestOptions.DEFAULT);
				version = (int) info.getVersion().major;
				logger.info("createRestHighLevelClient:region [" + region + "]' version [" + info.getVersion().toString() + "].");
				cacheVersion(esClient, version);
			}
		} catch (IOException e) {
			logger.error("get version error", e);
		}
		return esClient;
	}

	/**
	 * 判断某个索引是否已经建立
	 *
	 * @return boolean
	 *
	 */
	public static boolean isIndexExist(RestHighLevelClient client, String index) {
		// The 600-second timeout is set on the request; a transport failure becomes a KDException
		// instead of a false result.
		GetIndexRequest req = new GetIndexRequest(index);
		req.setTimeout(TimeValue.timeValueSeconds(defaultSocketTimeOut));
		try {
			return client.indices().exists(req, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.fulltextException);
		}
	}

	/**
	 * 创建索引
	 *
	 * @param client
	 * @param index
	 */
	public static void createIndex(RestHighLevelClient client, String index, Map<String, Integer> settings) {
		// The settings map is sent as the index settings. No mapping is set here;
		// createIndexMapping adds it as a separate request.
		CreateIndexRequest req = new CreateIndexRequest(index);
		req.setTimeout(TimeValue.timeValueSeconds(defaultSocketTimeOut));
		try {
			client.indices().create(req.settings(settings), RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.fulltextException);
		}
	}

	/**
	 * 建立索引映射
	 *
	 * @param client
	 * @param index
	 * @param type
	 * @param fieldsMapping
	 */
	public static void createIndexMapping(RestHighLevelClient client, String index, String type, String fieldsMapping) {
		// Servers at major version 6 or lower still need the mapping type name, while 7 and above
		// get none. A failed version lookup yields 6, so the type is then sent.
		Integer version = getVersion(client, true);
		NewPutMappingRequest req = new NewPutMappingRequest(index, version);
		if (version <= 6) {
			req.type(type);
		}
		req.timeout(TimeValue.timeValueSeconds(defaultSocketTimeOut));
		req.source(fieldsMapping, XContentType.JSON);

		AcknowledgedResponse res = null;
		try {
			res = client.indices().putMapping(req, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.fulltextException);
		}
		// An unacknowledged response is also turned into an exception, with the response text
		// appended to the message.
		if (!res.isAcknowledged()) {
			throw new KDException(BosErrorCode.fulltextException, "Failed to create index:" + index + res.toString());
		}
	}

	/**
	 * 更新索引设置
	 *
	 * @param client
	 * @param indexs
	 * @param indexSettings
	 */
	public static void updateIndexSettings(RestHighLevelClient client, String[] indexs,
										   Map<String, Integer> indexSettings) {
		// The shard count cannot be changed on an existing index, so it is dropped before the
		// request. This removes the key from the caller's own map.
		String shardsNum = "number_of_shards";
		if (indexSettings.containsKey(shardsNum)) {
			indexSettings.remove(shardsNum);
		}

		UpdateSettingsRequest req = new UpdateSettingsRequest(indexs);
		req.timeout(TimeValue.timeValueSeconds(defaultSocketTimeOut));
		req.settings(indexSettings);
		AcknowledgedResponse res = null;
		try {
			res = client.indices().putSettings(req, RequestOptions.DEFAULT);
		} catch (IOException e) {

			throw new KDException(e, BosErrorCode.fulltextException);
		}
		if (!res.isAcknowledged()) {
			throw new KDException(BosErrorCode.fulltextException, "failed to update indexs settings:" + res.toString());
		}

	}

	/**
	 * 修改指定类型数据
	 *
	 * @param client
	 * @param index
	 * @param type
	 * @param listMap
	 * @return List<BulkItemResponse>
	 *
	 */
	public static List<BulkItemResponse> batchSave(RestHighLevelClient client, String index, String type,
												   List<Map<String, Object>> listMap) {
		// Each map becomes an update whose doc and upsert are the same IndexRequest. A document
		// that already exists has these fields merged in, and a missing document is created from
		// the map.
		Integer version = getVersion(client, true);
		BulkRequest req = new BulkRequest();
		req.timeout(TimeValue.timeValueSeconds(defaultSocketTimeOut));
		// IMMEDIATE refresh makes the written documents visible to searches by the time bulk
		// returns.
		req.setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
		for (Map<String, Object> map : listMap) {
			Object id = map.get("_id");
			// The "_id" entry is taken out of the caller's map so it is used as the document id
			// rather than stored as a field. A map with no "_id" gets the id "null" from
			// String.valueOf.
			map.remove("_id", id);
			IndexRequest indexRequest = new NewIndexRequest(index, type, String.valueOf(id),version).source(map);
			UpdateRequest updateRequest = new NewUpdateRequest(index, type, String.valueOf(id),version).upsert(indexRequest);
			updateRequest.doc(indexRequest);
			updateRequest.retryOnConflict(Integer.parseInt(System.getProperty(RETRY_ON_CONFLICT_KEY, "5")));
			req.add(updateRequest);
		}

		BulkResponse res = null;
		try {
			res = client.bulk(req, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.fulltextException);
		}
		// Only failed items are returned, so an empty list means every item succeeded. A transport
		// error throws instead.
		List<BulkItemResponse> failureRes = new ArrayList<>();
		if (res.hasFailures()) {
			for (BulkItemResponse resp : res.getItems()) {
				if (resp.isFailed()) {
					failureRes.add(resp);
				}
			}
		}
		return failureRes;
	}

	/**
	 * 根据查询条件修改
	 *
	 * @param client
	 * @param index
	 * @param type
	 * @param filterQb
	 * @param updateData
	 * @return long
	 *
	 */
	public static long updateByQuery(RestHighLevelClient client, String index, String type, QueryBuilder filterQb,
									 Map<String, Object> updateData) {
		// The query is a bool whose must clauses hold an optional type filter and the caller's
		// query, so only matching documents of the given type are updated.
		UpdateByQueryRequest req = new UpdateByQueryRequest(index);
		req.setTimeout(TimeValue.timeValueSeconds(defaultSocketTimeOut));
		BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
		Integer version = getVersion(client, true);
		if (version <= 6) {
			queryBuilder.must(QueryBuilders.typeQuery(type));
		}
		queryBuilder.must(filterQb);
		req.setQuery(queryBuilder);
		// Builds one painless assignment per key, separated by ";" with none after the last. For
		// example {a=1, b=2} gives "ctx._source.a = params.a;ctx._source.b = params.b".
		int upFlag = 0;
		int upSize = updateData.size();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : updateData.entrySet()) {
			upFlag++;
			String key = entry.getKey();
			sb.append("ctx._source.").append(key).append(" = params.").append(key);
			if (upFlag < upSize) {
				sb.append(";");
			}
		}
		// updateData is used both for the key names in the script text and as the script params,
		// so each value reaches the script through params.
		req.setScript(new Script(ScriptType.INLINE, "painless", sb.toString(), updateData));
		// Refreshes the touched shards once the update finishes, so callers can read the new
		// values straight away.
		req.setRefresh(true);
		req.indices(index);

		BulkByScrollResponse res;
		try {
			res = client.updateByQuery(req, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.fulltextException);
		}
		// The count of documents actually modified, which can be smaller than the number matched.
		return res.getUpdated();
	}

	/**
	 * 根据查询条件删除
	 *
	 * @param client
	 * @param index
	 * @param type
	 * @param filterQb
	 * @return long
	 *
	 */
	public static long deleteByQuery(RestHighLevelClient client, String index, String type, QueryBuilder filterQb) {
		// Same query shape as updateByQuery; it returns the number of deleted documents and
		// refreshes afterwards so the deletions are visible.
		DeleteByQueryRequest req = new DeleteByQueryRequest(index);
		req.setTimeout(TimeValue.timeValueSeconds(defaultSocketTimeOut));
		BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
		Integer version = getVersion(client, true);
		if (version <= 6) {
			queryBuilder.must(QueryBuilders.typeQuery(type));
		}
		queryBuilder.must(filterQb);
		req.setQuery(queryBuilder);
		req.setRefresh(true);
		req.indices(index);
		BulkByScrollResponse res = null;
		try {
			res = client.deleteByQuery(req, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.fulltextException);
		}
		return res.getDeleted();
	}

	/**
	 * 刷新索引
	 *
	 * @param client
	 * @param index
	 */
	public static void refreshIndex(RestHighLevelClient client, String index) {
		// No timeout is set here. Even one failed shard counts as a failure, although other shards
		// may already be refreshed.
		RefreshRequest req = new RefreshRequest(index);
		try {
			RefreshResponse refreshResponse = client.indices().refresh(req, RequestOptions.DEFAULT);
			if (refreshResponse.getFailedShards() > 0) {
				throw new KDException(BosErrorCode.fulltextException, "refresh failed:" + refreshResponse.toString());
			}
		} catch (IOException e) {
			throw new KDException(BosErrorCode.fulltextException, e);
		}
	}

	/**
	 * 查询符合条件的所有数据
	 *
	 * @param client
	 * @param indexName
	 * @param typeName
	 * @return List<Map < String, Object>>
	 *
	 */
	public static List<Map<String, Object>> queryAll(RestHighLevelClient client, String indexName, String typeName) {
		// No size is set, so the server's default hit count (10 unless changed) limits the result
		// despite the match-all query.
		SearchRequest req = new SearchRequest(indexName);
		SearchSourceBuilder builder = new SearchSourceBuilder();
		Integer version = getVersion(client, true);
		if (version <= 6) {
			req.types(typeName);
		}
		builder.query(QueryBuilders.matchAllQuery());
		req.source(builder);
		SearchResponse res = null;
		try {
			res = client.search(req, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new KDException(BosErrorCode.fulltextException, e);
		}
		SearchHit[] hits = res.getHits().getHits();
		List<Map<String, Object>> result = new ArrayList<>(16);
		for (SearchHit hit : hits) {
			result.add(hit.getSourceAsMap());
		}
		return result;
	}

	/**
	 * 查询符合条件的数据
	 *
	 * @param client
	 * @param index
	 * @param type
	 * @param selectFields
	 * @param filterQb
	 * @param sortFieldMap
	 * @param score
	 * @param start
	 * @param size
	 * @return List<Map < String, Object>>
	 *
	 */
	public static List<Map<String, Object>> query(RestHighLevelClient client, String index, String type,
												  String[] selectFields, QueryBuilder filterQb, Map<String, SortOrder> sortFieldMap, boolean score, int start, int size) {
		// With score true the caller's query goes into must and affects relevance. Otherwise it
		// goes into filter, where only matching matters.
		BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
		isNeedScore(score, queryBuilder, filterQb);

		SearchRequest req = new SearchRequest(index);
        Integer version = getVersion(client, true);
        if (version <= 6) {
            req.types(type);
        }
		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
		// from and size page the hits: start=20 with size=10 returns hits 21 to 30. fetchSource
		// keeps only selectFields in each _source.
		sourceBuilder.query(queryBuilder).from(start).size(size).fetchSource(selectFields, null);
		sort(sortFieldMap, sourceBuilder);
		req.source(sourceBuilder);
		SearchResponse searchResponse = null;
		try {
			// Building the request text is guarded so that a failure while logging never stops the
			// search.
			if(logOpen) {
				try {
					logger.info("ES request info : " + req.toString());
				} catch (Throwable e) {
					logger.error("record log error", e);
				}
			}
			searchResponse = client.search(req, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new KDException(BosErrorCode.fulltextException, e);
		}
		SearchHit[] hits = searchResponse.getHits().getHits();
		List<Map<String, Object>> result = new ArrayList<>(16);
		for (SearchHit hit : hits) {
			result.add(hit.getSourceAsMap());
		}
		return result;
	}

	/**
	 * queryAfter
	 *
	 * @param client
	 * @param index
	 * @param type
	 * @param selectFields
	 * @param filterQb
	 * @param sortFieldMap
	 * @param score
	 * @param size
	 * @param sortValues
	 * @return Map<String, Object>
	 *
	 */
	public static Map<String, Object> queryAfter(RestHighLevelClient client, String index, String type,
												 String[] selectFields, QueryBuilder filterQb, Map<String, SortOrder> sortFieldMap, boolean score, int size,
												 Object[] sortValues) {

		// search_after paging with no from offset. The caller passes back the sort values of the
		// last hit from the previous call's sortValuesList. These only make sense when
		// sortFieldMap gives a sort.
		BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
		isNeedScore(score, queryBuilder, filterQb);
		SearchRequest req = new SearchRequest(index);
        Integer version = getVersion(client, true);
        if (version <= 6) {
            req.types(type);
        }
		SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
		sourceBuilder.query(queryBuilder).size(size).fetchSource(selectFields, null);
		sort(sortFieldMap, sourceBuilder);
		req.source(sourceBuilder);
		if (sortValues != null) {
			// Set after req.source because the request keeps a reference to this same builder; a
			// null sortValues fetches the first page.
			sourceBuilder.searchAfter(sortValues);
		}
		SearchResponse searchResponse;
		try {
			if(logOpen) {
				logger.info("ES request info : " + req);
			}
			searchResponse = client.search(req, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new KDException(BosErrorCode.fulltextException, e);
		}
		SearchHit[] hits = searchResponse.getHits().getHits();
		List<Map<String, Object>> result = new ArrayList<>(16);
		List<Object[]> sortValuesList = new ArrayList<>(16);
		// "result" and "sortValuesList" are parallel lists: entry i of each belongs to the same
		// hit.
		Map<String, Object> ret = new HashMap<>();
		for (SearchHit hit : hits) {
			result.add(hit.getSourceAsMap());
			sortValuesList.add(hit.getSortValues());
		}
		ret.put("sortValuesList", sortValuesList);
		ret.put("result", result);
		return ret;
	}

	/**
	 * Sort priority follows the map's iteration order, so it is predictable only for ordered maps
	 * such as LinkedHashMap. A null or empty map leaves the server's default order by score.
	 */
	public static void sort(Map<String, SortOrder> sortFieldMap, SearchSourceBuilder builder) {
		if (sortFieldMap != null  && !sortFieldMap.isEmpty()) {
			for (Map.Entry<String, SortOrder> entry : sortFieldMap.entrySet()) {
				builder.sort(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * must puts the query in scoring context and filter in non-scoring context. The matched
	 * documents are the same either way; only scores and cacheability differ.
	 */
	public static void isNeedScore(boolean score, BoolQueryBuilder queryBuilder, QueryBuilder filterQb) {
		if (score) {
			queryBuilder.must(filterQb);
		} else {
			queryBuilder.filter(filterQb);
		}
	}

	/**
	 * 查询高亮显示
	 *
	 * @param client
	 * @param index
	 * @param type
	 * @param selectFields
	 * @param filterQB
	 * @param sortFieldMap
	 * @param score
	 * @param preTag
	 * @param postTag
	 * @param start
	 * @param size
	 * @return List<Map < String, Object>>
	 *
	 */
	public static List<Map<String, Object>> queryHighLight(RestHighLevelClient client, String index, String type,
														   String[] selectFields, QueryBuilder filterQB, Map<String, SortOrder> sortFieldMap, boolean score, String preTag,
														   String postTag, int start, int size) {
		// Same query, paging and sort as query, plus a highlighter on the selected fields.
		BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
		isNeedScore(score, queryBuilder, filterQB);
		SearchRequest req = new SearchRequest(index);
		Integer version = getVersion(client, true);
		if (version <= 6) {
			req.types(type);
		}
		SearchSourceBuilder ssb = new SearchSourceBuilder();
		ssb.query(queryBuilder).from(start).size(size).fetchSource(selectFields, null);
		sort(sortFieldMap, ssb);
		// The fields returned here are the ones queryResult later overwrites with highlighted
		// text, so both calls must see the same list.
		List<String> highLightFields = highLighMatch(selectFields, preTag, postTag, ssb);
		req.source(ssb);
		SearchResponse searchResponse = null;
		try {
			if(logOpen) {
				try {
					logger.info("ES request info : " + req.toString());
				} catch (Throwable e) {
					logger.error("record log error", e);
				}
			}
			searchResponse = client.search(req, RequestOptions.DEFAULT);
		} catch (IOException e) {
			throw new KDException(BosErrorCode.fulltextException, e);
		}
		return queryResult(type, highLightFields, searchResponse);
	}

	/**
	 * For each hit, the highlight fragments of each listed field are joined with no separator and
	 * replace that field's source value. For example the fragments "<em>a</em> b" and " c" become
	 * "<em>a</em> b c". Fields with no highlight keep their raw source value.
	 */
	public static List<Map<String, Object>> queryResult(String type, List<String> highLightFields,
														 SearchResponse searchResponse) {
		SearchHit[] hits = searchResponse.getHits().getHits();
		List<Map<String, Object>> result = new ArrayList<>(16);
		for (SearchHit hit : hits) {
			Map<String, Object> source = hit.getSourceAsMap();
			Map<String, HighlightField> highlightFields = hit.getHighlightFields();
			for (String field : highLightFields) {
				HighlightField nameField = highlightFields.get(field);
				if (nameField != null) {
					Text[] fragments = nameField.fragments();
					StringBuilder nameTmp = new StringBuilder();
					for (Text text : fragments) {
						nameTmp.append(text.toString());
					}
					source.put(field, nameTmp.toString());
				}
			}
			result.add(source);
		}
		return result;
	}

	/**
	 * entityname and pkid are left out, compared without regard to case. All other selected fields
	 * are highlighted with the given tags and returned for queryResult.
	 */
	public static List<String> highLighMatch(String[] selectFields, String preTag, String postTag,
											  SearchSourceBuilder ssb) {
		List<String> highLightFields = new ArrayList<>();
		for (String field : selectFields) {
			if (!field.equalsIgnoreCase("entityname") && !field.equalsIgnoreCase("pkid")) {
				highLightFields.add(field);
			}
		}
		HighlightBuilder hb = new HighlightBuilder();
		hb.preTags(preTag).postTags(postTag);
		for (String field : highLightFields) {
			hb.field(field);
		}
		ssb.highlighter(hb);
		return highLightFields;
	}

	/**
	 * 获取符合条件的记录数
	 *
	 * @param client
	 * @param index
	 * @param type
	 * @param filterQb
	 * @return long
	 *
	 */
	public static long getCount(RestHighLevelClient client, String index, String type, QueryBuilder filterQb) {
		// Filter context only, with size 0, so no hits are fetched and only the total count is
		// read.
		BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
		queryBuilder.filter(filterQb);
		SearchRequest req = new SearchRequest(index);
		Integer version = getVersion(client, true);
		if (version <= 6) {
			req.types(type);
		}
		SearchSourceBuilder builder = new SearchSourceBuilder();
		builder.query(queryBuilder).size(0);
		req.source(builder);
		try {
			SearchResponse searchResponse = client.search(req, RequestOptions.DEFAULT);
			return searchResponse.getHits().getTotalHits();
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.fulltextException);
		}
	}

	/**
	 * Looks up each configured node's host:port and returns the first cached version. Any
	 * exception is logged and treated as a miss, returning null.
	 */
	private static Integer getVersion(RestHighLevelClient esClient) {
		try {
			List<String> ipPorts = getIpPort(esClient);
			for (String ipPort : ipPorts) {
				Integer version = versionMap.get(ipPort);
				if (version != null) {
					return version;
				}
			}
		} catch (Exception e) {
			logger.error("get version error", e);
		}
		return null;
	}

	/**
	 * On a cache miss with the flag set, it asks the server and caches the answer. If that call
	 * fails, it returns 6 without caching, so the next call asks again. With the flag false, null
	 * can be returned.
	 */
	private static Integer getVersion(RestHighLevelClient esClient, boolean ifNullReturnDefault) {
		Integer version = getVersion(esClient);
		if (version == null && ifNullReturnDefault) {
			try {
				version = (int) esClient.info(RequestOptions.DEFAULT).getVersion().major;
				cacheVersion(esClient, version);
			} catch (IOException e) {
				logger.error("get version error", e);
				return 6;
			}
		}
		return version;
	}

	/**
	 * Builds keys from the client's configured nodes, for example a node es1 on port 9200 gives
	 * "es1:9200". The same format must be used by cacheVersion and getVersion.
	 */
	private static List<String> getIpPort(RestHighLevelClient esClient) {
		List<Node> nodes = esClient.getLowLevelClient().getNodes();
		List<String> ipPorts = new ArrayList<>(2);
		for (Node node : nodes) {
			HttpHost host = node.getHost();
			String hostName = host.getHostName();
			int port = host.getPort();
			ipPorts.add(hostName + ":" + port);
		}
		return ipPorts;
	}

	/**
	 * Stores the version under every node of the client, so a later lookup through any of those
	 * nodes finds it.
	 */
	private static void cacheVersion(RestHighLevelClient esClient, int version) {
		List<String> ipPorts = getIpPort(esClient);
		for (String ipPort : ipPorts) {
			versionMap.put(ipPort, version);
		}
	}

}
