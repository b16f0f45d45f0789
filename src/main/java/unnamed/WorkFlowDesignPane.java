/*
 * Design pane for a workflow chart. It takes the flow name and optional sub key from a
 * "#Workflow#" key, and builds the designer lazily in createDesignPanel. The chart type decides
 * the palette and designer mode. The caption comes from the built designer, so it stays empty
 * until createDesignPanel runs.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.workflow.model.WorkFlow;

public final class WorkFlowDesignPane extends AbstractDesignPane {
   private String flowName = "";
   private String caption = "";
   private Object typeHint = null;
   private Object flowModel = null;
   private String subKey = null;

   public WorkFlowDesignPane(String key, Object typeHint, Object flowModel) {
      this.flowModel = flowModel;
      this.typeHint = typeHint;
      // The prefix is cut by length without checking it; a key shorter than "#Workflow#" throws.
      this.flowName = key.substring("#Workflow#".length());
      int separator;
      // For example, "#Workflow#Order#v2" gives flowName "Order" and subKey "v2"; a '#' at
      // position 0 is not treated as a separator.
      if ((separator = this.flowName.indexOf("#")) > 0) {
         this.subKey = this.flowName.substring(separator + 1);
         this.flowName = this.flowName.substring(0, separator);
      }

      this.mode = 1;
      int[] initialWeights = new int[]{1};
      this.modeOrder = initialWeights;
      this.initPanel();
   }

   @Override
   public final boolean canSave() {
      IDesignPane pane;
      (pane = this.designPanel.getDesignPane()).save();
      return false;
   }

   @Override
   public final DesignPaneWrapper createDesignPanel() {
      String type = "WORK_FLOW";
      NestedStringMap settings = DesignerSettingLoader.getSetting(DesignerUtil.getAppPath());
      // Any non-null hint means the settings are not consulted; only "Complex" selects BLUE_PRINT,
      // and a hint that is not a String throws ClassCastException.
      if (this.typeHint != null) {
         if ("Complex".equalsIgnoreCase((String)this.typeHint)) {
            type = "BLUE_PRINT";
         }
      } else if (settings != null) {
         type = settings.lookup("Diagram", "DefaultFlowChart4Create");
      }

      // Covers a missing setting as well as a blank one.
      if (type == null || type.isEmpty()) {
         type = "WORK_FLOW";
      }

      TableRegistry palette;
      if ("BLUE_PRINT".equalsIgnoreCase(type)) {
         palette = FlowPaletteItems.getInstance();
      } else {
         palette = FlowNodePalette.getInstance();
      }

      WorkFlow flow = null;
      if (this.flowModel != null) {
         flow = (WorkFlow)this.flowModel;
      }

      // Mode 0 is used only for WORK_FLOW; any other setting value gets mode 1 with the node
      // palette.
      WorkFlowDesigner designer = new WorkFlowDesigner("WORK_FLOW".equalsIgnoreCase(type) ? 0 : 1, this.flowName, palette, flow, this.subKey);
      this.caption = designer.flowName;
      return new DesignPaneWrapper(designer);
   }

   @Override
   public final BillBlurLayer createRunPanel() {
      return null;
   }

   @Override
   public final BaseValueItem createDescPanel() {
      return null;
   }

   @Override
   protected final void resetState() {
   }

   @Override
   public final String getCaption() {
      return this.caption;
   }
}
