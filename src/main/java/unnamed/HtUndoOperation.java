package unnamed;

import com.vellelia.myerp.uicontroldesign.audit.UIOperation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Undo step for an edit of one object of the audit design (a node, a link or a setting): the
 * values of its fields are taken when the step is built and again by captureAfter; undo puts
 * back the first set, redo the second.
 */
class HtUndoOperation implements UIOperation {
	private final Object target;
	private final ArrayList fields = new ArrayList();
	private Object[] before;
	private Object[] after;

	HtUndoOperation(Object target) {
		this.target = target;
		for (Class cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			Field[] declared = cls.getDeclaredFields();
			for (int i = 0; i < declared.length; i++) {
				int mod = declared[i].getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
					declared[i].setAccessible(true);
					this.fields.add(declared[i]);
				}
			}
		}
		this.before = this.capture();
		this.after = this.before;
	}

	final void captureAfter() {
		this.after = this.capture();
	}

	@Override
	public void undo() {
		this.apply(this.before);
	}

	@Override
	public void redo() {
		this.apply(this.after);
	}

	private Object[] capture() {
		Object[] values = new Object[this.fields.size()];
		try {
			for (int i = 0; i < values.length; i++) {
				values[i] = ((Field) this.fields.get(i)).get(this.target);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private void apply(Object[] values) {
		try {
			for (int i = 0; i < values.length; i++) {
				((Field) this.fields.get(i)).set(this.target, values[i]);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
