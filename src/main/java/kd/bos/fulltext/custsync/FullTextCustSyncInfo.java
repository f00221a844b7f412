/*
 * Holds one customer sync index config: the entity, the target index name and type, a filter name
 * and value, and the list of field configs. Both constructors leave the field list null until
 * setFullTextCustSyncDetlDTOList is called, and the getter returns that same list, so changes made
 * through it are seen by every holder.
 */
package kd.bos.fulltext.custsync;

import java.util.List;

/**
 * 客户同步索引的配置（t_fulltext_custsync）
 */
public class FullTextCustSyncInfo {

	private String entityName;
	private String indexName;
	private String indexType;
	private String filterName;
	private String filterValue;
	private List<FullTextCustSyncDetlInfo> fullTextCustSyncDetlDTOList;

	public FullTextCustSyncInfo() {
	}

	public FullTextCustSyncInfo(String entityName, String indexName, String indexType, String filterName, String filterValue) {
		this.entityName = entityName;
		this.indexName = indexName;
		this.indexType = indexType;
		this.filterName = filterName;
		this.filterValue = filterValue;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getIndexName() {
		return indexName;
	}

	public String getIndexType() {
		return indexType;
	}

	public String getFilterName() {
		return filterName;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public List<FullTextCustSyncDetlInfo> getFullTextCustSyncDetlDTOList() {
		return fullTextCustSyncDetlDTOList;
	}

	public void setFullTextCustSyncDetlDTOList(List<FullTextCustSyncDetlInfo> fullTextCustSyncDetlDTOList) {
		this.fullTextCustSyncDetlDTOList = fullTextCustSyncDetlDTOList;
	}
}
