/*
 * Plain stand-in for the QR scanner screen (zxing.scanning), not the scanner: there is no camera, so
 * it scans nothing. It answers with the text a test hands it, either as the "data" extra of the
 * intent that starts it or through nextScan (used once), exactly as its callers (TeamFragment,
 * InviteFriendsFragment after MyCodeEditPopWindow) read a scan: result code 1002 with the scanned
 * text in the "data" extra. With nothing to scan it finishes with RESULT_CANCELED.
 */
package zxing.scanning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    /** The text the next started scanner "reads", when its intent carries none; used once. */
    public static volatile String nextScan;

    private static final int RESULT_SCANNED = 1002;
    private static final String EXTRA_TEXT = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_TEXT);
        if (text == null) {
            text = nextScan;
            nextScan = null;
        }
        if (text == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra(EXTRA_TEXT, text);
            setResult(RESULT_SCANNED, result);
        }
        finish();
    }
}
