/*
 * Timer task for the notification launch: the first tick that finds HomeFragment.fragment null
 * cancels the activity's shared timer and posts NotifyFragmentRunnable to the UI thread.
 */
package com.raldarix.ahadic2;

import java.util.TimerTask;

import app.base.HomeFragment;

class NotifyTimerTask extends TimerTask {
    final int wordCnt;
    final MainActivity mainActivity;

    NotifyTimerTask(MainActivity mainActivity, int wordCnt) {
        this.mainActivity = mainActivity;
        this.wordCnt = wordCnt;
    }

    @Override
    public void run() {
        if (HomeFragment.fragment == null) {
            try {
                    mainActivity.timer.cancel();
                    Thread.interrupted();
            } catch(Exception e) {
            }

            mainActivity.runOnUiThread(new NotifyFragmentRunnable(this));
        }
    }
}
