package com.vellelia.myerp.rfc;

/**
 * An RFC request as posted to MidSrvRFC and read with Castor:
 * {@code <rfc><exp>...</exp><paras><para name="" type="">...</para></paras></rfc>}.
 */
public class Rfc {

	private Exp exp;

	private Paras paras;

	public Exp getExp() {
		return exp;
	}

	public void setExp(Exp exp) {
		this.exp = exp;
	}

	/**
	 * A request without {@code <paras>} gets an empty list.
	 */
	public Paras getParas() {
		if (paras == null) {
			paras = new Paras();
		}
		return paras;
	}

	public void setParas(Paras paras) {
		this.paras = paras;
	}
}
