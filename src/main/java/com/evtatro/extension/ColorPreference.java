package com.evtatro.extension;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

/**
 * An ARGB color preference edited in a dialog with a ColorSelectionView. An open dialog's color
 * survives a saved state.
 */
public class ColorPreference extends DialogPreference {

	private int color = 0xFF808080;

	private ColorSelectionView colorView;

	public ColorPreference(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, color);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		color = restoreValue ? getPersistedInt(color) : (Integer) defaultValue;
	}

	@Override
	protected View onCreateDialogView() {
		colorView = new ColorSelectionView(getContext(), null);
		colorView.setColor(color);
		return colorView;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// As in SeekBarPreference, the change listener can veto the new color.
		if (positiveResult && callChangeListener(colorView.getColor())) {
			color = colorView.getColor();
			persistInt(color);
			notifyChanged();
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		if (getDialog() == null || !getDialog().isShowing())
			return superState;

		SavedState state = new SavedState(superState);
		state.color = colorView.getColor();
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		// The dialog reopens in super, and then takes the saved color.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		colorView.setColor(savedState.color);
	}

	/**
	 * Carries an open dialog's color.
	 */
	public static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();

		int color;

		public SavedState(Parcel source) {
			super(source);
			color = source.readInt();
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(color);
		}
	}
}
