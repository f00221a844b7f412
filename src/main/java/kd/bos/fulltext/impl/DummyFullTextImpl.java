/*
 * Provides a do-nothing full-text backend that fills the updater, monitor and query roles at once.
 * Writes such as property changes, inserts, updates, deletes and refresh discard their arguments
 * and keep no state, so calls may come in any order. Reads report nothing. Monitor and count maps
 * are empty, id lookups give zero-length arrays, counts give 0, and the plain paged searches give
 * an empty list. The highlighting, sorted and search-after variants return null instead, so
 * callers must null-check those results.
 */
package kd.bos.fulltext.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.fulltext.BatchValue;
import kd.bos.fulltext.FTFilter;
import kd.bos.fulltext.FTFilterExp;
import kd.bos.fulltext.FTRowData;
import kd.bos.fulltext.FullTextMonitor;
import kd.bos.fulltext.FullTextQuery;
import kd.bos.fulltext.FullTextUpdater;
import kd.bos.fulltext.HighLightTags;
import kd.bos.fulltext.MatchProperty;
import kd.bos.fulltext.MonitorValue;
import kd.bos.fulltext.PropertyValue;
import kd.bos.lang.Lang;

/**
 * Holds no fields, and every method ignores its arguments, including null names or odd page
 * numbers and sizes.
 */
public class DummyFullTextImpl
  implements FullTextUpdater, FullTextMonitor, FullTextQuery
{
  public List<MonitorValue> getMonitorValue(String entityName, MatchProperty mp)
  {
    // Shared immutable empty list, so a caller that wants to append to the result must copy it
    // first or get UnsupportedOperationException.
    return Collections.emptyList();
  }

  public void addProperty(String entityName, MatchProperty[] matchProperties)
  {
  }

  public void deleteProperty(String entityName, MatchProperty... matchProperties)
  {
  }

  public void insert(String entityName, Object id, PropertyValue[] values)
  {
  }

  public void insert(String entityName, BatchValue[] values)
  {
  }

  public void update(String entityName, Object id, PropertyValue[] values)
  {
  }

  public void update(String entityName, BatchValue[] values)
  {
  }

  public void delete(String entityName, Object id)
  {
  }

  public void delete(String entityName, Object[] ids)
  {
  }

  /**
   * Nothing is buffered by the write methods, so refresh has nothing to flush.
   */
  public void refresh()
  {
  }

  public void deleteAll(String entityName)
  {
  }

  public Map<String, List<MonitorValue>> entityNamesMonitor(String... entityNames)
  {
    // Empty immutable map, so looking up any requested entity name yields null rather than an
    // empty list.
    return Collections.emptyMap();
  }

  public Map<String, Integer> getCount(String... entityNames)
  {
    // Lookups return null rather than 0, so unboxing a result straight into an int throws
    // NullPointerException.
    return Collections.emptyMap();
  }

  public String[] queryNormal(String entityName, String fieldName, String fieldValue)
  {
    // A zero-length array, so callers can loop over it without a null check.
    return new String[0];
  }

  public String[] queryPinyin(String entityName, String fieldName, String fieldValue)
  {
    return new String[0];
  }

  public String[] queryLang(String entityName, String fieldName, Lang lang, String fieldValue)
  {
    return new String[0];
  }

  public List<FTRowData> search(String entityName, String selectItems, FTFilter filter, int pageNumber, int pageSize)
  {
    return Collections.emptyList();
  }

  public List<FTRowData> searchExp(String entityName, String selectItems, FTFilterExp expFilter, int pageNumber, int pageSize)
  {
    return Collections.emptyList();
  }

  public List<FTRowData> searchMuiltExp(String[] entityNames, String selectItems, FTFilterExp expFilter, int pageNumber, int pageSize)
  {
    return Collections.emptyList();
  }

  public String[] query(String entityName, FTFilter filter)
  {
    return new String[0];
  }

  public List<FTRowData> searchWithHighLight(String entityName, String selectItems, HighLightTags tags, FTFilter filter, int pageNumber, int pageSize)
  {
    // Null, whereas the matching search without highlighting returns an empty list, so code that
    // switches between the two must handle both.
    return null;
  }

  public List<FTRowData> searchExpWithHighLight(String entityName, String selectItems, HighLightTags tags, FTFilterExp expFilter, int pageNumber, int pageSize)
  {
    return null;
  }

  public List<FTRowData> searchMuiltExpWithHighLight(String[] entityNames, String selectItems, HighLightTags tags, FTFilterExp expFilter, int pageNumber, int pageSize)
  {
    return null;
  }

  public List<FTRowData> search(String entityName, String selectItems, FTFilter filter, String[] sortBy, int pageNumber, int pageSize)
  {
    return null;
  }

  public List<FTRowData> searchAfter(String entityName, String selectItems, FTFilter filter, String[] sortBy, int pageSize, Object[] searchAfter)
  {
    // The searchAfter cursor is ignored, so a paging loop gets null on its first call and must
    // treat that as the end.
    return null;
  }

  public List<FTRowData> searchWithHighLight(String entityName, String selectItems, HighLightTags tags, FTFilter filter, String[] sortBy, int pageNumber, int pageSize)
  {
    return null;
  }

  public List<FTRowData> searchExp(String entityName, String selectItems, FTFilterExp expFilter, String[] sortBy, int pageNumber, int pageSize)
  {
    return null;
  }

  public List<FTRowData> searchExpWithHighLight(String entityName, String selectItems, HighLightTags tags, FTFilterExp expFilter, String[] sortBy, int pageNumber, int pageSize)
  {
    return null;
  }

  public List<FTRowData> searchMuiltExp(String[] entityNames, String selectItems, FTFilterExp expFilter, String[] sortBy, int pageNumber, int pageSize)
  {
    return null;
  }

  public List<FTRowData> searchMuiltExpWithHighLight(String[] entityNames, String selectItems, HighLightTags tags, FTFilterExp expFilter, String[] sortBy, int pageNumber, int pageSize)
  {
    return null;
  }

  public int count(String entityName, FTFilterExp expFilter)
  {
    // Zero for any filter, which matches the empty results of the plain searches.
    return 0;
  }

  public int count(String entityName, FTFilter filter)
  {
    return 0;
  }

  public int count(String[] entityNames, FTFilterExp expFilter)
  {
    return 0;
  }

  public int count(String[] entityName, FTFilter filter) {
    return 0;
  }
}
