/*
 * Shows a battle status dialog whose message and button behaviour are chosen by the integer "Case"
 * extra, along with battle, member and opponent numbers taken from the launching intent. Cases 7
 * and 8 reveal the cancel button; OK and the back key both go through handleConfirm, and cancel
 * goes through handleCancel. Accepting or rejecting a request calls the battle server through
 * HttpTask. Other cases act on static instances held by BattleContainerFragment,
 * BattleWaitFragment and MainActivity, which must already exist when those cases run. The dialog
 * finishes itself once its action is done.
 */
package com.raldarix.ahadic2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.battle.BattleContainerFragment;
import app.battle.BattleWaitFragment;

import app.util.Callback;
import app.util.HttpTask;
import app.util.ThrottledClickListener;

public class BattleDialogActivity extends Activity {

    /**
     * Set to this in onCreate and cleared in onDestroy; the HTTP callbacks check it, so a response
     * that arrives after destruction skips its work but still calls finish().
     */
    public BattleDialogActivity activity;
    private int caseCode;
    private String btNo, memNo, oppNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_battle_dialog);

        Intent intent = getIntent();
        // A missing extra yields -1, which matches no case: no message is set and OK, cancel and
        // back all do nothing, so the dialog stays open.
        caseCode = intent.getIntExtra("Case", -1);
        btNo = intent.getStringExtra("BtNo");
        memNo = intent.getStringExtra("MemNo");
        oppNo = intent.getStringExtra("OppNo");

        switch (caseCode){
            case 4:
                ((TextView)findViewById(R.id.tv_msg)).setText("종료된 배틀입니다.\n다른 배틀을 선택해주세요");
                break;
            case 5:
                ((TextView)findViewById(R.id.tv_msg)).setText("아직 배틀상대가 없습니다");
                break;
            case 6:
                ((TextView)findViewById(R.id.tv_msg)).setText("방금 다른 회원과 배틀을 시작했습니다.\n다른 배틀을 선택해주세요");
                break;
            case 7:
                ((TextView)findViewById(R.id.tv_msg)).setText("상대방이 응답하지 않습니다\n좀 더 기다려볼까요?");
                findViewById(R.id.iv_cancel).setVisibility(View.VISIBLE);
                break;
            case 8:
                ((TextView)findViewById(R.id.tv_msg)).setText("배틀요청이 왔습니다\n지금 배틀하시겠어요?");
                findViewById(R.id.iv_cancel).setVisibility(View.VISIBLE);
                break;
            case 9:
                ((TextView)findViewById(R.id.tv_msg)).setText("상대방이 더이상 기다리지 않네요\n다음에는 좀 더 빨리 요청을 수락해주세요");
                break;
        }

        findViewById(R.id.iv_ok).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                handleConfirm(caseCode);
            }
        });
        findViewById(R.id.iv_cancel).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                handleCancel(caseCode);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void handleCancel(int caseCode){
        switch (caseCode){
            case 7:// 요청싱태, 네 취소
                // Clears the container's child back listener before calling its onBack, the same
                // pair of calls that handleConfirm uses for cases 4 to 6.
                BattleContainerFragment.fragment.setChildBackListener(null);
                BattleContainerFragment.fragment.onBack();
                finish();
                break;
            case 8:// 요청상태, 아니오 거절
                // Sends the reject request with the battle, member and opponent numbers as query
                // parameters; the dialog closes once the callback runs, whatever the result.
                new HttpTask(new Callback() {
                    @Override
                    public void done(Object... args) {
                        boolean ret = (boolean)args[0];
                        if(ret) {
                            if (activity != null) {
                            }
                        }
                        finish();
                    }
                })
                        .setContext(activity)
                        .execute("https://www.battle-service.example:441/MyBattle/MyBattleReject.asp?BtNo=" + btNo + "&MemNo=" + memNo + "&OppNo=" + oppNo);
                break;
        }
    }

    private void handleConfirm(int caseCode){
        switch (caseCode){
            case 8:// 요청상태, 예 수락
                new HttpTask(new Callback() {
                    @Override
                    public void done(Object... args) {
                        // args[0] is the success flag and args[1] the response body, which is
                        // parsed as a JSON object whose integer "Ret" field picks the outcome.
                        boolean ret = (boolean)args[0];
                        if(ret) {
                            if (activity != null) {
                                JsonObject joResult = new JsonParser().parse((String)args[1]).getAsJsonObject();
                                int retCode = joResult.get("Ret").getAsInt();
                                // Ret -1 opens a fresh dialog with case 9 before this one
                                // finishes; Ret 0 sends MainActivity home and adds a new battle
                                // container for these three numbers; any other Ret, or a failed
                                // request, only closes the dialog.
                                if (retCode == -1) {
                                    Intent battlePreFailIntent = new Intent(activity, BattleDialogActivity.class);
                                    battlePreFailIntent.putExtra("Case", 9);
                                    startActivity(battlePreFailIntent);
                                }else if(retCode == 0){
                                    MainActivity.activity.goHome();
                                    MainActivity.activity.AddFragment(BattleContainerFragment.newInstance(btNo, memNo, oppNo), R.id.container);
                                }
                            }
                        }
                        finish();
                    }
                })
                .setContext(activity)
                .execute("https://www.battle-service.example:441/MyBattle/MyBattleAllow.asp?BtNo=" + btNo + "&MemNo=" + memNo + "&OppNo=" + oppNo);
                break;
            case 7:// 요청싱태, 아니오 기다림
                // Choosing to keep waiting hands control back to the waiting fragment through
                // Wait().
                BattleWaitFragment.fragment.Wait();
                finish();
                break;
            case 9:// 응답실패
                finish();
                break;
            case 4:case 5:case 6:// 배틀끝난거, 아직없는거, 배틀중인상대
                BattleContainerFragment.fragment.setChildBackListener(null);
                BattleContainerFragment.fragment.onBack();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        handleConfirm(caseCode);
    }
}
