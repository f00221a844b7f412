/*
 * Runs full-text lookups against one storage index for the entities named by callers, turning
 * filters into storage filter trees and storage hits into FTRowData rows. The public query,
 * search, count and searchAfter overloads funnel into queryNormal, searchStorage,
 * searchAfterStorage and getCount, and each of these scopes results with an entityname filter on
 * the given entities. Requested and sort fields are mapped through the entity's monitor metadata
 * to stored names that carry a data-type suffix, and packageFTRowData strips that suffix again.
 * Expression filters are tokenised by anlyzeExp into a queue and folded with a stack into one
 * FilterField.
 */
package kd.bos.fulltext.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fulltext.FTCompare;
import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FTFilter;
import kd.bos.fulltext.FTFilterExp;
import kd.bos.fulltext.FTRowData;
import kd.bos.fulltext.FTStatuEnum;
import kd.bos.fulltext.FTValue;
import kd.bos.fulltext.FullTextQuery;
import kd.bos.fulltext.HighLightTags;
import kd.bos.fulltext.RelatedWord;
import kd.bos.fulltext.common.util.CommonUtil;
import kd.bos.fulltext.monitor.FtMonitorMeta;
import kd.bos.fulltext.storage.BatchFieldValue;
import kd.bos.fulltext.storage.FieldValue;
import kd.bos.fulltext.storage.FilterField;
import kd.bos.fulltext.storage.HighLightTag;
import kd.bos.fulltext.storage.SortField;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * Relies on the inherited storage, dataIndexName, DATA_TYPE_NAME, monitorDao and enableOptLogOut,
 * all of which are read here but not set.
 */
public class FullTextQueryImpl extends FullTextImplBase implements FullTextQuery {

    private static Log log = LogFactory.getLog(FullTextQueryImpl.class);

    /**
     * Binds the instance to a region through the base class init before any query runs.
     */
    public FullTextQueryImpl(String region) {
        init(region);
    }

    @Override
    public String[] queryNormal(String entityName, String propertyName, String value) {
        // ts holds the start mark returned by optLogOut and is handed back to optEndLog in
        // finally, so timing is logged even when the query throws.
        long ts = 0;
        String opt = "query:" + entityName + "->" + propertyName;
        if (enableOptLogOut) {
            ts = optLogOut(opt, new Object[] {value});
        }
        try {
            // A stored string field is named as the lower-cased property plus "_" plus the STRING
            // type name, so this query skips the metadata lookup used by searchStorage and always
            // searches the string form of the property.
            String pn = propertyName.toLowerCase(Locale.ENGLISH) + "_" + FTDataType.STRING.toString();
            FilterField filter = new FilterField("entityname", FTCompare.EQ.toString(), entityName);
            FilterField pnFF = new FilterField(pn, FTCompare.LIKE.toString(), value);
            String[] selectFields = new String[] {"pkid"};
            // Only pkid is selected, with no highlight or sort and with scoring on, from offset 0
            // up to the configured maximum match count, so larger result sets are cut off at that
            // size.
            List<BatchFieldValue> resultMap = storage.query(dataIndexName, DATA_TYPE_NAME, selectFields, filter.and(pnFF), null, null, true, 0, CommonUtil.getMaxMatchSize());
            List<String> resultList = new ArrayList<>(16);
            // A null type map is passed because only pkid is selected, and packageFTRowData
            // handles pkid before it consults the map.
            List<FTRowData> rowList = packageFTRowData(resultMap, null);
            for (FTRowData rowData : rowList) {
                resultList.add(rowData.getPkId());
            }
            return resultList.toArray(new String[resultList.size()]);
        } catch (Exception e) {
            // Any failure, including a storage error, is rethrown as a KDException with the
            // fulltext error code, keeping the cause.
            throw new KDException(e, BosErrorCode.fulltextException, new Object[] {"fulltext query error:" + e.getMessage()});
        } finally {
            if (enableOptLogOut) {
                optEndLog(opt, ts);
            }
        }
    }

    @Override
    public String[] queryLang(String entityName, String propertyName, Lang lang, String value) {
        // CommonUtil supplies the language-specific stored name, and the ordinary LIKE query then
        // runs on it, where it also gets the string-type suffix.
        String fieldName = CommonUtil.getLangPN(propertyName, lang);
        return queryNormal(entityName, fieldName, value);
    }

