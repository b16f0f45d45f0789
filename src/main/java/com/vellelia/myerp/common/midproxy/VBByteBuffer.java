package com.vellelia.myerp.common.midproxy;

import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.datatype.BKVariant;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

/**
 * Growable little-endian (VB style) byte buffer for the middle tier protocol. Strings and byte
 * arrays are written as an int length (-1 for null) followed by the bytes; values written with
 * {@link #writeValue} carry a leading int type code (the FunctionPara codes) so that
 * {@link #readValue} can rebuild them.
 */
public class VBByteBuffer {

	public ByteBuffer byteBuffer;

	/** Number of valid bytes: the highest position written, or the length of the wrapped data. */
	private int size;

	public VBByteBuffer() {
		byteBuffer = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
		size = 0;
	}

	public VBByteBuffer(byte[] bytes) {
		byteBuffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		size = bytes.length;
	}

	private void ensure(int n) {
		if (byteBuffer.capacity() - byteBuffer.position() >= n) {
			return;
		}
		int cap = Math.max(byteBuffer.capacity() * 2, byteBuffer.position() + n);
		ByteBuffer nb = ByteBuffer.allocate(cap).order(ByteOrder.LITTLE_ENDIAN);
		int pos = byteBuffer.position();
		nb.put(byteBuffer.array(), 0, size);
		nb.position(pos);
		byteBuffer = nb;
	}

	private void written() {
		if (byteBuffer.position() > size) {
			size = byteBuffer.position();
		}
	}

	public void setPosition(int pos) {
		byteBuffer.position(pos);
	}

	/** The valid bytes as a new array. */
	public byte[] array() {
		return Arrays.copyOf(byteBuffer.array(), size);
	}

	public void putByte(byte b) {
		ensure(1);
		byteBuffer.put(b);
		written();
	}

	public void putBoolean(boolean b) {
		putByte((byte) (b ? 1 : 0));
	}

	public void putInt(int i) {
		ensure(4);
		byteBuffer.putInt(i);
		written();
	}

	public void putLong(long l) {
		ensure(8);
		byteBuffer.putLong(l);
		written();
	}

	public void putDouble(double d) {
		ensure(8);
		byteBuffer.putDouble(d);
		written();
	}

	public void putBytes(byte[] bytes) {
		if (bytes == null) {
			putInt(-1);
			return;
		}
		putInt(bytes.length);
		ensure(bytes.length);
		byteBuffer.put(bytes);
		written();
	}

	public void putString(String s) {
		putBytes(s == null ? null : s.getBytes(StandardCharsets.UTF_8));
	}

	/** The next byte as an unsigned value 0..255. */
	public int getByte() {
		return byteBuffer.get() & 0xFF;
	}

	public boolean getBoolean() {
		return byteBuffer.get() != 0;
	}

	public int getInt() {
		return byteBuffer.getInt();
	}

	public long getLong() {
		return byteBuffer.getLong();
	}

	public double getDouble() {
		return byteBuffer.getDouble();
	}

	public byte[] getBytes() {
		int len = byteBuffer.getInt();
		if (len < 0) {
			return null;
		}
		byte[] bytes = new byte[len];
		byteBuffer.get(bytes);
		return bytes;
	}

