/*
 * Holds one result row: entity name, primary key string, sort values and a field map that lookups
 * read by lower-cased name. The language lookups build the key from the field name, an underscore
 * and the language's toString, then apply the same lower-casing.
 */
package kd.bos.fulltext;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.lang.Lang;

public class FTRowData {

	/**
	 * Keys must be stored in lowercase, because get lowers the requested key before the lookup;
	 * setDataMap replaces this map outright.
	 */
	private Map<String, Object> dataMap = new HashMap<>();
	private String entityName;
	private String pkId;
	private Object[] sortValues;

	public Object[] getSortValues() {
		return sortValues;
	}

	public void setSortValues(Object[] sortValues) {
		this.sortValues = sortValues;
	}

	public void setDataMap(Map<String, Object> dataMap) {
		this.dataMap = dataMap;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}

	/**
	 * 获取所有字段key
	 * 
	 * @return 字段key,字段名不会重复，值如：name,number,name_zh_cn_cn
	 */
	public Set<String> rowDataKeys() {
		// Returns the map's live key set.
		return dataMap.keySet();
	}

	/**
	 * 根据字段名获取查询结果中的数据
	 * 
	 * @param key
	 *            字段名
	 * @return 返回要查询的结果，可以为String,Num类型，多语言字段返回String类型
	 */
	public Object get(String key) {
		// A null key throws NullPointerException here.
		return dataMap.get(key.toLowerCase());
	}

	/**
	 * 根据字段名获取本地语言查询结果中的数据
	 * 
	 * @param key
	 *            字段名
	 * @return 返回要查询的结果，可以为String,Num类型，多语言字段返回String类型
	 */
	public Object getCurrentLang(String key) {
		return get(key + "_" + Lang.get().toString());
	}

	/**
	 * 根据字段名与多语言获取查询结果中的数据
	 * 
	 * @param key
	 *            字段名
	 * @return 返回要查询的结果，可以为String,Num类型，多语言字段返回String类型
	 */
	public Object getLang(String key, Lang lang) {
		return get(key + "_" + lang.toString());
	}

	/**
	 * 获取实体名称
	 * 
	 * @return 实体名称
	 */
	public String getEntityName() {
		return entityName;
	}

	/**
	 * 获取数据对象的Id，如果有多个用逗号","分隔
	 * 
	 * @return 数据对象的Id
	 */
	public String getPkId() {
		return pkId;
	}

	@Override
	public String toString() {
		return entityName + ':' + pkId;
	}

}
