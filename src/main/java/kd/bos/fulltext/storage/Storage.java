/*
 * Storage operations the full-text layer needs: index and mapping setup, saving documents in
 * batches, paged queries and counts, and delete or update by condition. StorageFactory returns one
 * implementation per region.
 */
package kd.bos.fulltext.storage;

import java.util.List;
import java.util.Map;

/**
 * 全文检索存储接口
 */
public interface Storage {

	void createIndex(String indexName, Map<String, Integer> settingsMap);

	void updateIndexSetting(String indexName, Map<String, Integer> settingsMap);

	void addFieldIndex(String indexName, String typeName, FieldIndex... fieldIndexs);

	void delFieldIndex(String indexName, String typeName, FieldIndex... fieldIndexs);

	void refreshDataBase(String indexName);

	void batchSave(String indexName, String typeName, BatchFieldValue... values);

	/**
	 * Pages by offset: start skips that many hits and size caps the page.
	 */
	List<BatchFieldValue> query(String indexName, String typeName, String[] selectFileds, FilterField filter,
			HighLightTag highLightTag, SortField[] sortFields, boolean score, int start, int size);

	/**
	 * Pages without an offset: sortValues are those of the last hit on the previous page, as
	 * carried in BatchFieldValue.getSortValues.
	 */
	List<BatchFieldValue> searchAfter(String indexName, String typeName, String[] selectFileds, FilterField filter,
			HighLightTag highLightTag, SortField[] sortFields, boolean score, int size, Object[] sortValues);

	int getCount(String indexName, String typeName, FilterField filter);

	boolean exist(String indexName, String typeName, FilterField filter);

	void delete(String indexName, String typeName, String _id);

	void deleteByQuery(String indexName, String typeName, FilterField filter);

	void updateByQuery(String indexName, String typeName, FilterField filter, FieldValue[] upFields);
}
