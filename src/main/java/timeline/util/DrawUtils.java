/*
 * Converts dp to pixels using the screen density, truncating fractions, so 10 dp at density 1.5
 * gives 15.
 */
package timeline.util;

import android.content.Context;
import android.util.TypedValue;

public class DrawUtils {

    public static int dipsToPix(Context context, int dips) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
    }
}
