/*
 * Checks that the customer search screen, started with a query in its intent, shows only the
 * customers that match, even when the query holds characters with a meaning in a URL query string.
 * setUp starts a ledger server, points the app at it through the khata.server system property,
 * signs up a shop, adds three customers and stores the shop's key in the app's preferences.
 * tearDown stops the server and clears the property.
 */
package daldatix.khataforbusiness.acticvity;

import static daldatix.khataforbusiness.ServerCalls.call;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import daldatix.khataforbusiness.AppScreens;
import daldatix.khataforbusiness.ServerCalls;
import daldatix.khataforbusiness.server.LedgerServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The keyword search of customers: the query travels URL-encoded, so "&" and "+" stay part of it. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSearchTest {
    private LedgerServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server choose any free port, and port() reads back the one it took.
        server = LedgerServer.start(0);
        System.setProperty("khata.server", "http://127.0.0.1:" + server.port());
        String key = ServerCalls.signUp("9876500003", "Corner Shop", "secret1");
        String[] names = {"Ram & Sons", "Ram Traders", "A+B Stores"};
        for (int i = 0; i < names.length; i++) {
            // The mobile numbers differ only in the last digit, 0 to 2, so each of the three
            // customers gets its own number.
            call("PUT", "/api/shop/v1/add-customer", null, new JSONObject().put("name", names[i]).put("mobileNo", "981230000" + i));
        }
        // Puts the key that signUp returned, and the shop's number, under authKey and mobileNumber
        // in the preferences from StartAndSignUpTest.prefs().
        StartAndSignUpTest.prefs().edit().putString("authKey", key).putString("mobileNumber", "9876500003").apply();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("khata.server");
    }

    /**
     * Launches the search screen with the query in the searchQuery extra and returns the texts
     * that AppScreens.texts collects from it.
     */
    private static List<String> search(String query) throws Exception {
        return AppScreens.texts(AppScreens.launch(new Intent(RuntimeEnvironment.getApplication(), SearchForQueryActivity.class)
                .putExtra("searchQuery", query)));
    }

    @Test
    public void keywordWithAmpersandOrPlusFindsOnlyThatCustomer() throws Exception {
        List<String> shown = search("Ram & Sons");
        // If the ampersand split the query, only "Ram " would be sent and both Ram customers would
        // match, so the absence of Ram Traders is the real check; a "+" decoded as a space would
        // search "A B" and miss A+B Stores.
        assertTrue(shown.toString(), shown.contains("Ram & Sons"));
        assertFalse(shown.toString(), shown.contains("Ram Traders"));
        shown = search("A+B");
        assertTrue(shown.toString(), shown.contains("A+B Stores"));
    }
}
