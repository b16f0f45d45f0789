/*
 * Reads and writes bill metadata objects, dates, numbers, arrays and maps to Java object streams
 * using one shared layout: a boolean presence flag, followed by the payload only when the flag is
 * true. Each reader mirrors a writer, so it must be called at exactly the stream position where
 * the matching writer wrote, in the same order, or every later field is read misaligned. Metadata
 * children are constructed with their parent first and then fill themselves through readExternal.
 * Byte-array helpers wrap the same layout in ObjectOutputStream/ObjectInputStream, and several of
 * them rethrow IOExceptions through BKException.dealEx. A separate text format joins map entries
 * with char 127 and ends the string with "end".
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.KeyIngoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.exception.BKException;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Stateless holder of static helpers; its only field is the separator constant used by the string
 * map format.
 */
public class SerializeUtil {

	/**
	 * Consumes one presence flag. When it is true, this builds a collection owned by parent and
	 * lets it read its own payload; when it is false, it returns null and reads nothing more.
	 * Pairs with any writer here that emits the flag followed by writeExternal.
	 */
	public static BillMetaExpFormulaCollection readExpFormulas(ObjectInput in, XMLPropertyBagObject parent) throws IOException, ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaExpFormulaCollection ret = new BillMetaExpFormulaCollection(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}

	/**
	 * Same flag-then-payload read as readExpFormulas, building the data process collection under
	 * parent.
	 */
	public static BillMetaDataProcessCollection readDataProcesses(ObjectInput in, XMLPropertyBagObject parent) throws IOException, ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaDataProcessCollection ret = new BillMetaDataProcessCollection(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}

	/**
	 * Same flag-then-payload read, yielding null when the writer was given null.
	 */
	public static BillMetaWorkflowSetting readWorkflowSetting(ObjectInput in, XMLPropertyBagObject parent) throws IOException, ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaWorkflowSetting ret = new BillMetaWorkflowSetting(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}

	/**
	 * Same flag-then-payload read for the JS library object.
	 */
	public static BillMetaJSLib readJSLib(ObjectInput in, XMLPropertyBagObject parent) throws IOException, ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaJSLib ret = new BillMetaJSLib(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}

	public static BillMetaEstiCostCollection readEstiCosts(ObjectInput in, XMLPropertyBagObject parent) throws IOException, ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaEstiCostCollection ret = new BillMetaEstiCostCollection(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}	
	
	/**
	 * Same flag-then-payload read for the hook collection.
	 */
	public static BillMetaHookCollection readHooks(ObjectInput in, XMLPropertyBagObject parent) throws IOException, ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaHookCollection ret = new BillMetaHookCollection(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}
	
	public static BillMetaErrDescription readErrDescription(ObjectInput in, XMLPropertyBagObject parent) throws IOException, ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaErrDescription ret = new BillMetaErrDescription(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}
	
	/**
	 * Same flag-then-payload read, but the parent only has to be an XMLPropertyBagBaseObject, as
	 * in readFilters and readWhereClauses.
	 */
	public static BillMetaDimension readDimension(ObjectInput in, XMLPropertyBagBaseObject parent) throws IOException, ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaDimension ret = new BillMetaDimension(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}
	
