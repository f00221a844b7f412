package kd.bos.fulltext;

import java.util.List;

import kd.bos.lang.Lang;

public interface FullTextQuery {

    /**
     * 执行全文检索
     *
     * @param entityNumber 实体标识
     * @param propertyName 属性名
     * @param value 查询值
     *
     * 全文检索的查询条件支持基础二元运算符<,<=,=,<>,>=,>,like,not like,get 模糊查询通配符*?
     *
     * @return 返回查询到的主键ID
     */
    String[] queryNormal(String entityNumber, String propertyName, String value);

    /**
     * 执行全文检索
     *
     * @param entityNumber 实体标识
     * @param propertyName 属性名
     * @param value 查询值
     *
     * 全文检索的查询条件支持基础二元运算符<,<=,=,<>,>=,>,like,not like,get 模糊查询通配符*?
     *
     * @return 返回查询到的主键ID
     */
    String[] queryPinyin(String entityNumber, String propertyName, String value);

    /**
     * 执行全文检索
     *
     * @param entityNumber
     *        实体标识
     * @param propertyName
     *        属性名
     * @param lang
     *        语言
     * @param value 查询值
     *
     * 全文检索的查询条件支持基础二元运算符<,<=,=,<>,>=,>,like,not like,get 模糊查询通配符*?
     *
     * @return 返回查询到的主键ID
     */
    String[] queryLang(String entityNumber, String propertyName, Lang lang, String value);

    /**
     * 全文检索单个实体查询接口
     * 
     * @param entityNumber
     *            实体标识
     * @param filter
     *            检索条件 详见 {@see kd.bos.fulltext.FTFilter}
     * @return 返回查询到的Id
     */
    String[] query(String entityNumber, FTFilter filter);

    /**
     * 全文检索单个实体获取Id接口
     * 
     * @param entityNumber
     *            实体标识
     * @param selectFields
     *            返回的属性名，多个用逗号分隔
     * @param filter
     *            检索条件 详见 {@see kd.bos.fulltext.FTFilter}
     * @param pageNo
     *            请求查询当前页
     * @param pageCount
     *            请求查询数量
     * @return 返回查询到的Id
     */
    List<FTRowData> search(String entityNumber, String selectFields, FTFilter filter, int pageNo, int pageCount);

    /**
     * 全文检索单个实体获取Id接口
     * 
     * @param entityNumber
     *            实体标识
     * @param selectFields
     *            返回的属性名，多个用逗号分隔
     * @param filter
     *            检索条件 详见 {@see kd.bos.fulltext.FTFilter}
     * @param sortFields
     *            不包含ID,创建时间，修改时间
     * @param pageNo
     *            请求查询当前页
     * @param pageCount
     *            请求查询数量
     * @return 返回查询到的Id信息以及排序后的属性值
     */
    List<FTRowData> search(String entityNumber, String selectFields, FTFilter filter, String[] sortFields, int pageNo, int pageCount);

    /**
     * 全文检索单个实体 全表扫描获取Id接口
     * 
     * @param entityNumber
     *            实体标识
     * @param selectFields
     *            返回的属性名，多个用逗号分隔
     * @param filter
     *            检索条件 详见 {@see kd.bos.fulltext.FTFilter}
     * @param sortFields
     *            不包含ID,创建时间，修改时间
     * @param pageCount
     *            请求查询数量
     * @param searchAfterValues
     *            上一次查询传递的值
     * @return 返回查询到的Id信息以及排序后的属性值
     */
    List<FTRowData> searchAfter(String entityNumber, String selectFields, FTFilter filter, String[] sortFields, int pageCount,
        Object[] searchAfterValues);

    /**
     * 全文检索单个实体获取Id高亮信息接口
     * 
     * @param entityNumber
     *            实体标识
     * @param selectFields
     *            返回的属性名，多个用逗号分隔
     * @param highLightTags
     *            高亮显示标签，可以不设置。采用默认时标签值为<em></em>
     * @param filter
     *            检索条件 详见 {@see kd.bos.fulltext.FTFilter}
     * @param pageNo
     *            请求查询当前页
     * @param pageCount
     *            请求查询数量
     * @return 返回查询到的Id以及高亮信息
     */
    List<FTRowData> searchWithHighLight(String entityNumber, String selectFields, HighLightTags highLightTags, FTFilter filter, int pageNo,
        int pageCount);

