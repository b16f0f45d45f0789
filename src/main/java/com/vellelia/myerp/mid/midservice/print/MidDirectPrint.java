/*
 * Prints one bill without showing a dialog. It loads the bill by ID into a new document on the
 * shared context, reads the print modes from the configuration XML, and falls back to the default
 * template when none was set. It then runs the Jasper pre-print and print through a
 * MidPrintDataSource. The same object is also the file resolver handed to the print engine, which
 * opens template files from the SCM Print configuration folder. Call setMetaKey and setBillID, and
 * optionally setTemplatePath, before doPrint.
 */
package com.vellelia.myerp.mid.midservice.print;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.print.BillPrintModes;
import com.vellelia.myerp.billmeta.print.PrintMode;
import com.vellelia.myerp.billmeta.print.PrintModeItem;
import com.vellelia.myerp.billmeta.print.PrintModes;
import com.vellelia.myerp.billmeta.print.XMLPropertyBagPrint;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.BillMidLib.IMapContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.midservice.IMidService;
import com.vellelia.myerp.print2.util.Print;
import com.vellelia.myerp.print2.util.PrintInfo;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import net.sf.jasperreports.engine.JasperPrint;

public class MidDirectPrint implements IFileResolver, IMidService
{
    /**
     * Cast from the IMapContext given to the constructor, and shared with the data source that
     * doPrint creates.
     */
    private MBillContext _context = null;

    /**
     * A new document is built on every doPrint call and also registered on the context.
     */
    private BillDocument _billDocument = null;

    private String       _metaKey      = null;
    /**
     * Defaults to -1, so without setBillID the filter becomes "BillID=-1".
     */
    private int          _billID       = -1;
    /**
     * Once doPrint fills this from the default print mode, the value stays for later doPrint calls
     * on the same object.
     */
    private String       _templatePath = null;
    private String       _configPath   = null;

    public MidDirectPrint(IMapContext context)
    {
        // Throws ClassCastException if the context passed in is not an MBillContext.
        _context = (MBillContext) context;
        // The configuration root is resolved once here and used by both doPrint and
        // getInputStream.
        _configPath = SPM.getConfigPath("");
    }

    /**
     * 设置业务实体Key
     * 
     * @param metaKey
     */
    public void setMetaKey(String metaKey)
    {
        this._metaKey = metaKey;
    }

    /**
     * 设置单据ID
     * 
     * @param billID
     */
    public void setBillID(int billID)
    {
        this._billID = billID;
    }

    /**
     * 设置打印模板路径
     * 
     * @param templatePath
     */
    public void setTemplatePath(String templatePath)
    {
        this._templatePath = templatePath;
    }

    /**
     * 执行打印动作
     * 
     * @throws Throwable
     */
    public void doPrint() throws Throwable
    {
        BillMetaData billMetaData = _context.getBillMetaData();
        // The meta key picks the wrapper table, and the document is built on that table's linked
        // table.
        BillMetaTable wrapperMetaTable = billMetaData.MetaTables.Item(this._metaKey);
        Env env = _context.getEnv();
        _billDocument = new BillDocument(env, wrapperMetaTable.getLinkedTable());

        // For example, bill ID 42 gives the filter "BillID=42", which is applied to table index 0.
        String filter = "BillID=" + _billID;
        _billDocument.setTableFilter(0, filter);

        // The document is set on the context before loading, and the data source later evaluates
        // expressions through this same context.
        this._context.setBillDoc(_billDocument);

        MBillDoc.loadObject(this._context, _billDocument);

        //直接对接打印
        Print print = new Print();
        PrintInfo printInfo = print.getPrintInfo();
        printInfo.setFillEmptyPrint(false); // 空行填充
        printInfo.setInvisibleAsEmpty(true); // 隐藏数据按空值处理
        printInfo.setAlertFillEmpty(false); // 空值/隐藏数据
        printInfo.setProbation(false); // 试用版标志

        BillPrintModes modes = new BillPrintModes();
        // Resolves to <config root>/Module/SCM/Print/BillPrintMode.xml.
        String fileName = _configPath + File.separatorChar + "Module" + File.separatorChar + "SCM" + File.separatorChar + "Print" + File.separatorChar + "BillPrintMode.xml";

        XMLPropertyBagPrint.readLocalPrintProperties(fileName, modes, 0);
        PrintModes defaultModes = modes.getDefaultModes();
        // A null or empty path both count as unset.
        if (this._templatePath == null || this._templatePath.isEmpty())
        {
            // 未指定模板路径时，取默认打印模式的模板文件
            PrintMode mode = defaultModes.Item(this._metaKey);
            // Uses the mode registered under the meta key, takes its default item, and makes that
            // item's File the template path.
            PrintModeItem item = mode.Item(mode.getDefaultKey());
            this._templatePath = item.File;
        }

        MidPrintDataSource dataSource = new MidPrintDataSource(_context, _billDocument);
        // This object is passed in the resolver position, so template file names are resolved
        // through getInputStream below.
        JasperPrint jasperPrint = print.prePrint(env, dataSource, this, null, this._templatePath, null, null);
        // Printing is silent, with no parent component.
        print.setShowDlg(false);
        Component printNameString = null;
        print.print(jasperPrint, printNameString);
    }

    @Override
    public boolean delete(String strFileName, int type)
    {
        return false;
    }

    @Override
    public InputStream getInputStream(String strFileName, int type) throws Throwable
    {
        // The file name is taken relative to the same Print folder as the mode XML; a missing file
        // makes FileInputStream throw out of this method.
        String filePath = _configPath + File.separatorChar + "Module" + File.separatorChar + "SCM" + File.separatorChar + "Print" + File.separatorChar + strFileName;

        return new FileInputStream(new File(filePath));
    }

    @Override
    public void setIgnoreException(boolean ignoreException)
    {

    }

    @Override
    public boolean write(String strFileName, byte[] data, int type) throws Throwable
    {
        // Returns false and writes nothing.
        return false;
    }

    @Override
    public String getMapPath(String strFileName)
    {
        return null;
    }

    @Override
    public String getModulePath(String strFileName)
    {
        return null;
    }
}
