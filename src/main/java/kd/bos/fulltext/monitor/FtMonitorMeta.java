/*
 * Holds one monitoring record and lets FtMonitorDao copy it to and from storage by field name
 * through reflection. _getFieldsName lists the persisted fields, _getFieldValue reads one and
 * _setField writes one, each resolving the name against the fields declared on the runtime class.
 * A lookup or access failure is rethrown as a KDException with the full-text error code.
 */
package kd.bos.fulltext.monitor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * 监视数据的载体对象
 * 
 *
 */
public class FtMonitorMeta {
	/** 该字段的唯一标示 **/
	private long fid;

	/** 实体名 **/
	private String entityName;
	/**主键所拆分的表**/
	private String tableName;
	/** 字段名 **/
	private String fpropertyName;

	/** 主键所拆分后的字段名 **/
	private String fieldName;

	/** 开始时间 **/
	private String fbeginTime;

	/** 结束时间 **/
	private String fendTime;

	/** 索引的状态 **/
	private String fstatus;

	/** 数据类型 **/
	private String fdataType;

	/**初始化日志**/
	private String finitLog;
	
	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getFpropertyName() {
		return fpropertyName;
	}

	public void setFpropertyName(String fpropertyName) {
		this.fpropertyName = fpropertyName;
	}

	public String getFdataType() {
		return fdataType;
	}

	public void setFdataType(String fdatatype) {
		this.fdataType = fdatatype;
	}

	public String getFbeginTime() {
		return fbeginTime;
	}

	public void setFbeginTime(String fbeginTime) {
		this.fbeginTime = fbeginTime;
	}

	public String getFendTime() {
		return fendTime;
	}

	public void setFendTime(String fendTime) {
		this.fendTime = fendTime;
	}

	public String getFstatus() {
		return fstatus;
	}

	public void setFstatus(String fstatus) {
		this.fstatus = fstatus;
	}

	public String getFinitLog() {
		return finitLog;
	}

	public void setFinitLog(String finitLog) {
		this.finitLog = finitLog;
	}

	/**语言**/
	private String flang;
	

	public String getFlang() {
		return flang;
	}

	public void setFlang(String flang) {
		this.flang = flang;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * Used when rebuilding a record from query results; the value must suit the field type, e.g. a
	 * number that widens to long for fid, while a String there makes the reflective set fail and
	 * surface as KDException.
	 */
	public void _setField(String fieldName, Object obj) {
		setBeanFieldValue(this, fieldName, obj);
	}

	public Object _getFieldValue(String fieldName) {
		try {
			return getBeanFieldValue(this, fieldName);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			throw new KDException(e, BosErrorCode.fulltextException, new Object[0]);
		}
	}

	/**
	 * Returns a new list on each call, with fid last, so callers may change it, as
	 * FtMonitorDao.insert does by removing fid. A name listed here that is not declared as a field
	 * makes reading or writing it throw.
	 */
	public List<String> _getFieldsName() {
		List<String> names = new ArrayList<>();
		names.add("entityName");
		names.add("fpropertyName");
		names.add("tableName");
		names.add("fieldName");
		names.add("fbeginTime");
		names.add("fendTime");
		names.add("fstatus");
		names.add("fdataType");
		names.add("finitLog");
		names.add("flang");
		names.add("fid");
		return names;
	}

	/**
	 * setAccessible lets the private fields be read; getDeclaredField searches only fields
	 * declared directly on the runtime class.
	 */
	private Object getBeanFieldValue(Object bean, String fieldName) throws NoSuchFieldException, IllegalAccessException {
		Field field = bean.getClass().getDeclaredField(fieldName);
		field.setAccessible(true);
		return field.get(bean);
	}

	private void setBeanFieldValue(Object bean, String fieldName, Object value) {
		try {
			Field field = bean.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(bean, value);
		} catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			throw new KDException(e, BosErrorCode.fulltextException, new Object[0]);
		}
	}
}
