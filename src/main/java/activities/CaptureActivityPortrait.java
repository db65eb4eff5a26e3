/*
 * Subclass of the barcode scanner's CaptureActivity that adds no behavior.
 */
package activities;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
