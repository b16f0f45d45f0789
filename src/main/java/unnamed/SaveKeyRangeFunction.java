/*
 * Designer formula function that saves a start and end value, given as pars[0] and pars[1], into
 * YIGODesigner.properties. The key is derived from the config URL, and the same values are applied
 * to BillKey2ID. It returns true even when reading or writing the file fails.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public final class SaveKeyRangeFunction implements IUIFunctionImpl {

	private SaveKeyRangeFunction(DesignerFormula f) {

	}

	public SaveKeyRangeFunction(DesignerFormula f, byte tag) {
		this(f);
	}

	@Override
	public final Object eval(BillViewer viewer, String args, Object[] pars) {

		String configURL = BillDesignSetting.getResolverByConfigName("").getConfigURL();
		// Colons are removed and backslashes and slashes become dots: "C:\cfg/app" becomes
		// "C\cfg/app", then "C.cfg/app", then "C.cfg.app".
		String key1 = configURL.replaceAll(":", "");
		String key2 = key1.replaceAll("\\\\", ".");
		String key3 = key2.replaceAll("/", ".");

		String settingsFile = DesignerUtil.getAppPath() + "/YIGODesigner.properties";
		FileInputStream dslog = null;
		FileOutputStream newslog = null;

		// A missing file is reported and the function goes on with empty properties; the store
		// below then writes a new file.
		try {
			dslog = new FileInputStream(FilePathIngoreCase.getPath(settingsFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Properties newvProperties = new Properties();
			if( dslog!=null) {
				newvProperties.load( dslog);
				dslog.close();
			}

			setPropertyValue(newvProperties,key3 + ".StartValue",  VariantConvertor.toString(pars[0]));
			setPropertyValue(newvProperties,key3 + ".EndValue",  VariantConvertor.toString(pars[1]));

			// The file is rewritten in full with every loaded property plus the two updated keys.
			newslog = new FileOutputStream(FilePathIngoreCase.getPath(settingsFile));
			newvProperties.store(newslog, "History");
			newslog.close();

			// Reached only if the file was written, so an I/O failure leaves BillKey2ID unchanged.
			BillKey2ID.setStartValue(VariantConvertor.toInt(pars[0]));
			BillKey2ID.setEndValue(VariantConvertor.toInt(pars[1]));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Either branch leaves the value stored under the key and replaces any earlier entry.
	 */
	private static void setPropertyValue(Properties p,String key,  String value)
	{

		if (p.contains(key))
		{
			p.setProperty(key, value);
		}
		else
		{
			p.put(key, value);
		}
	}

}
