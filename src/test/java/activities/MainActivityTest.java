/*
 * Robolectric test that launches the main activity with no intent and checks its first screen. The
 * first loaded page must be the home page, and the web view must show while the header, the footer
 * and both native panes stay hidden. The footer must hold five children, and the drawer, cards and
 * map fragments must be attached with their views built.
 */
package activities;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bralania.R;

import fragments.DrawerMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensWrapperHomeWithBarDrawerAndPanes() {
        MainActivity activity = App.launch(null);

        assertEquals(App.HOME, App.pages.get(0));
        assertEquals(View.VISIBLE, MainActivity.wv.getVisibility());
        // the home page is full screen: header and footer hidden, native panes hidden
        assertEquals(View.GONE, MainActivity.topPanel.getVisibility());
        assertEquals(View.GONE, MainActivity.buttonPanel.getVisibility());
        assertEquals(View.GONE, MainActivity.timeline_2.getVisibility());
        assertEquals(View.GONE, MainActivity.mainContent.getVisibility());
        assertEquals(5, MainActivity.buttonPanel.getChildCount());
        // The drawer slot must hold a DrawerMenu, not merely some fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.drawerPane) instanceof DrawerMenu);
        assertNotNull(MainActivity.cardsFragment.getView());
        assertNotNull(MainActivity.mapFragment.getView());
    }
}
