/*
 * Hands out full-text query, updater and monitor objects for a named server region, defaulting to
 * quicksearch. On every call, each of these getters checks CommonUtil.isFullTextEanble for the
 * region. When it is on, the getter returns a new real implementation; when it is off, it returns
 * a new DummyFullTextImpl, which serves as all three interfaces. The custom sync query skips that
 * check.
 */
package kd.bos.fulltext;

import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.fulltext.custsync.FullTextCustSyncQueryImpl;
import kd.bos.fulltext.impl.DummyFullTextImpl;
import kd.bos.fulltext.impl.FullTextMonitorImpl;
import kd.bos.fulltext.impl.FullTextQueryImpl;
import kd.bos.fulltext.impl.FullTextUpdaterImpl;

/**
 * 获取ES接口的factory类
 * 
 *
 */
public class FullTextFactory {

	/**
	 * Region used by every no-argument overload.
	 */
	public static final String BASE_SERVER_REGION = "quicksearch";

	/**
	 * 获取默认ES服务器的查询接口
	 * 
	 * @return 查询接口
	 */
	public static FullTextQuery getFullTextQuery() {
		return getFullTextQuery(BASE_SERVER_REGION);
	}

	/**
	 * 获取特定服务器的查询接口
	 * 
	 * @param region
	 *            ES服务器所在机房标识
	 * @return 查询接口
	 */
	public static FullTextQuery getFullTextQuery(String region) {
		// Checked per call, so switching a region on or off takes effect at the next call; when it
		// is disabled, callers get the dummy rather than an error.
		if (isFullTextEanble(region)) {
			return new FullTextQueryImpl(region);
		} else {
			return new DummyFullTextImpl();
		}
	}

	/**
	 * 获取默认ES服务器的更新接口
	 * 
	 * @return 更新接口
	 */
	public static FullTextUpdater getFullTextUpdater() {
		return getFullTextUpdater(BASE_SERVER_REGION);
	}

	/**
	 * 获取特定服务器的更新接口
	 * 
	 * @param region
	 *            ES服务器所在机房标识
	 * @return 更新接口
	 */
	public static FullTextUpdater getFullTextUpdater(String region) {
		if (isFullTextEanble(region)) {
			return new FullTextUpdaterImpl(region);
		} else {
			return new DummyFullTextImpl();
		}
	}

	/**
	 * 获得默认ES服务器操作更新日志的状态信息接口
	 * 
	 * @return 更新信息接口
	 */
	public static FullTextMonitor getFullTextMonitor() {
		return getFullTextMonitor(BASE_SERVER_REGION);
	}

	/**
	 * 获得 ES服务器操作更新日志的状态信息接口
	 * 
	 * @param region
	 *            ES服务器所在机房标识
	 * @return 更新信息接口
	 */
	public static FullTextMonitor getFullTextMonitor(String region) {
		if (isFullTextEanble(region)) {
			return new FullTextMonitorImpl(region);
		} else {
			return new DummyFullTextImpl();
		}
	}

	/**
	 * 判断默认ES服务器是否可用
	 * 
	 * @return 可用返回true，否则返回false
	 */
	public static boolean isFullTextEanble() {
		return isFullTextEanble(FullTextFactory.BASE_SERVER_REGION);
	}

	/**
	 * 判断ES服务器是否可用
	 * 
	 * @param region
	 *            ES服务器所在机房标识
	 * 
	 * @return 可用返回true，否则返回false
	 */
	public static boolean isFullTextEanble(String region) {
		return CommonUtil.isFullTextEanble(region);
	}

	public static FullTextCustSyncQuery getFullTextCustSyncQuery() {
        return getFullTextCustSyncQuery(FullTextFactory.BASE_SERVER_REGION);
    }

    /**
     * Unlike the other getters, this builds the real implementation even when the region is
     * disabled.
     */
    public static FullTextCustSyncQuery getFullTextCustSyncQuery(String region) {
        return new FullTextCustSyncQueryImpl(region);
    }
}