    @Override
    public String[] queryPinyin(String entityName, String propertyName, String value) {
        String fieldName = CommonUtil.getPinyinPN(propertyName);
        String keyValue = value.toLowerCase(Locale.ENGLISH);
        return queryNormal(entityName, fieldName, keyValue);
    }

    @Override
    public String[] query(String entityName, FTFilter filter) {
        FTFilterExp filterExp = null;
        if (filter != null) {
            filterExp = filter.toExp();
        }
        // Unlike the search methods, this passes score false and always reads page 1 sized to the
        // maximum match count, so it returns every matching pkid up to that cap.
        List<FTRowData> rowDatas = searchStorage(new String[] {entityName}, "pkid", null, filterExp, null, false, 1, CommonUtil.getMaxMatchSize());
        List<String> resultList = new ArrayList<>(16);
        for (FTRowData rowData : rowDatas) {
            resultList.add(rowData.getPkId());
        }
        return resultList.toArray(new String[resultList.size()]);
    }

    @Override
    public List<FTRowData> search(String entityName, String selectFields, FTFilter filter, int pageNo, int pageSize) {
        return search(entityName, selectFields, filter, null, pageNo, pageSize);
    }

    @Override
    public List<FTRowData> search(String entityName, String selectFields, FTFilter filter, String[] sortFields, int pageNo, int pageSize) {
        // A null filter means no expression, so only the entityname scope applies.
        if (filter == null) {
            return searchMuiltExp(new String[] {entityName}, selectFields, null, sortFields, pageNo, pageSize);
        } else {
            return searchMuiltExp(new String[] {entityName}, selectFields, filter.toExp(), sortFields, pageNo, pageSize);
        }
    }
    
    @Override
    public List<FTRowData> searchAfter(String entityName, String selectFields, FTFilter filter, String[] sortFields, int pageSize, Object[] sortValues) {
    	// searchAfter takes no page number; sortValues, such as those packageFTRowData keeps on
    	// each returned row, are handed to storage as the point to continue from.
    	return searchAfterStorage(new String[] {entityName}, selectFields, null, filter == null ? null : filter.toExp(), sortFields, true, pageSize, sortValues);
    }

    @Override
    public List<FTRowData> searchExp(String entityName, String selectFields, FTFilterExp expFilter, int pageNo, int pageSize) {
        return searchExp(entityName, selectFields, expFilter, null, pageNo, pageSize);
    }

    @Override
    public List<FTRowData> searchExp(String entityName, String selectFields, FTFilterExp expFilter, String[] sortFields, int pageNo, int pageSize) {
        return searchMuiltExp(new String[] {entityName}, selectFields, expFilter, sortFields, pageNo, pageSize);
    }
    
    @Override
    public List<FTRowData> searchMuiltExp(String[] entityNames, String selectFields, FTFilterExp expFilter, int pageNo, int pageSize) {
        return searchMuiltExp(entityNames, selectFields, expFilter, null, pageNo, pageSize);
    }

    @Override
    public List<FTRowData> searchMuiltExp(String[] entityNames, String selectFields, FTFilterExp expFilter, String[] sortFields, int pageNo, int pageSize) {
        // Every entity-scoped paged search without highlight ends here, with scoring on.
        return searchStorage(entityNames, selectFields, null, expFilter, sortFields, true, pageNo, pageSize);
    }

    @Override
    public List<FTRowData> searchWithHighLight(String entityName, String selectFields, HighLightTags highLightTags, FTFilter filter, int pageNo, int pageSize) {
        return searchWithHighLight(entityName, selectFields, highLightTags, filter, null, pageNo, pageSize);
    }

    @Override
    public List<FTRowData> searchWithHighLight(String entityName, String selectFields, HighLightTags highLightTags, FTFilter filter, String[] sortFields, int pageNo, int pageSize) {
        if (filter == null) {
            return searchMuiltExpWithHighLight(new String[] {entityName}, selectFields, highLightTags, null, sortFields, pageNo, pageSize);
        } else {
            return searchMuiltExpWithHighLight(new String[] {entityName}, selectFields, highLightTags, filter.toExp(), sortFields, pageNo, pageSize);
        }
    }

    @Override
    public List<FTRowData> searchExpWithHighLight(String entityName, String selectFields, HighLightTags highLightTags, FTFilterExp expFilter, int pageNo, int pageSize) {
        return searchExpWithHighLight(entityName, selectFields, highLightTags, expFilter, null, pageNo, pageSize);
    }