    /**
     * 全文检索单个实体获取Id高亮信息接口
     * 
     * @param entityNumber
     *            实体标识
     * @param selectFields
     *            返回的属性名，多个用逗号分隔
     * @param highLightTags
     *            高亮显示标签，可以不设置。采用默认时标签值为<em></em>
     * @param filter
     *            检索条件 详见 {@see kd.bos.fulltext.FTFilter}
     * @param sortFields
     *            不包含ID,创建时间，修改时间
     * @param pageNo
     *            请求查询当前页
     * @param pageCount
     *            请求查询数量
     * @return 返回查询到的Id以及高亮信息
     */
    List<FTRowData> searchWithHighLight(String entityNumber, String selectFields, HighLightTags highLightTags, FTFilter filter,
        String[] sortFields, int pageNo, int pageCount);

    /**
     * 全文检索单个实体获取Id接口
     * 
     * @param entityNumber
     *            实体标识
     * @param selectFields
     *            返回的属性名，多个用逗号分隔
     * @param exp
     *            检索条件 详见 {@see kd.bos.fulltext.FTFilterExp}
     * @param pageNo
     *            请求查询当前页
     * @param pageCount
     *            请求查询数量
     * @return 返回查询到的Id
     */
    List<FTRowData> searchExp(String entityNumber, String selectFields, FTFilterExp exp, int pageNo, int pageCount);

    /**
     * 全文检索单个实体获取Id接口
     * 
     * @param entityNumber
     *            实体标识
     * @param selectFields
     *            返回的属性名，多个用逗号分隔
     * @param exp
     *            检索条件 详见 {@see kd.bos.fulltext.FTFilterExp}
     * @param sortFields
     *            不包含ID,创建时间，修改时间
     * @param pageNo
     *            请求查询当前页
     * @param pageCount
     *            请求查询数量
     * @return 返回查询到的Id信息以及排序后的属性值
     */
    List<FTRowData> searchExp(String entityNumber, String selectFields, FTFilterExp exp, String[] sortFields, int pageNo, int pageCount);

    /**
     * 全文检索单个实体获取Id高亮信息接口
     * 
     * @param entityNumber
     *            实体标识
     * @param selectFields
     *            返回的属性名，多个用逗号分隔
     * @param highLightTags
     *            高亮显示标签，可以不设置。采用默认时标签值为<em></em>
     * @param exp
     *            检索条件 详见 {@see kd.bos.fulltext.FTFilterExp}
     * @param pageNo
     *            请求查询当前页
     * @param pageCount
     *            请求查询数量
     * @return 返回查询到的Id以及高亮信息
     */
    List<FTRowData> searchExpWithHighLight(String entityNumber, String selectFields, HighLightTags highLightTags, FTFilterExp exp, int pageNo,
        int pageCount);

    /**
     * 全文检索单个实体获取Id高亮信息接口
     * 
     * @param entityNumber
     *            实体标识
     * @param selectFields
     *            返回的属性名，多个用逗号分隔
     * @param highLightTags
     *            高亮显示标签，可以不设置。采用默认时标签值为<em></em>
     * @param exp
     *            检索条件 详见 {@see kd.bos.fulltext.FTFilterExp}
     * @param sortFields
     *            不包含ID,创建时间，修改时间
     * @param pageNo
     *            请求查询当前页
     * @param pageCount
     *            请求查询数量
     * @return 返回查询到的Id以及高亮信息
     */
    List<FTRowData> searchExpWithHighLight(String entityNumber, String selectFields, HighLightTags highLightTags, FTFilterExp exp,
        String[] sortFields, int pageNo, int pageCount);

