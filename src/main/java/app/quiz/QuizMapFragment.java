/*
 * Shows the stage map for one difficulty and plays looping background music while it is visible.
 * onCreateView reads the difficulty, links the background scroll to the map scroll and calls
 * loadMap. loadMap hides the map, starts the music, fetches the map data over HttpTask and hands
 * eight integers from the JSON to QuizMapView.Setting before showing it again. start(level) and
 * the toolbar action stop the music and hand off to QuizStartFragment.fragment.start with type "S"
 * or "X". The static fragment field is set in onCreateView and cleared in onDestroy, and the HTTP
 * callback checks it.
 */
package app.quiz;

import android.animation.ObjectAnimator;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import app.base.BaseFragment;
import app.util.Callback;
import app.util.HttpTask;
import app.util.ThrottledClickListener;
import app.util.UserSession;

import com.raldarix.ahadic2.R;
import com.raldarix.ahadic2.fragments.quiz.QuizMapView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class QuizMapFragment extends BaseFragment {
    public static QuizMapFragment fragment;
    public View mView;

    private UserSession member;

    private NestedScrollView scrollView;
    private NestedScrollView bgScrollView;

    private QuizMapView mapView;
    private int difficulty;

    private MediaPlayer bgPlayer;

    /**
     * Sent as the PlayLevel query parameter on every loadMap call. It is public and stays -1
     * unless other code assigns it.
     */
    public int mPlayLevel = -1;

    /**
     * Returns early while music plays, so resume after an earlier start does not create a second
     * player. A stopped player is released; a new one is created instead.
     */
    private void startBgMusic() {
        if (bgPlayer != null && bgPlayer.isPlaying())
            return;

        // If creation fails, MediaPlayer.create returns null and the next call throws. The empty
        // catch lets the map load without music, and bgPlayer may be left null.
        try {
            bgPlayer = MediaPlayer.create(activity, R.raw.quizbg);
            bgPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            bgPlayer.setLooping(true);
            bgPlayer.start();
        } catch(Exception e) {
        }
    }

    public static QuizMapFragment newInstance(int difficulty) {
        QuizMapFragment fragment = new QuizMapFragment();

        Bundle args = new Bundle(2);
        args.putInt("Difficulty", difficulty);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean RemoveFragment() {
        QuizStartFragment f = QuizStartFragment.fragment;
        if (f != null)
            f.enable();

        return false;
    }

    public void loadMap() {
        // Hidden until the response arrives, so the old map is not shown while the new data loads.
        mapView.setVisibility(View.GONE);

        startBgMusic();

        new HttpTask(new Callback() {
            @Override
            public void done(Object ... resData) {
                // resData[0] is the success flag and resData[1] is the JSON text. The check is on
                // the static field rather than this instance, so a response that arrives after
                // onDestroy cleared it is dropped.
                if ((boolean)resData[0] && fragment != null) {
                    JsonObject obj = new JsonParser().parse((String)resData[1]).getAsJsonObject();

                    int roomCnt = obj.get("RoomCnt").getAsInt();
                    int pageCnt = obj.get("Page").getAsInt();
                    int level = obj.get("Level").getAsInt();
                    int playLevel = obj.get("PlayLevel").getAsInt();
                    
                    int startLevel = obj.get("StartLevel").getAsInt();
                    int endLevel = obj.get("EndLevel").getAsInt();
                    int prevLevel = obj.get("PrevLevel").getAsInt();
                    int nextLevel = obj.get("NextLevel").getAsInt();

                    // Jumps to the top before the new page is drawn, so the old scroll offset is
                    // not applied to different content.
                    scrollView.scrollTo(0, 0);

                    mapView.Setting(roomCnt, pageCnt, level, playLevel, startLevel, endLevel, prevLevel, nextLevel);

                    // mInit is set before postInvalidate so the redraw sees initialised data.
                    // postInvalidate can be called from any thread.
                    mapView.mInit = true;
                    mapView.postInvalidate();
                    mapView.setVisibility(View.VISIBLE);
                }
            }})
                .setProgress(true)
                .setCancel(true)
                .execute("https://www.quizserver.example:441/MyQuiz/MyQuizMapView.asp?MemNo=" + member.getMemNo() + "&Difficulty=" + difficulty + "&PlayLevel=" + mPlayLevel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = this ;
        member = new UserSession(activity) ;

        if (getArguments() != null) {
            difficulty = getArguments().getInt("Difficulty");
        }

        mView = inflater.inflate(R.layout.fragment_quiz_map, container, false);

        scrollView = mView.findViewById(R.id.sc_custom_view);
        bgScrollView = mView.findViewById(R.id.sc_custom_bg_view);

        // scroll the background proportionally to the map
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Maps the map's scroll range onto the background's scroll range. For example, a
                // map child 3000 px tall in a 1000 px view gives a range of 2000. A background
                // child 1800 px tall in the same view gives 800. So scrollY 1000 becomes
                // 800*1000/2000 = 400. Multiplying before dividing keeps integer precision.
                int maxScrollView = (scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
                int maxBgScrollView = (bgScrollView.getChildAt(0).getHeight() - bgScrollView.getHeight());
                int position = maxBgScrollView * scrollY / maxScrollView;

                bgScrollView.scrollTo(0, position);
            }
        });

        mapView = mView.findViewById(R.id.view_quiz_map);

        loadMap();

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopBg();

        fragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        stopBg();
    }

    @Override
    public void onResume() {
        super.onResume();

        startBgMusic();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar_quiz_map);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null)
                    activity.onBackPressed();
            }
        });

        String title = "";

        // Difficulties 0 to 3 each get a title, and any other value leaves it empty.
        switch(difficulty) {
            case 0:
                title = "Stage - 레벨업";
                break;
            case 1:
                title = "Stage - 초급";
                break;
            case 2:
                title = "Stage - 중급";
                break;
            case 3:
                title = "Stage - 고급";
                break;
        }

        toolbar.setTitle(title);

        Menu menu = toolbar.getMenu();
        // Clearing before inflateMenu keeps items from being added twice when the view is created
        // again.
        menu.clear();
        toolbar.inflateMenu(R.menu.menu_quiz_map);

        // The click listener goes on the item's action view, not through a menu-item callback.
        View uncorrectQuiz = menu.findItem(R.id.item_uncorrect_quiz_in_toolbar).getActionView();

        uncorrectQuiz.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Music stops before the quiz container is added on top. Type "X" is sent with
                // level -1.
                stopBg();

                QuizStartFragment.fragment.start(difficulty, "X", -1);
            }
        });
    }

    /**
     * Stops the music and starts a stage quiz at level through QuizStartFragment.start, with type
     * "S".
     */
    public void start(int level) {
        stopBg();

        QuizStartFragment.fragment.start(difficulty, "S", level);
    }

    public void startScroll(final int height) {
        scrollView.post(new Runnable() {
            public void run() {
                // Centres the given y in the viewport. For example, height 1500 in a 1000 px view
                // scrolls to 1000, putting 1500 at mid-screen. post delays this until layout, so
                // getHeight is measured. The animator drives the scrollY property over 1000 ms.
                int dist = height - (scrollView.getHeight() / 2);
                ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY", dist);
                animation.setDuration(1000);
                animation.start();
            }
        });
    }

    /**
     * Nulling after release means startBgMusic builds a fresh player, and a second stopBg call
     * does nothing.
     */
    public void stopBg() {
        if (bgPlayer != null) {
            bgPlayer.stop();
            bgPlayer.release();
            bgPlayer = null;
        }
    }
}
