// Part of the backend stand-in (see Backend): the state it keeps while it runs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Data {
    /** A member, with the fields the app's UserProfile reads. */
    public static class Member {
        public String MemNo, MemNick = "", MemEmail = "", MemPwd = "", SnsId = "", Ref = "", Profile = "";
        public String BillingRemoveAd = "N", IsNotify = "Y", Notify1 = "Y", Notify2 = "Y", Notify3 = "Y", Notify4 = "Y";
        public String IsAutoCheck = "Y", IsOnline = "N", AllowBattle = "Y", Token = "", SerialNo = "";
        public int Point, Level = 1, WinCnt, LoseCnt, Candy = 5;
    }

    /** The dictionary's words, as search/word.asp hands out each entry. */
    public static final List<JsonObject> words = new ArrayList<>();
    public static final Map<String, Member> members = new LinkedHashMap<>();
    private static int nextMemNo = 1;

    static void load() {
        if (!words.isEmpty()) return;
        JsonArray arr = JsonParser.parseReader(new InputStreamReader(
                Data.class.getResourceAsStream("words.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        arr.forEach(e -> words.add(e.getAsJsonObject()));
    }

    public static Member newMember() {
        Member m = new Member();
        m.MemNo = String.valueOf(nextMemNo++);
        members.put(m.MemNo, m);
        return m;
    }

    /** The member with that number; an unknown one is an error (the call answers 500). */
    public static Member member(String memNo) {
        Member m = members.get(memNo);
        if (m == null) throw new IllegalArgumentException("no member " + memNo);
        return m;
    }

    /** A word field as a string, "" when it is absent. */
    public static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    public static JsonObject word(String word) {
        for (JsonObject w : words) {
            if (w.get("Word").getAsString().equalsIgnoreCase(word)) return w;
        }
        return null;
    }

    /** A member's rank by points, 1 for the most. */
    public static int rank(Member m) {
        int r = 1;
        for (Member o : members.values()) if (o.Point > m.Point) r++;
        return r;
    }
}
