package com.vellelia.myerp.exp;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.vellelia.myerp.billui.expdef.UIExpContext;
import com.vellelia.myerp.common.VariableFacade;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.om.CommonExpContext;
import com.vellelia.myerp.workflow.uiclient.oldui.WorkflowUIExp;

import unnamed.UIExpEvaluater;

/**
 * Expressions evaluated through Exp with the context SharedBundle builds for its path
 * expressions (a CommonExpContext without a document).
 */
class ExpTest {

	private final CommonExpContext ctx = new CommonExpContext();

	private void assertNumber(String expected, String exp) throws Throwable {
		Object value = ctx.evaluate(exp, "test");
		assertInstanceOf(BigDecimal.class, value, exp);
		assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) value), exp + " gave " + value);
	}

	@Test
	void operatorsFollowPrecedence() throws Throwable {
		assertNumber("7", "1+2*3");
		assertNumber("9", "(1+2)*3");
		assertNumber("4", "7-2-1");
		assertNumber("16", "2^3*2");
		assertNumber("2.5", "10/4");
		assertNumber("3", "-2+5");
		// & binds looser than + and tighter than =.
		assertEquals("3x", ctx.evaluate("1+2 & \"x\"", "test"));
		assertEquals(Boolean.TRUE, ctx.evaluate("\"a\" & 1 = \"a1\"", "test"));
		// A doubled quote is one quote; outer braces quote their text as it stands.
		assertEquals("a\"b|c \"d\"", ctx.evaluate("\"a\"\"b\" & \"|\" & {c \"d\"}", "test"));
		// A leading = marks a formula for the typed getters.
		assertEquals(3, ctx.getInt("=1+2"));
		assertEquals(12, ctx.getInt("12"));
	}

	@Test
	void comparisonsAndLogicShortCircuit() throws Throwable {
		assertEquals(Boolean.TRUE, ctx.evaluate("1+1=2", "test"));
		assertEquals(Boolean.FALSE, ctx.evaluate("3<>3", "test"));
		assertEquals(Boolean.TRUE, ctx.evaluate("\"abc\"<\"abd\"", "test"));
		assertEquals(Boolean.TRUE, ctx.evaluate("2>=2", "test"));
		assertEquals("yes", ctx.evaluate("if(2>1,\"yes\",\"no\")", "test"));
		// The branch not taken (a division by zero) is never evaluated.
		assertNumber("5", "IF(1=2,1/0,5)");
		assertEquals(Boolean.FALSE, ctx.evaluate("and(1=1,2<1)", "test"));
		assertEquals(Boolean.TRUE, ctx.evaluate("or(0,1>0)", "test"));
		assertEquals(Boolean.TRUE, ctx.evaluate("or(true,1/0)", "test"));
		assertEquals("b", ctx.evaluate("switch(1>2,\"a\",2>1,\"b\")", "test"));
		assertSame(Exp.getNull(), ctx.evaluate("switch(1>2,\"a\")", "test"));
		assertEquals(Boolean.TRUE, ctx.evaluate("not(1=2)", "test"));
		assertEquals(Boolean.FALSE, ctx.evaluate("not(and(true,1))", "test"));
	}

	@Test
	void builtInAndRegisteredFunctionsNest() throws Throwable {
		assertEquals("abcbc", ctx.evaluate("left(\"abcdef\",3) & mid(\"abcdef\",2,2)", "test"));
		assertNumber("2.35", "round(2.345,2)");
		// Join, Clng, IsNumeric and Max are BillDocFunction functions found through the registry.
		assertEquals("xy,8", ctx.evaluate("Join(\",\",left(\"xyz\",2),Clng(\"7\")+1)", "test"));
		assertNumber("9", "if(IsNumeric(\"12\"),Max(3,len(\"abc\")*3),0)");
	}

	@Test
	void errors() throws Throwable {
		assertThrows(ParseException.class, () -> ctx.evaluate("1+*2", "test"));
		assertThrows(ParseException.class, () -> ctx.evaluate("(1+2", "test"));
		assertThrows(ParseException.class, () -> ctx.evaluate("if(1,2)", "test"));
		assertThrows(TokenMgrError.class, () -> ctx.evaluate("\"abc", "test"));
		// An unknown function is logged and evaluates to true.
		assertEquals(Boolean.TRUE, ctx.evaluate("NoSuchFunc(1)", "test"));

		// The bill form's evaluator reports a failure with its hint and the expression.
		UIExpEvaluater ui = new UIExpEvaluater(new UIExpContext(null));
		BKException ex = assertThrows(BKException.class, () -> ui.evaluate("1+*2", "Dog"));
		assertEquals("Dog,表达式1+*2计算错误", ex.getMessage());
		assertInstanceOf(ParseException.class, ex.getCause());
		assertNull(ui.evaluate("IsDogStyle()", "Dog"));
	}

	@Test
	void aUIFunctionIsFoundInTheContextOfAFormula() throws Throwable {
		// A form's own function without parameters is evaluated, as ExpFunction does, in newContext(null).
		Env env = new Env();
		IExpContext child = new WorkflowUIExp(new UIExpContext(env)).newContext(null);
		assertEquals(Boolean.TRUE, Exp.getInstance().eval(child, "AddVariable(\"dog\",\"bone\")"));
		assertEquals("bone", VariableFacade.getVariable(env, "dog"));
	}
}
