/*
 * A user tied to an app by name, with an optional ID token and a list of phone second factors. It
 * is written to and read from a safe parcel as field 1 the app name, field 2 the token and field 3
 * the factors. The token answer comes from the stored string alone, and the app is looked up by
 * name on each call.
 */
package auth.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A signed-in user of one app: its ID token and enrolled second factors.
 */
public final class FirebaseUserImpl extends FirebaseUser {
    public static final Parcelable.Creator<FirebaseUserImpl> CREATOR = new Parcelable.Creator<FirebaseUserImpl>() {
        @Override
        public FirebaseUserImpl createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // Starts from an empty user and fills its fields directly; absent fields stay null or
            // leave the list empty.
            FirebaseUserImpl user = new FirebaseUserImpl(null, null);
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1: user.appName = SafeParcelReader.createString(parcel, header); break;
                    case 2: user.idToken = SafeParcelReader.createString(parcel, header); break;
                    // Because factors is final, entries are appended; a repeated field 3 adds the
                    // entries of both lists.
                    case 3: user.factors.addAll(SafeParcelReader.createTypedList(parcel, header, PhoneMultiFactorInfo.CREATOR)); break;
                    default: SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return user;
        }

        @Override
        public FirebaseUserImpl[] newArray(int size) {
            return new FirebaseUserImpl[size];
        }
    };

    private String appName;
    private String idToken;
    private final List<MultiFactorInfo> factors = new ArrayList<>();

    public FirebaseUserImpl(String appName, String idToken) {
        this.appName = appName;
        this.idToken = idToken;
    }

    public List<MultiFactorInfo> getMultiFactorInfoList() {
        // The live list is returned, so a caller's changes alter this user's own factors.
        return factors;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (idToken == null) {
            // Both outcomes are tasks that are already complete, so a listener runs without any
            // wait on I/O.
            return Tasks.forException(new FirebaseException("The user has no ID token"));
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    public FirebaseApp getFirebaseApp() {
        // FirebaseApp.getInstance throws if no app with this name has been initialized.
        return FirebaseApp.getInstance(appName);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, appName, false);
        SafeParcelWriter.writeString(parcel, 2, idToken, false);
        // These field ids must match the CREATOR's switch cases.
        SafeParcelWriter.writeTypedList(parcel, 3, factors, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}
