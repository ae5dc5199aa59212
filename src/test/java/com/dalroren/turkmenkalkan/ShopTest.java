/*
 * Robolectric tests that drive the cart, the checkout form, and cash and online payment as a user
 * would. Before each test, two local HTTP servers start, ShopServer and PaymentGateway, and system
 * properties point Controller at their ports. Asserts read back what those servers now hold:
 * carts, addresses, orders and payments. Replies arrive on Retrofit threads and post to the main
 * looper, so every wait goes through await, which idles that looper between polls.
 */
package com.dalroren.turkmenkalkan;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalroren.turkmenkalkan.app.SPManager;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private ShopServer shop;
    private PaymentGateway gateway;
    private Activity welcome;

    /**
     * The properties must be set before any activity makes a request. The singleton is cleared so
     * SPManager opens this test's preferences, and customer 5 is the one whose cart the shop
     * holds.
     */
    @Before
    public void start() throws Exception {
        shop = new ShopServer();
        gateway = new PaymentGateway();
        System.setProperty("shop.url", shop.url());
        System.setProperty("payment.url", gateway.url());
        ReflectionHelpers.setStaticField(SPManager.class, "instance", null);
        prefs().putInt("customerId", 5).commit();
    }

    @After
    public void stop() {
        // A delay of 0 frees each port at once.
        shop.http.stop(0);
        gateway.http.stop(0);
    }

    private static SharedPreferences.Editor prefs() {
        // This uses the same file name and private mode (0) as SPManager, so what is written here
        // is what the app reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("turkmenkalkan", 0).edit();
    }

    private static void profile() {
        // These are the name, address and phone keys that the checkout form prefills.
        prefs().putString("name", "Aman Amanow").putString("address", "Magtymguly 12").putString("phone", "61234567").commit();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 s), and runs posted callbacks each round;
        // the final assert fails the test on timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void awaitToast(int id) throws InterruptedException {
        // Only the latest toast counts, so an earlier toast with the same text would already pass.
        await(() -> RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String texts(Object root, int... ids) {
        List<String> out = new ArrayList<>();
        // The root may be an activity or a view. A missing id or a non-TextView throws.
        for (int id : ids)
            out.add(((TextView) (root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id))).getText().toString());
        // The texts are joined with "|": for example, count and total give "2|90.0 TMT".
        return String.join("|", out);
    }

    private String quantities() {
        // The regex keeps only the digits after each "quantity": key, so quantities 3 and 1 give
        // "31". An empty array has no match and stays "[]". This needs no other "q" between one
        // quantity and the next.
        return shop.carts.get(0).getAsJsonObject().get("products").toString().replaceAll(".*?quantity\":(\\d+)[^q]*", "$1");
    }

    // The launcher's cart, laid out until it shows the given number of rows.
    private RecyclerView cart(int rows) throws InterruptedException {
        // One WelcomeActivity is kept for the whole test, so a later call sees the same list after
        // a click.
        if (welcome == null)
            welcome = Robolectric.setupActivity(WelcomeActivity.class);
        RecyclerView rv = welcome.findViewById(R.id.rv_cart);
        await(() -> {
            // Robolectric lays nothing out on its own. Measuring and laying out on each poll makes
            // the RecyclerView bind rows, and cart(0) passes at once when no adapter ever arrives.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            return rv.getChildCount() == rows;
        });
        return rv;
    }

    private String row(RecyclerView rv, int position) {
        // The four texts are name, count, price and size.
        return texts(rv.getChildAt(position), R.id.name, R.id.count, R.id.price, R.id.size_value);
    }

    private void awaitSummary(String summary) throws InterruptedException {
        await(() -> summary.equals(texts(welcome, R.id.cart_count, R.id.total_price)));
    }

    private void click(RecyclerView rv, int position, int id) throws InterruptedException {
        rv.getChildAt(position).findViewById(id).performClick();
        // The tap must have opened a dialog, since a null latest dialog throws here; the wait ends
        // once the request finishes and it closes.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cartShowsItemsCountAndTotal() throws Exception {
        RecyclerView rv = cart(2);
        assertEquals("Köýnek|2|50|M", row(rv, 0));
        assertEquals("Jalbar|1|40|L", row(rv, 1));
        // The total is 50 + 40 = 90.
        awaitSummary("2|90.0 TMT");
        // Waits until the first row's image has loaded.
        await(() -> ((ImageView) rv.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void plusAndMinusChangeTheirOwnItemAndStopAtOne() throws Exception {
        RecyclerView rv = cart(2);
        click(rv, 0, R.id.plus);
        // The server now holds 3 and 1, and the row shows 3 × 25 = 75, so the total is 75 + 40 =
        // 115.
        assertEquals("31", quantities());
        assertEquals("Köýnek|3|75|M", row(rv, 0));
        awaitSummary("2|115.0 TMT");
        click(rv, 0, R.id.minus);
        assertEquals("21", quantities());
        assertEquals("Köýnek|2|50|M", row(rv, 0));
        awaitSummary("2|90.0 TMT");
        // This tap is made directly rather than with click, because at quantity 1 no new dialog
        // may appear; the latest one is the closed dialog from before.
        rv.getChildAt(1).findViewById(R.id.minus).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Jalbar|1|40|L", row(rv, 1));
    }

    @Test
    public void deleteRemovesItem() throws Exception {
        click(cart(2), 0, R.id.btn_delete);
        // Only the second product's quantity, 1, is left on the server.
        assertEquals("1", quantities());
        // cart(1) waits for the list to lay out again with one row.
        assertEquals("Jalbar|1|40|L", row(cart(1), 0));
        awaitSummary("1|40.0 TMT");
    }

    @Test
    public void noServerShowsNoConnection() throws Exception {
        // Points the shop at a local port the test expects to refuse connections, so userCart
        // fails and onFailure shows no_connect.
        System.setProperty("shop.url", "http://127.0.0.1:9/");
        cart(0);
        awaitToast(R.string.no_connect);
        profile();
        OrderActivity order = Robolectric.setupActivity(OrderActivity.class);
        ((EditText) order.findViewById(R.id.region)).setText("Mary");
        order.findViewById(R.id.btn_order).performClick();
        // Even with a profile and a region, the order button must open no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    // The cart's order button, as a person taps it; returns the form once it holds the cart.
    private OrderActivity checkout() throws InterruptedException {
        // A fresh WelcomeActivity is made on each call, so a profile stored between calls is read.
        welcome = Robolectric.setupActivity(WelcomeActivity.class);
        RecyclerView rv = welcome.findViewById(R.id.rv_cart);
        // Waiting for the adapter means the cart id has arrived, so the Intent carries 11, not 0.
        await(() -> rv.getAdapter() != null);
        welcome.findViewById(R.id.btn_order).performClick();
        // Robolectric only records the start, so OrderActivity is built from the recorded Intent.
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        // The private products field is set once the form's own cart request has answered.
        await(() -> ReflectionHelpers.getField(order, "products") != null);
        return order;
    }

    private static void pickRegion(OrderActivity order, int index) {
        order.findViewById(R.id.region).performClick();
        IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
        // The form must ask for the region with request code 1.
        assertEquals(1, request.requestCode);
        Activity city = Robolectric.buildActivity(CityCelectActivity.class, request.intent).setup().get();
        ((ListView) ((ViewGroup) city.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, index, 0);
        // Robolectric does not deliver results between activities, so the picker's result is
        // handed back by hand.
        shadowOf(order).receiveResult(request.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
    }

    // Confirms the form's dialog, then taps a card of the payment sheet; returns the dialog's text.
    private static String pay(OrderActivity order, int card) throws InterruptedException {
        order.findViewById(R.id.btn_order).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation text is read before confirming, while the dialog is still open.
        String message = texts(dialog.getWindow().getDecorView(), android.R.id.message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A non-zero addressId means createAddress has answered; only then is the latest dialog
        // the payment sheet.
        await(() -> (int) ReflectionHelpers.getField(order, "addressId") != 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(card).performClick();
        assertFalse(sheet.isShowing());
        return message;
    }

    @Test
    public void checkoutFormTakesCartProfileAndRegionAndGoesBack() throws Exception {
        // With no profile stored, all three fields start empty.
        assertEquals("||", texts(checkout(), R.id.name_and_surname, R.id.address, R.id.phone_number));
        profile();
        OrderActivity order = checkout();
        // 11 is the cart id the shop server holds for customer 5.
        assertEquals(11, (int) ReflectionHelpers.getField(order, "cartId"));
        assertEquals("Aman Amanow|Magtymguly 12|61234567", texts(order, R.id.name_and_surname, R.id.address, R.id.phone_number));
        pickRegion(order, 5);
        assertEquals("Mary", texts(order, R.id.region));
        order.findViewById(R.id.btn_back).performClick();
        assertTrue(order.isFinishing());
    }

    @Test
    public void formChecksShowTheirToastAndSendNothing() throws Exception {
        OrderActivity order = checkout();
        // Each row pairs a field with the toast shown while that field still fails; the checks run
        // in this order: name, address, region, phone.
        int[][] steps = {{R.id.name_and_surname, R.string.short_name}, {R.id.address, R.string.shor_address},
                {R.id.region, R.string.shor_city}, {R.id.phone_number, R.string.shor_phone}};
        for (int[] step : steps) {
            // Each tap shows the current field's toast, then the field is filled so the next check
            // is reached. Here the region is typed in, not picked.
            order.findViewById(R.id.btn_order).performClick();
            assertEquals(order.getString(step[1]), ShadowToast.getTextOfLatestToast());
            ((EditText) order.findViewById(step[0])).setText("Mary 1234");
        }
        assertEquals(null, ShadowDialog.getLatestDialog());
        // No address was created, so nothing reached the server.
        assertEquals(0, shop.addresses.size());
    }

    @Test
    public void cashOrderCreatesAddressAndOrderThenReturns() throws Exception {
        profile();
        OrderActivity order = checkout();
        ((EditText) order.findViewById(R.id.address)).setText("Görogly 5");
        ((EditText) order.findViewById(R.id.phone_number)).setText("65000000");
        pickRegion(order, 5);
        // The text lists each row as quantity x unit price, with a total of 2 × 25 + 40 = 90.
        assertEquals("2 x Köýnek - 25.00TMT\n1 x Jalbar - 40.00TMT\nJemi 90.00 TMT", pay(order, R.id.cv_nagt));
        await(order::isFinishing);
        // The region fills both address1 and city, the typed street goes to address2, the typed
        // phone goes to both phone fields, and the server adds id 1.
        assertEquals("{\"customerId\":5,\"phone1\":\"65000000\",\"phone2\":\"65000000\",\"address1\":\"Mary\","
                + "\"address2\":\"Görogly 5\",\"city\":\"Mary\",\"id\":1}", shop.addresses.get(0).toString());
        // The order's keys come out sorted because ShopServer.query collects them in a TreeMap.
        assertEquals("{\"address_id\":\"1\",\"cart_id\":\"11\",\"customer_id\":\"5\",\"payment\":\"cash\",\"total\":\"90.0\"}",
                shop.orders.get(0).toString());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        // After the order the server's cart has no products, and the form returns to
        // WelcomeActivity.
        assertEquals("[]", quantities());
    }

    @Test
    public void refusedTerminalOrderShowsTryAgain() throws Exception {
        profile();
        OrderActivity order = checkout();
        pickRegion(order, 0);
        // The server's cart is emptied after the form has loaded it, so the order is refused.
        shop.carts.get(0).getAsJsonObject().add("products", new JsonArray());
        pay(order, R.id.cv_card);
        awaitToast(R.string.try_again);
        assertEquals(0, shop.orders.size());
    }

    @Test
    public void onlinePaymentCreatesOrderOnlyWhenPaid() throws Exception {
        profile();
        OrderActivity order = checkout();
        pickRegion(order, 5);
        pay(order, R.id.cv_online);
        // The payment page must be started for a result with request code 100.
        await(() -> shadowOf(order).peekNextStartedActivityForResult().requestCode == 100);
        IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
        String orderId = gateway.payments.keySet().iterator().next();
        Map<String, String> payment = gateway.payments.get(orderId);
        // The amount is 90.00 × 100 = 9000.
        assertEquals("9000", payment.get("amount"));
        assertTrue(request.intent.getStringExtra("paymentUrl").endsWith("=" + orderId));
        Activity online = Robolectric.buildActivity(OnlinePaymentActivity.class, request.intent).setup().get();
        WebView web = (WebView) ((ViewGroup) online.findViewById(android.R.id.content)).getChildAt(0);
        // The return navigation is triggered straight through the WebViewClient, which makes the
        // page finish with RESULT_OK.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, payment.get("returnUrl") + "?orderId=" + orderId);
        assertTrue(online.isFinishing());
        // The gateway still reports status 0 here, so the form shows paid_dont_success and creates
        // no order.
        shadowOf(order).receiveResult(request.intent, shadowOf(online).getResultCode(), null);
        awaitToast(R.string.paid_dont_success);
        assertEquals(0, shop.orders.size());
        // Status 2 makes the next result lead to orderCreate and paid_success.
        gateway.markPaid(orderId);
        shadowOf(order).receiveResult(request.intent, Activity.RESULT_OK, null);
        await(() -> shop.orders.size() == 1);
        assertEquals(order.getString(R.string.paid_success), ShadowToast.getTextOfLatestToast());
        assertTrue(shop.orders.get(0).toString().endsWith("\"payment\":\"online\",\"total\":\"90.0\"}"));
    }

    @Test
    public void gatewayRefusesEmptyCartWithWrongPaid() throws Exception {
        // Customer 6's cart has no products, so the amount sent is 0, which PaymentGateway refuses
        // with errorCode 1.
        prefs().putInt("customerId", 6).commit();
        profile();
        OrderActivity order = checkout();
        pickRegion(order, 0);
        pay(order, R.id.cv_online);
        awaitToast(R.string.wrong_paid);
        assertTrue(gateway.payments.isEmpty());
    }
}
