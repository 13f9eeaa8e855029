/*
 * Binds the in-app billing service and wraps its calls for listing owned items, buying and
 * consuming. startSetup has to report success before the other calls, because they all go through
 * the mService it stores. Only one operation may run at a time: flagStartAsync marks it and throws
 * if another is running, and each path that reports to a listener calls flagEndAsync first.
 * Inventory queries and consumes run on new threads and post their results through a main-looper
 * Handler. A purchase is split across launchPurchaseFlow, which stores the request code and
 * listener, and handleActivityResult, which matches and clears them.
 */
package com.CYVITIX.BBVP.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the in-app billing service (API 3, "inapp" items). Async results arrive on the main
 * thread. Purchase signatures are not verified: the game supplies no usable public key.
 */
public class IabHelper {
	/**
	 * The non-negative codes are the service's own responses. The negative ones are made here for
	 * failures on this side and travel in IabResult the same way, so isSuccess treats both alike.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	/**
	 * Every service call passes this type, so only one-time in-app items are asked for.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String TAG = "IabHelper";

	/**
	 * Each listener below is called once per operation. Setup can answer either from the bind
	 * failure path, on the caller's thread, or later from onServiceConnected.
	 */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	/**
	 * Worker threads post through this handler, so query and consume listeners run on the main
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	/**
	 * This flag and the operation name work as a one-slot lock; the name appears in the exception
	 * when a second operation is refused.
	 */
	private boolean mAsyncInProgress;
	private String mAsyncOperation = "";
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect, until the service
	 * connects anew.
	 */
	private IInAppBillingService mService;
	/**
	 * Together with mPurchaseListener, this belongs to the purchase flow that is waiting for its
	 * activity result; a non-null listener means such a flow is open.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/** The key would verify purchase signatures; it is not used (see the class comment). */
	public IabHelper(Context ctx, String base64PublicKey) {
		// Only the application context is kept; the binding and the package name passed to the
		// service both come from it.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	/** Binds the billing service and checks that it supports in-app items. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// Starts as unavailable, so a null interface from asInterface reports failure
				// without making a remote call.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (mService != null) {
						// Asks API version 3 whether this package may sell in-app items; 0 means
						// yes.
						response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("Billing setup response " + response);
				// Setup counts as successful only on 0. IabResult appends the code to either
				// message.
				listener.onIabSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing unavailable."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When bindService returns false the connection callback is not used, so the failure is
		// reported straight away on this thread.
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Synchronized with flagEndAsync. For example, calling queryInventoryAsync while a purchase
	 * flow still awaits its result throws here, before any thread is started.
	 */
	private synchronized void flagStartAsync(String operation) {
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncInProgress = true;
		mAsyncOperation = operation;
	}

	/**
	 * Public, so a caller can clear the flag itself. The paths in this class clear it before
	 * calling their listener, which leaves the listener free to start the next operation.
	 */
	public synchronized void flagEndAsync() {
		mAsyncInProgress = false;
		mAsyncOperation = "";
	}

	/**
	 * A bundle without RESPONSE_CODE counts as OK. Any Number is accepted, so both an Integer 0
	 * and a Long 0L give 0; a value of any other type gives IABHELPER_BAD_RESPONSE.
	 */
	private static int getResponseCode(Object o) {
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
	}

	/** Reads the owned items on a worker thread and reports them on the main thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// The flag is set on the calling thread, so a second call throws at once instead of racing
		// the worker.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					// A null continuation token asks for the owned purchases from the beginning of
					// the list.
					Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = getResponseCode(owned.get("RESPONSE_CODE"));
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The response code is checked first. An OK bundle without a data list is
					// still reported as a bad response.
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Error refreshing inventory.");
					} else if (data == null) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Bundle lacks purchase data.");
					} else {
						for (int i = 0; i < data.size(); i++) {
							// Signatures are paired with data by index; a missing or shorter
							// signature list gives null. Inventory keys by sku, so a second entry
							// with the same sku replaces the first.
							inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i),
									signatures != null && i < signatures.size() ? signatures.get(i) : null));
						}
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					// A JSON error in any entry ends the loop. The listener still gets the
					// inventory, holding whatever entries were added before the error.
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				// The flag is cleared on the main thread, just before the listener runs there.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						flagEndAsync();
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Asks the service for a buy intent and starts it; the outcome comes back through the
	 * activity's onActivityResult into handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		// Once the buy intent starts, the flag stays set until handleActivityResult or one of the
		// error branches below clears it.
		flagStartAsync("launchPurchaseFlow");
		try {
			// The developer payload is the empty string.
			Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = getResponseCode(buy.get("RESPONSE_CODE"));
			if (response != BILLING_RESPONSE_RESULT_OK) {
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Stored before the intent starts, so the activity result can be matched to this flow
			// even if it arrives quickly.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			flagEndAsync();
			// The listener was already stored when sending failed; clearing it stops
			// handleActivityResult from reporting this flow a second time.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
					"Remote exception while starting purchase flow"), null);
		}
	}

	/** Returns true when the result belongs to the running purchase flow and was handled. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or results that arrive when no flow is open, return
		// false, so the activity can handle them itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is taken and cleared, and the flag ended, before any report, so each flow
		// is reported once and the listener may start a new operation.
		mPurchaseListener = null;
		flagEndAsync();
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		Bundle extras = data.getExtras();
		// Missing extras or a missing code count as OK, through getResponseCode(null).
		int response = getResponseCode(extras == null ? null : extras.get("RESPONSE_CODE"));
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// RESULT_OK with code 0 builds the purchase. RESULT_OK with any non-zero code reports that
		// code. RESULT_CANCELED is reported as IABHELPER_USER_CANCELLED whatever the bundle says,
		// and any other result code as an unknown response.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
						"IAB returned null purchaseData"), null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
		}
		return true;
	}

	/** Consumes the purchase on a worker thread and reports on the main thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				String token = purchase.getToken();
				try {
					// Purchase turns a missing token into an empty string, so the length check is
					// what catches purchase data that lacks a token. In that case the service is
					// not called.
					if (token == null || token.length() == 0) {
						result = new IabResult(IABHELPER_MISSING_TOKEN, "Invalid purchase token for " + purchase.getSku());
					} else {
						// The service's return code is used as the result directly, and only 0 is
						// reported as success.
						int response = mService.consumePurchase(3, mContext.getPackageName(), token);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Successful consume of sku " + purchase.getSku()
								: "Error consuming sku " + purchase.getSku());
					}
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						flagEndAsync();
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}).start();
	}
}
