/*
 * Graph node for a bill meta field: its key is the field's key, and its peers are the variables
 * named in the field's default formula.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.graph.INodeElement;
import com.vellelia.myerp.report.ReportFormulaModifier;

final class NodeFieldElement implements INodeElement {
   BillMetaField  billMetaField  = null;
   private Object[]       peers           = null;

   public NodeFieldElement(GridFieldSyncer syncer, BillMetaField field) {
      this.billMetaField = field;
   }

   @Override
   public final Object getKey() {
      return this.billMetaField.Key;
   }

   @Override
   public final Object[] getPeers() {
      // The formula is parsed and cached on the first call, so later changes to
      // DefaultFormulaValue are not seen.
      if (this.peers == null) {
         ReportFormulaModifier modifier;
         (modifier = new ReportFormulaModifier(null)).splitFormula(this.billMetaField.DefaultFormulaValue);
         this.peers = modifier.getVars().toArray();
      }

      return this.peers;
   }
}