    @Override
    public List<FTRowData> searchExpWithHighLight(String entityName, String selectFields, HighLightTags highLightTags, FTFilterExp expFilter, String[] sortFields, int pageNo, int pageSize) {
        return searchMuiltExpWithHighLight(new String[] {entityName}, selectFields, highLightTags, expFilter, sortFields, pageNo, pageSize);
    }

    @Override
    public List<FTRowData> searchMuiltExpWithHighLight(String[] entityNames, String selectFields, HighLightTags highLightTags, FTFilterExp expFilter, int pageNo, int pageSize) {
        return searchMuiltExpWithHighLight(entityNames, selectFields, highLightTags, expFilter, null, pageNo, pageSize);
    }

    @Override
    public List<FTRowData> searchMuiltExpWithHighLight(String[] entityNames, String selectFields, HighLightTags highLightTags, FTFilterExp expFilter, String[] sortFields, int pageNo, int pageSize) {
        HighLightTags highLigh = null;
        // When no tags are given, each hit is wrapped in a red span.
        String defaultPreTags = "<span style=\"color:red\">";
        String defaultPostTags = "</span>";
        if (highLightTags == null) {
            highLigh = new HighLightTags(defaultPreTags, defaultPostTags);
        } else {
            // Each tag falls back to its default on its own, so a caller who gives only a pre tag
            // still gets the default closing span.
            String preTags = (StringUtils.isEmpty(highLightTags.getPreTags()) ? defaultPreTags : highLightTags.getPreTags());
            String postTags = (StringUtils.isEmpty(highLightTags.getPostTags()) ? defaultPostTags : highLightTags.getPostTags());
            highLigh = new HighLightTags(preTags, postTags);
        }
        // The resolved tags are turned into a storage HighLightTag inside searchStorage.
        return searchStorage(entityNames, selectFields, highLigh, expFilter, sortFields, true, pageNo, pageSize);
    }

    @Override
    public int count(String entityName, FTFilterExp expFilter) {
        return getCount(new String[] {entityName}, expFilter);
    }

    @Override
    public int count(String entityName, FTFilter filter) {
        FTFilterExp filterExp = null;
        if (filter != null) {
            filterExp = filter.toExp();
        }
        return getCount(new String[] {entityName}, filterExp);
    }
    
    @Override
    public int count(String[] entityNames, FTFilterExp expFilter) {
    	return getCount(entityNames, expFilter);
    }
    
    @Override
    public int count(String[] entityNames, FTFilter filter) {
    	FTFilterExp filterExp = null;
    	if(filter != null) {
    		filterExp = filter.toExp();
    	}
    	return getCount(entityNames, filterExp);
    }

    private int getCount(String[] entityNames, FTFilterExp filterExp) {
        // The entity names form one EQ filter whose keywords are OR-ed, so a count over "a" and
        // "b" covers documents of either entity; the parsed expression is then AND-ed onto it.
        FilterField filterField = new FilterField("entityname", FTCompare.EQ.toString(), entityNames);
        filterField.setKeywordsOr();
        if (filterExp != null) {
            filterField.and(anlyzeExp(filterExp));
        }
        return storage.getCount(dataIndexName, DATA_TYPE_NAME, filterField);
    }

    /**
     * Maps each requested field to the stored names it may have, keyed by stored name plus "_"
     * plus data type, with the type as the value. An indexed name matches when it equals the field
     * or starts with the field plus "_", so "amount" can yield several stored names. A field with
     * no indexed match is kept as it is with the STRING type, and entityname and pkid are skipped
     * because callers add them to every select.
     */
    private Map<String, String> checkFieldAddIndex(String entityName, Set<String> fields) {
        Map<String, String> resultNameType = new HashMap<>();
        Map<String, String> nameTypeMap = getAllNameType(entityName);
        for (String field : fields) {
            // The matching below is case-sensitive, so the field is lower-cased first.
            field = field.toLowerCase(Locale.ENGLISH);
            if (field.equals("entityname") || field.equals("pkid")) {
                continue;
            }
            boolean isAddIndex = false;
            for (Map.Entry<String, String> entry : nameTypeMap.entrySet()) {
                String key = entry.getKey();
                if (key.equals(field) || key.startsWith(field + "_")) {
                    isAddIndex = true;
                    String dataType = entry.getValue();
                    resultNameType.put(key + "_" + dataType, dataType);
                }
            }
            if (!isAddIndex) {
                // No suffix is added here, so such a field is selected under its bare name.
                resultNameType.put(field, FTDataType.STRING.toString());
            }
        }
        return resultNameType;
    }