	public String getString() {
		byte[] bytes = getBytes();
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * Writes a type code and the value. f is true when the server writes its reply; it is passed on
	 * to the elements of arrays and variants.
	 */
	public void writeValue(Object value, boolean f) throws Throwable {
		if (value == null) {
			putInt(FunctionPara.TYPE_NULL);
		} else if (value instanceof String) {
			putInt(FunctionPara.TYPE_STRING);
			putString((String) value);
		} else if (value instanceof Integer) {
			putInt(FunctionPara.TYPE_INTEGER);
			putInt((Integer) value);
		} else if (value instanceof Long) {
			putInt(FunctionPara.TYPE_LONG);
			putLong((Long) value);
		} else if (value instanceof Boolean) {
			putInt(FunctionPara.TYPE_BOOLEAN);
			putBoolean((Boolean) value);
		} else if (value instanceof Byte) {
			putInt(FunctionPara.TYPE_BYTE);
			putByte((Byte) value);
		} else if (value instanceof BigDecimal) {
			putInt(FunctionPara.TYPE_CURRENCY);
			putString(value.toString());
		} else if (value instanceof Timestamp) {
			putInt(FunctionPara.TYPE_TIMESTAMP);
			putLong(((Timestamp) value).getTime());
			putInt(((Timestamp) value).getNanos());
		} else if (value instanceof BKDate) {
			putInt(FunctionPara.TYPE_DATE);
			Date d = ((BKDate) value).getValue();
			putBoolean(d != null);
			if (d != null) {
				putLong(d.getTime());
			}
		} else if (value instanceof BKVariant) {
			putInt(FunctionPara.TYPE_VARIANT);
			writeValue(((BKVariant) value).getValue(), f);
		} else if (value instanceof BKRowSet) {
			putInt(FunctionPara.TYPE_BKROWSET);
			putBytes(toBytes(value));
		} else if (value instanceof IRefPara) {
			putInt(FunctionPara.TYPE_REFPARA);
			putBytes(((IRefPara) value).toBytes());
		} else if (value instanceof byte[]) {
			putInt(FunctionPara.TYPE_ARRAY + FunctionPara.TYPE_BYTE);
			putBytes((byte[]) value);
		} else if (value instanceof Object[]) {
			Object[] arr = (Object[]) value;
			putInt(FunctionPara.TYPE_ARRAY);
			putString(arr.getClass().getComponentType().getName());
			putInt(arr.length);
			for (Object o : arr) {
				writeValue(o, f);
			}
		} else {
			putInt(FunctionPara.TYPE_OBJECT);
			putBytes(toBytes(value));
		}
	}

	/**
	 * Reads a value written by {@link #writeValue}. A by-reference value (IRefPara) is parsed into
	 * oldValue when oldValue is one, so the caller's object receives the result. A
	 * non-null cls checks the type of the result.
	 */
	public Object readValue(Class<?> cls, Object oldValue) throws Throwable {
		Object ret;
		int type = getInt();
		switch (type) {
		case FunctionPara.TYPE_NULL:
			ret = null;
			break;
		case FunctionPara.TYPE_STRING:
			ret = getString();
			break;
		case FunctionPara.TYPE_INTEGER:
			ret = Integer.valueOf(getInt());
			break;
		case FunctionPara.TYPE_LONG:
			ret = Long.valueOf(getLong());
			break;
		case FunctionPara.TYPE_BOOLEAN:
			ret = Boolean.valueOf(getBoolean());
			break;
		case FunctionPara.TYPE_BYTE:
			ret = Byte.valueOf((byte) getByte());
			break;
		case FunctionPara.TYPE_CURRENCY:
			ret = new BigDecimal(getString());
			break;
		case FunctionPara.TYPE_TIMESTAMP: {
			Timestamp ts = new Timestamp(getLong());
			ts.setNanos(getInt());
			ret = ts;
			break;
		}
		case FunctionPara.TYPE_DATE:
			ret = getBoolean() ? new BKDate(new Date(getLong())) : new BKDate();
			break;
		case FunctionPara.TYPE_VARIANT:
			ret = new BKVariant(readValue(null, oldValue instanceof BKVariant ? ((BKVariant) oldValue).getValue() : null));
			break;
		case FunctionPara.TYPE_BKROWSET:
		case FunctionPara.TYPE_OBJECT:
			ret = fromBytes(getBytes());
			break;
		case FunctionPara.TYPE_REFPARA: {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(getBytes()));
			try {
				// The payload names the class meant for the receiver; the caller's own value takes the result.
				String className = in.readUTF();
				IRefPara ref = oldValue instanceof IRefPara ? (IRefPara) oldValue : Class
						.forName(className, false, Thread.currentThread().getContextClassLoader()).asSubclass(IRefPara.class)
						.getDeclaredConstructor().newInstance();
				ref.parse(in);
				ret = ref;
			} finally {
				in.close();
			}
			break;
		}
		case FunctionPara.TYPE_ARRAY + FunctionPara.TYPE_BYTE:
			ret = getBytes();
			break;
		case FunctionPara.TYPE_ARRAY: {
			Class<?> comp = Class.forName(getString(), false, Thread.currentThread().getContextClassLoader());
			int len = getInt();
			Object[] old = oldValue instanceof Object[] ? (Object[]) oldValue : null;
			Object arr = Array.newInstance(comp, len);
			for (int i = 0; i < len; i++) {
				Array.set(arr, i, readValue(null, old != null && i < old.length ? old[i] : null));
			}
			ret = arr;
			break;
		}
		default:
			throw new RuntimeException("中间层协议解析错误:type=" + type);
		}
		return cls == null ? ret : cls.cast(ret);
	}

	private static byte[] toBytes(Object value) throws Throwable {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream os = new ObjectOutputStream(baos);
		os.writeObject(value);
		os.flush();
		os.close();
		return baos.toByteArray();
	}

	private static Object fromBytes(byte[] bytes) throws Throwable {
		if (bytes == null) {
			return null;
		}
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
