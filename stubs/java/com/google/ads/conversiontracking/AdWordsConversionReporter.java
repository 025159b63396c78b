// Stand-in for Google's AdWords conversion tracking: no ad service here, so a report does nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {
    /**
     * Empty: the conversion is never reported.
     */
    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
    }
}
