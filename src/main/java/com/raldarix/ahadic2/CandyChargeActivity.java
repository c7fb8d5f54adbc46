package com.raldarix.ahadic2;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;

import app.util.Preferences;

/**
 * The candy screen, opened from the drawer and from the quiz's "not enough candy" dialog. It shows
 * the member's candy as the last sync stored it, and how candy is earned: the app sells only the
 * ad removal, and candy comes as the 5-candy reward of quizzes and battles (at most once in 10
 * hours).
 */
public class CandyChargeActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.rightin, R.anim.rightout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_candy_charge);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
            ab.setElevation(0);
        }

        ((TextView) findViewById(R.id.tv_candy)).setText(String.format("캔디 - %s개", new DecimalFormat("#,###,###").format(new Preferences(this).getInt("Candy"))));
        ((TextView) findViewById(R.id.tv_candy_info)).setText("퀴즈를 3레벨부터 풀거나 배틀을 마치면\n캔디 5개를 드려요 (10시간에 한번)\n\n새 레벨 퀴즈와 Smart 암기에 캔디 1개가 필요해요");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.rightin, R.anim.rightout);
        }
        return false;
    }
}
