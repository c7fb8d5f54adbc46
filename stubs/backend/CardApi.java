// Part of the backend stand-in (see Backend): the word-card, word-list, reminder, lock-screen word and ranking endpoints.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CardApi {
    /** Rows per page when the caller sends no PageSize; MyWordList's pages and MyCardView's PageCount use it too. */
    static final int PAGE_SIZE = 10;

    public static void register() {
        Backend.route("mycard/mycardlist.asp", CardApi::cardList);
        Backend.route("mycard/mycardview.asp", CardApi::cardView);
        Backend.route("mycard/mycardinsert.asp", CardApi::cardInsert);
        Backend.route("mycard/mycardheartinsert.asp", req -> {
            Cards.Card c = card(req);
            Cards.heart(c, req.get("MemNo"), req.get("MchNo"));
            return Backend.json("MchNo", c.hearts.getOrDefault(req.get("MemNo"), ""), "Heart", String.valueOf(c.hearts.size()));
        });
        Backend.route("mycard/mycarddelete.asp", req -> {
            Cards.delete(card(req), req.get("MemNo"));
            return Backend.json("Ret", 0);
        });
        Backend.route("mycard/mycardlistinsert.asp", req -> Backend.json("Ret", Cards.follow(card(req), req.get("MemNo")) ? 0 : -1));
        Backend.route("mycard/mycarddownload.asp", CardApi::download);
        Backend.route("myword/mywordlist.asp", CardApi::wordList);
        Backend.route("myword/myworddelete.asp", req -> {
            Cards.Card c = Cards.get(req.get("McNo"));
            if (req.get("McNo").isEmpty()) Words.unsearch(req.get("MemNo"), req.get("Word"));
            else if (c != null && c.McMemNo.equals(req.get("MemNo"))) Words.removeFromCard(c.McNo, req.get("Word"));
            return Backend.json("Ret", 0);
        });
        Backend.route("myword/notifylist.asp", CardApi::notifyList);
        Backend.route("mycard/lockscreenwordview.asp", CardApi::lockScreenWord);
        Backend.route("member/memberranklist.asp", CardApi::rankList);
    }

    static Cards.Card card(Backend.Request req) {
        Cards.Card c = Cards.get(req.get("McNo"));
        if (c == null) throw new IllegalArgumentException("no card " + req.get("McNo"));
        return c;
    }

    static Data.Member member(Backend.Request req) {
        return Data.member(req.get("MemNo"));
    }

    /** Page (1-based) of the given size; Page=-1 gives all rows. */
    static <T> List<T> page(List<T> list, int page, int size, int firstSize) {
        if (page == -1) return list;
        int from = page <= 1 ? 0 : firstSize + (page - 2) * size;
        int to = Math.min(list.size(), page <= 1 ? firstSize : from + size);
        return page < 1 || from >= to ? new ArrayList<>() : list.subList(from, to);
    }

    static Map<String, Object> data(List<?> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Data", rows);
        return m;
    }

    static Map<String, Object> cardInfo(Cards.Card c, String viewer) {
        Data.Member owner = Data.members.get(c.McMemNo);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("McNo", c.McNo);
        m.put("McMemNo", c.McMemNo);
        m.put("MyCardName", c.MyCardName);
        m.put("MyCardDescription", c.MyCardDescription);
        m.put("MyCardIsOpen", c.MyCardIsOpen);
        m.put("Profile", owner == null ? "" : owner.Profile);
        m.put("McMemNick", owner == null ? "" : owner.MemNick);
        m.put("Heart", String.valueOf(c.hearts.size()));
        m.put("Follower", String.valueOf(c.lists.size()));
        m.put("MclNo", c.lists.getOrDefault(viewer, ""));
        m.put("MclMemNo", c.lists.containsKey(viewer) ? viewer : "");
        m.put("MchNo", c.hearts.getOrDefault(viewer, ""));
        return m;
    }

    static Object cardList(Backend.Request req) {
        String memNo = req.get("MemNo"), kind = req.get("Kind"), value = req.get("SearchValue").toLowerCase();
        List<Cards.Card> list = kind.isEmpty() ? Cards.listOf(memNo) : Cards.open(kind);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Cards.Card c : list) {
            if (c.McNo.equals(req.get("McNo"))) continue;
            if (req.get("MyCardIsOpen").equals("Y") && !c.MyCardIsOpen.equals("Y")) continue;
            Map<String, Object> row = cardInfo(c, memNo);
            String field = req.getInt("SearchField", 0) == 1 ? "MyCardDescription" : req.getInt("SearchField", 0) == 2 ? "McMemNick" : "MyCardName";
            if (!kind.isEmpty() && !((String) row.get(field)).toLowerCase().contains(value)) continue;
            rows.add(row);
        }
        int size = req.getInt("PageSize", PAGE_SIZE);
        return data(page(rows, req.getInt("Page", 1), size, size));
    }

    static Object cardView(Backend.Request req) {
        Cards.Card c = card(req);
        Map<String, Object> m = cardInfo(c, req.get("MemNo"));
        m.put("MemNo", c.McMemNo);
        m.put("PageCount", (Words.cardWords(c.McNo).size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return m;
    }

    static Object cardInsert(Backend.Request req) {
        Data.Member m = member(req);
        String name = req.get("MyCardName").trim(), description = req.get("MyCardDescription").trim();
        String isOpen = req.get("MyCardIsOpen").equals("N") ? "N" : "Y";
        if (name.isEmpty() || description.isEmpty()) return Backend.json("Ret", -1, "McNo", "");
        Cards.Card c = req.get("McNo").isEmpty() ? Cards.add(m.MemNo, name, description, isOpen) : card(req);
        if (!c.McMemNo.equals(m.MemNo)) return Backend.json("Ret", -1, "McNo", c.McNo);
        c.MyCardName = name;
        c.MyCardDescription = description;
        c.MyCardIsOpen = isOpen;
        return Backend.json("Ret", 0, "McNo", c.McNo);
    }

    /** One word as the word lists and the lock screen read it: the dictionary's entry with the members' state. */
    static Map<String, Object> entry(String word, String viewer, String memoOwner, String regDate, String cardName) {
        Map<String, Object> m = new LinkedHashMap<>();
        JsonObject d = Data.word(word);
        for (String k : new String[]{"Word", "Phonetic", "PhoneticUk", "PhoneticKor", "Mean", "MeanSimple", "PronUs", "PronUk", "WC", "Example", "Prototype"}) {
            m.put(k, d != null && d.has(k) ? d.get(k).getAsString() : "");
        }
        if (d == null) m.put("Word", word);
        Words.MyWord mine = Words.get(viewer, word), owners = Words.get(memoOwner, word);
        m.put("Memo", owners == null ? "" : owners.Memo);
        m.put("IsNotify", mine == null ? "N" : mine.IsNotify);
        m.put("NotifyDate", mine == null ? "" : mine.NotifyDate);
        m.put("RegDate", regDate);
        m.put("MyCardName", cardName);
        return m;
    }

    static Object wordList(Backend.Request req) {
        String memNo = req.get("MemNo");
        List<Map<String, Object>> rows = new ArrayList<>();
        if (req.get("McNo").isEmpty()) {
            List<Words.MyWord> list = Words.searched(memNo);
            if (req.getInt("Sort", 0) == 2) list.sort((a, b) -> Long.compare(a.FirstSeq, b.FirstSeq));
            for (Words.MyWord w : list) {
                String cardName = "";
                for (String mcNo : Words.cardsOf(w.Word)) {
                    Cards.Card c = Cards.get(mcNo);
                    if (c != null && c.McMemNo.equals(memNo)) cardName = c.MyCardName;
                }
                rows.add(entry(w.Word, memNo, memNo, w.RegDate, cardName));
            }
        } else {
            Cards.Card c = card(req);
            for (String w : Words.cardWords(c.McNo)) rows.add(entry(w, memNo, c.McMemNo, Words.cardRegDate(c.McNo, w), c.MyCardName));
            if (req.getInt("Sort", 0) == 0) java.util.Collections.reverse(rows);
        }
        if (req.getInt("Sort", 0) == 1) rows.sort((a, b) -> ((String) a.get("Word")).compareToIgnoreCase((String) b.get("Word")));
        return data(page(rows, req.getInt("Page", 1), PAGE_SIZE, PAGE_SIZE));
    }

    static Object download(Backend.Request req) {
        Cards.Card c = card(req);
        String to = req.get("MemEmail");
        if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new IllegalArgumentException("bad e-mail " + to);
        List<String> words = Words.cardWords(c.McNo);
        if (words.isEmpty()) return Backend.json("Ret", -1);
        StringBuilder body = new StringBuilder();
        for (String w : words) {
            Map<String, Object> e = entry(w, req.get("MemNo"), c.McMemNo, "", c.MyCardName);
            body.append(e.get("Word"));
            if (req.get("IsCheckPhonetic").equals("Y")) body.append("\t[").append(e.get("Phonetic")).append("]");
            if (req.get("IsCheckPhoneticKor").equals("Y")) body.append("\t").append(((String) e.get("PhoneticKor")).replace("|", ""));
            if (req.get("IsCheckMean").equals("Y")) body.append("\t").append(((String) e.get("Mean")).replace("||", ", "));
            if (req.get("IsCheckMemo").equals("Y")) body.append("\t").append(e.get("Memo"));
            body.append("\n");
        }
        Backend.MAILS.add(to + "|" + c.MyCardName + "|" + body);
        return Backend.json("Ret", 0);
    }

    static Object notifyList(Backend.Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Words.MyWord w : Words.all(member(req).MemNo)) {
            if (!w.IsNotify.equals("Y")) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("NfNo", String.valueOf(rows.size() + 1));
            m.put("Word", w.Word);
            m.put("NotifyDate", w.NotifyDate);
            m.put("NotifyCnt", "0");
            m.put("RegDate", w.RegDate);
            rows.add(m);
        }
        int size = req.getInt("PageSize", PAGE_SIZE);
        return data(page(rows, req.getInt("Page", 1), size, size));
    }

    /** Direction -2 first, 2 last, 1 the word after Word, -1 the one before; Ret -2 for an empty card, -1 for no such word. */
    static Object lockScreenWord(Backend.Request req) {
        Cards.Card c = Cards.get(req.get("McNo"));
        List<String> words = c == null ? new ArrayList<>() : Words.cardWords(c.McNo);
        if (words.isEmpty()) return Backend.json("Ret", -2);
        int at = -1;
        for (int i = 0; i < words.size(); i++) if (words.get(i).equalsIgnoreCase(req.get("Word"))) at = i;
        int dir = req.getInt("Direction", -2);
        int i = dir == -2 ? 0 : dir == 2 ? words.size() - 1 : at < 0 ? -1 : at + dir;
        if (i < 0 || i >= words.size()) return Backend.json("Ret", -1);
        Map<String, Object> m = entry(words.get(i), req.get("MemNo"), c.McMemNo, Words.cardRegDate(c.McNo, words.get(i)), c.MyCardName);
        m.put("Ret", 0);
        m.put("McNo", c.McNo);
        return m;
    }

    static Object rankList(Backend.Request req) {
        List<Data.Member> list = new ArrayList<>(Data.members.values());
        list.sort((a, b) -> b.Point - a.Point);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Data.Member m : list) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("MemNo", m.MemNo);
            r.put("MemNick", m.MemNick);
            r.put("Profile", m.Profile);
            r.put("Point", String.valueOf(m.Point));
            r.put("Level", m.Level);
            r.put("Rank", String.valueOf(Data.rank(m)));
            r.put("WinCnt", m.WinCnt);
            r.put("LoseCnt", m.LoseCnt);
            r.put("IsOnline", m.IsOnline);
            r.put("AllowBattle", m.AllowBattle);
            rows.add(r);
        }
        int size = req.getInt("PageSize", PAGE_SIZE);
        return data(page(rows, req.getInt("Page", 1), size, req.getInt("StartPageSize", size)));
    }
}
