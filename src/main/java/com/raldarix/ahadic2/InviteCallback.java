/*
 * Handles the response to the invite request: on success it reads the invite id i from the JSON
 * and requests a short link, passing itself to ShareLinkCallback; on failure it only hides the
 * progress dialog.
 */
package com.raldarix.ahadic2;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.util.Callback;
import app.util.HttpTask;

class InviteCallback implements Callback {
    final MainActivity mainActivity;
    final Activity activity;

    InviteCallback(MainActivity mainActivity, Activity activity) {
        this.mainActivity = mainActivity;
        this.activity = activity;
    }

    @Override
    public void done(Object... args) {
        boolean success = (boolean) args[0];

        // A null activity skips every branch, so a response that arrives after the caller is gone
        // does nothing, not even hiding the dialog.
        if (success && activity != null) {
            JsonObject response = new JsonParser().parse((String) args[1]).getAsJsonObject();
            String i = response.get("i").getAsString();

            new HttpTask(new ShareLinkCallback(this))
                    .setContext(activity)
                    .execute("https://www.wordapp.example:441/DeepLink/ShortLinkIns.asp?i=" + i);
        } else if (activity != null) {
            mainActivity.hideProgressDialog();
        }
    }
}
