/*
 * Takes the licence checker's answer for LimitedSettings. The answer may come on another thread,
 * so the result is shown through the screen's handler.
 */
package com.evtatro.engine;

import com.android.vending.licensing.LicenseCheckerCallback;

final class LicenseCallback implements LicenseCheckerCallback
{
        final LimitedSettings settings;

        LicenseCallback(LimitedSettings theProject)
        {
            settings = theProject;
        }

        @Override
        public void allow()
        {
            LimitedSettings.grantLicense(settings);
            showResult();
        }

        @Override
        public void dontAllow()
        {
            showResult();
        }

        private void showResult()
        {
            if (settings.handler != null)
                settings.handler.post(settings.timeoutTask);
        }
}
