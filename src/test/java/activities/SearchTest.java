/*
 * Exercises the search field in MainActivity's top panel. Typing starts a request to the
 * search-product endpoint and at once shows a single loading row, which becomes the returned
 * suggestions when activity.running drops to false. A tapped suggestion clears the list and loads
 * its product page. The tests also cover no match, an emptied field, a tap on the loading row and
 * a server that does not answer.
 */
package activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Arrays;

import stubs.server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(R.id.searchList);
    }

    private static String row(MainActivity activity, int position) {
        // Rows are built straight from the adapter, so they can be read whether or not the list
        // has been laid out.
        View view = list(activity).getAdapter().getView(position, null, list(activity));
        return ((TextView) view.findViewById(R.id.textView1)).getText().toString();
    }

    private static void typeAndWait(final MainActivity activity, String text) {
        activity.txtSearch.setText(text);
        // activity.running stays true while a search request is in flight; waiting for it to drop
        // means the results have been applied.
        assertTrue(App.until(() -> !activity.running));
    }

    @Test
    public void typingShowsLoadingThenSuggestionsAndATapOpensOne() {
        final MainActivity activity = App.launch(null);
        App.tap(App.HOME + "profile");
        assertEquals(View.VISIBLE, MainActivity.topPanel.getVisibility());

        activity.txtSearch.setText("sneakers");
        // Before the server answers, the list holds only the loading row.
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals(MainActivity.SYMBOL_LOAD, row(activity, 0));
        assertTrue(App.until(() -> !activity.running));

        // The query is sent as a form-encoded searchString body.
        assertEquals("searchString=sneakers", App.server.requests("/wrapper/search-product").get(0).body);
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals(Arrays.asList("White leather sneakers", "Canvas sneakers"), Arrays.asList(row(activity, 0), row(activity, 1)));

        ListView list = list(activity);
        // Tapping the second suggestion clears the list and queues that product's page, which
        // App.show then loads.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(0, list.getAdapter().getCount());
        App.show(App.lastLoaded());
        assertEquals(App.HOME + "product/4", App.pages.get(App.pages.size() - 1));
    }

    @Test
    public void noMatchOrEmptyFieldLeavesNoRowsAndTheLoadingRowOpensNothing() {
        final MainActivity activity = App.launch(null);
        App.tap(App.HOME + "profile");

        activity.txtSearch.setText("umbrella");
        ListView list = list(activity);
        // The loading row ignores taps: the list still holds only that row afterwards.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(App.until(() -> !activity.running));
        assertEquals(0, list.getAdapter().getCount());

        typeAndWait(activity, "jeans");
        assertEquals(2, list.getAdapter().getCount());
        activity.txtSearch.setText("");
        assertEquals(0, list.getAdapter().getCount());
        // Clearing the field empties the list without a request, so only "umbrella" and "jeans"
        // reached the server.
        assertEquals(2, App.server.requests("/wrapper/search-product").size());
    }

    @Test
    public void aServerThatDoesNotAnswerLeavesTheListEmpty() throws IOException {
        final MainActivity activity = App.launch(null);
        App.tap(App.HOME + "profile");
        try {
            // The finally block starts the server again even when an assertion inside fails.
            App.offline();
            typeAndWait(activity, "sneakers");
            assertEquals(0, list(activity).getAdapter().getCount());
            // A failed request leaves the list empty and does not finish the activity.
            assertFalse(activity.isFinishing());
        } finally {
            ShopServer.start();
        }
        typeAndWait(activity, "sneakers");
        assertEquals(2, list(activity).getAdapter().getCount());
    }
}
