/*
 * Turns a character stream into an expression tree by recursive descent. Start opens the root node
 * and calls the precedence chain: comparison, concatenation, additive, multiplicative, power,
 * unary and primary. Each level parses its higher-precedence operand first, then folds any
 * operators it sees into left-associative binary nodes. Tokens are pulled lazily from the token
 * manager and chained through their parent links, and getNextKind caches the kind of the next
 * token in nextKind. parsePrimary uses two-token lookaheads to tell calls from plain names, and
 * all nodes are built on one shared node stack whose open scope a failing rule discards. On a
 * mismatch, consumeToken rebuilds the expected token kinds from errorPositions, the first-token
 * masks and a replay of recorded lookaheads, and reports them in a ParseException.
 */
package com.vellelia.myerp.exp;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import unnamed.CharInputStream;
import unnamed.ExpressionTokenManager;
import unnamed.LinkedNode;
import unnamed.NamedNode;
import unnamed.NodeStack;

/**
 * Expression parser that builds a tree of {@link SimpleNode}s from a character stream.
 */
public class Parser implements ParserConstants, ParserTreeConstants {
	/**
	 * Shared tree-building stack: each rule opens a node, its sub-rules push children, and closing
	 * the node attaches them; it lives for the whole parse.
	 */
	private NodeStack nodeBuilder;
	/**
	 * Supplies tokens on demand; it is asked only when the parent chain of already read tokens
	 * runs out.
	 */
	private ExpressionTokenManager tokenManager;
	private CharInputStream charStream;
	/**
	 * Last consumed token. Its parent link points to the next token, so this field is the current
	 * position in a forward-linked chain that lookahead can run ahead on without consuming.
	 */
	private NamedNode token;
	private NamedNode nextToken;
	/**
	 * Kind of the token after token, or -1 when not yet peeked; consumeToken resets it so the next
	 * peek reads the new following token.
	 */
	private int nextKind;
	/**
	 * Cursor of the running lookahead scan; lastScanToken is the furthest token the scan has
	 * reached, and scanToken lagging behind it means an alternative was rewound.
	 */
	private NamedNode scanToken;
	private NamedNode lastScanToken;
	/**
	 * Number of tokens a lookahead may still advance into; when it reaches 0 on a matching
	 * furthest token, the scan succeeds by throwing lookaheadSuccess.
	 */
	private int scanDepth;
	/**
	 * Count of tokens consumed successfully, used as the position that errorPositions and the
	 * lookahead records are compared against.
	 */
	private int tokenCount;
	/**
	 * One slot per choice point in the grammar. A rule writes tokenCount into its slot when it
	 * stops or fails there, so an error at the same count can also list the kinds that rule would
	 * have accepted. All slots start at -1, which no count equals.
	 */
	private final int[] errorPositions = new int[21];
	/**
	 * Bit j of entry i marks token kind j as accepted at the choice recorded in errorPositions[i];
	 * consumeToken reads it together with firstTokenMasksHigh.
	 */
	private static int[] firstTokenMasks = {
			2113929216, 2113929216, Integer.MIN_VALUE, 0, 0, 0, 0, 0, 0,
			27197568, 27197568, 27197568, 27197568, 27197568, 0, 0, 27197568,
			0, 27197568, 1835008, 1835008
	};
	/**
	 * Same layout as firstTokenMasks, but bit j stands for kind j + 32.
	 */
	private static int[] firstTokenMasksHigh = {
			0, 0, 0, 3, 3, 12, 12, 16, 3, 35, 227, 227, 227, 32, 192, 192, 35, 192, 227, 0, 0
	};
	/**
	 * For each lookahead routine (indexes 0 to 4, in the order of the switch in rescanLookaheads),
	 * a chain of records of where that routine scanned from and how far. The chains are replayed
	 * when an error message is built.
	 */
	private final LinkedNode[] lookaheadCalls;
	/**
	 * True only while rescanLookaheads replays scans; scanToken then feeds each tested kind into
	 * the expected sequences.
	 */
	private boolean collectingErrors;
	/**
	 * Successful consumes since the lookahead records were last pruned.
	 */
	private int lookaheadCallCount;
	/**
	 * Single preallocated instance thrown to end a successful lookahead early, so no object is
	 * allocated per scan.
	 */
	private final LookaheadSuccess lookaheadSuccess;
	/**
	 * Expected token-kind sequences (int arrays) gathered for the next ParseException.
	 */
	private List expectedSequences;
	private int[] currentSequence;
	private int lastExpectedKind;
	/**
	 * Kinds tested so far in the current replay, indexed by distance from token; only the first
	 * sequenceLength entries are valid. Its fixed size of 100 is why addErrorToken ignores depth
	 * 100 and above.
	 */
	private int[] sequenceBuffer;
	private int sequenceLength;

	/**
	 * Parses one full expression followed by a token of kind 0 and returns the root node holding
	 * it. The root is closed as a scope, so it adopts every node pushed since it was opened; any
	 * failure discards its partial children before the exception is rethrown.
	 */
	public final SimpleNode Start() throws ParseException {
		ASTRoot root = new ASTRoot(0);
		boolean scopeOpen = true;
		// Opened before anything is parsed, so the whole expression tree ends up under this root.
		nodeBuilder.openNode(root);
		try {
			parseComparison();
			// Requiring kind 0 after the expression rejects trailing input, because
			// parseComparison simply returns when no operator follows.
			consumeToken(0);
			nodeBuilder.closeNodeScoped(root, true);
			scopeOpen = false;
			return root;
		} catch (Throwable exc) {
			// While the scope is open, the partial subtree is cleared from the stack; the else
			// branch pops the root when the failure comes after it was closed.
			if (scopeOpen) {
				nodeBuilder.clearToMark();
				scopeOpen = false;
			} else {
				nodeBuilder.popNode();
			}
			// Rethrows with the original type: ParseException is the only checked type that can
			// reach here, so any other non-runtime throwable is an Error.
			if (!(exc instanceof RuntimeException)) {
				if (exc instanceof ParseException) {
					throw (ParseException) exc;
				}

				throw (Error) exc;
			}

			throw (RuntimeException) exc;
		} finally {
			if (scopeOpen) {
				nodeBuilder.closeNodeScoped(root, true);
			}
		}
	}

