// Stand-in for AdWords conversion tracking (not served): there is no ad service to report to.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsAutomatedUsageReporter {
    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
    }
}
