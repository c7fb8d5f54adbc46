/*
 * Resolver for a sign-in that needs a second factor. It holds the phone hints, the session, the
 * FirebaseApp name, sign-in info and a user; the last two are not checked for null. resolveSignIn
 * finds FirebaseAuth by app name and finishes the multi-factor sign-in with the assertion, session
 * and user. It then runs the outcome through SignInResultMapper, which reads the sign-in info
 * through getAdditionalUserInfo. writeToParcel writes the fields as ids 1 to 5.
 */
package auth.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.MultiFactorAssertion;
import com.google.firebase.auth.MultiFactorInfo;
import com.google.firebase.auth.MultiFactorResolver;
import com.google.firebase.auth.MultiFactorSession;
import com.google.firebase.auth.SignInInfo;
import com.google.firebase.auth.PhoneMultiFactorInfo;

import java.util.ArrayList;
import java.util.List;

public final class MultiFactorResolverImpl extends MultiFactorResolver {
    public static final Parcelable.Creator<MultiFactorResolverImpl> CREATOR = new MultiFactorResolverCreator();
    private final List<PhoneMultiFactorInfo> hints;
    private final MultiFactorInfoImpl session;
    private final String appName;
    private final SignInInfo additionalUserInfo;
    private final FirebaseUserImpl user;

    public MultiFactorResolverImpl(List<MultiFactorInfo> list,
            MultiFactorInfoImpl multiFactorInfo,
            String appName, SignInInfo additionalUserInfo,
            FirebaseUserImpl user) {
        // Only hints of the PhoneMultiFactorInfo type are kept; other MultiFactorInfo entries are dropped
        // silently.
        this.hints = new ArrayList();
        // A null list throws NullPointerException here, before any other field is set.
        for (MultiFactorInfo info : list) {
            if (info instanceof PhoneMultiFactorInfo) {
                this.hints.add((PhoneMultiFactorInfo) info);
            }
        }
        // A null session, or a null or empty app name, throws, so every built instance has both.
        this.session = Preconditions.checkNotNull(multiFactorInfo);
        this.appName = Preconditions.checkNotEmpty(appName);
        this.additionalUserInfo = additionalUserInfo;
        this.user = user;
    }

    /**
     * Package-level access to the private field for SignInResultMapper.
     */
    static SignInInfo getAdditionalUserInfo(MultiFactorResolverImpl resolver) {
        return resolver.additionalUserInfo;
    }

    @Override
    public final List<MultiFactorInfo> getHints() {
        // Builds a new list on each call, so callers can change it without touching the hints. The
        // hint objects themselves are shared.
        ArrayList arrayList = new ArrayList();
        for (PhoneMultiFactorInfo hint : this.hints) {
            arrayList.add(hint);
        }
        return arrayList;
    }

    @Override
    public final MultiFactorSession getSession() {
        return this.session;
    }

    @Override
    public final FirebaseAuth getFirebaseAuth() {
        // The app is looked up by name on each call, so that app must still be initialized when
        // this runs.
        return FirebaseAuth.getInstance(FirebaseApp.getInstance(this.appName));
    }

    @Override
    public final Task<AuthResult> resolveSignIn(MultiFactorAssertion assertion) {
        // Finishing comes first; the mapper then attaches the stored sign-in info to the success
        // or the failure.
        return FirebaseAuth.getInstance(FirebaseApp.getInstance(this.appName)).finishMultiFactorSignIn(assertion, this.session, this.user).continueWithTask(new SignInResultMapper(this));
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeTypedList(parcel, 1, this.hints, false);
        SafeParcelWriter.writeParcelable(parcel, 2, this.session, flags, false);
        SafeParcelWriter.writeString(parcel, 3, this.appName, false);
        // Nested parcelables get the same flags, and a null one writes no field.
        SafeParcelWriter.writeParcelable(parcel, 4, this.additionalUserInfo, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 5, this.user, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
