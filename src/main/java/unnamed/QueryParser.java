package unnamed;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Stack;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

import javax.sql.RowSet;

final class QueryParser extends lr_parser {
	private static short[][] productionTable = unpackFromStrings(new String[]{""});
	private static short[][] actionTable = unpackFromStrings(new String[]{""});
	private static short[][] reduceTable = unpackFromStrings(new String[]{""});
	private OwnerRef actions;
	private RowSet rowSet = null;

	QueryParser() {
	}

	public final short[][] production_table() {
		return productionTable;
	}

	public final short[][] action_table() {
		return actionTable;
	}

	public final short[][] reduce_table() {
		return reduceTable;
	}

	protected final void init_actions() {
		this.actions = new OwnerRef(this);
	}

	public final Symbol do_action(int actionId, lr_parser parser, Stack stack, int top) {
		try {
			String text;
			int symbolLeft;
			int symbolRight;
			OwnerRef currentActions = this.actions;
			int index = top;
			Stack symbols = stack;
			lr_parser currentParser = parser;
			int action = actionId;
			OwnerRef owner = currentActions;
			switch (action) {
				case 0: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 2)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 2)).right;
					RowSetFilter LogicExpression1 = (RowSetFilter) ((Symbol) ((Stack) symbols).elementAt(index - 2)).value;
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					RowSetFilter LogicExpression2 = (RowSetFilter) ((Symbol) ((Stack) symbols).elementAt(index - 0)).value;
					AndRowFilter LogicExpression = new AndRowFilter(LogicExpression1, LogicExpression2);
					Symbol symbol = new Symbol(2, ((Symbol) ((Stack) symbols).elementAt(index - 2)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, LogicExpression);
					return symbol;
				}
				case 1: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 1)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 1)).right;
					RowSetFilter START = (RowSetFilter) ((Symbol) ((Stack) symbols).elementAt(index - 1)).value;
					RowSetFilter RESULT = START;
					Symbol symbol = new Symbol(0, ((Symbol) ((Stack) symbols).elementAt(index - 1)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, RESULT);
					currentParser.done_parsing();
					return symbol;
				}
				case 2: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 2)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 2)).right;
					RowSetFilter LogicExpression1 = (RowSetFilter) ((Symbol) ((Stack) symbols).elementAt(index - 2)).value;
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					RowSetFilter LogicExpression2 = (RowSetFilter) ((Symbol) ((Stack) symbols).elementAt(index - 0)).value;
					OrRowFilter LogicExpression = new OrRowFilter(LogicExpression1, LogicExpression2);
					Symbol symbol = new Symbol(2, ((Symbol) ((Stack) symbols).elementAt(index - 2)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, LogicExpression);
					return symbol;
				}
				case 3: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 1)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 1)).right;
					RowSetFilter LogicExpression = (RowSetFilter) ((Symbol) ((Stack) symbols).elementAt(index - 1)).value;
					Symbol symbol = new Symbol(2, ((Symbol) ((Stack) symbols).elementAt(index - 2)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, LogicExpression);
					return symbol;
				}
				case 4: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 2)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 2)).right;
					String column = (String) ((Symbol) ((Stack) symbols).elementAt(index - 2)).value;
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					Object operand = ((Symbol) ((Stack) symbols).elementAt(index - 0)).value;
					RowSetFilter2 LogicExpression = new RowSetFilter2(owner.parser.rowSet, column, operand, 2);
					Symbol symbol = new Symbol(2, ((Symbol) ((Stack) symbols).elementAt(index - 2)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, LogicExpression);
					return symbol;
				}
				case 5: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 2)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 2)).right;
					String column = (String) ((Symbol) ((Stack) symbols).elementAt(index - 2)).value;
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					Object operand = ((Symbol) ((Stack) symbols).elementAt(index - 0)).value;
					RowSetFilter2 LogicExpression = new RowSetFilter2(owner.parser.rowSet, column, operand, 5);
					Symbol symbol = new Symbol(2, ((Symbol) ((Stack) symbols).elementAt(index - 2)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, LogicExpression);
					return symbol;
				}
				case 6: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 2)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 2)).right;
					String column = (String) ((Symbol) ((Stack) symbols).elementAt(index - 2)).value;
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					Object operand = ((Symbol) ((Stack) symbols).elementAt(index - 0)).value;
					RowSetFilter2 LogicExpression = new RowSetFilter2(owner.parser.rowSet, column, operand, 7);
					Symbol symbol = new Symbol(2, ((Symbol) ((Stack) symbols).elementAt(index - 2)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, LogicExpression);
					return symbol;
				}
				case 7: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 2)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 2)).right;
					String column = (String) ((Symbol) ((Stack) symbols).elementAt(index - 2)).value;
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					Object operand = ((Symbol) ((Stack) symbols).elementAt(index - 0)).value;
					RowSetFilter2 LogicExpression = new RowSetFilter2(owner.parser.rowSet, column, operand, 4);
					Symbol symbol = new Symbol(2, ((Symbol) ((Stack) symbols).elementAt(index - 2)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, LogicExpression);
					return symbol;
				}
				case 8: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 2)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 2)).right;
					String column = (String) ((Symbol) ((Stack) symbols).elementAt(index - 2)).value;
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					Object operand = ((Symbol) ((Stack) symbols).elementAt(index - 0)).value;
					RowSetFilter2 LogicExpression = new RowSetFilter2(owner.parser.rowSet, column, operand, 1);
					Symbol symbol = new Symbol(2, ((Symbol) ((Stack) symbols).elementAt(index - 2)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, LogicExpression);
					return symbol;
				}
				case 9: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 2)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 2)).right;
					String column = (String) ((Symbol) ((Stack) symbols).elementAt(index - 2)).value;
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					Object operand = ((Symbol) ((Stack) symbols).elementAt(index - 0)).value;
					RowSetFilter2 LogicExpression = new RowSetFilter2(owner.parser.rowSet, column, operand, 6);
					Symbol symbol = new Symbol(2, ((Symbol) ((Stack) symbols).elementAt(index - 2)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, LogicExpression);
					return symbol;
				}
				case 10: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 2)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 2)).right;
					String column = (String) ((Symbol) ((Stack) symbols).elementAt(index - 2)).value;
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					Object operand = ((Symbol) ((Stack) symbols).elementAt(index - 0)).value;
					RowSetFilter2 LogicExpression = new RowSetFilter2(owner.parser.rowSet, column, operand, 3);
					Symbol symbol = new Symbol(2, ((Symbol) ((Stack) symbols).elementAt(index - 2)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, LogicExpression);
					return symbol;
				}
				case 11: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					RowSetFilter LogicExpression = (RowSetFilter) ((Symbol) ((Stack) symbols).elementAt(index - 0)).value;
					Symbol symbol = new Symbol(2, ((Symbol) ((Stack) symbols).elementAt(index - 0)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, LogicExpression);
					return symbol;
				}
				case 12: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					text = ((String) ((Symbol) ((Stack) symbols).elementAt(index - 0)).value);
					String RESULT = text;
					Symbol symbol = new Symbol(1, ((Symbol) ((Stack) symbols).elementAt(index - 0)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, RESULT);
					return symbol;
				}
				case 13: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					text = ((String) ((Symbol) ((Stack) symbols).elementAt(index - 0)).value);
					int intValue = Double.valueOf(text).intValue();
					Symbol symbol = new Symbol(1, ((Symbol) ((Stack) symbols).elementAt(index - 0)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, Integer.valueOf(intValue));
					return symbol;
				}
				case 14: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					text = ((String) ((Symbol) ((Stack) symbols).elementAt(index - 0)).value);
					BigDecimal decimal = new BigDecimal(text);
					Symbol symbol = new Symbol(1, ((Symbol) ((Stack) symbols).elementAt(index - 0)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, decimal);
					return symbol;
				}
				case 15: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					text = ((String) ((Symbol) ((Stack) symbols).elementAt(index - 0)).value);
					Date date = Date.valueOf(text);
					Symbol symbol = new Symbol(1, ((Symbol) ((Stack) symbols).elementAt(index - 0)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, date);
					return symbol;
				}
				case 16: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					text = ((String) ((Symbol) ((Stack) symbols).elementAt(index - 0)).value);
					Time time = Time.valueOf(text);
					Symbol symbol = new Symbol(1, ((Symbol) ((Stack) symbols).elementAt(index - 0)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, time);
					return symbol;
				}
				case 17: {
					symbolLeft = ((Symbol) ((Stack) symbols).elementAt(index - 0)).left;
					symbolRight = ((Symbol) ((Stack) symbols).elementAt(index - 0)).right;
					text = ((String) ((Symbol) ((Stack) symbols).elementAt(index - 0)).value);
					Timestamp timestamp = Timestamp.valueOf(text);
					Symbol symbol = new Symbol(1, ((Symbol) ((Stack) symbols).elementAt(index - 0)).left, ((Symbol) ((Stack) symbols).elementAt(index - 0)).right, timestamp);
					return symbol;
				}
				default:
					throw new Exception("");
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	public final int start_state() {
		return 0;
	}

	public final int start_production() {
		return 1;
	}

	public final int EOF_sym() {
		return 0;
	}

	public final int error_sym() {
		return 1;
	}

	QueryParser(Scanner scanner, RowSet rowSet) {
		super(scanner);
		this.rowSet = rowSet;
	}

	final RowSetFilter parseResult() throws Exception {
		Symbol symbol;
		return (RowSetFilter) (symbol = parse()).value;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
			throws T {
		throw (T) thrown;
	}
}
