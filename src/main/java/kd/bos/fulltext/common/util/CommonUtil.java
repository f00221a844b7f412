/*
 * Static helpers for the full-text layer. They check whether a region has ES servers configured,
 * build index-name prefixes and index settings, and derive language and pinyin field names and
 * document ids. They also check bracket balance and hand out numeric ids. The id counter is the
 * only state the methods share.
 */
package kd.bos.fulltext.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.elasticsearch.util.ESUtil;
import kd.bos.lang.Lang;
import kd.bos.util.ConfigurationUtil;

public class CommonUtil {

	private static final String MAX_MATCH_SIZE_KEY = "fulltext.maxmatchsize";
	private static final int DEFAULT_MAX_MATCH_SIZE = 10000;
	private static final int NUMBER_OF_SHARDS = 1;
	private static final String PINYIN_SUFFIX = "py";

	/**
	 * Seeded once at class load with the current millisecond time times 1000 and then incremented
	 * atomically, so concurrent callers in this JVM never get the same value.
	 */
	private static final AtomicLong ID_SEQ = new AtomicLong(System.currentTimeMillis() * 1000);

	private CommonUtil() {
	}

	/**
	 * 机房是否配置了ES服务器
	 */
	public static boolean isFullTextEanble(String region) {
		return !ESUtil.getServerConfig(region).isEmpty();
	}

	/**
	 * 索引名前缀：机房与当前账套，小写
	 */
	public static String getIndexNamePrefix(String region) {
		// Needs a RequestContext on the current thread; region "HZ" with account "123" gives
		// "hz_123".
		return (region + "_" + RequestContext.get().getAccountId()).toLowerCase(Locale.ENGLISH);
	}

	public static Map<String, Integer> getIndexSettings(String region) {
		Map<String, Integer> settings = new HashMap<>(4);
		settings.put("number_of_shards", NUMBER_OF_SHARDS);
		settings.put("max_result_window", getMaxMatchSize());
		return settings;
	}

	public static int getMaxMatchSize() {
		// Read on every call; a configured value that is not an integer makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(ConfigurationUtil.getString(MAX_MATCH_SIZE_KEY, String.valueOf(DEFAULT_MAX_MATCH_SIZE)));
	}

	/**
	 * 多语言字段名：pn_语言（小写），无语言时为pn
	 */
	public static String getLangPN(String pn, Lang lang) {
		if (lang == null) {
			return pn;
		}
		return pn + "_" + lang.toString().toLowerCase(Locale.ENGLISH);
	}

	public static String getPinyinPN(String pn) {
		return pn + "_" + PINYIN_SUFFIX;
	}

	public static String joinStr(String[] strs, String separator) {
		return String.join(separator, strs);
	}

	/**
	 * 左右括号是否匹配
	 */
	public static boolean bracketMatch(String exp) {
		int depth = 0;
		for (char ch : exp.toCharArray()) {
			if (ch == '(') {
				depth++;
			} else if (ch == ')' && --depth < 0) {
				return false;
			}
		}
		return depth == 0;
	}

	public static String getStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * 数据在索引中的id，实体之间唯一
	 */
	public static String getIdByEntityNamePkId(String entityName, Object pkId) {
		return entityName + "_" + pkId;
	}

	public static long getLongId(String type) {
		return ID_SEQ.incrementAndGet();
	}

	public static boolean isArray(Object obj) {
		return obj != null && obj.getClass().isArray();
	}
}
