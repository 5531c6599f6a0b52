/*
 * Serves as the Parcelable creator for ColorPreference.SavedState, rebuilding one from a Parcel or
 * allocating a typed array of them.
 */
package com.evtatro.extension;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator
{
  @Override
public final Object createFromParcel( Parcel in )
  {
    return new ColorPreference.SavedState( in );
  }

  @Override
public final Object[] newArray( int size )
  {
    return new ColorPreference.SavedState[size];
  }
}
