package org.onepf.oms.appstore.googleUtils;

/** Stand-in for OpenIAB's record of one purchase. */
public class Purchase
{
	private final String sku;

	/**
	 * Built from the SKU alone, without the store's purchase data.
	 */
	public Purchase(String sku) { this.sku = sku; }

	public String getSku() { return sku; }
}
