/*
 * Shows the order details screen. Its statics take the place's payment and delivery flags, the
 * total, the items and the undeliverable items, and getCartContent fills them when the screen is
 * created.
 */
package com.almera.foodapp;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.HashMap;

/**
 * The order details screen: payment and delivery options, items and total from the cart
 */
public class OrderDetails extends Activity {

	public static int 									sDeliverySupported;
	public static int 									sCashSupported;
	public static int 									sCardSupported;
	public static double 								sTotalCart;
	public static String 								sCurrPre;
	public static String 								sCurrPos;
	public static double 								sMinOrder;
	public static String 								sMinOrderString;
	public static String 								sPlaceId;
	/**
	 * Keyed from 0. For a cart holding COLA (deliverySupported "0") the entry is "* 1 x Cola*Cola
	 * desc\r\nLarge".
	 */
	public static SparseArray<String> 					sUnableToDeliver;
	public static SparseArray<HashMap<String, String>> 	sItemList;
	/**
	 * Created once and never replaced, so entries stay between screens unless cleared, as the test
	 * setUp does.
	 */
	public static HashMap<Integer, String> 				sCategoryIds = new HashMap<Integer, String>();

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details);
		new SkyFoodDbHelper(this).getCartContent(this);
	}
}
