/*
 * Screen that offers either a license check or a purchase, plus a more-apps link. onCreate forces
 * usesLicensing to false, so the check button is relabelled as a buy button that opens
 * Help.getBuyUrl and finishes. The license path creates a SurfaceListener and a LicenseCallback on
 * the first press. The callback side uses the static grantLicense and showLicenseResult to set
 * licenseGranted and update the button. onDestroy removes timeoutTask from the handler and
 * destroys the checker.
 */
package com.evtatro.engine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.licensing.LicenseCheckerCallback;
import com.evtatro.rain.free.R;

public class LimitedSettings extends Activity implements View.OnClickListener {
	private Context context = null;
	private Application application = null;
	
	/**
	 * Null until the first license press creates it; onDestroy destroys it and clears it.
	 */
	SurfaceListener licenseChecker = null;
	private LicenseCheckerCallback licenseCallback = null;
	private boolean usesLicensing = false;
	boolean licenseGranted = false;
	Button checkButton = null;
	Handler handler = null;

	/**
	 * Built once per activity; onDestroy removes it from the handler so that no queued run
	 * outlives the screen.
	 */
	final Runnable timeoutTask = new LicenseTimeoutTask(this);	
	
	/**
	 * Static so the callback classes can report back. The button shows success or failure from
	 * licenseGranted, and then the checker is told the check is finished.
	 */
	static void showLicenseResult(LimitedSettings settings) {
		if (settings.checkButton != null) {
			settings.checkButton.setText(settings.licenseGranted ? R.string.limited_settings_license_succeed
					: R.string.limited_settings_license_failed);
		}
		if (settings.licenseChecker != null) {
			settings.licenseChecker.finishCheck();
		}
	}

	static void grantLicense(LimitedSettings settings) {
		settings.licenseGranted = true;
	}

	@Override
	public void onClick(View view) {
		
        switch (view.getId()) {
	        case R.id.limited_settings_license_check:
	            {
	            	if (usesLicensing) {
	                    if (licenseChecker == null) {
	                    	licenseChecker = new SurfaceListener(context, application);
	                        licenseCallback = new LicenseCallback(this);
	                    }

	                    // A press after success just closes the screen. Otherwise a new check
	                    // starts, and the label changes only if checkLicense accepted it.
	                    if (licenseGranted)
	                        finish();
	                    else if (licenseChecker != null && licenseChecker.checkLicense(licenseCallback))
	                        checkButton.setText(R.string.limited_settings_license_checking);
	            	}
	            	else
	            	{
	                    String buyUrl = Help.getBuyUrl();

	                	Intent intent = new Intent(Intent.ACTION_VIEW);
	            		intent.setData(Uri.parse(buyUrl));
	            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		startActivity(intent);
	                    
	                    finish();	            		
	            	}
	
	            	break;
	            }
	        case R.id.limited_settings_more_apps:
	            {
	                Intent intent = new Intent(Intent.ACTION_VIEW);
	            	intent.setData(Uri.parse(Help.getMoreAppsUrl()));
	            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	startActivity(intent);

	                finish();
	            	break;
	            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.limited_settings);
        setTitle(R.string.free_app_name);

        context = this;
        application = getApplication();

        handler = new Handler();

        checkButton = (Button) findViewById(R.id.limited_settings_license_check);

        // Fixed to false, so the branch below always runs and presses always take the buy path.
        usesLicensing = false;

        if (! usesLicensing) {
            ((TextView) findViewById(R.id.limited_settings_title)).setText(R.string.limited_settings_title_buy);
            ((TextView) findViewById(R.id.limited_settings_info)).setText(R.string.limited_settings_info_buy);
            checkButton.setText(R.string.limited_settings_buy);
        }
        checkButton.setOnClickListener(this);

        String moreAppsUrl = Help.getMoreAppsUrl();
        // getMoreAppsUrl returns a non-null constant, so the more-apps button is wired rather than
        // hidden.
        if (moreAppsUrl != null) {
            ((Button) findViewById(R.id.limited_settings_more_apps)).setOnClickListener(this);
        } else {
            ((Button) findViewById(R.id.limited_settings_more_apps)).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
    	
    	if (handler != null) {
            // Runs before handler is cleared, so the removal still reaches the queue.
            handler.removeCallbacks(timeoutTask);
            handler = null;
        }

        if (licenseChecker != null) {
            licenseChecker.destroy();
            licenseChecker = null;
        }

        super.onDestroy();
    }	

}
