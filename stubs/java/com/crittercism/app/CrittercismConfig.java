// Stand-in for Crittercism's settings object.
package com.crittercism.app;

public class CrittercismConfig {
    /**
     * Only kept; nothing in this stub reads these fields.
     */
    private String customVersionName = null;
    private boolean logcatReportingEnabled = false;

    public void setCustomVersionName(String customVersionName) {
        this.customVersionName = customVersionName;
    }

    public void setLogcatReportingEnabled(boolean enabled) {
        this.logcatReportingEnabled = enabled;
    }
}