    /**
     * 全文检索多个实体获取Id接口
     * 
     * @param entityNumbers
     *            实体标识
     * @param selectFields
     *            返回的属性名，多个用逗号分隔
     * @param exp
     *            检索条件 详见 {@see kd.bos.fulltext.FTFilterExp}
     * @param pageNo
     *            请求查询当前页
     * @param pageCount
     *            请求查询数量
     * @return 返回查询到的Id
     */
    List<FTRowData> searchMuiltExp(String[] entityNumbers, String selectFields, FTFilterExp exp, int pageNo, int pageCount);

    /**
     * 全文检索多个实体获取Id接口
     * 
     * @param entityNumbers
     *            实体标识
     * @param selectFields
     *            返回的属性名，多个用逗号分隔
     * @param exp
     *            检索条件 详见 {@see kd.bos.fulltext.FTFilterExp}
     * @param sortFields
     *            不包含ID,创建时间，修改时间
     * @param pageNo
     *            请求查询当前页
     * @param pageCount
     *            请求查询数量
     * @return 返回查询到的Id信息以及排序后的属性值
     */
    List<FTRowData> searchMuiltExp(String[] entityNumbers, String selectFields, FTFilterExp exp, String[] sortFields, int pageNo,
        int pageCount);

    /**
     * 全文检索多个实体获取Id高亮信息接口
     * 
     * 检索高亮多个实体查询结果默认排序。
     *
     * @param entityNumbers
     *            实体标识
     * @param selectFields
     *            返回的属性名，多个用逗号分隔
     * @param highLightTags
     *            高亮显示标签，可以不设置。采用默认时标签值为<em></em>
     * @param exp
     *            检索条件 详见 {@see kd.bos.fulltext.FTFilterExp}
     * @param pageNo
     *            请求查询当前页
     * @param pageCount
     *            请求查询数量
     * @return 返回查询到的Id以及高亮信息
     */
    List<FTRowData> searchMuiltExpWithHighLight(String[] entityNumbers, String selectFields, HighLightTags highLightTags, FTFilterExp exp,
        int pageNo, int pageCount);

    /**
     * 全文检索多个实体获取Id高亮信息接口
     *
     * @param entityNumbers
     *            实体标识
     * @param selectFields
     *            返回的属性名，多个用逗号分隔
     * @param highLightTags
     *            高亮显示标签，可以不设置。采用默认时标签值为<em></em>
     * @param exp
     *            检索条件 详见 {@see kd.bos.fulltext.FTFilterExp}
     * @param sortFields
     *            不包含ID,创建时间，修改时间
     * @param pageNo
     *            请求查询当前页
     * @param pageCount
     *            请求查询数量
     * @return 返回查询到的Id以及高亮信息
     */
    List<FTRowData> searchMuiltExpWithHighLight(String[] entityNumbers, String selectFields, HighLightTags highLightTags, FTFilterExp exp,
        String[] sortFields, int pageNo, int pageCount);

    /**
     * 获取单个实体查询结果中有效数据数
     * 有效数据为ES中实体确在，并且符合查询要求
     *
     * @param entityNumber
     *            实体标识
     * @param filter
     *            查询条件
     * @return 查询结果中有效数据数
     */
    int count(String entityNumber, FTFilter filter);

    /**
     * 获取单个实体查询结果中有效数据数
     * 有效数据为ES中实体确在，并且符合查询要求
     *
     * @param entityNumber
     *            实体标识
     * @param exp
     *            查询条件
     * @return 查询结果中有效数据数
     */
    int count(String entityNumber, FTFilterExp exp);

    /**
     * 获取多个实体查询结果中有效数据数
     * 有效数据为ES中实体确在，并且符合查询要求
     *
     * @param entityNumbers
     *            实体标识
     * @param filter
     *            查询条件
     * @return 查询结果中有效数据数
     */
    int count(String[] entityNumbers, FTFilter filter);

    /**
     * 获取多个实体查询结果中有效数据数
     * 有效数据为ES中实体确在，并且符合查询要求
     *
     * @param entityNumbers
     *            实体标识
     * @param exp
     *            查询条件
     * @return 查询结果中有效数据数
     */

    int count(String[] entityNumbers, FTFilterExp exp);

}
