/*
 * Re-evaluates a bill field's visible and enabled expressions through the viewer and applies the
 * results. Head fields (GridIndex below 0) get visibility, enablement and, in one case, cleared
 * error info. Grid columns get visibility and enablement only while their grid is loaded, and the
 * field's mirror head fields follow the column. isIndexHidden reports, for a grid index, whether
 * it differs from the field's own grid but holds one of this.fields.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.dev.ui.IViewer;

import java.util.Iterator;
import java.util.List;

final class FieldVisibleUpdater extends GridFieldSet {
   FieldVisibleUpdater(GridFormulaDependencies owner, IViewer viewer, BillMetaField field, List<BillMetaField> mirrorList) throws Throwable {
      super(owner, viewer, field, mirrorList);
   }

   @Override
   final void applyValue(int gridIndex, int rowIndexInGroup) {
      try {
         boolean ex = VariantConvertor.toBool(this.viewer.evaluate(this.field.getVisibleWhen(), "\u8ba1\u7b97\u5b57\u6bb5\u662f\u5426\u53ef\u89c1"));
         // Enablement is evaluated only for a visible field; a hidden field is treated as not
         // enabled.
         boolean enable = false;
         if(ex) {
            enable = VariantConvertor.toBool(this.viewer.evaluate(this.field.getEnabledWhen(), "\u8ba1\u7b97\u5b57\u6bb5\u53ef\u7f16\u8f91"));
         }

         if(this.field.GridIndex < 0) {
            this.viewer.setHeadFieldVisible(this.field.Key, ex);
            if(ex) {
               this.viewer.setHeadFieldEnable(this.field.Key, enable);
            }

            // Error info is cleared only when the field is hidden or disabled and the metadata's
            // checkRuleOnlyVisibleEnable is set.
            if(ex && enable || !this.field.getParentMetaData().checkRuleOnlyVisibleEnable) {
               return;
            }

            this.viewer.setHeadFieldErrorInfo(this.field.Key, (String)null);
         } else {
            // An unloaded grid is left alone entirely, visibility included.
            if(!GridFormulaDependencies.isGridLoaded(this.viewer, this.field.GridIndex)) {
               return;
            }

            this.viewer.setColumnVisible(this.field.Key, ex);
            List mirrorList = this.field.mirrorFields;
            if(mirrorList != null) {
               Iterator mirrorIterator = mirrorList.iterator();

               while(mirrorIterator.hasNext()) {
                  BillMetaField mirrorField = (BillMetaField)mirrorIterator.next();
                  this.viewer.setHeadFieldVisible(mirrorField.Key, ex);
               }
            }

            // Enablement of the column and its mirrors is applied only while the field is visible.
            if(!ex) {
               return;
            }

            this.viewer.setColumnEnable(this.field.Key, enable);
            if(mirrorList == null) {
               return;
            }

            Iterator fieldIterator = mirrorList.iterator();

            while(fieldIterator.hasNext()) {
               BillMetaField field = (BillMetaField)fieldIterator.next();
               this.viewer.setHeadFieldEnable(field.Key, enable);
            }
         }

      } catch (Throwable throwable) {
            // Rethrows any Throwable without wrapping, checked ones included, even though
            // applyValue declares none.
            throw sneakyThrow(throwable);
         }
   }

   @Override
   final boolean isIndexHidden(int gridIndex) {
      // The field's own grid never counts. Any other index counts only if some entry in fields
      // lies in that grid.
      if(this.field.GridIndex == gridIndex) {
         return false;
      } else {
         Iterator fieldIterator = this.fields.iterator();

         BillMetaField field;
         do {
            if(!fieldIterator.hasNext()) {
               return false;
            }

            field = (BillMetaField)fieldIterator.next();
         } while(field.GridIndex != gridIndex);

         return true;
      }
   }

   public final String toString() {
      return "FieldVisible:" + this.field.Key + "," + this.field.getVisibleWhen();
   }

   /**
    * The unchecked generic cast lets a checked exception leave as if unchecked. The original
    * exception object propagates.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exception) throws T {
      throw (T) exception;
   }
}
