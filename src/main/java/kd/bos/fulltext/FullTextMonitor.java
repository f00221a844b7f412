package kd.bos.fulltext;

import java.util.List;
import java.util.Map;

public interface FullTextMonitor {

	/**
	 * 获取后台接口调用ES服务中心状态信息接口，Monitor为监控状态对象
	 * 
	 * @param entityName 实体名称
	 * @param property 属性元数据
	 * @return 返回ES服务中心提供的监控信息，可参看MonitorValue类得知该信息包含哪些内容
	 */
	List<MonitorValue> getMonitorValue(String entityName, MatchProperty property);

	/**
	 * 获取后台接口调用ES服务中心状态信息接口，实体为EntityNames,Monitor为监控状态对象
	 * 
	 * @param entityNames 实体标识
	 * @return 返回ES服务中心提供的监控信息，实体及其信息 key:实体标识 value:监控信息
	 */
	Map<String, List<MonitorValue>> entityNamesMonitor(String... entityNames);
	
	/**
	 * 获取多个实体ES校正表中的数据量
	 * @param entityNames 实体名称
	 * @return 实体及其数据量 key:实体标识 value:数据量
	 */
	Map<String,Integer> getCount(String... entityNames);

}