    /**
     * Builds a map from stored property name to data type for the entity out of monitor metadata,
     * keeping only entries whose status equals ADDED.
     */
    private Map<String, String> getAllNameType(String entityName) {
        Map<String, String> resultMap = new HashMap<>(16);
        List<FtMonitorMeta> upMetas = monitorDao.queryByEntityName(entityName);
        String statuStr = FTStatuEnum.ADDED.toString();
        for (FtMonitorMeta meta : upMetas) {
            if (!statuStr.equals(meta.getFstatus())) {
                continue;
            }
            String filedName = "";
            String type = meta.getFdataType();
            String langStr = meta.getFlang();
            Lang lang = null;
            boolean withPinyin = false;
            if (!StringUtils.isEmpty(langStr)) {
                // "py" marks a pinyin copy of the property; any other non-empty value is read as a
                // Lang constant name, and an empty value leaves lang null.
                if (langStr.equals("py")) {
                    withPinyin = true;
                } else {
                    lang = Lang.valueOf(langStr);
                }
            }
            if (withPinyin) {
                filedName = CommonUtil.getPinyinPN(meta.getFpropertyName());
            } else {
                filedName = CommonUtil.getLangPN(meta.getFpropertyName(), lang);
            }
            // When two metas give the same name, the type of the later one is kept.
            resultMap.put(filedName, type);
        }
        return resultMap;
    }

    /**
     * 封装列表数据
     *
     * @param bfvs 原始数据
     * @param pnDataTypeMap 数据类型列表
     */
    private List<FTRowData> packageFTRowData(List<BatchFieldValue> bfvs, Map<String, String> pnDataTypeMap) {
        String enKey = "entityname";// EntityName
        String pkIdKey = "pkid";
        List<FTRowData> rowList = new ArrayList<>(16);
        for (BatchFieldValue bfv : bfvs) {
            FTRowData rowData = new FTRowData();
            Map<String, Object> pvMap = new HashMap<>();
            FieldValue[] fvs = bfv.getValues();
            for (FieldValue fv : fvs) {
                String name = fv.getName();
                Object value = fv.getValue();
                if (name.equals(enKey)) {
                    rowData.setEntityName(value.toString());
                    continue;
                } else if (name.equals(pkIdKey)) {
                    rowData.setPkId(String.valueOf(value));
                    continue;
                } else {
                    // Strips the type suffix so callers see property names: a stored "price_T"
                    // whose mapped type is T comes back as "price", and names absent from the map
                    // keep their stored form.
                    String dataType = pnDataTypeMap.get(name);
                    if (dataType != null) {
                        name = name.replace("_" + dataType, "");
                    }
                }
                // A null value is stored only if the name is not yet present, so it never
                // overwrites a value already collected under that name.
                if (value != null || !pvMap.containsKey(name)) {
                    pvMap.put(name, value);
                }
            }
            // Sort values are kept on each row so callers can continue paging with searchAfter.
            rowData.setSortValues(bfv.getSortValues());
            rowData.setDataMap(pvMap);
            rowList.add(rowData);
        }
        return rowList;
    }

