/*
 * Static wrappers over the Elasticsearch transport Client covering index existence, creation and
 * settings, put-mapping, refresh, bulk upsert, search, count, and delete or update by query. Query
 * and highlight building, sorting and hit parsing come from HighLevelAccess, so they follow the
 * same code as the REST path. Each request blocks on get(). An unacknowledged change or a failed
 * shard refresh is thrown as KDException with the response text.
 */
package kd.bos.fulltext.storage.transport;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fulltext.storage.highlevel.HighLevelAccess;

import org.elasticsearch.action.admin.indices.refresh.RefreshResponse;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.bulk.BulkRequestBuilder;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.action.support.master.AcknowledgedResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.TransportAddress;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.reindex.DeleteByQueryAction;
import org.elasticsearch.index.reindex.UpdateByQueryAction;
import org.elasticsearch.script.Script;
import org.elasticsearch.script.ScriptType;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.elasticsearch.transport.client.PreBuiltTransportClient;

/**
 * TransPort协议的es操作
 */
public class TransportAccess {

	private static final String RETRY_ON_CONFLICT_KEY = "fulltext.retryonconflict";

	private TransportAccess() {
	}

	public static Client getTransPortClient(String ip, int port, String clusterName) {
		// Only cluster.name is set and it has to match the target cluster's name; a host name that
		// cannot be resolved is rethrown as KDException.
		Settings settings = Settings.builder().put("cluster.name", clusterName).build();
		try {
			return new PreBuiltTransportClient(settings).addTransportAddress(new TransportAddress(InetAddress.getByName(ip), port));
		} catch (UnknownHostException e) {
			throw new KDException(e, BosErrorCode.fulltextException);
		}
	}

	public static boolean existIndex(Client client, String index) {
		return client.admin().indices().prepareExists(index).get().isExists();
	}

	public static void createIndex(Client client, String index, Map<String, Integer> settings) {
		client.admin().indices().prepareCreate(index).setSettings(settings).get();
	}

	public static void updateIndexSettings(Client client, String[] indexs, Map<String, Integer> indexSettings) {
		// Shard count cannot change on an existing index, so it is dropped first; this removes the
		// entry from the caller's map, so a map from CommonUtil.getIndexSettings keeps only
		// max_result_window.
		indexSettings.remove("number_of_shards");
		AcknowledgedResponse res = client.admin().indices().prepareUpdateSettings(indexs).setSettings(new HashMap<String, Object>(indexSettings)).get();
		if (!res.isAcknowledged()) {
			throw new KDException(BosErrorCode.fulltextException, "failed to update indexs settings:" + res.toString());
		}
	}

	public static void addFieldIndex(Client client, String index, String type, String fieldsMapping) {
		// Puts fieldsMapping as JSON under the given type; an unacknowledged put is thrown.
		AcknowledgedResponse res = client.admin().indices().preparePutMapping(index).setType(type)
				.setSource(fieldsMapping, XContentType.JSON).get();
		if (!res.isAcknowledged()) {
			throw new KDException(BosErrorCode.fulltextException, "Failed to create index:" + index + res.toString());
		}
	}

	/**
	 * 根据查询条件修改，条件为空时修改全部
	 */
	public static long updateByQuery(Client client, String index, String type, QueryBuilder filterQb,
			Map<String, Object> updateData) {
		StringBuilder sb = new StringBuilder();
		for (String key : updateData.keySet()) {
			// Each key becomes one painless assignment read from params, so keys name and age give
			// "ctx._source.name = params.name;ctx._source.age = params.age;" in map order; keys
			// are spliced into the script text as they are.
			sb.append("ctx._source.").append(key).append(" = params.").append(key).append(';');
		}
		// A null filter matches every document of the type; refresh(true) makes the changes
		// visible on return, and the result is the number of documents updated.
		return UpdateByQueryAction.INSTANCE.newRequestBuilder(client).source(index)
				.filter(typeQuery(type, filterQb == null ? QueryBuilders.matchAllQuery() : filterQb))
				.script(new Script(ScriptType.INLINE, "painless", sb.toString(), updateData)).refresh(true).get()
				.getUpdated();
	}

	public static long deleteByQuery(Client client, String index, String type, QueryBuilder filterQb) {
		// No match-all fallback here: filterQb goes into the type query as given. Returns the
		// number deleted, after a refresh.
		return DeleteByQueryAction.INSTANCE.newRequestBuilder(client).source(index).filter(typeQuery(type, filterQb))
				.refresh(true).get().getDeleted();
	}

