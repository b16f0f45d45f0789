/*
 * Adds an attachment for a document and tags it with the header values of a newly saved
 * "fujiandanju" index bill. It takes four arguments: document key, document id, attachment path
 * and overwrite flag. A fresh index bill is built by running New and then Save on a viewer that
 * does not auto-commit. Its header fields are read into a map, with date and timestamp values
 * turned into 14-character text. The map and path are passed to the attachment manager only when
 * the document key is listed in the AttachIndex/Bill setting and the path is not empty; otherwise
 * nothing is attached, and true is returned either way.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.web.billui.DevBillViewer;
import com.vellelia.myerp.soa.AttachmentFlag;
import com.vellelia.myerp.ui.web.WebFormula;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AttachmentIndexFunction
        implements IUIFunctionImpl
{
    public AttachmentIndexFunction(WebFormula ef) {

    }

    @Override
    public final Object eval(BillViewer bk, String key, Object[] values) throws Throwable {
        // Exactly four arguments are required, in this order: document key, document id,
        // attachment path, overwrite flag.
        if (values.length!=4) {
            throw new RuntimeException("参数个数不正确！");
        }
        String docKey = VarUtil.toString(values[0]);
        String docoid = VarUtil.toString(values[1]);
        String attachments = VarUtil.toString(values[2]);
        boolean overwrite = VarUtil.toBoolean(values[3]);

        Env env = bk.getEnv();

        String indexBillKey = "fujiandanju";
        BillMetaLinkedTable mt = BillMetaUtil.getMetaTable(indexBillKey);
        BillDocument indexBillDoc = new BillDocument(env, mt);
        BillViewer indexbv = new DevBillViewer(indexBillDoc);
        indexbv.setAutoCommit(false);
        // New and then Save fill the index bill's header, and the values are read afterwards from
        // indexBillDoc, the document the viewer was built over.
        indexbv.doUIOpteration("New");
        indexbv.doUIOpteration("Save");
        indexbv.clear();
        indexbv.close();

        Map<String, Object> indexMap = new HashMap<String, Object>();
        for(BillMetaField mf:(Iterable<BillMetaField>) indexbv.getMetaTable().HeadFields) {
            String fieldKey = mf.Key;
            Object fieldValue = indexBillDoc.GetFieldValueByKey(fieldKey);
            // Dates get "000000" appended to their yyyyMMdd text, so dates and timestamps share
            // the same yyyyMMddHHmmss shape in the map.
            if (mf.FieldType == EBillFieldType.ebftDate) {
                String dateText = DateUtil.format(fieldValue, "yyyyMMdd");
                fieldValue = VarUtil.toString(dateText) + "000000";
            } else if (mf.FieldType == EBillFieldType.ebftTimeStamp) {
                fieldValue = DateUtil.format(fieldValue, "yyyyMMddHHmmss");
            }
            indexMap.put(fieldKey, fieldValue);
        }
        String indexedBillKeys = SearchIniConfig.getIniValue("AttachIndex", "Bill");
        // The split does not trim, so a setting of "a, b" yields " b", and docKey "b" would not
        // match; the match is exact and case-sensitive.
        String[] sts = indexedBillKeys.split(",");
        //判断传过来的单据类型是否在设置的范围内
        boolean result = Arrays.asList(sts).contains(docKey);
        if(result) {
            List<String> paradist = new ArrayList<String>();
            if(!"".equals(attachments)) {
                // The regex "\\\\" matches one backslash, so "dir\sub\f.txt" becomes
                // "dir/sub/f.txt".
                paradist.add(attachments.replaceAll("\\\\", "/"));
                IAttachmentMgr isf = Factories.createAttachmentMgr(null);
                // When no attachment manager is created, the attachment is skipped silently and
                // true is still returned.
                if (isf != null) {
                    isf.invokeAddAttachments(env, docoid, docKey, null, paradist, overwrite, AttachmentFlag.INDEP, indexMap);
                }//增加Attachment
            }
        }
        return Boolean.valueOf(true);
    }
}
