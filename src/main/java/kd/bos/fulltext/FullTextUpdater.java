package kd.bos.fulltext;

public interface FullTextUpdater {

    /**
     * 增加属性类型
     * 
     * @param entityNumber
     *            实体标识
     * @param properties
     *            属性元数据,代表了一组属性，一个属性元数据有且只有一个值
     */
    void addProperty(String entityNumber, MatchProperty[] properties);

    /**
     * 删除属性类型
     * 
     * @param entityNumber
     *            实体标识
     * @param mps
     *            属性元数据名称
     */
    void deleteProperty(String entityNumber, MatchProperty... mps);

    /**
     * 删除实体
     * 
     * @param entityNumber
     *            实体标识
     */
    void deleteAll(String entityNumber);

    /**
     * 更新指定对应属性
     */
    void update(String entityNumber, Object id, PropertyValue[] matchValues);

    /**
     * 新增实体数据
     * 
     * @param entityNumber
     *            实体标识
     * @param id
     *            业务类所操作数据对象的Id
     * @param matchValues
     *            数据对象的关键属性信息
     */
    void insert(String entityNumber, Object id, PropertyValue[] matchValues);

    /**
     * 批量更新多个相同实体非主键属性
     * 
     * @param entityNumber
     *            实体名称
     * @param batchvalues
     *            对应更新的属性值
     */
    void update(final String entityNumber, final BatchValue[] batchvalues);

    /**
     * 批量新增多个相同实体
     * 
     * @param entityNumber
     *            实体标识
     * @param batchvalues
     *            业务类所操作数据对象的Id以及数据对象的关键属性信息
     */
    void insert(final String entityNumber, final BatchValue[] batchvalues);

    /**
     * 删除实体数据
     * 
     * @param entityNumber
     *            实体标识
     * @param pk
     *            单据实体主键Id,多个Id间用逗号“,”隔开
     */
    void delete(String entityNumber, Object pk);

    /**
     * 批量删除实体数据
     * 
     * @param entityNumber
     *            实体标识
     * @param pks
     *            单据实体主键ids，可以是一个或多个pk id值。
     */
    void delete(String entityNumber, Object[] pks);

    /**
     * 立即将数据放出ES缓存，夸应用同步ES最新数据。应用间实时性数据刷新服务
     * refresh()将数据置为立即查询可查状态。可能对ES服务造成压力。
     */
    void refresh();

}
