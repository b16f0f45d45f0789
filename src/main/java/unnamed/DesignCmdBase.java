package unnamed;

import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public abstract class DesignCmdBase implements IBaseCmd {

	protected GraphScrollPane2 owner = null;
	protected String name = null;

	/**
	 * 构造目录设计操作的基类
	 *
	 * @param owner
	 * @param key
	 * @param correspondingType
	 * @param terminalType
	 */
	public DesignCmdBase(GraphScrollPane2 owner, String key, String correspondingType, String terminalType) {
		this.owner = owner;
		// name holds correspondingType; key and terminalType are not stored.
		this.name = correspondingType;
	}
}
