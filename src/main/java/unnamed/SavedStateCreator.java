/*
 * Parcelable creator that rebuilds LockPatternView.SavedState from a Parcel. The untyped interface
 * methods delegate to the typed createState and newStateArray, so arrays come back as SavedState[]
 * with null slots.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenlevex.otp.view.LockPatternView;

public final class SavedStateCreator implements Parcelable.Creator{

    public LockPatternView.SavedState createState(Parcel in) {
        return new LockPatternView.SavedState(in);
    }


    public LockPatternView.SavedState[] newStateArray(int size) {
        return new LockPatternView.SavedState[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel){ 
       return createState(parcel);
    }

    @Override
    public Object[] newArray(int size){ 
       return newStateArray(size);
    }
}
