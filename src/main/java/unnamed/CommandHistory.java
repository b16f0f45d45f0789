/*
 * Keeps a linear undo/redo list of commands, with cursor pointing at the last applied entry.
 * execute drops every entry after the cursor, runs the command, and appends it only when doCmd
 * reports success. undo and redo move the cursor and call undoCmd or doCmd. Each successful change
 * notifies the callback. clear resets the list, the cursor and the overflow flag together.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;

import java.util.ArrayList;

public final class CommandHistory
{
	private int capacity = 50;
	private ArrayList commands = new ArrayList();
	/**
	 * Index of the last applied command, or -1 when nothing can be undone; entries above it are
	 * what redo replays.
	 */
	public int cursor = -1;
	public boolean overflowed = false;

	public CommandHistory()
	{
		this(50);
	}

	private CommandHistory(int initialCapacity)
	{
		capacity = 50;
	}

	public final boolean execute(IBaseCmd cmd, IBaseCmdCallback callback)
	{
		int cmdCount = commands.size();
		// 中间执行了undo，需要删除中间的命令
		if (cursor != cmdCount - 1)
		{
			// Example: with 5 commands and cursor 2 after two undos, indexes 4 and 3 are removed.
			// This happens before doCmd runs, so the redo entries are lost even if the new command
			// then fails.
			for (int i = cmdCount - 1; i > cursor; i--)
			{
				commands.remove(i);
			}
		}

		boolean b = cmd.doCmd();
		if (b)
		{
			// At 50 stored commands the oldest is dropped once the new one has run, so the earliest
			// state can no longer be undone.
			if (commands.size() >= capacity)
			{
				commands.remove(0);
				overflowed = true;
			}
			commands.add(cmd);
			cursor = commands.size() - 1;
		}
		else
			return false;

		if (callback != null)
			callback.updateCmdStatus();

		return true;
	}

	public final void undo(IBaseCmdCallback callback)
	{
		int cmdCount = commands.size();
		if (cmdCount > 0 && cursor >= 0)
		{
			IBaseCmd cmd = (IBaseCmd) commands.get(cursor);
			// The cursor moves first, so a later redo re-runs this same entry at cursor + 1.
			--cursor;
			cmd.undoCmd();
			callback.updateCmdStatus();
		}
		else
		{
			System.out.println("Nothing can undo...");
		}
	}

	public final boolean canUndo()
	{
		int cmdCount = commands.size();
		if (cmdCount > 0 && cursor >= 0) { return true; }

		return false;
	}

	public final void redo(IBaseCmdCallback callback)
	{
		int cmdCount = commands.size();
		if (cmdCount > 0 && cursor < cmdCount - 1)
		{
			++cursor;
			IBaseCmd cmd = (IBaseCmd) commands.get(cursor);
			cmd.doCmd();
			callback.updateCmdStatus();
		}
		else
		{
			System.out.println("Nothing can redo...");
		}
	}

	public final boolean canRedo()
	{
		int cmdCount = commands.size();
		if (cmdCount > 0 && cursor < cmdCount - 1) { return true; }

		return false;
	}

	public final boolean hasHistory()
	{
		int cmdCount = commands.size();
		if (cmdCount > 0) { return true; }

		return false;
	}

	public final void clear()
	{
		commands.clear();
		cursor = -1;
		overflowed = false;
	}
}
