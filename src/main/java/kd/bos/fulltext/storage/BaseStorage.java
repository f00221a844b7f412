/*
 * Provides shared helpers for an Elasticsearch-backed store: building field-mapping JSON, turning
 * FilterField trees into query builders, converting result maps into BatchFieldValue rows and
 * formatting bulk failures. Filters go through getQueryBuilder, which builds the top condition
 * with getQueryBuilder0 and folds in nested filters as bool must or should clauses. Like and
 * startwith conditions record their search strings in likeHighLightMap. The result converters
 * later read that map to wrap matching text in highlight tags, so highlighting depends on the
 * query having been built on the same instance first.
 */
package kd.bos.fulltext.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FTTokenizerType;
import kd.bos.fulltext.common.util.CommonUtil;

import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.sort.SortOrder;

public class BaseStorage {
	protected static final String ANDSTR = "and";
	protected static final String ORSTR = "or";
	protected static final String MUST_STR = "must";
	protected static final String KEYWORD_SUFFIX = ".keyword";
	/**
	 * Maps a field name, without the keyword suffix, to the strings searched with like or
	 * startwith; it stays null until such a condition is built and keeps its entries across calls
	 * on the instance.
	 */
	protected Map<String,List<String>> likeHighLightMap = null;
	
	/**
	 * Builds the properties mapping as JSON text under the given type name, with commas between
	 * fields and none after the last. String fields become text with a keyword subfield capped by
	 * ignore_above at the field size; any other type is written with its data type name as the
	 * type.
	 */
	protected String getFieldsMapping(String coreName, FieldIndex... fieldIndexs) {
		StringBuilder paramSb = new StringBuilder();
		paramSb.append("{\"");
		paramSb.append(coreName);
		paramSb.append("\":{ \"properties\": { ");
		int i = 0;
		int len = fieldIndexs.length;
		for (FieldIndex fieldIndexInfo : fieldIndexs) {
			String filedType = fieldIndexInfo.getDataType();
			String filedName = fieldIndexInfo.getName();
			String fieldTokenizer = fieldIndexInfo.getTokenizerType();
			long fieldSize = fieldIndexInfo.getFieldSize();
			if (FTDataType.STRING.toString().equals(filedType)) {
				// The tokenizer picks one of three text mappings: standard with no analyzer named,
				// ik max word with ik smart as search analyzer, or any other name used directly as
				// the analyzer.
				if (FTTokenizerType.STANDARD.toString().endsWith(fieldTokenizer)) {
					paramSb.append('"');
					paramSb.append(filedName);
					paramSb.append("\":{\"type\":\"text\",\"fields\":{\"keyword\":{\"type\":\"keyword\",\"ignore_above\":");
					paramSb.append(fieldSize);
					paramSb.append("}}}");					
				}else if (FTTokenizerType.IKMAXWORD.toString().endsWith(fieldTokenizer)) {
					paramSb.append('"');
					paramSb.append(filedName);
					paramSb.append("\":{\"type\":\"text\",\"analyzer\":\"");
					paramSb.append(fieldTokenizer);
					paramSb.append("\",\"search_analyzer\":\"");
					paramSb.append(FTTokenizerType.IKSMART);
					paramSb.append("\",\"fields\":{\"keyword\":{\"type\":\"keyword\",\"ignore_above\":");
					paramSb.append(fieldSize);
					paramSb.append("}}}");
				}else {
					paramSb.append('"');
					paramSb.append(filedName);
					paramSb.append("\":{\"type\":\"text\",\"analyzer\":\"");
					paramSb.append(fieldTokenizer);
					paramSb.append("\",\"fields\":{\"keyword\":{\"type\":\"keyword\",\"ignore_above\":");
					paramSb.append(fieldSize);
					paramSb.append("}}}");
				}
			} else {
				paramSb.append('"');
				paramSb.append(filedName);
				paramSb.append("\":{\"type\":\"");
				paramSb.append(filedType);
				paramSb.append("\"}");
			}
			if (i < len - 1) {
				paramSb.append(',');
			}
			i++;
		}

		paramSb.append("}}}");
		return paramSb.toString();
	}
	

	/**
	 * Returns null when filter is null. Nested filters are folded in order, each wrapping the
	 * result so far, e.g. base A with nests B (and) then C (or) gives should(must(A, B), C).
	 */
	protected QueryBuilder getQueryBuilder(FilterField filter) {
		QueryBuilder queryBuilder = null;
		if (null != filter) {
			queryBuilder = getQueryBuilder0(filter);
			List<FilterField.FilterFieldNest> nests = filter.getNests();
			if (!nests.isEmpty()) {
				for (FilterField.FilterFieldNest nest : nests) {
					QueryBuilder nestBuilder = getQueryBuilder(nest.getFilter());
					queryBuilder = mergeQueryBuilder(queryBuilder, nestBuilder, nest.getNestRw());
				}
			}
		}
		return queryBuilder;
	}
	
