/*
 * Implements the full-text updater: callers' property values become storage field values, and
 * writes, deletes and index changes go to a storage backend, all inherited from the base class
 * along with the monitor DAO and logging switch. Each public method hands off to a private method
 * that takes a start timestamp when logging is on, runs the storage call, ends the log in a
 * finally block and rethrows any failure as a KDException. Documents are keyed by an id built from
 * entity name plus primary key and carry "pkid" and "entityname" fields, which whole-entity
 * deletes and property deletes filter on. Adding or deleting a property also records its status in
 * monitor rows.
 */
package kd.bos.fulltext.impl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.DataCacheReader;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fulltext.BatchValue;
import kd.bos.fulltext.FTCompare;
import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FTStatuEnum;
import kd.bos.fulltext.FullTextUpdater;
import kd.bos.fulltext.MatchProperty;
import kd.bos.fulltext.PropertyValue;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.fulltext.common.util.PinYinUtil;
import kd.bos.fulltext.monitor.FtMonitorMeta;
import kd.bos.fulltext.storage.BatchFieldValue;
import kd.bos.fulltext.storage.FieldIndex;
import kd.bos.fulltext.storage.FieldValue;
import kd.bos.fulltext.storage.FilterField;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class FullTextUpdaterImpl extends FullTextImplBase implements FullTextUpdater{
	private static Log log = LogFactory.getLog(FullTextUpdaterImpl.class);
	


	protected static ExecutorService es = ThreadPools.newCachedExecutorService("FullTextUpdater-Thread", 5, 50);


	public FullTextUpdaterImpl(String region) {
		// Region setup is left to the base class's init.
		init(region);
	}
	
	@Override
	public void addProperty(String entityName, MatchProperty[] matchProperties) {
		addPropertyStorage(entityName, matchProperties);
	}

	@Override
	public void deleteProperty(String entityName,
			MatchProperty... matchProperties) {
		deletePropertyStorage(entityName, matchProperties);
	}

	@Override
	public void insert(String entityName, Object id, PropertyValue[] values) {
		// Single-record insert and update share this path, so both are logged under the ":insert"
		// label.
		saveStorage(entityName, id, values);
		
	}

	@Override
	public void insert(String entityName, BatchValue[] batchValues) {
		// All records go to storage in one batchSave call.
		batchSaveStorage(entityName, batchValues);
	}

	@Override
	public void update(String entityName, Object id, PropertyValue[] values) {
		saveStorage(entityName, id, values);
		
	}

	@Override
	public void update(String entityName, BatchValue[] batchValues) {
		batchSaveStorage(entityName, batchValues);
	}

	@Override
	public void delete(String entityName, Object id) {
		// Removes only the document whose composite id matches this entity and primary key.
		deleteStorage(entityName, id);
		
	}

	@Override
	public void delete(String entityName, Object[] ids) {
		// Ids are split into chunks of at most 5000 before querying storage.
		batchDeleteStorage(entityName, ids);
		
	}

	@Override
	public void refresh() {
		// Applies to the whole data index, not to a single entity.
		refreshStorage();
		
	}

	@Override
	public void deleteAll(String entityName) {
		// Deletes both the entity's documents and its monitor rows.
		deleteAllStorage(entityName);
		
	}

	/*
	 * private method
	 */

	private FieldValue[] pvToFVArray(PropertyValue[] values) throws BadHanyuPinyinOutputFormatCombination{
		// Each non-null value yields a field named by its lower-cased, language-qualified property
		// name plus "_" and the data type. Properties marked for pinyin get an extra field first,
		// holding the merged pinyin of the value's string form. Null array entries are skipped.
		List<FieldValue> fvList = new ArrayList<FieldValue>();
		for(PropertyValue value : values) {
			if(value != null) {
				Object fieldValue = value.getValue();
				FTDataType dataType = value.getDataType();
				Lang lang = value.getLang();
				// Lower-casing here keeps stored field names matching the lower-cased names used
				// when indexes are created in addFieldsIndex.
				String propertyName = value.getPropertyName().toLowerCase();
				String fieldName = CommonUtil.getLangPN(propertyName, lang);
				if(value.isWithPinyin()) {
						fvList.add(new FieldValue(CommonUtil.getPinyinPN(propertyName) + "_" + dataType.toString(), 
								PinYinUtil.getMergePinyin(String.valueOf(fieldValue))));
				}
				fvList.add(new FieldValue(fieldName+"_"+dataType.toString(), fieldValue));
			}
		}
		return fvList.toArray(new FieldValue[fvList.size()]);
	}
	
	private FieldValue[] bvToFVArray(String entityName, BatchValue batchValue) throws BadHanyuPinyinOutputFormatCombination{
		List<FieldValue> fvList = new ArrayList<FieldValue>();
		Object pkId = batchValue.getId();
		// The "pkid" and "entityname" fields come ahead of the property fields. deleteAllStorage
		// and deletePropertyStorage select an entity's documents by "entityname".
		FieldValue fvPkId = new FieldValue("pkid", String.valueOf(pkId));
		fvList.add(fvPkId);
		
		FieldValue fvEntityName = new FieldValue("entityname", entityName);
		fvList.add(fvEntityName);
		
		PropertyValue[] values = batchValue.getValues();
		Collections.addAll(fvList, pvToFVArray(values));

		return fvList.toArray(new FieldValue[fvList.size()]);
	}
	
	private void saveStorage(String entityName, Object id , PropertyValue[] values){
		long ts = 0;
		String opt = entityName + ":insert";
		if(enableOptLogOut)ts = optLogOut(opt, values);
		try{
			// The single record is wrapped as a BatchValue so it takes the same conversion path as
			// batch writes.
			FieldValue[] insertFields= bvToFVArray(entityName, new BatchValue(id,values));
			// The document id combines entity name and primary key, so equal primary keys in
			// different entities do not collide; deleteStorage builds the same id.
			BatchFieldValue bfv = new BatchFieldValue(CommonUtil.getIdByEntityNamePkId(entityName, id), insertFields);
			storage.batchSave(dataIndexName, DATA_TYPE_NAME, bfv);
		}catch(Exception e){
			// Any failure, including the pinyin format exception from conversion, is rethrown as a
			// KDException with the fulltext error code.
			throw new KDException(e, BosErrorCode.fulltextException, "fulltext insert error:" + e.getMessage());
		}finally{
			if(enableOptLogOut)optEndLog(opt,ts);
		}
	}

	private void batchSaveStorage(String entityName, BatchValue[] batchValues) {
		long ts = 0;
		String opt = entityName + ":insert";
		if(enableOptLogOut)ts = optLogOut(opt, batchValues);
		try{
			List<BatchFieldValue> bfvs = new ArrayList<BatchFieldValue>(16);
			for(BatchValue bv : batchValues) {
				// Each record becomes one BatchFieldValue with its own composite id. An empty
				// input array still results in a batchSave call with an empty array.
				bfvs.add(new BatchFieldValue(CommonUtil.getIdByEntityNamePkId(entityName, bv.getId()), bvToFVArray(entityName, bv)));
			}
			BatchFieldValue[] bfvsArr = new BatchFieldValue[bfvs.size()];
			bfvsArr = bfvs.toArray(bfvsArr);
			storage.batchSave(dataIndexName, DATA_TYPE_NAME, bfvsArr);
		}catch(Exception e){
			throw new KDException(e, BosErrorCode.fulltextException, "fulltext insert error:" + e.getMessage());
		}finally{
			if(enableOptLogOut)optEndLog(opt,ts);
		}
	}
	
	private void deleteStorage(String entityName, Object id) {
		long ts = 0;
		String opt = entityName + ":delete";
		if(enableOptLogOut)ts = optLogOut(opt, new Object[]{id});
		try{
			storage.deleteByQuery(dataIndexName, DATA_TYPE_NAME, new FilterField("_id", FTCompare.EQ.toString(), CommonUtil.getIdByEntityNamePkId(entityName, id)));
		}catch(Exception e){
			throw new KDException(e, BosErrorCode.fulltextException, "fulltext delete error:" + e.getMessage());
		}finally{
			if(enableOptLogOut)optEndLog(opt,ts);
		}
	}
	
	private void batchDeleteStorage(String entityName, Object[] ids) {
		long ts = 0;
		String opt = entityName + ":delete";
		if(enableOptLogOut)ts = optLogOut(opt, ids);
		try{
			// delete in batches of at most 5000 ids
			int batchFlag = 0;
			List<Object> _ids = new ArrayList<>(10);
			for(Object id : ids) {
				// The counter counts the current id before the check, so reaching the 5001st id
				// flushes the 5000 already collected and restarts at 1 for the current one.
				// Example: 12000 ids give queries of 5000, 5000 and then 2000 from the trailing
				// flush.
				if((++batchFlag) > 5000) {
					storage.deleteByQuery(dataIndexName, DATA_TYPE_NAME, new FilterField("_id", FTCompare.IN.toString(),_ids.toArray(new Object[0])));
					batchFlag = 1;
					_ids.clear();
				}
				_ids.add(CommonUtil.getIdByEntityNamePkId(entityName, id));
			}
			// Needed for the last partial chunk. With an empty id array, no query is sent.
			if(!_ids.isEmpty()) {
				storage.deleteByQuery(dataIndexName, DATA_TYPE_NAME, new FilterField("_id", FTCompare.IN.toString(),_ids.toArray(new Object[0])));
			}
		}catch(Exception e){
			throw new KDException(e, BosErrorCode.fulltextException, "fulltext delete error:" + e.getMessage());
		}finally{
			if(enableOptLogOut)optEndLog(opt,ts);
		}
	}

	
	
	private void deleteAllStorage(String entityName){
		long ts = 0;
		String opt = entityName + ":deleteAll";
		if(enableOptLogOut)ts = optLogOut(opt, null);
		try{
			// Selects documents by the "entityname" field that bvToFVArray stores, so every
			// document of this entity is removed whatever its id.
			storage.deleteByQuery(dataIndexName, DATA_TYPE_NAME, new FilterField("entityname", FTCompare.EQ.toString(), entityName));
			// Monitor rows are removed only after the storage delete returns without throwing.
			monitorDao.deleteByEntityName(entityName);
		}catch(Exception e){
			String eErrorStr = CommonUtil.getStackTrace(e);
			try {
	            // On failure, every monitor row of the entity is marked DELETEERROR with the stack
	            // trace. If this status update throws, its exception is the one raised.
	            updateMonitorStatusLog(entityName, FTStatuEnum.DELETEERROR, entityName + eErrorStr);
	        } catch (Exception e1) {
	            throw new KDException(e1, BosErrorCode.fulltextException, e1.getMessage());
	        }
			throw new KDException(e, BosErrorCode.fulltextException, e.getMessage());
		}finally{
			if(enableOptLogOut)optEndLog(opt,ts);
		}
	}
	
	
	private void refreshStorage() {
		long ts = 0;
		String opt = "refresh";
		if(enableOptLogOut)ts = optLogOut(opt, null);
		try{
			storage.refreshDataBase(dataIndexName);
		}catch(Exception e){
			throw new KDException(e, BosErrorCode.fulltextException, "fulltext refresh error:" + e.getMessage());
		}finally{
			if(enableOptLogOut)optEndLog(opt,ts);
		}
	}
	
	/**
	 * Runs one property at a time; a failure or a property that fails validation stops the loop,
	 * and earlier properties stay processed. The index fields are not dropped: their values are
	 * set to null on the entity's documents.
	 */
	private void deletePropertyStorage(String entityName, MatchProperty[] matchProperties) {
		long ts = 0;
		String opt = entityName + ":delFieldIndex";
		if(enableOptLogOut)ts = optLogOut(opt, matchProperties);
		for(MatchProperty matchProperty : matchProperties) {
			String propertyName = matchProperty.getPropertyName().toLowerCase();
			FTDataType ftdataType = matchProperty.getDataType();
			// The check comes after lower-casing, so it guards against an empty name and a missing
			// data type.
			if(StringUtils.isEmpty(propertyName) || ftdataType == null) {
				throw new KDException(BosErrorCode.fulltextException, "fullText deleteProperty error:propertyName and dataType can not be null");
			}
			boolean withPinyin = matchProperty.isWithPinyin();
			String dataType = ftdataType.toString();
			// A null language maps to "", the key under which monitor rows for that property are
			// looked up.
			String langStr = "";
			Lang lang = matchProperty.getLang();
			if(lang != null) {
				langStr =  lang.toString();
			}
			
			try {				
				FilterField filterField = new FilterField("entityname", FTCompare.EQ.toString(), entityName);
				String fieldName = CommonUtil.getLangPN(propertyName, lang);
				FieldValue fv = new FieldValue(fieldName + "_" + dataType, null);
				if(withPinyin) {
					FieldValue fvPinyin = new FieldValue(CommonUtil.getPinyinPN(propertyName) + "_" + dataType, null);
					// When pinyin is on, the pinyin field built in pvToFVArray is cleared together
					// with the language field.
					storage.updateByQuery(dataIndexName, DATA_TYPE_NAME, filterField, new FieldValue[] {fv,fvPinyin});
				}else {
					storage.updateByQuery(dataIndexName, DATA_TYPE_NAME, filterField, new FieldValue[] {fv});
				}
				
				String deletedStr = "  fullText:deleteProperty success";
				updateMonitorStatusLog(entityName, propertyName, langStr, FTStatuEnum.DELETED, deletedStr);
				if(withPinyin) {
					// Pinyin monitor rows are stored under the language key "py", matching what
					// addPropertyStorage inserts.
					updateMonitorStatusLog(entityName, propertyName, "py", FTStatuEnum.DELETED, deletedStr);
				}
			}catch(Exception e) {
				String eStackTrace = CommonUtil.getStackTrace(e);
				String eErrorStr = "fullText:deleteProperty error:"+eStackTrace;
				try {					
					updateMonitorStatusLog(entityName, propertyName, langStr, FTStatuEnum.DELETEERROR, eErrorStr);
					if(withPinyin) {
						updateMonitorStatusLog(entityName, propertyName, "py", FTStatuEnum.DELETEERROR, eErrorStr);
					}
				}catch(Exception e1) {
					
					throw new KDException(e1, BosErrorCode.fulltextException, e1.getMessage());
				}
				throw new KDException(e, BosErrorCode.fulltextException, e.getMessage());
			}finally{
				// Inside the loop, so with several properties the end log is written once each,
				// always measured from the same start timestamp.
				if(enableOptLogOut)optEndLog(opt,ts);
			}
		}
	}
	
	
	/**
	 * The table mapping and entity type are looked up once for all properties. Each property then
	 * gets its index fields, followed by one ADDED monitor row per table that stores it.
	 */
	private void addPropertyStorage(String entityName, MatchProperty ... matchProperties) {
		long ts = 0;
		String opt = entityName + ":addFieldIndex";
		if(enableOptLogOut)ts = optLogOut(opt, matchProperties);
		Map<String, DBFiledMapping> databaseFiledMapping = getDatabaseFiledMapping(entityName,matchProperties);
		DynamicObjectType entityType = DataCacheReader.get().getDataEntityType(entityName);
		for(MatchProperty mp :  matchProperties) {
			String propertyName = mp.getPropertyName().toLowerCase();
			FTDataType dataType = mp.getDataType();
			if(StringUtils.isEmpty(propertyName) || dataType == null) {
				throw new KDException(BosErrorCode.fulltextException, "fullText addProperty error:propertyName and dataType can not be null");
			}
			boolean withPinyin = mp.isWithPinyin();
			Lang lang = mp.getLang();
			String langStr = "";
			if(lang != null) {
				langStr = lang.toString();
			}
			try {
				
				// The zh_CN check is done here; isGLFieldAndZhCn itself only checks that the
				// property is a simple, non-db-ignored property of the entity.
				boolean isGlFieldAndZhCn = (mp.getLang() == Lang.zh_CN && isGLFieldAndZhCn(entityType, propertyName));
				//create index
				addFieldsIndex(mp,isGlFieldAndZhCn);
				// Mapping keys are property names from metadata, with entry fields keyed as
				// "entry.field", and they are looked up with the lower-cased name.
				DBFiledMapping dbMapping = databaseFiledMapping.get(propertyName);
				for(String tableName : dbMapping.tables) {					
					FtMonitorMeta ftMonitorMeta = new FtMonitorMeta();
					ftMonitorMeta.setFbeginTime(new Timestamp(System.currentTimeMillis()).toString());
					ftMonitorMeta.setEntityName(entityName);
					ftMonitorMeta.setFpropertyName(propertyName);
					ftMonitorMeta.setTableName(tableName);
					ftMonitorMeta.setFieldName(dbMapping.filedName);
					ftMonitorMeta.setFstatus(FTStatuEnum.ADDED.toString());
					ftMonitorMeta.setFinitLog(entityName+":" + propertyName+"  fullText:addProperty success");
					ftMonitorMeta.setFdataType(dataType.toString());
					ftMonitorMeta.setFlang(langStr);
					monitorDao.insert(ftMonitorMeta);
					
					//insert monitor_meta pinyin
					if(withPinyin) {
						ftMonitorMeta.setFlang("py");
						monitorDao.insert(ftMonitorMeta);
					// raw index was created as well, so add it to the monitor table
					}else if(isGlFieldAndZhCn) {
						ftMonitorMeta.setFlang("");
						monitorDao.insert(ftMonitorMeta);
					}
				}
	        
			}catch(Exception e) {
				String eStackTrace = CommonUtil.getStackTrace(e);
				String eErrorStr = "fullText:addProperty error：" + eStackTrace;
				try {
					// Failed adds are marked ADDERROR on existing monitor rows for this property
					// and language, plus the "py" rows when pinyin is on.
					updateMonitorStatusLog(entityName, propertyName, langStr, FTStatuEnum.ADDERROR, eErrorStr);
					if(withPinyin) {
						updateMonitorStatusLog(entityName, propertyName, "py", FTStatuEnum.ADDERROR, eErrorStr);
					}
				}catch(Exception e1) {
					throw new KDException(e1, BosErrorCode.fulltextException, e1.getMessage());
				}
				throw new KDException(e, BosErrorCode.fulltextException, e.getMessage());
			}finally{
				if(enableOptLogOut)optEndLog(opt,ts);
			}
		}
		
	}

	/**
	 * Maps each property name to its database column alias and the tables that hold it. Any
	 * failure is logged, and whatever was collected so far is returned, possibly an empty map.
	 */
	private Map<String, DBFiledMapping> getDatabaseFiledMapping(String entityName,
			MatchProperty[] matchProperties){

		Map<String,DBFiledMapping> m = new HashMap<>();
		
		DynamicObjectType mainEntityType = null;
		try {

			Collection<String> properties = new ArrayList<>(16);
			for(MatchProperty propertyName : matchProperties) {
				properties.add(propertyName.getPropertyName());
			}
			// Only the requested properties are loaded into the sub-type, so the map covers just
			// those plus their entry fields.
			mainEntityType=DataCacheReader.get().getSubDataEntityType(entityName, properties);
			String mainTableName = mainEntityType.getAlias();
			
			DataEntityPropertyCollection collect = mainEntityType.getProperties();
			collect.forEach(v->{
				
				if(!(v instanceof DynamicCollectionProperty)) {
					
					String tableGroup = v.getTableGroup();
					DBFiledMapping dbf = new DBFiledMapping(mainTableName, v.getAlias());
					// A property in a table group is stored in a split table as well. Example:
					// main table "t_x" and group "a" give tables {t_x, t_x_a}.
					if(v.getTableGroup() != null)
						dbf.addTable(mainTableName+"_"+tableGroup);
					m.put(v.getName(), dbf);
				}else {  // entry & subentry
					try {
						// Only collections whose class is EntryProp or a subtype are mapped. The
						// class is loaded by name, and if loading fails the collection is logged
						// and skipped.
						if(Class.forName("kd.bos.entity.property.EntryProp").isAssignableFrom(v.getClass())) {
							
							DynamicCollectionProperty entry = (DynamicCollectionProperty)v;
		                  
							String entryTable = entry.getItemType().getAlias();
							
							if(entryTable!=null&&entryTable.length()>0) {
								String entryName = entry.getName();
								
								DataEntityPropertyCollection entryCollect=entry.getItemType().getProperties();
								entryCollect.forEach(p->{
								
									// Nested collections inside an entry are not mapped, so
									// subentry fields get no entry in the map.
									if(!(p instanceof DynamicCollectionProperty)) {
										 m.put(entryName + "." + p.getName(),
												new DBFiledMapping(entryTable, p.getAlias()));
									}
									
								});
							}
						}
					}catch(Exception e1) {
						
						log.error("EntryProp not found",e1);
					}
				}
				
			});
					
		  }catch(Exception e) {
			 
			  log.error(e);
		 }
		
		return m;
	}
	
	/**
	 * Chooses between three cases. With pinyin: language field plus pinyin field. Otherwise, for a
	 * zh_CN simple field: language field plus a raw field under the bare property name. Otherwise
	 * only the language field. Pinyin takes precedence, so a zh_CN field with pinyin gets no raw
	 * field.
	 */
	private void addFieldsIndex(MatchProperty mp,boolean isGlField) {
		String propertyName = mp.getPropertyName().toLowerCase();
		String filedName = CommonUtil.getLangPN(propertyName, mp.getLang());
		String dataType = mp.getDataType().toString();
		String tokenizerType = mp.getTokenizerType().toString();
		long fieldSize = mp.getPropertySize();
		if(mp.isWithPinyin()) {
			FieldIndex[] fieldIndexs = new FieldIndex[2];
			fieldIndexs[0] = new FieldIndex(filedName+"_"+dataType, dataType, tokenizerType,fieldSize);
			fieldIndexs[1] = new FieldIndex(CommonUtil.getPinyinPN(propertyName)+"_"+dataType, dataType, tokenizerType,fieldSize);
			storage.addFieldIndex(dataIndexName, DATA_TYPE_NAME, fieldIndexs);
		}else if(isGlField) {
			// also create a raw index on the plain property name
			FieldIndex[] fieldIndexs = new FieldIndex[2];
			fieldIndexs[0] = new FieldIndex(filedName+"_"+dataType, dataType, tokenizerType,fieldSize);
			fieldIndexs[1] = new FieldIndex(propertyName+"_"+dataType, dataType, tokenizerType,fieldSize);
			storage.addFieldIndex(dataIndexName, DATA_TYPE_NAME, fieldIndexs);
		}
		else {
			storage.addFieldIndex(dataIndexName, DATA_TYPE_NAME, new FieldIndex(filedName+"_"+dataType, dataType, tokenizerType,fieldSize));
		}
	}


    private void updateMonitorStatusLog(String entityName, String propertyName, String langStr,FTStatuEnum statu ,
            String log) {
        // Only rows matching entity, property and language are touched; if none exist, nothing is
        // written.
        List<FtMonitorMeta> upMetas = monitorDao.queryByEPL(entityName, propertyName, langStr);
        if (!upMetas.isEmpty()) {
            for (FtMonitorMeta upedMeta : upMetas) {
                upedMeta.setFstatus(statu.toString());
                upedMeta.setFendTime(new Timestamp(System.currentTimeMillis()).toString());
                // The log text is prefixed with "entity:property_lang" so the row shows which
                // field variant it refers to.
                upedMeta.setFinitLog(entityName+":"+propertyName+"_" + langStr + log);
                monitorDao.update(upedMeta);
            }
        }
	}
	
	/**
	 * Marks every monitor row of the entity, storing the message exactly as given.
	 */
	private void updateMonitorStatusLog(String entityName, FTStatuEnum statu, String log) {
		List<FtMonitorMeta> upMetas = monitorDao.queryByEntityName(entityName);
		if (!upMetas.isEmpty()) {
			for (FtMonitorMeta upedMeta : upMetas) {
				upedMeta.setFstatus(statu.toString());
				upedMeta.setFendTime(new Timestamp(System.currentTimeMillis()).toString());
				upedMeta.setFinitLog(log);
				monitorDao.update(upedMeta);
			}
		}
	}
	
	private boolean isGLFieldAndZhCn(IDataEntityType mainDT ,String propertyName) {
		
		if(mainDT != null) { 
			// A name not found on the type gives a property that is not an ISimpleProperty, so the
			// result is false; a null type is also false.
			IDataEntityProperty peropertyType = mainDT.getProperties().get(propertyName);
			ISimpleProperty mainProperty = peropertyType instanceof ISimpleProperty ? (ISimpleProperty)peropertyType : null;
			if(mainProperty!= null && 
					!mainProperty.isDbIgnore() && !peropertyType.isDbIgnore()){
	        	return true;
			}
		}
		return false;
	}
	
	/**
	 * Holds one column alias with the set of tables it lives in. A set is used so a table added
	 * twice is kept only once.
	 */
	private static class DBFiledMapping{
		
		String filedName;
		Set<String> tables = new HashSet<>(2);
		
		DBFiledMapping(String tableName,String filedName) {
			this.tables.add(tableName);
			this.filedName = filedName;
		}
		
		void addTable(String tablename) {
			this.tables.add(tablename);
		}
		
	}

}
