/*
 * Provides a static caption-to-command registry and a check that a workflow graph has at least one
 * start node and one end node.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 流程校验器
 */
public final class WorkflowValidator {
	
	private static HashMap registry = new HashMap();

	/**
	 * 注册一个文本和按钮的组合
	 * 
	 * @param caption
	 *            按钮标题
	 * @param command
	 *            命令
	 * @param id
	 *            Id
	 */
	public static void register(String caption, String command, int id) {
		// The registry is one static map shared by all callers. Registering a caption again
		// replaces its pair, and lookup returns null for an unknown caption.
		registry.put(caption, new TextIndexPair(command, id));
	}

	/**
	 * 根据标题获得一个组合
	 * 
	 * @param caption
	 *            按钮标题
	 * @return 文本和按钮的组合
	 */
	public static TextIndexPair lookup(String caption) {
		return (TextIndexPair) registry.get(caption);
	}

	/**
	 * 检查流程图是否包含开始节点和结束节点
	 * 
	 * @param graphModel
	 *            流程图数据模型
	 * @return 错误信息，没有错误时为空字符串
	 */
	public static String checkWorkflow(GraphModel graphModel) {
		String str = "";
		boolean hasStart = false;
		boolean hasEnd = false;
		for (FlowNode node : (ArrayList<FlowNode>) graphModel.getNodes()) {
			if ((node.getSecondrayType() == 9)
					|| (node.getSecondrayType() == 19)) {
				hasEnd = true;
			}
			if ((node.getSecondrayType() == 1)
					|| (node.getSecondrayType() == 18)) {
				hasStart = true;
			}
		}
		// Each missing kind adds its own newline-terminated message, so an empty result means both
		// kinds were found.
		if (!hasStart) {
			str = str + "工作流缺少开始节点。\n";
		}
		if (!hasEnd) {
			str = str + "工作流缺少结束节点。\n";
		}
		return str;
	}
}
