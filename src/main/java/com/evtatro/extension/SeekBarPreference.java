/*
 * Provides an integer preference edited in a dialog with a seek bar, taking its range, default,
 * value suffix, text color and summary padding from attributes in the android namespace. The
 * constructor reads those attributes and sets currentValue. onCreateDialogView then builds the
 * message, value label and seek bar and loads any persisted value. Dragging updates currentValue
 * through onProgressChanged, and a positive close stores it if the change listener accepts it.
 * onBindView shows the value and suffix in the row's text_box view.
 */
package com.evtatro.extension;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtatro.rain.free.R;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private Context context;

	private int maxValue;

	private int minValue;

	private String dialogMessage;

	private int currentValue;

	private TextView dialogValueView, dialogMessageView;

	private SeekBar seekBar;

	private int defaultValue;

	private TextView summaryView = null;

	private String valueSuffix;

	private int textColor = Color.WHITE;

	private int summaryPaddingRight = 0;

	public SeekBarPreference(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		this.context = context;
		defaultValue = currentValue = -10000;
		dialogMessage = attributeSet.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "dialogMessage");

		// The android "text" attribute holds a suffix that is appended wherever the value is
		// shown. When it is absent, the number appears alone.
		valueSuffix = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android",
				"text");

		defaultValue = attributeSet.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "defaultValue", 0);

		// The range comes from the maxLines and minLines attributes, which default to 100 and 0.
		maxValue = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android",
				"maxLines", 100);

		minValue = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android",
				"minLines", 0);

		textColor = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android",
				"textColor", Color.WHITE);

		String paddingRight = attributeSet.getAttributeValue("http://schemas.android.com/apk/res/android",
				"paddingRight");

		if (paddingRight != null) {
			// Keeps the part before the first '.', so "10.0dip" gives 10; without a '.', the whole
			// value is parsed. An unparsable prefix leaves the padding at 0.
			int index = paddingRight.indexOf('.');
			if (index >= 0)
				paddingRight = paddingRight.substring(0, index);
			try {
				summaryPaddingRight = Integer.parseInt(paddingRight);
			} catch (Exception e) {

			}
		}

		// Starts from the attribute default until onSetInitialValue or a persisted read replaces
		// it.
		currentValue = defaultValue;
	}

	/**
	 * Needs dialogValueView, which exists only after onCreateDialogView has run.
	 */
	private void updateValueText(int val) {
		String valString = String.valueOf(val);
		if (valueSuffix != null)
			valString += valueSuffix;
		dialogValueView.setText(valString);
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		// The seek bar only counts from zero, so the range is shifted by minValue. For example,
		// min 10, max 50 and value 25 give max 40 and progress 15.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// If the row layout has no text_box view, the summary is left untouched.
		TextView textBox = (TextView) view.findViewById(R.id.text_box);
		if (textBox != null) {
			this.summaryView = textBox;
			this.summaryView.setTextColor(this.textColor);
			this.summaryView.setPadding(0, 0, summaryPaddingRight, 0);

			String val = String.valueOf(currentValue);
			if (valueSuffix != null)
				val += valueSuffix;

			this.summaryView.setText(val);
		}
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6, 6, 6, 6);

		if (dialogMessage != null && dialogMessage.length() > 0) {
			dialogMessageView = new TextView(context);
			dialogMessageView.setTextSize(20);
			dialogMessageView.setTextColor(this.textColor);
			dialogMessageView.setPadding(20, 10, 20, 5);
			dialogMessageView.setText(dialogMessage);
			layout.addView(dialogMessageView);
		}

		dialogValueView = new TextView(context);
		dialogValueView.setGravity(Gravity.CENTER_HORIZONTAL);
		dialogValueView.setTextSize(28);
		dialogValueView.setTextColor(this.textColor);
		dialogValueView.setPadding(20, 5, 20, 5);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(dialogValueView, params);

		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(this);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(seekBar, params);
		seekBar.setPadding(20, 5, 20, 20);

		// Reloads the stored value each time the dialog is built, so an earlier unconfirmed drag
		// does not carry over when persisting.
		if (shouldPersist())
			currentValue = getPersistedInt(defaultValue);

		updateValueText(currentValue);
		// Setting max before progress keeps the progress from being clamped to the seek bar's
		// previous max.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(currentValue - minValue);
		return layout;

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (!positiveResult)
			return;

		// The listener can veto the change, in which case nothing is stored or notified.
		if (callChangeListener(new Integer(currentValue))) {
			if (shouldPersist())
				persistInt(currentValue);

			notifyChanged();
		}
	}

	/**
	 * Also runs for the programmatic setProgress calls, not only for touches. It adds minValue
	 * back, so progress 15 with min 10 gives 25.
	 */
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
		updateValueText(newValue + minValue);
		currentValue = newValue + minValue;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

		super.onSetInitialValue(restoreValue, defaultValue);
		if (restoreValue) {
			// When persisting is off, a restore falls back to 0 rather than to the attribute
			// default.
			currentValue = (shouldPersist() ? getPersistedInt(this.defaultValue) : 0);
		} else {
			// The supplied default must be an Integer; any other type fails the cast.
			currentValue = (Integer) defaultValue;
		}
	}

	/**
	 * The value is tracked only through onProgressChanged, so the start and stop callbacks do
	 * nothing.
	 */
	public void onStartTrackingTouch(SeekBar seek) {
	}

	public void onStopTrackingTouch(SeekBar seek) {
	}
}
