/*
 * Tests OfferManager against one local OfferWallServer shared by the whole class, whose URL is
 * placed in the offerwall.url system property before any test runs. Each test prepares the manager
 * and requests offers or sends events. It then checks what the notifier received, what the server
 * logged in its requests and events lists, and what the client keeps under Const.EVENTS_LIST in
 * its events SharedPreferences. Before every test the manager's static events field and both
 * server lists are cleared, so one test's events never show up in another.
 */
package com.garsanex.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import offerwall.server.OfferWallServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class OfferManagerTest {
    private static final String APP = "battleandroid", SECRET = "battle-secret";
    private static OfferWallServer server;

    /** What the notifier was handed. */
    static class Answer implements OfferListNotifier {
        /**
         * Counted down by either callback, so await() returns after the first answer, whether
         * success or failure.
         */
        final CountDownLatch done = new CountDownLatch(1);
        ArrayList<OfferObj> offers;
        ArrayList<TransactionObj> transactions;
        String error;

        public void getOfferListResponse(ArrayList<OfferObj> offerObjList, ArrayList<TransactionObj> transactionsObjList) {
            offers = offerObjList;
            transactions = transactionsObjList;
            done.countDown();
        }

        public void getOfferListResponseFailed(String e) {
            error = e;
            done.countDown();
        }

        Answer await() throws InterruptedException {
            // Fails the test if no callback ran within 30 seconds. It returns this so the caller
            // can read the recorded fields directly.
            assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port, and url() gives the /di.php? base the client's query strings
        // are appended to.
        server = new OfferWallServer(0);
        System.setProperty("offerwall.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void forgetEvents() throws Exception {
        // OfferManager keeps its Event across prepares, as it would across the game's runs
        Field events = OfferManager.class.getDeclaredField("events");
        events.setAccessible(true);
        // The field is static, so it is set with a null receiver. The next prepare then starts
        // without the previous test's Event.
        events.set(null, null);
        // The server lives across all tests, so its logs must be emptied too or serverGot would
        // match earlier tests' items.
        server.requests.clear();
        server.events.clear();
    }

    /**
     * Uses the prepare overload without a player id. Only the signing test passes one explicitly.
     */
    private static OfferManager prepare(String secret, boolean startEventsSending) {
        OfferManager.prepare(RuntimeEnvironment.getApplication(), APP, secret, startEventsSending);
        return OfferManager.getOfferManagerInstance();
    }

    /**
     * The client's persisted event queue. Const.EVENTS_LIST holds the pending events as a JSON
     * array string, the form the resend tests seed directly.
     */
    private static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Const.EVENTS_FILE, Context.MODE_PRIVATE);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 100 ms for about 30 seconds, then asserts once more so a timeout fails the
        // test.
        for (int i = 0; i < 300 && !condition.call(); i++) Thread.sleep(100);
        assertTrue(condition.call());
    }

    private static Map<String, String> offerRequest() {
        // Returns the first request with action=offer. The server logs only requests whose hash
        // matched, so get() throws if none got through.
        return server.requests.stream().filter(r -> "offer".equals(r.get("action"))).findFirst().get();
    }

    private static Callable<Boolean> serverGot(final String item) {
        // A substring test on the list's text, which joins each recorded item's compact JSON.
        // Expected items must therefore be written exactly as they serialize, without spaces.
        return () -> server.events.toString().contains(item);
    }

    /**
     * An absent key also counts as cleared, because the default is the empty string.
     */
    private static final Callable<Boolean> STORED_CLEARED = () -> stored().getString(Const.EVENTS_LIST, "").isEmpty();

    @Test
    public void prepareSignsEveryRequestWithDeviceParamsAndGuid() throws Exception {
        // The model becomes the devName parameter. The ampersand and spaces check that it is
        // encoded, decoded and included in the signature intact.
        ShadowBuild.setModel("Pixel 7 & Co");
        // The five-argument prepare supplies the guid; the test expects it to be sent unchanged.
        OfferManager.prepare(RuntimeEnvironment.getApplication(), APP, SECRET, "player-7", false);
        Answer answer = new Answer();
        OfferManager.getOfferManagerInstance().getOfferList(answer);
        assertNull(answer.await().error);
        assertEquals("player-7", offerRequest().get("guid"));
        assertEquals("1.0", offerRequest().get("appVer"));
        assertEquals("Pixel 7 & Co", offerRequest().get("devName"));
    }

    @Test
    public void offerListReachesNotifierWithParams() throws Exception {
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("level", "3");
        // The ampersand and equals sign would split the query if sent raw. Decoding must rebuild
        // the value under the key param[hero].
        params.put("hero", "Ann & Bob = 2");
        Answer answer = new Answer();
        prepare(SECRET, false).getOfferList(params, answer);
        answer.await();
        // These values come from the battleandroid entry of stubs/server/apps.json, which the
        // server returns as its offer and money arrays.
        assertEquals(2, answer.offers.size());
        assertEquals("Knights & Dragons", answer.offers.get(0).name);
        assertEquals(50, answer.offers.get(1).amount);
        assertEquals("tr-1001", answer.transactions.get(0).transactionId);
        assertEquals(150, answer.transactions.get(0).money);
        assertEquals("3", offerRequest().get("param[level]"));
        assertEquals("Ann & Bob = 2", offerRequest().get("param[hero]"));
    }

    @Test
    public void typedEventsAreSentAndClearedOnAcknowledgement() throws Exception {
        OfferManager manager = prepare(SECRET, false);
        manager.sendEventLevelUp(4);
        manager.sendEventTutorialPassed();
        manager.sendEventPayment(9.99);
        manager.sendEventEffective();
        // In these expectations level-up, tutorial, payment and effective become eventId 0, 1, 2
        // and 10. The test waits for the last one and then expects the others to be there already.
        waitFor(serverGot("{\"eventId\":\"10\"}"));
        assertTrue(serverGot("{\"eventId\":\"0\",\"level\":\"4\"}").call());
        assertTrue(serverGot("{\"eventId\":\"1\"}").call());
        assertTrue(serverGot("{\"eventId\":\"2\",\"summa\":\"9.99\"}").call());
        // Clearing follows the server's hash acknowledgement, which can arrive after the items
        // were recorded, hence the separate wait.
        waitFor(STORED_CLEARED);
    }

    @Test
    public void storedEventsAreResentOnTimerAfterStart() throws Exception {
        // commit writes synchronously, so the seeded event is stored before prepare runs.
        stored().edit().putString(Const.EVENTS_LIST, "[{\"eventId\":\"1\"}]").commit();
        prepare(SECRET, true);
        // The test sends nothing itself. Sleeping one full SENDEVENT_DELAY gives the timer time to
        // fire before polling starts.
        Thread.sleep(Const.SENDEVENT_DELAY);
        waitFor(serverGot("{\"eventId\":\"1\"}"));
        waitFor(STORED_CLEARED);
    }

    @Test
    public void sendEventAfterStartWithStoredEvents() throws Exception {
        stored().edit().putString(Const.EVENTS_LIST, "[{\"eventId\":\"1\"}]").commit();
        prepare(SECRET, true).sendEventEffective();
        waitFor(serverGot("{\"eventId\":\"10\"}"));
        assertTrue(serverGot("{\"eventId\":\"1\"}").call());
        waitFor(STORED_CLEARED);
        // the timer then finds nothing left to send
        Thread.sleep(Const.SENDEVENT_DELAY + 2000);
        // Counts only eventId 10 items. Resending the whole list once more would make this 2.
        assertEquals(1, server.events.stream().filter(e -> "10".equals(e.optString("eventId"))).count());
    }

    @Test
    public void wrongSecretGivesBadResponse() throws Exception {
        Answer answer = new Answer();
        prepare("not-the-secret", false).getOfferList(answer);
        // With another secret the server rejects the signature, and the client reports that answer
        // with this message.
        assertEquals("Bad response from server", answer.await().error);
    }

    @Test
    public void noServerGivesRetrievalErrorAndKeepsEvents() throws Exception {
        // The port is kept so the replacement server in finally listens at the same URL that
        // offerwall.url already names.
        int port = new URL(server.url()).getPort();
        // With nothing listening, both the offer request and the event send fail to connect.
        server.stop();
        try {
            OfferManager manager = prepare(SECRET, false);
            Answer answer = new Answer();
            manager.getOfferList(answer);
            assertEquals("Error retrieving offers list from the server.", answer.await().error);
            manager.sendEventTutorialPassed();
            Thread.sleep(2000);
            // The unsent tutorial event stays stored as a one-item JSON array.
            assertEquals("[{\"eventId\":\"1\"}]", stored().getString(Const.EVENTS_LIST, ""));
        } finally {
            // Reassigns the static field so stopServer stops this new server after the last test.
            server = new OfferWallServer(port);
        }
    }
}