    /**
     * Parses an expression such as "(a like ? or b eq ?) and c gt ?" into one FilterField. Tokens
     * split on spaces are queued as brackets, related words, or one FilterField per
     * field-operator-? triple that takes the FTValue at the same position. The queue is then
     * reduced with a stack: each ")" folds the fields back to its "(", and the remaining
     * field-word-field sequence is joined.
     */
    private FilterField anlyzeExp(FTFilterExp expFilter) {
        //1、field match/like/gt/lt/eq ? or/and field match/like/gt/lt/eq ?
        String exp = expFilter.getExp();
        FTValue[] values = expFilter.getValues();
        // Validation runs first, so the ? count matches the values array and values[paramIndex]
        // below stays in range.
        checkExpFilter(expFilter);
        // These lookup maps, keyed by each enum constant's string form, decide whether a token is
        // an operator or a related word.
        Map<String, FTCompare> cpMap = new HashMap<>(8);
        for (FTCompare cp : FTCompare.values()) {
            cpMap.put(cp.toString(), cp);
        }
        Map<String, RelatedWord> rwMap = new HashMap<>(8);
        for (RelatedWord rw : RelatedWord.values()) {
            rwMap.put(rw.toString(), rw);
        }
        Queue<Object> queue = new LinkedList<>();
        List<Character> expCharList = new ArrayList<>(16);
        for (int i = 0; i < exp.length(); i++) {
            expCharList.add(exp.charAt(i));
        }
        Iterator<Character> expCharIt = expCharList.iterator();
        int paramIndex = 0;
        while (expCharIt.hasNext()) {
            char ch = expCharIt.next();
            StringBuilder sb = new StringBuilder();
            // A bracket that begins a token is queued on its own and the next character starts a
            // new token, so "(name" yields "(" and then "name".
            if (ch == '(' || ch == ')') {
                queue.offer(String.valueOf(ch));
                continue;
            }
            sb.append(ch);
            // The first character is read separately, so sbStr is the whole token up to the next
            // space.
            sb.append(charItBreakSpace(expCharIt)); // 间隔字符
            String sbStr = sb.toString();
            // A related-word token is queued and the loop moves on; any other token is a field and
            // must be followed by an operator and a ?.
            if (rwMap.containsKey(sbStr)) {
                queue.offer(sbStr);
                continue;
            }
            // For "price gt ?" this reads "gt", which must be the string form of some FTCompare.
            String cpStr = charItBreakSpace(expCharIt).toLowerCase(Locale.ENGLISH);
            if (!cpMap.containsKey(cpStr)) {
                String errorStr = "fulltext query error:field must be followed by an operator(like/match/gt/lt/eq)." + expFilter.getExp();
                throw new KDException(BosErrorCode.fulltextException, new Object[] {errorStr});
            }
            String secondNextStr = charItBreakSpace(expCharIt).toLowerCase(Locale.ENGLISH);
            // The third token only has to contain ?, so "?)" or "?))" is accepted, and its
            // brackets are queued after the field.
            if (!secondNextStr.contains("?")) {
                String errorStr = "fulltext queryerror:operator must be followed by ?." + expFilter.getExp();
                throw new KDException(BosErrorCode.fulltextException, new Object[] {errorStr});
            }
            String propertyName = sbStr.toLowerCase(Locale.ENGLISH);
            FTValue value = values[paramIndex];
            // A pinyin value switches to the pinyin name, and a language value then switches to
            // the language-specific form of whatever name is current.
            if (value.isPinyin()) {
                propertyName = CommonUtil.getPinyinPN(propertyName);
            }
            if (value.isLang()) {
                propertyName = CommonUtil.getLangPN(propertyName, value.getLang());
            } else {
                int index = 0;
                // Without a language, everything from the last "_###gl" onward is cut off, but
                // only when it does not start the name.
                if ((index = propertyName.lastIndexOf("_###GL".toLowerCase(Locale.ENGLISH))) > 0) {
                    propertyName = propertyName.substring(0, index);
                }
            }
            Object[] propertyValues = value.getValues();
            FTDataType dataType = value.getDataType();
            // For STRING values other than IN, each value becomes its String.valueOf form, so an
            // Integer 5 is searched as "5"; IN keeps the original objects, and null or empty
            // arrays are left alone.
            if (dataType == FTDataType.STRING && !FTCompare.IN.toString().equals(cpStr) && propertyValues != null && propertyValues.length > 0) {
                // 字符串类型的查询值统一转换为String
                List<String> stringPropertyValueList = new ArrayList<>(16);
                for (Object propertyValue : propertyValues) {
                    stringPropertyValueList.add(String.valueOf(propertyValue));
                }
                propertyValues = stringPropertyValueList.toArray(new String[stringPropertyValueList.size()]);
            }
            float boost = value.getBoost();
            // pkid and entityname are stored without a type suffix; every other name gets "_" plus
            // the data type.
            if (!"pkid".equals(propertyName) && !"entityname".equals(propertyName)) {
                propertyName = propertyName + "_" + dataType.toString();
            }
            FilterField filterField = new FilterField(propertyName, cpStr, propertyValues).setBoost(boost);
            // isOr sets keywords-or on this field, the same switch used for the entity list.
            if (value.isOr()) {
                filterField.setKeywordsOr();
            }
            queue.offer(filterField);
            /** 针对(a or b) and (c or d) 的多个括号,且被空格隔开 */
            if (secondNextStr.contains("(") || secondNextStr.contains(")")) {
                // Brackets glued to the ? are queued in order after the field, so "?))" gives two
                // closers.
                for (int i = 0; i < secondNextStr.length(); i++) {
                    char c = secondNextStr.charAt(i);
                    if (c == '(') {
                        queue.offer("(");
                    } else if (c == ')') {
                        queue.offer(")");
                    }
                }
            }
            // paramIndex advances once per field, which ties the n-th ? to values[n].
            paramIndex++;
        }
        // In the reduction, fields and words are pushed as they come, and each ")" folds the stack
        // from the top until the matching "(" is removed.
        Iterator<Object> iterator = queue.iterator();
        Stack<Object> stack = new Stack<>();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof String) {
                if (")".equals(obj)) {
                    String backStr = "(";
                    boolean flag = true;
                    // Each pass pops a field; if "(" lies under it, the group held one field,
                    // which is pushed back alone. Otherwise a word and a second field are popped
                    // and combined, and the fold stops once "(" is found and removed. For "(a or
                    // b)" the stack holding a, or, b ends with b.or(a).
                    while (flag && !stack.isEmpty()) {
                        FilterField firstFF = (FilterField) stack.pop();
                        if (backStr.equals(String.valueOf(stack.peek()))) {
                            stack.pop();
                            stack.push(firstFF);
                            break;
                        }
                        String rw = (String) stack.pop();
                        FilterField secondFF = (FilterField) stack.pop();
                        Object peekOb = stack.peek();
                        if (backStr.equals(String.valueOf(peekOb))) {
                            stack.pop();
                            flag = false;
                        }
                        // An "and" word joins the two fields with and, and an "or" word joins them
                        // with or.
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
                // Only strings and FilterFields are queued above, so this branch is reached only
                // for any other kind of queue entry.
                throw new KDException(BosErrorCode.fulltextException, new Object[] {"exp parsing error." + exp});
            }
        }
        // After every group is folded, the stack must alternate field, word, field, so its size is
        // odd; an even size means a word or field has no partner.
        int stackSize = stack.size();
        if (stackSize % 2 == 0) {
            throw new KDException(BosErrorCode.fulltextException, new Object[] {"Illegal exp." + exp});
        }
        List<FilterField> ffList = new ArrayList<>();
        List<String> rwList = new ArrayList<>();
        // Popping from the top puts even steps into ffList and odd steps into rwList, both
        // reversed; for a, and, b, or, c the lists become c, b, a and or, and.
        for (int i = 0; i < stackSize; i++) {
            if (i % 2 != 0) {
                rwList.add((String) stack.pop());
            } else {
                ffList.add((FilterField) stack.pop());
            }
        }
        FilterField filterField = null;
        // The fold runs left to right over the reversed lists, so the example becomes c or b, then
        // and a, with no precedence between and and or.
        for (FilterField ff : ffList) {
            if (filterField == null) {
                filterField = ff;
                continue;
            }
            if ("and".equals(rwList.remove(0))) {
                filterField.and(ff);
            } else {
                filterField.or(ff);
            }
        }
        return filterField;
    }

