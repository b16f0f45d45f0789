/*
 * Exposes seven workflow-related functions to callers that invoke them by name. Each function is
 * registered under a lowercase name in a sorted map. `eval` lowercases the requested name, looks
 * up its inner implementation and forwards the context and parameters unchanged. Several functions
 * build an `MWorkflowExecContext` from the bill context before calling the workflow services. The
 * engine-parameter load and save functions share one XML file: load turns each `WFEngineParameter`
 * element into a column of a single-row rowset, and save copies that row's values back into the
 * elements' `Value` attributes and rewrites the file.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.mid.IMidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.engine.action.TriggerEvent;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;
import java.util.TreeMap;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MidWorkflowFunction implements IMidFunction {
    private static final long serialVersionUID = 1L;

    public MidWorkflowFunction() {

        // Field initializers run before the constructor body, so `mapFuncImpl` already exists here
        // even though it is declared below `init`.
        this.init();
    }

    private class QueryWorkItemListImpl implements IMidFunctionImpl {
        private static final long serialVersionUID = 1L;

        @Override
        public Object eval(MBillContext mid, String f, Object[] paras) throws Throwable {
            BKRowSet rowSet = null;

            // The query is scoped to the operator of the current environment, not to one passed in
            // by the caller.
            int operatorID = mid.getEnv().getOperatorID();
            // The state filter is required, so an empty parameter array fails here.
            String stateFilter = VariantConvertor.toString(paras[0]);
            String filter = null;

            // The second parameter is optional, and without it the filter passed on stays null.
            if (paras.length > 1) {
                filter = VariantConvertor.toString(paras[1]);
            }

            MWorkflowExecContext workflowExecContext = new MWorkflowExecContext(mid, true);
            rowSet = WorkItemHelper.queryWorkItemList(workflowExecContext, operatorID, stateFilter, filter);

            return rowSet;
        }
    }

    private class ActiveWorkflowInstanceImpl implements IMidFunctionImpl {
        private static final long serialVersionUID = 1L;

        @Override
        public Object eval(MBillContext mid, String f, Object[] paras) throws Throwable {
            BillDocument doc = mid.getBillDoc();
            return doc.getAttachedWorkflowInstance();
        }
    }

    private class QueryWorkflowListImpl implements IMidFunctionImpl {
        private static final long serialVersionUID = 1L;

        @Override
        public Object eval(MBillContext mid, String f, Object[] paras) throws Throwable {
            String filter = "";
            // Without parameters the definition list is queried with an empty filter and
            // `deployOnly` false.
            Boolean deployOnly = false;

            if (paras.length > 0) {
                filter = VariantConvertor.toString(paras[0]);
            }
            if (paras.length > 1) {
                deployOnly = VariantConvertor.toBool(paras[1]);
            }

            BKRowSet rowSet = BPMConfigUtil.QueryWorkflowDefList(deployOnly, mid, filter);

            return rowSet;
        }
    }

    private class LoadWFEngineParameterImpl implements IMidFunctionImpl {
        private static final long serialVersionUID = 1L;

        @Override
        public Object eval(MBillContext mid, String f, Object[] paras) throws Throwable {
            IFileResolver resolver = mid.getBillMetaData().getFileResolver();
            InputStream is = resolver.getInputStream("Workflow/WorkflowEngineParameter.xml", 3);
            byte[] content = ByteUtil.getBytes(is);
            is.close();

            // The file bytes are decoded as UTF-8 before parsing, and the save function writes
            // them back with the same encoding.
            Document doc = DocumentHelper.parseText(new String(content, "UTF-8"));
            Element root = doc.getRootElement();

            List<?> list = root.elements("WFEngineParameter");

            // 定义ResultSet，返回RowSet
            Object[][] vFieldDefSet = new Object[list.size()][4];
            // Each element's `Key` attribute becomes one column name, and the other three
            // definition entries are the same for every column.
            for (int i = 0; i < list.size(); i++) {
                vFieldDefSet[i][0] = ((Element) list.get(i)).attributeValue("Key");
                vFieldDefSet[i][1] = 12;
                vFieldDefSet[i][2] = 255;
                vFieldDefSet[i][3] = null;
            }

            BKRowSet rowSet = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);
            // Only one row is inserted, and the loop below fills each column of that row. For
            // example, elements with keys A and B yield columns A and B holding their `Value`
            // attributes.
            rowSet.bkInsertRow();

            for (int i = 0; i < list.size(); i++) {
                Element ele = (Element) list.get(i);
                rowSet.bkUpdateString(ele.attributeValue("Key"), ele.attributeValue("Value"));
            }

            return rowSet;
        }
    }

    private class SaveWFEngineParameterImpl implements IMidFunctionImpl {
        private static final long serialVersionUID = 1L;

        @Override
        public Object eval(MBillContext mid, String f, Object[] paras) throws Throwable {

            BillDocument billDocument = mid.getBillDoc();

            BKRowSet rowSet = null;
            // Takes the first non-null rowset of the bill document. If every slot is null, the
            // file is left untouched and the function still returns true.
            for (int i = 0; i < billDocument.getVRst().length; i++) {
                rowSet = billDocument.getRst(i);
                if (rowSet != null) {
                    break;
                }
            }

            if (rowSet != null) {
                // 读取并加载WorkflowEngineParameter
                IFileResolver resolver = mid.getBillMetaData().getFileResolver();
                InputStream is = resolver.getInputStream("Workflow/WorkflowEngineParameter.xml", 3);
                byte[] content = ByteUtil.getBytes(is);
                is.close();

                Document doc = DocumentHelper.parseText(new String(content, "UTF-8"));
                Element root = doc.getRootElement();

                List<?> list = root.elements("WFEngineParameter");

                // Values are read from the first row only, and each element pulls the column named
                // by its own `Key`.
                rowSet.bkFirst();
                for (int i = 0; i < list.size(); i++) {
                    Element ele = (Element) list.get(i);
                    Attribute attr = ele.attribute("Value");
                    attr.setValue(rowSet.bkGetString(ele.attributeValue("Key")));
                }

                // The whole document is serialized and written back to the path it was read from.
                StringWriter sw = new StringWriter();
                doc.write(sw);
                resolver.write("Workflow/WorkflowEngineParameter.xml", sw.toString().getBytes("UTF-8"), 3);

            }
            return true;

        }
    }

    private class QueryWorkflowEntryListImpl implements IMidFunctionImpl {
        private static final long serialVersionUID = 1L;

        @Override
        public Object eval(MBillContext mid, String f, Object[] paras) throws Throwable {

            BKRowSet rowSet = BPMConfigUtil.QueryWorkflowEntryInfoList(mid);

            return rowSet;
        }
    }

    private class WfTriggerEventImpl implements IMidFunctionImpl {
        private static final long serialVersionUID = 1L;

        @Override
        public Object eval(MBillContext mid, String f, Object[] paras) throws Throwable {
            // The first parameter is the work item ID. It is used to fetch the item, which is
            // wrapped in a trigger event and handed to the container manager with the same
            // execution context.
            int workitemID = VariantConvertor.toInt(paras[0]);

            MWorkflowExecContext workflowExecContext = new MWorkflowExecContext(mid, true);
            WorkItem workItem = WorkItemHelper.downloadWorkItem(workflowExecContext, workitemID);

            TriggerEvent triggerEvent = new TriggerEvent(workItem);
            ContainerManager.getContainerManager().serviceEnter(triggerEvent, workflowExecContext);

            return true;
        }
    }

    private void init() {
        // Every key is lowercase because `eval` lowercases the requested name before the lookup.
        mapFuncImpl.put("wftriggerevent", new WfTriggerEventImpl());
        mapFuncImpl.put("queryworkflowentrylist", new QueryWorkflowEntryListImpl());
        mapFuncImpl.put("queryworkflowlist", new QueryWorkflowListImpl());
        mapFuncImpl.put("activeworkflowinstance", new ActiveWorkflowInstanceImpl());
        mapFuncImpl.put("queryworkitemlist", new QueryWorkItemListImpl());
        mapFuncImpl.put("loadwfengineparameter", new LoadWFEngineParameterImpl());
        mapFuncImpl.put("savewfengineparameter", new SaveWFEngineParameterImpl());
    }

    /**
     * A `TreeMap` keeps the names sorted, so `getNames` returns them in ascending order.
     */
    private TreeMap<String, IMidFunctionImpl> mapFuncImpl = new TreeMap<String, IMidFunctionImpl>();

    @Override
    public Object eval(MBillContext mid, String f, Object[] paras) throws Throwable {
        // Lowercasing makes function names case-insensitive. For example, both "WfTriggerEvent"
        // and "wftriggerevent" reach the same implementation.
        f = f.toLowerCase();

        IMidFunctionImpl impl = mapFuncImpl.get(f);
        if (impl == null) {
            throw new RuntimeException("unkown function:" + f);
        }

        return impl.eval(mid, f, paras);
    }

    @Override
    public String[] getNames() {
        return mapFuncImpl.keySet().toArray(new String[0]);
    }
}
