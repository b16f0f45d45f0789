/*
 * Forwards ITranslator lookups to the static App.t; the App constructor argument is ignored.
 */
package unnamed;

import com.vellelia.myerp.common.ITranslator;
import com.vellelia.myerp.core.App;

public final class AppTranslator extends ITranslator {
   public AppTranslator(App app) {
   }

   @Override
   public final String T(String str) {
      return App.t(str);
   }
}
