/*
 * Checked exception that carries a numeric code and a message for a failed service call; the
 * message is also passed to super, so getMessage returns the same text.
 */
package com.evrara.apmservices.net;

/**
 * Error of a services call: the server's errorCode and errorMsg, or a local code (see
 * APMServicesConfig).
 */
public class APMException extends Exception {

	private static final long serialVersionUID = 1L;

	public int errorCode;
	public String errorMessage;

	public APMException(int errorCode, String errorMessage) {
		super(errorMessage);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
