/*
 * Base for IBaseCmd commands that keeps the GraphScrollPane2 context and the key, but not workDir
 * or description.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

public abstract class AbstractBaseCmd implements IBaseCmd {
	protected GraphScrollPane2 context = null;

	protected String key = null;

	public AbstractBaseCmd(GraphScrollPane2 context, String workDir, String key,
			String description) {
		this.context = context;
		this.key = key;
	}
}
