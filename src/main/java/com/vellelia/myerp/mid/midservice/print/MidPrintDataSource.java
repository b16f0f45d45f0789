/*
 * Feeds a print run with the values of one loaded bill document. Field keys are read directly from
 * the document, and formulas are evaluated by the context's mid expression evaluator. Page, row
 * and column arguments are ignored, so every call reflects the document's current state. Detail,
 * expansion, image, chart and WYSIWYG queries return null or false, and the configuration path is
 * the same root that MidDirectPrint uses.
 */
package com.vellelia.myerp.mid.midservice.print;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.print2.util.CellDataDefInfo;
import com.vellelia.myerp.print2.util.IReportDataSource;
import com.vellelia.myerp.print2.util.OutsideCellStorage;
import com.vellelia.myerp.print2.util.PrintDetailData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MidPrintDataSource implements IReportDataSource
{
    /**
     * Supplies the mid expression evaluator for the formula methods.
     */
    private MBillContext _context        = null;

    /**
     * Holds the bill that MidDirectPrint has already loaded; this class only reads from it.
     */
    private BillDocument _billDocument = null;

    public MidPrintDataSource(MBillContext context, BillDocument doc)
    {
        _context = context;

        _billDocument = doc;
    }

    @Override
    public Boolean evalInterfaceFormula(String exp, String des, int page, int dataRow)
    {
        try
        {
            // The exp and des arguments go straight to the evaluator; page and dataRow play no
            // part.
            return _context.getMidExp().evaluateBoolean(exp, des);
        }
        catch (Throwable e)
        {
            // Any evaluation error is printed, and the method then returns false, so a failing
            // formula acts like a false condition.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public InputStream getChartByKey(String key, int width, int height)
    {
        return null;
    }

    @Override
    public PrintDetailData getDetailFieldValue(List<CellDataDefInfo> ls, String accord, boolean isPrintTotalRows) throws Throwable
    {
        return null;
    }

    @Override
    public List<String> getExpandField(String src, String tar) throws Throwable
    {
        return null;
    }

    @Override
    public List<String> getExpandField(String formula) throws Throwable
    {
        return null;
    }

    @Override
    public List<String> getExpandFieldTitle(String src, String tar) throws Throwable
    {
        return null;
    }

    @Override
    public List<String> getExpandFieldTitle(String formula) throws Throwable
    {
        return null;
    }

    @Override
    public ArrayList<String> getExpandSrcFlds()
    {
        return null;
    }

    @Override
    public ArrayList<String> getExpandTarFlds()
    {
        return null;
    }

    @Override
    public InputStream getImageByFormula(String formula, String filename)
    {
        return null;
    }

    @Override
    public InputStream getImageByPath(String path, String fileName)
    {
        return null;
    }

    @Override
    public String getInterfaceFieldNameByFormula(String exp, String des, int page, int dataRow)
    {
        // The empty string is kept as the result when evaluation throws.
        String value = "";
        try
        {
            value = _context.getMidExp().evaluateString(exp, des);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return value;
    }

    @Override
    public String getInterfaceFieldValue(String key, int page, int dataRow)
    {
        Object value = null;

        try
        {
            // The key is looked up on the document as a whole; page and dataRow are not used to
            // pick a row.
            value = _billDocument.GetFieldValueByKey(key);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        // A null value and a read error both end up returning "".
        if (value != null)
        {
            // Non-null values of any type are turned into text by VariantConvertor.
            return VariantConvertor.toString(value);
        }

        return "";
    }

    @Override
    public String getInterfaceFormulaValue2(String exp, String des, int rowIndex, int columnIndex)
    {
        return null;
    }

    @Override
    public boolean getWYSIWYGCellInfo(int tableAreaType, int rowIndex, int columnIndex, int dimRowIndex, int dimColumnIndex, OutsideCellStorage cell) throws Throwable
    {
        return false;
    }

    @Override
    public boolean getWYSIWYGInfo(String formula, RefParameter<Integer> gridIndex, ArrayList<Integer> arrRowIndex, ArrayList<Integer> arrColIndex) throws Throwable
    {
        return false;
    }

    @Override
    public boolean isCellVisible(String visible)
    {
        // Returns false for every visibility expression it is given.
        return false;
    }

    @Override
    public boolean isExpand()
    {
        return false;
    }

    @Override
    public void resetRow(int rowIndex)
    {
    }

    @Override
    public void setPrintFieldKey(String fieldKey)
    {
    }

    @Override
    public String getConfigPath(Env env)
    {
        // The Env argument is ignored, and the path is the global configuration root.
        return SPM.getConfigPath("");
    }

    @Override
    public Object getInterfaceFieldObjectByFormula(String exp, String des, int page, int dataRow) 
    {
        return null;
    }
}
