/*
 * Maps each NodeType and ShapeType constant's ordinal to a fixed case number, so code that
 * branches on these enums can switch on a stable int. Both arrays are sized by values().length. An
 * ordinal with no entry reads 0, which matches none of the numbered cases. The NodeType constants
 * named here get 1 to 17 in the listed order, and only TextArea is mapped for ShapeType.
 */
package unnamed;

import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.enums.ShapeType;

// Ordinal lookup tables for switch statements over NodeType and ShapeType
public final class WorkflowSwitchMaps {
   /**
    * Has no initializer here, so it is assigned in the static block after the NodeType entries.
    */
   public static final int[] $SwitchMap$com$vellelia$myerp$workflow$model$enums$ShapeType;

   public static final int[] $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType = new int[NodeType.values().length];

   static {
      // Each assignment has its own try, so a constant missing from the enum at run time skips
      // only its entry through NoSuchFieldError instead of failing class initialization.
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.Begin.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.Task.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.Decision.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.DecisionTask.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.Fork.ordinal()] = 5;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.Join.ordinal()] = 6;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.State.ordinal()] = 7;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.BranchEnd.ordinal()] = 8;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.End.ordinal()] = 9;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.Event.ordinal()] = 10;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.VoteTask.ordinal()] = 11;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.Audit.ordinal()] = 12;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.Embbed.ordinal()] = 13;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.Sub.ordinal()] = 14;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.DataMap.ordinal()] = 15;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.Variant.ordinal()] = 16;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$NodeType[NodeType.BillBinding.ordinal()] = 17;
      } catch (NoSuchFieldError e) {}
      // Only TextArea gets 1; every other ShapeType ordinal stays 0.
      $SwitchMap$com$vellelia$myerp$workflow$model$enums$ShapeType = new int[ShapeType.values().length];
      try {
         $SwitchMap$com$vellelia$myerp$workflow$model$enums$ShapeType[ShapeType.TextArea.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
   }
}
