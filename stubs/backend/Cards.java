// Part of the backend stand-in (see Backend): the members' word cards, their hearts and the members' card lists.
// The words in each card are kept by Words (addToCard, cardWords, removeFromCard).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Cards {
    /** One word card. hearts and lists map a member's MemNo to his MchNo / MclNo. */
    public static class Card {
        public String McNo, McMemNo, MyCardName = "", MyCardDescription = "", MyCardIsOpen = "Y";
        public long Seq;
        public final Map<String, String> hearts = new LinkedHashMap<>();
        public final Map<String, String> lists = new LinkedHashMap<>();
        /** When each member put the card in his list, for the list's order. */
        public final Map<String, Long> listSeq = new LinkedHashMap<>();
    }

    public static final Map<String, Card> cards = new LinkedHashMap<>();
    private static long seq;

    public static synchronized Card add(String memNo, String name, String description, String isOpen) {
        Card c = new Card();
        c.Seq = ++seq;
        c.McNo = String.valueOf(c.Seq);
        c.McMemNo = memNo;
        c.MyCardName = name;
        c.MyCardDescription = description;
        c.MyCardIsOpen = isOpen;
        cards.put(c.McNo, c);
        return c;
    }

    public static synchronized Card get(String mcNo) {
        return cards.get(mcNo);
    }

    /** Puts another member's card in memNo's list; false if it is his own or already there. */
    public static synchronized boolean follow(Card c, String memNo) {
        if (c.McMemNo.equals(memNo) || c.lists.containsKey(memNo)) return false;
        c.listSeq.put(memNo, ++seq);
        c.lists.put(memNo, String.valueOf(seq));
        return true;
    }

    /** Hearts the card for memNo if mchNo is empty, else takes that heart back. */
    public static synchronized void heart(Card c, String memNo, String mchNo) {
        if (mchNo.isEmpty()) {
            if (!c.hearts.containsKey(memNo)) c.hearts.put(memNo, String.valueOf(++seq));
        } else if (mchNo.equals(c.hearts.get(memNo))) {
            c.hearts.remove(memNo);
        }
    }

    /** The owner deletes the card; anyone else drops it from his list. */
    public static synchronized void delete(Card c, String memNo) {
        if (c.McMemNo.equals(memNo)) {
            cards.remove(c.McNo);
            for (String w : Words.cardWords(c.McNo)) Words.removeFromCard(c.McNo, w);
        } else {
            c.lists.remove(memNo);
            c.listSeq.remove(memNo);
        }
    }

    /** memNo's list: his own cards and those he put in it, the latest first. */
    public static synchronized List<Card> listOf(String memNo) {
        List<Card> list = new ArrayList<>();
        for (Card c : cards.values()) if (c.McMemNo.equals(memNo) || c.lists.containsKey(memNo)) list.add(c);
        list.sort((a, b) -> Long.compare(b.listSeq.getOrDefault(memNo, b.Seq), a.listSeq.getOrDefault(memNo, a.Seq)));
        return list;
    }

    /** The open cards of all members: SHARE the newest first, RECMD the most hearted first. */
    public static synchronized List<Card> open(String kind) {
        List<Card> list = new ArrayList<>();
        for (Card c : cards.values()) if (c.MyCardIsOpen.equals("Y")) list.add(c);
        list.sort((a, b) -> Long.compare(b.Seq, a.Seq));
        if (kind.equalsIgnoreCase("RECMD")) {
            list.sort((a, b) -> b.hearts.size() != a.hearts.size() ? b.hearts.size() - a.hearts.size() : b.lists.size() - a.lists.size());
        }
        return list;
    }
}