	/**
	 * Lowest precedence level: parses a concatenation, then for each following operator of kinds
	 * 25 to 30 builds a binary node from the result so far and the next concatenation. The loop
	 * makes chains left-associative, so x op y op z groups as (x op y) op z.
	 */
	private void parseComparison() throws ParseException {
		parseConcat();

		while (true) {
			// Peeks without consuming; the cached kind is reused until consumeToken clears it.
			switch (nextKind == -1 ? getNextKind() : nextKind) {
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
					// Opened after the left operand is already on the stack; closing it below with
					// a count of 2 takes that operand and the one parsed by parseConcat as its two
					// children.
					ASTBinOp op = new ASTBinOp(2);
					boolean scopeOpen = true;
					nodeBuilder.openNode(op);
					try {
						switch (nextKind == -1 ? getNextKind() : nextKind) {
							case 25:
								consumeToken(25);
								break;
							case 26:
								consumeToken(26);
								break;
							case 27:
								consumeToken(27);
								break;
							case 28:
								consumeToken(28);
								break;
							case 29:
								consumeToken(29);
								break;
							case 30:
								consumeToken(30);
								break;
							default:
								errorPositions[1] = tokenCount;
								consumeToken(-1);
								throw new ParseException();
						}

						// The operator token's own text is stored on the node, so one node class
						// serves all six comparison kinds.
						op.setText(token.label);
						parseConcat();
					} catch (Throwable exc) {
						// On failure, the operator node and anything pushed after it are dropped
						// from the stack, so no half-built subtree survives; the exception keeps
						// its type when rethrown.
						nodeBuilder.clearToMark();
						scopeOpen = false;
						if (!(exc instanceof RuntimeException)) {
							if (exc instanceof ParseException) {
								throw (ParseException) exc;
							}

							throw (Error) exc;
						}

						throw (RuntimeException) exc;
					} finally {
						if (scopeOpen) {
							nodeBuilder.closeNodeCounted(op, 2);
						}
					}

					break;
				default:
					// Records that this rule stopped at this token count, so a later error at the
					// same count also lists the operator kinds this loop would have accepted.
					errorPositions[0] = tokenCount;
					return;
			}
		}
	}

	/**
	 * Concatenation level: the same left-associative loop as parseComparison, but for kind 31 only
	 * and with additive expressions as operands.
	 */
	private void parseConcat() throws ParseException {
		parseAdditive();

		while (true) {
			switch (nextKind == -1 ? getNextKind() : nextKind) {
				case 31:
					ASTBinOp op = new ASTBinOp(2);
					boolean scopeOpen = true;
					nodeBuilder.openNode(op);
					try {
						consumeToken(31);
						// Interning lets all nodes for the same operator share one string
						// instance.
						op.setText(token.label.intern());
						parseAdditive();
					} catch (Throwable exc) {
						nodeBuilder.clearToMark();
						scopeOpen = false;
						if (!(exc instanceof RuntimeException)) {
							if (exc instanceof ParseException) {
								throw (ParseException) exc;
							}

							throw (Error) exc;
						}

						throw (RuntimeException) exc;
					} finally {
						if (scopeOpen) {
							nodeBuilder.closeNodeCounted(op, 2);
						}
					}

					break;
				default:
					errorPositions[2] = tokenCount;
					return;
			}
		}
	}

	/**
	 * Additive level: folds operators of kinds 32 and 33 between multiplicative operands from left
	 * to right, so with three operands the first two form the left child.
	 */
	private void parseAdditive() throws ParseException {
		parseMultiplicative();

		while (true) {
			switch (nextKind == -1 ? getNextKind() : nextKind) {
				case 32:
				case 33:
					ASTBinOp op = new ASTBinOp(2);
					boolean scopeOpen = true;
					nodeBuilder.openNode(op);
					try {
						switch (nextKind == -1 ? getNextKind() : nextKind) {
							case 32:
								consumeToken(32);
								break;
							case 33:
								consumeToken(33);
								break;
							default:
								errorPositions[4] = tokenCount;
								consumeToken(-1);
								throw new ParseException();
						}

						op.setText(token.label.intern());
						parseMultiplicative();
					} catch (Throwable exc) {
						nodeBuilder.clearToMark();
						scopeOpen = false;
						if (!(exc instanceof RuntimeException)) {
							if (exc instanceof ParseException) {
								throw (ParseException) exc;
							}

							throw (Error) exc;
						}

						throw (RuntimeException) exc;
					} finally {
						if (scopeOpen) {
							nodeBuilder.closeNodeCounted(op, 2);
						}
					}

					break;
				default:
					errorPositions[3] = tokenCount;
					return;
			}
		}
	}

