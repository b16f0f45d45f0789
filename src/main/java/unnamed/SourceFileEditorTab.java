/*
 * Edits one Java source file in an editor tab and, on save, backs it up, writes it, compiles it
 * and hot-reloads it. canSave checks the description panel first, then copies the file to its
 * backup path, saves the editor and runs the mid-tier compiler. It then expires both dynamic class
 * loaders, reconciles breakpoints and asks the debug bridge to replace the class. A single static
 * debugTab records which tab shows the debugger's current line, so moving that line to one tab
 * clears it on the previous tab. The editor pane and the source editor are set later through
 * setters.
 */
package unnamed;

import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.dev.mid.MidInvokeDynamicMethod;
import com.vellelia.myerp.dev.ui.UIInVokeDynamicMethod;
import com.vellelia.myerp.exp.debug.BreakPoints;
import com.vellelia.myerp.uicontroldesign.DesignerMessage;
import com.vellelia.myerp.uicontroldesign.debug.editor.NbSourceEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.Timer;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

public final class SourceFileEditorTab extends AbstractDesignPane {
   private SourceFileInfo fileInfo;
   JEditorPane editorPane;
   private NbSourceEditor sourceEditor;
   private LoadingEditorPanel loadingPanel;
   /**
    * Shared by all tabs, so at most one tab shows the debugger line at a time.
    */
   private static SourceFileEditorTab debugTab = null;

   public final SourceFileInfo getTarget() {
      return this.fileInfo;
   }

   public SourceFileEditorTab(SourceFileInfo fileInfo) {
      // Mode 2 is the only mode this tab offers.
      this.modeNames[2] = "代码";
      this.fileInfo = fileInfo;
      this.modeOrder = new int[]{2};
      this.mode = 2;
      this.initPanel();
   }

   @Override
   public final String getCaption() {
      return (new File(this.fileInfo.filePath)).getName();
   }

   @Override
   public final boolean canSave() {
      try {
         // Nothing is written unless the description panel allows the save.
         if (this.getDescPanel().canSave(true)) {
            ClassIndex.instance.cleanBackupDirectories();
            // The copy is made before the editor saves, so the backup holds the previous contents
            // of the file.
            FileUtil.CopyFile(this.fileInfo.filePath, this.fileInfo.getBackupSourcePath());
            this.sourceEditor.save();
            this.sourceEditor.discardAllEdits();
            String message;
            // A compile message other than "success" is only displayed; the reload still runs and
            // the method still returns true.
            if (!(message = MidInvokeDynamicMethod.compiler()).equals("success")) {
               DesignerMessage.instance.showMessage(message);
            }

            // Old loaders are handed to the debug bridge and cleared, so later dynamic calls
            // create new ones that see the new classes.
            JavaDebugBridge.expireClassLoader(UIInVokeDynamicMethod.getClassLoader());
            UIInVokeDynamicMethod.resetClassLoader();
            JavaDebugBridge.expireClassLoader(MidInvokeDynamicMethod.clzLoader);
            MidInvokeDynamicMethod.clzLoader = null;
            ArrayList<String> classNames = new ArrayList<>();
            classNames.add(this.fileInfo.className);
            // Marks the class's line ranges as stale after the edit.
            this.fileInfo.lineRangesLoaded = false;
            // Breakpoints are reconciled before the class is hot-replaced.
            this.syncBreakPoints();
            JavaDebugBridge.hotReplaceCode(classNames);
            return true;
         } else {
            return false;
         }
      } catch (Throwable e) {
         // Rethrows the original throwable, checked or not, without wrapping it.
         throw rethrow(e);
      }
   }

   @Override
   public final BillBlurLayer createRunPanel() {
      return null;
   }

   @Override
   public final DesignPaneWrapper createDesignPanel() {
      return null;
   }

   @Override
   public final BaseValueItem createDescPanel() {
      if (this.loadingPanel == null) {
         this.loadingPanel = new LoadingEditorPanel(this);
      }

      return this.loadingPanel;
   }

   @Override
   protected final void resetState() {
   }

   public final void setEditorPane(JEditorPane editorPane) {
      this.editorPane = editorPane;
   }

   public final void setSourceEditor(NbSourceEditor sourceEditor) {
      this.sourceEditor = sourceEditor;
   }

   public final void revealLine(int lineNumber, boolean highLight) {
      this.editorPane.requestFocus();
      // Focuses the editor, then moves the caret on a later event-queue turn through CaretMover.
      SwingUtilities.invokeLater(new CaretMover(this, lineNumber, true));
   }

   public final void setSourceText(String text) {
      if (this.editorPane != null) {
         this.editorPane.setText(text);
      } else {
         // the editor pane is not created yet, retry later
         (new Timer()).schedule(new DelayedTextSetter(this, text), 500L);
      }

   }

   final void restoreBreakPoints() {
      for (AbstractConfigItem bp : (ArrayList<AbstractConfigItem>) BreakPoints.getInstance().breakPoints) {
         JavaSourceBreakPoint usBp;
         if (bp instanceof JavaSourceBreakPoint
                 && (usBp = (JavaSourceBreakPoint) bp).className.equals(this.fileInfo.className)) {
            this.sourceEditor.addBreakPoint(usBp.lineNumber - 1, false, ((AbstractConfigItem) usBp).enabled);
         }
      }
   }

   /**
    * Passes -1 to remove the highlight, then forgets the tab.
    */
   public static void clearDebuggerLine() {
      if (debugTab != null) {
         debugTab.setDebuggerLine(-1);
         debugTab = null;
      }

   }

   public final void setDebuggerLine(int lineNumber) {
      // The previous tab is cleared first, even when it is this tab, so only one highlight ever
      // exists.
      if (debugTab != null) {
         debugTab.sourceEditor.setDebuggerCurrentLine(-1);
         debugTab = null;
      }

      this.sourceEditor.setDebuggerCurrentLine(lineNumber);
      debugTab = this;
   }

   private void syncBreakPoints() {
      ArrayList<JavaSourceBreakPoint> newBreakPoints = new ArrayList<>();
      Hashtable breakPointHash;
      if ((breakPointHash = this.sourceEditor.getAllBreakPointLines()) != null) {
         for (Integer line : (Set<Integer>) breakPointHash.keySet()) {
            JavaSourceBreakPoint usBp = new JavaSourceBreakPoint(this.fileInfo.className, line.intValue() + 1);
            usBp.setEnabled(((Boolean) breakPointHash.get(line)).booleanValue());
            newBreakPoints.add(usBp);
         }
      }

      ArrayList<JavaSourceBreakPoint> holdingBreakPoints = new ArrayList<>();
      for (AbstractConfigItem bp : (ArrayList<AbstractConfigItem>) BreakPoints.getInstance().breakPoints) {
         JavaSourceBreakPoint usBp;
         if (bp instanceof JavaSourceBreakPoint
                 && (usBp = (JavaSourceBreakPoint) bp).className.equals(this.fileInfo.className)) {
            holdingBreakPoints.add(usBp);
         }
      }

      // Matches are collected first and removed afterwards, so the global list is not changed
      // while it is being iterated.
      for (JavaSourceBreakPoint usBp : holdingBreakPoints) {
         BreakPoints.getInstance().removeBreakPoint(usBp);
      }

      for (JavaSourceBreakPoint usBp : newBreakPoints) {
         BreakPoints.getInstance().addBreakPoint(usBp);
      }

   }

   // rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
