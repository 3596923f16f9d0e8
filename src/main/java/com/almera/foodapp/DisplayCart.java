/*
 * Shows the cart screen. Its state lives in static fields that getCartContent fills when the
 * activity is created, so other code sees the values from the last load.
 */
package com.almera.foodapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.HashMap;

/**
 * The cart screen: its rows and total come from the cart
 */
public class DisplayCart extends Activity {

	public static double 								sMinOrder;
	public static String 								sMinOrderString;
	public static double 								sTotalCart;
	public static SparseArray<HashMap<String, String>> 	sItemList;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_cart);
		// Runs after setContentView, so the footer views, such as the total, exist when the helper
		// writes to them.
		new SkyFoodDbHelper(this).getCartContent(this);
	}
}
