/*
 * Runs after a multi-factor sign-in finishes and attaches the resolver's stored sign-in info to
 * the outcome. A success is rewrapped as an AuthResultImpl carrying that info. A SignInException
 * failure has the info set on it before it is passed on.
 */
package auth.impl;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.internal.AdditionalUserInfoImpl;
import com.google.firebase.auth.SignInException;

final class SignInResultMapper implements Continuation<AuthResult, Task<AuthResult>> {
    final MultiFactorResolverImpl owner;

    SignInResultMapper(MultiFactorResolverImpl multiFactorResolverImpl) {
        this.owner = multiFactorResolverImpl;
    }

    @Override
    public final Task<AuthResult> then(Task<AuthResult> task) throws Exception {
        if (MultiFactorResolverImpl.getAdditionalUserInfo(this.owner) == null) {
            // With no stored info the original task goes back unchanged, whether it succeeded or
            // failed.
            return task;
        }
        if (task.isSuccessful()) {
            AuthResult result = task.getResult();
            // The casts expect the result's user and additional info to be the impl types. Any
            // other type throws, which fails the returned task.
            return Tasks.forResult(new AuthResultImpl((FirebaseUserImpl) result.getUser(), (AdditionalUserInfoImpl) result.getAdditionalUserInfo(), MultiFactorResolverImpl.getAdditionalUserInfo(this.owner)));
        }
        Exception exception = task.getException();
        // Any other exception type is passed on without the info.
        if (exception instanceof SignInException) {
            ((SignInException) exception).setSignInInfo(MultiFactorResolverImpl.getAdditionalUserInfo(this.owner));
        }
        return Tasks.forException(exception);
    }
}
