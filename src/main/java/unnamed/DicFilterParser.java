package unnamed;

import com.vellelia.myerp.itemservice.DicFilterClause;
import com.vellelia.myerp.itemservice.IDictionary;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Stack;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

public final class DicFilterParser extends lr_parser {

	private IDictionary dictionary = null;

	/**
	 * Default constructor.
	 */
	public DicFilterParser() {
		super();
	}

	/**
	 * @see java_cup.runtime.lr_parser#production_table()
	 */
	public final short[][] production_table() {

		return _production_table;
	}

	/**
	 * @see java_cup.runtime.lr_parser#action_table()
	 */
	public final short[][] action_table() {
		return _action_table;
	}

	/**
	 * @see java_cup.runtime.lr_parser#reduce_table()
	 */
	public final short[][] reduce_table() {
		return _reduce_table;
	}

	/**
	 * Production table.
	 */
	private static short _production_table[][] = unpackFromStrings(new String[] { "" });

	/**
	 * Parse-action table.
	 */
	private static short[][] _action_table = unpackFromStrings(new String[] { "" });

	/**
	 * <code>reduce_goto</code> table.
	 */
	private static short[][] _reduce_table = unpackFromStrings(new String[] { "" });

	/**
	 * Instance of action encapsulation class.
	 */
	private ModelHolder actions;

	/**
	 * Action encapsulation object initializer.
	 */
	protected final void init_actions() {
		this.actions = new ModelHolder(this);
	}

