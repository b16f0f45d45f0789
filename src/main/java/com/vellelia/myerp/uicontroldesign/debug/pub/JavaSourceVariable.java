package com.vellelia.myerp.uicontroldesign.debug.pub;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.jdi.ArrayReference;
import com.sun.jdi.BooleanValue;
import com.sun.jdi.ByteValue;
import com.sun.jdi.CharValue;
import com.sun.jdi.DoubleValue;
import com.sun.jdi.Field;
import com.sun.jdi.FloatValue;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.LongValue;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.PrimitiveValue;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.ShortValue;
import com.sun.jdi.StringReference;
import com.sun.jdi.Value;

/**
 * A value read from a suspended frame of the debugged VM. The static helpers take any object:
 * values that are not a JavaSourceVariable are treated as plain local values.
 */
public class JavaSourceVariable {

	/** the mirrored value, never null */
	private final Value value;

	/** the suspended thread the value was read in, used to invoke methods on it */
	private final ThreadReferenceWrap thread;

	JavaSourceVariable(Value value, ThreadReferenceWrap thread) {
		this.value = value;
		this.thread = thread;
	}

	/**
	 * Wraps a mirrored value; null stays null.
	 */
	static JavaSourceVariable wrap(Value value, ThreadReferenceWrap thread) {
		if (value == null) {
			return null;
		}
		return new JavaSourceVariable(value, thread);
	}

	public Value getMirror() {
		return value;
	}

	public static boolean isJavaSourceVariable(Object obj) {
		return obj instanceof JavaSourceVariable;
	}

	/**
	 * An object of the debugged VM other than a string or an array.
	 */
	public static boolean isObjectRefrence(Object obj) {
		if (!(obj instanceof JavaSourceVariable)) {
			return false;
		}
		Value v = ((JavaSourceVariable) obj).value;
		return (v instanceof ObjectReference) && !(v instanceof StringReference) && !(v instanceof ArrayReference);
	}

	/**
	 * A primitive value or a string.
	 */
	public static boolean isSimpleVariable(Object obj) {
		if (!(obj instanceof JavaSourceVariable)) {
			return false;
		}
		Value v = ((JavaSourceVariable) obj).value;
		return (v instanceof PrimitiveValue) || (v instanceof StringReference);
	}

	public static boolean isArrayVaiable(Object obj) {
		return (obj instanceof JavaSourceVariable) && (((JavaSourceVariable) obj).value instanceof ArrayReference);
	}

	/**
	 * The local value of a mirrored value: primitives and strings become Java values, boxed
	 * numbers and booleans are unboxed, arrays become Object[] of their wrapped elements, and
	 * any other object stays wrapped. A local value is returned as is.
	 */
	public static Object getValue(Object obj) {
		if (!(obj instanceof JavaSourceVariable)) {
			return obj;
		}
		JavaSourceVariable var = (JavaSourceVariable) obj;
		Value v = var.value;
		if (v instanceof StringReference) {
			return ((StringReference) v).value();
		}
		if (v instanceof PrimitiveValue) {
			return toLocal((PrimitiveValue) v);
		}
		if (v instanceof ArrayReference) {
			List<Value> values = ((ArrayReference) v).getValues();
			Object[] result = new Object[values.size()];
			for (int i = 0; i < result.length; i++) {
				Value element = values.get(i);
				if (element instanceof PrimitiveValue) {
					result[i] = toLocal((PrimitiveValue) element);
				} else if (element instanceof StringReference) {
					result[i] = ((StringReference) element).value();
				} else {
					result[i] = wrap(element, var.thread);
				}
			}
			return result;
		}
		if (v instanceof ObjectReference && isBoxed(((ObjectReference) v).referenceType().name())) {
			ObjectReference ref = (ObjectReference) v;
			Field field = ref.referenceType().fieldByName("value");
			Value boxed = field == null ? null : ref.getValue(field);
			if (boxed instanceof PrimitiveValue) {
				return toLocal((PrimitiveValue) boxed);
			}
		}
		return obj;
	}

	private static boolean isBoxed(String typeName) {
		return typeName.equals("java.lang.Integer") || typeName.equals("java.lang.Long")
				|| typeName.equals("java.lang.Double") || typeName.equals("java.lang.Float")
				|| typeName.equals("java.lang.Short") || typeName.equals("java.lang.Byte")
				|| typeName.equals("java.lang.Boolean") || typeName.equals("java.lang.Character");
	}