	/**
	 * Wraps both queries in a new bool query, as two must clauses for and or two should clauses
	 * for or; any other relation throws from getMustOrShould.
	 */
	protected QueryBuilder mergeQueryBuilder(QueryBuilder qb1, QueryBuilder qb2, String rw) {
		BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
		final String mustOrshould = getMustOrShould(rw);

		if (MUST_STR.equals(mustOrshould)) {
			queryBuilder.must(qb1);
			queryBuilder.must(qb2);
		} else {
			queryBuilder.should(qb1);
			queryBuilder.should(qb2);
		}
		return queryBuilder;
	}
	
	protected QueryBuilder getQueryBuilder0(FilterField filter) {
		StringBuilder filedNameSb = new StringBuilder();
		filedNameSb.append(filter.getName());
        String cp = filter.getCp();
        Object[] values = filter.getKeywords();
        // Relation among several keywords of one filter: and gives must, or gives should.
        String rw = (filter.isKeywordsOr() ? ORSTR : ANDSTR);
	    String mustOrShould = getMustOrShould(rw);
		switch (cp) {
		case "match":
			return buildMatchBuilder(filter, filedNameSb, values, mustOrShould);
		case "like":
		case "startwith":
		{
			// Like puts wildcards on both sides and startwith only on the right, e.g. abc becomes
			// *abc* or abc*.
			boolean leftFuzzy =  true, rightFuzzy = true;
			if("like".equals(cp)) {
				leftFuzzy = true;
			}
			if("startwith".equals(cp)) {
				leftFuzzy = false;
			}
			return buildLikeQueryBuilder(filter, filedNameSb, values, mustOrShould, leftFuzzy, rightFuzzy);			
		}
		case "eq":
		{
			return buildEqQueryBuilder(filter, filedNameSb, values, mustOrShould);
		}
		case "in":
		{
			return buildInQueryBuilder(filter, filedNameSb, values);
		}
		case "gt":
		{
			// Range conditions use only the first keyword; any further keywords are ignored.
			Object gtValue = values[0];
			return QueryBuilders.rangeQuery(filedNameSb.toString()).gt(gtValue).boost(filter.getBoost());
		}
		case "lt":
		{
			Object ltValue = values[0];
			return QueryBuilders.rangeQuery(filedNameSb.toString()).lt(ltValue).boost(filter.getBoost());
		}
		case "notnull":
		{
			// Matches documents in which the field has a value.
			return QueryBuilders.existsQuery(filedNameSb.toString()).boost(filter.getBoost());
		}
        case "isnull":
			return buildIsNullQueryBuilder(filter, filedNameSb, values, mustOrShould);
        // Any other operator is rejected with a KDException.
        default:{ throw new KDException(BosErrorCode.fulltextException, new Object[]{"the operator (" + cp + ") does not support."}); }
		}
	}
	
	

	/**
	 * String values are matched on the keyword subfield, except for _id, so the whole stored text
	 * must equal a value; the type of the first value decides for all, e.g. name with values a and
	 * b becomes a terms query on name.keyword.
	 */
	protected QueryBuilder buildInQueryBuilder(FilterField filter, StringBuilder filedNameSb, Object[] values) {
		String fieldName = filedNameSb.toString();
		if((values[0] instanceof String) && !"_id".equals(fieldName)) {
			filedNameSb.append(KEYWORD_SUFFIX);
		}
		fieldName = filedNameSb.toString();
		return QueryBuilders.termsQuery(fieldName, values).boost(filter.getBoost());
	}

