/*
 * Runs on the UI thread for NotifyTimerTask: adds a home fragment, then stacks the notification
 * list with the saved word count on top, with animation.
 */
package com.raldarix.ahadic2;

import app.base.HomeFragment;
import app.base.NotifyFragment;

class NotifyFragmentRunnable implements Runnable {
    final NotifyTimerTask notifyTimerTask;

    NotifyFragmentRunnable(NotifyTimerTask notifyTimerTask) {
        this.notifyTimerTask = notifyTimerTask;
    }
    
    @Override
    public void run() {
        notifyTimerTask.mainActivity.AddFragment(HomeFragment.newInstance(), R.id.container);
        notifyTimerTask.mainActivity.AddFragment(NotifyFragment.newInstance(notifyTimerTask.wordCnt), R.id.container, true);
    }
}
