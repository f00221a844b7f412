/*
 * Holds one field of a customer sync index config: the entity property, its field type, the ES
 * field it maps to and the pk flag.
 */
package kd.bos.fulltext.custsync;

/**
 * 客户同步索引的字段配置（t_fulltext_custsync_detl）：属性与ES字段的对应
 */
public class FullTextCustSyncDetlInfo {

	private String propertyName;
	private String fieldType;
	private String esFieldName;
	private boolean pk;

	/** JSON反序列化使用 */
	private FullTextCustSyncDetlInfo() {
	}

	public FullTextCustSyncDetlInfo(String propertyName, String fieldType, String esFieldName, boolean pk) {
		this.propertyName = propertyName;
		this.fieldType = fieldType;
		this.esFieldName = esFieldName;
		this.pk = pk;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getEsFieldName() {
		return esFieldName;
	}

	public boolean isPK() {
		return pk;
	}
}
