/*
 * Runs at launch: it inflates the preview layout, empties a cart that has gone stale, then fills
 * the preview from what remains.
 */
package com.almera.foodapp;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity: expires an old cart and shows the cart preview
 */
public class Main extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart_preview);

		final SkyFoodDbHelper dbHelper = new SkyFoodDbHelper(this);
		// Runs before setupCartPreview, so an expired cart shows as 0 items.
		dbHelper.checkCartTimestamp(this);
		dbHelper.setupCartPreview(this);
	}
}
