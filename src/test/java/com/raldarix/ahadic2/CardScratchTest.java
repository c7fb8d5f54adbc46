package com.raldarix.ahadic2;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import app.base.HomeFragment;
import app.base.MyCardListFragment;
import backend.Cards;
import backend.Data;
import backend.Words;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardScratchTest extends AppTest {
    @Test
    public void explore() {
        Data.Member m = login("scratch");
        Data.Member o = login("other");
        context().getSharedPreferences("setting", 0).edit().putString("MemNo", m.MemNo).commit();
        for (int i = 0; i < 3; i++) Cards.add(m.MemNo, "Mine " + i, "desc " + i, "Y");
        Cards.Card t = Cards.add(o.MemNo, "Theirs", "their desc", "Y");
        Words.addToCard(t.McNo, "apple");
        MainActivity a = launch();
        RecyclerView rv = a.findViewById(R.id.rv_recmd_card);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        System.out.println("RECMD " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount() + " " + texts(rv));
        Toolbar tb = a.findViewById(R.id.toolbar);
        assertTrue(tb.getMenu().findItem(R.id.myword).getActionView().performClick());
        idle();
        waitFor(() -> MyCardListFragment.fragment != null && ((ListView) MyCardListFragment.fragment.mView.findViewById(R.id.lv_mycard)).getAdapter().getCount() > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        ListView lv = MyCardListFragment.fragment.mView.findViewById(R.id.lv_mycard);
        System.out.println("MYCARDS count " + lv.getAdapter().getCount() + " children " + lv.getChildCount() + " h=" + lv.getHeight() + " " + texts(lv));
        View row = lv.getChildAt(1);
        assertTrue(row.findViewById(R.id.layout_popup_menu).performClick());
        idle();
        WindowManager wm = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) System.out.println("WIN " + v + " " + texts(v));
    }
}
