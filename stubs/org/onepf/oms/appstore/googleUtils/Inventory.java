package org.onepf.oms.appstore.googleUtils;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for OpenIAB's inventory: the owned purchases by SKU. */
public class Inventory
{
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	/**
	 * Holds purchases only, no SKU details.
	 */
	public Purchase getPurchase(String sku) { return purchases.get(sku); }

	public void addPurchase(Purchase purchase) { purchases.put(purchase.getSku(), purchase); }

	public Inventory copy()
	{
		Inventory copy = new Inventory();
		copy.purchases.putAll(purchases);
		return copy;
	}
}
