/*
 * Drives SelectRoom's season purchase against billing stores registered by Host.setUp: an unpaid
 * one, a paying one that owns nothing, and one that already owns season 1 and a test item. Each
 * test registers its store first, then open downloads the catalogue and builds the room on song 8.
 * Outcomes are read from the "season1" flag in the "BBVP" preferences and from the padlock sprites
 * through locksShown, plus what the room launched or showed.
 */
package com.CYVITIX.BBVP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidBillingService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Season purchase: song 8 belongs to season 1, which the player has not bought. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/** A store whose player pays: owns the given items, and a purchase request returns a buy intent. Test code only. */
	static class PaidStore extends IInAppBillingService.Stub {
		/**
		 * SKUs that getPurchases reports as owned, fixed at construction.
		 */
		final List<String> owned;
		/**
		 * Tokens passed to consumePurchase, in call order. It is a thread-safe list because the
		 * test polls it through Host.until while the call can come from another thread.
		 */
		final List<String> consumed = new java.util.concurrent.CopyOnWriteArrayList<String>();

		PaidStore(String... owned) {
			this.owned = Arrays.asList(owned);
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			// 0 is the billing API's OK code, so billing counts as supported for every type.
			return 0;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			Bundle b = new Bundle();
			// The BUY_INTENT PendingIntent is what the room launches as an intent sender, which
			// paidPurchaseUnlocksSeason then reads with getLastIntentSenderRequest.
			b.putInt("RESPONSE_CODE", 0);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("store.BUY").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
			ArrayList<String> data = new ArrayList<String>();
			for (String sku : owned) {
				data.add(purchase(sku));
			}
			Bundle b = new Bundle();
			// The signature list is a copy of the data list, so both have one entry per owned SKU
			// at the same index.
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(data));
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String token) {
			// Records the token and reports success, so
			// ownedSeasonAppliesOnEnteringAndTestItemIsConsumed can check which tokens were
			// consumed.
			consumed.add(token);
			return 0;
		}
	}

	/**
	 * Purchase JSON in the store's format: purchase("season1") gives
	 * {"productId":"season1","purchaseToken":"token-season1"}.
	 */
	static String purchase(String sku) {
		return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
	}

	/** The catalogue downloaded as a user does, then the room opened on the given song and its intro run. */
	static SelectRoom open(int song) throws Exception {
		Intent intent = Host.downloadCatalogue();
		// The static song and mode are set after the download and before the room is built, so the
		// room is created on them.
		PublicData.musicID = song;
		PublicData.mode = "normal";
		SelectRoom room = Robolectric.buildActivity(SelectRoom.class, intent).setup().get();
		Host.until("the room to take input", () -> room.instart, 30000);
		return room;
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("BBVP", Context.MODE_PRIVATE);
	}

	/** Visibility of the padlocks on season 1's icons. */
	static boolean locksShown(SelectRoom room) throws Exception {
		List<Sprite> locks = Host.field(room, "lockiconlist");
		// Season 1 has eight songs, so eight padlocks. All must agree, which lets the first one's
		// visibility stand for the whole season.
		assertEquals(8, locks.size());
		boolean shown = locks.get(0).isVisible();
		for (Sprite lock : locks) {
			assertEquals(shown, lock.isVisible());
		}
		return shown;
	}

	/** An unlock stored without a purchase (a refund) is taken back on entering; the unpaid purchase keeps it locked. */
	@Test
	public void unpaidPurchaseLeavesSeasonLocked() throws Exception {
		// A one-element array, so the anonymous store's override can count buy requests.
		final int[] buys = { 0 };
		Host.setUp(new UnpaidBillingService() {
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				buys[0]++;
				return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
			}
		});
		// The unlock is stored with no purchase behind it. The test then waits for the room to
		// clear it.
		prefs().edit().putBoolean("season1", true).commit();
		SelectRoom room = open(8);
		AnimatedSprite start = Host.field(room, "startbutton");
		Host.until("the unlock to be taken back", () -> !prefs().getBoolean("season1", true), 10000);
		assertTrue(locksShown(room));
		// Tile index 1 is checked again after the tap, so the refused purchase leaves the start
		// button unchanged.
		assertEquals(1, start.getCurrentTileIndex());
		Host.tap(room, "startbutton");
		Host.run(500);
		// The store was asked for exactly one buy intent, yet nothing was launched and no dialog
		// appeared.
		assertEquals(1, buys[0]);
		assertNull(shadowOf(room).getLastIntentSenderRequest());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, start.getCurrentTileIndex());
		assertTrue(locksShown(room));
		assertFalse(prefs().getBoolean("season1", false));
		assertFalse(((Entity) Host.field(room, "check")).isVisible());
	}

	@Test
	public void paidPurchaseUnlocksSeason() throws Exception {
		Host.setUp(new PaidStore());
		SelectRoom room = open(8);
		Host.tap(room, "startbutton");
		Host.run(100);
		ShadowActivity.IntentSenderRequest buy = shadowOf(room).getLastIntentSenderRequest();
		assertEquals(10001, buy.requestCode);
		assertFalse(prefs().getBoolean("season1", false));
		// Plays the store's answer: RESULT_OK with the purchase JSON. The flag is false just
		// before and true just after, so this result alone unlocks the season.
		shadowOf(room).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent()
				.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase("season1"))
				.putExtra("INAPP_DATA_SIGNATURE", "sig"));
		assertTrue(prefs().getBoolean("season1", false));
		assertFalse(locksShown(room));
	}

	@Test
	public void ownedSeasonAppliesOnEnteringAndTestItemIsConsumed() throws Exception {
		// Owns both SKUs, but the exact-list check at the end proves that only the test item's
		// token is consumed and season 1's is kept.
		PaidStore store = new PaidStore("season1", "android.test.purchased");
		Host.setUp(store);
		SelectRoom room = open(8);
		Host.until("the inventory to apply", () -> prefs().getBoolean("season1", false), 10000);
		assertFalse(locksShown(room));
		Host.until("the test item to be consumed", () -> store.consumed.contains("token-android.test.purchased"), 10000);
		assertEquals(Arrays.asList("token-android.test.purchased"), store.consumed);
	}
}