	private static Object toLocal(PrimitiveValue v) {
		if (v instanceof BooleanValue)
			return Boolean.valueOf(v.booleanValue());
		if (v instanceof IntegerValue)
			return Integer.valueOf(v.intValue());
		if (v instanceof LongValue)
			return Long.valueOf(v.longValue());
		if (v instanceof DoubleValue)
			return Double.valueOf(v.doubleValue());
		if (v instanceof FloatValue)
			return Float.valueOf(v.floatValue());
		if (v instanceof ShortValue)
			return Short.valueOf(v.shortValue());
		if (v instanceof ByteValue)
			return Byte.valueOf(v.byteValue());
		if (v instanceof CharValue)
			return Character.valueOf(v.charValue());
		return v.toString();
	}

	/**
	 * The value of the named field of a mirrored object, searched from its type up through the
	 * super classes; null for a null or local object or an unknown field.
	 */
	public static Object getFieldValue(Object obj, String fieldName) {
		if (!(obj instanceof JavaSourceVariable)) {
			return null;
		}
		JavaSourceVariable var = (JavaSourceVariable) obj;
		if (!(var.value instanceof ObjectReference)) {
			return null;
		}
		ObjectReference ref = (ObjectReference) var.value;
		Field field = ref.referenceType().fieldByName(fieldName);
		if (field == null) {
			return null;
		}
		return wrap(ref.getValue(field), var.thread);
	}

	/**
	 * Whether a mirrored object has any instance field.
	 */
	public static boolean checkObjectHasFields(Object obj) {
		if (!(obj instanceof JavaSourceVariable) || !(((JavaSourceVariable) obj).value instanceof ObjectReference)) {
			return false;
		}
		for (Field field : ((ObjectReference) ((JavaSourceVariable) obj).value).referenceType().allFields()) {
			if (!field.isStatic()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Field name to wrapped value of every instance field of a mirrored object; a field hidden
	 * by a subclass field of the same name keeps the subclass value.
	 */
	public static HashMap getFieldsAndValue(Object obj) {
		LinkedHashMap result = new LinkedHashMap();
		if (!(obj instanceof JavaSourceVariable) || !(((JavaSourceVariable) obj).value instanceof ObjectReference)) {
			return result;
		}
		JavaSourceVariable var = (JavaSourceVariable) obj;
		ObjectReference ref = (ObjectReference) var.value;
		Map<Field, Value> values = ref.getValues(ref.referenceType().allFields());
		// allFields lists the type's own fields before those of its super types
		for (Iterator<Map.Entry<Field, Value>> iter = values.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<Field, Value> entry = iter.next();
			if (entry.getKey().isStatic() || result.containsKey(entry.getKey().name())) {
				continue;
			}
			result.put(entry.getKey().name(), wrap(entry.getValue(), var.thread));
		}
		return result;
	}

	/**
	 * Calls a method without arguments on a mirrored object in the suspended thread and returns
	 * the local form of the result. The context is the ThreadReferenceWrap to invoke in; any
	 * other context uses the thread the object was read in.
	 */
	public static Object invokeMethod_noArgument(Object context, Object obj, String methodName) {
		if (!(obj instanceof JavaSourceVariable) || !(((JavaSourceVariable) obj).value instanceof ObjectReference)) {
			return null;
		}
		JavaSourceVariable var = (JavaSourceVariable) obj;
		ThreadReferenceWrap thread = context instanceof ThreadReferenceWrap ? (ThreadReferenceWrap) context : var.thread;
		if (thread == null) {
			return null;
		}
		ObjectReference ref = (ObjectReference) var.value;
		ReferenceType type = ref.referenceType();
		Method method = null;
		// allMethods lists the type's own methods before inherited ones
		for (Method m : type.allMethods()) {
			if (m.name().equals(methodName) && m.argumentTypeNames().isEmpty() && !m.isAbstract()) {
				method = m;
				break;
			}
		}
		if (method == null) {
			return null;
		}
		try {
			Value result = ref.invokeMethod(thread.getThreadReference(), method, java.util.Collections.<Value>emptyList(),
					ObjectReference.INVOKE_SINGLE_THREADED);
			return getValue(wrap(result, thread));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The type name and object id, e.g. "com.vellelia.myerp.billmeta.BillDocument(143904)";
	 * a local value gives its own text.
	 */
	public static String toString(Object obj) {
		if (!(obj instanceof JavaSourceVariable)) {
			return String.valueOf(obj);
		}
		return obj.toString();
	}

	@Override
	public String toString() {
		if (value instanceof ObjectReference) {
			return value.type().name() + "(" + ((ObjectReference) value).uniqueID() + ")";
		}
		return value.type().name();
	}
}
