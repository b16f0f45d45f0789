/*
 * Keeps a linear history of up to 50 executed commands, with currentIndex on the last applied one.
 * doCommand drops any redo tail, runs the command and appends it. undo reverts the command at
 * currentIndex and steps back; redo steps forward and runs doCmd again. Checked exceptions from
 * commands pass through sneakyThrow unchanged.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;

public final class UndoRedoManager {
   public boolean limitReached = false;
   private int maxSize = 50;
   private ArrayList commands = new ArrayList();
   /**
    * -1 means nothing is applied; otherwise the value stays between 0 and size - 1.
    */
   public int currentIndex = -1;

   private UndoRedoManager(int size) {
      this.maxSize = 50;
   }

   public UndoRedoManager() {
      this(50);
   }

   public final boolean doCommand(IBaseCmd cmd, IBaseCmdCallback callback) {
      try {
         int size = this.commands.size();
         // Example: 5 commands with currentIndex 2 removes entries 4 and 3. This happens before
         // cmd runs, so the tail is lost even when doCmd returns false.
         if (this.currentIndex != size - 1) {
            for(int i = size - 1; i > this.currentIndex; --i) {
               this.commands.remove(i);
            }
         }

         if (cmd.doCmd()) {
            // At the limit the oldest entry is dropped once the command has run. limitReached
            // stays true until clear.
            if (this.commands.size() >= this.maxSize) {
               this.commands.remove(0);
               this.limitReached = true;
            }
            this.commands.add(cmd);
            this.currentIndex = this.commands.size() - 1;
            // callback may be null here, but undo and redo call it without a check.
            if (callback != null) {
               callback.updateCmdStatus();
            }

            return true;
         } else {
            return false;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public final void undo(IBaseCmdCallback callback) {
      try {
         int size;
         if ((size = this.commands.size()) > 0 && this.currentIndex >= 0) {
            IBaseCmd cmd = (IBaseCmd)this.commands.get(this.currentIndex);
            // The index moves before undoCmd runs, so if undoCmd throws, the entry still counts as
            // undone.
            --this.currentIndex;
            cmd.undoCmd();
            callback.updateCmdStatus();
         } else {
            System.out.println("Nothing can undo...");
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public final boolean canUndo() {
      return this.commands.size() > 0 && this.currentIndex >= 0;
   }

   public final void redo(IBaseCmdCallback callback) {
      try {
         int size;
         if ((size = this.commands.size()) > 0 && this.currentIndex < size - 1) {
            ++this.currentIndex;
            IBaseCmd cmd;
            (cmd = (IBaseCmd)this.commands.get(this.currentIndex)).doCmd();
            callback.updateCmdStatus();
         } else {
            System.out.println("Nothing can redo...");
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public final boolean canRedo() {
      int size;
      return (size = this.commands.size()) > 0 && this.currentIndex < size - 1;
   }

   public final boolean hasHistory() {
      int size;
      return (size = this.commands.size()) > 0;
   }

   public final void clear() {
      this.commands.clear();
      this.currentIndex = -1;
      this.limitReached = false;
   }

   // Rethrows checked exceptions from commands without declaring them.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
