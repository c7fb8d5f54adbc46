/*
 * Loads a member's notification words page by page into a ListView and opens a dictionary entry
 * for a tapped word. fetchNotifyPage requests one page, appends the parsed items to notifyItems,
 * and switches between the list and empty layouts. mLockNotifyList is the shared gate that stops
 * onScroll from starting a second request while one is pending or after the last page. With a
 * fixed page size from newInstance only the first page loads; otherwise Page advances after each
 * non-empty page.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldarix.ahadic2.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.model.WordNotification;
import app.util.ActivityHelper;
import app.util.Callback;
import app.util.HttpTask;
import app.util.UserSession;
import dictionary.ui.DictionaryFragment;
import com.google.gson.reflect.TypeToken;

public class NotifyListFragment extends BaseFragment implements AbsListView.OnScrollListener {

    public static NotifyListFragment fragment;

    /**
     * True while a request is pending or when no more pages should load; onScroll fetches only
     * when it is false.
     */
    public boolean mLockNotifyList = false;
    
    /**
     * 1-based page number sent with each request; it advances only after a non-empty page when no
     * fixed size was given.
     */
    public int Page = 1;
    /**
     * Stays empty, and is sent as an empty PageSize, unless a fixed size was given; for example,
     * 20 becomes "20".
     */
    public String mPageSize = "";
    private UserSession userInfo;
    /**
     * -1 means no fixed size was given.
     */
    private int initialPageSize = -1;
    private NotifyAdapter adapter;
    private ArrayList<WordNotification> notifyItems;
    private ListView listView;
    public View mView;

    public static NotifyListFragment newInstance() { return new NotifyListFragment(); }

    public static NotifyListFragment newInstance(int size) {
        NotifyListFragment f = NotifyListFragment.newInstance();
        f.initialPageSize = size;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView != null)
            return mView;

        fragment = this;
        userInfo = new UserSession(activity);
        mView = inflater.inflate( R.layout.fragment_notify_list, container, false );
        setHasOptionsMenu(false);

        listView = mView.findViewById(R.id.lv_notify);
        notifyItems = new ArrayList<WordNotification>();

        listView.setDivider(null);
        try {
            adapter = new NotifyAdapter( activity, R.layout.listview_notify_list, notifyItems );
            listView.setAdapter(adapter);
        } catch (Exception e) { }
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener( new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {

                ActivityHelper.tiny(activity);
                // The dictionary screen is added from a posted message, so it runs on a later pass
                // of the main looper, into the parent NotifyFragment's layout_fragment through its
                // static field.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage( Message msg ) {
                        // position indexes notifyItems directly, since it is the adapter's backing
                        // list.
                        String word = notifyItems.get( position ).Word;
                        NotifyFragment.fragment.AddFragment(
                                DictionaryFragment.newInstance( word, false ), R.id.layout_fragment
                        );
                    }
                };
                handler.sendEmptyMessage(0);
            }
        } );

        // Locked before the first request so scroll callbacks during the first layout cannot start
        // a second one.
        mLockNotifyList = true;
        if (initialPageSize > -1)
            mPageSize = String.valueOf(initialPageSize);

        // Posting the first fetch lets onCreateView return the view before the request starts.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                fetchNotifyPage();
            }
        };

        handler.sendEmptyMessage(0);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment = null;
    }

    public void onScrollStateChanged( AbsListView view, int scrollState ) {}

    public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {

        // For example, first visible 10 with 8 visible and 18 in total gives 18 >= 18, so the
        // bottom has been reached.
        int establishedItemCount = firstVisibleItem + visibleItemCount;
        if (establishedItemCount >= totalItemCount) {

            // An empty list also reports reaching the bottom, but no fetch starts then; the
            // initial request covers that case.
            if( totalItemCount == 0 )
                return;

            if ( !mLockNotifyList ) {
                mLockNotifyList = true;
                fetchNotifyPage();
            }
        }
    }

    /**
     * The callback gets the success flag in params[0] and the body in params[1]; a non-empty Data
     * array is appended, and a failed request reopens the gate.
     */
    private void fetchNotifyPage() {

        new HttpTask( new Callback() {
            @Override
            public void done( Object... params ) {
                if ((boolean)params[0] == true)
                {
                    // A response that arrives after onDestroy is dropped.
                    if ( fragment == null )
                        return;

                    JsonObject root = new JsonParser().parse( (String)params[1] ).getAsJsonObject() ;
                    JsonArray dataArray = root.get( "Data" ).getAsJsonArray();
                    if( dataArray.size() > 0 ) {

                        Gson gson = new Gson();
                        Type inferredType = new TypeToken<List<WordNotification>>() {}.getType();
                        ArrayList<WordNotification> items = gson.fromJson(dataArray, inferredType);
                        for( WordNotification item : items )
                        {
                            // Each parsed item is copied into a new WordNotification before it is
                            // added to the list the adapter shares.
                            WordNotification notify = new WordNotification(item.NfNo, item.Word, item.NotifyDate, item.NotifyCnt, item.RegDate);
                            notifyItems.add(notify);
                        }

                        // The adapter holds notifyItems itself, so notifying it is enough to show
                        // the appended rows.
                        adapter.notifyDataSetChanged();
                        // A fixed page size loads no further pages
                        if( initialPageSize > -1 )
                            mLockNotifyList = true;
                        else {
                            // For example, after page 1 returns rows, Page becomes 2 and the next
                            // scroll to the bottom asks for page 2.
                            ++Page;
                            mLockNotifyList = false;
                        }
                        mView.findViewById( R.id.layout_empty ).setVisibility( View.GONE );
                        mView.findViewById( R.id.layout_notify_list ).setVisibility( View.VISIBLE );
                    }
                    else {
                        // An empty page after earlier pages keeps the list visible, while an empty
                        // first page shows the empty layout; either way loading stops.
                        if ( Page != 1 && notifyItems.size() != 0 ) {
                            mView.findViewById( R.id.layout_empty ).setVisibility( View.GONE );
                            mView.findViewById( R.id.layout_notify_list ).setVisibility( View.VISIBLE );
                        }
                        else {
                            mView.findViewById( R.id.layout_empty ).setVisibility( View.VISIBLE );
                            mView.findViewById( R.id.layout_notify_list ).setVisibility( View.GONE );
                        }
                        mLockNotifyList = true;
                    }
                }
                else {
                    // A failed page is asked for again at the next scroll to the bottom.
                    mLockNotifyList = false;
                }
            }
        } ).setProgress( true ).setCancel( true ).execute( "https://www.wordbook.example:441/MyWord/NotifyList.asp?MemNo=" + userInfo.getMemNo() +
                "&Page=" + Page + "&PageSize=" + mPageSize );
    }

    
    /**
     * Binds WordNotification rows; items is the same list object as notifyItems.
     */
    private class NotifyAdapter extends ArrayAdapter<WordNotification> {

        private ArrayList<WordNotification> items;

        public NotifyAdapter( Context context, int textViewResourceId, ArrayList<WordNotification> objects ) {
            super( context, textViewResourceId, objects );
            this.items = objects;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            final WordNotification notify = items.get(position);
            if ( v == null ) {

                // A row is inflated without a parent only when the list has no view to recycle.
                LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listview_notify_list, null);
            }

            // Every field is set, so a recycled row keeps nothing of its previous item; an empty
            // notify date falls back to the pending text.
            TextView tvWord = v.findViewById(R.id.tv_word);
            tvWord.setText(notify.Word);

            if ( !notify.NotifyDate.isEmpty() ) {
                TextView tvNotifyDate = v.findViewById(R.id.tv_notifydate);
                tvNotifyDate.setText(notify.NotifyDate + " 알림");
            }
            else {
                TextView tvNotifyDate = v.findViewById(R.id.tv_notifydate);
                tvNotifyDate.setText("알림 대기");
            }

            TextView tvRegDate = v.findViewById(R.id.tv_regdate);
            tvRegDate.setText(notify.RegDate + " 검색");

            // The remaining count is 4 minus NotifyCnt, so "1" gives 3; an empty NotifyCnt leaves
            // the field blank.
            if ( !notify.NotifyCnt.isEmpty() ) {

                TextView tvNotifyCnt = v.findViewById(R.id.tv_notifycnt);
                tvNotifyCnt.setText(String.format("남은알림 - %d건", 4 - Integer.parseInt(notify.NotifyCnt)));
            }
            else
                ((TextView)v.findViewById(R.id.tv_notifycnt)).setText("");

            return v;
        }
    }
}
