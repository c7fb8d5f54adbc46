/*
 * Asks the server to email one word book, identified by the McNo argument, to an address the user
 * enters. newInstance stores the id in the arguments, and onCreateView reads it back, fills the
 * email box from MainActivity and wires the submit button. The button validates the email, turns
 * four switches into Y/N flags and sends everything in one HttpTask request. The reply's Ret picks
 * the dialog text, and confirming the dialog navigates back.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.google.gson.JsonParser;

import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.EditTextUtil;
import app.util.HttpTask;
import app.util.KeyboardUtil;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.ToastUtil;
import app.util.UserSession;

//下载
public class DownloadFragment extends BaseFragment {

    /**
     * Static handle to the current instance, set in onCreateView and nulled in onDestroy.
     */
    public static DownloadFragment fragment;
    private UserSession userManager;
    public View mView;
    /**
     * Word book id taken from the arguments; empty until onCreateView runs.
     */
    private String mcNo = "";

    public static DownloadFragment newInstance(String mcNo) {
        DownloadFragment fragment = new DownloadFragment();

        // The capacity of one matches the single McNo entry.
        Bundle args = new Bundle(1);
        args.putString("McNo", mcNo);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this;
        userManager = new UserSession(activity);
        Bundle bundle = getArguments();
        // The fragment must be created through newInstance; without arguments, bundle is null and
        // this line throws.
        mcNo = bundle.getString("McNo");

        mView = inflater.inflate(R.layout.fragment_mycard_download, container, false);
        final EditText email = mView.findViewById(R.id.tv_mycard_download_email);
        email.setText(MainActivity.activity.getMemEmail());
        mView.findViewById(R.id.btn_mycard_download_submit).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                KeyboardUtil.Hide(activity);
                // A failed check shows a red toast, focuses the email box and returns before any
                // request is built.
                if (EditTextUtil.IsEmpty(email)) {
                    ToastUtil.Red(activity.getApplicationContext(), "이메일을 넣어주세요");
                    email.requestFocus();
                    return;
                }

                if (!EditTextUtil.IsEmail(email)) {
                    ToastUtil.Red(activity.getApplicationContext(), "이메일 형식이 올바르지 않아요");
                    email.requestFocus();
                    return;
                }
                // Each flag starts as N and becomes Y only when its switch is on. For example,
                // with only the meaning and phonetic switches on, the query ends with
                // IsCheckMean=Y&IsCheckMemo=N&IsCheckPhoneticKor=N&IsCheckPhonetic=Y.
                String isCheckMean="N";
                String isCheckMemo="N";
                String isCheckPhoneticKor="N";
                String isCheckPhonetic="N";
                SwitchCompat showMeanSwitch = mView.findViewById(R.id.sc_show_mean);
                if (showMeanSwitch.isChecked()){
                    isCheckMean="Y";
                }
                SwitchCompat showMemoSwitch = mView.findViewById(R.id.sc_show_memo);
                if (showMemoSwitch.isChecked()){
                    isCheckMemo="Y";
                }
                SwitchCompat showPhoneticKorSwitch = mView.findViewById(R.id.sc_show_phonetic_kor);
                if (showPhoneticKorSwitch.isChecked()){
                    isCheckPhoneticKor="Y";
                }
                SwitchCompat showPhoneticSwitch=mView.findViewById(R.id.sc_show_phonetic);
                if (showPhoneticSwitch.isChecked()){
                    isCheckPhonetic="Y";
                }

                // Only the email passes through TextUtil.Encode; mcNo, the member number and the
                // Y/N flags are appended as they are.
                new HttpTask(new Callback() {
                    @Override
                    public void done(Object... params) {
                        // params[0] is the success flag and params[1] the response body. Nothing
                        // is shown if the request failed or the fragment has lost its activity.
                        if ((boolean) params[0] && activity != null) {
                            int ret=new JsonParser().parse((String) params[1]).getAsJsonObject().get("Ret").getAsInt();
                            String message="";
                            // Ret -1 and Ret 0 each get their own message; any other Ret still
                            // opens the dialog, with an empty message.
                            if(ret==-1){
                                message="단어장에 단어가 없습니다";
                            }else if(ret==0){
                                message="이메일로 단어장을 전송했습니다";
                            }
                            new ConfirmDialog(activity).setMessage(message).setYes(new Callback() {
                                @Override
                                public void done(Object... args) {
                                    // Re-checked because the dialog can be confirmed after the
                                    // fragment has lost its activity.
                                    if (activity != null) {
                                        activity.onBackPressed();
                                    }
                                }
                            }).alert();
                        }
                    }
                })
                        .setContext(activity)
                        .setProgress(true)
                        .execute("https://www.service.example:441/MyCard/MyCardDownload.asp?" +
                                "MemEmail=" + TextUtil.Encode(EditTextUtil.Text(email)) +
                                "&MemNo=" + userManager.getMemNo() +
                                "&McNo=" + mcNo+
                                "&IsCheckMean="+isCheckMean+
                                "&IsCheckMemo="+isCheckMemo+
                                "&IsCheckPhoneticKor="+isCheckPhoneticKor+
                                "&IsCheckPhonetic="+isCheckPhonetic);
            }
        });

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The back arrow mirrors the system back key through activity.onBackPressed.
        Toolbar toolbar = view.findViewById(R.id.toolbar_mycard_download);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        toolbar.setTitle("단어장 다운로드");
    }
}
