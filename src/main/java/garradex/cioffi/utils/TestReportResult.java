package garradex.cioffi.utils;

import garradex.cioffi.R;

/**
 * Maps a POST test result value (GetTestReportResponse.testresult) to the icon that shows it. The
 * matching text comes from APITextHelper.getTestReportResultDescription.
 */
public class TestReportResult {

    private static final int RESULT_FAIL = 1;
    private static final int RESULT_PASS = 2;

    /**
     * 1 is a failed test and 2 a passed one. Any other value, 0 included, is unknown and, like the
     * text, uses a platform resource rather than an app one.
     */
    public static int getResourceByResult(int result) {
        switch (result) {
            case RESULT_FAIL:
                return R.drawable.post_status_is_not_ok;

            case RESULT_PASS:
                return R.drawable.post_status_is_ok;

            default:
                return android.R.drawable.ic_menu_help;
        }
    }
}
