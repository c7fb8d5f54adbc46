/*
 * Fetches one dictionary entry for a word from a remote service and renders it, along with the
 * user actions tied to that word. The entry covers meanings, US and UK phonetics with playable
 * audio, a personal memo, an example, base-form and related-word rows, conjugations and images.
 * onCreateView reads the arguments stored by newInstance, inflates and caches the view, wires the
 * click and switch listeners, and then calls loadWord. Memo edit and delete, the notify toggle and
 * adding the word to a card each send their own HTTP request, and the callback updates the views.
 * liveFragment is set in onCreateView and cleared in onDestroy, and each callback checks it before
 * touching views. Tapping a related word uses findSearchHost to open a new DictionaryFragment in
 * the fragment that hosts the dictionary. When that host is a MyWordFragment, memo and notify
 * changes are copied into the shared word list.
 */
package dic.view;

import static android.util.TypedValue.COMPLEX_UNIT_SP;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.raldarix.ahadic2.MainActivity;
import com.raldarix.ahadic2.R;
import com.raldarix.ahadic2.login.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.base.MyWordFragment;
import app.base.MyWordListFragment;
import app.model.LockScreenEntry;
import app.model.MyCardInfo;
import app.util.AccentUtil;
import app.util.AudioPlayer;
import app.util.Callback;
import app.util.ConfirmDialog;
import app.util.HttpTask;
import app.util.Preferences;
import app.util.ResourceUtil;
import app.util.TextUtil;
import app.util.ThrottledClickListener;
import app.util.ToastUtil;
import app.util.UserSession;
import dictionary.ui.DictionaryFragment;
import com.google.gson.reflect.TypeToken;

/**
 * Uses the activity field inherited from BaseFragment as the context for dialogs, toasts,
 * dynamically built views and the session and preference helpers.
 */
public class DicViewFragment extends BaseFragment {
    /**
     * Holds this fragment from onCreateView until onDestroy, then null. Every HTTP callback
     * returns early when it is null, so a late response does not update a destroyed screen. It is
     * also the lifecycle owner passed to Glide.
     */
    private DicViewFragment liveFragment;
    /**
     * Supplies the member number sent with every request and the login check that gates memo,
     * notify and card actions.
     */
    private UserSession user;
    private Preferences prefs;
    private String word;
    /**
     * The same tv_memo view that loadWord fills; the memo edit and delete paths read and write it.
     */
    public TextView mMemoView;
    /**
     * Inflated once and cached; onCreateView returns it unchanged on later calls.
     */
    public View mView;
    /**
     * File names of the US and UK pronunciation audio, set by loadWord. They stay null until the
     * entry arrives, or when it has none, so the speaker taps do nothing.
     */
    private String pronUs = null, pronUk = null;
    /**
     * Sent to the server as IsSearch=Y or N when the word is loaded.
     */
    private boolean isSearch = false;

