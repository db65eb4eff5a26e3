/*
 * Robolectric tests of the cards page: each opens the app against the local ShopServer, taps the
 * cards link and waits for the grid, then checks the rows, their pictures and colours, and where
 * tapping a card, the help title or the bottom bar leads. Native graphics mode lets the test read
 * real pixels from the rounded pictures.
 */
package activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralania.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import views.GridViewWithHeaderAndFooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardsTest {
    private static final String[] HEADLINES = {"New arrivals", "Denim", "Bags", "Shoes", "Sale", "Contests", "Stores"};

    /**
     * Waits for twelve grid children, the three cells of the header row plus nine adapter items,
     * and for every card picture to have loaded.
     */
    private static GridViewWithHeaderAndFooter openCards() {
        App.launch(null);
        App.tap(App.HOME + "cards");
        final GridViewWithHeaderAndFooter grid = MainActivity.cardsFragment.cardsGrid;
        assertTrue(App.until(() -> grid.getChildCount() == 12 && pictured(grid)));
        return grid;
    }

    private static boolean pictured(GridViewWithHeaderAndFooter grid) {
        // Children before index 3 belong to the header row and have no thumbnail, so the check
        // starts there.
        for (int i = 3; i < grid.getChildCount(); i++) {
            if (!(((ImageView) grid.getChildAt(i).findViewById(R.id.card_thumbnail)).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void cardsPageShowsTheGridAndOpensCardAndHelpLinks() {
        GridViewWithHeaderAndFooter grid = openCards();

        assertEquals(1, App.server.requests("/wrapper/api/cards").size());
        assertEquals(View.VISIBLE, MainActivity.cardsFragmentView.getVisibility());
        assertEquals(View.GONE, MainActivity.wv.getVisibility());
        assertEquals("How do cards work?", MainActivity.cardsFragment.cardTitle.getText().toString());
        // header row (the header and two fillers), seven cards, two placeholders ending the last row of three
        assertEquals(1, grid.getHeaderViewCount());
        assertEquals(MainActivity.cardsFragment.cardGridTopPadding, grid.getChildAt(0).getHeight());
        // Seven cards fill two rows of three and one cell of the third, so two placeholders bring
        // the count to nine.
        assertEquals(9, grid.getOriginalAdapter().getCount());
        for (int i = 0; i < 9; i++) {
            View row = grid.getChildAt(3 + i);
            assertEquals(i < 7 ? View.VISIBLE : View.INVISIBLE, row.getVisibility());
            if (i < 7) {
                assertEquals(HEADLINES[i], text(row, R.id.card_tag));
            }
        }
        View sale = grid.getChildAt(3 + 4);
        assertEquals("Up to 50% off", text(sale, R.id.card_description));
        assertEquals(Color.parseColor("#e53935"), ((ColorDrawable) sale.findViewById(R.id.card_tape).getBackground()).getColor());
        // the picture, sized to the column, with its bottom corners rounded and its top corners square
        Bitmap picture = ((BitmapDrawable) ((ImageView) sale.findViewById(R.id.card_thumbnail)).getDrawable()).getBitmap();
        int w = picture.getWidth(), h = picture.getHeight();
        assertEquals(MainActivity.cardsFragment.imageWidth, w);
        assertEquals(MainActivity.cardsFragment.imageHeight, h);
        // The top corners keep full alpha and the bottom ones are transparent, and the top-left
        // pixel equals the centre one, so the square corner shows the picture's own colour.
        assertEquals(255, Color.alpha(picture.getPixel(0, 0)));
        assertEquals(255, Color.alpha(picture.getPixel(w - 1, 0)));
        assertEquals(0, Color.alpha(picture.getPixel(0, h - 1)));
        assertEquals(0, Color.alpha(picture.getPixel(w - 1, h - 1)));
        assertEquals(picture.getPixel(0, 0), picture.getPixel(w / 2, h / 2));

        // Clicking a card only loads its link; App.show then plays the page load that follows,
        // which the visibility checks below depend on.
        sale.performClick();
        App.show(App.lastLoaded());
        assertEquals("http://www.store.example/wrapper/shop?category=sale", App.pages.get(App.pages.size() - 1));
        assertEquals(View.GONE, MainActivity.cardsFragmentView.getVisibility());
        assertEquals(View.GONE, MainActivity.timeline_2.getVisibility());
        assertEquals(View.GONE, MainActivity.mainContent.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.wv.getVisibility());

        App.tap(App.HOME + "cards");
        // Coming back to the cards asks the server again, so the count of cards requests grows to
        // two.
        assertTrue(App.until(() -> MainActivity.cardsFragmentView.getVisibility() == View.VISIBLE
                && App.server.requests("/wrapper/api/cards").size() == 2));
        // Lets the reloaded grid finish loading before its title is clicked.
        App.settle();
        MainActivity.cardsFragment.cardTitle.performClick();
        App.show(App.lastLoaded());
        assertEquals("http://www.store.example/wrapper/help", App.pages.get(App.pages.size() - 1));
        // leaving the cards by the bottom bar shows the page, not the cards pane
        MainActivity.buttonProfile.performClick();
        App.show(App.lastLoaded());
        assertEquals(App.HOME + "profile", App.pages.get(App.pages.size() - 1));
        assertEquals(View.GONE, MainActivity.cardsFragmentView.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.wv.getVisibility());
    }

    @Test
    public void aRecycledRowShowsAndOpensTheCardNowAtItsPlace() {
        GridViewWithHeaderAndFooter grid = openCards();
        android.widget.ListAdapter cards = grid.getOriginalAdapter();

        // A row made for position 0 and passed back as convertView for position 4 must be reused
        // and rebound to the Sale card, including its click target.
        View row = cards.getView(0, null, grid);
        assertSame(row, cards.getView(4, row, grid));
        assertEquals("Sale", text(row, R.id.card_tag));
        assertEquals("Up to 50% off", text(row, R.id.card_description));
        assertEquals(Color.parseColor("#e53935"), ((ColorDrawable) row.findViewById(R.id.card_tape).getBackground()).getColor());
        row.performClick();
        assertEquals("http://www.store.example/wrapper/shop?category=sale", App.lastLoaded());
        // a placeholder stays hidden in a recycled row, and a real card shows again in a placeholder's row
        assertEquals(View.INVISIBLE, cards.getView(8, row, grid).getVisibility());
        assertEquals(View.VISIBLE, cards.getView(6, row, grid).getVisibility());
        assertEquals("Stores", text(row, R.id.card_tag));
    }
}
