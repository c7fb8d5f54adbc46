/*
 * Second step of the invite flow, after InviteCallback: it hides the progress dialog in either
 * case, and on success reads shortLink from the JSON response and passes it to MainActivity's
 * share chooser.
 */
package com.raldarix.ahadic2;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.util.Callback;

class ShareLinkCallback implements Callback {
    final InviteCallback inviteCallback;

    ShareLinkCallback(InviteCallback inviteCallback) {
        this.inviteCallback = inviteCallback;
    }

    @Override
    public void done(Object... args) {
        boolean success = (boolean) args[0];
                        
        // The activity checked here is the one InviteCallback holds; when it is null, neither
        // branch runs.
        if (success && inviteCallback.activity != null) {
                inviteCallback.mainActivity.hideProgressDialog();

                JsonObject response = new JsonParser().parse((String) args[1]).getAsJsonObject();
                String link = response.get("shortLink").getAsString();

                MainActivity.sendShareLink(inviteCallback.mainActivity, Uri.parse(link));
        } else if (inviteCallback.activity != null) {
                inviteCallback.mainActivity.hideProgressDialog();
        }
    }
}
