// Stand-in for the backend's dictionary pages (search/wordlist.asp, search/word.asp, the word images, the words'
// sounds at mp3/us|uk/<PronUs|PronUk>: a placeholder tone, other names answer 404) and the MyWord
// pages that store a member's memo, reminder and cards for a word.
// search/word.asp with "word" alone answers {Type, ResultCount, Similar, Data}: "List" when the word has several
// entries (spelt in other cases), Data those entries (DicListFragment), Similar the near-miss words,
// comma-separated (DicSimilarFragment). With memno/IsSearch it answers {Data: [the entry]} with the member's
// Memo and IsNotify, and IsSearch=Y records the search.
package backend;

import static backend.Data.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class DictionaryApi {
    public static void register() {
        Backend.route("search/wordlist.asp", req -> {
            String k = req.get("keyword").trim().toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject w : Data.words) {
                if (found.size() < 10 && !k.isEmpty() && (s(w, "Word").toLowerCase().startsWith(k)
                        || s(w, "PhoneticKor").replace("|", "").startsWith(k) || s(w, "MeanSimple").contains(k))) found.add(w);
            }
            return Backend.json("ResultCount", found.size(), "Data", found);
        });
        Backend.route("search/word.asp", req -> {
            String word = req.get("word").trim();
            if (!req.params.containsKey("memno") && !req.params.containsKey("IsSearch")) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject w : Data.words) if (s(w, "Word").equalsIgnoreCase(word)) found.add(w);
                return Backend.json("Type", found.size() > 1 ? "List" : "View", "ResultCount", found.size(),
                        "Similar", found.isEmpty() ? String.join(",", similar(word)) : "", "Data", found);
            }
            String memNo = req.get("memno");
            JsonObject entry = entry(word);
            JsonArray data = new JsonArray();
            if (entry != null) {
                entry = entry.deepCopy();
                if (!memNo.isEmpty() && req.get("IsSearch").equals("Y")) Words.search(memNo, s(entry, "Word"));
                Words.MyWord my = Words.get(memNo, s(entry, "Word"));
                entry.addProperty("Memo", my == null ? "" : my.Memo);
                entry.addProperty("IsNotify", my == null ? "N" : my.IsNotify);
                data.add(entry);
            }
            return Backend.json("Data", data);
        });
        Backend.route("image/", req -> {
            String[] part = req.path.split("/");
            for (JsonObject w : Data.words) {
                if (part.length != 3 || w.get("ImageData") == null || !s(w, "Word").toLowerCase().startsWith(part[1])) continue;
                for (JsonElement i : w.getAsJsonArray("ImageData")) {
                    if (s(i.getAsJsonObject(), "Image").equalsIgnoreCase(part[2])) return png(part[2].hashCode());
                }
            }
            throw new IllegalArgumentException("no image " + req.path);
        });
        Backend.route("mp3/", req -> {
            String[] part = req.path.split("/");
            for (JsonObject w : Data.words) {
                if (part.length == 3 && part[1].matches("us|uk")
                        && s(w, part[1].equals("us") ? "PronUs" : "PronUk").equalsIgnoreCase(part[2])) return tone();
            }
            throw new FileNotFoundException("no sound " + req.path);
        });
        Backend.route("myword/mywordmemoinsert.asp", req -> {
            Words.of(member(req.get("memno")), word(req.get("word"))).Memo = req.get("memo");
            return Backend.json("Ret", 0);
        });
        Backend.route("myword/mywordmemodelete.asp", req -> {
            Words.of(member(req.get("memno")), word(req.get("word"))).Memo = "";
            return Backend.json("Ret", 0);
        });
        Backend.route("myword/mywordnotifyupdate.asp", req -> {
            Words.MyWord my = Words.of(member(req.get("MemNo")), word(req.get("Word")));
            my.IsNotify = req.get("IsNotify").equals("Y") ? "Y" : "N";
            my.NotifyDate = my.IsNotify.equals("Y") ? Words.today() : "";
            return Backend.json("Ret", 0);
        });
        Backend.route("myword/mywordtomycard.asp", req -> {
            Cards.Card c = Cards.get(req.get("McNo"));
            if (c == null || !c.McMemNo.equals(member(req.get("MemNo")))) throw new IllegalArgumentException("not your card");
            return Backend.json("Error", Words.addToCard(c.McNo, word(req.get("Word"))) ? "-1" : "1");
        });
    }

    /** The entry of the word as spelt, else the first one spelt in another case; null if none. */
    static JsonObject entry(String word) {
        JsonObject any = null;
        for (JsonObject w : Data.words) {
            if (s(w, "Word").equals(word)) return w;
            if (any == null && s(w, "Word").equalsIgnoreCase(word)) any = w;
        }
        return any;
    }

    /** Up to 5 dictionary words at most 2 edits from the word, the nearest first. */
    static List<String> similar(String word) {
        List<String> list = new ArrayList<>();
        String low = word.toLowerCase();
        for (int d = 1; d <= 2; d++) {
            for (JsonObject w : Data.words) {
                if (list.size() < 5 && distance(low, s(w, "Word").toLowerCase()) == d) list.add(s(w, "Word"));
            }
        }
        return list;
    }

    static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            }
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }

    static String member(String memNo) {
        return Data.member(memNo).MemNo;
    }

    static String word(String word) {
        JsonObject w = entry(word.trim());
        if (w == null) throw new IllegalArgumentException("no word " + word);
        return s(w, "Word");
    }

    /** A 0.3 s, 440 Hz tone as a WAV file: the placeholder for every word's sound. */
    static byte[] tone() throws Exception {
        byte[] pcm = new byte[4800];
        for (int i = 0; i < pcm.length / 2; i++) {
            short v = (short) (Math.sin(2 * Math.PI * 440 * i / 8000) * 8000);
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 16, 1, true, false), pcm.length / 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(in, AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    /** A 64x64 PNG of one colour. */
    static byte[] png(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(rgb & 0xFFFFFF));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
