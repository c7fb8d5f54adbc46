// Part of the backend stand-in (see Backend): what each member stored about words, and the words put in cards.
// API (for CardApi and the others):
//   Words.get(memNo, word)         -> MyWord or null        (the member's state of a word: Memo, IsNotify, NotifyDate, RegDate)
//   Words.of(memNo, word)          -> MyWord, made if absent
//   Words.search(memNo, word)      records a search (search/word.asp IsSearch=Y): Searched=true, RegDate=today, Seq renewed
//   Words.searched(memNo)          -> the searched words, newest search first
//   Words.unsearch(memNo, word)    -> true if it was among the searched words (MyWordDelete.asp without McNo)
//   Words.addToCard(mcNo, word)    -> true if added, false if already there
//   Words.cardWords(mcNo)          -> the card's words in the order they were added
//   Words.removeFromCard(mcNo, w)  -> true if removed
//   Words.cardsOf(word)            -> the McNo of every card holding the word
//   Words.cardRegDate(mcNo, word)  -> the day the word was put in the card
//   Words.all(memNo)               -> every word the member has state for, in the order first stored
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Words {
    /** A member's state of one word. */
    public static class MyWord {
        public String Word, Memo = "", IsNotify = "N", NotifyDate = "", RegDate = "";
        public boolean Searched;
        /** First and latest search order, for the registration-order and newest-first sorts. */
        public long FirstSeq, Seq;
    }

    private static final Map<String, Map<String, MyWord>> members = new LinkedHashMap<>();
    private static final Map<String, List<String>> cards = new LinkedHashMap<>();
    private static final Map<String, String> cardDates = new LinkedHashMap<>();
    private static long seq;

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static synchronized MyWord get(String memNo, String word) {
        Map<String, MyWord> m = members.get(memNo);
        return m == null ? null : m.get(word.toLowerCase());
    }

    public static synchronized MyWord of(String memNo, String word) {
        MyWord w = members.computeIfAbsent(memNo, k -> new LinkedHashMap<>()).get(word.toLowerCase());
        if (w == null) {
            w = new MyWord();
            w.Word = word;
            members.get(memNo).put(word.toLowerCase(), w);
        }
        return w;
    }

    public static synchronized void search(String memNo, String word) {
        MyWord w = of(memNo, word);
        if (!w.Searched) w.FirstSeq = ++seq;
        w.Searched = true;
        w.Seq = ++seq;
        w.RegDate = today();
    }

    public static synchronized List<MyWord> searched(String memNo) {
        List<MyWord> list = new ArrayList<>();
        Map<String, MyWord> m = members.get(memNo);
        if (m != null) for (MyWord w : m.values()) if (w.Searched) list.add(w);
        list.sort((a, b) -> Long.compare(b.Seq, a.Seq));
        return list;
    }

    public static synchronized boolean unsearch(String memNo, String word) {
        MyWord w = get(memNo, word);
        if (w == null || !w.Searched) return false;
        w.Searched = false;
        return true;
    }

    public static synchronized boolean addToCard(String mcNo, String word) {
        List<String> list = cards.computeIfAbsent(mcNo, k -> new ArrayList<>());
        for (String w : list) if (w.equalsIgnoreCase(word)) return false;
        list.add(word);
        cardDates.put(mcNo + "|" + word.toLowerCase(), today());
        return true;
    }

    public static synchronized List<String> cardWords(String mcNo) {
        return new ArrayList<>(cards.getOrDefault(mcNo, new ArrayList<>()));
    }

    public static synchronized boolean removeFromCard(String mcNo, String word) {
        List<String> list = cards.get(mcNo);
        return list != null && list.removeIf(w -> w.equalsIgnoreCase(word));
    }

    public static synchronized List<MyWord> all(String memNo) {
        return new ArrayList<>(members.getOrDefault(memNo, new LinkedHashMap<>()).values());
    }

    public static synchronized String cardRegDate(String mcNo, String word) {
        return cardDates.getOrDefault(mcNo + "|" + word.toLowerCase(), "");
    }

    public static synchronized List<String> cardsOf(String word) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : cards.entrySet()) {
            for (String w : e.getValue()) if (w.equalsIgnoreCase(word)) list.add(e.getKey());
        }
        return list;
    }
}
