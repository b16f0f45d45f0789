/*
 * Returns one level of a dictionary tree as a JSON array of nodes. values[0] names the dictionary
 * and values[1] is a comma list of extra fields to copy. The optional values[2] is the parent id,
 * values[3] turns on checked marking and values[4] is a comma list of checked ids. Each child
 * becomes an object with text from NAME, the extra fields, its id, an optional checked flag and a
 * leaf flag.
 */
package unnamed;

import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

import java.util.HashSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class WebLoadDicHierarchyDataFunction implements IMidFunctionImpl {
   private WebLoadDicHierarchyDataFunction(WebFormula fm) {
   }

   @Override
   public final Object eval(MBillContext bc, String functionName, Object[] values) {
      // String concatenation turns a null dictionary key into "null".
      String data = "" + values[0];
      String parentKey = null;
      String[] attributes = StringUtil.isBlankOrNull((String)values[1]) ? new String[0] : ((String)values[1]).split(",");
      if (values.length > 2) {
         parentKey = (String)values[2];
      }

      // Parent id falls back from the argument to the request parameter "node" and then to "0". It
      // must parse as an int, or Integer.parseInt throws.
      if (StringUtil.isBlankOrNull(parentKey)) {
         parentKey = (String)bc.getParameter("node");
      }

      if (StringUtil.isBlankOrNull(parentKey)) {
         parentKey = "0";
      }

      boolean isAutoNote = false;
      String[] arrSelectNode = null;
      if (values.length > 3) {
         isAutoNote = VarUtil.toBoolean(values[3]);

         if (values.length > 4) {
            // Ids are split but not trimmed, so "3,7" yields "3" and "7" while "3, 7" yields " 7",
            // which never matches.
            arrSelectNode = ("" + values[4]).split(",");
         }
      }

      IDictionary dictionaryInstance;
      Integer[] ids = (dictionaryInstance = BKDictionarys.INSTANCE.getDictionaryInstance(bc.getEnv(), data)).getChildren(
              Integer.parseInt(parentKey), (IFilterData)null, (EnumItemMatchMask)null);
      HashSet<String> hashSet = null;
      if (isAutoNote && arrSelectNode != null) {
         hashSet = new HashSet<>();

         for(int i = 0; i < arrSelectNode.length; ++i) {
            hashSet.add(arrSelectNode[i]);
         }
      }

      JSONArray result = new JSONArray();

      for(int i = 0; i < ids.length; ++i) {
         int key = ids[i];
         JSONObject nodeJson = new JSONObject();
         nodeJson.put("text", dictionaryInstance.getCtlValue(key, "NAME"));
         for(int j = 0; j < attributes.length; ++j) {
            String tmpKey = attributes[j];
            nodeJson.put(tmpKey, dictionaryInstance.getCtlValue(key, tmpKey));
         }

         nodeJson.put("id", key);
         // The checked flag is present only when values[3] is true and values[4] was given.
         if (isAutoNote && hashSet != null) {
            // getString renders the int id as text, for example 7 as "7", so it can be matched
            // against the split strings.
            nodeJson.put("checked", hashSet.contains(nodeJson.getString("id")));
         }

         nodeJson.put("leaf", dictionaryInstance.getNodeType(key) == Dictionary.LEAF);
         result.add(nodeJson);
      }

      return result;
   }

   public WebLoadDicHierarchyDataFunction(WebFormula fm, byte unused) {
      this(fm);
   }
}
