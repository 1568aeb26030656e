/*
 * Robolectric tests for PayActivity, which buys through IabHelper and sends an order request for
 * each paid purchase. setUp consumes whatever the store still lists as owned and sends fresh role
 * data; tearDown turns the static purchases switch off again so it cannot carry over between
 * tests. Results are read from the store's owned list via owned() and from the order requests the
 * SDK logs, via orders().
 */
package com.quanedex.cod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lorberix.dgs.QuaneDexYeto;
import com.lorberix.sdk.bridge.LorbeRixSdkBridge;
import com.quanedex.cod.utils.IabHelper;
import com.quanedex.sdk.QuaneDexSDK;
import com.quanedex.sdk.RegisterParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	/**
	 * Every pay command names this product, and synced orders must report it as product_id.
	 */
	private static final String SKU = "com.quanedex.cd.hsfzgp_01";

	private Activity game;
	private String roleId;

	@Before
	public void setUp() {
		game = Host.start();
		IabHelper store = new IabHelper(game, "");
		// Consuming every item left owned by earlier tests lets the size checks on owned() start
		// from zero; the idle runs the asynchronous callbacks before the test body.
		store.queryInventoryAsync(false, (result, inventory) -> {
			for (String sku : inventory.getAllOwnedSkus()) {
				store.consumeAsync(inventory.getPurchase(sku), (purchase, consumed) -> {});
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		roleId = "r" + System.nanoTime();
		Host.command(5, 0, "{\"serverid\":\"s7\",\"roleid\":\"" + roleId + "\",\"rolename\":\"Ann\"}");
	}

	@After
	public void tearDown() {
		IabHelper.setPurchasesGoThrough(false);
	}

	@Test
	public void purchaseIsSyncedAndConsumed() throws Exception {
		RegisterParams account = new RegisterParams();
		account.set_userName("pay" + System.nanoTime());
		account.set_password("secret1");
		String before = LorbeRixSdkBridge.getInstance().getOpenAccountId();
		QuaneDexSDK.getInstance().register(game, account, QuaneDexYeto.getInstance().getLoginListener());
		// The order must carry the bridge's open account id, so the test waits until registering
		// has changed it.
		Host.idleUntil(() -> !LorbeRixSdkBridge.getInstance().getOpenAccountId().equals(before));
		installPlayStore();
		IabHelper.setPurchasesGoThrough(true);

		PayActivity pay = openPay("g" + roleId, "4.99", "ext-1");
		pay.findViewById(R.id.imgbtn_google_pay).performClick();
		Host.idleUntil(() -> orders().size() == 1 && owned().isEmpty());

		JSONObject order = orders().get(0);
		assertEquals(SKU, order.getString("product_id"));
		assertEquals("s7", order.getString("server_id"));
		assertEquals(LorbeRixSdkBridge.getInstance().getOpenAccountId(), order.getString("account_id"));
		assertEquals(roleId, order.getString("role_id"));
		assertEquals("g" + roleId, order.getString("game_order_id"));
		assertEquals("ext-1", order.getString("extension"));
		// The price is sent as a JSON number but reported as the string 4.99.
		assertEquals("4.99", order.getString("total_price"));
		assertEquals(3, order.getInt("game_id"));
		assertEquals(0, order.getInt("payment_status"));

		// A pay intent without the optional extension is synced with an empty one.
		Host.command(4, 0, "{\"gameorderid\":\"h" + roleId + "\",\"productid\":\"" + SKU + "\",\"productname\":\"Gems\",\"price\":1}");
		Intent intent = shadowOf(game).getNextStartedActivity();
		intent.removeExtra("extension");
		// Built straight from the started intent rather than through openPay, since openPay always
		// sends an extension.
		pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		pay.findViewById(R.id.imgbtn_google_pay).performClick();
		Host.idleUntil(() -> orders().size() == 2 && owned().isEmpty());
		assertEquals("", orders().get(1).getString("extension"));
	}

	@Test
	public void ownedPurchaseIsSyncedAgainOnNextStart() throws Exception {
		installPlayStore();
		IabHelper.setPurchasesGoThrough(true);
		IabHelper store = new IabHelper(game, "");
		String payload = "{\"server_id\":\"s7\",\"account_id\":\"a1\",\"role_id\":\"" + roleId
				+ "\",\"total_price\":\"0.99\",\"game_order_id\":\"old" + roleId + "\",\"extension\":\"\"}";
		// The payload JSON travels with the purchase, so the next pay screen can sync it from what
		// the store returns.
		store.launchPurchaseFlow(game, SKU, 10001, (result, purchase) -> {}, payload);
		// A purchase without payload is neither synced nor consumed.
		store.launchPurchaseFlow(game, "com.quanedex.cd.hsfzgp_02", 10001, (result, purchase) -> {}, "");

		openPay("new" + roleId, "4.99", "");
		// Opening any pay screen syncs the old purchase: the one order carries the old game order
		// id, not the new one, and only the payload-less product stays owned.
		Host.idleUntil(() -> orders().size() == 1 && owned().size() == 1);
		assertEquals("old" + roleId, orders().get(0).getString("game_order_id"));
		assertEquals("com.quanedex.cd.hsfzgp_02", owned().get(0));
		assertEquals(game.getString(R.string.msg_consuming_product), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unpaidPurchaseSendsNoOrder() {
		installPlayStore();
		PayActivity pay = openPay("g" + roleId, "4.99", "");
		pay.findViewById(R.id.imgbtn_google_pay).performClick();
		// With the purchases switch left off the purchase is not paid, and 500 ms of idling leaves
		// no order and nothing owned.
		Host.idleFor(500);
		assertTrue(orders().isEmpty());
		assertTrue(owned().isEmpty());
	}

	@Test
	public void withoutPlayStoreOrNetworkNothingIsBought() {
		IabHelper.setPurchasesGoThrough(true);
		PayActivity pay = openPay("g" + roleId, "4.99", "");
		// With no store package the error shows on opening, and the buy button then buys nothing.
		assertEquals(game.getString(R.string.error_no_googleplay_installed), ShadowToast.getTextOfLatestToast());
		pay.findViewById(R.id.imgbtn_google_pay).performClick();
		assertTrue(owned().isEmpty());

		installPlayStore();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		pay = openPay("g" + roleId, "4.99", "");
		assertEquals(game.getString(R.string.error_cannot_purchase_without_internet), ShadowToast.getTextOfLatestToast());
		// Clearing the toasts proves the click shows the message again rather than leaving the one
		// from opening.
		ShadowToast.reset();
		pay.findViewById(R.id.imgbtn_google_pay).performClick();
		assertEquals(game.getString(R.string.error_cannot_purchase_without_internet), ShadowToast.getTextOfLatestToast());
		assertTrue(owned().isEmpty());

		pay.findViewById(R.id.btnClose).performClick();
		assertTrue(pay.isFinishing());
	}

	private PayActivity openPay(String gameOrderId, String price, String extension) {
		// The price goes in unquoted, so it is a JSON number, and extension is always present,
		// even when empty.
		Host.command(4, 0, "{\"gameorderid\":\"" + gameOrderId + "\",\"productid\":\"" + SKU
				+ "\",\"productname\":\"Gems\",\"price\":" + price + ",\"extension\":\"" + extension + "\"}");
		PayActivity pay = Host.open(game, PayActivity.class);
		// Idles so the screen's startup work, including any resync, runs before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return pay;
	}

	private void installPlayStore() {
		PackageInfo store = new PackageInfo();
		// Registering this package with the shadow package manager is what lifts the no-store
		// error.
		store.packageName = "com.android.vending";
		store.applicationInfo = new ApplicationInfo();
		store.applicationInfo.packageName = store.packageName;
		shadowOf(game.getPackageManager()).installPackage(store);
	}

	/** What the stand-in store lists as owned. */
	private List<String> owned() {
		List<String> skus = new ArrayList<String>();
		// A fresh helper is queried and the looper idled so the callback has filled the list
		// before it returns.
		new IabHelper(game, "").queryInventoryAsync(false, (result, inventory) -> skus.addAll(inventory.getAllOwnedSkus()));
		shadowOf(Looper.getMainLooper()).idle();
		return skus;
	}

	/** The data of each SyncSalesOrder request the pay screen sent, as it logs them. */
	private static List<JSONObject> orders() {
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QuaneDexSDK")) {
			// Only lines shaped like a timestamped request carrying order_id count; a matching
			// line that fails to parse fails the test instead of being skipped. The list keeps log
			// order, so index 1 is the second order.
			if (item.msg.startsWith("{\"timestamp\"") && item.msg.contains("\"order_id\"")) {
				try {
					orders.add(new JSONObject(item.msg).getJSONObject("data"));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}
		}
		return orders;
	}
}
