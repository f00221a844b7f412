/*
 * Answers monitoring queries for one region, and the constructor runs the base init so that
 * storage, dataIndexName and monitorDao are set before any call. entityNamesMonitor splits the
 * entity names into batches and fills a map from each name to MonitorValue entries built from
 * monitor-index metadata. getCount counts documents per entity in the data index, and
 * getMonitorValue reads the metadata for one property plus, optionally, its pinyin field.
 * packageMV turns each metadata record into a MonitorValue. Each public query can log its start
 * and end, and wraps failures in KDException.
 */
package kd.bos.fulltext.impl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fulltext.FTCompare;
import kd.bos.fulltext.FTStatuEnum;
import kd.bos.fulltext.FullTextMonitor;
import kd.bos.fulltext.MatchProperty;
import kd.bos.fulltext.MonitorValue;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.fulltext.monitor.FtMonitorMeta;
import kd.bos.fulltext.storage.FilterField;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

public class FullTextMonitorImpl extends FullTextImplBase
  implements FullTextMonitor
{
  private static Log log = LogFactory.getLog(FullTextMonitorImpl.class);

  public FullTextMonitorImpl(String region) {
    init(region);
  }

  public Map<String, List<MonitorValue>> entityNamesMonitor(String... entityNames)
  {
    long ts = 0L;
    String opt = "entityNamesMonitor";
    if (enableOptLogOut) {
      ts = optLogOut(opt, entityNames);
    }
    try {
      Map<String, List<MonitorValue>> result = new HashMap<>();
      if ((entityNames == null) || (entityNames.length <= 0))
      {
        return result;
      }

      // flag is incremented before the name is added, so the first flush holds 199 names and later
      // flushes hold 200. For example, 450 names are queried as batches of 199, 200 and 51, the
      // last one after the loop.
      int flag = 0;
      List<String> tempList = new ArrayList<>(8);
      for (String temp : entityNames) {
        flag++;
        if (flag >= 200) {
          setEntityNameMonitor(tempList, result);
          flag = 0;
          tempList.clear();
        }
        tempList.add(temp);
      }

      if (!tempList.isEmpty()) {
        setEntityNameMonitor(tempList, result);
      }
      return result;
    } catch (Exception e) {
      throw new KDException(e, BosErrorCode.fulltextException, new Object[] { "fulltext entityNamesMonitor error:" + e.getMessage() });
    } finally {
      if (enableOptLogOut) {
        optEndLog(opt, ts);
      }
    }
  }

  public void setEntityNameMonitor(List<String> tempList, Map<String, List<MonitorValue>> result) {
    // One DAO query is made per batch, covering all the names in it.
    Map<String, List<FtMonitorMeta>> entityMetas = this.monitorDao.queryByEntityNames(tempList.toArray(new String[0]));
    for (String entityName : tempList) {
      // put replaces any existing entry, so a name repeated across batches keeps only the values
      // from its last batch.
      result.put(entityName, new ArrayList<>());
      List<FtMonitorMeta> upMetas = entityMetas.get(entityName);
      for (FtMonitorMeta meta : upMetas) {
        String propertyName = meta.getFpropertyName();
        String langStr = meta.getFlang();
        String fieldName;
        // A language suffix is appended when present, so the property "name" with the language
        // "zh_CN" becomes "name_zh_CN".
        if (!StringUtils.isEmpty(langStr)) {
          fieldName = propertyName + "_" + langStr;
        }
        else {
          fieldName = propertyName;
        }
        result.get(entityName).add(packageMV(meta, fieldName));
      }
    }
  }

  public Map<String, Integer> getCount(String... entityNames)
  {
    long ts = 0L;
    String opt = "getCount";
    if (enableOptLogOut) {
      ts = optLogOut(opt, entityNames);
    }
    try {
      Map<String, Integer> result = new HashMap<>(8);
      for (String entityName : entityNames) {
        // Each name is counted with an equality filter on "entityname" in type t_data. A duplicate
        // name overwrites the same key.
        FilterField entityNameFF = new FilterField("entityname", FTCompare.EQ.toString(), entityName);
        result.put(entityName, this.storage.getCount(this.dataIndexName, DATA_TYPE_NAME, entityNameFF));
      }
      return result;
    } catch (Exception e) {
      throw new KDException(e, BosErrorCode.fulltextException, new Object[] { "fulltextMonitor getCount error:" + e.getMessage() });
    } finally {
      if (enableOptLogOut)
        optEndLog(opt, ts);
    }
  }

  public List<MonitorValue> getMonitorValue(String entityName, MatchProperty mp)
  {
    long ts = 0L;
    String opt = entityName + ":getMonitorValue";
    if (enableOptLogOut) {
      ts = optLogOut(opt, new Object[] { mp });
    }
    try
    {
      List<MonitorValue> mvList = new ArrayList<>();
      // The property name is lowercased before both the DAO queries and the building of the field
      // names.
      String pn = mp.getPropertyName().toLowerCase();
      Lang lang = mp.getLang();
      boolean withPinyin = mp.isWithPinyin();
      String langStr = "";
      if (lang != null) {
        langStr = lang.toString();
      }
      // When no metadata row matches, a blank FtMonitorMeta is packaged, so a MonitorValue is
      // still returned with its field name set but no times or status. Only the first matching row
      // is used.
      FtMonitorMeta meta = new FtMonitorMeta();
      List<FtMonitorMeta> metaList = this.monitorDao.queryByEPL(entityName, pn, langStr);
      if (!metaList.isEmpty()) {
        meta = metaList.get(0);
      }
      String fieldName = CommonUtil.getLangPN(pn, lang);

      mvList.add(packageMV(meta, fieldName));
      // Pinyin metadata is queried under the language "py". The list then holds two entries, with
      // the language field first and the pinyin field second.
      if (withPinyin) {
        FtMonitorMeta pinyinMeta = new FtMonitorMeta();
        metaList = this.monitorDao.queryByEPL(entityName, pn, "py");
        if (!metaList.isEmpty()) {
          pinyinMeta = metaList.get(0);
        }
        String pinyinName = CommonUtil.getPinyinPN(pn);
        mvList.add(packageMV(pinyinMeta, pinyinName));
      }
      return mvList;
    } catch (Exception e) {
      String message = "fulltextMonitor getMonitorValue error:" + e.getMessage();
      throw new KDException(e, BosErrorCode.fulltextException, new Object[] { message });
    } finally {
      if (enableOptLogOut) {
        optEndLog(opt, ts);
      }
    }
  }

  private MonitorValue packageMV(FtMonitorMeta meta, String propertyName) {
    MonitorValue mv = new MonitorValue();
    String beginTimeStr = meta.getFbeginTime();
    String endTimeStr = meta.getFendTime();
    // Timestamp.valueOf expects the "yyyy-[m]m-[d]d hh:mm:ss[.f...]" form and throws
    // IllegalArgumentException otherwise, and the public callers wrap that in KDException.
    if (!StringUtils.isEmpty(beginTimeStr)) {
      mv.setBeginTime(Timestamp.valueOf(beginTimeStr));
    }
    if (!StringUtils.isEmpty(endTimeStr)) {
      mv.setEndTime(Timestamp.valueOf(endTimeStr));
    }
    // The status is converted only when it is non-null, so a null status is left unset in the
    // MonitorValue.
    if (meta.getFstatus() != null) {
      mv.setStatus(FTStatuEnum.getValueOf(meta.getFstatus()));
    }
    mv.setInitLog(meta.getFinitLog());
    mv.setDataType(meta.getFdataType());
    mv.setEntityName(meta.getEntityName());
    mv.setPropertyName(propertyName);
    return mv;
  }
}
