/*
 * Class loader that defines a fixed set of BillMidLib class names from Base64 text resources and
 * passes every other name to MidInvokeFunction's own class loader. For a matched name, the text is
 * read from the resource named after the class plus ".c" next to MidInvokeFunction, then decoded
 * and defined.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.mid.BillMidLib.MURLClassLoader;
import com.vellelia.myerp.mid.BillMidLib.MidInvokeFunction;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;

import java.util.Base64;

public final class MidClassLoader extends MURLClassLoader {
	public MidClassLoader(MidInvokeFunction funcParam) {
	}
	
	private String packageName = "com.vellelia.myerp.mid.BillMidLib.";

	@Override
	public final Class loadClass(String name) throws ClassNotFoundException {
		// The names that match are the package prefix followed by MidFunction, by "1", or by one
		// lower-case letter from a to z, which makes 28 names in all.
		boolean find = false;
		
		if ((packageName + "MidFunction").equals(name)) {
			find = true;
		} else if ((packageName + "1").equals(name)) {
			find = true;
		} else {
			for (char c = 'a'; c <= 'z'; c ++) {
				if ((packageName + c).equals(name)) {
					find = true;
					break;
				}
			}
		}
		if (find) {
			DebugUtil.debug(">>findClass.1:" + name);
			byte[] data = readEncryptedClassBytes(name);
			Class c = defineClass(name, data, 0, data.length);
			if (c == null)
				throw new ClassFormatError();
			return c;
		}else {
			DebugUtil.debug(">>findClass.2:" + name);
			return MidInvokeFunction.class.getClassLoader().loadClass(name);
		}
	}

	private byte[] readEncryptedClassBytes(String classname) {
		byte[] data = null;
		try {
			ByteArrayOutputStream baos = FileUtil.getByteOutStream(MidInvokeFunction.class, classname + ".c");
			String encryptContent = new String(baos.toByteArray());
			if (encryptContent == null) {
				return null;
			}
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
			// so wrapped text decodes. Errors are logged, and null is returned.
			data = Base64.getMimeDecoder().decode(encryptContent);
		} catch (Throwable e) {
			DebugUtil.error(e);
		} finally {
			CloseUtil.close((Closeable) null);
		}
		return data;
	}

}
