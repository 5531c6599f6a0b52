/*
 * Shows help text as an expandable list filled by HelpListAdapter, with the free-version button
 * bar. Its buy button opens the paid listing and its done button opens the more-apps search, and
 * both then finish the activity. Which groups are expanded is written to the private "Help"
 * preferences on pause and restored in onCreate, so the list reopens as the user left it.
 * openMoreApps and getBuyUrl are static so the settings screens can reuse them.
 */
package com.evtatro.engine;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evtatro.rain.free.R;

public class Help extends ExpandableListActivity implements View.OnClickListener {
    public static String getMoreAppsUrl() {
		return moreAppsUrl;
	}

	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the viewer too.
	 */
	public static void openMoreApps(Context context) {		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Help.getMoreAppsUrl()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static String getBuyUrl() {
		return "market://details?id=com.evtatro.rain";
	}
	
	@Override
	public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help_done:
            // Both done ids share one path, so the done button of either bar behaves the same.
            case R.id.help_done_free:
                if (moreAppsUrl != null)
                	Help.openMoreApps(this);
                finish();
                break;

            case R.id.help_buy:
                {
                	Intent intent = new Intent(Intent.ACTION_VIEW);
            		intent.setData(Uri.parse("market://details?id=com.evtatro.rain"));
            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		startActivity(intent);
                    
                    finish();
                }
                break;
        }
    }
    
	public static final String moreAppsUrl = "market://search?q=pub:evtaTro";
	Context context = null;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.help);

        View buttonBarFullVersion = findViewById(R.id.help_button_bar_full_version);
        View buttonBarFreeVersion = findViewById(R.id.help_button_bar_free_version);

        buttonBarFullVersion.setVisibility(View.GONE);
        // Only the free-version bar is shown, and its buttons are the ones wired below.
        buttonBarFreeVersion.setVisibility(View.VISIBLE);

        Button buyButton = (Button) findViewById(R.id.help_buy);

        buyButton.setOnClickListener(this);

        Button doneButton = (Button) findViewById(R.id.help_done_free);
        if (doneButton != null) {
            // moreAppsUrl is a non-null constant, so this picks the help_more_app label.
            doneButton.setText(moreAppsUrl != null ? R.string.help_more_app : R.string.help_done);
            doneButton.setOnClickListener(this);
        }

        setListAdapter(new HelpListAdapter(this));

        SharedPreferences state = getSharedPreferences("Help", MODE_PRIVATE);
        for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++) {
            // Keys are "group" plus the index, and with no saved value only group 0 starts
            // expanded. Example: on a first launch with three groups, only group 0 opens.
            if (state.getBoolean("group" + i, i == 0))
                getExpandableListView().expandGroup(i);
        }
    }

    @Override
    public void onPause() {
        // This is saved before super.onPause, and commit writes synchronously, so the state is
        // stored before the activity leaves the foreground.
        SharedPreferences.Editor state = getSharedPreferences("Help", MODE_PRIVATE).edit();
        for (int i = 0; i < getExpandableListAdapter().getGroupCount(); i++)
            state.putBoolean("group" + i, getExpandableListView().isGroupExpanded(i));
        state.commit();

        super.onPause();
    };
}
