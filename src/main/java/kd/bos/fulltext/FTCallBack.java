package kd.bos.fulltext;

import java.util.Map;

public interface FTCallBack {

	/**
	 * 成功回调
	 * 
	 * @param result
	 *            执行的结果，包含的值分别为：<br>
	 *            -. 单条：新增为id，更新删除为count <br>
	 *            <ul>
	 *            <li>type:操作类型，值为INSERT，UPDATE，DELETE</li>
	 *            <li>id:单条操作有此属性</li>
	 *            <li>count:批量操作有此属性</li>
	 *            <li>entity:实体名称</li>
	 *            <li>batch:是否是批量操作</li>
	 *            </ul>
	 */
	void onSuccess(Map<String, Object> result);

	/**
	 * 异常回调
	 * 
	 * @param confirm
	 *            操作的内容结果，包含的值分别为：<br>
	 *            <ul>
	 *            <li>type:操作类型，值为INSERT，UPDATE，DELETE</li>
	 *            <li>type = INSERT:值为 MatchProperty或BatchValue</li>
	 *            <li>type = UPDATE:值为 MatchProperty或BatchValue</li>
	 *            <li>type = DELETE:值为id或ids</li>
	 *            <li>entity:实体名称</li>
	 *            <li>batch:是否是批量操作</li>
	 *            </ul>
	 * @param ex
	 *            异常
	 */
	void onError(Map<String, Object> confirm, Exception ex);

}
