/*
 * Creates the bug reports repository and the preferences-backed proactive-reporting settings once,
 * at class load, and hands the same instances to every caller. Neither touches preferences when
 * constructed, since both fetch them on each access.
 */
package com.instabug.bug.di;

import com.instabug.bug.BugReportsRepository;
import com.instabug.bug.proactivereporting.configs.ProactiveReportingConfigProvider;
import com.instabug.bug.proactivereporting.configs.SharedPrefsProactiveReportingConfigProvider;

/**
 * The bug module's shared objects.
 */
public class BugServiceLocator {

    private static final BugReportsRepository bugReportsRepository = new BugReportsRepository();
    private static final ProactiveReportingConfigProvider proactiveReportingConfigProvider =
            new SharedPrefsProactiveReportingConfigProvider();

    public static BugReportsRepository getBugReportsRepository() {
        return bugReportsRepository;
    }

    public static ProactiveReportingConfigProvider getProactiveReportingConfigProvider() {
        return proactiveReportingConfigProvider;
    }
}
