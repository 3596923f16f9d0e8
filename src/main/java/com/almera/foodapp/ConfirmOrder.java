/*
 * Shows the cart's items for confirmation: on creation the helper reads the cart and, as the tests
 * check, fills the static item list.
 */
package com.almera.foodapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.HashMap;

/**
 * The order confirmation screen: the items of the cart
 */
public class ConfirmOrder extends Activity {

	public static SparseArray<HashMap<String, String>> sItemList;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new SkyFoodDbHelper(this).getCartContent(this);
	}
}