    /**
     * Rejects an empty expression, a ? count of zero or one that differs from the number of
     * values, and brackets that CommonUtil.bracketMatch reports as unbalanced; "a eq ? or b eq ?"
     * with one value fails the count check.
     */
    private void checkExpFilter(FTFilterExp expFilter) {
        String exp = expFilter.getExp();
        FTValue[] values = expFilter.getValues();
        String expFilterStr = expFilter.toString();
        if (StringUtils.isEmpty(exp)) {
            String errorStr = "fulltext query error:exp cannot be empty." + expFilterStr;
            throw new KDException(BosErrorCode.fulltextException, new Object[] {errorStr});
        }
        char[] chs = exp.toCharArray();
        int count = 0;
        for (int i = 0; i < chs.length; i++) {
            if (chs[i] == '?') {
                count++;
            }
        }
        if (count == 0 || count != values.length) {
            String errorStr = "fulltext query error:params number are not equals ? number." + expFilterStr;
            throw new KDException(BosErrorCode.fulltextException, new Object[] {errorStr});
        }
        if (!CommonUtil.bracketMatch(exp)) {
            String errorStr = "fulltext query error:exp left and right brackets do not match." + expFilterStr;
            throw new KDException(BosErrorCode.fulltextException, new Object[] {errorStr});
        }
    }

