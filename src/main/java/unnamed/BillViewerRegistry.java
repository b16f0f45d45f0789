/*
 * Tracks the design panes and bill viewers open in the designer, shared through the static
 * instance. Panes opened by key live in a case-insensitive map, viewers opened for a BillViewer
 * sit in an unkeyed list, and source editor tabs sit in a third list; lookup and removal walk
 * these collections and compare by identity. openViewerInBrowser copies the active pane's run-time
 * viewer and opens it in the desktop browser. updateVisibility switches every keyed pane between
 * modes 1 and 0, parking panes that lack a mode in a hidden list until a later switch restores
 * them.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.KeyIngoreCase;
import com.vellelia.myerp.common.midproxy.DevEnv;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import java.awt.Component;
import java.awt.Desktop;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class BillViewerRegistry {
   public static BillViewerRegistry instance = new BillViewerRegistry();
   /**
    * Keys are case-insensitive wrappers, so "AllMenuDesign" and "allmenudesign" reach the same
    * pane.
    */
   private HashMapKeyIgnoreCase componentsByKey = new HashMapKeyIgnoreCase();
   private ArrayList viewerList = new ArrayList();
   private ArrayList javaSourceList = new ArrayList();
   /**
    * Holds panes that updateVisibility took out of componentsByKey because they lack the current
    * mode; they return under getName(), not necessarily under their old key.
    */
   private ArrayList hiddenComponents = new ArrayList();

   /**
    * Returns the cached pane when the key is present; otherwise the first matching exact name or
    * prefix picks the pane type, and the result is cached. Prefix checks are case-sensitive, while
    * exact names ignore case. A key that matches nothing and is not a bill metadata table yields
    * null and is not cached, so the next call tries again.
    */
   public final AbstractDesignPane getOrCreateComponent(String key, boolean flag, int openMode, Object context, Object data) {
      if (!this.componentsByKey.containsKey(key)) {
         Object created;
         if (key.startsWith("JavaSource:")) {
            String className = key.substring("JavaSource:".length());
            SourceFileInfo info = ClassIndex.instance.findClass(className);
            created = this.getOrCreateJavaSource(info);
         } else if (key.equalsIgnoreCase("##PushDesignMainPane##")) {
            created = new FlowDesignConfigPane();
         } else if (key.equalsIgnoreCase("##MgtDesignMainPane##")) {
            created = new MigrationDesignPage();
         } else if (key.equalsIgnoreCase("AllMenuDesign")) {
            created = new AllMenuTreeDesign();
         } else if (key.equalsIgnoreCase("##OptConfigDesignMainPane##")) {
            created = new ConfigManageDialog();
         } else if (key.equalsIgnoreCase("##WFSettingDesignMainPane##")) {
            created = new WorkflowSettingsButton();
         } else if (key.startsWith("#Workflow#")) {
            created = new WorkFlowDesignPane(key, context, data);
         } else if (key.startsWith("#WFRelation#")) {
            created = new WFRelationSettings(key);
         } else if (key.startsWith("#BPM#")) {
            created = new BpmDesignItem(key);
         } else if (!key.startsWith("#DM#") && !key.startsWith("#DM_MP#")) {
            if (key.startsWith("#DataRelation#")) {
               created = new DataRelationPane(key, data);
            } else if (key.startsWith("#DS#")) {
               created = new DesignTableCmd(key);
            } else {
               created = null;
               if (BillUIHelp.getBillMetaData().MetaTables.exists(key)) {
                  created = new BillDialogBase(key, openMode);
               }
            }
         } else {
            created = new MapRelationPage(key);
         }

         AbstractDesignPane pane;
         if ((pane = (AbstractDesignPane)created) != null) {
            this.componentsByKey.put(key, pane);
         }
      }

      return (AbstractDesignPane)this.componentsByKey.get(key);
   }

   public final boolean hasComponent(String key) {
      return this.componentsByKey == null ? false : this.componentsByKey.containsKey(key);
   }

   /**
    * An existing dialog for this viewer is reused. A new one, a frame when asFrame is true, goes
    * only into viewerList, so it has no key and getComponentKey returns null for it.
    */
   public final BillDialogBase getOrCreateViewer(BillViewer viewer, boolean asFrame) {
      BillDialogBase dialog;
      if ((dialog = this.findViewer(viewer)) != null) {
         return dialog;
      } else {
         if (asFrame) {
            dialog = new BillFormFrame(viewer);
         } else {
            dialog = new BillDialogBase(viewer);
         }

         this.viewerList.add(dialog);
         return dialog;
      }
   }

   /**
    * Matches the BillViewer by identity, first in each unkeyed dialog's blur layer and then in
    * each keyed pane's run panel; keyed panes without a run panel are passed over. Returns null
    * when nothing matches.
    */
   public final BillDialogBase findViewer(IBillViewer viewer) {
      Iterator iterator = this.viewerList.iterator();

      BillBlurLayer layer;
      BillDialogBase dialog;
      while(iterator.hasNext()) {
         if ((layer = (dialog = (BillDialogBase)iterator.next()).getBlurLayer()).billViewer == viewer) {
            return dialog;
         }
      }

      iterator = this.componentsByKey.entrySet().iterator();

      while(iterator.hasNext()) {
         AbstractDesignPane pane;
         if ((layer = (pane = (AbstractDesignPane)((Map.Entry)iterator.next()).getValue()).getRunPanel()) != null && layer.billViewer == viewer) {
            return (BillDialogBase)pane;
         }
      }

      return null;
   }

   public final void removeViewer(BillDialogBase dialog) {
      this.removeComponent(dialog);
   }

   public final int getComponentCount() {
      return this.viewerList.size() + this.componentsByKey.size();
   }

   /**
    * Source tabs get a key rebuilt from their class name, in the form getOrCreateComponent
    * accepts; other panes are found by identity among the map entries.
    */
   public final String getComponentKey(AbstractDesignPane pane) {
      if (this.viewerList.contains(pane)) {
         return null;
      } else if (pane instanceof SourceFileEditorTab) {
         return "JavaSource:" + ((SourceFileEditorTab)pane).getTarget().className;
      } else {
         Iterator iterator = this.componentsByKey.entrySet().iterator();

         Map.Entry entry;
         do {
            if (!iterator.hasNext()) {
               return null;
            }
         } while((entry = (Map.Entry)iterator.next()).getValue() != pane);

         return ((KeyIngoreCase)entry.getKey()).getKey();
      }
   }

   /**
    * A pane passed directly is returned as is; otherwise the result is the first keyed pane, then
    * the first unkeyed viewer, whose getComponent() is that exact object.
    */
   public final AbstractDesignPane findByComponent(Component component) {
      if (component instanceof AbstractDesignPane) {
         return (AbstractDesignPane)component;
      } else {
         AbstractDesignPane pane;
         Iterator iterator = this.componentsByKey.values().iterator();

         while(iterator.hasNext()) {
            if ((pane = (AbstractDesignPane)iterator.next()).getComponent() == component) {
               return pane;
            }
         }

         iterator = this.viewerList.iterator();

         while(iterator.hasNext()) {
            if ((pane = (AbstractDesignPane)iterator.next()).getComponent() == component) {
               return pane;
            }
         }

         return null;
      }
   }

   /**
    * Bill keys are compared ignoring case; keyed matches come before unkeyed ones.
    */
   public final ArrayList findViewersByName(String name) {
      ArrayList result = new ArrayList();
      Iterator iterator = this.componentsByKey.values().iterator();

      while(iterator.hasNext()) {
         AbstractDesignPane pane;
         BillDialogBase dialog;
         if ((pane = (AbstractDesignPane)iterator.next()) instanceof BillDialogBase && (dialog = (BillDialogBase)pane).getBillKey().equalsIgnoreCase(name)) {
            result.add(dialog);
         }
      }

      iterator = this.viewerList.iterator();

      while(iterator.hasNext()) {
         BillDialogBase dialog;
         if ((dialog = (BillDialogBase)iterator.next()).getBillKey().equalsIgnoreCase(name)) {
            result.add(dialog);
         }
      }

      return result;
   }

   public final ArrayList getViewers() {
      ArrayList result = new ArrayList();
      Iterator iterator = this.componentsByKey.values().iterator();

      while(iterator.hasNext()) {
         AbstractDesignPane pane;
         if ((pane = (AbstractDesignPane)iterator.next()) instanceof BillDialogBase) {
            result.add((BillDialogBase)pane);
         }
      }

      iterator = this.viewerList.iterator();

      while(iterator.hasNext()) {
         result.add((BillDialogBase)iterator.next());
      }

      return result;
   }

   public final ArrayList getAllComponents() {
      ArrayList result = new ArrayList();
      Iterator iterator = this.componentsByKey.values().iterator();

      while(iterator.hasNext()) {
         result.add((AbstractDesignPane)iterator.next());
      }

      iterator = this.viewerList.iterator();

      while(iterator.hasNext()) {
         result.add((AbstractDesignPane)iterator.next());
      }

      iterator = this.javaSourceList.iterator();

      while(iterator.hasNext()) {
         result.add((AbstractDesignPane)iterator.next());
      }

      return result;
   }

   /**
    * Removes by identity from the first collection that holds the pane: the map, else viewerList,
    * else javaSourceList. A pane found in none of them is ignored.
    */
   public final void removeComponent(AbstractDesignPane pane) {
      Iterator iterator = this.componentsByKey.values().iterator();

      do {
         if (!iterator.hasNext()) {
            if (this.viewerList.contains(pane)) {
               this.viewerList.remove(pane);
            } else if (this.javaSourceList.contains(pane)) {
               this.javaSourceList.remove(pane);
            }

            return;
         }
      } while(iterator.next() != pane);

      iterator.remove();
   }

   /**
    * A tab matches only when both class name and file path equal those of info; tabs without a
    * target never match.
    */
   public final SourceFileEditorTab findJavaSource(SourceFileInfo info) {
      Iterator iterator = this.javaSourceList.iterator();

      while(iterator.hasNext()) {
         SourceFileEditorTab tab = (SourceFileEditorTab)iterator.next();
         SourceFileInfo target = tab.getTarget();
         if (target != null && info.className.equals(target.className) && info.filePath.equals(target.filePath)) {
            return tab;
         }
      }

      return null;
   }

   /**
    * Synchronized so that concurrent callers of this method cannot each create a tab for the same
    * file.
    */
   public final synchronized SourceFileEditorTab getOrCreateJavaSource(SourceFileInfo info) {
      SourceFileEditorTab tab;
      if ((tab = this.findJavaSource(info)) != null) {
         return tab;
      } else {
         tab = new SourceFileEditorTab(info);
         this.javaSourceList.add(tab);
         return tab;
      }
   }

   public final Iterator javaSourceIterator() {
      return this.javaSourceList.iterator();
   }

   /**
    * Does nothing when no pane is active. Pending edits are committed and the run panel is created
    * and refreshed first, so the copy reflects the latest design.
    */
   public static void openViewerInBrowser() {
      // Checked exceptions from the viewer setup are rethrown undeclared.
      try {
         AbstractDesignPane pane;
         if ((pane = PerspectiveManager.instance.getActivePane()) != null) {
            DesignPaneWrapper wrapper = pane.getDesignPanel();
            if (wrapper != null) {
               wrapper.finishEdit();
            }

            BillBlurLayer layer;
            if ((layer = pane.getRunPanel()) == null) {
               layer = pane.ensureRunPanel();
            }

            layer.refreshIfChanged();
            WebBillViewerManager manager = WebBillViewerManager.getInstance();
            // Deep clones of the document and environment keep the browser viewer from sharing
            // state with the designer's viewer; hash codes supply the context and view IDs that go
            // into the query string.
            BillViewer viewer = new BillViewer(manager, (BillDocument)layer.billViewer.getBillDoc().deepClone());
            DevEnv env = new DevEnv();
            env.deepClone(layer.billViewer.getEnv());
            viewer.setContextID(layer.hashCode() + "");
            viewer.setViewID(viewer.hashCode() + "");
            viewer.getBillDoc().setEnv(env);
            // Dictionary tables open through the entry operation; other tables show the bill with
            // new tabs turned off.
            if (viewer.getMetaTable().TableType == EBillTableType.ebttDictionary) {
               viewer.doEntryUIOperation();
            } else {
               viewer.showBill(false, false);
               viewer.setNeedNewTab(false);
               viewer.setMbNewTab(false);
               viewer.show(false, false);
            }

            // Registered before the browser opens. Browse failures are printed and not rethrown,
            // so the viewer stays registered.
            WebBillViewerContainer.registNewViewer(viewer.getClientID(), viewer);
            Desktop desktop = Desktop.getDesktop();

            try {
               desktop.browse(
                  new URI(
                     "http://localhost:7777/YigoCAD/web_src2/YigoCAD_src.html?viewID="
                        + viewer.getViewID()
                        + "&contextID="
                        + viewer.getContextID()
                        + "&SID="
                        + URLEncoder.encode(viewer.getEnv().getDSNSessionID(), "UTF-8")
                  )
               );
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Any mode other than 0 or 1 does nothing. Mode 1 refreshes each pane's design panel and mode 0
    * its run panel before the pane's mode is set. The order is: restore hidden panes that now
    * support the mode, switch every keyed pane, remove the newly unsupported ones, and finally
    * reactivate the formerly active pane.
    */
   public final void updateVisibility(int mode) {
      if (mode == 1 || mode == 0) {
         int state = 1;
         if (mode == 0) {
            state = 0;
         }

         AbstractDesignPane activePane = PerspectiveManager.instance.getActivePane();

         int index;
         // Bring back hidden panes that support the requested state.
         for(index = this.hiddenComponents.size() - 1; index >= 0; --index) {
            AbstractDesignPane hidden;
            if ((hidden = (AbstractDesignPane)this.hiddenComponents.get(index)).isModeAvailable(state)) {
               PerspectiveManager.instance.dockPane(hidden);
               this.componentsByKey.put(hidden.getName(), hidden);
               this.hiddenComponents.remove(hidden);
            }
         }

         Iterator iterator = this.componentsByKey.values().iterator();

         while(iterator.hasNext()) {
            AbstractDesignPane pane = (AbstractDesignPane)iterator.next();
            DesignPaneWrapper wrapper = pane.getDesignPanel();
            int paneState = state;
            if (wrapper != null) {
               wrapper.finishEdit();
            }

            // An unsupported pane is only queued here, because removing it would break the map
            // iteration. AllMenuTreeDesign is never hidden and is forced into mode 0 instead.
            if (!pane.isModeAvailable(state)) {
               if (!(pane instanceof AllMenuTreeDesign)) {
                  this.hiddenComponents.add(pane);
                  continue;
               }

               paneState = 0;
            }

            if (paneState == 1) {
               if (pane.getDesignPanel() != null) {
                  pane.getDesignPanel().refreshIfChanged();
               }
            } else if (paneState == 0 && pane.getRunPanel() != null) {
               pane.getRunPanel().refreshIfChanged();
            }

            pane.mode = paneState;
            pane.setMode(paneState);
         }

         // Each queued pane is docked later and dropped from the map, but stays in
         // hiddenComponents for a later switch.
         for(index = 0; index < this.hiddenComponents.size(); ++index) {
            AbstractDesignPane hidden = (AbstractDesignPane)this.hiddenComponents.get(index);
            PerspectiveManager.instance.dockPaneLater(hidden);
            this.removeComponent(hidden);
         }

         // Reactivated only if it was not hidden in this switch.
         if (activePane != null && !this.hiddenComponents.contains(activePane)) {
            PerspectiveManager.instance.activatePane(activePane, true);
         }

      }
   }

   /**
    * Swaps every collection for an empty one; panes in the old collections receive no call.
    */
   public final void reset() {
      this.componentsByKey = new HashMapKeyIgnoreCase();
      this.viewerList = new ArrayList();
      this.javaSourceList = new ArrayList();
      this.hiddenComponents = new ArrayList();
   }

   /**
    * The erased cast rethrows any Throwable unwrapped, checked ones included.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
