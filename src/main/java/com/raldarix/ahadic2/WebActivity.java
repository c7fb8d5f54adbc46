/*
 * Hosts a WebFragment that loads the Url extra, shows the Title extra in the action bar and keeps
 * the Params bundle in mParamsBundle for fragments to read. Back presses go to whichever
 * BackNavigationListener was last registered through setChildBackListener, and AddFragment
 * registers each fragment it adds, so every fragment passed to it must implement that interface.
 * Only when no listener is registered does back finish the activity with the slide-out animation.
 */
package com.raldarix.ahadic2;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.base.WebFragment;

import app.util.BackNavigationListener;

public class WebActivity extends AppCompatActivity implements BackNavigationListener {
    /**
     * Static handle on the latest instance; it is set in onCreate and never cleared in this class.
     */
    public static WebActivity activity;
    public Bundle mParamsBundle;

    private BackNavigationListener childBackListener;

    /**
     * Adds the fragment into R.id.container and commits at once, even after state has been saved,
     * so the fragment is attached before it becomes the back listener; a fragment that does not
     * implement BackNavigationListener makes the cast throw ClassCastException.
     */
    public void AddFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .commitNowAllowingStateLoss();

        setChildBackListener((BackNavigationListener)fragment);
    }

    @Override
    public void onBack() {
        // 하위 프레그먼트에서 이 액티비티의 백버튼을 눌렀을 경우
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Because onCreate registers the WebFragment, back goes to that fragment unless a fragment
        // has set the listener back to null.
        if (childBackListener != null) {
            childBackListener.onBack();
            // 프레그먼트에서 프레그먼트를 띄울 경우 백버튼 이벤트를 받기위해 setChildBackListener를 호출한다.
            // 그런다음 각 프레그먼트에 onBack()메소드를 오버라이드해서 각자의 백버튼 로직을 구현한다.
        } else {
            // 하위 프레그먼트가 없을 경우 에는 현재 액티비티의 백버튼 로직을 실행한다.
            this.finish();
            overridePendingTransition(R.anim.rightin, R.anim.rightout);
        }
    }

    @Override
    public void setChildBackListener(BackNavigationListener childBackListener) {
        this.childBackListener = childBackListener;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        Intent intent = this.getIntent();
        String title = intent.getStringExtra("Title");
        String url = intent.getStringExtra("Url");
        // Params may be absent, which leaves mParamsBundle null.
        mParamsBundle = intent.getBundleExtra("Params");

        setContentView(R.layout.activity_web);

        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            ab.setElevation(0);
            ab.setTitle(title);
        }

        AddFragment(WebFragment.newInstance(url));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home item is handled; returning false for every item leaves the event
        // unconsumed.
        if(id == android.R.id.home){
            finish();
            overridePendingTransition(R.anim.rightin, R.anim.rightout);
        }
        return false;
    }
}
