/*
 * Builds one card page for a saved word, which a pager-style list shows one card at a time.
 * newInstance stores position, card number and two ownership flags as arguments; onCreateView
 * reads them back, inflates the card layout and calls createView. createView fetches the word from
 * the static MyWordListFragment.fragment by position, then sets each row's text and visibility
 * from the word, the stored Show* preferences and the flags. Every action the card offers (notify
 * switch, adding to a card, memo, delete, dictionary view) is passed back to that list fragment
 * together with the position; only pronunciation playback is handled here.
 */
package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;

import com.raldarix.ahadic2.R;

import app.model.LockScreenEntry;
import app.util.AccentUtil;
import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.Preferences;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.AudioPlayer;

public class MyWordCardFragment extends BaseFragment {

    /**
     * Points at this instance from onCreateView until onDestroy, and is null outside that span.
     */
    public MyWordCardFragment fragment;

    private Preferences prefs;

    /**
     * Index of this card's word in MyWordListFragment; it is sent back with every action so the
     * list can find the entry.
     */
    public int mPosition;
    private LockScreenEntry word;
    private String mcNo;
    private boolean isOwner, isAdded;

    /**
     * The bundle keys written here must match the ones read in onCreateView, or the fields fall
     * back to 0, null and false.
     */
    public static MyWordCardFragment newInstance(int position, String mcNo, boolean isOwner, boolean isAdded) {

        MyWordCardFragment fragment = new MyWordCardFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("McNo", mcNo);
        args.putBoolean("IsOwner", isOwner);
        args.putBoolean("IsAdded", isAdded);
        fragment.setArguments(args);
        return fragment;
    }

    //자식 레이아웃을 담는 부모(상위) 레이아웃
    public View mView;

    /**
     * Snapshots of the user's display preferences, re-read each time createView runs.
     */
    private boolean showWord;
    private boolean showMean;
    private boolean showPhonetic;
    private boolean showMemo;

    /**
     * Needs prefs, mcNo and the flags set first, which onCreateView does before calling it. If the
     * list returns no word, the view keeps its inflated defaults and gets no listeners.
     */
    public void createView() {

        word = MyWordListFragment.fragment.getWord(mPosition);
        if (word == null) return;

        showWord = prefs.getBoolean("ShowWord");
        showMean = prefs.getBoolean("ShowMean");
        showMemo = prefs.getBoolean("ShowMemo");
        showPhonetic = prefs.getBoolean("ShowPhonetic");

        if (!word.Word.isEmpty()) ((TextView) mView.findViewById(R.id.tv_word)).setText(word.Word);
        // When the viewer neither owns nor has added the list, word, meaning, Korean phonetic,
        // phonetic row and memo are all shown, even if empty or turned off in preferences. For
        // example, isOwner=false, isAdded=false with ShowWord=false still shows tv_word.
        if ((!word.Word.isEmpty() && showWord) || (!isOwner && !isAdded)) {
            mView.findViewById(R.id.tv_word).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.tv_word).setVisibility(View.GONE);
        }

        if ((!word.MeanSimple.isEmpty() && showMean) || (!isOwner && !isAdded)) {
            mView.findViewById(R.id.tv_mean).setVisibility(View.VISIBLE);
            ((TextView) mView.findViewById(R.id.tv_mean)).setText(word.MeanSimple);
        } else {
            mView.findViewById(R.id.tv_mean).setVisibility(View.GONE);
        }

