/*
 * Provides the shared setup for full-text implementations that work on one region. init(region)
 * resolves the region's index-name prefix, index settings and storage. It creates the "_data" and
 * "_monitor" indexes the first time a prefix is seen in this JVM, then builds a monitor DAO over
 * the monitor index. Subclasses can bracket each operation with optLogOut and optEndLog when
 * enableOptLogOut is on. Static listeners recreate a region's indexes when its server setting
 * changes, and push new settings to every recorded prefix when the max-match-size setting changes.
 */
package kd.bos.fulltext.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fulltext.FullTextFactory;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.fulltext.monitor.FtMonitorDao;
import kd.bos.fulltext.storage.Storage;
import kd.bos.fulltext.storage.StorageFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

public class FullTextImplBase
{
  public static final String MONITOR = "_monitor";
  public static final String DATA = "_data";
  private static Log log = LogFactory.getLog("FullText");
  protected static final String DATA_TYPE_NAME = "t_data";
  protected static final String LOG_PREFIX = "FullText error:";

  protected static boolean enableOptLogOut = false;
  protected String dataIndexName = "";
  protected Storage storage = null;

  protected FtMonitorDao monitorDao = null;

  /**
   * Keys are index-name prefixes that init has already set up; values are the region that first
   * set each one up. The max-match-size listener walks only this map, so a prefix gets setting
   * updates only after init has run for it.
   */
  private static Map<String, String> indexNamePrefixInit = new ConcurrentHashMap<>();

  static
  {
    // The flag is read once at class load and read again on each change notification for
    // "fulltext.withoptlogout"; isLogOut reads it from the JVM system properties.
    enableOptLogOut = isLogOut();
    ConfigurationUtil.observeChange("fulltext.withoptlogout", new ConfigurationChangeListener() {
      public void onChange(Object key, Object newValue) {
        FullTextImplBase.enableOptLogOut = FullTextImplBase.isLogOut();
      }
    });
    // Both listeners capture the RequestContext current when this class loads, and copy it onto
    // the notifying thread before touching storage.
    addMaxMatchSizeListener(RequestContext.get());
    addRegionsListener(RequestContext.get());
  }

  void init(String region) {
    try {
      String indexNamePrefix = CommonUtil.getIndexNamePrefix(region);
      Map<String, Integer> settingsMap = CommonUtil.getIndexSettings(region);
      this.dataIndexName = (indexNamePrefix + DATA);
      this.storage = StorageFactory.getStorage(region);
      String monitorIndexName = indexNamePrefix + MONITOR;
      // The outer check skips locking once a prefix is recorded, and the inner check tests again
      // after the lock is taken. The prefix is put in the map only after both createIndex calls
      // succeed, so a failure leaves it unrecorded and a later init tries again.
      if (!indexNamePrefixInit.containsKey(indexNamePrefix)) {
        synchronized (this) {
          if (!indexNamePrefixInit.containsKey(indexNamePrefix)) {
            this.storage.createIndex(this.dataIndexName, settingsMap);
            this.storage.createIndex(monitorIndexName, settingsMap);
            indexNamePrefixInit.put(indexNamePrefix, region);
          }
        }
      }
      this.monitorDao = new FtMonitorDao(this.storage, monitorIndexName);
    } catch (Exception e) {
      // Any failure, including a failed storage lookup, is rethrown as a KDException with the
      // full-text error code. By then dataIndexName and storage may already be set, but monitorDao
      // keeps its earlier value.
      throw new KDException(e, BosErrorCode.fulltextException, new Object[] { "fulltext init error:" + e.getMessage() });
    }
  }

  /**
   * Returns the start time, which callers pass to optEndLog. Parameters, when present, go on a new
   * line.
   */
  protected long optLogOut(String opt, Object[] parameters)
  {
    long ts = System.currentTimeMillis();
    StringBuilder msg = new StringBuilder("----@fulltext-->");
    msg.append(opt).append(":");
    if ((parameters != null) && (parameters.length > 0))
    {
      msg.append("\r\n");
      msg.append(toParameterString(parameters));
    }
    log.info(msg.toString());
    return ts;
  }

  protected void optEndLog(String opt, long ts)
  {
    // For example, ts = 1000 and a current time of 1250 logs "250ms".
    long ms = System.currentTimeMillis() - ts;
    String msg = "----@fulltext_End----" + opt + "------" + ms + "ms----\r\n";
    log.info(msg);
  }

  private static boolean isLogOut()
  {
    return "true".equals(System.getProperty("fulltext.withoptlogout", "false"));
  }

  private String toParameterString(Object[] parameters) {
    if ((parameters == null) || (parameters.length == 0)) {
      return "";
    }

    // Output is capped at the first 200 parameters, and the total count is always appended, so the
    // parameters a, b, c give "a,b,c...(3)".
    int len = Math.min(200, parameters.length);
    StringBuilder s = new StringBuilder(len * 8);
    for (int i = 0; i < len; i++) {
      if (i > 0) {
        s.append(",");
      }
      s.append(parameters[i]);
    }
    s.append("...(").append(parameters.length).append(")");
    return s.toString();
  }

  private static void addRegionsListener(final RequestContext rc)
  {
    // The regions come from the comma-separated "fulltext.serverlist" setting, with the base
    // region as the default, and the parts are not trimmed. One listener is registered per region,
    // on "elasticsearch.server.<region>".
    String[] regionArr = ConfigurationUtil.getString("fulltext.serverlist", FullTextFactory.BASE_SERVER_REGION).split(",");
    for (final String region : regionArr)
      ConfigurationUtil.observeChange("elasticsearch.server." + region, new ConfigurationChangeListener()
      {
        public void onChange(Object key, Object newValue)
        {
          try
          {
            RequestContext.copyAndSet(rc);

            // Only enabled regions get their indexes created. Errors are logged and not thrown,
            // and this path does not record the prefix in indexNamePrefixInit.
            if (CommonUtil.isFullTextEanble(region))
            {
              Storage st = StorageFactory.getStorage(region);
              String indexNamePrefix = CommonUtil.getIndexNamePrefix(region);
              Map<String, Integer> settingsMap = CommonUtil.getIndexSettings(region);
              st.createIndex(indexNamePrefix + MONITOR, settingsMap);
              st.createIndex(indexNamePrefix + DATA, settingsMap);
            }
          }
          catch (Exception e) {
            FullTextImplBase.log.error(LOG_PREFIX + CommonUtil.getStackTrace(e));
          }
        }
      });
  }

  private static void addMaxMatchSizeListener(final RequestContext rc)
  {
    ConfigurationUtil.observeChange("fulltext.maxmatchsize", new ConfigurationChangeListener()
    {
      public void onChange(Object key, Object newValue)
      {
        try {
          RequestContext.copyAndSet(rc);

          for (Map.Entry<String, String> entry : FullTextImplBase.indexNamePrefixInit.entrySet()) {
            String region = entry.getValue();
            // Regions that are disabled now are skipped, and their prefixes stay in the map.
            if (CommonUtil.isFullTextEanble(region))
            {
              Storage st = StorageFactory.getStorage(region);
              String indexNamePrefix = entry.getKey();
              Map<String, Integer> settingsMap = CommonUtil.getIndexSettings(region);
              st.updateIndexSetting(indexNamePrefix + DATA, settingsMap);
              st.updateIndexSetting(indexNamePrefix + MONITOR, settingsMap);
            }
          }
        } catch (Exception e) {
          FullTextImplBase.log.error(LOG_PREFIX + CommonUtil.getStackTrace(e));
        }
      }
    });
  }
}
