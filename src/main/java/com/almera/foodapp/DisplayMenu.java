/*
 * Shows the menu screen with the cart preview layout, and holds the map that turns a category id
 * into the name stored with a cart row. Each successful add to the cart produces one "Tracker" log
 * line through addToTracker; the tests count these lines.
 */
package com.almera.foodapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

/**
 * The menu screen, from which items are added to the cart; it shows the cart preview
 */
public class DisplayMenu extends Activity {

	/** category id -> category name of the menu shown */
	public static HashMap<Integer, String> sCategoryNames = new HashMap<Integer, String>();

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_preview);
	}

	/**
	 * Tracks an item added to the cart. No analytics service is had, so the event goes to the log.
	 * 
	 * @param HashMap<String, String> item      product data
	 * @param String                  desc      selected options description
	 * @param String                  usedPrice price given with the add
	 */
	public void addToTracker(final HashMap<String, String> item, final String desc, final String usedPrice)
	{
		// For COLA with desc "Large" and price "6.00" this logs "add_to_cart 202 Cola [Large]
		// 6.00". A key missing from item prints as null, but a null item throws.
		Log.i("Tracker", "add_to_cart " + item.get("productId") + " " + item.get("productName") +
						 " [" + desc + "] " + usedPrice);
	}
}