	/**
	 * A null object writes just a single false flag. Java picks the more specific overloads below
	 * when the argument's static type matches them, and those overloads emit the same bytes as
	 * this one.
	 */
	public static void writeObject(ObjectOutput out, Externalizable obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			obj.writeExternal(out);
		}
	}

	/**
	 * Fills an existing object in place instead of creating one. When obj is null it returns
	 * before reading, so no flag is consumed. Otherwise a false flag leaves obj unchanged.
	 */
	public static void readObject(ObjectInput in, Externalizable obj) throws IOException, ClassNotFoundException {
		if (obj == null) return;
		boolean present = in.readBoolean();
		if (present) {
			obj.readExternal(in);
		}
	}
	
	/**
	 * Flag-then-payload read of the filter set, the counterpart of writeObject(ObjectOutput,
	 * BillMetaFilters).
	 */
	public static BillMetaFilters readFilters(ObjectInput in, XMLPropertyBagBaseObject parent) throws IOException,
			ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaFilters ret = new BillMetaFilters(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}
	
	/**
	 * Emits the same bytes as the Externalizable overload: the flag, then writeExternal when obj
	 * is non-null.
	 */
	public static void writeObject(ObjectOutput out, BillMetaFilters obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			obj.writeExternal(out);
		}
	}
	
	/**
	 * Counterpart of writeObject(ObjectOutput, BillMetaWhereClauses); a false flag gives null.
	 */
	public static BillMetaWhereClauses readWhereClauses(ObjectInput in, XMLPropertyBagBaseObject parent)
			throws IOException, ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaWhereClauses ret = new BillMetaWhereClauses(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}
	
	public static void writeObject(ObjectOutput out, BillMetaWhereClauses obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			obj.writeExternal(out);
		}
	}
	
	public static BillMetaMgtFieldCollection readMgtFields(ObjectInput in, XMLPropertyBagObject parent)
			throws IOException, ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaMgtFieldCollection ret = new BillMetaMgtFieldCollection(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}
	
	public static void writeObject(ObjectOutput out, BillMetaMgtFieldCollection obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			obj.writeExternal(out);
		}
	}
	
	/**
	 * Counterpart of writeObject(ObjectOutput, BillMetaBillMgtCollection).
	 */
	public static BillMetaBillMgtCollection readBillMgts(ObjectInput in, XMLPropertyBagObject parent)
			throws IOException, ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaBillMgtCollection ret = new BillMetaBillMgtCollection(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}
	
	public static void writeObject(ObjectOutput out, BillMetaBillMgtCollection obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			obj.writeExternal(out);
		}
	}	
	
	public static BillMetaWorkFlow readWorkFlow(ObjectInput in, XMLPropertyBagObject parent) throws IOException,
			ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaWorkFlow ret = new BillMetaWorkFlow(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}
	
	public static void writeObject(ObjectOutput out, BillMetaWorkFlow obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			obj.writeExternal(out);
		}
	}
	
	/**
	 * Behaves like the other readers even though it returns without an else: a false flag gives
	 * null.
	 */
	public static BillMetaFeedbackCollection readFeedbacks(ObjectInput in,XMLPropertyBagObject parent) 
		throws IOException, ClassNotFoundException {

		boolean present = in.readBoolean();
		if (present) {
			BillMetaFeedbackCollection ret = new BillMetaFeedbackCollection(parent);
			ret.readExternal(in);
			return ret;
		}
		return null;
	}
	
	public static void writeObject(ObjectOutput out, BillMetaFeedbackCollection obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			obj.writeExternal(out);
		}
	}

	public static BillMetaAscends readAscends(ObjectInput in, XMLPropertyBagObject parent) throws IOException,
			ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaAscends ret = new BillMetaAscends(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}
	
	public static void writeObject(ObjectOutput out, BillMetaAscends obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			obj.writeExternal(out);
		}
	}

	public static BillMetaTimerTasks readTimerTasks(ObjectInput in, XMLPropertyBagObject parent) throws IOException,
			ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaTimerTasks ret = new BillMetaTimerTasks(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}

	/**
	 * Flag-then-payload read of the dictionary layer collection under parent.
	 */
	public static BillMetaDictionaryLayerCollection readDictLayers(ObjectInput in, XMLPropertyBagObject parent) throws IOException,
			ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaDictionaryLayerCollection ret = new BillMetaDictionaryLayerCollection(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}
	
	public static void writeObject(ObjectOutput out, BillMetaTimerTasks obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			obj.writeExternal(out);
		}
	}

	public static BillMetaExtendCollection readExtends(ObjectInput in, XMLPropertyBagObject parent) throws IOException,
			ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BillMetaExtendCollection ret = new BillMetaExtendCollection(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}
	
	public static void writeObject(ObjectOutput out, BillMetaExtendCollection obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			obj.writeExternal(out);
		}
	}
	
	/**
	 * Rebuilds the value from the epoch-millisecond long written after the flag.
	 */
	public static java.sql.Timestamp readTimstamp(ObjectInput in) throws IOException {
		boolean present = in.readBoolean();
		if (present) {
			java.sql.Timestamp ret = new java.sql.Timestamp(in.readLong());
			return ret;
		} else
			return null;
	}

	public static void writeObject(ObjectOutput out, java.sql.Timestamp obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			// Timestamp.getTime carries milliseconds only, so precision below one millisecond is
			// lost: 12:00:00.123456789 is read back as 12:00:00.123.
			out.writeLong(obj.getTime());
		}
	}
	
	/**
	 * The Timestamp, java.sql.Date and java.util.Date writers all emit a flag plus a long, so this
	 * can read any of them. The result is always a java.sql.Date at that instant.
	 */
	public static java.sql.Date readDate(ObjectInput in) throws IOException {
		boolean present = in.readBoolean();
		if (present) {
			java.sql.Date ret = new java.sql.Date(in.readLong());
			return ret;
		} else
			return null;
	}
	
	/**
	 * Same flag-plus-long layout as readDate; only the type of the returned object differs.
	 */
	public static java.util.Date readJavaUtilDate(ObjectInput in)  throws IOException {
		boolean present = in.readBoolean();
		if (present) {
			java.util.Date ret = new java.util.Date(in.readLong());
			return ret;
		} else
			return null;
	}

	public static void writeObject(ObjectOutput out, java.sql.Date obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			out.writeLong(obj.getTime());
		}
	}
	
	public static void writeObject(ObjectOutput out, java.util.Date obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			out.writeLong(obj.getTime());
		}
	}

	/**
	 * Parses the text written by writeObject(ObjectOutput, BigDecimal). BigDecimal's string form
	 * keeps the scale, so 1.50 is read back as 1.50, not 1.5, and forms such as 1E+3 parse back
	 * unchanged.
	 */
	public static BigDecimal readBigDecimal(ObjectInput in) throws IOException {
		boolean present = in.readBoolean();
		if (present) {
			BigDecimal ret = new BigDecimal(in.readUTF());
			return ret;
		} else
			return null;
	}

	public static void writeObject(ObjectOutput out, BigDecimal obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			// writeUTF limits the encoded text to 65535 bytes.
			out.writeUTF(obj.toString());
		}
	}
	
	/**
	 * The layout is a flag, an int length, then that many ints. A length of 0 gives an empty
	 * array, while a false flag gives null. A negative length makes the allocation throw
	 * NegativeArraySizeException.
	 */
	public static Integer[] readIntegers(ObjectInput in) throws IOException  {
		boolean present = in.readBoolean();
		if (present) {
			int length = in.readInt();
			Integer[] ret = new Integer[length];
			for(int i=0; i<length; i++) {
				ret[i] = in.readInt();
			}
			return ret;
		} else
			return null;
	}

	public static void writeObject(ObjectOutput out, Integer[] obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			int length = obj.length;
			out.writeInt(length);
			for(int i=0; i < length; i++){
				// Each element is unboxed, so a null element throws NullPointerException after the
				// flag and the length have already been written.
				out.writeInt(obj[i]);
			}
		}
	}
	
	/**
	 * Same flag, length, elements layout as readIntegers, with one boolean per element.
	 */
	public static Boolean[] readBooleans(ObjectInput in) throws IOException  {
		boolean present = in.readBoolean();
		if (present) {
			int length = in.readInt();
			Boolean[] ret = new Boolean[length];
			for(int i=0; i<length; i++) {
				ret[i] = in.readBoolean();
			}
			return ret;
		} else
			return null;
	}

	public static void writeObject(ObjectOutput out, Boolean[] obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			int length = obj.length;
			out.writeInt(length);
			for(int i=0; i < length; i++){
				// A null element throws NullPointerException on unboxing, partway through the
				// array.
				out.writeBoolean(obj[i]);
			}
		}
	}
	
	/**
	 * Produces a standalone byte array: the ObjectOutputStream header, then the flag and payload.
	 * It is read back through an ObjectInputStream over the bytes, as readMetaTable,
	 * readBillDocument, readRowSet(byte[]) and readMapRelationData(byte[]) do. The method declares
	 * no checked exception, so whatever BKException.dealEx returns and this throws is unchecked.
	 */
	public static byte[] writeObject(Externalizable obj) {
		ObjectOutputStream os = null;
		java.io.ByteArrayOutputStream baos = null;
		try {
			baos = new java.io.ByteArrayOutputStream();
			os = new ObjectOutputStream(baos);

			boolean present = obj != null;
			os.writeBoolean(present);
			if (present) {
				obj.writeExternal(os);
			}

			// ObjectOutputStream buffers primitive writes in block-data mode, so without this
			// flush some bytes would be missing from toByteArray.
			os.flush();
			return baos.toByteArray();
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Writes the payload with no presence flag, so its bytes belong to
	 * readObjectNotNull(Externalizable, byte[]), which expects no flag. A null obj throws
	 * NullPointerException, and only IOException is caught here.
	 */
	public static byte[] writeObjectNotNull(Externalizable obj) {
		ObjectOutputStream os = null;
		java.io.ByteArrayOutputStream baos = null;
		try {
			baos = new java.io.ByteArrayOutputStream();
			os = new ObjectOutputStream(baos);
			obj.writeExternal(os);

			os.flush();
			return baos.toByteArray();
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}

	/**
	 * Reads bytes made by writeObject(Externalizable): the header, then the flag. Any Throwable
	 * from construction or readExternal, and any IOException from opening the stream or reading
	 * the flag, passes through BKException.dealEx and is thrown.
	 */
	public static BillMetaLinkedTable readMetaTable(byte[] bytes) {
		ObjectInputStream is;
		try {
			is = new ObjectInputStream(new java.io.ByteArrayInputStream(bytes));
			boolean present = is.readBoolean();
			if (!present) {
				return null;
			} else {
				try {
					BillMetaLinkedTable ret = new BillMetaLinkedTable();
					ret.readExternal(is);
					return ret;
				} catch (Throwable e) {
					throw BKException.dealEx(e);
				}
			}
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}
	
	/**
	 * Same byte-array read as readMetaTable, producing a BillDocument.
	 */
	public static BillDocument readBillDocument(byte[] bytes) {
		ObjectInputStream is;
		try {
			is = new ObjectInputStream(new java.io.ByteArrayInputStream(bytes));
			boolean present = is.readBoolean();
			if (!present) {
				return null;
			} else {
				try {
					BillDocument ret = new BillDocument();
					ret.readExternal(is);
					return ret;
				} catch (Throwable e) {
					throw BKException.dealEx(e);
				}
			}
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}
	
	/**
	 * Same byte-array read as readMetaTable, producing a row set.
	 */
	public static BKRowSet readRowSet(byte[] bytes) {
		ObjectInputStream is;
		try {
			is = new ObjectInputStream(new java.io.ByteArrayInputStream(bytes));
			boolean present = is.readBoolean();
			if (!present) {
				return null;
			} else {
				try {
					BKRowSet ret = new BKRowSet();
					ret.readExternal(is);
					return ret;
				} catch (Throwable e) {
					throw BKException.dealEx(e);
				}
			}
		} catch (IOException e) {
			throw BKException.dealEx(e);
		}
	}
	
	/**
	 * Only the constructor is wrapped through BKException.dealEx; IOException and
	 * ClassNotFoundException from readExternal propagate as declared.
	 */
	public static BKRowSet readRowSet(ObjectInput in) throws IOException, ClassNotFoundException {
		boolean present = in.readBoolean();
		if (present) {
			BKRowSet ret;
			try {
				ret = new BKRowSet();
			} catch (Throwable e) {
				throw BKException.dealEx(e);
			}
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}

	public static void writeObject(ObjectOutput out, BKRowSet obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			obj.writeExternal(out);
		}
	}	
	
	/**
	 * Reads a flagless stream, such as bytes from writeObjectNotNull saved to a file, into an
	 * existing object. Any Throwable, including a failure to open the file, is thrown through
	 * BKException.dealEx. The finally block hands the stream to CloseUtil whether or not reading
	 * succeeded.
	 */
	public static void readObjectNotNull(Externalizable object, File file) {
		ObjectInputStream is = null;
		try {
			is = new ObjectInputStream(new java.io.FileInputStream(file));
			object.readExternal(is);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			CloseUtil.close(is);
		}
	}

	/**
	 * In-memory twin of the file version; it pairs with writeObjectNotNull.
	 */
	public static void readObjectNotNull(Externalizable object, byte[] bytes) {
		ObjectInputStream is = null;
		try {
			is = new ObjectInputStream(new java.io.ByteArrayInputStream(bytes));
			object.readExternal(is);
		} catch (Throwable e) {
			throw BKException.dealEx(e);
		} finally {
			CloseUtil.close(is);
		}
	}
	
	/**
	 * 
	 * save HashMap to byte[]
	 * 
	 * @param 	obj:HashMap<String,String>
	 * @return  byte[]
	 */	
	public static byte[] writeObject(HashMap<String, String> obj) throws IOException{
		ObjectOutputStream os = null;
		java.io.ByteArrayOutputStream baos = null;
		baos = new java.io.ByteArrayOutputStream();
		os = new ObjectOutputStream(baos);
		// The layout matches readObjectNotNull(HashMap, byte[]): a flag, a count, then key and
		// value for each entry through StringUtil.writeUTF, in HashMap iteration order. Unlike the
		// other byte-array writers, this one declares IOException and lets it propagate.
		boolean present = obj != null;
		os.writeBoolean(present);
		if(present){
			int count = obj.size();
			os.writeInt(count);
			Set<Entry<String, String>> set = obj.entrySet();
			Iterator<Entry<String, String>> iter = set.iterator();
			while(iter.hasNext()){
				Entry<String, String> entry = iter.next();
				StringUtil.writeUTF(os, entry.getKey());
				StringUtil.writeUTF(os, entry.getValue());
			}
		}
		os.flush();
		return baos.toByteArray();
	}

	/**
	 * 
	 * read HashMap<Integer, Integer> from ObjectInput
	 * 
	 * @param 	ObjectInput
	 * @return  HashMap<Integer, Integer>
	 */
	public static HashMap<Integer, Integer> readObjectHashMapInt(ObjectInput in) throws IOException {
		// A false flag yields an empty map, not null, so a null map written by
		// writeObjectHashMapInt is read back as an empty map. If a key repeats in the stream, the
		// last value wins.
		HashMap<Integer, Integer> col = new HashMap<Integer, Integer>();
		boolean present = in.readBoolean();
		if (!present) {
			return col;
		}
		int count = in.readInt();
		for(int i = 0; i < count; ++i) {
			Integer key = in.readInt();
			Integer value = in.readInt();
			col.put(key, value);
		}
		return col;
	}
	
	/**
	 * 
	 * write HashMap<Integer, Integer> to ObjectOutput
	 * 
	 * @param 	(ObjectOutput, HashMap<Integer, Integer>)
	 */
	public static void writeObjectHashMapInt(ObjectOutput out, HashMap<Integer, Integer> obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			int count = obj.size();
			out.writeInt(count);
			Set<Entry<Integer, Integer>> set = obj.entrySet();
			Iterator<Entry<Integer, Integer>> iter = set.iterator();
			while(iter.hasNext()) {
				Entry<Integer, Integer> entry = iter.next();
				// Keys and values are unboxed, so a null key or value throws NullPointerException
				// after the count has already been written.
				out.writeInt(entry.getKey());
				out.writeInt(entry.getValue());
			}
		}
	}
	
	/**
	 * 
	 * read HashMap<Integer, String> from ObjectInput
	 * 
	 * @param 	ObjectInput
	 * @return  HashMap<Integer, String>
	 */
	public static HashMap<Integer, String> readObjectHashMapIntString(ObjectInput in) throws IOException {
		// Values use plain readUTF rather than StringUtil.readUTF, so this reader must pair with
		// writeObjectHashMapIntString and not with the StringUtil-based string writers.
		HashMap<Integer, String> col = new HashMap<Integer, String>();
		boolean present = in.readBoolean();
		if (!present) {
			return col;
		}
		int count = in.readInt();
		for(int i = 0; i < count; ++i) {
			int key = in.readInt();
			String value = in.readUTF();
			col.put(key,value);
		}
		return col;
	}
	
	/**
	 * 
	 * write HashMap<Integer, String> to ObjectOutput
	 * 
	 * @param 	(ObjectOutput, HashMap<Integer, String>)
	 */
	public static void writeObjectHashMapIntString(ObjectOutput out, HashMap<Integer, String> obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			int count = obj.size();
			out.writeInt(count);
			Set<Entry<Integer, String>> set = obj.entrySet();
			Iterator<Entry<Integer, String>> iter = set.iterator();
			while(iter.hasNext()) {
				Entry<Integer, String> entry = iter.next();
				// The key is unboxed, so a null key throws NullPointerException partway through
				// the entries.
				out.writeInt(entry.getKey());
				out.writeUTF(entry.getValue());
			}
		}
	}
	
	/**
	 * 
	 * read HashMapKeyIgnoreCase<Integer> from ObjectInput
	 * 
	 * @param 	ObjectInput
	 * @return  HashMapKeyIgnoreCase<Integer>
	 */
	public static HashMapKeyIgnoreCase<Integer> readObjectHashMapIgnoreCaseI(ObjectInput in) throws IOException {
		// Keys arrive lower-cased from writeObjectHashMapIgnoreCaseI and go into a
		// case-insensitive map, so lookups in any casing still match. A false flag gives an empty
		// map.
		HashMapKeyIgnoreCase<Integer> col = new HashMapKeyIgnoreCase<Integer>();
		boolean present = in.readBoolean();
		if(!present) {
			return col;
		}
		int count = in.readInt();
		for(int i = 0; i < count; ++i) {
			String key = StringUtil.readUTF(in);
			Integer value = in.readInt();
			col.put(key,value);
		}
		return col;
	}
	
	/**
	 * 
	 * write HashMapKeyIgnoreCase<Integer> to ObjectOutput
	 * 
	 * @param 	(ObjectOutput, HashMapKeyIgnoreCase<Integer>)
	 */
	public static void writeObjectHashMapIgnoreCaseI(ObjectOutput out, HashMapKeyIgnoreCase<Integer> obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if(present) {
			int count = obj.size();
			out.writeInt(count);
			Set<Entry<KeyIngoreCase, Integer>> set = obj.entrySet();
			Iterator<Entry<KeyIngoreCase, Integer>> iter = set.iterator();
			while(iter.hasNext()) {
				Entry<KeyIngoreCase, Integer> entry = iter.next();
				// Keys are stored in lower case, so UserName is written as username and the
				// original casing is not restored on reload.
				StringUtil.writeUTF(out, entry.getKey().getKey().toLowerCase());
				out.writeInt(entry.getValue());
			}
		}
	}
	
	/**
	 * 
	 * read HashMapKeyIgnoreCase<String> from ObjectInput
	 * 
	 * @param 	ObjectInput
	 * @return  HashMapKeyIgnoreCase<String>
	 */
	public static HashMapKeyIgnoreCase<String> readObjectHashMapIgnoreCaseS(ObjectInput in) throws IOException {
		// Same as readObjectHashMapIgnoreCaseI, except that values are read with
		// StringUtil.readUTF to match writeObjectHashMapIgnoreCaseS.
		HashMapKeyIgnoreCase<String> col = new HashMapKeyIgnoreCase<String>();
		boolean present = in.readBoolean();
		if(!present) {
			return col;
		}
		int count = in.readInt();
		for(int i = 0; i < count; ++i) {
			String key = StringUtil.readUTF(in);
			String value = StringUtil.readUTF(in);
			col.put(key,value);
		}
		return col;
	}
	
	/**
	 * 
	 * write HashMapKeyIgnoreCase<String> to ObjectOutput
	 * 
	 * @param 	(ObjectOutput, HashMapKeyIgnoreCase<String>)
	 */
	public static void writeObjectHashMapIgnoreCaseS(ObjectOutput out, HashMapKeyIgnoreCase<String> obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if(present) {
			int count = obj.size();
			out.writeInt(count);
			Set<Entry<KeyIngoreCase, String>> set = obj.entrySet();
			Iterator<Entry<KeyIngoreCase, String>> iter = set.iterator();
			while(iter.hasNext()) {
				Entry<KeyIngoreCase, String> entry = iter.next();
				// Lower-cases the key as in the Integer variant; the value goes through
				// StringUtil.writeUTF.
				StringUtil.writeUTF(out, entry.getKey().getKey().toLowerCase());
				StringUtil.writeUTF(out, entry.getValue());
			}
		}
	}
	
	/**
	 * 
	 * read HashMap<String, String> from byte[]
	 * 
	 * @param 	HashMap<String, String>, byte[]
	 */
	public static void readObjectNotNull(HashMap<String, String> obj, byte[]bytes) throws IOException{
		// obj is cleared before the flag is checked, so on a false flag the caller's map is
		// already empty when the RuntimeException is thrown. Any previous entries are replaced by
		// those from the stream, and the stream is closed only on the success path.
		ObjectInputStream is;
		is = new ObjectInputStream(new java.io.ByteArrayInputStream(bytes));
		obj.clear();
		boolean present = is.readBoolean();
		if (!present) {
			throw new RuntimeException("对象不能为空");
		} else {
			int count = is.readInt();
			for (int i = 0; i < count; i++) {
				String key = StringUtil.readUTF(is);
				String value = StringUtil.readUTF(is);
				obj.put(key, value);
			}
			is.close();
		}
	}
	
	/**
	 * Field separator for the string map format: the single char with code 127. Keys and values
	 * must not contain it, or the key/value pairing shifts.
	 */
	private static final String STR_SEPERATOR = String.valueOf(new char[]{127});// use char 127
	/**
	 * 
	 * save HashMap<Integer, Integer> to String
	 * 
	 * @param 	HashMap<Integer, Integer>
	 * @return  String
	 */
	public static String saveToString(HashMap<Integer, Integer> col) {
		// Each entry appends key, separator, value, separator, in HashMap iteration order, and the
		// final separator is then replaced by "end". Writing the separator as |, {1=10, 2=20}
		// grows to 1|10|2|20| and becomes 1|10|2|20end. A null or empty map gives "", which
		// loadFromString turns back into an empty map.
		String s = "";
		if (col != null) {
			for (Integer key : col.keySet()) {
				s += (key + STR_SEPERATOR + col.get(key) + STR_SEPERATOR);
			}
		}
		if (s.length() > 0)
			s = StringUtil.left(s, s.length() - 1) + "end";	
		return s;
	}
	
	/**
	 * 
	 * read spilt-string to HashMap<Integer, Integer>
	 * 
	 * @param 	String
	 * @return  HashMap<Integer, Integer>
	 */
	public static HashMap<Integer, Integer> loadFromString(String s) {
		HashMap<Integer, Integer> paras = new HashMap<Integer, Integer>();
		if (s == null || s.length() == 0)
			return paras;

		// Drops the three-character end marker, then splits with limit -1 so empty fields are
		// kept. Continuing the example, 1|10|2|20 splits into four parts; astrCount is 3, so i
		// takes 0 and 2 and puts 1=10 and 2=20. Stopping one before the part count keeps i+1 in
		// range when the count is odd.
		s = StringUtil.left(s, s.length() - 3);
		String[] astr = s.split(STR_SEPERATOR, -1);
		int astrCount = astr.length - 1;
		for(int i=0; i<astrCount; i+=2){
			paras.put(VariantConvertor.toInt(astr[i]), VariantConvertor.toInt(astr[i+1]));
		}
		return paras;
	}
	
	/**
	 * 
	 * save HashMapKeyIgnoreCase<?> to String
	 * 
	 * @param 	HashMapKeyIgnoreCase<?>
	 * @return  String
	 */
	public static String saveToString4HashMapIgnoreCaseO(HashMapKeyIgnoreCase<?> col){
		// Same format as saveToString, using the key's toString and VariantConvertor.toString of
		// the value, so any value type can be saved. The loaders below read values back only as
		// Integer or String.
		String s = "";
		if (col != null) {
			for (KeyIngoreCase key : col.keySet()) {
				s += (key.toString() + STR_SEPERATOR + VariantConvertor.toString(col.get(key)) + STR_SEPERATOR);
			}
		}
		if (s.length() > 0)
			s = StringUtil.left(s, s.length() - 1) + "end";	
		return s;
	}
	
	/**
	 * 
	 * read spilt-string to HashMapKeyIgnoreCase<Integer>
	 * 
	 * @param 	String
	 * @return  HashMapKeyIgnoreCase<Integer>
	 */
	public static HashMapKeyIgnoreCase<Integer> loadFromString4HashMapIgnoreCaseI(String s) {
		// Reverses saveToString4HashMapIgnoreCaseO for integer values, stripping the end marker
		// and walking the split parts in pairs exactly as loadFromString does.
		HashMapKeyIgnoreCase<Integer> paras = new HashMapKeyIgnoreCase<Integer>();
		if (s == null || s.length() == 0)
			return paras;

		s = StringUtil.left(s, s.length() - 3);
		String[] astr = s.split(STR_SEPERATOR, -1);
		int astrCount = astr.length - 1;
		for(int i=0; i<astrCount; i+=2){
			paras.put(VariantConvertor.toString(astr[i]), VariantConvertor.toInt(astr[i+1]));
		}
		return paras;
	}
	
	/**
	 * 
	 * read spilt-string to HashMapKeyIgnoreCase<String>
	 * 
	 * @param 	String
	 * @return  HashMapKeyIgnoreCase<String>
	 */
	public static HashMapKeyIgnoreCase<String> loadFromString4HashMapIgnoreCaseS(String s) {
		// Same pair walk as loadFromString4HashMapIgnoreCaseI, keeping each value as a String.
		HashMapKeyIgnoreCase<String> paras = new HashMapKeyIgnoreCase<String>();
		if (s == null || s.length() == 0)
			return paras;

		s = StringUtil.left(s, s.length() - 3);
		String[] astr = s.split(STR_SEPERATOR, -1);
		int astrCount = astr.length - 1;
		for(int i=0; i<astrCount; i+=2){
			paras.put(VariantConvertor.toString(astr[i]), VariantConvertor.toString(astr[i+1]));
		}
		return paras;
	}
	
	/**
	 * 
	 * read ArrayList<Integer> from ObjectInput
	 * 
	 * @param 	ObjectInput
	 * @return  ArrayList<Integer>
	 */
	public static ArrayList<Integer> readIntArrayList(ObjectInput in)  throws IOException {
		// A false flag yields an empty list, not null, so a null list written by writeIntArrayList
		// is read back as an empty list.
		ArrayList<Integer> list = new ArrayList<Integer>();
		boolean present = in.readBoolean();
		if (!present) {
			return list;
		} else {
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				Integer value = in.readInt();
				list.add(value);
			}
			return list;
		}
	}

	/**
	 * 
	 * write ArrayList<Integer> to ObjectOutput
	 * 
	 * @param 	(ObjectOutput, ArrayList<Integer>)
	 */
	public static void writeIntArrayList(ObjectOutput out, ArrayList<Integer> obj) throws IOException {
		boolean present = obj != null;
		out.writeBoolean(present);
		if (present) {
			out.writeInt(obj.size());
			// Each element is unboxed, so a null element throws NullPointerException after the
			// size has already been written.
			for(Integer v : obj){
				out.writeInt(v);
			}
		}
	}
	
	/**
	 * 
	 * read MapData from ObjectInput
	 * 
	 * @param 	ObjectInput
	 * @return  MapData
	 */
	public static MapData readMapRelationData(ObjectInput in) throws IOException,ClassNotFoundException {
		// As in readRowSet(ObjectInput), only the constructor is wrapped through
		// BKException.dealEx; read failures propagate as declared.
		boolean present = in.readBoolean();
		if (present) {
			MapData ret;
			try {
				ret = new MapData();
			} catch (Throwable e) {
				throw BKException.dealEx(e);
			}
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}
	
	/**
	 * 
	 * read MapData from byte[]
	 * 
	 * @param 	byte[]
	 * @return  MapData
	 */
	public static MapData readMapRelationData(byte[] bytes) throws IOException,ClassNotFoundException {
		// Expects bytes from writeObject(Externalizable): the header, then the flag. The stream is
		// handed to the ObjectInput overload and is not closed here.
		ObjectInputStream is;
		is = new ObjectInputStream(new java.io.ByteArrayInputStream(bytes));
		return readMapRelationData(is);
	}
	
	/**
	 * 
	 * read BillMetaUIInnerLabel from ObjectInput
	 * 
	 * @param 	ObjectInput
	 * @return  BillMetaUIInnerLabel
	 */
	public static BillMetaUIInnerLabel readBillMetaUIInnerLabel(ObjectInput in,
			XMLPropertyBagBaseObject parent) throws IOException,ClassNotFoundException {
		// Flag-then-payload read of an inner label built under parent.
		boolean present = in.readBoolean();
		if (present) {
			BillMetaUIInnerLabel ret = new BillMetaUIInnerLabel(parent);
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}
	
	/**
	 * 
	 * read BillExternalWorkflowEntry from ObjectInput
	 * 
	 * @param 	ObjectInput
	 * @return  BillExternalWorkflowEntry
	 */
	public static BillExternalWorkflowEntry readBillExternalWorkflowEntry(ObjectInput in) throws IOException,ClassNotFoundException {
		// Flag-then-payload read whose entry is constructed without a parent.
		boolean present = in.readBoolean();
		if (present) {
			BillExternalWorkflowEntry ret = new BillExternalWorkflowEntry();
			ret.readExternal(in);
			return ret;
		} else
			return null;
	}
}
