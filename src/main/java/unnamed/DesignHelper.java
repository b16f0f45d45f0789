package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;

/**
 * Command history of the process model designer: every diagram edit is executed through it, and
 * loading or saving a model clears it.
 */
final class DesignHelper {
	private static final CommandHistory history = new CommandHistory();

	private DesignHelper() {
	}

	static boolean execute(IBaseCmd cmd, IBaseCmdCallback callback) {
		return history.execute(cmd, callback);
	}

	static void flush() {
		history.clear();
	}
}