	protected QueryBuilder buildEqQueryBuilder(FilterField filter, StringBuilder filedNameSb, Object[] values,
			String mustOrShould) {
		// 当为字符且非_id字段时需追加.keyword
		if ((values[0] instanceof String) && !"_id".equals(filedNameSb.toString())) {
			filedNameSb.append(KEYWORD_SUFFIX);
		}
		// One value gives a single term query; several give a bool of term queries, all must or
		// all should by the keyword relation.
		if (values.length == 1) {
			return QueryBuilders.termQuery(filedNameSb.toString(), values[0]).boost(filter.getBoost());
		} else {
			BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
			for (Object value : values) {
				if (MUST_STR.equals(mustOrShould)) {
					queryBuilder.must(QueryBuilders.termQuery(filedNameSb.toString(), value).boost(filter.getBoost()));
				} else {
					queryBuilder.should(QueryBuilders.termQuery(filedNameSb.toString(), value).boost(filter.getBoost()));
				}
			}
			return queryBuilder;
		}
	}
	/**
	 * Searches the keyword subfield with wildcard queries and records the raw strings for
	 * highlighting under the field name without the suffix, replacing strings recorded earlier for
	 * that field.
	 */
	protected QueryBuilder buildLikeQueryBuilder(FilterField filter, StringBuilder filedNameSb, Object[] values,
			String mustOrShould, boolean leftFuzzy, boolean rightFuzzy) {
		filedNameSb.append(KEYWORD_SUFFIX);
		
		//兼容like高亮
		List<String> filterStrs = new ArrayList<>(8);
		for(Object value : values) {
			filterStrs.add(String.valueOf(value));
		}
		if(likeHighLightMap == null) {
			likeHighLightMap = new HashMap<>();
		}		
		likeHighLightMap.put(filedNameSb.toString().replaceAll(KEYWORD_SUFFIX,""), filterStrs);
		
		
		if (values.length == 1) {
			return QueryBuilders.wildcardQuery(filedNameSb.toString(), buildFuzzyValue(values[0], leftFuzzy, rightFuzzy)).boost(filter.getBoost());
		} else {
			BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
			for (Object value : values) {
				if (MUST_STR.equals(mustOrShould)) {
					queryBuilder.must(QueryBuilders.wildcardQuery(filedNameSb.toString(), buildFuzzyValue(value, leftFuzzy, rightFuzzy)).boost(filter.getBoost()));
				} else {
					queryBuilder.should(QueryBuilders.wildcardQuery(filedNameSb.toString(), buildFuzzyValue(value, leftFuzzy, rightFuzzy)).boost(filter.getBoost()));
				}
			}
			return queryBuilder;
		}
	}

	/**
	 * Adds * on the requested sides of the value's string form.
	 */
	private String buildFuzzyValue(Object value, boolean leftFuzzy, boolean rightFuzzy) {
		StringBuilder stringBuilder = new StringBuilder();
		if(leftFuzzy) {
			stringBuilder.append("*");
		}
		stringBuilder.append(value);
		if(rightFuzzy) {
			stringBuilder.append("*");
		}
		
		return stringBuilder.toString();
	}

	/**
	 * Match queries run on the field itself, not its keyword subfield, so the field's analyzer
	 * applies to the searched text.
	 */
	protected QueryBuilder buildMatchBuilder(FilterField filter, StringBuilder filedNameSb, Object[] values,
			String mustOrShould) {
		if (values.length == 1) {
			return QueryBuilders.matchQuery(filedNameSb.toString(), values[0]).boost(filter.getBoost());
		} else {
			BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
			for (Object value : values) {
				if (MUST_STR.equals(mustOrShould)) {
					queryBuilder.must(QueryBuilders.matchQuery(filedNameSb.toString(), value).boost(filter.getBoost()));
				} else {
					queryBuilder.should(QueryBuilders.matchQuery(filedNameSb.toString(), value).boost(filter.getBoost()));
				}
			}
			return queryBuilder;
		}
	}

	protected String getMustOrShould(String rw) {
		final String filterRw;
		if (ANDSTR.equals(rw)) {
			filterRw = MUST_STR;
		} else if (ORSTR.equals(rw)) {
			filterRw = "should";
		} else {
			throw new KDException(BosErrorCode.fulltextException, new Object[]{"the relation (" + rw + ") does not support."});
		}
		return filterRw;
	}
	
	/**
	 * Produces one row per hit with the selected fields in the given order; a field missing from a
	 * hit becomes null and each row gets an empty id. Values of fields recorded in
	 * likeHighLightMap are wrapped in highlight tags.
	 */
	protected List<BatchFieldValue> queryMapListToResult(List<Map<String, Object>> queryMapList,
			String[] selectFileds, HighLightTag highLightTag) {
		int selectFieldLen = selectFileds.length;
		List<BatchFieldValue> fvsList = new ArrayList<>(16);
		for (Map<String, Object> tempMap : queryMapList) {
			FieldValue[] fvs = new FieldValue[selectFieldLen];
			for (int i = 0; i < selectFieldLen; i++) {
				String selectFieldStr = selectFileds[i];
				Object value = tempMap.get(selectFieldStr);
				value = likeQueryHighLightReplace(value, likeHighLightMap.get(selectFieldStr), highLightTag);
				fvs[i] = new FieldValue(selectFieldStr, value);
			}
			fvsList.add(new BatchFieldValue("", fvs));
		}
		return fvsList;
	}

