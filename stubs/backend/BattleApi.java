// Part of the backend stand-in (see Backend): word battles (MyBattle pages) and Member/MemberOnlineList.asp.
// Each member keeps at most one battle; a challenge records the push FCM would bring the opponent.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BattleApi {
    public static final int QUESTIONS = 10, PAGE = 10;

    /** A member's battle ("battle note"), reused for each match he asks for. */
    public static class Battle {
        public String BtNo, MemNo, OppNo = "", Status = "", IsPlay = "N";
        public int Difficulty, Winner = -1, Round, MemNumber = 1, OppNumber = 1, MemCorrect, OppCorrect;
    }

    /** The battles by their owner's MemNo. */
    public static final Map<String, Battle> battles = new LinkedHashMap<>();
    /** The pushes FCM would deliver, by the receiving member's MemNo: title, message, kind, extra. */
    public static final Map<String, List<Map<String, String>>> PUSHES = new HashMap<>();
    /** Head-to-head wins: "winner:loser" -> count. */
    public static final Map<String, Integer> wins = new HashMap<>();
    private static int nextBtNo = 1;

    static Battle byNo(String btNo) {
        for (Battle b : battles.values()) if (b.BtNo.equals(btNo)) return b;
        return null;
    }

    static Battle need(String btNo) {
        Battle b = byNo(btNo);
        if (b == null) throw new IllegalArgumentException("no battle " + btNo);
        return b;
    }

    static String nick(String memNo) {
        Data.Member m = Data.members.get(memNo);
        return m == null ? "" : m.MemNick;
    }

    /** Question n of the battle's current match: the same for both players. */
    public static JsonObject question(Battle b, int n) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < Data.words.size(); i++) order.add(i);
        long seed = Long.parseLong(b.BtNo) * 7919L + b.Round * 31L + b.Difficulty;
        Collections.shuffle(order, new Random(seed));
        JsonObject w = Data.words.get(order.get((n - 1) % order.size()));
        Random r = new Random(seed * 13L + n);
        return QuizApi.question(w, r.nextBoolean() ? "A" : "B", r);
    }

    /** Decides the match once: more right answers win, then more answered; a full tie is a draw (Winner 0). */
    static void score(Battle b) {
        if (b.Winner != -1 || b.OppNo.isEmpty()) return;
        int c = Integer.compare(b.MemCorrect, b.OppCorrect);
        if (c == 0) c = Integer.compare(b.MemNumber, b.OppNumber);
        if (c == 0) {
            b.Winner = 0;
            return;
        }
        Data.Member win = Data.member(c > 0 ? b.MemNo : b.OppNo), lose = Data.member(c > 0 ? b.OppNo : b.MemNo);
        b.Winner = Integer.parseInt(win.MemNo);
        win.WinCnt++;
        lose.LoseCnt++;
        QuizApi.addPoint(win, 30);
        QuizApi.addPoint(lose, 5);
        wins.merge(win.MemNo + ":" + lose.MemNo, 1, Integer::sum);
    }

    public static void register() {
        Backend.route("member/memberonlinelist.asp", req -> {
            List<JsonObject> rows = new ArrayList<>();
            List<Data.Member> all = new ArrayList<>(Data.members.values());
            Collections.reverse(all); // the newest members first
            int no = all.size() + 1;
            for (Data.Member m : all) {
                no--;
                if (m.MemNo.equals(req.get("MemNo")) || !m.IsOnline.equals("Y") || !m.AllowBattle.equals("Y")) continue;
                rows.add(Backend.json("MoNo", String.valueOf(no), "MemNo", m.MemNo, "MemNick", m.MemNick,
                        "Profile", m.Profile, "Level", m.Level, "WinCnt", m.WinCnt, "LoseCnt", m.LoseCnt));
            }
            int from = Math.min(rows.size(), (Math.max(req.getInt("Page", 1), 1) - 1) * PAGE);
            return Backend.json("Data", rows.subList(from, Math.min(rows.size(), from + PAGE)));
        });
        Backend.route("mybattle/mybattlebring.asp", req -> {
            Battle b = battles.get(req.get("MemNo"));
            return Backend.json("Ret", b == null ? -1 : 0, "BtNo", b == null ? "" : b.BtNo);
        });
        Backend.route("mybattle/mybattleinsert.asp", req -> {
            Battle b = battles.get(req.get("MemNo"));
            if (b != null) return Backend.json("Ret", 1, "BtNo", b.BtNo);
            int d = req.getInt("Difficulty", 0);
            if (d < 1 || d > 3) throw new IllegalArgumentException("difficulty " + d);
            b = new Battle();
            b.BtNo = String.valueOf(nextBtNo++);
            b.MemNo = Data.member(req.get("MemNo")).MemNo;
            b.Difficulty = d;
            battles.put(b.MemNo, b);
            return Backend.json("Ret", 0, "BtNo", b.BtNo);
        });
        Backend.route("mybattle/mybattledelete.asp", req -> {
            Battle b = battles.get(req.get("MemNo"));
            if (b != null && b.BtNo.equals(req.get("BtNo"))) battles.remove(b.MemNo);
            return Backend.json("Ret", 0);
        });
        // The challenger (IsOpp=N) starts a new match and the push goes to the opponent; the
        // opponent (IsOpp=Y), once he has allowed it, puts both players in.
        Backend.route("mybattle/mybattlerequest.asp", req -> {
            Battle b = need(req.get("BtNo"));
            if (req.get("IsOpp").equals("Y")) {
                if (b.Status.equals("accepted") && b.OppNo.equals(req.get("OppNo"))) b.IsPlay = "Y";
                return Backend.json("Ret", 0);
            }
            b.OppNo = Data.member(req.get("OppNo")).MemNo;
            b.Status = "pending";
            b.IsPlay = "N";
            b.Winner = -1;
            b.Round++;
            b.MemNumber = b.OppNumber = 1;
            b.MemCorrect = b.OppCorrect = 0;
            Map<String, String> push = new LinkedHashMap<>();
            push.put("title", "배틀요청");
            push.put("message", nick(b.MemNo) + "님이 배틀을 요청했습니다");
            push.put("kind", "BATTLE");
            push.put("extra", Backend.json("BtNo", b.BtNo, "MemNo", b.MemNo, "OppNo", b.OppNo).toString());
            PUSHES.computeIfAbsent(b.OppNo, k -> new ArrayList<>()).add(push);
            return Backend.json("Ret", 0);
        });
        Backend.route("mybattle/mybattleinfo.asp", req -> {
            Battle b = byNo(req.get("BtNo"));
            if (b == null) return "";
            return Backend.json("MemNo", b.MemNo, "OppNo", b.OppNo, "IsPlay", b.IsPlay, "Winner", b.Winner,
                    "MemNumber", String.valueOf(Math.min(b.MemNumber, QUESTIONS)),
                    "OppNumber", String.valueOf(Math.min(b.OppNumber, QUESTIONS)));
        });
        Backend.route("mybattle/mybattlenowait.asp", req -> {
            Battle b = byNo(req.get("BtNo"));
            if (b != null && b.IsPlay.equals("N")) b.Status = "cancelled";
            return Backend.json("Ret", 0);
        });
        Backend.route("mybattle/mybattleallow.asp", req -> {
            Battle b = byNo(req.get("BtNo"));
            if (b == null || !b.Status.equals("pending") || !b.OppNo.equals(req.get("OppNo"))) return Backend.json("Ret", -1);
            b.Status = "accepted";
            return Backend.json("Ret", 0);
        });
        Backend.route("mybattle/mybattlereject.asp", req -> {
            Battle b = byNo(req.get("BtNo"));
            if (b != null && b.Status.equals("pending") && b.OppNo.equals(req.get("OppNo"))) b.Status = "rejected";
            return Backend.json("Ret", 0);
        });
        Backend.route("mybattle/mybattleuser.asp", req -> {
            Battle b = need(req.get("BtNo"));
            Data.Member m = Data.member(b.MemNo), o = Data.members.getOrDefault(b.OppNo, new Data.Member());
            return Backend.json("MemNo", m.MemNo, "OppNo", b.OppNo, "MemNick", m.MemNick, "OppNick", o.MemNick,
                    "Profile", m.Profile, "OppProfile", o.Profile,
                    "MemNumber", String.valueOf(Math.min(b.MemNumber, QUESTIONS)),
                    "OppNumber", String.valueOf(Math.min(b.OppNumber, QUESTIONS)),
                    "MemWinCnt", wins.getOrDefault(m.MemNo + ":" + b.OppNo, 0),
                    "OppWinCnt", wins.getOrDefault(b.OppNo + ":" + m.MemNo, 0),
                    "Winner", String.valueOf(b.Winner), "Point", String.valueOf(m.Point), "OppPoint", String.valueOf(o.Point),
                    "MemLevel", m.Level, "OppLevel", o.Level);
        });
        Backend.route("mybattle/mybattlequizview.asp", req -> question(need(req.get("BtNo")), req.getInt("Number", 1)));
        // No number comes with an answer: the side's own count moves on.
        Backend.route("mybattle/mybattleupdate.asp", req -> {
            Battle b = need(req.get("BtNo"));
            if (b.Winner == -1 && b.IsPlay.equals("Y")) {
                boolean opp = req.get("IsOpp").equals("Y"), ok = req.get("IsCorrect").equals("Y");
                if (opp && b.OppNumber <= QUESTIONS) {
                    b.OppNumber++;
                    if (ok) b.OppCorrect++;
                } else if (!opp && b.MemNumber <= QUESTIONS) {
                    b.MemNumber++;
                    if (ok) b.MemCorrect++;
                }
            }
            return Backend.json("Ret", 0);
        });
        Backend.route("mybattle/mybattlescoring.asp", req -> {
            Battle b = need(req.get("BtNo"));
            score(b);
            return Backend.json("Winner", b.Winner);
        });
    }
}
