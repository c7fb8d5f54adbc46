// Part of the backend stand-in (see Backend): the quizzes (MyQuiz, MyCard and MySmart quiz pages).
// Questions are built from Data.words: four choices, one right; Kind A word -> meaning,
// B meaning -> word, C listen -> meaning (only for words with a US sound file).
package backend;

import static backend.Data.s;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class QuizApi {
    /** Levels per difficulty, and levels per page of the level map. */
    public static final int MAX_LEVEL = 20, ROOM = 10, SMART_SET = 5;

    /** A member's quiz state. */
    public static class Prog {
        public final int[] level = {1, 1, 1, 1};
        public final List<List<String>> wrong = new ArrayList<>(), xRows = new ArrayList<>();
        public final Map<String, List<String>> cardSets = new HashMap<>();
        public List<String> smart = new ArrayList<>();
        public final Map<Integer, String> smartAnswers = new HashMap<>();
        /** Misses per word, from card and smart quizzes: the most missed come first. */
        public final Map<String, Integer> misses = new LinkedHashMap<>();
        public int smartRound, smartScore = -1;

        Prog() {
            for (int i = 0; i < 4; i++) {
                wrong.add(new ArrayList<>());
                xRows.add(new ArrayList<>());
            }
        }
    }

    public static final Map<String, Prog> progs = new HashMap<>();
    /** Who passed each level, by "difficulty:level". */
    public static final Map<String, Set<String>> passed = new HashMap<>();

    public static Prog prog(String memNo) {
        return progs.computeIfAbsent(memNo, k -> new Prog());
    }

    /** Adds points; the member's grade (1..8) follows his points. */
    public static void addPoint(Data.Member m, int p) {
        m.Point += p;
        m.Level = Math.max(m.Level, Math.min(8, 1 + m.Point / 500));
    }

    /** The question for one word: kind A, B or C, choices placed by r. */
    public static JsonObject question(JsonObject w, String kind, Random r) {
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject o : Data.words) {
            boolean clash = s(o, "MeanSimple").equals(s(w, "MeanSimple")) || s(o, "Word").equalsIgnoreCase(s(w, "Word"));
            for (JsonObject x : others) clash |= s(o, "MeanSimple").equals(s(x, "MeanSimple"));
            if (!clash) others.add(o);
        }
        if (others.size() < 3) throw new IllegalStateException("too few words for four choices");
        Collections.shuffle(others, r);
        List<JsonObject> choices = new ArrayList<>(others.subList(0, 3));
        int answer = r.nextInt(4);
        choices.add(answer, w);
        String key = kind.equals("B") ? "Word" : "MeanSimple";
        JsonObject q = Backend.json("Word", s(w, "Word"), "Kind", kind,
                "Question", kind.equals("B") ? s(w, "MeanSimple") : s(w, "Word"), "Answer", String.valueOf(answer + 1));
        for (int i = 0; i < 4; i++) q.addProperty("No" + (i + 1), s(choices.get(i), key));
        for (String k : new String[]{"Phonetic", "PhoneticUk", "PhoneticKor", "MeanSimple", "PronUs", "PronUk"}) q.addProperty(k, s(w, k));
        return q;
    }

    /** A kind for the word: C only when it has a sound file. */
    static String kind(JsonObject w, Random r, boolean listen) {
        int n = r.nextInt(listen && !s(w, "PronUs").isEmpty() ? 3 : 2);
        return "ABC".substring(n, n + 1);
    }

    static JsonObject word(String word) {
        JsonObject w = DictionaryApi.entry(word);
        if (w == null) throw new IllegalArgumentException("no word " + word);
        return w;
    }

    /** A word's question in the member's own quizzes (wrong answers, cards, smart). */
    static JsonObject wordQuestion(String word, int number) {
        Random r = new Random(word.toLowerCase().hashCode() * 31L + number);
        JsonObject w = word(word);
        return question(w, kind(w, r, true), r);
    }

    /** The word of a level's question: five different words per level, fixed by difficulty and level. */
    public static String levelWord(int d, int level, int number) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < Data.words.size(); i++) order.add(i);
        Collections.shuffle(order, new Random(d * 1000L + level));
        return s(Data.words.get(order.get((number - 1) % order.size())), "Word");
    }

    public static JsonObject levelQuestion(int d, int level, int number) {
        Random r = new Random(d * 100000L + level * 100L + number);
        JsonObject w = word(levelWord(d, level, number));
        return question(w, kind(w, r, true), r);
    }

    static List<String> list(List<String> l, int number) {
        if (number < 1 || number > l.size()) throw new IllegalArgumentException("no question " + number);
        return l;
    }

    static void missed(Prog p, String word, boolean correct) {
        int n = p.misses.getOrDefault(word, 0) + (correct ? -1 : 1);
        if (n > 0) p.misses.put(word, n); else p.misses.remove(word);
    }

    /** Orders words the most missed first, keeping their order otherwise. */
    static List<String> byMisses(Prog p, List<String> words) {
        List<String> l = new ArrayList<>(words);
        l.sort((a, b) -> p.misses.getOrDefault(b, 0) - p.misses.getOrDefault(a, 0));
        return l;
    }

    public static void register() {
        Backend.route("myquiz/myquizmapview.asp", req -> {
            Prog p = prog(req.get("MemNo"));
            int d = req.getInt("Difficulty", 0), unlocked = p.level[d];
            int play = req.getInt("PlayLevel", -1);
            if (play < 1) play = unlocked;
            int page = (play - 1) / ROOM + 1, start = (page - 1) * ROOM + 1, end = Math.min(start + ROOM - 1, MAX_LEVEL);
            return Backend.json("RoomCnt", end - start + 1, "Page", page, "Level", unlocked, "PlayLevel", play,
                    "StartLevel", start, "EndLevel", end, "PrevLevel", start > 1 ? start - 1 : 0,
                    "NextLevel", end < MAX_LEVEL ? end + 1 : 0);
        });
        Backend.route("myquiz/myquizview.asp", req -> {
            int d = req.getInt("Difficulty", 0), unlocked = prog(req.get("MemNo")).level[d];
            int level = req.getInt("Level", unlocked);
            Set<String> who = passed.getOrDefault(d + ":" + level, Collections.emptySet());
            return Backend.json("Level", level, "UserLevel", unlocked, "Cnt", String.valueOf(who.size()));
        });
        Backend.route("myquiz/quizview.asp", req ->
                levelQuestion(req.getInt("Difficulty", 0), req.getInt("Level", 1), req.getInt("Number", 1)));
        Backend.route("myquiz/myquizlevelinit.asp", req -> {
            prog(req.get("MemNo")).level[req.getInt("Difficulty", 0)] = 1;
            return Backend.json("Ret", 0);
        });
        Backend.route("myquiz/myquizupdate.asp", req -> {
            Data.Member m = Data.member(req.get("MemNo"));
            Prog p = prog(m.MemNo);
            int d = req.getInt("Difficulty", 0), next = req.getInt("Level", 2), done = next - 1;
            p.level[d] = Math.max(p.level[d], Math.min(next, MAX_LEVEL));
            passed.computeIfAbsent(d + ":" + done, k -> new HashSet<>()).add(m.MemNo);
            addPoint(m, 10 * req.getInt("CorrectCnt", 0));
            return Backend.json("Ret", done >= MAX_LEVEL ? "Y" : "N", "Rank", String.valueOf(Data.rank(m)),
                    "MemNick", m.MemNick, "Profile", m.Profile, "Point", String.valueOf(m.Point), "Level", m.Level);
        });
        Backend.route("myquiz/myquizuncorrectinsert.asp", req -> {
            String memNo = req.get("MemNo");
            int d = req.getInt("Difficulty", 0), level = req.getInt("Level", 1);
            List<String> wrong = prog(memNo).wrong.get(d);
            for (String n : req.get("UnCorrectList").split(",")) {
                if (n.trim().isEmpty()) continue;
                String w = levelWord(d, level, Integer.parseInt(n.trim()));
                if (!wrong.contains(w)) wrong.add(w);
                if (req.get("IsNotify").equals("Y")) Words.of(memNo, w).IsNotify = "Y";
            }
            return Backend.json("Ret", wrong.size());
        });
        Backend.route("myquiz/myquizxmake.asp", req -> {
            Prog p = prog(req.get("MemNo"));
            int d = req.getInt("Difficulty", 0);
            p.xRows.set(d, new ArrayList<>(p.wrong.get(d)));
            return Backend.json("Ret", p.xRows.get(d).size());
        });
        Backend.route("myquiz/myquizxview2.asp", req -> {
            int row = req.getInt("Row", 1);
            return wordQuestion(list(prog(req.get("MemNo")).xRows.get(req.getInt("Difficulty", 0)), row).get(row - 1), row);
        });
        // A right answer takes the word off the wrong answers; a wrong one asks it again at the end.
        Backend.route("myquiz/myquizxupdate.asp", req -> {
            Prog p = prog(req.get("MemNo"));
            int d = req.getInt("Difficulty", 0), row = req.getInt("Row", 1);
            List<String> rows = list(p.xRows.get(d), row);
            if (req.get("IsCorrect").equals("Y")) p.wrong.get(d).remove(rows.get(row - 1));
            else rows.add(rows.get(row - 1));
            return Backend.json("Ret", row < rows.size() ? row + 1 : -1);
        });

        Backend.route("mycard/mycardquizmake.asp", req -> {
            Prog p = prog(req.get("MemNo"));
            List<String> set = byMisses(p, Words.cardWords(req.get("McNo")));
            p.cardSets.put(req.get("McNo"), set);
            return Backend.json("Ret", set.size());
        });
        Backend.route("mycard/mycardquizview.asp", req -> {
            int n = req.getInt("Number", 1);
            return wordQuestion(list(prog(req.get("MemNo")).cardSets.getOrDefault(req.get("McNo"), new ArrayList<>()), n).get(n - 1), n);
        });
        Backend.route("mycard/mycardquizupdate.asp", req -> {
            Prog p = prog(req.get("MemNo"));
            int n = req.getInt("Number", 1);
            List<String> set = list(p.cardSets.getOrDefault(req.get("McNo"), new ArrayList<>()), n);
            missed(p, set.get(n - 1), req.get("IsCorrect").equals("Y"));
            return Backend.json("Ret", n < set.size() ? n + 1 : -1);
        });

        // The smart set: the most missed words first, then the wrong answers, then words in a new order each round.
        Backend.route("mysmart/mysmartquizmake.asp", req -> {
            Prog p = prog(req.get("MemNo"));
            List<String> pool = new ArrayList<>(byMisses(p, new ArrayList<>(p.misses.keySet())));
            for (List<String> l : p.wrong) pool.addAll(l);
            List<String> rest = new ArrayList<>();
            for (JsonObject w : Data.words) rest.add(s(w, "Word"));
            Collections.shuffle(rest, new Random(req.get("MemNo").hashCode() * 31L + p.smartRound++));
            pool.addAll(rest);
            p.smart = new ArrayList<>();
            for (String w : pool) if (p.smart.size() < SMART_SET && !p.smart.contains(w)) p.smart.add(w);
            p.smartAnswers.clear();
            return Backend.json("Ret", p.smart.size());
        });
        Backend.route("mysmart/mysmartquizview.asp", req -> {
            int n = req.getInt("Number", 1);
            return wordQuestion(list(prog(req.get("MemNo")).smart, n).get(n - 1), n);
        });
        Backend.route("mysmart/mysmartquizupdate.asp", req -> {
            Prog p = prog(req.get("MemNo"));
            int n = req.getInt("Number", 1);
            list(p.smart, n);
            p.smartAnswers.put(n, req.get("IsCorrect"));
            return Backend.json("Ret", n < p.smart.size() ? n + 1 : -1);
        });
        // Scoring applies the round's answers to the misses; with IsNotify the missed words become reminder words.
        Backend.route("mysmart/mysmartquizscoring.asp", req -> {
            String memNo = req.get("MemNo");
            Prog p = prog(memNo);
            int score = 0;
            for (Map.Entry<Integer, String> e : p.smartAnswers.entrySet()) {
                String w = p.smart.get(e.getKey() - 1);
                boolean ok = e.getValue().equals("Y");
                if (ok) score++;
                missed(p, w, ok);
                if (!ok && req.get("IsNotify").equals("Y")) Words.of(memNo, w).IsNotify = "Y";
            }
            p.smartAnswers.clear();
            p.smartScore = score;
            return Backend.json("Ret", score);
        });
    }
}
