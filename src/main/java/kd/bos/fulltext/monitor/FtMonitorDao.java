/*
 * Stores and reads full-text monitoring records, one FtMonitorMeta per document of type t_monitor,
 * in the index named at construction and through the Storage given there. insert works as an
 * upsert. It looks records up by entity, property and language through queryByEPL, then either
 * overwrites each match through update or creates a new document with a freshly generated id.
 * Writes take their field list from FtMonitorMeta._getFieldsName and move values by name, so a new
 * field must be named there and in the select lists here.
 */
package kd.bos.fulltext.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.fulltext.FTCompare;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.fulltext.storage.BatchFieldValue;
import kd.bos.fulltext.storage.FieldValue;
import kd.bos.fulltext.storage.FilterField;
import kd.bos.fulltext.storage.Storage;

/**
 * 检测数据dao层
 * 
 * @ClassName FtMonitorDao
 *
 */
public class FtMonitorDao {
	/**
	 * Names of stored fields used in filters; they must equal the field names FtMonitorMeta reads
	 * and writes by reflection.
	 */
	private static final String ENTITYNAME_FIELD = "entityName";
	private static final String PROPERTYNAME_FIELD = "fpropertyName";
	private static final String FID_FIELD = "fid";
	private static final String FLANG_FIELD = "flang";
	
	/**
	 * Document type passed to every storage call, and also the key handed to CommonUtil.getLongId
	 * when a new id is made.
	 */
	private static final String TYPE_NAME = "t_monitor";
	/** 监控索引名 **/
	private String monitorIndexName;
	private Storage storage;

	public FtMonitorDao(Storage storage, String monitorIndexName) {
		this.storage = storage;
		this.monitorIndexName = monitorIndexName;
	}

	/**
	 * 向索引中插入一条记录
	 * @param t 要插入的对象
	 */
	public void insert(FtMonitorMeta t) {
		// Existing records with the same entity, property and language decide between update and
		// insert.
		List<FtMonitorMeta> queryList = queryByEPL(t.getEntityName(), t.getFpropertyName(), t.getFlang());
		// With a table name set, only matches whose table name equals it ignoring case count, so
		// the same property split over different tables keeps separate records; a null table name
		// keeps every match.
		if(t.getTableName()!=null){
			queryList = queryList.stream().filter(f->t.getTableName().equalsIgnoreCase(f.getTableName())).collect(Collectors.toList());
		}
		if(!queryList.isEmpty()){
			// Each match gets the new values: t takes that match's fid before update, so after the
			// loop t carries the fid of the last match.
			for(FtMonitorMeta meta:queryList){
				t.setFid(meta.getFid());
				update(t);
			}
			return;
		}
		List<String> fieldNames = t._getFieldsName();
		// _getFieldsName returns a new list each call, so removing fid here changes nothing
		// elsewhere; fid is added back below with the generated id.
		fieldNames.remove(FID_FIELD);
		int size = fieldNames.size();
		List<FieldValue> insertFieldList = new ArrayList<>(16);
		for (int i = 0; i < size; i++) {
			String fieldName = fieldNames.get(i);
			insertFieldList.add(new FieldValue(fieldName, t._getFieldValue(fieldName)));
		}
		// The generated id is both the fid value and, as a string, the document id, so delete(id)
		// and update reach the same document.
		long id = CommonUtil.getLongId(TYPE_NAME);
		insertFieldList.add(new FieldValue(FID_FIELD, id));
		
		BatchFieldValue bv = new BatchFieldValue(String.valueOf(id), insertFieldList.toArray(new FieldValue[0]));
		this.storage.batchSave(this.monitorIndexName, TYPE_NAME, bv);		
	}
	

	
	/**
	 * 向索引中更新一条记录
	 * @param t 更新对象数据
	 */
	public void update(FtMonitorMeta t) {
		// Every field except fid is written, and fid becomes the document id, e.g. fid 123 gives
		// document id "123".
		List<String> fieldNames = t._getFieldsName();
		int size = fieldNames.size();
		List<FieldValue> upFieldList = new ArrayList<>();
		String _id = "";
		for (int i = 0; i < size; i++) {
			String fieldName = fieldNames.get(i);
			if (!FID_FIELD.equals(fieldName)) {
				upFieldList.add(new FieldValue(fieldName, t._getFieldValue(fieldName)));
			} else {
				_id = t._getFieldValue(fieldName) + "";
			}
		}
		BatchFieldValue bv = new BatchFieldValue(_id, upFieldList.toArray(new FieldValue[0]));
		this.storage.batchSave(this.monitorIndexName, TYPE_NAME, bv);		
	}

	public void delete(long id) {
		this.storage.delete(this.monitorIndexName, TYPE_NAME, String.valueOf(id));
	}

