/*
 * Shows a form where a member sends a free-text request along with a reply email address.
 * onCreateView inflates the layout, fills the email box from MainActivity and wires the submit
 * button. The button checks three things in order, stopping at the first failure: that an email is
 * present, that it is well formed, and that content is present. It then sends both fields and the
 * member number through HttpTask. A Ret of 0 in the JSON reply opens a thank-you dialog whose
 * button navigates back.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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

public class AskFragment extends BaseFragment {

    public View mView;
    private UserSession userManager;
    /**
     * Static handle to the live instance. It is assigned in onCreateView and nulled in onDestroy.
     */
    public static AskFragment fragment;

    public static AskFragment newInstance() {
        AskFragment fragment = new AskFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this;
        // activity is set in BaseFragment.onAttach, which runs before onCreateView, so the session
        // is built from the host Activity.
        userManager = new UserSession(activity);
        mView = inflater.inflate(R.layout.fragment_ask, container, false);
        final EditText email = mView.findViewById(R.id.tv_ask_email);
        email.setText(MainActivity.activity.getMemEmail());
        mView.findViewById(R.id.btn_ask_submit).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                KeyboardUtil.Hide(activity);
                // Each failed check shows a red toast, focuses the offending field and returns, so
                // no request is sent until all three checks pass.
                if (EditTextUtil.IsEmpty(mView.findViewById(R.id.tv_ask_email))) {
                    ToastUtil.Red(activity.getApplicationContext(), "이메일을 넣어주세요");
                    mView.findViewById(R.id.tv_ask_email).requestFocus();
                    return;
                }

                // Format is checked only once the box is known to be non-empty, so an empty box
                // gets the missing-email message rather than the format one.
                if (!EditTextUtil.IsEmail(mView.findViewById(R.id.tv_ask_email))) {
                    ToastUtil.Red(activity.getApplicationContext(), "이메일 형식이 올바르지 않아요");
                    mView.findViewById(R.id.tv_ask_email).requestFocus();
                    return;
                }

                if (EditTextUtil.IsEmpty(mView.findViewById(R.id.tv_ask_content))) {
                    ToastUtil.Red(activity.getApplicationContext(), "내용을 입력해주세요");
                    mView.findViewById(R.id.tv_ask_content).requestFocus();
                    return;
                }

                // Both user-entered fields pass through TextUtil.Encode before going into the
                // query string; the member number is appended as UserSession returns it.
                new HttpTask(new Callback() {
                    @Override
                    public void done(Object... params) {
                        // params[0] is the success flag and params[1] the response body. The
                        // activity check drops the reply if the fragment was detached while the
                        // request ran.
                        if ((boolean) params[0] && activity != null) {
                            // Only Ret == 0 gives feedback; any other value leaves the form
                            // unchanged with no dialog.
                            if (new JsonParser().parse((String) params[1]).getAsJsonObject().get("Ret").getAsInt() == 0) {
                                new ConfirmDialog(activity).setMessage("감사합니다").setYes(new Callback() {
                                    @Override
                                    public void done(Object... args) {
                                        if (activity != null) {
                                            activity.onBackPressed();
                                        }
                                    }
                                }).alert();

                            }
                        }
                    }
                })
                        .setContext(activity)
                        .setProgress(true)
                        .execute("https://www.service.example:441/Member/Ask.asp?" +
                                "MemEmail=" + TextUtil.Encode(EditTextUtil.Text(mView.findViewById(R.id.tv_ask_email))) +
                                "&MemNo=" + userManager.getMemNo() +
                                "&Content=" + TextUtil.Encode(EditTextUtil.Text(mView.findViewById(R.id.tv_ask_content))));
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
        // The toolbar arrow acts like the system back key, and is guarded for a detached fragment.
        Toolbar toolbar = view.findViewById(R.id.toolbar_ask);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        toolbar.setTitle("기능요청 및 건의");
    }
}