    /**
     * Works in two requests. The first lists the member's cards and keeps only those whose McMemNo
     * equals the current member number. cardNames and cardNos are filled in step, so the dialog
     * position pos indexes both lists. Picking a name sends the second request, which adds the
     * word to the card at that position.
     */
    private void showMyCardPicker() {
        new HttpTask(new Callback() {
            @Override
            public void done(Object... params) {
                // The callback receives a success flag first and the response text second; on
                // failure it returns silently and shows no dialog.
                if (!(Boolean) params[0]) return;
                if (DicViewFragment.this.liveFragment == null) return;

                String json = (String) params[1];
                JsonObject root = new JsonParser().parse(json).getAsJsonObject();
                // A response without a Data array throws here rather than falling through to the
                // empty-list toast.
                JsonArray data = root.get("Data").getAsJsonArray();

                // Only an empty Data array leads to the create-a-card toast. A non-empty array
                // whose cards all belong to other members still opens the dialog, with no rows.
                if (data.size() > 0) {
                    List<MyCardInfo> items = new Gson().fromJson(data, new TypeToken<List<MyCardInfo>>() {
                    }.getType());
                    List<String> cardNames = new ArrayList<String>();
                    List<String> cardNos = new ArrayList<String>();
                    for (MyCardInfo item : items) {
                        // Compares the session's member number against each card's owner, so cards
                        // owned by anyone else are left out of both parallel lists.
                        if (user.getMemNo().equals(item.McMemNo)) {
                            cardNames.add(item.MyCardName);
                            cardNos.add(item.McNo);
                        }
                    }

                    // Builds the array setItems needs, sized exactly to the filtered names.
                    CharSequence[] cardNameItems = cardNames.toArray(new CharSequence[cardNames.size()]);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle("단어장 선택");
                    dialogBuilder.setItems(cardNameItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int pos) {
                            new HttpTask(new Callback() {
                                @Override
                                public void done(Object... params) {
                                    if (!(Boolean) params[0]) return;
                                    if (DicViewFragment.this.liveFragment == null) return;

                                    String json = (String) params[1];
                                    JsonObject root = new JsonParser().parse(json).getAsJsonObject();
                                    String error = root.get("Error").getAsString();
                                    // An Error value of "-1" counts as success. Any other value is
                                    // reported with the red toast as a word that is already in the
                                    // card.
                                    if (error.equals("-1")) {
                                        ToastUtil.Show(activity.getApplicationContext(), "단어장에 추가됐어요");
                                    } else {
                                        ToastUtil.Red(activity.getApplicationContext(), "이미 추가된 단어에요");
                                    }
                                }
                            }).setProgress(true).execute("https://www.wordbook.example:441/MyWord/MyWordToMyCard.asp?MemNo=" + user.getMemNo() + "&McNo=" + cardNos.get(pos) + "&Word=" + TextUtil.Encode(word));
                        }
                    });

                    // The handler is empty because pressing a dialog button already dismisses the
                    // dialog.
                    dialogBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int pos) {
                        }
                    });
                    // Remember, create doesn't show the dialog
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                } else {
                    // Shown when the member has no cards at all.
                    ToastUtil.Red(activity.getApplicationContext(), "새로운 단어장을 만드세요");
                }
            }
        }).setProgress(true).execute("https://www.wordbook.example:441/MyCard/MyCardList.asp?MemNo=" + user.getMemNo() + "&Page=-1");
    }

    /**
     * Walks up the parent chain to the first DictionaryFragment that has a parent, and returns
     * that parent. For example, with this → DictionaryFragment → X, it returns X. It returns null
     * when no DictionaryFragment ancestor has a parent. Related-word taps add their new
     * DictionaryFragment into the layout_fragment of the fragment it returns.
     */
    private Fragment findSearchHost() {
        Fragment current = this.getParentFragment();
        while (current != null) {
            if (current instanceof DictionaryFragment) {
                Fragment parent = current.getParentFragment();
                if (parent != null) return parent;
            }
            current = current.getParentFragment();
        }
        return null;
    }

    /**
     * Does nothing when the fragment is not nested in a parent fragment. Otherwise it requests the
     * entry and fills the view from the first Data element only. Each section is hidden when its
     * field is empty. isProgress only controls the progress indicator, and the task is marked
     * cancelable.
     */
    private void loadWord(boolean isProgress) {
        if (getParentFragment() == null) return;

        new HttpTask(new Callback() {
            @Override
            public void done(Object... params) {
                if (!(Boolean) params[0]) return;
                // Skips all view work once onDestroy has run.
                if (liveFragment == null) return;

                String json = (String) params[1];
                JsonObject root = new JsonParser().parse(json).getAsJsonObject();
                JsonArray data = root.get("Data").getAsJsonArray();

                if (data.size() > 0) {
                    // Gson maps the scalar fields into LockScreenEntry. The NymData, ConjugData
                    // and ImageData arrays are read later straight from the raw JsonObject.
                    LockScreenEntry entry = new Gson().fromJson(data.get(0), LockScreenEntry.class);
                    if (MainActivity.activity != null) {
                        // Hands the word and its simple meaning to the main activity's database
                        // helper. This is skipped when no MainActivity instance is available.
                        MainActivity.activity.mDbHelper.addPast(word, entry.MeanSimple);
                    }

                    TextView tvWord = mView.findViewById(R.id.tv_word);
                    TextView tvMean = mView.findViewById(R.id.tv_mean);
                    TextView tvPhoneticKor = mView.findViewById(R.id.tv_phonetic_kor);
                    TextView tvPhonetic = mView.findViewById(R.id.tv_phonetic);
                    TextView tvPhoneticUk = mView.findViewById(R.id.tv_phonetic_uk);
                    TextView tvWc = mView.findViewById(R.id.tv_wc);
                    TextView tvMemo = mView.findViewById(R.id.tv_memo);
                    TextView tvExample = mView.findViewById(R.id.tv_example);

                    // Word
                    if (!entry.Word.isEmpty()) {
                        // Words of 20 or more characters drop to size 30, in the scaled units
                        // setTextSize(float) uses, so they fit; shorter words keep the layout's
                        // size.
                        if (entry.Word.length() >= 20) {
                            tvWord.setTextSize(30);
                        }
                        tvWord.setText(entry.Word);
                    }

                    // Mean
                    if (!entry.Mean.isEmpty()) {
                        // When Mean and MeanSimple differ, AccentUtil.AddMeanSimple merges them.
                        // The text then goes through SetMean and is rendered as HTML.
                        String mean = entry.Mean.equals(entry.MeanSimple) ? entry.Mean : AccentUtil.AddMeanSimple(entry.Mean, entry.MeanSimple);
                        mean = AccentUtil.SetMean(mean);
                        tvMean.setText(TextUtil.fromHtml(mean));
                    }

                    // PhoneticKor
                    if (!entry.PhoneticKor.isEmpty()) {
                        String phonetic = AccentUtil.SetAccent(entry.PhoneticKor);
                        tvPhoneticKor.setText(TextUtil.fromHtml(phonetic));
                    } else {
                        tvPhoneticKor.setVisibility(GONE);
                    }

                    // Phonetic
                    if (!entry.Phonetic.isEmpty()) {
                        // Shows the US label with the phonetic in brackets. With no phonetic but a
                        // US audio file, only the label is shown so the speaker row stays usable.
                        // With neither, the whole US row is hidden.
                        String phonetic = "미 [" + entry.Phonetic + "]";
                        tvPhonetic.setText(phonetic);
                    } else {
                        if (!entry.PronUs.isEmpty()) {
                            tvPhonetic.setText("미");
                        } else {
                            mView.findViewById(R.id.layout_phonetic_pron_us).setVisibility(GONE);
                        }
                    }

                    // PhoneticUk
                    if (!entry.PhoneticUk.isEmpty()) {
                        // Same three cases as the US row: label with phonetic, label alone when
                        // only UK audio exists, or the row hidden.
                        String phonetic = "영 [" + entry.PhoneticUk + "]";
                        tvPhoneticUk.setText(phonetic);
                    } else {
                        if (!entry.PronUk.isEmpty()) {
                            tvPhoneticUk.setText("영");
                        } else {
                            mView.findViewById(R.id.layout_phonetic_pron_uk).setVisibility(GONE);
                        }
                    }

                    // PronUs
                    if (!entry.PronUs.isEmpty()) {
                        // Stored for the speaker row's click listener, which builds the audio
                        // address from it.
                        pronUs = entry.PronUs;
                    } else {
                        mView.findViewById(R.id.iv_pron_us).setVisibility(GONE);
                    }

                    // PronUk
                    if (!entry.PronUk.isEmpty()) {
                        pronUk = entry.PronUk;
                    } else {
                        mView.findViewById(R.id.iv_pron_uk).setVisibility(GONE);
                    }

                    // WC
                    if (entry.WC != null) tvWc.setText(entry.WC);

                    // Memo
                    if (entry.Memo != null && !entry.Memo.isEmpty()) {
                        // layout_memo is the add-memo entry point and layout_my_memo shows a saved
                        // memo. Exactly one of them is left visible: a non-empty Memo hides the
                        // add prompt, and otherwise the saved-memo block is hidden.
                        mView.findViewById(R.id.layout_memo).setVisibility(GONE);
                        tvMemo.setText(entry.Memo);
                    } else {
                        mView.findViewById(R.id.layout_my_memo).setVisibility(GONE);
                    }

                    // Example
                    if (entry.Example != null) {
                        // SetExampleBod receives the looked-up word along with the example text,
                        // and the result is rendered as HTML.
                        mView.findViewById(R.id.layout_example).setVisibility(VISIBLE);
                        String example = AccentUtil.SetExampleBod(word, entry.Example);
                        tvExample.setText(TextUtil.fromHtml(example));
                    } else {
                        mView.findViewById(R.id.layout_example).setVisibility(GONE);
                    }

                    // IsNotify
                    if (entry.IsNotify != null) {
                        // setChecked fires the change listener set in onCreateView. That listener
                        // sends an update only when the switch is shown on screen.
                        if (entry.IsNotify.equals("Y")) {
                            ((SwitchCompat) mView.findViewById(R.id.sc_isnotify)).setChecked(true);
                        } else {
                            ((SwitchCompat) mView.findViewById(R.id.sc_isnotify)).setChecked(false);
                        }
                    }

                    // Prototype // Nym
                    TableLayout tableProtoNym = mView.findViewById(R.id.table_prototype_nym);
                    // Adds a base-form row when the entry has a Prototype: a bold title cell and a
                    // blue word that opens a new DictionaryFragment for that word in the search
                    // host.
                    if (entry.Prototype != null && !entry.Prototype.isEmpty()) {
                        final String prototypeWord = entry.Prototype;
                        TableRow tableRow = new TableRow(activity);
                        tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                        tableRow.setPadding(5, 10, 5, 10);

                        TextView tvTitle = new TextView(activity);
                        tvTitle.setText("기본형");
                        tvTitle.setTextSize(COMPLEX_UNIT_SP, 16.0f);
                        tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
                        tvTitle.setPadding(0, 0, 50, 0);
                        tableRow.addView(tvTitle);

                        TextView tvWords = new TextView(activity);
                        tvWords.setText(prototypeWord);
                        tvWords.setTextSize(COMPLEX_UNIT_SP, 16.0f);
                        tvWords.setTextColor(ResourceUtil.getColor(activity, R.color.colorBlue));
                        tvWords.setOnClickListener(new ThrottledClickListener() {
                            @Override
                            public void onSingleClick(View view) {
                                ((BaseFragment) findSearchHost()).AddFragment(DictionaryFragment.newInstance(prototypeWord, false), R.id.layout_fragment);
                            }
                        });
                        tableRow.addView(tvWords);

                        tableProtoNym.addView(tableRow);
                        tvWords.setText(entry.Prototype);
                    }
                    // Each NymData item becomes one row. Title is shown in bold, and Nym is split
                    // on commas into separate tappable words. For example, "glad, happy" becomes
                    // "glad" and "happy".
                    if (data.get(0).getAsJsonObject().get("NymData") != null) {
                        JsonArray nymData = data.get(0).getAsJsonObject().get("NymData").getAsJsonArray();
                        for (int i = 0; i < nymData.size(); i++) {
                            String title = nymData.get(i).getAsJsonObject().get("Title").getAsString();
                            String words = nymData.get(i).getAsJsonObject().get("Nym").getAsString();

                            TableRow tableRow = new TableRow(activity);
                            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                            tableRow.setPadding(5, 10, 5, 10);

                            TextView tvTitle = new TextView(activity);
                            tvTitle.setText(title);
                            tvTitle.setTextSize(COMPLEX_UNIT_SP, 16.0f);
                            tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
                            tvTitle.setPadding(0, 0, 50, 0);
                            tableRow.addView(tvTitle);

                            LinearLayout layoutWords = new LinearLayout(activity);
                            String[] array = words.split(",");
                            for (int j = 0; j < array.length; j++) {
                                // This local shadows the word field, so each tap opens the tapped
                                // related word, not the word this fragment shows.
                                final String word = array[j].trim();

                                TextView tvWords = new TextView(activity);
                                tvWords.setText(word);
                                tvWords.setTextSize(COMPLEX_UNIT_SP, 16.0f);
                                tvWords.setTextColor(ResourceUtil.getColor(activity, R.color.colorBlue));
                                tvWords.setPadding(0, 0, 40, 0);
                                tvWords.setOnClickListener(new ThrottledClickListener() {
                                    @Override
                                    public void onSingleClick(View view) {
                                        ((BaseFragment) findSearchHost()).AddFragment(DictionaryFragment.newInstance(word, false), R.id.layout_fragment);
                                    }
                                });

                                layoutWords.addView(tvWords);
                            }

                            tableRow.addView(layoutWords);
                            tableProtoNym.addView(tableRow);
                        }
                    }
                    // Hides the section when neither a base-form row nor any related-word row was
                    // added.
                    if (tableProtoNym.getChildCount() == 0)
                        mView.findViewById(R.id.layout_prototype_nym).setVisibility(GONE);

                    // Conjugation
                    if (data.get(0).getAsJsonObject().get("ConjugData") != null) {
                        // Each ConjugData item becomes a row with a plain title. Its ",
                        // "-separated forms are put on separate lines; for example, "ran, run"
                        // becomes "ran" and "run" on two lines.
                        TableLayout tableConjug = mView.findViewById(R.id.table_conjug);
                        JsonArray conjugData = data.get(0).getAsJsonObject().get("ConjugData").getAsJsonArray();
                        for (int i = 0; i < conjugData.size(); i++) {
                            String title = conjugData.get(i).getAsJsonObject().get("Title").getAsString();
                            String words = conjugData.get(i).getAsJsonObject().get("Conjug").getAsString();

                            TableRow tableRow = new TableRow(activity);
                            tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                            tableRow.setPadding(5, 10, 5, 10);

                            TextView tvTitle = new TextView(activity);
                            tvTitle.setText(title);
                            tvTitle.setTextSize(COMPLEX_UNIT_SP, 16.0f);
                            tvTitle.setPadding(0, 0, 50, 0);
                            tableRow.addView(tvTitle);

                            words = words.replace(", ", "\n");
                            TextView tvWords = new TextView(activity);
                            tvWords.setText(words);
                            tvWords.setTextSize(COMPLEX_UNIT_SP, 16.0f);
                            tvWords.setTextColor(ResourceUtil.getColor(activity, R.color.colorBlack));
                            tableRow.addView(tvWords);

                            tableConjug.addView(tableRow);
                        }
                    } else {
                        // Hides the conjugation section when the entry has no ConjugData array.
                        mView.findViewById(R.id.layout_conjug).setVisibility(GONE);
                    }

                    // Image
                    boolean relationImage = prefs.getBoolean("RelationImage");
                    if (data.get(0).getAsJsonObject().get("ImageData") != null && relationImage) {
                        JsonArray imageData = data.get(0).getAsJsonObject().get("ImageData").getAsJsonArray();
                        for (int i = 0; i < imageData.size(); i++) {
                            String image = imageData.get(i).getAsJsonObject().get("Image").getAsString();
                            // Maps the image's position in ImageData to one of the four image
                            // views.
                            int id = R.id.civ_image_1;
                            switch (i) {
                                case 0:
                                    id = R.id.civ_image_1;
                                    break;
                                case 1:
                                    id = R.id.civ_image_2;
                                    break;
                                case 2:
                                    id = R.id.civ_image_3;
                                    break;
                                case 3:
                                    id = R.id.civ_image_4;
                                    break;
                            }
                            // The folder part of the address is the first character of the
                            // looked-up word. Glide is bound to liveFragment, so the load follows
                            // this fragment's lifecycle.
                            Glide.with(liveFragment).load("https://www.wordbook.example:441/image/" + word.substring(0, 1) + "/" + image).centerCrop().into((ImageView) mView.findViewById(id));
                        }
                    } else {
                        mView.findViewById(R.id.layout_image).setVisibility(GONE);
                    }
                }
                // Runs after any successful response, including an empty Data array, in which case
                // the content shows whatever the layout defines.
                mView.findViewById(R.id.layout_dic_view).setVisibility(VISIBLE);
            }
        }).setProgress(isProgress).setCancel(true).execute("https://www.wordbook.example:441/search/word.asp?memno=" + user.getMemNo() + "&word=" + TextUtil.Encode(word) + "&IsSearch=" + (isSearch ? "Y" : "N"));
    }

    /**
     * Stores the word and both flags in the arguments bundle, which onCreateView reads back on
     * first creation.
     */
    public static DicViewFragment newInstance(String word, boolean isSearch, boolean isProgress) {
        DicViewFragment fragment = new DicViewFragment();
        Bundle args = new Bundle();
        args.putString("Word", word);
        args.putBoolean("IsSearch", isSearch);
        args.putBoolean("IsProgress", isProgress);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Deletes the memo on the server. On success it swaps back to the add-memo block and clears
     * the text. When the search host is a MyWordFragment that holds the shared list fragment, it
     * also blanks that word's Memo there.
     */
    public void DelMemo() {
        new HttpTask(new Callback() {
            @Override
            public void done(Object... params) {
                if (!(Boolean) params[0]) return;
                if (liveFragment == null) return;

                // Reverses the layout choice loadWord made for an existing memo.
                mView.findViewById(R.id.layout_my_memo).setVisibility(GONE);
                mView.findViewById(R.id.layout_memo).setVisibility(VISIBLE);
                mMemoView.setText(null);

                // MyWord Memo 연결 처리
                if (findSearchHost() instanceof MyWordFragment && MyWordFragment.fragment.HasFragment(MyWordListFragment.fragment)) {
                    MyWordListFragment.fragment.updateMyWordData(word, "Memo", "");
                }
            }
        }).setProgress(true).execute("https://www.wordbook.example:441/MyWord/MyWordMemoDelete.asp?memno=" + user.getMemNo() + "&word=" + TextUtil.Encode(word));
    }

    /**
     * Opens a multi-line memo dialog prefilled with the current memo, trimmed. Saving sends the
     * memo to the server. On success it shows the memo block and, under a MyWordFragment host,
     * updates the shared list.
     */
    public void editMemo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
        builder.setTitle("메모하기");

        final EditText input = new EditText(mView.getContext());
        input.setText(mMemoView.getText().toString().trim());
        input.setSingleLine(false);
        input.setLines(6);
        input.setMinLines(5);
        input.setMaxLines(7);
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        // Caps the memo at 1000 characters, whether typed or pasted.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});

        LinearLayout frame = new LinearLayout(mView.getContext());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        llp.gravity = Gravity.CENTER;
        input.setLayoutParams(llp);
        frame.addView(input);
        // Adds 60 pixels of side padding so the field does not touch the dialog edges.
        frame.setPadding(60, 0, 60, 0);

        builder.setView(frame);

        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String memo = input.getText().toString();
                // An empty input closes the dialog without a request, so a memo is cleared only
                // through the trash icon. Whitespace-only text is not empty and is sent.
                if (memo.isEmpty()) return;
                new HttpTask(new Callback() {
                    @Override
                    public void done(Object... params) {
                        if (!(Boolean) params[0]) return;
                        if (liveFragment == null) return;

                        // Shows the saved text and swaps from the add prompt to the memo block,
                        // the reverse of DelMemo.
                        mMemoView.setText(memo);
                        mView.findViewById(R.id.layout_memo).setVisibility(GONE);
                        mView.findViewById(R.id.layout_my_memo).setVisibility(VISIBLE);

                        // MyWord Memo 연결 처리
                        if (findSearchHost() instanceof MyWordFragment && MyWordFragment.fragment.HasFragment(MyWordListFragment.fragment)) {
                            MyWordListFragment.fragment.updateMyWordData(word, "Memo", memo);
                        }
                    }
                }).setProgress(true).execute("https://www.wordbook.example:441/MyWord/MyWordMemoInsert.asp?memno=" + user.getMemNo() + "&word=" + TextUtil.Encode(word) + "&memo=" + TextUtil.Encode(memo));
            }
        });
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // builder.show both creates and displays the dialog.
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a recreated view, returns the cached view with its loaded content. This skips reading
        // the arguments, re-adding listeners and reloading the word.
        if (mView != null) return mView;

        // Marks the fragment live so the HTTP callbacks started below may update the view.
        liveFragment = this;
        user = new UserSession(activity);
        prefs = new Preferences(activity);
        Bundle args = getArguments();
        // Expects arguments to be set, as newInstance does.
        word = args.getString("Word");
        isSearch = args.getBoolean("IsSearch", false);
        boolean isProgress = args.getBoolean("IsProgress", false);

        mView = inflater.inflate(R.layout.fragment_dic_view, container, false);
        this.setHasOptionsMenu(false);

        // set listener
        mMemoView = mView.findViewById(R.id.tv_memo);
        // Adding a memo requires login. A logged-out user gets a confirm dialog whose yes opens
        // LoginActivity with a slide transition.
        mView.findViewById(R.id.layout_memo).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (!user.isLogin()) {
                    new ConfirmDialog(activity).setMessage(getString(R.string.str_login_confirm_msg)).setYes(new Callback() {
                        @Override
                        public void done(Object... params) {
                            startActivity(new Intent(activity, LoginActivity.class));
                            activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);
                        }
                    }).confirm();
                    return;
                }
                // 메모추가
                editMemo();
            }
        });
        // The saved-memo block reopens the same dialog, prefilled with the current text.
        mView.findViewById(R.id.layout_my_memo).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                // 메모수정
                editMemo();
            }
        });
        // Asks for confirmation before calling DelMemo.
        mView.findViewById(R.id.iv_trash).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                // 메모삭제
                new ConfirmDialog(activity).setMessage("메모를 삭제하실래요?").setYes(new Callback() {
                    @Override
                    public void done(Object... params) {
                        DelMemo();
                    }
                }).confirm();
            }
        });
        // Plays US audio only after loadWord has set pronUs.
        mView.findViewById(R.id.layout_phonetic_pron_us).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                // 스피커 재생
                if (pronUs != null) {
                    String url = "https://www.wordbook.example:441/mp3/us/" + pronUs;
                    AudioPlayer.playUrl(activity, url);
                }
            }
        });
        // Plays UK audio only after loadWord has set pronUk.
        mView.findViewById(R.id.layout_phonetic_pron_uk).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                // 스피커 재생
                if (pronUk != null) {
                    String url = "https://www.wordbook.example:441/mp3/uk/" + pronUk;
                    AudioPlayer.playUrl(activity, url);
                }
            }
        });
        // Logged-out users get a red toast instead of the card picker.
        mView.findViewById(R.id.layout_add_mycard).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (!user.isLogin()) {
                    ToastUtil.Red(activity.getApplicationContext(), "로그인을 하셔야 합니다.");
                    return;
                }
                // MyCard
                showMyCardPicker();
            }
        });
        // The popup's add-word item goes through the same login check and card picker as the
        // add-card button.
        mView.findViewById(R.id.layout_popup_menu).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View view) {
                // popup menu
                PopupMenu popup = new PopupMenu(activity, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_dic_view_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.item_add_word) {
                            if (!user.isLogin()) {
                                ToastUtil.Red(activity.getApplicationContext(), "로그인을 하셔야 합니다.");
                            } else {
                                showMyCardPicker();
                            }
                        }
                        // Returning false reports the menu click as not consumed by this listener.
                        return false;
                    }
                });
                popup.show();
            }
        });
        // set init
        if (!user.isLogin()) ((SwitchCompat) mView.findViewById(R.id.sc_isnotify)).setChecked(false);
        ((SwitchCompat) mView.findViewById(R.id.sc_isnotify)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
                // Ignores changes while the switch is not shown on screen.
                if (!button.isShown()) return;

                if (!user.isLogin()) {
                    // For a logged-out user, reverts the switch and offers the login screen
                    // instead of sending an update.
                    button.setChecked(false);
                    new ConfirmDialog(activity).setMessage(getString(R.string.str_login_confirm_msg)).setYes(new Callback() {
                        @Override
                        public void done(Object... params) {
                            startActivity(new Intent(activity, LoginActivity.class));
                            activity.overridePendingTransition(R.anim.leftin, R.anim.leftout);
                        }
                    }).confirm();
                } else {
                    // Sends Y when switched on and N when off. The same value is copied into the
                    // shared word list on success.
                    final String isNotify = isChecked ? "Y" : "N";
                    new HttpTask(new Callback() {
                        @Override
                        public void done(Object... params) {
                            if (!(Boolean) params[0]) return;
                            if (liveFragment == null) return;

                            // MyWord IsNotify 연결 처리
                            if (findSearchHost() instanceof MyWordFragment && MyWordFragment.fragment.HasFragment(MyWordListFragment.fragment)) {
                                // Mirrors the new notify value into the shared word list so it
                                // matches without reloading.
                                MyWordListFragment.fragment.updateMyWordData(word, "IsNotify", isNotify);
                            }
                        }
                    }).setProgress(true).execute("https://www.wordbook.example:441/MyWord/MyWordNotifyUpdate.asp?MemNo=" + user.getMemNo() + "&Word=" + TextUtil.Encode(word) + "&IsNotify=" + isNotify);
                }
            }
        });

        // load word
        loadWord(isProgress);

        // Returns the view; the word loads in the background and fills it when the response
        // arrives.
        return mView;
    }

    /**
     * Keeps mView but clears liveFragment, so requests still in flight skip their view updates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must stay after super.onDestroy; every callback's null check depends on this reset.
        liveFragment = null;
    }
}
