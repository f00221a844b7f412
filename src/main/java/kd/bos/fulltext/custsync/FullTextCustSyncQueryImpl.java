/*
 * Answers full-text queries for entities whose search index mapping is kept in two database
 * tables, and returns the primary keys of matching documents. A query loads the entity's index
 * configuration from a shared distributed cache, falling back to the database. It then turns the
 * caller's filter expression into a tree of storage filter fields, adds the configuration's fixed
 * filter, and sends one paged request to the storage of the configured region. The matches are
 * unpacked into row data, of which the caller keeps only the primary key. Whether the feature is
 * on, and whether each query is logged with its duration, come from system properties held in
 * static fields shared by all instances.
 */
package kd.bos.fulltext.custsync;

import dm.jdbc.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fulltext.FTCompare;
import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FTFilter;
import kd.bos.fulltext.FTFilterExp;
import kd.bos.fulltext.FTRowData;
import kd.bos.fulltext.FTValue;
import kd.bos.fulltext.FullTextCustSyncQuery;
import kd.bos.fulltext.FullTextFactory;
import kd.bos.fulltext.RelatedWord;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.fulltext.storage.BatchFieldValue;
import kd.bos.fulltext.storage.FieldValue;
import kd.bos.fulltext.storage.FilterField;
import kd.bos.fulltext.storage.HighLightTag;
import kd.bos.fulltext.storage.SortField;
import kd.bos.fulltext.storage.Storage;
import kd.bos.fulltext.storage.StorageFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.StringUtils;

/**
 * fulltext query impl
 * 全文检索查询实现
 *
 */
public class FullTextCustSyncQueryImpl implements FullTextCustSyncQuery {
    private static final String LOG_PREFIX = "FullText error:";
    /**
     * Cache keys are this prefix plus the entity name; removeCache and getIndexConfigFromCacheOrDb
     * must build them the same way.
     */
    private static final String INDEX_CONFIG_CACHE_PREFIX = "FTCustSyncIndexConfig-";
    private static final String CONFIG_ENABLE_KEY = "fulltext-custsync.enable";
    /**
     * 30*60 = 1800, passed as the expiry for every configuration stored in the cache.
     */
    private static final int CACHE_TIMEOUT = 30*60;

    private static Log log = LogFactory.getLog(FullTextCustSyncQueryImpl.class);
    /**
     * Set by every constructor from a system property, so the most recently created instance
     * decides logging for all instances.
     */
    private static boolean enableOptLogOut = false;
    /**
     * Static and rewritten by the configuration listener below, so every instance sees a change at
     * once.
     */
    private static boolean enableFT = false;
    /**
     * Fetched on the first search and then reused by this instance.
     */
    private Storage storage = null;

    private String ftRegion = FullTextFactory.BASE_SERVER_REGION;