    /**
     * Reads up to and including the next space and returns the characters before it; at the end of
     * input it returns what was read, and two spaces in a row give an empty token.
     */
    private String charItBreakSpace(Iterator<Character> charIt) {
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

    /**
     * Shared paged search: validates paging, resolves select and sort fields to stored names for
     * each entity, builds sort and highlight settings, scopes by entity and parsed expression,
     * then converts the storage page back into rows.
     */
    private List<FTRowData> searchStorage(String[] entityNames, String selectFields, HighLightTags highLightags, FTFilterExp expFilter, String[] sortFields, boolean score, int pageNo, int pageSize) {
        long ts = 0;
        String opt = "query:" + CommonUtil.joinStr(entityNames, ",") + "->" + selectFields;
        if (enableOptLogOut) {
            ts = optLogOut(opt, new Object[] {expFilter});
        }
        try {
            // checkParam rejects a pageSize above the match cap, a pageNo below 1 and empty
            // selectFields before any storage call.
            checkParam(selectFields, pageNo, pageSize);
            Set<String> cheakFieldSet = new HashSet<>(8);
            boolean isNeedSort = sortFields != null && sortFields.length > 0;
            if (isNeedSort) {
                for (String field : sortFields) {
                    // Only the name before the first space is resolved, so "price desc" yields
                    // "price".
                    cheakFieldSet.add(field.split(" ")[0].trim());
                }
            }
            // selectFields is a comma-separated list, and each piece is resolved exactly as given.
            for (String field : selectFields.split(",")) {
                cheakFieldSet.add(field);
            }
            Map<String, String> pnDataTypeMap = new HashMap<>();
            for (String entityName : entityNames) {
                // The maps of all entities are merged, so a field indexed with different types in
                // two entities adds both stored names.
                pnDataTypeMap.putAll(checkFieldAddIndex(entityName, cheakFieldSet));
            }
            List<String> selectFieldList = new ArrayList<>(8);
            // entityname and pkid are always selected because packageFTRowData fills each row's
            // identity from them.
            selectFieldList.add("entityname");
            selectFieldList.add("pkid");
            for (Map.Entry<String, String> entry : pnDataTypeMap.entrySet()) {
                selectFieldList.add(entry.getKey());
            }
            List<SortField> sortList = new ArrayList<>(8);
            if (isNeedSort) {
                for (String fieldStr : sortFields) {
                    //field [desc]
                    if(fieldStr == null) {
                    	continue;
                    }
                    String[] tempArr = fieldStr.split(" ");
                    String field = tempArr[0];
                    String sortStr = "";
                    if(tempArr.length > 1) {
                    	sortStr = tempArr[1];
                    }
                    // A sort field expands to every resolved stored name that starts with the
                    // field plus "_", so one entry can add several SortFields, while a name kept
                    // without a suffix adds none.
                    for (Map.Entry<String, String> entry : pnDataTypeMap.entrySet()) {
                        String key = entry.getKey();
                        if (key.startsWith(field + "_")) {
                            SortField info = new SortField(key);
                            // A second token other than desc, or no second token, keeps ascending
                            // order.
                            if(sortStr.equalsIgnoreCase("desc")) {
                            	info.setAsc(false);
                            }
                            sortList.add(info);
                        }
                    }
                }
            }
            HighLightTag highLightTag = null;
            if (highLightags != null) {
                highLightTag = new HighLightTag(highLightags.getPreTags(), highLightags.getPostTags());
            }
            // The entity list becomes one OR-ed keyword filter, and the expression is AND-ed onto
            // it.
            FilterField filter = new FilterField("entityname", FTCompare.EQ.toString(), (Object[]) entityNames);
            filter.setKeywordsOr();
            if (expFilter != null) {
                filter.and(anlyzeExp(expFilter));
            }
            // The offset is (pageNo - 1) * pageSize, so page 3 with size 20 starts at hit 40.
            List<BatchFieldValue> resultBfv = storage.query(dataIndexName, DATA_TYPE_NAME, selectFieldList.toArray(new String[selectFieldList.size()]),
                filter, highLightTag, sortList.toArray(new SortField[0]), score, (pageNo - 1) * pageSize, pageSize);
            return packageFTRowData(resultBfv, pnDataTypeMap);
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.fulltextException, new Object[] {"fulltext search error:" + e.getMessage()});
        } finally {
            if (enableOptLogOut) {
                optEndLog(opt, ts);
            }
        }
    }


