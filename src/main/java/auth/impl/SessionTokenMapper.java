/*
 * Turns the ID-token task into a session task. A failed task passes its exception on unchanged.
 */
package auth.impl;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.MultiFactorSession;

final class SessionTokenMapper implements Continuation<GetTokenResult, Task<MultiFactorSession>> {
    SessionTokenMapper(MultiFactorUserImpl multiFactorUserImpl) {
    }

    @Override
    public final Task<MultiFactorSession> then(Task<GetTokenResult> task) throws Exception {
        if (!task.isSuccessful()) {
            return Tasks.forException(task.getException());
        }
        // A null or empty token makes withUid throw, and the task built by continueWithTask then
        // fails with that exception.
        return Tasks.forResult(MultiFactorInfoImpl.withUid(task.getResult().getToken()));
    }
}
