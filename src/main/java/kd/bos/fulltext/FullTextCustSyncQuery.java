package kd.bos.fulltext;

public interface FullTextCustSyncQuery {

    /**
     * 全文检索是否启用
     *
     * @return 启用返回true, 否则返回false
     */
    boolean isEnable();

    /**
     * 实体是否配置全文检索信息
     *
     * @param entityNumber 实体标识
     * @return 配置了全文检索信息返回true, 否则返回false
     */
    boolean isConfigFullText(String entityNumber);

    /**
     * 执行全文检索查询
     *
     * @param entityNumber 实体标识
     * @param filters ES查询条件封装，详见{@see kd.bos.fulltext.FTFilter}
     * @return 返回查询到的主键ID
     */
    String[] query(String entityNumber, FTFilter filters);

}
