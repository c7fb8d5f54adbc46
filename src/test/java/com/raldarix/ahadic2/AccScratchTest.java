package com.raldarix.ahadic2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import org.junit.Test;
import backend.Cards;

public class AccScratchTest extends AccTest {
    @Test
    public void scratch() throws Exception {
        Cards.Card card = Cards.add(member(unique("owner")).MemNo, "공유 단어장", "설명", "Y");
        Intent intent = launchIntent().setData(Uri.parse("https://link.wordapp.example/abc"));
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData("https://link.wordapp.example/abc",
                "https://www.wordapp.example/sharemycard?McNo=" + card.McNo, 0, 0L, new Bundle(), null),
                intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnCompleteListener(t -> System.out.println("TASK " + t.isSuccessful() + " " + t.getException() + " " + (t.isSuccessful() && t.getResult()!=null ? t.getResult().getLink() : null)));
        MainActivity opened = launch(intent).get();
        for (int i = 0; i < 50; i++) { idle(); Thread.sleep(100); }
        System.out.println("FRAGS " + opened.getSupportFragmentManager().getFragments() + " top " + opened.GetTopFragment());
    }
}