	/**
	 * searchafter查询转换结果集
	 * @return List<BatchFieldValue>
	 */
	protected List<BatchFieldValue> queryMapListToResult(List<Map<String, Object>> queryMapList,
			List<Object[]> sortValuesList, String[] selectFileds, HighLightTag highLightTag) {
		int selectFieldLen = selectFileds.length;
		List<BatchFieldValue> fvsList = new ArrayList<>(16);
		// sortValuesList is read by the same index, so it must hold one entry per hit in the same
		// order; each row carries its hit's sort values for a following search-after request.
		for (int j = 0; j < queryMapList.size(); j++) {
			FieldValue[] fvs = new FieldValue[selectFieldLen];
			for (int i = 0; i < selectFieldLen; i++) {
				String selectFieldStr = selectFileds[i];
				Object value = queryMapList.get(j).get(selectFieldStr);
				value = likeQueryHighLightReplace(value, likeHighLightMap.get(selectFieldStr), highLightTag);
				fvs[i] = new FieldValue(selectFieldStr, value);
			}
			Object[] sortValues = sortValuesList.get(j);
			fvsList.add(new BatchFieldValue("", fvs, sortValues));
		}
		return fvsList;
	}
	

	/**
	 * Returns the value unchanged when no highlight tag or no like strings exist for the field.
	 * Otherwise each like string is wrapped in the tags wherever it occurs, e.g. ab with tags <em>
	 * and </em> turns xaby into x<em>ab</em>y; later strings apply to the already tagged text.
	 */
	protected Object likeQueryHighLightReplace(Object queryObj,List<String> filterStrs,HighLightTag highLightTag) {
		if(queryObj == null) {
			return null;
		}
		
		//查询条件不对应返回源数据
		if(filterStrs == null || highLightTag == null) {
			return queryObj;
		}
		
		Object result = queryObj;
		String preTags = highLightTag.getPreTags();
		String postTags = highLightTag.getPostTags();
		
		
		for(String str :filterStrs) {
			String replaceStr = preTags + str + postTags;
			if(CommonUtil.isArray(result)) {
				// Array values are taken as String arrays and changed in place, element by
				// element.
				String[] queryArr = (String[])result;
				for(int i=0; i<queryArr.length; i++) {
					queryArr[i] = queryArr[i].replace(str, replaceStr);
				}
				result = queryArr;
			}else {
				result = String.valueOf(result).replace(str, replaceStr);
			}
		}
		
		return result;
	}

	/**
	 * 构建批量提交的错误提示信息：只输出最多前1001条错误信息
	 * @return String
	 */
	protected String buildBulkFailureMessage(int batchSize, List<BulkItemResponse> failureRespList) {
		StringBuilder failureMsg = new StringBuilder();
		int failureSize = failureRespList.size();
		failureMsg.append("fulltext bulk opt error,success:");
		failureMsg.append(batchSize - failureSize);
		failureMsg.append(",failure:");
		failureMsg.append(failureSize);
		failureMsg.append(",details:");
		final int flag = 1000;
		// The counter starts at 1000 and a detail is written while it is zero or more, while the
		// counts cover every failure; e.g. batch 5000 with 1200 failures reports success 3800,
		// failure 1200 and 1001 details.
		int i = flag; 
		for (BulkItemResponse response : failureRespList) {
			if(i>=0) {
				failureMsg.append('\n').append("id [").append(response.getId()).append("], message [").append(response.getFailureMessage()).append(']');				
			}			
			i--;
		}
		return failureMsg.toString();
	}

	/**
	 * Matches documents in which the field has no value, as a bool query with the exists query
	 * under must_not; the keyword values are not used.
	 */
	private QueryBuilder buildIsNullQueryBuilder(FilterField filter, StringBuilder filedNameSb, Object[] values, String mustOrShould) {
		BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery();
		queryBuilder.mustNot(QueryBuilders.existsQuery(filedNameSb.toString()).boost(filter.getBoost()));
		return queryBuilder;
	}


	/**
	 * 排序字段，按给定的先后顺序
	 */
	protected Map<String, SortOrder> getSortMap(SortField[] sortFields) {
		// LinkedHashMap keeps the order of sortFields, which sets sort priority; a repeated name
		// keeps its first position but takes the last direction, and null gives an empty map.
		Map<String, SortOrder> sortMap = new LinkedHashMap<String, SortOrder>();
		if (sortFields != null) {
			for (SortField info : sortFields) {
				sortMap.put(info.getName(), info.isAsc() ? SortOrder.ASC : SortOrder.DESC);
			}
		}
		return sortMap;
	}
}
