/*
 * Checks that no other menu item has the same caption, command and subsystem code as the one being
 * edited. It builds a filter from the viewer's values and applies it to rowset 1 of the run-all
 * menu viewer. If any matching row has a bookmark different from the current item's, it throws
 * BKError. The rowset status read beforehand is restored on both the error and success paths.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

public final class MenuNameUniqueCheckFunction implements IUIFunctionImpl
{
   
   public final Object eval(BillViewer viewer, String formulaKey, Object[] args) throws Throwable
   {
      String sName = VariantConvertor.toString(viewer.getValue("TextValue"));
      String sCommand = VariantConvertor.toString(viewer.getValue("CommandValue"));
      String sSubSysCode = VariantConvertor.toString(viewer.getValue("SubSysCodeValue"));
      int iBookMark = VariantConvertor.toInt(viewer.getValue("bkValue"));
      
      StringBuilder filter =
            new StringBuilder();
      
      filter.append("Caption='");
      
      // Single quotes are doubled, so a value such as it's becomes it''s and stays one quoted
      // literal in the filter.
      filter.append(sName.replace("'", "''"));
      
      filter.append("' And command='");
      
      filter.append(sCommand.replace("'", "''"));
      
      filter.append("' and subsyscode='");
      
      filter.append(sSubSysCode.replace("'", "''"));
      
      filter.append("'");
      
      
      BillViewer billViewer = DesignerUtil.getRunAllMenuViewer();
      
      BKRowSet rowSet = billViewer.getBillDoc().getRst(1);
      
      String accessmode = rowSet.getRowSetStatus();
      
      rowSet.setFilter(filter.toString());

      // The scan starts wherever setFilter leaves the cursor. The only matching row allowed is the
      // one whose bookmark equals iBookMark.
      while (!rowSet.bkIsAfterLast())
      {
         if (rowSet.getBookMark().getI() != iBookMark)
         {
            // The saved status is restored before throwing, as on the normal return path.
            rowSet.setRowSetStatus(accessmode);
            
            throw new BKError("相同节点下的菜单项的名称和命令不能完全相同!\r\n请检查!");
         }
         rowSet.bkNext();
      }
      
      rowSet.setRowSetStatus(accessmode);
      
      // Returns true when no other row matched, including when the filter matches nothing.
      return true;

   }
   
   private MenuNameUniqueCheckFunction(DesignerFormula formulaImpl)
   {
   }
   
   /**
    * Public constructor that delegates to the private one; neither argument is stored.
    */
   public MenuNameUniqueCheckFunction(DesignerFormula formulaImpl, byte unused)
   {
      this(formulaImpl);
   }
   
}