        if ((!word.PhoneticKor.isEmpty() && showPhonetic) || (!isOwner && !isAdded)) {
            ((TextView) mView.findViewById(R.id.tv_phonetic_kor)).setText(TextUtil.fromHtml(AccentUtil.SetAccent(word.PhoneticKor)));
            mView.findViewById(R.id.tv_phonetic_kor).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.tv_phonetic_kor).setVisibility(View.GONE);
        }

        // Hides the phonetic row only for owners or added lists, and only when both US and UK
        // phonetics are empty or ShowPhonetic is off.
        if (((word.Phonetic.isEmpty() && word.PhoneticUk.isEmpty()) || !showPhonetic) && (isOwner || isAdded)) {
            mView.findViewById(R.id.layout_phonetic).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.layout_phonetic).setVisibility(View.VISIBLE);
        }
        // The US label is only written when present, while the UK label is always set and cleared
        // to null when empty. For example, Phonetic "x" becomes "미 [x]".
        if (!word.Phonetic.isEmpty()) ((TextView) mView.findViewById(R.id.tv_phonetic)).setText("미 [" + word.Phonetic + "]");
        ((TextView) mView.findViewById(R.id.tv_phonetic_uk)).setText(!word.PhoneticUk.isEmpty() ? "영 [" + word.PhoneticUk + "]" : null);

        // Speaker icons follow whether a sound file name is present, independent of the show
        // flags.
        if (!word.PronUs.isEmpty()) mView.findViewById(R.id.iv_pron_us).setVisibility(View.VISIBLE);
        else mView.findViewById(R.id.iv_pron_us).setVisibility(View.GONE);

        if (!word.PronUk.isEmpty()) mView.findViewById(R.id.iv_pron_uk).setVisibility(View.VISIBLE);
        else mView.findViewById(R.id.iv_pron_uk).setVisibility(View.GONE);

        if ((!word.Memo.isEmpty() && showMemo) || (!isOwner && !isAdded)) {
            ((TextView) mView.findViewById(R.id.tv_memo)).setText(word.Memo);
            mView.findViewById(R.id.layout_memo).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.layout_memo).setVisibility(View.GONE);
        }

        // Non-owners lose the menu, memo delete and registration date rows. Non-owners who have
        // not added the list also lose the notify row below.
        if (!isOwner) {
            mView.findViewById(R.id.layout_popup_menu).setVisibility(View.GONE);
            mView.findViewById(R.id.layout_trash).setVisibility(View.GONE);
            mView.findViewById(R.id.layout_myword_regdate).setVisibility(View.GONE);
        }

        if (!isOwner && !isAdded) {
            mView.findViewById(R.id.layout_isnotify).setVisibility(View.GONE); // 그냥 숨김.
        }

        ((TextView) mView.findViewById(R.id.tv_notifydate)).setText(!word.NotifyDate.isEmpty() ? word.NotifyDate + " 알림" : "알림 대기");
        if (!word.RegDate.isEmpty()) ((TextView) mView.findViewById(R.id.tv_regdate)).setText(word.RegDate + " 검색");

        // The card name is only shown when no McNo was given and the word carries one.
        if (mcNo.isEmpty() && !word.MyCardName.isEmpty()) {
            ((TextView) mView.findViewById(R.id.tv_mycard_name)).setText(word.MyCardName);
            mView.findViewById(R.id.layout_mycard_name).setVisibility(View.VISIBLE);
        } else {
            mView.findViewById(R.id.layout_mycard_name).setVisibility(View.GONE);
        }

        // 알림 관련 설정값.
        if (word.IsNotify != null && word.IsNotify.equals("Y")) {
            ((SwitchCompat) mView.findViewById(R.id.sc_isnotify)).setChecked(true);
            // The notify date row appears only when IsNotify is exactly "Y"; null or any other
            // value counts as off.
            mView.findViewById(R.id.layout_myword_notifydate).setVisibility(View.VISIBLE);
        } else {
            ((SwitchCompat) mView.findViewById(R.id.sc_isnotify)).setChecked(false);
            mView.findViewById(R.id.layout_myword_notifydate).setVisibility(View.GONE);
        }

        ((SwitchCompat) mView.findViewById(R.id.sc_isnotify)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked above runs before this listener is attached, and isShown is false
                // until the view is attached to a visible window. Either way, only a user toggle
                // on screen reaches the list as a "Y" or "N" update.
                if (!buttonView.isShown()) return;
                String isNotify = isChecked ? "Y" : "N";
                MyWordListFragment.fragment.updateMyWordNotify(mPosition, word.Word, isNotify);
            }
        });

        mView.findViewById(R.id.layout_add_mycard).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                MyWordListFragment.fragment.addMyCard(word.Word, mPosition);
            }
        });

        mView.findViewById(R.id.layout_phonetic_pron_us).setOnClickListener(new ThrottledClickListener() { //클릭 방지
            @Override
            public void onSingleClick(View view) {
                if (word.PronUs != null) {
                    // The sound file name is appended to a fixed US path and streamed through
                    // AudioPlayer with the host activity. The guard checks only for null, not for
                    // an empty name.
                    String url = "https://www.dictionary.example:441/mp3/us/" + word.PronUs;
                    AudioPlayer.playUrl(activity, url);
                }
            }
        });

        mView.findViewById(R.id.layout_phonetic_pron_uk).setOnClickListener(new ThrottledClickListener() { //클릭 방지
            @Override
            public void onSingleClick(View view) {
                if (word.PronUk != null) {
                    String url = "https://www.dictionary.example:441/mp3/uk/" + word.PronUk;
                    AudioPlayer.playUrl(activity, url);
                }
            }
        });

        mView.findViewById(R.id.layout_popup_menu).setOnClickListener(new ThrottledClickListener() { //클릭 방지
            @Override
            public void onSingleClick(View view) {
                PopupMenu popup = new PopupMenu(activity, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_myword_list_popup, popup.getMenu());
                // The memo item reads "메모하기" when the word has no memo and "메모수정" when it has one.
                popup.getMenu().findItem(R.id.item_add_memo).setTitle(word.Memo.isEmpty() ? "메모하기" : "메모수정");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.item_add_memo:
                                MyWordListFragment.fragment.addMyMemo(word.Word, mPosition);
                                break;
                            case R.id.item_add_word:
                                MyWordListFragment.fragment.addMyCard(word.Word, mPosition);
                                break;
                            case R.id.item_del_word:
                                MyWordListFragment.fragment.delMyWord(word.Word, mPosition);
                                break;
                        }
                        // Returning false reports the click as not consumed after the chosen
                        // action has been dispatched.
                        return false;
                    }
                });
                popup.show();
            }
        });

        mView.findViewById(R.id.layout_trash).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                // delMemo runs only when the user confirms. Word and position travel in a Bundle
                // rather than as separate arguments.
                new ConfirmDialog(activity).setMessage("메모를 삭제하실래요?").setYes(new Callback() {
                    @Override
                    public void done(Object... args) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Word", word.Word);
                        bundle.putInt("position", mPosition);
                        MyWordListFragment.fragment.delMemo(bundle);
                    }
                }).confirm();
            }
        });

        mView.findViewById(R.id.layout_dic_view).setOnClickListener(new ThrottledClickListener() { //클릭 방지
            @Override
            public void onSingleClick(View view) {
                MyWordListFragment.fragment.showDicView(mPosition);
            }
        });

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sets the self-reference before anything else, so it is available while the card is
        // built.
        fragment = this;

        // prefs must exist before createView reads the Show* flags.
        prefs = new Preferences(activity);

        // 자식 레이아웃을 inflate 한다.
        mView = inflater.inflate(R.layout.fragment_myword_card, container, false);

        // 현재 fragment 가 갖고 있는 argument(position) 을 받는다.
        if (getArguments() != null) {

            // Missing keys yield 0, null and false. A null McNo would fail at mcNo.isEmpty() in
            // createView.
            mPosition = getArguments().getInt("position");
            mcNo = getArguments().getString("McNo");
            isOwner = getArguments().getBoolean("IsOwner");
            isAdded = getArguments().getBoolean("IsAdded");

            // Without arguments the card stays as the bare inflated layout.
            createView();
        }

        // 뷰 페이저의 자식 뿐 아니라 화면에 무언가를 보여 줄 fragment 들은 최상위 layout 을 리턴값으로 던져줘야 한다.
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the self-reference when the fragment is destroyed, not when only its view is torn
        // down.
        fragment = null;
    }
}