    /**
     * Follows the same steps as searchStorage, except that storage.searchAfter continues from
     * sortValues instead of an offset, and pkid can be sorted on directly.
     */
    private List<FTRowData> searchAfterStorage(String[] entityNames, String selectFields, HighLightTags highLightags, FTFilterExp expFilter, String[] sortFields, boolean score,
                                               int pageSize, Object[] sortValues) {
        long ts = 0;
        String opt = "query:" + CommonUtil.joinStr(entityNames, ",") + "->" + selectFields;
        if (enableOptLogOut) {
            ts = optLogOut(opt, new Object[] {expFilter});
        }
        try {
            // pageNo is fixed at 1, so only pageSize and selectFields are really checked.
            checkParam(selectFields, 1, pageSize);
            Set<String> cheakFieldSet = new HashSet<>(8);
            boolean isNeedSort = sortFields != null && sortFields.length > 0;
            if (isNeedSort) {
                for (String field : sortFields) {
                    cheakFieldSet.add(field.split(" ")[0].trim());
                }
            }
            for (String field : selectFields.split(",")) {
                cheakFieldSet.add(field);
            }
            Map<String, String> pnDataTypeMap = new HashMap<>();
            for (String entityName : entityNames) {
                pnDataTypeMap = checkFieldAddIndex(entityName, cheakFieldSet);
            }
            List<String> selectFieldList = new ArrayList<>(8);
            selectFieldList.add("entityname");
            selectFieldList.add("pkid");
            for (Map.Entry<String, String> entry : pnDataTypeMap.entrySet()) {
                selectFieldList.add(entry.getKey());
            }
            List<SortField> sortList = new ArrayList<>(8);
            if (isNeedSort) {
                for (String fieldStr : sortFields) {
                    //field [desc]
                    if(fieldStr == null) {
                    	continue;
                    }
                    String[] tempArr = fieldStr.split(" ");
                    String field = tempArr[0];
                    String sortStr = "";
                    if(tempArr.length > 1) {
                    	sortStr = tempArr[1];
                    }
                    // pkid字段直接按原名排序
                    if(field.startsWith("pkid")) {
                    	// This branch is needed because checkFieldAddIndex skips pkid, so pkid
                    	// never appears in the resolved map the other branch searches.
                    	SortField info = new SortField(field);
                    	if(sortStr.equalsIgnoreCase("desc")) {
                    		info.setAsc(false);
                    	}
                    	sortList.add(info);
                    }else {
                    	for (Map.Entry<String, String> entry : pnDataTypeMap.entrySet()) {
                            String key = entry.getKey();
                            if (key.startsWith(field + "_")) {
                                SortField info = new SortField(key);
                                if(sortStr.equalsIgnoreCase("desc")) {
                                	info.setAsc(false);
                                }
                                sortList.add(info);
                            }
                        }
                    }
                }
            }
            HighLightTag highLightTag = null;
            if (highLightags != null) {
                highLightTag = new HighLightTag(highLightags.getPreTags(), highLightags.getPostTags());
            }
            FilterField filter = new FilterField("entityname", FTCompare.EQ.toString(), (Object[]) entityNames);
            filter.setKeywordsOr();
            if (expFilter != null) {
                filter.and(anlyzeExp(expFilter));
            }
            // Scoring follows the score argument, which searchAfter passes as true.
            List<BatchFieldValue> resultBfv = storage.searchAfter(dataIndexName, DATA_TYPE_NAME, selectFieldList.toArray(new String[selectFieldList.size()]),
                filter, highLightTag, sortList.toArray(new SortField[0]), score, pageSize, sortValues);
            return packageFTRowData(resultBfv, pnDataTypeMap);
        } catch (Exception e) {
            throw new KDException(e, BosErrorCode.fulltextException, new Object[] {"fulltext search after error:" + e.getMessage()});
        } finally {
            if (enableOptLogOut) {
                optEndLog(opt, ts);
            }
        }
    }

    /**
     * Validates paging against CommonUtil.getMaxMatchSize: a pageSize equal to the cap passes and
     * one above it fails, pageNo 0 fails, and a null or empty selectFields fails.
     */
    private void checkParam(String selectFields, int pageNo, int pageSize) {
        int esMaxQuerySize = CommonUtil.getMaxMatchSize();
        if (pageSize > esMaxQuerySize) {
            throw new KDException(BosErrorCode.fulltextException,
                new Object[] {"fulltext query error:pageSize(" + pageSize + ") greater than the max number(" + esMaxQuerySize + ") of query."});
        }
        if (pageNo < 1) {
            throw new KDException(BosErrorCode.fulltextException, new Object[] {"fulltext query error:pageNo(" + pageNo + ") must be greater than 0."});
        }
        if (selectFields == null || selectFields.length() <= 0) {
            throw new KDException(BosErrorCode.fulltextException, new Object[] {"fulltext query error:selectFields can not be null."});
        }
    }
}
