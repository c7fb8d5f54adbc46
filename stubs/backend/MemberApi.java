// Stand-in for the backend's member, settings, candy, billing, version, invite/short-link and feedback pages.
package backend;

import backend.Data.Member;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

public class MemberApi {
    /** The newest app version the store offers (Version.asp); "" while none is published. */
    public static String version = System.getProperty("backend.version", "");
    /** Stored profile photos by file name. */
    public static final Map<String, byte[]> PHOTOS = new HashMap<>();
    /** Feedback messages: "email|memNo|content". */
    public static final List<String> ASKS = new ArrayList<>();
    /** Purchases: "memNo|productId|orderId|token". */
    public static final List<String> BILLINGS = new ArrayList<>();
    /** Candy changes: "memNo|delta|title". */
    public static final List<String> CANDY_LOG = new ArrayList<>();
    /** Invite codes to the inviting member; short link codes to the long links they stand for. */
    public static final Map<String, String> INVITES = new HashMap<>(), LINKS = new HashMap<>();
    private static final Random RANDOM = new Random();

    public static void register() {
        Backend.route("member/login.asp", req -> {
            Member m = byEmail(req.get("MemEmail"));
            if (m == null) return Backend.json("Error", 1);
            if (!m.MemPwd.equals(req.get("MemPwd"))) return Backend.json("Error", 2);
            if (!req.get("Token").isEmpty()) m.Token = req.get("Token");
            return profile(m);
        });
        Backend.route("member/signup.asp", req -> {
            String email = req.get("MemEmail"), nick = req.get("MemNick");
            if (byEmail(email) != null) return Backend.json("Error", 1);
            if (email.isEmpty() || req.get("MemPwd").isEmpty() || nick.isEmpty()) return Backend.json("Error", 2);
            Member m = create("", "", email, nick, req.get("Token"));
            m.MemPwd = req.get("MemPwd");
            return profile(m);
        });
        Backend.route("member/login_sns_exist.asp", req ->
                Backend.json("Exist", bySns(req.get("Ref"), req.get("SnsId")) != null ? "Y" : "N"));
        Backend.route("member/login_sns.asp", req -> {
            if (req.get("SnsId").isEmpty()) return Backend.json("Error", 1);
            Member m = bySns(req.get("Ref"), req.get("SnsId"));
            if (m == null) m = create(req.get("Ref"), req.get("SnsId"), req.get("MemEmail"), req.get("MemNick"), "");
            if (!req.get("Token").isEmpty()) m.Token = req.get("Token");
            return profile(m);
        });
        Backend.route("member/findpwd.asp", req -> {
            Member m = byEmail(req.get("MemEmail"));
            if (m == null || m.MemPwd.isEmpty()) return Backend.json("Ret", -1);
            Backend.MAILS.add(m.MemEmail + "|비밀번호 안내|" + m.MemNick + "님의 비밀번호는 " + m.MemPwd + " 입니다.");
            return Backend.json("Ret", 0);
        });
        Backend.route("member/memberinfo.asp", req -> {
            Member m = Data.members.get(req.get("MemNo"));
            return m == null ? Backend.json("Error", 1) : profile(m);
        });
        Backend.route("member/memberupdate.asp", req -> {
            Map<String, String> form = new HashMap<>();
            byte[] photo = multipart(req.body, form);
            Member m = Data.member(form.containsKey("MemNo") ? form.get("MemNo") : req.get("MemNo"));
            if (photo != null && photo.length > 0) {
                m.Profile = m.MemNo + "_" + System.currentTimeMillis() + form.get("filename").replaceAll("^.*?(\\.\\w+)?$", "$1").toLowerCase();
                PHOTOS.put(m.Profile, photo);
            }
            if (form.containsKey("MemNick") && !form.get("MemNick").isEmpty()) m.MemNick = URLDecoder.decode(form.get("MemNick"), "UTF-8");
            return Backend.json("Ret", 0);
        });
        Backend.route("member/profile/", req -> {
            byte[] photo = PHOTOS.get(req.path.substring("member/profile/".length()));
            if (photo == null) throw new IllegalArgumentException("no photo " + req.path);
            return photo;
        });
        Backend.route("member/memberallowbattleupdate.asp", req -> {
            Data.member(req.get("MemNo")).AllowBattle = yn(req.get("AllowBattle"));
            return Backend.json("Ret", 0);
        });
        Backend.route("member/membernotifyupdate.asp", req -> {
            Member m = Data.member(req.get("MemNo"));
            if (req.params.containsKey("IsNotify")) m.IsNotify = yn(req.get("IsNotify"));
            if (req.params.containsKey("IsAutoCheck")) m.IsAutoCheck = yn(req.get("IsAutoCheck"));
            if (req.params.containsKey("Notify1")) m.Notify1 = yn(req.get("Notify1"));
            if (req.params.containsKey("Notify2")) m.Notify2 = yn(req.get("Notify2"));
            if (req.params.containsKey("Notify3")) m.Notify3 = yn(req.get("Notify3"));
            if (req.params.containsKey("Notify4")) m.Notify4 = yn(req.get("Notify4"));
            return Backend.json("Ret", 0);
        });
        Backend.route("member/memberonlineupdate.asp", req -> {
            Data.member(req.get("MemNo")).IsOnline = yn(req.get("IsOnline"));
            return Backend.json("Ret", 0);
        });
        Backend.route("member/membertokenupdate.asp", req -> {
            Data.member(req.get("MemNo")).Token = req.get("Token");
            return Backend.json("Ret", 0);
        });
        Backend.route("member/restore.asp", req -> {
            Member m = Data.member(req.get("MemNo"));
            for (Member from : Data.members.values()) {
                if (from != m && from.SerialNo.equalsIgnoreCase(req.get("SerialNo")) && !req.get("SerialNo").isEmpty()) {
                    synchronized (Cards.class) {
                        for (Cards.Card c : Cards.cards.values()) if (c.McMemNo.equals(from.MemNo)) c.McMemNo = m.MemNo;
                    }
                    return Backend.json("Ret", 0);
                }
            }
            return Backend.json("Ret", -1);
        });
        Backend.route("member/agreement.asp", req -> page("회원가입 약관",
                "<p>아하영어 이용약관과 개인정보 수집 및 이용에 동의합니다.</p>"
                        + "<button onclick=\"window.android.callback()\">동의합니다</button>"));
        Backend.route("member/withdraw.asp", req -> {
            Member m = Data.member(req.get("MemNo"));
            if (!"Y".equals(req.get("Confirm"))) {
                return page("회원탈퇴", "<p>" + m.MemNick + "님, 탈퇴하면 단어장과 기록이 모두 지워집니다.</p>"
                        + "<button onclick=\"location.href='Withdraw.asp?MemNo=" + m.MemNo + "&Confirm=Y'\">탈퇴하기</button>");
            }
            Data.members.remove(m.MemNo);
            return page("회원탈퇴", "<p>탈퇴되었습니다.</p><script>window.android.callback();</script>");
        });
        Backend.route("member/ask.asp", req -> {
            if (req.get("MemEmail").isEmpty() || req.get("Content").isEmpty()) return Backend.json("Ret", -1);
            ASKS.add(req.get("MemEmail") + "|" + req.get("MemNo") + "|" + req.get("Content"));
            return Backend.json("Ret", 0);
        });
        Backend.route("version.asp", req -> version);
        Backend.route("member/membercandyview.asp", req -> Backend.json("Candy", Data.member(req.get("MemNo")).Candy));
        Backend.route("member/membercandyupdate.asp", req -> {
            Member m = Data.member(req.get("MemNo"));
            int delta = Integer.parseInt(req.get("Candy").trim());
            if (m.Candy + delta < 0) return Backend.json("Ret", -1);
            m.Candy += delta;
            CANDY_LOG.add(m.MemNo + "|" + delta + "|" + req.get("Title"));
            return Backend.json("Ret", 0, "Candy", m.Candy);
        });
        Backend.route("billing/billinginsert.asp", req -> {
            Member m = Data.member(req.get("MemNo"));
            for (String b : BILLINGS) if (b.split("\\|")[2].equals(req.get("OrderId"))) return Backend.json("Ret", -1);
            BILLINGS.add(m.MemNo + "|" + req.get("ProductId") + "|" + req.get("OrderId") + "|" + req.get("PurchaseToken"));
            if ("billing_remove_ad".equals(req.get("ProductId"))) m.BillingRemoveAd = "Y";
            return Backend.json("Ret", 0);
        });
        Backend.route("member/memberinviteinsert.asp", req -> {
            Member m = Data.member(req.get("MemNo"));
            String i = code(INVITES::containsKey);
            INVITES.put(i, m.MemNo);
            return Backend.json("i", i);
        });
        Backend.route("deeplink/shortlinkins.asp", req -> {
            if (!INVITES.containsKey(req.get("i"))) throw new IllegalArgumentException("unknown invite " + req.get("i"));
            return Backend.json("shortLink", shortLink("https://www.wordapp.example/invite?i=" + req.get("i")));
        });
        Backend.route("deeplink/shortlinksharemycard.asp", req -> {
            Member m = Data.member(req.get("MemNo"));
            if (req.get("McNo").isEmpty()) throw new IllegalArgumentException("no McNo");
            return Backend.json("shortLink", shortLink("https://www.wordapp.example/sharemycard?McNo=" + req.get("McNo") + "&MemNo=" + m.MemNo));
        });
    }

