/*
 * Runs undoable print commands and keeps the successful ones as a history of at most thirty,
 * dropping the oldest first.
 */
package com.vellelia.myerp.printvo;

import java.util.ArrayList;
import java.util.List;

public class PrintCmdInvoker {
	public boolean savable = true;

	public List commands = new ArrayList();
	public IPrintCmd currentCommand = null;

	public final boolean execute(IPrintCmd command) {

		// 当前的命令之后的都放弃
		if (currentCommand != null) {
			int index = commands.indexOf(currentCommand);
			// Drops the current command and every one after it.
			while (commands.size() > index) {
				commands.remove(index);
			}
			this.currentCommand = null;
		}

		if (command.doCmd()) {
			// 如果达到三十条
			if (commands.size() == 30) {
				commands.remove(0);
			}

			commands.add(command);
			// Any successful command marks unsaved changes.
			savable = false;
			return true;
		}

		return false;
	}

	public boolean CanSave() {
		return savable;
	}
}
