package utils;

import android.text.style.ClickableSpan;

/**
 * The clickable span of a post's tags; each tag gives its own onClick.
 */
public abstract class MyClickableSpan extends ClickableSpan {
}