	/**
	 * 根据实体名进行删除
	 * 
	 * @param entityName 实体名
	 */
	public void deleteByEntityName(String entityName) {
		// Removes every monitor record whose entity name equals the given one, across all
		// properties and languages.
		FilterField filter = new FilterField(ENTITYNAME_FIELD, FTCompare.EQ.toString(), entityName);
		this.storage.deleteByQuery(this.monitorIndexName, TYPE_NAME, filter);
	}

	/**
	 * 根据实体名,属性名,语言查询
	 * 
	 * @return List<FtMonitorMeta>
	 */
	public List<FtMonitorMeta> queryByEPL(String entityName, String propertyName, String lanStr) {
		// Columns read back; each is copied onto a new FtMonitorMeta by name, so their order here
		// does not matter.
		String[] selectFieldStrs = "fid,entityName,fpropertyName,fdataType,fbeginTime,fendTime,fstatus,finitLog,flang,tableName,fieldName".split(",");
		// The three conditions are joined with and, so a record must match language, entity and
		// property together.
		FilterField filter = new FilterField(FLANG_FIELD, "eq", lanStr);
		filter.and(new FilterField(ENTITYNAME_FIELD, "eq", entityName));
		filter.and(new FilterField(PROPERTYNAME_FIELD, "eq", propertyName));

		List<FtMonitorMeta> result = new ArrayList<>(16);
		// Paging arguments 0 and 10 are passed here, while queryByEntityName passes
		// CommonUtil.getMaxMatchSize().
		final List<BatchFieldValue> fieldsList = this.storage.query(this.monitorIndexName, TYPE_NAME, selectFieldStrs, filter, null, null, false, 0,
				10);
		// A null result from storage yields an empty list rather than null.
		if (fieldsList == null) {
			return result;
		}

		for (BatchFieldValue bv : fieldsList) {
			FieldValue[] fvs = bv.getValues();
			FtMonitorMeta meta = new FtMonitorMeta();
			for (FieldValue fv : fvs) {
				meta._setField(fv.getName(), fv.getValue());
			}
			result.add(meta);
		}
		return result;
	}

	/**
	 * 根据实体名查询得到的属性列表
	 */
	public List<FtMonitorMeta> queryByEntityName(String entityName) {
		String[] selectFieldStrs = "fid,entityName,fpropertyName,fdataType,fbeginTime,fendTime,fstatus,finitLog,flang,tableName,fieldName".split(",");
		FilterField filter = new FilterField(ENTITYNAME_FIELD, "eq", entityName);

		List<FtMonitorMeta> result = new ArrayList<>(16);
		final List<BatchFieldValue> fieldsList = this.storage.query(this.monitorIndexName, TYPE_NAME, selectFieldStrs, filter, null, null, false, 0,
				CommonUtil.getMaxMatchSize());
		if (fieldsList == null) {
			return result;
		}

		for (BatchFieldValue bv : fieldsList) {
			FieldValue[] fvs = bv.getValues();
			FtMonitorMeta meta = new FtMonitorMeta();
			for (FieldValue fv : fvs) {
				meta._setField(fv.getName(), fv.getValue());
			}
			result.add(meta);
		}
		return result;
	}

	/**
	 * 根据多个实体名，查询得到的属性列表
	 */
	public Map<String, List<FtMonitorMeta>> queryByEntityNames(String... entityNames) {
		String[] selectFieldStrs = "fid,entityName,fpropertyName,fdataType,fbeginTime,fendTime,fstatus,finitLog,flang,tableName,fieldName".split(",");
		// One filter carries all names as keywords; setKeywordsOr lets a record match when its
		// entity name equals any of them.
		FilterField filter = new FilterField(ENTITYNAME_FIELD, "eq", (Object[]) entityNames);
		filter.setKeywordsOr();

		Map<String, List<FtMonitorMeta>> result = new HashMap<String, List<FtMonitorMeta>>(8);
		// Each requested name starts with an empty list, so names without records still appear in
		// the map; repeated names share one entry.
		for(String entityName:entityNames){
			result.put(entityName, new ArrayList<>(16));
		}
		final List<BatchFieldValue> fieldsList = this.storage.query(this.monitorIndexName, TYPE_NAME, selectFieldStrs, filter, null, null, false, 0,
				CommonUtil.getMaxMatchSize());
		if (fieldsList == null) {
			return result;
		}

		for (BatchFieldValue bv : fieldsList) {
			FieldValue[] fvs = bv.getValues();
			FtMonitorMeta meta = new FtMonitorMeta();
			for (FieldValue fv : fvs) {
				meta._setField(fv.getName(), fv.getValue());
			}
			// Hits are grouped by the entity name stored in the record itself.
			result.get(meta.getEntityName()).add(meta);
		}
		return result;
	}
}
