package org.onepf.oms.appstore.googleUtils;

/** Stand-in for OpenIAB's result of a billing call: a response code, 0 for success. */
public class IabResult
{
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int BILLING_UNAVAILABLE = 3;

	private final int response;

	/**
	 * Keeps only the code, without the message the real result carries.
	 */
	public IabResult(int response) { this.response = response; }

	public boolean isSuccess() { return response == OK; }

	public boolean isFailure() { return !isSuccess(); }
}
