package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Returns a flat JSON array of dictionary entries, as the operator may see them. values[0] is the
 * dictionary key and values[1] holds comma-separated extra attribute names. The optional values[2]
 * is a parent id: then only the entries below it are listed, otherwise all entries.
 */
public final class WebLoadDicDataFunction implements IMidFunctionImpl {
   private WebLoadDicDataFunction(WebFormula fm) {
   }

   @Override
   public final Object eval(MBillContext bc, String functionName, Object[] values) {
      String data = "" + values[0];
      String[] attributes = values.length > 1 && !StringUtil.isBlankOrNull((String)values[1]) ? ((String)values[1]).split(",") : new String[0];
      String parentKey = values.length > 2 ? (String)values[2] : null;

      IDictionary dictionaryInstance = BKDictionarys.INSTANCE.getDictionaryInstance(bc.getEnv(), data);
      Integer[] ids;
      if (StringUtil.isBlankOrNull(parentKey)) {
         ids = dictionaryInstance.getAllChildren();
      } else {
         ids = dictionaryInstance.getAllChildren(Integer.parseInt(parentKey));
      }

      JSONArray result = new JSONArray();
      for(int i = 0; i < ids.length; ++i) {
         int key = ids[i];
         JSONObject nodeJson = new JSONObject();
         nodeJson.put("id", key);
         nodeJson.put("text", dictionaryInstance.getCtlValue(key, "NAME"));
         for(int j = 0; j < attributes.length; ++j) {
            String tmpKey = attributes[j];
            nodeJson.put(tmpKey, dictionaryInstance.getCtlValue(key, tmpKey));
         }

         nodeJson.put("parentId", dictionaryInstance.getParentID(key));
         result.add(nodeJson);
      }

      return result;
   }

   /**
    * The byte argument is ignored.
    */
   public WebLoadDicDataFunction(WebFormula fm, byte unused) {
      this(fm);
   }
}