	/**
	 * Multiplicative level: the same scheme for kinds 34 and 35 over power-level operands.
	 */
	private void parseMultiplicative() throws ParseException {
		parsePower();

		while (true) {
			switch (nextKind == -1 ? getNextKind() : nextKind) {
				case 34:
				case 35:
					ASTBinOp op = new ASTBinOp(2);
					boolean scopeOpen = true;
					nodeBuilder.openNode(op);
					try {
						switch (nextKind == -1 ? getNextKind() : nextKind) {
							case 34:
								consumeToken(34);
								break;
							case 35:
								consumeToken(35);
								break;
							default:
								errorPositions[6] = tokenCount;
								consumeToken(-1);
								throw new ParseException();
						}

						op.setText(token.label.intern());
						parsePower();
					} catch (Throwable exc) {
						nodeBuilder.clearToMark();
						scopeOpen = false;
						if (!(exc instanceof RuntimeException)) {
							if (exc instanceof ParseException) {
								throw (ParseException) exc;
							}

							throw (Error) exc;
						}

						throw (RuntimeException) exc;
					} finally {
						if (scopeOpen) {
							nodeBuilder.closeNodeCounted(op, 2);
						}
					}

					break;
				default:
					errorPositions[5] = tokenCount;
					return;
			}
		}
	}

	/**
	 * Power level for kind 36. The right operand comes from parseUnary and the loop nests earlier
	 * operators on the left, so three operands group as (a op b) op c.
	 */
	private void parsePower() throws ParseException {
		parseUnary();

		while (true) {
			switch (nextKind == -1 ? getNextKind() : nextKind) {
				case 36:
					ASTBinOp op = new ASTBinOp(2);
					boolean scopeOpen = true;
					nodeBuilder.openNode(op);
					try {
						consumeToken(36);
						op.setText(token.label.intern());
						parseUnary();
					} catch (Throwable exc) {
						nodeBuilder.clearToMark();
						scopeOpen = false;
						if (!(exc instanceof RuntimeException)) {
							if (exc instanceof ParseException) {
								throw (ParseException) exc;
							}

							throw (Error) exc;
						}

						throw (RuntimeException) exc;
					} finally {
						if (scopeOpen) {
							nodeBuilder.closeNodeCounted(op, 2);
						}
					}

					break;
				default:
					errorPositions[7] = tokenCount;
					return;
			}
		}
	}

	/**
	 * Unary level: a token that can start a primary goes straight to parsePrimary, and a leading
	 * kind 32 or 33 becomes a one-child ASTBinOp wrapping the primary after it. Any other kind is
	 * a syntax error here.
	 */
	private void parseUnary() throws ParseException {
		switch (nextKind == -1 ? getNextKind() : nextKind) {
			case 7:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 23:
			case 24:
			case 37:
				parsePrimary();
				break;
			case 32:
			case 33:
				ASTBinOp op = new ASTBinOp(2);
				boolean scopeOpen = true;
				nodeBuilder.openNode(op);
				try {
					switch (nextKind == -1 ? getNextKind() : nextKind) {
						case 32:
							consumeToken(32);
							break;
						case 33:
							consumeToken(33);
							break;
						default:
							errorPositions[8] = tokenCount;
							consumeToken(-1);
							throw new ParseException();
					}

					op.setText(token.label.intern());
					// Only a primary may follow the sign, so two signs in a row fail inside
					// parsePrimary; a signed parenthesised expression still works through kind 37.
					parsePrimary();
				} catch (Throwable exc) {
					nodeBuilder.clearToMark();
					scopeOpen = false;
					if (!(exc instanceof RuntimeException)) {
						if (exc instanceof ParseException) {
							throw (ParseException) exc;
						}

						throw (Error) exc;
					}

					throw (RuntimeException) exc;
				} finally {
					if (scopeOpen) {
						// A count of 1 makes the sign node take only the primary just parsed as
						// its child.
						nodeBuilder.closeNodeCounted(op, 1);
					}
				}

				break;
			default:
				// No valid operand start. Passing -1 adds no kind of its own, so the expected
				// kinds reported come from the masks of rules recorded at this token count.
				errorPositions[9] = tokenCount;
				consumeToken(-1);
				throw new ParseException();
		}

	}

