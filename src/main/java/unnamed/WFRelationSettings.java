/*
 * Design pane for the relation configuration named by the key's suffix. It offers only a design
 * panel wrapping FormSearchPane, gives no run or description panel, and canSave reports false.
 */
package unnamed;

public final class WFRelationSettings extends AbstractDesignPane {

   private String relationName;


   @Override
   public final String getCaption() {
      // An empty name selects the main-configuration caption; any other name is placed between
      // full-width quotes in the branch-configuration caption.
      String configName = this.relationName.length() == 0?"主配置":"分配置‘" + this.relationName + '’';
      return configName + "流程单据关联设置";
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
   public final boolean canSave() {
      return false;
   }

   @Override
   public final DesignPaneWrapper createDesignPanel() {
      FormSearchPane searchPane = new FormSearchPane(this.relationName);
      return new DesignPaneWrapper(searchPane);
   }

   public WFRelationSettings(String key) {
      // the key carries a "#WFRelation#" prefix followed by the relation name
      this.relationName = key.substring("#WFRelation#".length());
      this.mode = 1;
      int[] indexes = new int[]{1};
      this.modeOrder = indexes;
      this.initPanel();
   }
}
