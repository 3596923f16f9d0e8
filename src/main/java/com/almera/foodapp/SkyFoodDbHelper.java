/*
 * Keeps a food-ordering cart and a favourite-restaurants table in a local SQLite database, and
 * turns cart rows into UI text and into static state shared with the calling screens. Items enter
 * through addToCart, which looks the item up with findItem and then either inserts a row with
 * quantity 1 or raises the stored quantity, refreshes the preview through setupCartPreview and
 * stamps the cart time. getCartContent walks every row through mFetchItemData, which builds one
 * string map per row and adds to running totals held in static fields of DisplayCart and
 * OrderDetails, so those totals are reset before the walk. A SharedPreferences file named by
 * R.string.cart_file_key holds the cart's timestamp and country. checkCartTimestamp and
 * checkCartCountry empty the cart when it is over an hour old or the country changes.
 */
package com.almera.foodapp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

/**
 * SQLiteOpenHelper subclass: the base class creates or upgrades SkyFoodData.db on first open and
 * hands out handles through getReadableDatabase and getWritableDatabase, which most methods below
 * open and close within a single call.
 */
public class SkyFoodDbHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the framework call onUpgrade, which drops and rebuilds only the
	 * cart table; lowering it calls onDowngrade, which does the same.
	 */
	public static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = "SkyFoodData.db";
    public static final String ACT 		 	= "DbHelper";
    public static final String MAIN_PACKAGE = "com.almera.foodapp";
    /**
     * These are compared with Activity.getLocalClassName() to pick which screen's static fields
     * and views a method fills; the values carry the package prefix.
     */
    public static final String ACT_CONFIRM 	= MAIN_PACKAGE + ".ConfirmOrder";
    public static final String ACT_MAIN		= MAIN_PACKAGE + ".Main";
    public static final String ACT_CART		= MAIN_PACKAGE + ".DisplayCart";
    public static final String ACT_ORDER	= MAIN_PACKAGE + ".OrderDetails";
    public static final String ACT_REST		= MAIN_PACKAGE + ".DisplayRestaurants";

    /**
     * Fragments for building the CREATE TABLE strings; each type keeps its leading space so it can
     * follow a column name directly.
     */
    private static final String INTEGER_TYPE 	= " INTEGER";
    private static final String TEXT_TYPE 	 	= " TEXT";
    private static final String COMMA_SEP 	 	= ", ";
    
    /**
     * Keys inside the cart SharedPreferences file; the country key is stored exactly as written,
     * leading space included.
     */
    private static final String CART_COUNTRY 	= " country";
    private static final String CART_TIMESTAMP 	= "timestamp";

    /**
     * Shopping cart table.
     * The latest expansion is done in item category
     */
    final static String LATEST_EXPANSION_CART 	= CartHandler.COLUMN_CATEGORY_NAME;
    
    /**
     * Column names for the cart table, where each row is one product with one option set and also
     * carries a copy of its restaurant's details; getCartContent reads those restaurant details,
     * currency and payment flags from the first row. BaseColumns supplies _ID.
     */
    public static abstract class CartHandler implements BaseColumns {
        public CartHandler()
        {
        	super();
        }

        public static final String TABLE_NAME 				= "shopping_cart";
        public static final String COLUMN_REST_ID 			= "rest_id";
        public static final String COLUMN_REST_NAME 		= "rest_name";
        public static final String COLUMN_REST_ADDRESS 		= "rest_address";
        public static final String COLUMN_REST_RATING 		= "rest_ratings";
        public static final String COLUMN_REST_MINORDER 	= "rest_minorder";
        public static final String COLUMN_REST_MINORDERSTRING 	= "rest_minorder_string";
        public static final String COLUMN_REST_DELIVERY 	= "rest_delivery";
        public static final String COLUMN_REST_CASH 		= "rest_cash";
        public static final String COLUMN_REST_CARD 		= "rest_card";
        public static final String COLUMN_REST_LOGO 		= "rest_logo";
        public static final String COLUMN_CATEGORY_ID 		= "category_id";
        public static final String COLUMN_CATEGORY_NAME 	= "category_name";
        public static final String COLUMN_ITEM_ID 			= "item_id";
        public static final String COLUMN_ITEM_NAME 		= "name";
        public static final String COLUMN_ITEM_DESC 		= "description";
        public static final String COLUMN_ITEM_DELIVERY 	= "item_delivery";
        public static final String COLUMN_ITEM_SPECIALINFO 	= "special_info";
        public static final String COLUMN_ITEM_OPTS 		= "options";
        public static final String COLUMN_ITEM_OPTS_DESC 	= "options_desc";
        /**
         * Quantity is an INTEGER column, while price is TEXT and is parsed with Double.parseDouble
         * wherever totals are computed.
         */
        public static final String COLUMN_ITEM_QTTY 		= "quantity";
        public static final String COLUMN_ITEM_PRICE 		= "price";
        public static final String COLUMN_ITEM_DISPP 		= "display_price";
        public static final String COLUMN_ITEM_CURR_PRE 	= "currPre";
        public static final String COLUMN_ITEM_CURR_POS 	= "currPos";
        
    }
    
    /**
     * Favourite Restaurants table.
     */
    public static abstract class FavouritesHandler implements BaseColumns {
        public FavouritesHandler()
        {
        	super();
        }
        
        /**
         * Within this class the favourites table is only created; onUpgrade leaves it in place.
         */
        public static final String TABLE_NAME 			= "fav_rests";
        public static final String COLUMN_REST_ID 		= "rest_id";
        public static final String COLUMN_REST_NAME 	= "name";
        public static final String COLUMN_REST_ADDR 	= "address";
        public static final String COLUMN_REST_RATE 	= "rating";
        public static final String COLUMN_COUNTRY 		= "country";
        public static final String COLUMN_CITY 			= "city";
        public static final String COLUMN_LOGO 			= "logo";
    }

    public SkyFoodDbHelper(Context context) 
    {
    	// A null CursorFactory makes queries return the default cursor type.
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    /**
     * Both statements use IF NOT EXISTS, so onUpgrade can call this after dropping the cart, and
     * the favourites table, still present, is left as it is.
     */
    public void onCreate(SQLiteDatabase db) 
    {
    	db.execSQL(SQL_CREATE_CART);
    	db.execSQL(SQL_CREATE_FAVS);
    }
    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    	// only the cart table is discarded and recreated, favourites are kept
    	db.execSQL(SQL_DELETE_CART);
    	// Recreates the dropped cart table, so stored cart rows are lost on any version change.
    	onCreate(db);
    }
    
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    	// Overriding this keeps a lowered DATABASE_VERSION from reaching the base class's
    	// downgrade exception; the cart is rebuilt the same way as on upgrade.
    	onUpgrade(db, oldVersion, newVersion);
    }
    
    /**
     * _ID declared INTEGER NOT NULL PRIMARY KEY is SQLite's rowid alias, so insert assigns it when
     * the ContentValues leave it out, as mAddNewItem does. Payment and delivery flags are
     * integers, while prices and the minimum order are text.
     */
    public static final String SQL_CREATE_CART = "CREATE TABLE IF NOT EXISTS " + 
        			CartHandler.TABLE_NAME + " ("				  		+
    				CartHandler._ID + INTEGER_TYPE + " NOT NULL PRIMARY KEY" 	+ COMMA_SEP + 
    				CartHandler.COLUMN_REST_ID + INTEGER_TYPE 			+ COMMA_SEP + 
    				CartHandler.COLUMN_REST_NAME + TEXT_TYPE 			+ COMMA_SEP + 
    				CartHandler.COLUMN_REST_ADDRESS + TEXT_TYPE 		+ COMMA_SEP + 
    				CartHandler.COLUMN_REST_RATING + TEXT_TYPE 			+ COMMA_SEP + 
    				CartHandler.COLUMN_REST_DELIVERY + INTEGER_TYPE 	+ COMMA_SEP + 
    				CartHandler.COLUMN_REST_CASH + INTEGER_TYPE 		+ COMMA_SEP + 
    				CartHandler.COLUMN_REST_CARD + INTEGER_TYPE 		+ COMMA_SEP + 
    				CartHandler.COLUMN_REST_MINORDER + TEXT_TYPE 		+ COMMA_SEP + 
    				CartHandler.COLUMN_REST_MINORDERSTRING + TEXT_TYPE 	+ COMMA_SEP + 
    				CartHandler.COLUMN_REST_LOGO + TEXT_TYPE 			+ COMMA_SEP + 
    				CartHandler.COLUMN_CATEGORY_ID + INTEGER_TYPE 		+ COMMA_SEP + 
    				CartHandler.COLUMN_CATEGORY_NAME + TEXT_TYPE 		+ COMMA_SEP + 
    				CartHandler.COLUMN_ITEM_ID + INTEGER_TYPE 			+ COMMA_SEP + 
    				CartHandler.COLUMN_ITEM_NAME + TEXT_TYPE 			+ COMMA_SEP + 
    				CartHandler.COLUMN_ITEM_DESC + TEXT_TYPE 			+ COMMA_SEP + 
    				CartHandler.COLUMN_ITEM_DELIVERY + INTEGER_TYPE 	+ COMMA_SEP + 
    				CartHandler.COLUMN_ITEM_SPECIALINFO + TEXT_TYPE 	+ COMMA_SEP + 
    				CartHandler.COLUMN_ITEM_OPTS + TEXT_TYPE 			+ COMMA_SEP +
    				CartHandler.COLUMN_ITEM_OPTS_DESC + TEXT_TYPE 		+ COMMA_SEP + 
    				CartHandler.COLUMN_ITEM_QTTY + INTEGER_TYPE 		+ COMMA_SEP + 
    				CartHandler.COLUMN_ITEM_PRICE + TEXT_TYPE 			+ COMMA_SEP + 
    				CartHandler.COLUMN_ITEM_DISPP + TEXT_TYPE 			+ COMMA_SEP + 
    				CartHandler.COLUMN_ITEM_CURR_PRE + TEXT_TYPE 		+ COMMA_SEP + 
    				CartHandler.COLUMN_ITEM_CURR_POS + TEXT_TYPE 		+
    				")";

    /**
     * Used only by onUpgrade.
     */
    private static final String SQL_DELETE_CART = "DROP TABLE IF EXISTS " + CartHandler.TABLE_NAME;

    /**
     * DELETE FROM empties the cart but keeps the table and its schema; clearCart runs it.
     */
    static final String SQL_CLEAR_CART 		= "DELETE FROM " + CartHandler.TABLE_NAME;
    
    public static final String SQL_CREATE_FAVS = "CREATE TABLE IF NOT EXISTS " +
        			FavouritesHandler.TABLE_NAME + " ("				  		+
    				FavouritesHandler._ID + INTEGER_TYPE + " NOT NULL PRIMARY KEY" 	+ COMMA_SEP +
    				FavouritesHandler.COLUMN_REST_ID + INTEGER_TYPE 			+ COMMA_SEP +
    				FavouritesHandler.COLUMN_REST_NAME + TEXT_TYPE 				+ COMMA_SEP +
    				FavouritesHandler.COLUMN_REST_ADDR + TEXT_TYPE 				+ COMMA_SEP +
    				FavouritesHandler.COLUMN_REST_RATE + TEXT_TYPE 				+ COMMA_SEP +
    				FavouritesHandler.COLUMN_COUNTRY + TEXT_TYPE 				+ COMMA_SEP +
    				FavouritesHandler.COLUMN_CITY + TEXT_TYPE 					+ COMMA_SEP +
    				FavouritesHandler.COLUMN_LOGO + TEXT_TYPE 					+
    				")";

    private static final String SQL_DELETE_FAVS = "DROP TABLE IF EXISTS " + FavouritesHandler.TABLE_NAME;

    static final String SQL_CLEAR_FAVS 		= "DELETE FROM " + FavouritesHandler.TABLE_NAME;
    
    static final String SQL_COUNT			= "SELECT COUNT(*) FROM ";

    /**
     * Counts the cart rows matching the given selection
     *  
     * @param String   whereClause  selection
     * @param String[] whereArgs    selection arguments
     * @return int     number of matching rows
     */
	public int checkCart(final String whereClause, final String[] whereArgs)
    {
		// whereClause may be null to count every row; whereArgs fill its ? placeholders in order.
		SQLiteDatabase db 	= this.getWritableDatabase();

		/* How you want the results sorted in the resulting Cursor */
    	final String sortOrder = CartHandler._ID + " ASC";

    	final Cursor cursor	= db.query(
    						CartHandler.TABLE_NAME,
						    new String[] {CartHandler._ID},
						    whereClause,
						    whereArgs,
						    null,
						    null,
						    sortOrder
    					);
    	// Only the row count is used, so the projection holds just _ID.
    	final int	result	= cursor.getCount();
		
		/* Close the cursor. */
		cursor.close();
		
		// The handle is closed before returning; the next call reopens it through the helper.
		db.close();

		return result;
    }

	/**
	 * Finds a particular item in cart
	 *
	 * @param  HashMap<String, String> item
	 * @param  String				   options
	 * @return int				 -1  error
	 *							  0  item not found
	 *							> 0  item found, its stored quantity
	 */
	public int findItem(final HashMap<String, String> item, final String options)
	{
		// Matches on product id, option codes and category id together, so the same product with
		// other options or from another category is a separate row. Callers pass options already
		// processed by mCheckAdditions, as addToCart does.
		final SQLiteDatabase 	db 			= this.getReadableDatabase();
		final int 		 		result;
		
		/* The cursor used for results */
    	final Cursor cursor	= db.query(
    						CartHandler.TABLE_NAME,
						    new String[] {CartHandler._ID, CartHandler.COLUMN_ITEM_QTTY},
						    CartHandler.COLUMN_ITEM_ID + " LIKE ? AND " + 
						    CartHandler.COLUMN_ITEM_OPTS + " LIKE ? AND " + 
						    CartHandler.COLUMN_CATEGORY_ID + " LIKE ?",
						    new String[] { 	item.get("productId"), 
						    				options,
						    				item.get("categoryId")
						    },
						    null,
						    null,
						    CartHandler._ID + " ASC"
    					);
    	
    	// Exactly one match yields its stored quantity: a row holding 2 returns 2, and addToCart
    	// then writes 3. No match gives 0, and several matches give -1, so the caller changes
    	// nothing.
    	if (cursor.getCount() == 1)
    	{
    		cursor.moveToFirst();
    		
    		result 	= cursor.getInt(cursor.getColumnIndex(CartHandler.COLUMN_ITEM_QTTY));
    	}
    	/* item not in basket yet */
    	else if (cursor.getCount() == 0)
    		result = 0;
    	/* sanity check, data has errors */
    	else
    		result = -1;
    	
    	/* Close the cursor. */
    	cursor.close();
		db.close();
    	
		return result;
	}

	/**
	 * Sets up basket preview
	 * 
	 * @param Activity activity calling method
	 */
	public void setupCartPreview(final Activity activity)
	{
		SQLiteDatabase db = this.getReadableDatabase();

		/* How you want the results sorted in the resulting Cursor */
    	final String sortOrder = CartHandler._ID + " ASC";
    	
    	/* The cursor used for results */
    	final Cursor cursor	= db.query(
    						CartHandler.TABLE_NAME,
						    new String[] 
						    		{ 
						    		CartHandler._ID, 
						    		CartHandler.COLUMN_ITEM_PRICE, 
						    		CartHandler.COLUMN_ITEM_QTTY, 
						    		CartHandler.COLUMN_ITEM_CURR_PRE, 
						    		CartHandler.COLUMN_ITEM_CURR_POS 
						    		},
						    null,
						    null,
						    null,
						    null,
						    sortOrder
    					);

    	// The loop below sums quantity times parsed price for each row. Example: rows (2, "3.50")
    	// and (1, "4.00") give totalCart 11.0 and numberOfItems 3.
    	final int cursorCount			 = cursor.getCount();
    	double    totalCart	   			 = 0;
    	int		  numberOfItems  		 = 0;
	    String 	  currPre, currPos;
	    
	    /* UI elements initialization */
		final TextView numberItems = (TextView) activity.findViewById(R.id.numberof_items);
		final TextView totalCartText = (TextView) activity.findViewById(R.id.cart_total);
		
    	if (cursorCount > 0)
    	{
    		cursor.moveToFirst();
    		// The currency prefix and suffix come from the first row alone and frame the whole
    		// total.
    		currPre = cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_CURR_PRE));
    		currPos = cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_CURR_POS));
    		
	    	for (int i = 0; i < cursorCount; i++)
	    	{
	    		cursor.moveToPosition(i);
	    		/* Calculates the total */
	    		totalCart += cursor.getInt(
	    						cursor.getColumnIndex(CartHandler.COLUMN_ITEM_QTTY)
	    					 ) *
	    					 Double.parseDouble(
	    						cursor.getString(
	    								cursor.getColumnIndex(CartHandler.COLUMN_ITEM_PRICE)
	    								)
	    					 );
	    		
	    		numberOfItems += cursor.getInt(
									cursor.getColumnIndex(CartHandler.COLUMN_ITEM_QTTY)
								 );
	    	}
	    	
	    	// If rows are present but the total is 0, nothing is written and the views keep their
	    	// previous text.
	    	if (totalCart > 0  &&  numberItems != null  &&  totalCartText != null)
	    	{
	    		numberItems.setText(numberOfItems + "");

	    		totalCartText.setText( currPre + 
	    							  SkyFoodTextFormatter.sFormatPrice(
	    									   totalCart,
	    									   SkyFoodConfiguration.sGetLocale(Locale.getDefault().getLanguage())
	    							 ) +
	    							  	currPos
	    							 );

				// The preview container is made visible only on the main and restaurant-list
				// screens; on other screens it is left as it is.
				if (
					activity.getLocalClassName().equals(ACT_MAIN) || 
					activity.getLocalClassName().equals(ACT_REST)
				   )
				{
					final LinearLayout cartPreview = (LinearLayout) activity.findViewById(R.id.cart_container);
					cartPreview.setVisibility(LinearLayout.VISIBLE);
				}
	        }
    	}
    	else
    	{
    		/* display currency as set in default value */
    		if (numberItems != null  &&  totalCartText != null)
    		{
        		// With an empty cart, the default currency strings from resources frame a
        		// formatted 0, and the count shows "0".
        		currPre = activity.getResources().getString(R.string.default_currency_pre);
                currPos = activity.getResources().getString(R.string.default_currency_pos);

                numberItems.setText("0");

                totalCartText.setText( currPre + 
						  SkyFoodTextFormatter.sFormatPrice(
								   0,
								   SkyFoodConfiguration.sGetLocale(Locale.getDefault().getLanguage())
						 ) +
						  	currPos
						 );
    		}

    		if (
    			activity.getLocalClassName().equals(ACT_MAIN) ||
    			activity.getLocalClassName().equals(ACT_REST)
    		   )
        	{
        		// A layout without cart_container makes findViewById return null. The resulting
        		// exception is caught and printed, so the cursor and database below are still
        		// closed.
        		try {
    				LinearLayout cartPreview 	= (LinearLayout) activity.findViewById(R.id.cart_container);
    				cartPreview.setVisibility(LinearLayout.GONE);
    			} catch (NullPointerException e) {
    				e.printStackTrace();
    			}
        	}
        }

		/* Close the cursor. */
		cursor.close();
		db.close();
	}

	/**
	 * Retrieves the content from DB so we can build the listview with the items from cart
	 * 
	 * @param activity calling Activity
	 */
	public void getCartContent(Activity activity)
	{
		SQLiteDatabase db = this.getWritableDatabase();

    	/* How you want the results sorted in the resulting Cursor */
    	final String sortOrder = CartHandler._ID + " ASC";

		/* The cursor used for results */
    	final Cursor cursor	= db.query(
    						CartHandler.TABLE_NAME,
						    mGetFullProjection(),
						    null,
						    null,
						    null,
						    null,
						    sortOrder
    					);

		/* get how many items there are in cart */
		final int 			numberOfItems;
		final String		currPre, currPos;
		
    	numberOfItems = cursor.getCount();
    	
    	// On an empty cart nothing is filled, so static fields and lists from any earlier call
    	// keep their values.
    	if (numberOfItems > 0)
    	{
    		cursor.moveToFirst();
    		// The currency strings come from the first row and are reused for the footer or order
    		// total below.
    		currPre = cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_CURR_PRE));
    		currPos = cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_CURR_POS));

			/* save some data */
    		if (activity.getLocalClassName().equals(ACT_CART))
    		{
				// The minimum order is read from the first row only while DisplayCart.sMinOrder is
				// 0, so a value set earlier stays.
				if (DisplayCart.sMinOrder == 0)
				{
					DisplayCart.sMinOrder			= Double.parseDouble(
															cursor.getString(
																cursor.getColumnIndexOrThrow(CartHandler.COLUMN_REST_MINORDER)
															)
														);
					DisplayCart.sMinOrderString 	= cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_REST_MINORDERSTRING));
				}

				// This is reset before the loop because mFetchItemData adds each row's cost to the
				// total; skipping the reset would add this pass onto the previous sum.
				DisplayCart.sTotalCart = 0;
			}
    		else /* every other activity, e.g. OrderDetails or ConfirmOrder */
    		{
    			// The delivery, cash and card flags for the order screens come from the first row.
    			OrderDetails.sDeliverySupported = cursor.getInt(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_REST_DELIVERY));
    			OrderDetails.sCashSupported		= cursor.getInt(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_REST_CASH));
    			OrderDetails.sCardSupported		= cursor.getInt(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_REST_CARD));
    			
    			// This is reset here for the same reason as the cart total, since mFetchItemData
    			// accumulates into it on the order screen.
    			OrderDetails.sTotalCart			= 0;
    			OrderDetails.sCurrPre			= currPre;
    			OrderDetails.sCurrPos			= currPos;
				OrderDetails.sMinOrder			= Double.parseDouble(
														cursor.getString(
															cursor.getColumnIndexOrThrow(CartHandler.COLUMN_REST_MINORDER)
														)
													);
				OrderDetails.sMinOrderString	= cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_REST_MINORDERSTRING));
    		}

			/* handles the unable to deliver items */
			OrderDetails.sUnableToDeliver	= new SparseArray<String>();
			
			/* prepare the storing structure */
			if (activity.getLocalClassName().equals(ACT_CONFIRM))
			{
				// A fresh list is made on every call before the loop, which fills it with keys 0
				// to numberOfItems-1 in _ID order.
				ConfirmOrder.sItemList	= new SparseArray<HashMap<String, String>>();
			}
			else if (activity.getLocalClassName().equals(ACT_ORDER))
			{
				OrderDetails.sItemList			= new SparseArray<HashMap<String, String>>();
			}
			else if (activity.getLocalClassName().equals(ACT_CART))
			{
				/* prepare the storing structure */
				DisplayCart.sItemList			= new SparseArray<HashMap<String, String>>();
			}

			/* set the data structure specific for each mode */
	    	for (int i = 0; i < numberOfItems; i++)
	    	{
	    		cursor.moveToPosition(i);
				// Besides returning the row map, mFetchItemData updates the running totals and, on
				// the order screen, the category ids and the list of items that cannot be
				// delivered.
				HashMap<String, String> productData = mFetchItemData(cursor, activity, activity.getLocalClassName());
				
				if (activity.getLocalClassName().equals(ACT_CART))
				{
					DisplayCart.sItemList.put(i, productData);
				}
				else if (activity.getLocalClassName().equals(ACT_ORDER))
				{
					OrderDetails.sItemList.put(i, productData);
				}
				else
				{
					// Any activity other than the cart or order screen stores its rows here.
					ConfirmOrder.sItemList.put(i, productData);
				}
	    	}
	    	
			/* displays the cart total cost */
			if (activity.getLocalClassName().equals(ACT_CART))
			{
				// The footer is written only when the accumulated total is positive. Example:
				// quantity 2 at "5.00" shows the total label, a space, then prefix + formatted
				// 10.0 + suffix.
				if (DisplayCart.sTotalCart > 0)
				{
					TextView cartFooterTotalCostText = (TextView) activity.findViewById(R.id.cartfoot_total);

					cartFooterTotalCostText.setText(
						activity.getResources().getString(R.string.label_total)  + 
						" "  + 
						currPre + 
						SkyFoodTextFormatter.sFormatPrice(
								DisplayCart.sTotalCart, 
								SkyFoodConfiguration.sGetLocale(
									Locale.getDefault().getLanguage()
								)
					) + 
					currPos
					);
				}
			} 
			else 
			{
				// Every non-cart activity, ConfirmOrder included, writes into order_total_cost, so
				// its layout needs that view for setText to work.
				if (OrderDetails.sTotalCart > 0)
				{
					TextView costText = (TextView) activity.findViewById(R.id.order_total_cost);
					costText.setText(
						currPre + 
						SkyFoodTextFormatter.sFormatPrice(
								OrderDetails.sTotalCart, 
								SkyFoodConfiguration.sGetLocale(
										Locale.getDefault().getLanguage()
								)
					) + 
					currPos
					);
				}
			}
	    	
	    	if (activity.getLocalClassName().equals(ACT_ORDER))
	    	{
	    		// After the loop the cursor still sits on the last row, so the place id is read
	    		// from that row.
	    		OrderDetails.sPlaceId = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_REST_ID)));
	    	} 
    	}

		/* Close the cursor. */
		cursor.close();
		db.close();
	}

	/**
	 * Fetches the actual data stored in Database in order to display it
	 * 
	 * @param Cursor cursor
	 * @param Activity activity
	 * @param String title of the Activity that calls
	 * 
	 * @return HashMap data
	 */
	private HashMap<String, String> mFetchItemData(final Cursor cursor, final Activity activity, final String activityTitle)
	{
		// Reads only the row the cursor is on; the caller positions it before each call.
		final HashMap<String, String> 	productData 	= new HashMap<String, String>();
	    final int 				   		quantity 		= cursor.getInt   (cursor.getColumnIndex(CartHandler.COLUMN_ITEM_QTTY));
	    final String 					price 			= cursor.getString(cursor.getColumnIndex(CartHandler.COLUMN_ITEM_PRICE));
	    final String 					currPre			= cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_CURR_PRE));
	    final String 					currPos			= cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_CURR_POS));

	    /* calculate the total cost for all cart */
		if (activityTitle.equals(ACT_CART))
		    DisplayCart.sTotalCart += quantity * Double.parseDouble(price);
		else if (activityTitle.equals(ACT_ORDER))
		{
			// Order screen only: adds this row's quantity times unit price to the order total.
			OrderDetails.sTotalCart += quantity * Double.parseDouble(price);

			/* saves all the distinct category ids */
			final String catId = cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_CATEGORY_ID));
			// sCategoryIds is keyed 0, 1, 2... in first-seen order. containsValue skips any id
			// already present, including ids left from earlier calls, because this class does not
			// reset the map.
			if (!OrderDetails.sCategoryIds.containsValue(catId))
	    		OrderDetails.sCategoryIds.put(OrderDetails.sCategoryIds.size(), catId);
		}

		// Numeric columns are read with getString, so every value in the map is text; for example,
		// a delivery flag of 1 is stored as "1".
		productData.put("productDbId",    cursor.getString(cursor.getColumnIndexOrThrow(CartHandler._ID)));
        productData.put("restId", 		  cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_REST_ID)));
        productData.put("restName", 	  cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_REST_NAME)));
        productData.put("restAddr", 	  cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_REST_ADDRESS)));
        productData.put("restRating",     cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_REST_RATING)));
        productData.put("restDelivery",   cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_REST_DELIVERY)));
        productData.put("productId", 	  cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_ID)));
        productData.put("productName",    cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_NAME)));
        productData.put("deliverySupported", cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_DELIVERY)));
        productData.put("specialInfo", 	  cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_SPECIALINFO)));
        productData.put("categoryId", 	  cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_CATEGORY_ID)));
        productData.put("categoryName",   cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_CATEGORY_NAME)));
        productData.put("logo", 		  cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_REST_LOGO)));

		String description 	= cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_DESC));
		
		String additions	= cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_OPTS_DESC));
		
		// Option text that is not empty is appended to the description on its own line; null or
		// empty option text becomes an empty additions entry.
		if (additions != null  &&  additions.length() > 0)
			description += "\r\n" + additions;
		else
			additions = "";

		/* prepare the unable to deliver list */
		if (
			activityTitle.equals(ACT_ORDER) 											  &&
			cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_DELIVERY)).equals("0")
		   )
		{
			// Builds a line for each order-screen row whose delivery flag reads "0". Example:
			// quantity 2 of "Soup" with description "Hot" gives "* 2 x Soup*Hot"; an empty
			// description drops the part after the name.
			String detailedProduct = "* " + quantity + 
					" x " + cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_NAME)) +
					(description.equals("")  ?  ""
											 :  "*" + description);

			// Appended under the next free key, so keys run 0, 1, 2... within one getCartContent
			// pass.
			OrderDetails.sUnableToDeliver.put(OrderDetails.sUnableToDeliver.size(), detailedProduct);
		}

		/* continue to set data */
        productData.put("additionsCodes", cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_OPTS)));
        productData.put("additions", 	  additions);
        productData.put("productDesc",    description);
        productData.put("quantity", 	  quantity + "");
        // Row cost as display text. Example: quantity 3 at price "2.50" formats 7.5 with the
        // locale chosen from the device language, framed by the row's currency strings.
        productData.put("displayPrice",   currPre +
										  SkyFoodTextFormatter.sFormatPrice(quantity * Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_PRICE))),
												  SkyFoodConfiguration.sGetLocale(Locale.getDefault().getLanguage())
										  ) + 
										  currPos);
        
        // The unit price is kept raw and unformatted, next to the per-row total in displayPrice.
        productData.put("price", 		  cursor.getString(cursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_PRICE)));
        productData.put("currPre", currPre);
        productData.put("currPos", currPos);

        return productData;
	}
	
	/**
	 * Adds an item to the cart, or increases its quantity if it is already there
	 * 
	 * @param Activity  			   activity      calling activity, must be a DisplayMenu
	 * @param HashMap<String, String>  item          product data
	 * @param String[]				   place         restaurant data
	 * @param String				   info          selected option codes
	 * @param String				   desc          selected options description
	 * @param boolean				   useGivenPrice true to store usedPrice instead of the item price
	 * @param String				   usedPrice     price to store when useGivenPrice is set
	 */
	public void addToCart(
							final Activity activity,
							final HashMap<String, String> item,
							final String[] place, 
							final String info, final String desc,
							final boolean useGivenPrice,
							final String usedPrice
	)
	{
		// Blank option codes become the text "null", so lookup and storage use the same value for
		// an item without options.
		final String extras 	= mCheckAdditions(info);

		final boolean 	result;
		final String	resultMessage;
		// findItem returns 0, -1 or the stored quantity, and the switch below picks insert,
		// failure or increment from that value.
		final int itemExistsInDb 	= findItem(item, extras);
		
		switch (itemExistsInDb)
		{
			case 0:
				result = mAddNewItem			(item, place, extras, desc, useGivenPrice, usedPrice);
				break;
			case -1:
				result = false;
				break;
			default:
				// A positive value is the current quantity, which mAddExistingItem raises by one.
				result = mAddExistingItem		(itemExistsInDb, item, extras);
				break;
		}

		/* automatically update cart preview */
		setupCartPreview(activity);

		// The preview refresh above runs whether or not the write succeeded. On success the cart
		// timestamp is renewed, giving checkCartTimestamp another hour before it clears the cart.
		// The activity is then cast to DisplayMenu for tracking, so a caller of another type fails
		// at that cast.
		if (result)
		{
			resultMessage = item.get("productName") + " " + 
							activity.getResources().getString(R.string.added_to_cart);

			/* update cart timestamp each time an item is added in order to let the cart live on */
			mUpdateCartTimestamp(activity);
			
			/* tracks this action */
			((DisplayMenu) activity).addToTracker(item, desc, usedPrice);
		}
		else
		{
			// The error template's ##replace_me## marker is swapped for the product name.
			resultMessage = activity.getResources().getString(R.string.error_adding2cart).
								replaceAll("##replace_me##", item.get("productName"));
		}
		Toast.makeText(activity, resultMessage, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Inserts a new cart row with quantity 1
	 * 
	 * @param HashMap<String, String> item    product data
	 * @param String[]		 place   restId = 0, restName = 1, address = 2, ratings = 3,
	 * 						         minorder = 4, minorderstr = 5, delivery = 6,
	 * 						         cash = 7, card = 8, logo = 10
	 * @param String		 info    selected option codes
	 * @param String		 desc    selected options description
	 * @param boolean  useGivenPrice true to store usedPrice instead of the discounted price
	 * @param String   usedPrice     price to store when useGivenPrice is set
	 * @return boolean true when the row was inserted
	 */
	private boolean mAddNewItem(final HashMap<String, String> item, final String[] place, 
								final String info, final String desc, 
								boolean useGivenPrice, final String usedPrice)
	{
		final SQLiteDatabase 	db 			= this.getWritableDatabase();
		final ContentValues 	row 		= new ContentValues();
		boolean 		 		result 		= false;

		// place needs at least 11 entries; index 9 is not read here.
		row.put(CartHandler.COLUMN_REST_ID, 			 place[0]);
		row.put(CartHandler.COLUMN_REST_NAME, 			 place[1]);
		row.put(CartHandler.COLUMN_REST_ADDRESS, 		 place[2]);
		row.put(CartHandler.COLUMN_REST_RATING, 		 place[3]);
		row.put(CartHandler.COLUMN_REST_DELIVERY, 		 place[6]);
		row.put(CartHandler.COLUMN_REST_CASH, 			 place[7]);
		row.put(CartHandler.COLUMN_REST_CARD, 			 place[8]);
		row.put(CartHandler.COLUMN_REST_MINORDER,        place[4]);
		row.put(CartHandler.COLUMN_REST_MINORDERSTRING,  place[5]);
		row.put(CartHandler.COLUMN_REST_LOGO, 			 place[10]);
		
		row.put(CartHandler.COLUMN_ITEM_ID, 			 item.get("productId"));
		row.put(CartHandler.COLUMN_ITEM_NAME, 			 item.get("productName"));
		row.put(CartHandler.COLUMN_ITEM_DESC, 			 item.get("description"));
		row.put(CartHandler.COLUMN_ITEM_DELIVERY, 		 item.get("deliverySupported"));
		row.put(CartHandler.COLUMN_ITEM_SPECIALINFO, 	 item.get("specialInfo"));
		
		row.put(CartHandler.COLUMN_CATEGORY_ID, 		 item.get("categoryId"));
		// The category name is looked up by the numeric categoryId in DisplayMenu.sCategoryNames;
		// an id that is not numeric throws NumberFormatException.
		row.put(CartHandler.COLUMN_CATEGORY_NAME, 		 DisplayMenu.sCategoryNames.get(Integer.parseInt(item.get("categoryId"))));
		
		row.put(CartHandler.COLUMN_ITEM_OPTS, 	      	 info);
		row.put(CartHandler.COLUMN_ITEM_OPTS_DESC, 		 desc);
		// New rows always start at quantity 1; later additions of the same item go through
		// mAddExistingItem.
		row.put(CartHandler.COLUMN_ITEM_QTTY, 			 1);

		/* price info */
		if (useGivenPrice)
		{
			// The given price is stored raw, and its display text is built by plain concatenation,
			// such as prefix + "4.00" + suffix, without locale formatting.
			row.put(CartHandler.COLUMN_ITEM_PRICE, 	 usedPrice);
			row.put(CartHandler.COLUMN_ITEM_DISPP,   item.get("currPre") + usedPrice + item.get("currPos"));
		}
		else
		{
			// Otherwise the discounted price and the item's ready-made display price are stored.
			row.put(CartHandler.COLUMN_ITEM_PRICE, 	 item.get("priceWithDiscount"));
			row.put(CartHandler.COLUMN_ITEM_DISPP,   item.get("displayPrice"));
		}
		
		row.put(CartHandler.COLUMN_ITEM_CURR_PRE, item.get("currPre"));
		row.put(CartHandler.COLUMN_ITEM_CURR_POS, item.get("currPos"));

		/* perform query and save return */
		result = db.insert(CartHandler.TABLE_NAME, null, row) != -1;

		// insert returns -1 on failure, which the line above turns into false; the handle is
		// closed either way.
		db.close();
		return result;
	}
	
	/**
	 * Writes quantity + 1 to rows matching the product id and option codes, so 2 becomes 3. This
	 * filter does not include the category, and success is reported only when exactly one row
	 * changed.
	 */
	private boolean mAddExistingItem(final int quantity, final HashMap<String, String> item, final String options)
	{
		final SQLiteDatabase 	db 			= this.getWritableDatabase();
		final ContentValues 	row 		= new ContentValues();
		boolean 		 		result 		= false;
		
		row.put(CartHandler.COLUMN_ITEM_QTTY, quantity + 1);
		
		result = db.update(
						CartHandler.TABLE_NAME, 
			    		row, 
			    		CartHandler.COLUMN_ITEM_ID + " LIKE ? AND " + CartHandler.COLUMN_ITEM_OPTS + " LIKE ?", 
			    		new String[] { item.get("productId"), options }
		) == 1;

		db.close();
		return result;
	}

	/* ##########################################################
	 * 															#
	 * 			Cart timestamp and country handlers				#
	 * 															#
	 * ##########################################################*/
	
	/**
	 * Saves data to the SharedPreferences object associated with the cart file
	 * 
	 * @param context
	 */
	private void mUpdateCartTimestamp(final Context context)
	{
		// Opens the cart preferences file in private mode. commit writes the current epoch
		// milliseconds synchronously before returning.
		final SharedPreferences.Editor editor	= 
				context.getSharedPreferences(
						context.getString(R.string.cart_file_key), 
						Context.MODE_PRIVATE
	    ).edit();
		
		/* save current timestamp */
		editor.putLong(CART_TIMESTAMP, System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * Saves data to the SharedPreferences object associated with the cart file
	 * 
	 * @param context
	 */
	private void mUpdateCartCountry(final String cartCountry, final Context context)
	{
		// Uses the same preferences file as the timestamp; checkCartCountry reads this key back.
		final SharedPreferences.Editor editor	= 
				context.getSharedPreferences(
						context.getString(R.string.cart_file_key), 
						Context.MODE_PRIVATE
	    ).edit();
		
		/* save cart country */
		editor.putString(CART_COUNTRY, cartCountry);
		editor.commit();
	}
	
	
	/**
	 * Checks the cart timestamp to see if it's not older that a certain interval
	 * 
	 * @param activity calling activity
	 */
	public void checkCartTimestamp(final Context activity)
	{
		/* gives the cart a lifetime of ONE hour */
		final long			CART_LIFETIME		= 60 * 60 * 1000;
		// CART_LIFETIME above is 60 * 60 * 1000 = 3,600,000 ms.
		final SharedPreferences prefs 			= 
				activity.getSharedPreferences(
						activity.getString(R.string.cart_file_key), 
	                    Context.MODE_PRIVATE
        );
		
		/* reads current timestamp */
		final long			cartTimestamp		= prefs.getLong(CART_TIMESTAMP, 0);
		
		// A missing timestamp reads as 0, so the difference is the whole current epoch time and
		// the first check clears the cart. Math.abs also clears it when the stored time lies more
		// than an hour ahead. Example: a stamp saved 4,000,000 ms ago exceeds 3,600,000 and
		// clears; saving a new stamp then starts a fresh hour.
		if (Math.abs(System.currentTimeMillis() - cartTimestamp) > CART_LIFETIME)
		{
			/* clear the existing contents */
			clearCart();
			
			/* saves the timestamp */
			mUpdateCartTimestamp(activity);
		}
	}
	
	/**
	 * Clears the cart and stores the current working country as the cart country, when it
	 * differs from the stored one
	 * 
	 * @param activity calling activity
	 */
	public void checkCartCountry(final String countryCode, final Context activity)
	{
		final SharedPreferences 	prefs 		= 
				activity.getSharedPreferences(
						activity.getString(R.string.cart_file_key), 
	                    Context.MODE_PRIVATE
        );
		
		/* reads current country */
		final String				cartCountry		= prefs.getString(CART_COUNTRY, "");
		
		// A missing country reads as "", so the first call clears the cart unless countryCode
		// trims to empty. Both sides are trimmed before comparing, so " x" and "x" count as equal.
		// countryCode must not be null.
		if (!cartCountry.trim().equals(countryCode.trim()))
		{
			/* clear the existing contents */
			clearCart();
			
			/* saves the country */
			mUpdateCartCountry(countryCode, activity);
		}
	}
	
	/* ##########################################################
	 * 															#
	 * 				Additions handlers							#
	 * 															#
	 * ##########################################################*/
	
	/**
	 * Queries items table for a specific item and returns all the relevants data
	 * 
	 * @param String dbId cart row id
	 * @return String[] fetched data
	 */
	public String[] prepareItem(final String dbId, final Activity activity)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		/* How you want the results sorted in the resulting Cursor */
    	final String sortOrder = CartHandler._ID + " ASC";
    	
        // Looks up one cart row by its _ID. The returned array holds, in order: row id, quantity,
        // product id, name, option text, unit price and category name, all as text.
        final Cursor extrasCursor = db.query(
        					CartHandler.TABLE_NAME,
						    new String[] 
						    		{ 
						       		 CartHandler._ID,
						       		 CartHandler.COLUMN_ITEM_QTTY,
						       		 CartHandler.COLUMN_ITEM_ID, 
						       		 CartHandler.COLUMN_ITEM_NAME,
						       		 CartHandler.COLUMN_ITEM_OPTS_DESC,
						       		 CartHandler.COLUMN_ITEM_PRICE,
						       		 CartHandler.COLUMN_CATEGORY_NAME
						    		},
						    CartHandler._ID + " LIKE ?",
						    new String[] { dbId },
						    null,
						    null,
						    sortOrder
        );
        
    	final int 			rows			= extrasCursor.getCount();
    	final String[] 		results;
        
        // With no matching row, the whole cart is emptied, a generic error is shown and null is
        // returned, so callers must handle null.
        if (rows == 0)
        {
	        /* a case that should never happen */
	        clearCart();
	        Toast.makeText(
	        			activity.getBaseContext(), 
    					activity.getResources().getString(R.string.error_unknown), 
    					Toast.LENGTH_SHORT
	        ).show();
	        extrasCursor.close();
	        return null;
        }
        
        // The loop below leaves the cursor on the last matching row, which is the only row when
        // the _ID matches once.
        extrasCursor.moveToFirst();

        /* ends on the last matching row */
        for (int i = 0; i < rows; i++)
        {
        	extrasCursor.moveToPosition(i);
        }

        if (rows > 0)
	    {
        	results = new String[]
        					{
    						extrasCursor.getString(extrasCursor.getColumnIndexOrThrow(CartHandler._ID)),
    						extrasCursor.getString(extrasCursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_QTTY)),
		    				extrasCursor.getString(extrasCursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_ID)),
		    				extrasCursor.getString(extrasCursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_NAME)),
		    				extrasCursor.getString(extrasCursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_OPTS_DESC)),
		    				extrasCursor.getString(extrasCursor.getColumnIndexOrThrow(CartHandler.COLUMN_ITEM_PRICE)),
		    				extrasCursor.getString(extrasCursor.getColumnIndexOrThrow(CartHandler.COLUMN_CATEGORY_NAME))
        					};
	    }
	    else
	    	results = null;

	    extrasCursor.close();
	    
	    return results;
	}
	
	/**
	 * Replaces empty extras with the "null" placeholder value
	 * 
	 * @param String extras
	 * @return processed extras
	 */
	private String mCheckAdditions(final String extras)
	{
		// extras must not be null because trim is called on it. Example: "  " becomes "null",
		// while non-blank input is returned unchanged and untrimmed.
		return (extras.trim().length() < 1) ? "null" : extras;
	}
	
	/**
	 * Identifies current product once again into DB to make sure details are unchanged
	 * 
	 * @param String[] item
	 * @return HashMap data
	 */
	public HashMap<String, String> checkProduct(final String[] item, final Activity activity)
	{
		// item holds the product id at index 0, option codes at 2 and the new price at 3. item[2]
		// is normalised in place, so the caller's array changes.
		final HashMap<String, String> 	data 	   = new HashMap<String, String>();
		item[2]	   = mCheckAdditions(item[2]);
		SQLiteDatabase db = this.getReadableDatabase();
		
		final Cursor cursor = db.query(
				CartHandler.TABLE_NAME,
			    new String[] 
			    		{ 
			       		 CartHandler._ID, 
			       		 CartHandler.COLUMN_ITEM_ID,
			       		 CartHandler.COLUMN_ITEM_QTTY,
			       		 CartHandler.COLUMN_ITEM_NAME,
			       		 CartHandler.COLUMN_ITEM_OPTS,
			       		 CartHandler.COLUMN_ITEM_PRICE,
			       		 CartHandler.COLUMN_ITEM_DESC,
			       		 CartHandler.COLUMN_ITEM_OPTS_DESC
			    		},
			    CartHandler.COLUMN_ITEM_ID + " LIKE ? AND " + CartHandler.COLUMN_ITEM_OPTS + " LIKE ?",
			    new String[] { item[0], (item[2].trim().length() < 1) ? "" : item[2].trim() },
			    null,
			    null,
			    null
		);

		// Only a single match fills the map; zero or several matches return it empty.
		if (cursor.getCount() == 1)
		{
			cursor.moveToFirst();
			String qtty    = cursor.getString(cursor.getColumnIndex(CartHandler.COLUMN_ITEM_QTTY));
			
			data.put("name", qtty + 
							 " x "	+ cursor.getString(cursor.getColumnIndex(CartHandler.COLUMN_ITEM_NAME))
			);

			String desc    = cursor.getString(cursor.getColumnIndex(CartHandler.COLUMN_ITEM_DESC));
			String options = cursor.getString(cursor.getColumnIndex(CartHandler.COLUMN_ITEM_OPTS_DESC));
			// Option text follows the description on a new line that starts with a space.
			if (!options.trim().equals(""))
				desc    += "\r\n " + options;

			data.put("description", desc);

			final String oldPrice = cursor.getString(cursor.getColumnIndex(CartHandler.COLUMN_ITEM_PRICE));
			final int    qttyInt  = Integer.parseInt(qtty);
			// oldPrice is the stored unit price times the quantity as a double string: "3.50" with
			// quantity 2 gives "7.0". newPrice is copied as given.
			data.put("oldPrice", Double.parseDouble(oldPrice) * qttyInt + "");

			/* stores properly formatted price */
			data.put("newPrice", item[3]);
		}
		
		cursor.close();
		db.close();
		
		return data;
	}
	
	/**
	 * Deletes an item from cart
	 * @param String id
	 */
	public void deleteFromCart(final String id)
	{
		final SQLiteDatabase db = this.getReadableDatabase();
		// Removes the row whose _ID matches id; an id with no row deletes nothing.
		db.delete(
				CartHandler.TABLE_NAME, 
	    		CartHandler._ID + " LIKE ?",
	    		new String[] { id }
	    );
		db.close();
	}
	
	/**
	 * Subtracts quantity for a certain item
	 * 
	 * @param String[] item
	 */
	public void subtractFromCart(final String[] item)
	{
		// item[0] is the row id and item[1] the current quantity as text. A quantity of 1
		// removes the row, so the item can be added again as a new row.
		if (Integer.parseInt(item[1]) <= 1)
		{
			deleteFromCart(item[0]);
			return;
		}
		
		final SQLiteDatabase 	db 			= this.getReadableDatabase();
		final ContentValues 	row 		= new ContentValues();
		
		// Example: a current quantity of "3" is stored as 2.
		row.put(CartHandler.COLUMN_ITEM_QTTY, Integer.parseInt(item[1]) - 1);
		db.update(
				CartHandler.TABLE_NAME, 
	    		row, 
	    		CartHandler._ID + " LIKE ?", 
	    		new String[] { item[0] }
		);
		
		db.close();
	}
	
	/**
	 * Clears out the cart table
	 */
	public void clearCart()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Empties only the cart table; the timestamp and country preferences are not touched here.
		db.execSQL(SQL_CLEAR_CART);
		db.close();
	}

	/**
	 * Column list for getCartContent. The trailing numbers give each column's index in the
	 * resulting cursor, but readers here look columns up by name, so reordering changes only those
	 * indices.
	 */
	private String[] mGetFullProjection()
	{
        return new String[] {
        		CartHandler._ID,
        		CartHandler.COLUMN_REST_ID,			    			// 1
        		CartHandler.COLUMN_REST_NAME,			    		// 2
        		CartHandler.COLUMN_REST_MINORDER,		    		// 3
        		CartHandler.COLUMN_REST_MINORDERSTRING,     		// 4
        		CartHandler.COLUMN_REST_ADDRESS,				    // 5
        		CartHandler.COLUMN_REST_RATING,    			    	// 6
        		CartHandler.COLUMN_REST_DELIVERY,			    	// 7
        		CartHandler.COLUMN_REST_CASH,						// 8
        		CartHandler.COLUMN_REST_CARD,						// 9
        		CartHandler.COLUMN_REST_LOGO,                   	// 10
        		CartHandler.COLUMN_CATEGORY_ID,	      		    	// 11
        		CartHandler.COLUMN_CATEGORY_NAME,       	    	// 12
        		CartHandler.COLUMN_ITEM_ID,				    		// 13
        		CartHandler.COLUMN_ITEM_NAME,				    	// 14
        		CartHandler.COLUMN_ITEM_DESC,    				   	// 15
        		CartHandler.COLUMN_ITEM_DELIVERY,            	 	// 16
        		CartHandler.COLUMN_ITEM_SPECIALINFO,				// 17
        		CartHandler.COLUMN_ITEM_OPTS,			        	// 18
        		CartHandler.COLUMN_ITEM_OPTS_DESC,  		    	// 19
        		CartHandler.COLUMN_ITEM_DISPP,			    		// 20
        		CartHandler.COLUMN_ITEM_PRICE,  		    		// 21
        		CartHandler.COLUMN_ITEM_QTTY,                       // 22
        		CartHandler.COLUMN_ITEM_CURR_PRE,                   // 23
        		CartHandler.COLUMN_ITEM_CURR_POS					// 24
	    };
	}
}