	/**
	 * Three two-token lookaheads first pick out calls: a name token of kind 18, 19 or 20 directly
	 * followed by kind 37, each giving its own function node type. Otherwise a single token
	 * becomes a literal or variable node, or kind 37 opens a parenthesised sub-expression closed
	 * by kind 38.
	 */
	private void parsePrimary() throws ParseException {
		// Tried before the plain-token switch, where kind 18 alone would be taken as a variable;
		// the lookahead consumes nothing.
		if (isShortCircuitCall(2)) {
			ASTFunShortCircuit func = new ASTFunShortCircuit(3);
			boolean scopeOpen = true;
			nodeBuilder.openNode(func);
			try {
				consumeToken(18);
				// The function name is lower-cased before interning, so names differing only in
				// case give the same node text.
				func.setText(token.label.toLowerCase().intern());
				consumeToken(37);
				switch (nextKind == -1 ? getNextKind() : nextKind) {
					case 7:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 23:
					case 24:
					case 32:
					case 33:
					case 37:
					case 39:
						// Arguments here are full expressions. Kind 38 right after kind 37 means
						// there are no arguments, and the function node then has no children.
						parseArguments();
						break;
					case 38:
						consumeToken(38);
						break;
					default:
						errorPositions[10] = tokenCount;
						consumeToken(-1);
						throw new ParseException();
				}
			} catch (Throwable exc) {
				nodeBuilder.clearToMark();
				scopeOpen = false;
				if (!(exc instanceof RuntimeException)) {
					if (exc instanceof ParseException) {
						throw (ParseException) exc;
					}

					throw (Error) exc;
				}

				throw (RuntimeException) exc;
			} finally {
				if (scopeOpen) {
					// Scoped close: the function node adopts every argument node pushed since it
					// was opened, however many there are.
					nodeBuilder.closeNodeScoped(func, true);
				}
			}
		} else if (isFixedCall(2)) {
			ASTFunFixed func = new ASTFunFixed(4);
			boolean scopeOpen = true;
			nodeBuilder.openNode(func);
			try {
				consumeToken(19);
				func.setText(token.label.toLowerCase().intern());
				consumeToken(37);
				switch (nextKind == -1 ? getNextKind() : nextKind) {
					case 7:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 23:
					case 24:
					case 32:
					case 33:
					case 37:
					case 39:
						parseArguments();
						break;
					case 38:
						consumeToken(38);
						break;
					default:
						errorPositions[11] = tokenCount;
						consumeToken(-1);
						throw new ParseException();
				}
			} catch (Throwable exc) {
				nodeBuilder.clearToMark();
				scopeOpen = false;
				if (!(exc instanceof RuntimeException)) {
					if (exc instanceof ParseException) {
						throw (ParseException) exc;
					}

					throw (Error) exc;
				}

				throw (RuntimeException) exc;
			} finally {
				if (scopeOpen) {
					nodeBuilder.closeNodeScoped(func, true);
				}
			}
		} else if (isOperatorCall(2)) {
			ASTFunOp func = new ASTFunOp(5);
			boolean scopeOpen = true;
			nodeBuilder.openNode(func);
			try {
				consumeToken(20);
				func.setText(token.label.intern());
				consumeToken(37);
				switch (nextKind == -1 ? getNextKind() : nextKind) {
					case 7:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 23:
					case 24:
					case 32:
					case 33:
					case 37:
					case 39:
						parseArgumentsTail();
						break;
					case 38:
						consumeToken(38);
						break;
					default:
						errorPositions[12] = tokenCount;
						consumeToken(-1);
						throw new ParseException();
				}
			} catch (Throwable exc) {
				nodeBuilder.clearToMark();
				scopeOpen = false;
				if (!(exc instanceof RuntimeException)) {
					if (exc instanceof ParseException) {
						throw (ParseException) exc;
					}

					throw (Error) exc;
				}

				throw (RuntimeException) exc;
			} finally {
				if (scopeOpen) {
					nodeBuilder.closeNodeScoped(func, true);
				}
			}
		} else {
			switch (nextKind == -1 ? getNextKind() : nextKind) {
				case 7: {
					// Literal nodes take no children: each one closes right after its single token
					// and then copies that token's text.
					ASTNumConstrant num = new ASTNumConstrant(9);
					boolean scopeOpen = true;
					nodeBuilder.openNode(num);
					try {
						consumeToken(7);
						nodeBuilder.closeNodeScoped(num, true);
						scopeOpen = false;
						num.setText(token.label.intern());
					} finally {
						if (scopeOpen) {
							nodeBuilder.closeNodeScoped(num, true);
						}
					}

					return;
				}
				case 16: {
					ASTBoolConstrant bool = new ASTBoolConstrant(6);
					boolean scopeOpen = true;
					nodeBuilder.openNode(bool);
					try {
						consumeToken(16);
						nodeBuilder.closeNodeScoped(bool, true);
						scopeOpen = false;
						// Boolean and null literals are lower-cased, so spellings that differ only
						// in case produce the same text.
						bool.setText(token.label.toLowerCase().intern());
					} finally {
						if (scopeOpen) {
							nodeBuilder.closeNodeScoped(bool, true);
						}
					}

					return;
				}
				case 17: {
					ASTNullConstrant nullconst = new ASTNullConstrant(7);
					boolean scopeOpen = true;
					nodeBuilder.openNode(nullconst);
					try {
						consumeToken(17);
						nodeBuilder.closeNodeScoped(nullconst, true);
						scopeOpen = false;
						nullconst.setText(token.label.toLowerCase().intern());
					} finally {
						if (scopeOpen) {
							nodeBuilder.closeNodeScoped(nullconst, true);
						}
					}

					return;
				}
				// Kinds 18, 19 and 20 not followed by kind 37 all become plain variable nodes.
				case 18: {
					ASTVar var = new ASTVar(8);
					boolean scopeOpen = true;
					nodeBuilder.openNode(var);
					try {
						consumeToken(18);
						nodeBuilder.closeNodeScoped(var, true);
						scopeOpen = false;
						var.setText(token.label.intern());
					} finally {
						if (scopeOpen) {
							nodeBuilder.closeNodeScoped(var, true);
						}
					}

					return;
				}
				case 19: {
					ASTVar var = new ASTVar(8);
					boolean scopeOpen = true;
					nodeBuilder.openNode(var);
					try {
						consumeToken(19);
						nodeBuilder.closeNodeScoped(var, true);
						scopeOpen = false;
						var.setText(token.label.intern());
					} finally {
						if (scopeOpen) {
							nodeBuilder.closeNodeScoped(var, true);
						}
					}

					return;
				}
				case 20: {
					ASTVar var = new ASTVar(8);
					boolean scopeOpen = true;
					nodeBuilder.openNode(var);
					try {
						consumeToken(20);
						nodeBuilder.closeNodeScoped(var, true);
						scopeOpen = false;
						var.setText(token.label.intern());
					} finally {
						if (scopeOpen) {
							nodeBuilder.closeNodeScoped(var, true);
						}
					}

					return;
				}
				case 23: {
					ASTStrConstant strconst = new ASTStrConstant(10);
					boolean scopeOpen = true;
					nodeBuilder.openNode(strconst);
					try {
						consumeToken(23);
						nodeBuilder.closeNodeScoped(strconst, true);
						scopeOpen = false;
						// The first and last characters are dropped and each doubled quote inside
						// is collapsed to one; for example, the six-character token "a""b" becomes
						// a"b.
						strconst.setText((token.label.substring(1, token.label.length() - 1)).replaceAll("\"\"", "\"").intern());
					} finally {
						if (scopeOpen) {
							nodeBuilder.closeNodeScoped(strconst, true);
						}
					}

					return;
				}
				case 24: {
					ASTStrConstant strconst = new ASTStrConstant(10);
					boolean scopeOpen = true;
					nodeBuilder.openNode(strconst);
					try {
						consumeToken(24);
						nodeBuilder.closeNodeScoped(strconst, true);
						scopeOpen = false;
						// Kind 24 only loses its first and last characters; doubled characters
						// inside are kept.
						strconst.setText(token.label.substring(1, token.label.length() - 1).intern());
					} finally {
						if (scopeOpen) {
							nodeBuilder.closeNodeScoped(strconst, true);
						}
					}

					return;
				}
				// Parentheses only group: no node is built for them, and the inner expression's
				// node is pushed directly.
				case 37:
					consumeToken(37);
					parseComparison();
					consumeToken(38);
					break;
				default:
					errorPositions[13] = tokenCount;
					consumeToken(-1);
					throw new ParseException();
			}

		}
	}

