/*
 * Static helpers for data sources. createEnv builds an Env from a string through EnvUtil.
 * RetrieveDSNList returns an XML list of data sources, taken from a configured login center when
 * one is present and otherwise built from four comma-separated server properties.
 * GetCorpInfoFromDSN runs SysDSNInitDatabase, reads the corporations visible to the caller's role,
 * and serializes them as a Corps XML document. Both list methods call
 * LicenseChecker10.checkLicense first.
 */
package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.ILoginCenter;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.LicenseChecker10;

/**
 * 数据连接(静态类)。
 */
public class SysDSN {

    /**
     * 创建Env。
     * 
     * @param sEnvStr
     * @return Env对象
     */
    public static Env createEnv(String sEnvStr) {
        return EnvUtil.createEnv(sEnvStr);
    }

    /**
     * 获取数据源列表。
     * 
     * @param context
     * @return 数据源列表的XML字符串。
     */
    public static String RetrieveDSNList(MBillContext context) {
    	LicenseChecker10.checkLicense(context);
        ILoginCenter loginCenter = EnvUtil.getLoginCenter();
        // A registered login center supplies the whole list, and the properties below are then not
        // read.
        if (loginCenter != null) {
            return loginCenter.retrieveDSNList(context);
        }
        String sDSNServerList = SPM
                .getProperties("server.dsn.name");
        String sDSNServerDBTypeList = SPM
                .getProperties("server.dsn.dbtype");
        String sDSNServerDefaultList = SPM
                .getProperties("server.dsn.default");
        String sDSNServerDescriptionList = SPM
                .getProperties("server.dsn.description");

        // The four lists are matched by position. Missing descriptions and defaults fall back to
        // fixed values, but dbTypes needs an entry for every name, or the loop throws
        // ArrayIndexOutOfBoundsException. For example, with names "A,B", types "X,Y" and defaults
        // "0", B gets Default="1".
        String descriptions[] = StringUtil.split(sDSNServerDescriptionList,
                ",");
        String dsnList[] = StringUtil.split(sDSNServerList, ",");
        String dbTypes[] = StringUtil.split(sDSNServerDBTypeList, ",");
        String defaults[] = StringUtil.split(sDSNServerDefaultList, ",");

        String temp = "<root>";
        for (int i = 0; i < dsnList.length; i++) {
            String description = (descriptions.length <= i) ? "YIGO"
                    : descriptions[i];
            String default1 = (defaults.length <= i) ? "1" : defaults[i];
            temp = temp + "<DSN Description=\"" + description + "\" Default=\""
                    + default1 + "\" DBType=\"" + dbTypes[i] + "\">DSN="
                    + dsnList[i] + "</DSN>";
        }
        temp = temp + "</root>";
        DebugUtil.debug(">dsnlist:" + temp);
        return temp;
    }

    /**
     * 获取公司信息。
     * 
     * @param context
     * @return 公司信息的XML字符串。
     * @throws Throwable
     */
    public static String GetCorpInfoFromDSN(MBillContext context)
            throws Throwable {
    	LicenseChecker10.checkLicense(context);
        DBManager dbMgr = context.getDBM();

        // Only corporations with ID above 0, STATUS 0 or 1 and ISACCOUNT 'Y' are listed, sorted by
        // name.
        String sql = "SELECT NAME, FOREIGNNAME, ID FROM GP_CORPORATION "
                + " WHERE ID>0 AND STATUS IN (0, 1) AND ISACCOUNT = 'Y'";
        // A non-blank role-rights expression for CORPORATION is appended as an extra AND
        // condition, narrowing the list to what the caller may see.
        String role = context.getRoleRights("CORPORATION", true);
        if (!StringUtil.isBlankOrNull(role)) {
            sql += " and (" + role + ")";
        }
        sql = sql + " ORDER BY NAME";
        DocumentBuilderFactory docFactory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder docBuilder;
        try {
            docBuilder = docFactory.newDocumentBuilder();
        } catch (ParserConfigurationException ex1) {

            throw ex1;
        }

        Document doc = docBuilder.newDocument();
        Element rootElement = doc.createElement("Corps");
        doc.appendChild(rootElement);
        SysDSNInitDatabase.Instance.runInitDatabase(context);
        BKRowSet brs = dbMgr.getResultSet(sql);
        // Each row becomes a Corp element with Name, ForeignName and ID attributes, in the query's
        // name order.
        while (brs.bkNext()) {
            Element child = doc.createElement("Corp");
            rootElement.appendChild(child);
            child.setAttribute("Name", brs.bkGetString("NAME"));
            child.setAttribute("ForeignName", brs.bkGetString("FOREIGNNAME"));
            child.setAttribute("ID", brs.bkGetString("ID"));
        }
        TransformerFactory transformerFactory;
        Transformer transformer;
        ByteArrayOutputStream baos = null;
        try {
            transformerFactory = TransformerFactory.newInstance();
            transformer = transformerFactory.newTransformer();
        } catch (TransformerConfigurationException ex) {
            throw ex;
        } catch (TransformerFactoryConfigurationError ex) {
            throw ex;
        }
        try {
            baos = new ByteArrayOutputStream();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(baos);

            // The default transformer copies the DOM unchanged into the byte buffer.
            transformer.transform(source, result);
        } catch (TransformerException ex) {
            throw ex;
        } finally {
            CloseUtil.close(baos);
        }

        // Reading the buffer after CloseUtil.close works because closing a ByteArrayOutputStream
        // has no effect. The bytes are decoded as UTF-8, which is the transformer's default output
        // encoding.
        return new String(baos.toByteArray(), "UTF-8");
    }
}
