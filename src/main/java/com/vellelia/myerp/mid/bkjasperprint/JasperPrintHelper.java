/*
 * Turns a report design file into a filled, serialized JasperPrint. The file is resolved under an
 * optional named config root, then loaded as a JasperDesign and compiled. It is filled with
 * parameters decoded from a serialized string and with rows from a BKRowSet, and the saved print
 * comes back as bytes. The row set is wrapped in BKDataSource, which rewinds it, so the fill
 * starts from its first row whatever its cursor position was.
 */
package com.vellelia.myerp.mid.bkjasperprint;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.XStreamUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.util.JRSaver;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

public class JasperPrintHelper {

	/**
	 * 获得由设计器产生的Jrprint. 例:dev/system/common/schm/Jasperprint/Center/中心单.jrprint
	 * **/
	public static byte[] GetJasperPrintByName(MBillContext context,
			String fileName, String sParameter, BKRowSet rst, String configName)
			throws Throwable {
		byte[] bytes = null;
		Map<Object, Object> map = null;

		// configPath stays empty when configName is blank or no additional config map exists;
		// otherwise it is whatever the map holds for that name.
		String configPath = "";
		HashMap<String, String> additionalConfigMap = SPM
				.getAdditionalConfigMap();
		if (additionalConfigMap != null && !StringUtil.isBlankOrNull(configName)) {
			configPath = additionalConfigMap.get(configName);
		}

		// 判断文件是否存在
		File file = SysFileBank.getFile(fileName, configPath);
		if (!file.exists()) {
			throw new RuntimeException("Jasper打印模板[" + fileName + "] 不存在。");
		}

		// JasperDesign 比 jasperReport 能读取更多的属性
		JasperDesign jd = JRXmlLoader.load(file);
		// A blank parameter string, or one that does not decode, falls back to an empty map, so
		// the fill still runs with no parameters passed in.
		if (StringUtil.isBlankOrNull(sParameter)) {
			map = new HashMap<Object, Object>();
		} else {
			try {
				map = (Map<Object, Object>) XStreamUtil.fromXStream(sParameter);
			} catch (Throwable e) {
				DebugUtil
						.error("JasperPrintHelper 参数[" + sParameter + "],转换Map对象时出错。");
				map = new HashMap<Object, Object>();
			}
		}
		// 编译
		JasperReport jr = JasperCompileManager.compileReport(jd);
		JasperPrint jp = JasperFillManager.fillReport(jr, map,
				new BKDataSource(rst));

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bout);
		try {
			// The print is written through the ObjectOutputStream into memory, and the byte array
			// is taken inside the try, before either stream is closed.
			JRSaver.saveObject(jp, out);
			bytes = bout.toByteArray();
		} finally {
			if (bout != null) {
				bout.close();
			}
			if (out != null) {
				out.close();
			}
		}

		return bytes;
	}

}