	/**
	 * Reads an operator-style call's argument list up to the closing kind 38, calling itself after
	 * each separator of kind 39. Arguments are pushed as sibling nodes for the enclosing ASTFunOp
	 * to adopt.
	 */
	private void parseArgumentsTail() throws ParseException {
		switch (nextKind == -1 ? getNextKind() : nextKind) {
			case 38: {
				// A closing kind 38 reached here, as after a trailing separator, adds a last
				// empty-string argument before the list ends.
				ASTStrConstant strconst = new ASTStrConstant(10);
				boolean scopeOpen = true;
				nodeBuilder.openNode(strconst);
				try {
					consumeToken(38);
					nodeBuilder.closeNodeScoped(strconst, true);
					scopeOpen = false;
					strconst.setText("");
				} finally {
					if (scopeOpen) {
						nodeBuilder.closeNodeScoped(strconst, true);
					}
				}

				return;
			}
			// An empty slot before a separator also becomes an empty-string constant, so argument
			// positions are kept; a list starting with kind 39 begins with an empty argument.
			case 39: {
				ASTStrConstant strconst = new ASTStrConstant(10);
				boolean scopeOpen = true;
				nodeBuilder.openNode(strconst);
				try {
					consumeToken(39);
					nodeBuilder.closeNodeScoped(strconst, true);
					scopeOpen = false;
					strconst.setText("");
				} finally {
					if (scopeOpen) {
						nodeBuilder.closeNodeScoped(strconst, true);
					}
				}

				// Recurses for the rest of the list, so nesting depth grows with the number of
				// arguments.
				parseArgumentsTail();
				return;
			}
			default:
				errorPositions[15] = tokenCount;
				// A name token directly followed by kind 38 is the last argument; it is stored as
				// a string constant holding the name, not as a variable.
				if (isOneArgumentCall(2)) {
					switch (nextKind == -1 ? getNextKind() : nextKind) {
						case 18:
							ASTStrConstant strconst3 = new ASTStrConstant(10);
							nodeBuilder.openNode(strconst3);
							try {
								consumeToken(18);
								strconst3.setText(token.label.intern());
								consumeToken(38);
							} finally {
								nodeBuilder.closeNodeScoped(strconst3, true);
							}

							return;
						case 19:
							ASTStrConstant strconst4 = new ASTStrConstant(10);
							nodeBuilder.openNode(strconst4);
							try {
								consumeToken(19);
								strconst4.setText(token.label.intern());
								consumeToken(38);
							} finally {
								nodeBuilder.closeNodeScoped(strconst4, true);
							}

							return;
						case 20:
							ASTStrConstant strconst5 = new ASTStrConstant(10);
							nodeBuilder.openNode(strconst5);
							try {
								consumeToken(20);
								strconst5.setText(token.label.intern());
								consumeToken(38);
							} finally {
								nodeBuilder.closeNodeScoped(strconst5, true);
							}

							return;
						default:
							errorPositions[20] = tokenCount;
							consumeToken(-1);
							throw new ParseException();
					}
				} else if (isMultiArgumentCall(2)) {
					switch (nextKind == -1 ? getNextKind() : nextKind) {
						case 18:
							ASTStrConstant strconst6 = new ASTStrConstant(10);
							nodeBuilder.openNode(strconst6);
							try {
								consumeToken(18);
								strconst6.setText(token.label.intern());
								consumeToken(39);
							} finally {
								nodeBuilder.closeNodeScoped(strconst6, true);
							}

							break;
						case 19:
							ASTStrConstant strconst7 = new ASTStrConstant(10);
							nodeBuilder.openNode(strconst7);
							try {
								consumeToken(19);
								strconst7.setText(token.label.intern());
								consumeToken(39);
							} finally {
								nodeBuilder.closeNodeScoped(strconst7, true);
							}

							break;
						case 20:
							ASTStrConstant strconst8 = new ASTStrConstant(10);
							nodeBuilder.openNode(strconst8);
							try {
								consumeToken(20);
								strconst8.setText(token.label.intern());
								consumeToken(39);
							} finally {
								nodeBuilder.closeNodeScoped(strconst8, true);
							}

							break;
						default:
							errorPositions[19] = tokenCount;
							consumeToken(-1);
							throw new ParseException();
					}

					parseArgumentsTail();
					return;
				}

				// Anything else must be a full expression, followed either by the closing kind 38
				// or by a separator that continues the list.
				switch (nextKind == -1 ? getNextKind() : nextKind) {
					case 7:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 23:
					case 24:
					case 32:
					case 33:
					case 37:
						parseComparison();
						switch (nextKind == -1 ? getNextKind() : nextKind) {
							case 38:
								consumeToken(38);
								return;
							case 39:
								consumeToken(39);
								parseArgumentsTail();
								return;
							default:
								errorPositions[14] = tokenCount;
								consumeToken(-1);
								throw new ParseException();
						}
					default:
						errorPositions[16] = tokenCount;
						consumeToken(-1);
						throw new ParseException();
				}
		}
	}

