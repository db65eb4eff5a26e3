/*
 * A RelativeLayout that adds only a single constructor taking a context.
 */
package framelayouts;

import android.content.Context;
import android.widget.RelativeLayout;

public class TouchableWrapper extends RelativeLayout {

    public TouchableWrapper(Context context) {
        super(context);
    }

}
