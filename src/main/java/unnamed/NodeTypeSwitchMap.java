/*
 * Gives DecisionTask case 1 and Audit case 2, leaving every other ordinal at 0; catching
 * NoSuchFieldError lets the table load when either constant is absent from the runtime enum.
 */
package unnamed;

import com.vellelia.myerp.workflow.model.enums.NodeType;

final public class NodeTypeSwitchMap {

	// NodeType 序号到 switch 分支编号的映射
	public static final int[] $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType = new int[NodeType.values().length];

	static {
		try {
			$SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.DecisionTask.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.Audit.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
	}

}