	/**
	 * Argument list for ASTFunShortCircuit and ASTFunFixed calls. Each argument is a full
	 * expression, so names stay variables; separators recurse, and empty slots before kind 38 or
	 * kind 39 become empty-string constants, as in parseArgumentsTail.
	 */
	private void parseArguments() throws ParseException {
		switch (nextKind == -1 ? getNextKind() : nextKind) {
			case 7:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 23:
			case 24:
			case 32:
			case 33:
			case 37:
				parseComparison();
				switch (nextKind == -1 ? getNextKind() : nextKind) {
					case 38:
						consumeToken(38);
						return;
					case 39:
						consumeToken(39);
						parseArguments();
						return;
					default:
						errorPositions[17] = tokenCount;
						consumeToken(-1);
						throw new ParseException();
				}
			// Reached only after a separator, because parsePrimary consumes kind 38 itself when it
			// directly follows kind 37; it adds an empty trailing argument.
			case 38: {
				ASTStrConstant strconst = new ASTStrConstant(10);
				boolean scopeOpen = true;
				nodeBuilder.openNode(strconst);
				try {
					consumeToken(38);
					nodeBuilder.closeNodeScoped(strconst, true);
					scopeOpen = false;
					strconst.setText("");
				} finally {
					if (scopeOpen) {
						nodeBuilder.closeNodeScoped(strconst, true);
					}
				}

				return;
			}
			case 39: {
				ASTStrConstant strconst = new ASTStrConstant(10);
				boolean scopeOpen = true;
				nodeBuilder.openNode(strconst);
				try {
					consumeToken(39);
					nodeBuilder.closeNodeScoped(strconst, true);
					scopeOpen = false;
					strconst.setText("");
				} finally {
					if (scopeOpen) {
						nodeBuilder.closeNodeScoped(strconst, true);
					}
				}

				parseArguments();
				return;
			}
			default:
				errorPositions[18] = tokenCount;
				consumeToken(-1);
				throw new ParseException();
		}
	}

	/**
	 * Tests, without consuming, whether the next two tokens are kind 18 then kind 37. The scan
	 * starts at token with a budget of two: a full match ends in lookaheadSuccess and returns
	 * true, while a mismatch makes the start routine return true and this method return false.
	 */
	private boolean isShortCircuitCall(int amount) {
		scanDepth = 2;
		scanToken = token;
		lastScanToken = scanToken;

		boolean ret;
		try {
			ret = !isShortCircuitCallStart();
		} catch (LookaheadSuccess look) {
			ret = true;
		} finally {
			// Recorded whether or not it matched, so an error raised later at this position can
			// replay the scan to collect expected kinds.
			saveLookahead(0, 2);
		}

		return ret;
	}

	/**
	 * The same two-token test for kind 19 then kind 37, recorded in slot 1.
	 */
	private boolean isFixedCall(int amount) {
		scanDepth = 2;
		scanToken = token;
		lastScanToken = scanToken;

		boolean ret;
		try {
			ret = !isFixedCallStart();
		} catch (LookaheadSuccess look) {
			ret = true;
		} finally {
			saveLookahead(1, 2);
		}

		return ret;
	}

	/**
	 * The same test for kind 20 then kind 37, recorded in slot 2.
	 */
	private boolean isOperatorCall(int amount) {
		scanDepth = 2;
		scanToken = token;
		lastScanToken = scanToken;

		boolean ret;
		try {
			ret = !isOperatorCallStart();
		} catch (LookaheadSuccess look) {
			ret = true;
		} finally {
			saveLookahead(2, 2);
		}

		return ret;
	}

	/**
	 * True when the next two tokens are kind 20, 19 or 18 followed by kind 38; recorded in slot 3.
	 */
	private boolean isOneArgumentCall(int amount) {
		scanDepth = 2;
		scanToken = token;
		lastScanToken = scanToken;

		boolean ret;
		try {
			ret = !isOneArgumentTail();
		} catch (LookaheadSuccess look) {
			ret = true;
		} finally {
			saveLookahead(3, 2);
		}

		return ret;
	}

	/**
	 * Like isOneArgumentCall, but the name must be followed by separator kind 39; recorded in slot
	 * 4.
	 */
	private boolean isMultiArgumentCall(int amount) {
		scanDepth = 2;
		scanToken = token;
		lastScanToken = scanToken;

		boolean ret;
		try {
			ret = !isMultiArgumentTail();
		} catch (LookaheadSuccess look) {
			ret = true;
		} finally {
			saveLookahead(4, 2);
		}

		return ret;
	}

	/**
	 * Returns true on a mismatch, because scanToken returns true when the kind differs; a full
	 * match normally leaves through lookaheadSuccess instead of returning.
	 */
	private boolean isOperatorCallStart() {
		if (scanToken(20)) {
			return true;
		} else {
			return scanToken(37) ? true : false;
		}
	}

