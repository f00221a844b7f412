/*
 * Mutable bean that carries the monitoring state of one entity property in the ES service: entity
 * and property names, data type, an FTStatuEnum status, begin and end timestamps and an init log.
 * Each setter stores the given reference unchanged and each getter returns it, with no validation,
 * so every field stays null until it is set.
 */
package kd.bos.fulltext;

import java.sql.Timestamp;

/**
 * 属性在ES服务中的监控信息
 */
public class MonitorValue {

	private String entityName;

	private String propertyName;

	private String dataType;

	private FTStatuEnum status;

	private Timestamp beginTime;

	private Timestamp endTime;

	private String initLog;

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public FTStatuEnum getStatus() {
		return status;
	}

	public void setStatus(FTStatuEnum status) {
		this.status = status;
	}

	public Timestamp getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Timestamp beginTime) {
		this.beginTime = beginTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public String getInitLog() {
		return initLog;
	}

	public void setInitLog(String initLog) {
		this.initLog = initLog;
	}
}