	public static void refreshIndex(Client client, String index) {
		RefreshResponse res = client.admin().indices().prepareRefresh(index).get();
		// A single failed shard fails the whole refresh.
		if (res.getFailedShards() > 0) {
			throw new KDException(BosErrorCode.fulltextException, "refresh failed:" + res.toString());
		}
	}

	public static List<BulkItemResponse> batchSave(Client client, String index, String type, List<Map<String, Object>> listMap) {
		// IMMEDIATE refresh makes saved documents searchable as soon as the bulk returns.
		BulkRequestBuilder req = client.prepareBulk().setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE);
		for (Map<String, Object> map : listMap) {
			// Removes "_id" from the caller's map so it is not stored as a field; an absent id
			// becomes the string "null".
			String id = String.valueOf(map.remove("_id"));
			IndexRequest indexRequest = new IndexRequest(index, type, id).source(map);
			// The doc and the upsert are the same request, so an existing document gets these
			// fields merged in and keeps its others, and a missing one is created from them.
			// Conflicts are retried fulltext.retryonconflict times (system property, default 5),
			// and the value must parse as an integer.
			req.add(new UpdateRequest(index, type, id).doc(indexRequest).upsert(indexRequest)
					.retryOnConflict(Integer.parseInt(System.getProperty(RETRY_ON_CONFLICT_KEY, "5"))));
		}
		List<BulkItemResponse> failureRes = new ArrayList<>();
		BulkResponse res = req.get();
		// Only failed items are collected; an empty list means every item succeeded.
		for (BulkItemResponse resp : res.getItems()) {
			if (resp.isFailed()) {
				failureRes.add(resp);
			}
		}
		return failureRes;
	}

	public static List<Map<String, Object>> query(Client client, String index, String type, String[] selectFields,
			QueryBuilder filterQb, Map<String, SortOrder> sortFieldMap, boolean score, int start, int size) {
		SearchResponse res = search(client, index, type, searchSource(selectFields, filterQb, sortFieldMap, score, start, size));
		List<Map<String, Object>> result = new ArrayList<>(16);
		for (SearchHit hit : res.getHits().getHits()) {
			// Only each hit's source map is kept; ids, scores and highlights are dropped.
			result.add(hit.getSourceAsMap());
		}
		return result;
	}

	public static List<Map<String, Object>> queryHighLight(Client client, String index, String type, String[] selectFields,
			QueryBuilder filterQb, Map<String, SortOrder> sortFieldMap, boolean score, String preTag, String postTag,
			int start, int size) {
		SearchSourceBuilder ssb = searchSource(selectFields, filterQb, sortFieldMap, score, start, size);
		// The field list from highLighMatch goes to queryResult together with the response.
		List<String> highLightFields = HighLevelAccess.highLighMatch(selectFields, preTag, postTag, ssb);
		return HighLevelAccess.queryResult(type, highLightFields, search(client, index, type, ssb));
	}

	public static long getCount(Client client, String index, String type, QueryBuilder filterQb) {
		// Size 0 returns only the total, and the filter context skips scoring.
		SearchSourceBuilder ssb = new SearchSourceBuilder().query(QueryBuilders.boolQuery().filter(filterQb)).size(0);
		return search(client, index, type, ssb).getHits().getTotalHits();
	}

	private static SearchSourceBuilder searchSource(String[] selectFields, QueryBuilder filterQb,
			Map<String, SortOrder> sortFieldMap, boolean score, int start, int size) {
		BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
		// isNeedScore places filterQb in queryBuilder according to score.
		HighLevelAccess.isNeedScore(score, queryBuilder, filterQb);
		SearchSourceBuilder ssb = new SearchSourceBuilder();
		// fetchSource limits each hit's source to selectFields; from and size give the offset
		// page.
		ssb.query(queryBuilder).from(start).size(size).fetchSource(selectFields, null);
		HighLevelAccess.sort(sortFieldMap, ssb);
		return ssb;
	}

	private static SearchResponse search(Client client, String index, String type, SearchSourceBuilder ssb) {
		return client.prepareSearch(index).setTypes(type).setSource(ssb).get();
	}

	private static QueryBuilder typeQuery(String type, QueryBuilder filterQb) {
		// Both clauses must match, so only documents of this mapping type are touched even when
		// the index holds other types.
		return QueryBuilders.boolQuery().must(QueryBuilders.typeQuery(type)).must(filterQb);
	}
}