	/**
	 * Tries three alternatives in turn (a name of kind 20, 19 or 18 followed by kind 39),
	 * rewinding scanToken to the saved start between them. A match throws lookaheadSuccess from
	 * scanToken; true is returned only when all three fail.
	 */
	private boolean isMultiArgumentTail() {
		boolean allFailed;
		NamedNode savedToken = scanToken;
		alternatives:
		{
			if (scanToken(20) || scanToken(39)) {
				// Rewinding leaves lastScanToken at the furthest token, so the retry walks already
				// fetched tokens without spending scanDepth again, and success still needs the
				// scan to land on that furthest token.
				scanToken = savedToken;
				if (scanToken(19) || scanToken(39)) {
					scanToken = savedToken;
					if (scanToken(18) || scanToken(39)) {
						allFailed = true;
						break alternatives;
					}
				}
			}

			allFailed = false;
		}

		if (allFailed) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Kind 19 then kind 37; as in isShortCircuitCallStart, true means a mismatch.
	 */
	private boolean isFixedCallStart() {
		if (scanToken(19)) {
			return true;
		} else {
			return scanToken(37) ? true : false;
		}
	}

	/**
	 * Three alternatives, as in isMultiArgumentTail, but the name must be followed by kind 38.
	 */
	private boolean isOneArgumentTail() {
		boolean allFailed;
		NamedNode savedToken = scanToken;
		alternatives:
		{
			if (scanToken(20) || scanToken(38)) {
				scanToken = savedToken;
				if (scanToken(19) || scanToken(38)) {
					scanToken = savedToken;
					if (scanToken(18) || scanToken(38)) {
						allFailed = true;
						break alternatives;
					}
				}
			}

			allFailed = false;
		}

		if (allFailed) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks kind 18 then kind 37 and returns true as soon as one kind differs.
	 */
	private boolean isShortCircuitCallStart() {
		if (scanToken(18)) {
			return true;
		} else {
			return scanToken(37) ? true : false;
		}
	}

	/**
	 * Wraps the reader in a character stream and a token manager; no token is read until the first
	 * peek.
	 */
	public Parser(Reader reader) {
		nodeBuilder = new NodeStack();
		collectingErrors = false;
		lookaheadCallCount = 0;
		lookaheadSuccess = new LookaheadSuccess();
		expectedSequences = new ArrayList();
		currentSequence = null;
		lastExpectedKind = -1;
		sequenceBuffer = new int[100];
		sequenceLength = 0;
		charStream = new CharInputStream(reader, 1, 1);
		tokenManager = new ExpressionTokenManager(charStream);
		// An empty starting token whose parent link receives the first real token, so consuming
		// and peeking work the same way from the very start.
		token = new NamedNode();
		nextKind = -1;
		tokenCount = 0;

		for (int index = 0; index < 21; ++index) {
			errorPositions[index] = -1;
		}

		// One head record per lookahead routine; saveLookahead extends each chain as needed.
		lookaheadCalls = new LinkedNode[5];

		for (int index = 0; index < this.lookaheadCalls.length; ++index) {
			lookaheadCalls[index] = new LinkedNode();
		}

	}

	/**
	 * Moves to the next token, reusing one already fetched by a peek or lookahead, and returns it
	 * if it has the requested kind. Otherwise it restores the position and throws a ParseException
	 * listing the expected kind sequences gathered at this token count.
	 */
	private NamedNode consumeToken(int amount) throws ParseException {
		NamedNode previous = token;
		// A token already linked by getNextKind or a lookahead is reused, so the token manager is
		// never asked twice for the same position.
		if (token.parent != null) {
			token = token.parent;
		} else {
			token.parent = tokenManager.nextToken();
			token = token.parent;
		}

		// The peek cache belongs to the old position, so it is cleared on every advance, matched
		// or not.
		nextKind = -1;
		if (this.token.level == amount) {
			++tokenCount;

			// On every 101st successful consume, clears the token reference of each lookahead
			// record that ends before the current count, so old tokens are not held by the chains;
			// the records stay for reuse.
			if (++lookaheadCallCount > 100) {
				lookaheadCallCount = 0;

				for (int index = 0; index < lookaheadCalls.length; ++index) {
					for (LinkedNode lookahead = lookaheadCalls[index]; lookahead != null; lookahead = lookahead.parent) {
						if (lookahead.rowIndex < tokenCount) {
							lookahead.item = null;
						}
					}
				}
			}

			return token;
		} else {
			// Restore the position and collect the token kinds that were expected here.
			this.token = previous;
			// The requested kind leads the list: failing consumeToken(38), for example, lists kind
			// 38 plus the mask kinds of every rule that stopped at this count.
			this.lastExpectedKind = amount;
			this.expectedSequences.clear();
			boolean[] expected = new boolean[40];
			if (this.lastExpectedKind >= 0) {
				expected[this.lastExpectedKind] = true;
				this.lastExpectedKind = -1;
			}

			// Each rule that recorded this exact token count contributes its mask bits: the low
			// table covers kinds 0 to 31 and the high table kinds from 32 on.
			for (int i = 0; i < 21; ++i) {
				if (this.errorPositions[i] == this.tokenCount) {
					for (int j = 0; j < 32; ++j) {
						if ((firstTokenMasks[i] & 1 << j) != 0) {
							expected[j] = true;
						}

						if ((firstTokenMasksHigh[i] & 1 << j) != 0) {
							expected[j + 32] = true;
						}
					}
				}
			}
			// Each expected kind becomes a one-token sequence, in ascending kind order.
			for (int i = 0; i < 40; ++i) {
				if (expected[i]) {
					this.currentSequence = new int[1];
					this.currentSequence[0] = i;
					this.expectedSequences.add(currentSequence);
				}
			}

			this.sequenceLength = 0;
			// Replays the recorded lookaheads that looked past this count, adding the multi-token
			// sequences they tested; addErrorToken(0, 0) then flushes the last buffered one.
			this.rescanLookaheads();
			this.addErrorToken(0, 0);
			int[][] sequences = new int[this.expectedSequences.size()][];

			for (int i = 0; i < this.expectedSequences.size(); ++i) {
				sequences[i] = (int[]) this.expectedSequences.get(i);
			}
			throw new ParseException(this.token, sequences, tokenImage);
		}
	}

	// Advances the lookahead scan; returns true when the scanned token is not of the given kind.
	private boolean scanToken(int amount) {
		// Advancing from the furthest token spends one unit of scanDepth and fetches a new token
		// if needed; behind it, after a rewind, the scan just follows links already in place.
		if (this.scanToken == lastScanToken) {
			--this.scanDepth;
			if (this.scanToken.parent == null) {
				this.scanToken = this.scanToken.parent = tokenManager.nextToken();
			} else {
				this.scanToken = this.scanToken.parent;
			}

			this.lastScanToken = this.scanToken;
		} else {
			this.scanToken = this.scanToken.parent;
		}

		int newIndex;
		// During replay, the distance from token to the scanned token becomes this kind's position
		// in the buffered sequence; a scanned token not reachable from token is not recorded.
		if (this.collectingErrors) {
			newIndex = 0;

			NamedNode scan;
			for (scan = this.token; scan != null && scan != this.scanToken; scan = scan.parent) {
				++newIndex;
			}

			if (scan != null) {
				this.addErrorToken(amount, newIndex);
			}
		}

		// The boolean is inverted: true means the kind differs and the current alternative fails.
		if (this.scanToken.level != amount) {
			return true;
		} else {
			// A match counts as overall success only when the budget is used up and the scan is on
			// the furthest token, such as the second of two matched tokens in a two-token
			// lookahead.
			if (this.scanDepth == 0 && this.scanToken == this.lastScanToken) {
				throw lookaheadSuccess;
			} else {
				return false;
			}
		}
	}

	/**
	 * Peeks at the token after token, fetching it from the token manager on first use, and caches
	 * its kind in nextKind.
	 */
	private int getNextKind() {
		this.nextToken = token.parent;
		if (this.nextToken == null) {
			token.parent = tokenManager.nextToken();
			return this.nextKind = token.parent.level;
		} else {
			return this.nextKind = this.nextToken.level;
		}
	}

	/**
	 * Builds expected sequences during replay. A kind at a depth one past the buffer's length
	 * extends the buffer; any other depth first copies the buffered kinds into a candidate
	 * sequence and then restarts the buffer at that depth.
	 */
	private void addErrorToken(int amount, int depth) {
		// Sequences longer than the 100-entry buffer are not recorded.
		if (depth >= 100) {
			return;
		}
		if (depth == this.sequenceLength + 1) {
			this.sequenceBuffer[this.sequenceLength++] = amount;
		} else if (this.sequenceLength != 0) {
			this.currentSequence = new int[this.sequenceLength];

			for (int index = 0; index < this.sequenceLength; ++index) {
				this.currentSequence[index] = this.sequenceBuffer[index];
			}

			sequences:
			for (int[] sequence : (List<int[]>) this.expectedSequences) {
				if (sequence.length != this.currentSequence.length) {
					continue;
				}

				for (int index = 0; index < this.currentSequence.length; ++index) {
					if (sequence[index] != this.currentSequence[index]) {
						continue sequences;
					}
				}

				this.expectedSequences.add(this.currentSequence);
				break;
			}

			// The new kind restarts the buffer at its own depth: depth 2, for example, keeps the
			// first buffered kind and puts this one second.
			if (depth != 0) {
				this.sequenceBuffer[(this.sequenceLength = depth) - 1] = amount;
			}
		}
	}

	/**
	 * Replays, for each of the five lookahead routines, every recorded scan whose end lies past
	 * the current token count. collectingErrors is set meanwhile, so scanToken passes each tested
	 * kind to addErrorToken.
	 */
	private void rescanLookaheads() {
		this.collectingErrors = true;

		for (int index = 0; index < 5; ++index) {
			// A success thrown during replay ends the chain walk for that routine only; the next
			// index still runs.
			try {
				LinkedNode call = this.lookaheadCalls[index];

				do {
					// Records ending at or before tokenCount could not have reached the failing
					// token and are skipped.
					if (call.rowIndex > this.tokenCount) {
						this.scanDepth = call.colIndex;
						// Restarts the scan from the recorded starting token with the recorded
						// budget.
						this.lastScanToken = this.scanToken = call.item;
						switch (index) {
							case 0:
								this.isShortCircuitCallStart();
								break;
							case 1:
								this.isFixedCallStart();
								break;
							case 2:
								this.isOperatorCallStart();
								break;
							case 3:
								this.isOneArgumentTail();
								break;
							case 4:
								this.isMultiArgumentTail();
						}
					}
				} while ((call = call.parent) != null);
			} catch (LookaheadSuccess ignored) {
			}
		}

		this.collectingErrors = false;
	}

	// Remembers where a lookahead started so it can be replayed when building error messages.
	private void saveLookahead(int index, int amount) {
		LinkedNode call;
		// Reuses the first record in the chain that ends at or before the current count, since
		// replay no longer needs it, and appends a new record when there is none.
		for (call = this.lookaheadCalls[index]; call.rowIndex > this.tokenCount; call = call.parent) {
			if (call.parent == null) {
				call = call.parent = new LinkedNode();
				break;
			}
		}

		// End of the scan as a token count, start plus the tokens actually advanced: 10 + 2 - 0 =
		// 12 after a two-token match, or 10 + 2 - 1 = 11 after a mismatch on the first token.
		call.rowIndex = this.tokenCount + amount - this.scanDepth;
		call.item = this.token;
		call.colIndex = amount;
	}

	/**
	 * Extends Error so it can be thrown from the scanning helpers, which declare no exceptions;
	 * the lookahead wrappers and rescanLookaheads catch it.
	 */
	static final class LookaheadSuccess extends Error {
		private LookaheadSuccess() {
		}
	}
}
