package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.common.JasperUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;

import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;

/**
 * Package-private static wrappers. They resolve report definitions through BKMSysBase and pass the
 * result to JasperUtil.
 */
class JasperReportManager {

	/**
	 * 根据jd生成JasperReport
	 * 
	 * @param jd
	 * @return JasperReport对象
	 * @throws JRException
	 */
	public static JasperReport createJasperReport(JasperDesign jd) throws JRException {
		return JasperUtil.getJasperReport(jd);

	}

	/**
	 * 根据配置文件名，获取打印项配置，生成JasperPrint
	 * 
	 * @param fileName
	 * @param sFilter
	 * @param sPara
	 * @param configName
	 * @return 根据配置文件生成的JasperPrint对象
	 * @throws JRException
	 */
	public static JasperPrint getJasperPrint(Env _env, String fileName, String sFilter, String sPara, String configName)
			throws JRException {

		// The filter and parameter strings are passed through unchanged to the lookup by
		// configuration name.
		return JasperUtil.getJasperPrint(BKMSysBase.getJasperPrintByName(fileName, sFilter, sPara, configName, _env));
	}

	/**
	 * 根据jrxml名生成JasperReport对象
	 * 
	 * @param fileName
	 * @return JasperReport
	 * @throws JRException
	 */
	public static JasperReport createJasperReport(String fileName) throws JRException {
		// Resolves the report with the global environment instead of a caller's Env, so no session
		// is needed.
		return JasperUtil.getJasperReport(BKMSysBase.getJasperReportByName(fileName, App.getGlobalEnv()));
	}

	/**
	 * 根据jrxml名，配置件名，参数，数据生成JasperPrint
	 * 
	 * @param jrxml
	 * @param paramap
	 * @param configName
	 * @param rst
	 * @return JasperPrint
	 */
	public static JasperPrint getJasperPrint(Env _env, String jrxml, Map<Object, Object> paramap, String configName,
			BKRowSet rst) {
		return JasperUtil.getJasperPrint(BKMSysBase.getJasperPrint(jrxml, paramap, rst, configName, _env));
	}
}