	/**
	 * Invoke a user supplied parse action.
	 * 
	 * @param actionNumber         index of the action being invoked
	 * @param parser          parser object performing the action
	 * @param stack         parse stack
	 * @param top           index of stack top prior to handling the action
	 */
	public final Symbol do_action(int actionNumber, lr_parser parser, Stack stack,
			int top) throws Exception {

		ModelHolder holder = this.actions;

		switch (actionNumber) {

		// 两个过滤条件组合为 AndDicFilterClause
		case 0: {
			DicFilterClause df = (DicFilterClause) ((Symbol) stack.elementAt(top - 2)).value;
			DicFilterClause dfs = (DicFilterClause) ((Symbol) stack.elementAt(top)).value;
			AndDicFilterClause result = new AndDicFilterClause(df, dfs);
			return new Symbol(2, ((Symbol) stack.elementAt(top - 2)).left,
					((Symbol) stack.elementAt(top)).right, result);
		}

		/* ACCEPT */
		case 1: {
			DicFilterClause result = (DicFilterClause) ((Symbol) stack.elementAt(top - 1)).value;
			Symbol symbol = new Symbol(0, ((Symbol) stack.elementAt(top - 1)).left,
					((Symbol) stack.elementAt(top)).right, result);
			parser.done_parsing();
			return symbol;
		}

		// 两个过滤条件组合为 OrDicFilterClause
		case 2: {
			DicFilterClause df = (DicFilterClause) ((Symbol) stack.elementAt(top - 2)).value;
			DicFilterClause dfs = (DicFilterClause) ((Symbol) stack.elementAt(top)).value;
			OrDicFilterClause result = new OrDicFilterClause(df, dfs);
			return new Symbol(2, ((Symbol) stack.elementAt(top - 2)).left,
					((Symbol) stack.elementAt(top)).right, result);
		}

		// 取中间的过滤条件，位置覆盖前后两个符号
		case 3: {
			DicFilterClause result = (DicFilterClause) ((Symbol) stack.elementAt(top - 1)).value;
			return new Symbol(2, ((Symbol) stack.elementAt(top - 2)).left,
					((Symbol) stack.elementAt(top)).right, result);
		}

		// 字段与值的比较，最后一个参数为比较方式
		case 4: {
			String field = (String) ((Symbol) stack.elementAt(top - 2)).value;
			Object value = ((Symbol) stack.elementAt(top)).value;
			DicFieldFilter filter = new DicFieldFilter(holder.model.dictionary, field, value, 2);
			return new Symbol(2, ((Symbol) stack.elementAt(top - 2)).left,
					((Symbol) stack.elementAt(top)).right, filter);
		}

		case 5: {
			String field = (String) ((Symbol) stack.elementAt(top - 2)).value;
			Object value = ((Symbol) stack.elementAt(top)).value;
			DicFieldFilter filter = new DicFieldFilter(holder.model.dictionary, field, value, 5);
			return new Symbol(2, ((Symbol) stack.elementAt(top - 2)).left,
					((Symbol) stack.elementAt(top)).right, filter);
		}

		case 6: {
			String field = (String) ((Symbol) stack.elementAt(top - 2)).value;
			Object value = ((Symbol) stack.elementAt(top)).value;
			DicFieldFilter filter = new DicFieldFilter(holder.model.dictionary, field, value, 7);
			return new Symbol(2, ((Symbol) stack.elementAt(top - 2)).left,
					((Symbol) stack.elementAt(top)).right, filter);
		}

		case 7: {
			String field = (String) ((Symbol) stack.elementAt(top - 2)).value;
			Object value = ((Symbol) stack.elementAt(top)).value;
			DicFieldFilter filter = new DicFieldFilter(holder.model.dictionary, field, value, 4);
			return new Symbol(2, ((Symbol) stack.elementAt(top - 2)).left,
					((Symbol) stack.elementAt(top)).right, filter);
		}

		case 8: {
			String field = (String) ((Symbol) stack.elementAt(top - 2)).value;
			Object value = ((Symbol) stack.elementAt(top)).value;
			DicFieldFilter filter = new DicFieldFilter(holder.model.dictionary, field, value, 1);
			return new Symbol(2, ((Symbol) stack.elementAt(top - 2)).left,
					((Symbol) stack.elementAt(top)).right, filter);
		}

		case 9: {
			String field = (String) ((Symbol) stack.elementAt(top - 2)).value;
			Object value = ((Symbol) stack.elementAt(top)).value;
			DicFieldFilter filter = new DicFieldFilter(holder.model.dictionary, field, value, 6);
			return new Symbol(2, ((Symbol) stack.elementAt(top - 2)).left,
					((Symbol) stack.elementAt(top)).right, filter);
		}

		case 10: {
			String field = (String) ((Symbol) stack.elementAt(top - 2)).value;
			Object value = ((Symbol) stack.elementAt(top)).value;
			DicFieldFilter filter = new DicFieldFilter(holder.model.dictionary, field, value, 3);
			return new Symbol(2, ((Symbol) stack.elementAt(top - 2)).left,
					((Symbol) stack.elementAt(top)).right, filter);
		}

		// 单个过滤条件
		case 11: {
			DicFilterClause result = (DicFilterClause) ((Symbol) stack.elementAt(top)).value;
			return new Symbol(2, ((Symbol) stack.elementAt(top)).left,
					((Symbol) stack.elementAt(top)).right, result);
		}

		// 字符串值
		case 12: {
			String result = (String) ((Symbol) stack.elementAt(top)).value;
			return new Symbol(1, ((Symbol) stack.elementAt(top)).left,
					((Symbol) stack.elementAt(top)).right, result);
		}

		// 整数值，按浮点数解析后取整
		case 13: {
			String token = (String) ((Symbol) stack.elementAt(top)).value;
			Integer result = Double.valueOf(token).intValue();
			return new Symbol(1, ((Symbol) stack.elementAt(top)).left,
					((Symbol) stack.elementAt(top)).right, result);
		}

		// 浮点数值
		case 14: {
			String token = (String) ((Symbol) stack.elementAt(top)).value;
			Double result = Double.valueOf(token);
			return new Symbol(1, ((Symbol) stack.elementAt(top)).left,
					((Symbol) stack.elementAt(top)).right, result);
		}

		// 日期值
		case 15: {
			String token = (String) ((Symbol) stack.elementAt(top)).value;
			Date result = Date.valueOf(token);
			return new Symbol(1, ((Symbol) stack.elementAt(top)).left,
					((Symbol) stack.elementAt(top)).right, result);
		}

		// 时间值
		case 16: {
			String token = (String) ((Symbol) stack.elementAt(top)).value;
			Time result = Time.valueOf(token);
			return new Symbol(1, ((Symbol) stack.elementAt(top)).left,
					((Symbol) stack.elementAt(top)).right, result);
		}

		// 时间戳值
		case 17: {
			String token = (String) ((Symbol) stack.elementAt(top)).value;
			Timestamp result = Timestamp.valueOf(token);
			return new Symbol(1, ((Symbol) stack.elementAt(top)).left,
					((Symbol) stack.elementAt(top)).right, result);
		}

		default:
			throw new Exception("");
		}
	}

	/** Indicates start state. */
	public final int start_state() {
		return 0;
	}

	/** Indicates start production. */
	public final int start_production() {
		return 1;
	}

	/**
	 * <code>EOF</code> Symbol index.
	 */
	public final int EOF_sym() {
		return 0;
	}

	/**
	 * <code>error</code> Symbol index.
	 */
	public final int error_sym() {
		return 1;
	}

	/**
	 * @param s                   词法扫描器
	 * @param dictionary          字典
	 */
	public DicFilterParser(Scanner s, IDictionary dictionary) {
		super(s);
		this.dictionary = dictionary;
	}

}