    /** The UserProfile JSON the app reads: strings never null, Level 1..8, Point and Rank numeric strings. */
    public static Map<String, Object> profile(Member m) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("Error", 0);
        p.put("MemNo", m.MemNo);
        p.put("MemNick", m.MemNick);
        p.put("MemEmail", m.MemEmail);
        p.put("SnsId", m.SnsId);
        p.put("Profile", m.Profile);
        p.put("Point", String.valueOf(m.Point));
        p.put("Level", Math.max(1, Math.min(8, m.Level)));
        p.put("WinCnt", m.WinCnt);
        p.put("LoseCnt", m.LoseCnt);
        p.put("BillingRemoveAd", m.BillingRemoveAd);
        p.put("Ref", m.Ref);
        p.put("IsNotify", m.IsNotify);
        p.put("Notify1", m.Notify1);
        p.put("Notify2", m.Notify2);
        p.put("Notify3", m.Notify3);
        p.put("Notify4", m.Notify4);
        p.put("IsAutoCheck", m.IsAutoCheck);
        p.put("Candy", m.Candy);
        p.put("Rank", String.valueOf(Data.rank(m)));
        p.put("IsOnline", m.IsOnline);
        p.put("AllowBattle", m.AllowBattle);
        return p;
    }

    private static Member create(String ref, String snsId, String email, String nick, String token) {
        Member m = Data.newMember();
        m.Ref = ref;
        m.SnsId = snsId;
        m.MemEmail = email;
        m.MemNick = nick;
        m.Token = token;
        m.SerialNo = code(c -> Data.members.values().stream().anyMatch(o -> c.equals(o.SerialNo)));
        return m;
    }

    private static Member byEmail(String email) {
        for (Member m : Data.members.values()) if (!email.isEmpty() && m.MemEmail.equalsIgnoreCase(email)) return m;
        return null;
    }

    private static Member bySns(String ref, String snsId) {
        for (Member m : Data.members.values()) if (m.Ref.equalsIgnoreCase(ref) && m.SnsId.equals(snsId) && !snsId.isEmpty()) return m;
        return null;
    }

    private static String yn(String v) {
        if (!"Y".equals(v) && !"N".equals(v)) throw new IllegalArgumentException("Y or N: " + v);
        return v;
    }

    /** A new 6-letter code for which used answers false. */
    private static String code(Predicate<String> used) {
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
            if (!used.test(sb.toString())) return sb.toString();
        }
    }

    private static String shortLink(String longLink) {
        String c = code(k -> LINKS.containsKey(k.toLowerCase())).toLowerCase();
        LINKS.put(c, longLink);
        return "https://link.wordapp.example/" + c;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    /** Reads a multipart/form-data body: text parts into form, the file part's name into form "filename"; returns its bytes. */
    private static byte[] multipart(byte[] body, Map<String, String> form) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int eol = s.indexOf("\r\n");
        if (!s.startsWith("--") || eol < 0) throw new IllegalArgumentException("not multipart");
        String boundary = s.substring(0, eol);
        byte[] file = null;
        for (String part : s.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) continue;
            java.util.regex.Matcher fileName = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fileName.find()) {
                form.put("filename", fileName.group(1));
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

}