    static {
        // The flag is read once at class load and read again whenever the configuration utility
        // reports a change to the same key; only the exact text "true" enables the feature.
        String configValue = System.getProperty(CONFIG_ENABLE_KEY);
        enableFT = isCofigFullTextEnable(configValue);
        ConfigurationUtil.observeChange(CONFIG_ENABLE_KEY, new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                String configValue = System.getProperty(CONFIG_ENABLE_KEY);
                enableFT = isCofigFullTextEnable(configValue);
            }
        });
    }


    public FullTextCustSyncQueryImpl(String fullTextRegion) {
        enableOptLogOut = isLogOut();
        this.ftRegion = fullTextRegion;
    }

    private static boolean isCofigFullTextEnable(String property) {
        return "true".equals(property);
    }

    @Override
    public boolean isEnable() {
        return enableFT;
    }

    @Override
    public boolean isConfigFullText(String entityName){
        // A disabled feature answers false without touching the cache or the database.
        if (!isEnable()) {
            return false;
        }
        FullTextCustSyncInfo info = this.getIndexConfigFromCacheOrDb(entityName);
        // Only a configuration that carries an entity name counts as configured; a null result or
        // a nameless configuration means none.
        if (info == null || info.getEntityName() == null) {
            return false;
        }
        return true;
    }

    @Override
    public String[] query(String entityName, FTFilter filter) {
        FTFilterExp filterExp = null;
        if (null != filter) {
            // Only the key field is requested, and the search always fetches page 1 with the
            // largest allowed page size, so no match beyond that size is returned. If no detail is
            // flagged as key, pkFieldName is empty and checkParam rejects the search.
            filterExp = filter.toExp();
            FullTextCustSyncInfo configInfo = this.getIndexConfigFromCacheOrDb(entityName);
            String pkFieldName = getPKFieldName(configInfo);
            String selectFields = pkFieldName;
            List<FTRowData> rowDatas = searchStorage(configInfo,pkFieldName,new String[]{entityName}, selectFields, filterExp, null, false, 1, CommonUtil.getMaxMatchSize());
            List<String> resultList = new ArrayList<>(16);
            for (FTRowData rowData : rowDatas) {
                resultList.add(rowData.getPkId());
            }
            String[] result = resultList.toArray(new String[resultList.size()]);
            return result;
        } else {
            // A null filter is rejected rather than treated as match-all.
            String errorStr = "fulltext query error: filter cannot be empty.";
            throw new KDException(BosErrorCode.fulltextException, new Object[]{errorStr});
        }
    }

    private static boolean isLogOut() {
        // An absent property defaults to "false", so logging is off unless set.
        return "true".equals(System.getProperty("fulltext.withoptlogout", "false"));
    }

    private long optLogOut(String opt, Object[] params) {
        // Returns the start time so the caller can pass it to optEndLog, which logs the elapsed
        // milliseconds under the same operation label.
        long ts = System.currentTimeMillis();
        StringBuilder msg = new StringBuilder("----@fulltextCustSync-->");
        msg.append(opt).append(":");
        if (params != null && params.length > 0) {
            msg.append("\r\n").append(toParameterString(params));
        }
        log.info(msg.toString());
        return ts;
    }

    private String toParameterString(Object[] params) {
        if (params == null || params.length == 0) {
            return "";
        }
        // Output is capped at 200 parameters and always ends with the total count: {"x","y"} gives
        // "x,y...(2)", while 250 parameters print the first 200 and then "...(250)".
        int len = Math.min(200, params.length);
        StringBuilder s = new StringBuilder(len * 8);
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                s.append(",");
            }
            s.append(params[i]);
        }
        s.append("...(").append(params.length).append(")");
        return s.toString();
    }

    private void optEndLog(String opt, long ts) {
        long ms = System.currentTimeMillis() - ts;
        String msg = "----@fulltextCustSync_End----" + opt + "------" + ms + "ms----\r\n";
        log.info(msg);
    }

    public static void removeCache(String entityName){
        // Evicts the cached configuration so the next lookup reads the database again; without
        // this call, a changed table row stays hidden until the cached JSON expires.
        String cacheKey = INDEX_CONFIG_CACHE_PREFIX + entityName;
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        cache.remove(cacheKey);
    }

    /**
     * 从配置缓存中获取，缓存中没有从数据库取数据构造一个即可
     * @param entityName 实体
     * @return 索引配置信息
     */
    private FullTextCustSyncInfo getIndexConfigFromCacheOrDb(String entityName) {
        // The configuration is cached as JSON, so each cache hit deserializes a new object.
        String cacheKey = INDEX_CONFIG_CACHE_PREFIX + entityName;
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
        FullTextCustSyncInfo dbInfo = null;
        String json = (String) cache.get(cacheKey);
        if (json == null) {
            // A miss reads the database and writes the result back with the 1800 expiry even when
            // it is the empty placeholder.
            dbInfo = getFromDB(entityName);
            if (dbInfo == null)
                dbInfo = new FullTextCustSyncInfo();//为了缓存一个null值，防止缓存击穿
            json = SerializationUtils.toJsonString(dbInfo);
            cache.put(cacheKey, json, CACHE_TIMEOUT);
        } else {
            dbInfo = SerializationUtils.fromJsonString(json, FullTextCustSyncInfo.class);
        }
        return dbInfo;
    }

    private String getPKFieldName(FullTextCustSyncInfo info){
        // Returns the ES field name of the first detail flagged as key, or an empty string when
        // the configuration, its detail list or a key detail is missing.
        if (info == null || info.getFullTextCustSyncDetlDTOList() == null)
            return "";
        for (FullTextCustSyncDetlInfo item : info.getFullTextCustSyncDetlDTOList()) {
            if (item.isPK())
                return item.getEsFieldName();
        }
        return "";
    }

    /**
     * 从数据库获得同步配置明细
     * @param fid 同步配置id
     * @return 同步配置明细
     */
    private List<FullTextCustSyncDetlInfo> getFullTextCustSyncDetlInfoFromDB(long fid ){
        String algoKey =  this.getClass().getName()+".detl.query";
        String sql = "select fid, FPropertyName,FFieldType,FESFieldName,FIsPK from t_fulltext_custsync_detl where FID=? ";
        Object[] params = new Object[]{fid};
        List<FullTextCustSyncDetlInfo> result = new ArrayList<>();
        try(DataSet ds = DB.queryDataSet(algoKey,DBRoute.basedata,sql,params)){
            while (ds.hasNext()) {
                Row row = ds.next();
                String propertyName = row.getString("FPropertyName");
                String fieldType = row.getString("FFieldType");
                String esFieldName = row.getString("FESFieldName");
                // Only the text "1" marks a key column; any other value, including null, means
                // false.
                boolean isPK = "1".equals(row.getString("FIsPK"));
                FullTextCustSyncDetlInfo detlInfo = new FullTextCustSyncDetlInfo(propertyName,fieldType,esFieldName,isPK);
                result.add(detlInfo);
            }
        }
        return result;
    }

    /**
     * 从数据库获得同步配置
     * @param entityName 实体
     * @return 同步配置，未配置时为null
     */
    private FullTextCustSyncInfo getFromDB(String entityName){
        String algoKey =  this.getClass().getName()+".query";
        // Only enabled rows are read; if several match the entity, only the first row returned is
        // used.
        String sql = "select fid, FEntityName,FIndexName,FFilterName,FFilterValue,FIndexType,FIsEnable from t_fulltext_custsync where FEntityName=? and FIsEnable=1 ";
        Object[] params = new Object[]{entityName};
        try(DataSet ds = DB.queryDataSet(algoKey,DBRoute.basedata,sql,params)){
            if (!ds.hasNext()) {
                return null;
            }
            Row row = ds.next();
            // The header id selects this configuration's detail rows, which are read next.
            long id = (Long)row.get("fid");
            String indexName = row.getString("FIndexName");
            String indexType = row.getString("FIndexType");
            String filterName = row.getString("FFilterName");
            String filterValue = row.getString("FFilterValue");
            FullTextCustSyncInfo info = new  FullTextCustSyncInfo(entityName,indexName,indexType,filterName,filterValue);
            List<FullTextCustSyncDetlInfo> lstDetlInfo = getFullTextCustSyncDetlInfoFromDB(id);
            info.setFullTextCustSyncDetlDTOList(lstDetlInfo);
            return info;
        }
    }

    private List<FTRowData> searchStorage(FullTextCustSyncInfo configInfo, String pkFieldName,
            String[] entityNames, String selectFields, FTFilterExp expFilter, String[] sortFields,
            boolean score,
            int pageNo, int pageSize) {
        // ts stays 0 when logging is off, and the end log is then skipped too.
        long ts = 0;
        String opt = "query:" + CommonUtil.joinStr(entityNames, ",")
                + "->" + selectFields;
        if (enableOptLogOut)
            ts = optLogOut(opt, new Object[] { expFilter });
        try {
            if (null == storage) {
                // The storage for ftRegion is created lazily, only when the field is still null.
                storage = StorageFactory.getStorage(ftRegion);
            }
            checkParam(selectFields, pageNo, pageSize);
            List<SortField> sortList = new ArrayList<>(8);
            List<String> selectFieldList = new ArrayList<>(8);
            // The selected field list holds only the key field name; selectFields serves for the
            // parameter check and the log label.
            selectFieldList.add(pkFieldName);
            Map<String, String> pnDataTypeMap = new HashMap<>();
            FilterField filter = null;
            //首先判断是否存在filter
            if (StringUtils.isNotEmpty(configInfo.getFilterName()) && StringUtil.isNotEmpty(configInfo.getFilterValue())) {
                filter = new FilterField(configInfo.getFilterName(), FTCompare.EQ.toString(),
                        configInfo.getFilterValue());
                filter.setKeywordsOr();
            }
            if (expFilter != null) {
                FilterField filter2 = anlyzeExp(configInfo, expFilter);
                filter = filter == null ? filter2 : filter.and(filter2);
            }
            String dataIndexName = configInfo.getIndexName();
            HighLightTag highLightTag = null;
            // The offset is (pageNo - 1) * pageSize: page 1 starts at 0, and page 3 with size 50
            // starts at 100. The sort list is empty and no highlight is requested.
            List<BatchFieldValue> resultBfv = storage.query(dataIndexName, configInfo.getIndexType(),
                    selectFieldList.toArray(new String[selectFieldList.size()]),
                    filter,
                    highLightTag,
                    sortList.toArray(new SortField[0]), score,
                    (pageNo - 1) * pageSize, pageSize);
            return packageFTRowData(configInfo,pkFieldName,resultBfv, pnDataTypeMap);
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.fulltextException,
                    new Object[] { "fulltext search error:" + e.getMessage() });
        } finally {
            // Runs after success or failure, so each start entry is paired with an end entry
            // carrying the elapsed time.
            if (enableOptLogOut)
                optEndLog(opt, ts);
        }
    }

    private List<FTRowData> packageFTRowData(FullTextCustSyncInfo configInfo,
            String pkFieldName,
            List<BatchFieldValue> bfvs,
            Map<String, String> pnDataTypeMap) {
        // With no configured filter name, enKey stays empty, so the entity name is only set when a
        // field name equals that empty text.
        String enKey ="";
        if (StringUtils.isNotEmpty(configInfo.getFilterName()))
            enKey = configInfo.getFilterName();
        String pkIdKey = pkFieldName;
        List<FTRowData> rowList = new ArrayList<>(16);
        for (BatchFieldValue bfv : bfvs) {
            FTRowData rowData = new FTRowData();
            Map<String, Object> pvMap = new HashMap<>();
            FieldValue[] fvs = bfv.getValues();
            for (FieldValue fv : fvs) {
                String name = fv.getName();
                Object value = fv.getValue();
                if (name.equals(pkIdKey)) {
                    // The key value becomes the row id as text; a null value is turned into an
                    // error here, because it means the key mapping points at a field the document
                    // lacks.
                    rowData.setPkId(String.valueOf(value));
                    if (null == value) {
                        throw new KDException(BosErrorCode.fulltextException,
                                new Object[] { "wrong fulltext rule definition,make sure pkid mapping correctly" });
                    }
                } else if (name.equals(enKey)) {
                    // The fixed filter field's value is reported as the row's entity name instead
                    // of going into the data map.
                    rowData.setEntityName(value.toString());
                } else {
                    // Every other returned field goes into the row's data map under its storage
                    // field name.
                    pvMap.put(name, value);
                }
            }
            rowData.setDataMap(pvMap);
            rowList.add(rowData);
        }
        return rowList;
    }

    private String charItBreakSpace(Iterator<Character> charIt) {
        // Reads from the shared iterator up to the next space, consuming and dropping that space,
        // or up to the end. Callers rely on the iterator advancing, so successive calls return
        // successive tokens.
        StringBuilder sb = new StringBuilder();
        while (charIt.hasNext()) {
            char chTemp = charIt.next();
            if (chTemp == ' ') {
                break;
            }
            sb.append(chTemp);
        }
        return sb.toString();
    }

    private void checkExpFilter(FTFilterExp expFilter) {
        String exp = expFilter.getExp();
        FTValue[] values = expFilter.getValues();
        String expFilterStr = expFilter.toString();
        // Rejects an empty expression, a '?' count of zero or one that differs from the number of
        // values, and unbalanced brackets; for example, "a eq ? and b eq ?" needs exactly two
        // values.
        if (StringUtils.isEmpty(exp)) {
            String errorStr = "fulltext query error:exp cannot be empty."
                    + expFilterStr;
            throw new KDException(BosErrorCode.fulltextException, new Object[] { errorStr });
        }
        char[] chs = exp.toCharArray();
        int count = 0;
        for (int i = 0; i < chs.length; i++) {
            if (chs[i] == '?') {
                count++;
            }
        }
        if (count == 0 || count != values.length) {
            String errorStr = "fulltext query error:params number are not equals ? number."
                    + expFilterStr;
            throw new KDException(BosErrorCode.fulltextException, new Object[] { errorStr });
        }
        if (!CommonUtil.bracketMatch(exp)) {
            String errorStr = "fulltext query error:exp left and right brackets do not match."
                    + expFilterStr;
            throw new KDException(BosErrorCode.fulltextException, new Object[] { errorStr });
        }
    }

    /**
     * Parses the expression in two passes: tokens become a queue of filter fields, related words
     * and brackets, and a stack then folds them into a single filter field.
     */
    private FilterField anlyzeExp(FullTextCustSyncInfo configInfo, FTFilterExp expFilter) {
        String exp = expFilter.getExp();
        FTValue[] values = expFilter.getValues();
        checkExpFilter(expFilter);
        // 封装比较
        Map<String, FTCompare> cpMap = new HashMap<>(8);
        // Operators and related words are looked up by their text form.
        for (FTCompare cp : FTCompare.values()) {
            cpMap.put(cp.toString(), cp);
        }
        Map<String, RelatedWord> rwMap = new HashMap<>(8);
        for (RelatedWord rw : RelatedWord.values()) {
            rwMap.put(rw.toString(), rw);
        }
        // 将括号拆分至集合，方便后期处理
        Queue<Object> queue = new LinkedList<>();
        List<Character> expCharList = new ArrayList<>(16);
        // The characters are copied into a list so that one iterator can be shared with
        // charItBreakSpace.
        for (int i = 0; i < exp.length(); i++) {
            expCharList.add(exp.charAt(i));
        }
        Iterator<Character> expCharIt = expCharList.iterator();
        int paramIndex = 0;
        while (expCharIt.hasNext()) {
            // A bracket is queued as a single character; any other character starts a token that
            // is completed up to the next space.
            char ch = expCharIt.next();
            StringBuilder sb = new StringBuilder();
            if (ch != '(' && ch != ')') {
                sb.append(ch);
                sb.append(charItBreakSpace(expCharIt));
                String sbStr = sb.toString();
                // A token equal to a related word's text is queued as a string that joins the
                // filters on either side of it.
                if (rwMap.containsKey(sbStr)) {
                    // 关联词+空格
                    queue.offer(sbStr);
                    continue;
                }
                //构造FilterField
                String cpStr = charItBreakSpace(expCharIt).toLowerCase(Locale.ENGLISH);
                if (!cpMap.containsKey(cpStr)) {
                    // 运算符紧跟的内容不是合法的比较符
                    String errorStr = "fulltext query error:field must be followed by an operator(like/match/gt/lt/eq)."
                            + expFilter.getExp();
                    throw new KDException(BosErrorCode.fulltextException,
                            new Object[] { errorStr });
                }
                String secondNextStr = charItBreakSpace(expCharIt).toLowerCase(Locale.ENGLISH);
                if (!secondNextStr.contains("?")) {
                    String errorStr = "fulltext queryerror:operator must be followed by ?."
                            + expFilter.getExp();
                    throw new KDException(BosErrorCode.fulltextException,
                            new Object[] { errorStr });
                }
                // The property name is lowercased before it is mapped to its ES field, and
                // paramIndex takes the values of the placeholders in the order they appear.
                String propertyName = sbStr.toLowerCase(Locale.ENGLISH);
                FTValue value = values[paramIndex];
                Object[] propertyValues = value.getValues();
                FTDataType dataType = value.getDataType();
                // String values are lowercased for every operator except IN.
                if (dataType == FTDataType.STRING && !FTCompare.IN.toString().equals(cpStr)) {
                    List<String> lowcasePropertyValueList = new ArrayList<>(16);
                    for (Object propertyValue : propertyValues) {
                        String tempString = String.valueOf(propertyValue);
                        lowcasePropertyValueList.add(tempString.toLowerCase(Locale.ENGLISH));
                    }
                    propertyValues = lowcasePropertyValueList.toArray(new String[lowcasePropertyValueList.size()]);
                }
                float boost =value.getBoost();
                String esFieldName = getESFieldName(configInfo,propertyName);
                if (StringUtils.isEmpty(esFieldName)) {
                    throw new KDException(BosErrorCode.fulltextException,
                            new Object[] { "Property-" + propertyName + " has not configured fulltext." });
                }

                FilterField filterField = new FilterField(esFieldName, cpStr,
                        propertyValues).setBoost(boost);
                if (value.isOr()) {
                    filterField.setKeywordsOr();
                }
                queue.offer(filterField);
                // 跳过括号后将右括号放在后面
                if (secondNextStr.contains("(") || secondNextStr.contains(")")) {
                    for (int i = 0; i < secondNextStr.length(); i++) {
                        char c = secondNextStr.charAt(i);
                        if (c == '(') {
                            queue.offer("(");
                        } else if (c == ')') {
                            queue.offer(")");
                        }
                    }
                }
                paramIndex++;
            } else {
                queue.offer(String.valueOf(ch)); // 放入括号
            }
        }
        Iterator<Object> it = queue.iterator();
        //剩下的情况为：a  and | or  (b and | or  (c  and|or d))
        Stack<Object> stack = new Stack<>();
        while (it.hasNext()) {
            // Strings and filters are pushed onto the stack, and each ")" reduces the stack back
            // to its matching "(".
            Object obj = it.next();
            if (obj instanceof String) {
                if (")".equals(obj)) {
                    // For "(a and b)" the stack holds "(", a, "and", b; the ")" pops b, "and" and
                    // a, then finds "(", pops it and pushes b combined with a by and.
                    String backStr = "(";
                    boolean flag = true;//处理完一个左括号以后结束
                    while (flag && !stack.isEmpty()) {
                        FilterField firstFF = (FilterField) stack.pop();
                        // A single bracketed filter, such as "(a)", only has its "(" removed.
                        if (backStr.equals(String.valueOf(stack.peek()))) {
                            stack.pop();
                            stack.push(firstFF);
                            break;
                        }
                        String rw = (String) stack.pop();//一定是关键词
                        FilterField secondFF = (FilterField) stack.pop();
                        Object peekOb = stack.peek();
                        if (backStr.equals(String.valueOf(peekOb))) {
                            stack.pop();
                            flag = false;
                        }
                        // "and" selects and; any other word selects or.
                        if ("and".endsWith(rw)) {
                            stack.push(firstFF.and(secondFF));
                        } else {
                            stack.push(firstFF.or(secondFF));
                        }
                    }
                } else {
                    stack.push(obj.toString());
                }
            } else if (obj instanceof FilterField) {
                stack.push(obj);
            } else {
                throw new KDException(BosErrorCode.fulltextException, new Object[] {
                        "exp parsing error." + exp });
            }
        }
        //最后剩下的是类似：a and|or b and|or c and|or d
        //自此需要把栈中的逆序
        int stackSize = stack.size();
        // The stack must alternate filter, word, filter and so on, so an even size means a word
        // has no filter after it and is rejected.
        if (stackSize % 2 == 0) {
            throw new KDException(BosErrorCode.fulltextException, new Object[] {
                    "Illegal exp." + exp });
        }
        List<FilterField> ffList = new ArrayList<>();
        List<String> rwList = new ArrayList<>();
        // Popping reverses the order. For "a and b or c" the stack is [a, and, b, or, c], giving
        // filters [c, b, a] and words [or, and], so c is joined to b by or and then to a by and,
        // left to right with no precedence between the words.
        for (int i = 0; i < stackSize; i++) {
            if (i % 2 != 0) {
                rwList.add((String) stack.pop());
            } else {
                ffList.add((FilterField) stack.pop());
            }
        }
        FilterField filterField = null;
        for (FilterField ff : ffList) {
            if (filterField == null) {
                filterField = ff;
            } else {
                if ("and".equals(rwList.remove(0))) {
                    filterField.and(ff);
                } else {
                    filterField.or(ff);
                }
            }
        }
        return filterField;
    }

    private String getESFieldName(FullTextCustSyncInfo configInfo, String propertyName){
        // Names are compared exactly, and anlyzeExp passes a lowercased name, so only property
        // names configured in lower case can match. Returns null when none matches.
        for (FullTextCustSyncDetlInfo item : configInfo.getFullTextCustSyncDetlDTOList()) {
            if (propertyName.equals(item.getPropertyName()))
                return item.getEsFieldName();
        }
        return null;
    }

    private void checkParam(String selectFields, int pageNo, int pageSize) {
        // Rejects a page size above the maximum match size, a page number below 1, and an empty
        // select field string.
        int esMaxQuerySize = CommonUtil.getMaxMatchSize();

        if (pageSize > esMaxQuerySize) {
            throw new KDException(BosErrorCode.fulltextException,
                    new Object[] { "fulltext query error:pageSize("
                            + pageSize + ") greater than the max number("+ esMaxQuerySize + ") of query." });
        }
        if (pageNo < 1) {
            throw new KDException(BosErrorCode.fulltextException,
                    new Object[] { "fulltext query error:pageNo(" + pageNo + ") must be greater than 0." });
        }
        if (selectFields == null || selectFields.length() <= 0) {
            throw new KDException(BosErrorCode.fulltextException,
                    new Object[] { "fulltext query error:selectFields can not be null." });
        }
    }
}
