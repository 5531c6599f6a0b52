/*
 * Shows the licence result on LimitedSettings' own thread.
 */
package com.evtatro.engine;

final class LicenseTimeoutTask implements Runnable
{
        final LimitedSettings settings;

        LicenseTimeoutTask(LimitedSettings theProject)
        {
            settings = theProject;
        }

        @Override
        public final void run()
        {
            LimitedSettings.showLicenseResult(settings);
        }
}
