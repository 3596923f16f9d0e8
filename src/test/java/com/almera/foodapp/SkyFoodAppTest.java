/*
 * Robolectric tests that drive the cart through SkyFoodDbHelper and its screens. They check stored
 * rows, shared preferences, toasts, Tracker log lines, view texts and the statics the screens
 * fill. Each test starts from a DisplayMenu activity and a helper bound to it, and most build the
 * same three-add cart with fillCart. Static fields outlive a test, so setUp resets the ones that
 * assertions depend on.
 */
package com.almera.foodapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SkyFoodAppTest {

	/** restId, name, address, rating, minorder, minorder text, delivery, cash, card, -, logo */
	private static final String[] PLACE = { "7", "Casa", "Str. Mare 1", "4.5", "30.00", "Min. 30 lei", "1", "1", "0", "", "logo.png" };

	private DisplayMenu 		mMenu;
	private SkyFoodDbHelper 	mDb;

	@Before
	public void setUp()
	{
		// Gives the category ids 1 and 2 the names that checkCart later matches, such as "Pizza".
		DisplayMenu.sCategoryNames.put(1, "Pizza");
		DisplayMenu.sCategoryNames.put(2, "Drinks");
		DisplayCart.sMinOrder = 0;
		OrderDetails.sCategoryIds.clear();
		// A created activity is needed because addToCart updates the preview views of the activity
		// it is given.
		mMenu 	= Robolectric.buildActivity(DisplayMenu.class).setup().get();
		mDb 	= new SkyFoodDbHelper(mMenu);
	}

	private static HashMap<String, String> item(String id, String name, String category, String price, String delivery)
	{
		final HashMap<String, String> item = new HashMap<String, String>();
		item.put("productId", id);
		item.put("productName", name);
		item.put("description", name + " desc");
		item.put("categoryId", category);
		item.put("deliverySupported", delivery);
		item.put("specialInfo", "");
		item.put("priceWithDiscount", price);
		item.put("displayPrice", price + " lei");
		item.put("currPre", "");
		item.put("currPos", " lei");
		return item;
	}

	/**
	 * PIZZA can be delivered ("1") and COLA cannot ("0"), which drives sUnableToDeliver.
	 */
	private static final HashMap<String, String> PIZZA = item("101", "Margherita", "1", "12.50", "1");
	private static final HashMap<String, String> COLA  = item("202", "Cola", "2", "5.00", "0");

	/** Margherita twice at 12.50, Cola once at the given 6.00 with an option: 31.00 lei */
	private void fillCart()
	{
		mDb.addToCart(mMenu, PIZZA, PLACE, "", "", false, null);
		// Options "" and " " end up in one row of quantity 2, as cartScreenListsRowsAndTotal and
		// cartRowCalls show.
		mDb.addToCart(mMenu, PIZZA, PLACE, " ", "", false, null);
		// The flag true makes "6.00" the stored price in place of COLA's 5.00, so the total is 2 ×
		// 12.50 + 6.00 = 31.00.
		mDb.addToCart(mMenu, COLA, PLACE, "L", "Large", true, "6.00");
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private SharedPreferences prefs()
	{
		// The preferences file name comes from a string resource, so the tests read the same file
		// the helper writes.
		return mMenu.getSharedPreferences(mMenu.getString(R.string.cart_file_key), Context.MODE_PRIVATE);
	}

	@Test
	public void startShowsCartPreview()
	{
		// The database is empty here, so the preview shows 0 items, "0.00 lei" and a hidden
		// container.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("0", text(main, R.id.numberof_items));
		assertEquals("0.00 lei", text(main, R.id.cart_total));
		assertEquals(View.GONE, main.findViewById(R.id.cart_container).getVisibility());

		fillCart();
		// A new activity is built because the preview is filled only in onCreate.
		main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("3", text(main, R.id.numberof_items));
		assertEquals("31.00 lei", text(main, R.id.cart_total));
		assertEquals(View.VISIBLE, main.findViewById(R.id.cart_container).getVisibility());
	}

	@Test
	public void addToCartStoresRaisesAndReportsErrors()
	{
		mDb.addToCart(mMenu, PIZZA, PLACE, "", "", false, null);
		assertEquals("Margherita added to cart", ShadowToast.getTextOfLatestToast());
		// findItem returns the row's quantity; an item added with no options is looked up with
		// "null".
		assertEquals(1, mDb.findItem(PIZZA, "null"));
		assertEquals(1, mDb.checkCart("category_name = ? AND price = ?", new String[] { "Pizza", "12.50" }));
		// The add stores a timestamp, which checkCartTimestamp later compares against.
		assertTrue(prefs().getLong("timestamp", 0) > 0);
		assertEquals("1", text(mMenu, R.id.numberof_items));

		mDb.addToCart(mMenu, PIZZA, PLACE, "", "", false, null);
		mDb.addToCart(mMenu, COLA, PLACE, "L", "Large", true, "6.00");
		assertEquals(2, mDb.findItem(PIZZA, "null"));
		assertEquals(1, mDb.checkCart("price = ? AND display_price = ?", new String[] { "6.00", "6.00 lei" }));
		assertEquals("31.00 lei", text(mMenu, R.id.cart_total));
		// One log line per successful add.
		assertEquals(3, ShadowLog.getLogsForTag("Tracker").size());

		// duplicate rows: the item can no longer be found, the add fails and names the product
		final SQLiteDatabase db = mDb.getWritableDatabase();
		// Copying Margherita's row gives two rows for one item, so findItem returns -1. The add
		// then fails with a toast that names the product and logs nothing.
		db.execSQL("INSERT INTO shopping_cart (item_id, options, category_id, quantity, price) " +
				   "SELECT item_id, options, category_id, quantity, price FROM shopping_cart WHERE item_id = 101");
		assertEquals(-1, mDb.findItem(PIZZA, "null"));
		mDb.addToCart(mMenu, PIZZA, PLACE, "", "", false, null);
		assertEquals("Margherita could not be added to cart", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ShadowLog.getLogsForTag("Tracker").size());
	}

	@Test
	public void cartScreenListsRowsAndTotal()
	{
		fillCart();
		final DisplayCart cart = Robolectric.buildActivity(DisplayCart.class).setup().get();
		// Two rows, because the two Margherita adds were merged.
		assertEquals(2, DisplayCart.sItemList.size());
		assertEquals("2", DisplayCart.sItemList.get(0).get("quantity"));
		// The display price is the row total, 2 × 12.50 = 25.00.
		assertEquals("25.00 lei", DisplayCart.sItemList.get(0).get("displayPrice"));
		// The product description and the option description are joined with "\r\n".
		assertEquals("Cola desc\r\nLarge", DisplayCart.sItemList.get(1).get("productDesc"));
		// The minimum order is read from PLACE[4] and its text from PLACE[5].
		assertEquals(30.0, DisplayCart.sMinOrder, 0);
		assertEquals("Min. 30 lei", DisplayCart.sMinOrderString);
		assertEquals("Total 31.00 lei", text(cart, R.id.cartfoot_total));
	}

	@Test
	public void orderDetailsTakesOptionsTotalAndUndeliverableItems()
	{
		fillCart();
		final OrderDetails order = Robolectric.buildActivity(OrderDetails.class).setup().get();
		// The delivery, cash and card flags come from PLACE[6..8], which are "1", "1" and "0".
		assertEquals(1, OrderDetails.sDeliverySupported);
		assertEquals(1, OrderDetails.sCashSupported);
		assertEquals(0, OrderDetails.sCardSupported);
		assertEquals(2, OrderDetails.sItemList.size());
		assertEquals("31.00 lei", text(order, R.id.order_total_cost));
		// Each distinct category in the cart appears once.
		assertEquals(2, OrderDetails.sCategoryIds.size());
		assertTrue(OrderDetails.sCategoryIds.containsValue("1") && OrderDetails.sCategoryIds.containsValue("2"));
		assertEquals(1, OrderDetails.sUnableToDeliver.size());
		assertEquals("* 1 x Cola*Cola desc\r\nLarge", OrderDetails.sUnableToDeliver.get(0));
		assertEquals("7", OrderDetails.sPlaceId);

		// an emptied cart, e.g. after expiry, still opens the screen
		mDb.clearCart();
		Robolectric.buildActivity(OrderDetails.class).setup();
	}

	@Test
	public void confirmOrderListsItems()
	{
		fillCart();
		Robolectric.buildActivity(ConfirmOrder.class).setup();
		assertEquals(2, ConfirmOrder.sItemList.size());
		assertEquals("Cola", ConfirmOrder.sItemList.get(1).get("productName"));
	}

	@Test
	public void cartRowCalls()
	{
		fillCart();
		// Row "1" gives, in order: row id, quantity, item id, name, options, price and category
		// name.
		final String[] row = mDb.prepareItem("1", mMenu);
		assertArrayEquals(new String[] { "1", "2", "101", "Margherita", "", "12.50", "Pizza" }, row);

		// The array holds item id, quantity, options and new price. oldPrice is quantity × stored
		// price, 2 × 12.50, printed as a double ("25.0"), while newPrice is passed through
		// unchanged.
		final HashMap<String, String> product = mDb.checkProduct(new String[] { "101", "2", " ", "13.00" }, mMenu);
		assertEquals("2 x Margherita", product.get("name"));
		assertEquals("25.0", product.get("oldPrice"));
		assertEquals("13.00", product.get("newPrice"));

		// Quantity goes from 2 to 1.
		mDb.subtractFromCart(row);
		assertEquals(1, mDb.findItem(PIZZA, "null"));
		// Deleting the row makes findItem return 0, not the -1 it gives for duplicate rows.
		mDb.deleteFromCart("1");
		assertEquals(0, mDb.findItem(PIZZA, "null"));
		assertEquals(1, mDb.checkCart(null, null));

		// taking away the last one removes the row, so the item can be added again
		mDb.subtractFromCart(mDb.prepareItem("2", mMenu));
		assertEquals(0, mDb.checkCart(null, null));
		mDb.addToCart(mMenu, COLA, PLACE, "L", "Large", true, "6.00");
		assertEquals(1, mDb.findItem(COLA, "L"));

		// an unknown row empties the cart
		assertNull(mDb.prepareItem("99", mMenu));
		assertEquals("An unknown error occurred, the cart was emptied", ShadowToast.getTextOfLatestToast());
		assertEquals(0, mDb.checkCart(null, null));
	}

	@Test
	public void cartExpiresAfterAnHour()
	{
		fillCart();
		// A 30-minute-old timestamp keeps the cart, while 61 minutes empties it.
		prefs().edit().putLong("timestamp", System.currentTimeMillis() - 30 * 60 * 1000).commit();
		mDb.checkCartTimestamp(mMenu);
		assertEquals(2, mDb.checkCart(null, null));

		prefs().edit().putLong("timestamp", System.currentTimeMillis() - 61 * 60 * 1000).commit();
		mDb.checkCartTimestamp(mMenu);
		assertEquals(0, mDb.checkCart(null, null));
	}

	@Test
	public void cartCountryChangeEmptiesCart()
	{
		// On the first call the country is only stored, under the key " country".
		mDb.checkCartCountry("RO", mMenu);
		assertEquals("RO", prefs().getString(" country", ""));
		fillCart();
		mDb.checkCartCountry("RO", mMenu);
		assertEquals(2, mDb.checkCart(null, null));

		// A different country empties the cart. The new country is then kept, so the next call
		// with "BG" leaves the cart alone.
		mDb.checkCartCountry("BG", mMenu);
		assertEquals(0, mDb.checkCart(null, null));
		mDb.addToCart(mMenu, PIZZA, PLACE, "", "", false, null);
		mDb.checkCartCountry("BG", mMenu);
		assertEquals(1, mDb.checkCart(null, null));
	}

	@Test
	public void versionChangeResetsCartAndKeepsFavourites()
	{
		// Inserted once before the loop; after both version changes the count is still 1.
		final ContentValues favourite = new ContentValues();
		favourite.put("rest_id", 7);
		mDb.getWritableDatabase().insert("fav_rests", null, favourite);

		// Both an older version (1) and a newer one are tried. Closing after setVersion makes the
		// helper's next open run the version change.
		for (int version : new int[] { 1, SkyFoodDbHelper.DATABASE_VERSION + 1 })
		{
			fillCart();
			final SQLiteDatabase db = mDb.getWritableDatabase();
			db.setVersion(version);
			db.close();

			// The version change emptied the cart and reset the version to DATABASE_VERSION.
			assertEquals(0, mDb.checkCart(null, null));
			assertEquals(SkyFoodDbHelper.DATABASE_VERSION, mDb.getReadableDatabase().getVersion());
			assertEquals(1, mDb.getReadableDatabase().rawQuery("SELECT * FROM fav_rests", null).getCount());
		}
	}
}
