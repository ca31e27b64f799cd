// Part of the stand-in game server (see GameServer): sign-in, account, safety, notifications,
// economy, shop, missions and performance.
package host;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import host.GameServer.Account;
import host.GameServer.Club;
import host.GameServer.Fail;
import host.GameServer.Req;

import static host.GameServer.fail;
import static host.GameServer.o;
import static host.GameServer.str;

final class Accounts {
    static final long MINUTE = 60_000L;
    static final JSONObject[] DAILY = {
            o("day", 1, "gold", 500, "diamonds", 0), o("day", 2, "gold", 750, "diamonds", 0),
            o("day", 3, "gold", 1000, "diamonds", 0), o("day", 4, "gold", 1250, "diamonds", 0),
            o("day", 5, "gold", 1500, "diamonds", 1), o("day", 6, "gold", 2000, "diamonds", 0),
            o("day", 7, "gold", 2250, "diamonds", 0), o("day", 8, "gold", 2500, "diamonds", 1),
            o("day", 9, "gold", 2750, "diamonds", 0), o("day", 10, "gold", 3000, "diamonds", 3)};
    static final JSONObject[] VIP_TIERS = {
            o("id", "silver", "name", "Prata", "cost", 30, "days", 30, "dailyExtraGold", 200),
            o("id", "gold", "name", "Ouro", "cost", 60, "days", 30, "dailyExtraGold", 500),
            o("id", "diamond", "name", "Diamante", "cost", 120, "days", 30, "dailyExtraGold", 1000)};
    static final String[][] EXCLUSIVE = {
            {"vip_wink", "vip_cool", "vip_royal", "vip_ghost"},
            {"vip_wink", "vip_cool", "vip_royal", "vip_ghost", "vip_water", "vip_smoke", "vip_pumpkin", "vip_coconut"},
            {"vip_wink", "vip_cool", "vip_royal", "vip_ghost", "vip_water", "vip_smoke", "vip_pumpkin", "vip_coconut", "vip_pig", "vip_donkey", "vip_bat"}};
    static final JSONObject[] SHOP = {
            o("id", "rio_negro", "name", "Mesa Rio Negro", "description", "Mesa de madeira escura com o rio ao fundo.", "kind", "table", "price", 40),
            o("id", "manaus_sunset", "name", "Mesa Pôr do Sol", "description", "Mesa com o entardecer de Manaus.", "kind", "table", "price", 60),
            o("id", "banana", "name", "Bananas (10 usos)", "description", "Reação de banana para a mesa.", "kind", "reaction", "price", 40, "uses", 10),
            o("id", "confetti", "name", "Confete (10 usos)", "description", "Reação de confete para a mesa.", "kind", "reaction", "price", 25, "uses", 10)};
    static final JSONObject[] MISSIONS = {
            o("id", "daily-play", "title", "Jogue 3 mãos", "period", "daily", "goal", 3, "prestige", 10, "destination", "club", "counter", "play"),
            o("id", "daily-win", "title", "Vença 1 mão", "period", "daily", "goal", 1, "prestige", 15, "destination", "club", "counter", "win"),
            o("id", "daily-points", "title", "Jogue 1 mão numa mesa de pontos", "period", "daily", "goal", 1, "prestige", 10, "destination", "points", "counter", "points"),
            o("id", "weekly-win", "title", "Vença 10 mãos", "period", "weekly", "goal", 10, "prestige", 60, "destination", "club", "counter", "win"),
            o("id", "weekly-tournament", "title", "Jogue um torneio", "period", "weekly", "goal", 1, "prestige", 40, "destination", "tournament", "counter", "tournament")};

    final GameServer s;

    Accounts(GameServer server) {
        this.s = server;
    }

    void routes() {
        s.get("/auth/config", r -> o("googleAndroidNative", true));
        s.post("/auth/login/native", this::login);
        s.post("/auth/register/native", this::register);
        s.post("/auth/challenge/native", this::challengeAnswer);
        s.post("/auth/challenge/resend/native", this::challengeResend);
        s.post("/auth/challenge/cancel/native", r -> {
            s.challenges.remove(r.opt("challengeID"));
            return o();
        });
        s.post("/auth/forgot", this::forgot);
        s.post("/auth/google/begin", this::googleBegin);
        s.post("/auth/google/native", this::googleNative);
        s.post("/auth/logout", this::logout);
        s.post("/account/profile", this::profile);
        s.post("/account/link", this::linkCode);
        s.get("/account/security", this::security);
        s.post("/account/security/verify", r -> challenge(r.me(), "verify", "verify"));
        s.post("/account/security/setup", this::securitySetup);
        s.post("/account/security/enable", this::securityEnable);
        s.post("/account/security/disable", this::securityDisable);
        s.post("/account/delete", this::delete);
        s.get("/safety", this::safety);
        s.post("/safety/unblock", r -> {
            r.me().blocked.remove(r.s("memberID"));
            return o();
        });
        s.get("/notifications", this::notifications);
        s.post("/notifications/read", r -> {
            for (JSONObject item : r.me().notifications) item.put("read", true);
            return o();
        });
        s.post("/notifications/preferences", this::preferences);
        s.post("/notifications/device", this::device);
        s.post("/notifications/device/remove", r -> {
            s.devices.remove(r.s("installationID"));
            return o();
        });
        s.get("/economy", this::economy);
        s.post("/economy/daily", this::daily);
        s.post("/economy/vip", this::buyVip);
        s.get("/shop", this::shop);
        s.post("/shop/buy", this::shopBuy);
        s.post("/shop/equip", this::shopEquip);
        s.post("/shop/unequip", r -> {
            r.me().equippedTable = "";
            return o();
        });
        s.post("/shop/vip/redeem", this::redeem);
        s.get("/missions", this::missions);
        s.post("/missions/claim", this::claimMission);
        s.get("/performance", this::performance);
    }

    // ---------------------------------------------------------------- sign-in

    JSONObject session(Account a) {
        String token = s.hex(24);
        s.sessions.put(token, a.id);
        a.lastLoginAt = s.now();
        return o("token", token);
    }

    /** Auth reply: a code challenge while the e-mail is unconfirmed or two-step is on, else a token. */
    JSONObject authReply(Account a) {
        if (!a.emailVerified && s.emailCodeAtSignIn) return challenge(a, "verify", "login");
        if (a.twoFactor) return challenge(a, "authenticator", "login");
        return session(a);
    }

    JSONObject challenge(Account a, String kind, String purpose) {
        if (a.email == null) throw fail("Sua conta não tem e-mail.");
        String code;
        if ("verify".equals(kind)) {
            code = s.digits(6);
            s.issueCode(a.email, code, "e-mail code");
        } else {
            if (a.authCode == null) rotateAuthenticator(a);
            code = null;
        }
        String id = UUID.randomUUID().toString();
        s.challenges.put(id, o("accountID", a.id, "kind", kind, "purpose", purpose, "code", code, "expires", s.now() + 15 * MINUTE));
        return o("challengeID", id, "challengeKind", kind, "emailHint", emailHint(a.email));
    }

    static String emailHint(String email) {
        int at = email.indexOf('@');
        return at <= 1 ? email : email.charAt(0) + "***" + email.substring(at);
    }

    void rotateAuthenticator(Account a) {
        a.authCode = s.digits(6);
        s.issueCode(a.email, a.authCode, "authenticator code");
    }

    /** Checks a two-step code: the authenticator's current code (then rotated) or an unused recovery code. */
    boolean twoStepCode(Account a, String code) {
        if (code == null) return false;
        String typed = code.replace(" ", "").trim();
        if (typed.equals(a.authCode)) {
            rotateAuthenticator(a);
            return true;
        }
        return a.recoveryCodes.remove(typed.toUpperCase());
    }

    Object login(Req r) throws Exception {
        Account a = s.byEmail(r.s("email"));
        if (a == null || a.password == null || !a.password.equals(r.opt("password")))
            throw fail("E-mail ou senha incorretos.");
        return authReply(a);
    }

    Object register(Req r) throws Exception {
        String name = r.s("name"), email = r.s("email").toLowerCase(), password = r.opt("password");
        if (name.length() < 2 || name.length() > 28) throw fail("O nome precisa ter de 2 a 28 caracteres.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("Informe um e-mail válido.");
        if (password == null || password.length() < 10) throw fail("A senha precisa ter pelo menos 10 caracteres.");
        if (s.byEmail(email) != null) throw fail("Este e-mail já está cadastrado.");
        Account a = newAccount(name, email);
        a.password = password;
        return authReply(a);
    }

    Account newAccount(String name, String email) {
        Account a = new Account();
        a.id = s.newID("u");
        do a.playerID = s.digits(8); while (playerByID(a.playerID) != null);
        a.name = name;
        a.email = email;
        a.avatar = s.random.nextInt(4);
        a.diamonds = 20;
        s.history(a, "welcome", "diamonds", 20);
        s.accounts.put(a.id, a);
        return a;
    }

    Account playerByID(String playerID) {
        for (Account a : s.accounts.values()) if (playerID.equals(a.playerID)) return a;
        return null;
    }

    Object challengeAnswer(Req r) throws Exception {
        JSONObject c = s.challenges.get(r.s("challengeID"));
        if (c == null || c.optLong("expires") < s.now()) throw fail("Código expirado. Peça um novo código.");
        Account a = s.accounts.get(c.optString("accountID"));
        if (a == null) throw fail("Conta não encontrada.");
        String code = r.s("code");
        if ("verify".equals(c.optString("kind"))) {
            if (!code.trim().equals(c.optString("code"))) throw fail("Código incorreto.");
            s.challenges.remove(r.s("challengeID"));
            a.emailVerified = true;
            if ("verify".equals(c.optString("purpose"))) return GameServer.put(session(a), "verified", true);
            return a.twoFactor ? challenge(a, "authenticator", "login") : session(a);
        }
        if (!twoStepCode(a, code)) throw fail("Código incorreto.");
        s.challenges.remove(r.s("challengeID"));
        return session(a);
    }

    Object challengeResend(Req r) throws Exception {
        JSONObject c = s.challenges.remove(r.s("challengeID"));
        if (c == null) throw fail("Código expirado. Entre novamente.");
        Account a = s.accounts.get(c.optString("accountID"));
        if (a == null) throw fail("Conta não encontrada.");
        return challenge(a, c.optString("kind"), c.optString("purpose"));
    }

    Object forgot(Req r) throws Exception {
        Account a = s.byEmail(r.s("email"));
        if (a != null && a.password != null) {
            String code = s.digits(6);
            s.issueCode(a.email, code, "password reset code");
        }
        return o("message", "Se houver uma conta com este e-mail, enviamos as instruções para criar uma nova senha.");
    }

    Object googleBegin(Req r) throws Exception {
        String mode = r.s("mode");
        if (!"login".equals(mode) && !"link".equals(mode)) throw fail("Modo inválido.");
        if ("link".equals(mode)) r.me();
        String state = s.hex(16), nonce = s.hex(16);
        s.googleStates.put(state, o("mode", mode, "challenge", r.s("challenge"), "nonce", nonce,
                "userID", r.user == null ? null : r.user.id, "expires", s.now() + 10 * MINUTE));
        return o("state", state, "clientID", "domino-clube-stand-in.apps.googleusercontent.com", "nonce", nonce);
    }

    Object googleNative(Req r) throws Exception {
        JSONObject st = s.googleStates.remove(r.s("state"));
        if (st == null || st.optLong("expires") < s.now()) throw fail("O login com Google expirou. Tente novamente.");
        String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(r.s("verifier").getBytes(StandardCharsets.US_ASCII)));
        if (!expected.equals(st.optString("challenge"))) throw fail("Não foi possível confirmar o login com Google.");
        JSONObject token;
        try {
            String raw = r.s("idToken").replace("=", "");
            // A Google ID token is a JWT whose header, payload and signature are separated by
            // dots, but this stub decodes the whole token as one base64url JSON object. A real
            // token would therefore fail to decode here and end in "Token do Google inválido".
            token = new JSONObject(new String(Base64.getUrlDecoder().decode(raw), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | org.json.JSONException bad) {
            throw fail("Token do Google inválido.");
        }
        if (!st.optString("nonce").equals(token.optString("nonce")) || token.optString("sub").isEmpty())
            throw fail("Não foi possível confirmar o login com Google.");
        String sub = token.optString("sub"), email = str(token, "email");
        Account owner = null;
        for (Account a : s.accounts.values()) if (sub.equals(a.googleSub)) owner = a;
        if ("link".equals(st.optString("mode"))) {
            Account me = s.accounts.get(st.optString("userID"));
            if (me == null) throw new Fail(401, "Sessão expirada. Entre novamente.");
            if (owner != null && owner != me) throw fail("Esta conta Google já está ligada a outro jogador.");
            me.googleSub = sub;
            if (token.has("picture")) me.googlePhotoURL = token.optString("picture");
            return session(me);
        }
        if (owner == null && email != null) owner = s.byEmail(email);
        if (owner == null) {
            String name = token.optString("name", "").trim();
            owner = newAccount(name.length() >= 2 ? name : "Jogador", email);
        }
        owner.googleSub = sub;
        if (token.has("picture")) owner.googlePhotoURL = token.optString("picture");
        owner.emailVerified = true;
        return owner.twoFactor ? challenge(owner, "authenticator", "login") : session(owner);
    }

    Object logout(Req r) throws Exception {
        r.me();
        s.sessions.remove(r.token);
        String installation = r.opt("installationID");
        if (installation != null) s.devices.remove(installation);
        return o();
    }

    // ---------------------------------------------------------------- account

    Object profile(Req r) throws Exception {
        Account a = r.me();
        String nick = r.s("nick"), profileName = r.opt("profileName");
        if (nick.length() < 2 || nick.length() > 28) throw fail("O apelido precisa ter de 2 a 28 caracteres.");
        if (profileName != null && profileName.length() > 60) throw fail("O nome do perfil pode ter até 60 caracteres.");
        int avatar = (int) r.n("avatar");
        if (avatar < 0 || avatar > 3) throw fail("Avatar inválido.");
        a.name = nick;
        a.profileName = profileName == null ? "" : profileName.trim();
        a.avatar = avatar;
        a.useProfilePhoto = r.bool("useProfilePhoto");
        return o();
    }

    Object linkCode(Req r) throws Exception {
        Account a = r.me();
        String code = s.hex(4).toUpperCase();
        s.linkCodes.put(code, o("userID", a.id, "expires", s.now() + 15 * MINUTE));
        System.out.println("[game server stand-in] link code for " + a.email + ": " + code);
        return o("linkCode", code);
    }

    boolean recentLogin(Account a) {
        return s.now() - a.lastLoginAt < 10 * MINUTE;
    }

    Object security(Req r) throws Exception {
        Account a = r.me();
        return o("email", a.email, "available", a.email != null, "emailVerified", a.emailVerified,
                "twoFactorEnabled", a.twoFactor, "recoveryCodesRemaining", a.recoveryCodes.size(),
                "recentLogin", recentLogin(a));
    }

    Object securitySetup(Req r) throws Exception {
        Account a = r.me();
        if (a.twoFactor) throw fail("A verificação em duas etapas já está ativa.");
        if (!recentLogin(a)) throw fail("Confirme seu acesso para continuar.");
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        StringBuilder secret = new StringBuilder();
        for (int i = 0; i < 32; i++) secret.append(alphabet.charAt(s.random.nextInt(32)));
        a.totpSecret = secret.toString();
        // An authenticator app given this secret through the otpauth URL would compute time-based
        // codes from it, but in this stub the secret is never used to check a code: twoStepCode
        // accepts only the random six-digit code that rotateAuthenticator sends through issueCode,
        // or a recovery code.
        rotateAuthenticator(a);
        return o("secret", a.totpSecret, "otpauthURL", "otpauth://totp/DominoClube:" + java.net.URLEncoder.encode(String.valueOf(a.email), StandardCharsets.UTF_8)
                + "?secret=" + a.totpSecret + "&issuer=DominoClube");
    }

    Object securityEnable(Req r) throws Exception {
        Account a = r.me();
        if (a.totpSecret == null) throw fail("Configure o autenticador primeiro.");
        if (a.twoFactor) throw fail("A verificação em duas etapas já está ativa.");
        if (!twoStepCode(a, r.s("code"))) throw fail("Código incorreto.");
        a.twoFactor = true;
        a.recoveryCodes.clear();
        for (int i = 0; i < 8; i++) a.recoveryCodes.add(s.hex(2).toUpperCase() + "-" + s.hex(2).toUpperCase());
        return o("recoveryCodes", new ArrayList<>(a.recoveryCodes));
    }

    Object securityDisable(Req r) throws Exception {
        Account a = r.me();
        if (!a.twoFactor) throw fail("A verificação em duas etapas não está ativa.");
        if (!twoStepCode(a, r.s("code"))) throw fail("Código incorreto.");
        a.twoFactor = false;
        a.totpSecret = null;
        a.authCode = null;
        a.recoveryCodes.clear();
        return o();
    }

    Object delete(Req r) throws Exception {
        Account a = r.me();
        if (!a.playerID.equals(r.s("confirmID"))) throw fail("O ID digitado não confere.");
        s.tables.removeEverywhere(a);
        for (Club club : s.clubs.values()) {
            club.members.remove(a.id);
            if (a.id.equals(club.ownerId)) club.archived = true;
        }
        s.sessions.values().removeIf(a.id::equals);
        s.devices.values().removeIf(d -> a.id.equals(str(d, "userID")));
        s.accounts.remove(a.id);
        return o("deleted", true);
    }

    Object safety(Req r) throws Exception {
        JSONArray blocked = new JSONArray();
        r.me().blocked.forEach((id, name) -> blocked.put(o("id", id, "name", name)));
        return o("blockedUsers", blocked);
    }

    // ---------------------------------------------------------------- notifications

    Object notifications(Req r) throws Exception {
        Account a = r.me();
        JSONArray items = new JSONArray();
        int unread = 0;
        for (JSONObject n : a.notifications) {
            if (!n.optBoolean("read")) unread++;
            items.put(o("title", n.optString("title"), "text", n.optString("text"), "roomCode", str(n, "roomCode"), "clubID", str(n, "clubID")));
        }
        return o("unread", unread, "items", items, "preferences", a.preferences, "pushAvailableAndroid", true);
    }

    Object preferences(Req r) throws Exception {
        Account a = r.me();
        JSONObject p = r.body.optJSONObject("preferences");
        if (p == null) throw fail("Dados incompletos.");
        for (String key : new String[]{"club", "messages", "tournaments", "personal"})
            if (p.has(key)) a.preferences.put(key, p.optBoolean(key));
        return o();
    }

    Object device(Req r) throws Exception {
        String installation = r.s("installationID"), token = r.s("token");
        s.devices.put(installation, o("userID", r.user == null ? null : r.user.id, "token", token));
        System.out.println("[game server stand-in] push device " + installation + " registered");
        return o("pushAvailable", true);
    }

    // ---------------------------------------------------------------- economy, shop, missions

    static JSONObject vipTier(String id) {
        for (JSONObject tier : VIP_TIERS) if (tier.optString("id").equals(id)) return tier;
        return null;
    }

    List<String> exclusiveReactions(Account a) {
        int index = "silver".equals(a.vipTier) ? 0 : "diamond".equals(a.vipTier) ? 2 : 1;
        return s.vip(a) ? List.of(EXCLUSIVE[index]) : List.of();
    }

    Object economy(Req r) throws Exception {
        Account a = r.me();
        long today = GameServer.day(s.now());
        boolean canClaim = a.dailyDay != today;
        int streak = a.dailyDay >= today - 1 ? a.dailyStreak : 0;
        int nextDay = canClaim ? streak % DAILY.length + 1 : a.dailyStreak % DAILY.length + 1;
        JSONObject tier = vipTier(a.vipTier);
        long extra = s.vip(a) && tier != null ? tier.optLong("dailyExtraGold") : 0;
        JSONArray history = new JSONArray();
        for (JSONObject h : a.history.subList(0, Math.min(50, a.history.size()))) history.put(h);
        return o("gold", a.gold, "diamonds", a.diamonds, "serverTime", s.seconds(),
                "daily", o("streak", streak, "nextDay", nextDay, "canClaim", canClaim,
                        "nextAt", canClaim ? s.seconds() : (today + 1) * 86_400L, "amount", DAILY[nextDay - 1].optLong("gold"),
                        "extraVIP", extra, "rewards", List.of(DAILY)),
                "vip", o("active", s.vip(a), "until", a.vipUntil / 1000.0, "tier", a.vipTier, "tiers", List.of(VIP_TIERS),
                        "exclusiveReactions", exclusiveReactions(a)),
                "history", history);
    }

    Object daily(Req r) throws Exception {
        Account a = r.me();
        long today = GameServer.day(s.now());
        if (a.dailyDay == today) throw fail("Você já recebeu a recompensa de hoje.");
        a.dailyStreak = a.dailyDay == today - 1 ? a.dailyStreak % DAILY.length + 1 : 1;
        a.dailyDay = today;
        JSONObject reward = DAILY[a.dailyStreak - 1];
        JSONObject tier = vipTier(a.vipTier);
        long gold = reward.optLong("gold") + (s.vip(a) && tier != null ? tier.optLong("dailyExtraGold") : 0);
        a.gold += gold;
        s.history(a, "daily", "gold", gold);
        int diamonds = reward.optInt("diamonds");
        if (diamonds > 0) {
            a.diamonds += diamonds;
            s.history(a, "daily-streak", "diamonds", diamonds);
        }
        return o();
    }

    Object buyVip(Req r) throws Exception {
        Account a = r.me();
        JSONObject tier = vipTier(r.s("tierID"));
        if (tier == null) throw fail("Plano VIP inválido.");
        int cost = tier.optInt("cost");
        if (a.diamonds < cost) throw fail("Diamantes insuficientes.");
        a.diamonds -= cost;
        s.history(a, "vip", "diamonds", -cost);
        addVip(a, tier.optString("id"), tier.optInt("days"));
        return o();
    }

    void addVip(Account a, String tier, int days) {
        a.vipUntil = Math.max(a.vipUntil, s.now()) + days * 86_400_000L;
        a.vipTier = tier;
    }

    static JSONObject item(String id) {
        for (JSONObject item : SHOP) if (item.optString("id").equals(id)) return item;
        return null;
    }

    Object shop(Req r) throws Exception {
        Account a = r.me();
        JSONArray items = new JSONArray();
        for (JSONObject item : SHOP) {
            String id = item.optString("id");
            // Reaction packs are used up, so only a table is ever owned; the inventory counts the uses.
            boolean owned = "table".equals(item.optString("kind")) && a.owned.contains(id);
            items.put(o("id", id, "name", item.optString("name"), "description", item.optString("description"),
                    "kind", item.optString("kind"), "price", item.optInt("price"), "owned", owned));
        }
        JSONArray cards = new JSONArray();
        for (JSONObject card : a.vipCards)
            if (!card.optBoolean("redeemed")) cards.put(o("id", card.optString("id"), "tierID", card.optString("tierID"), "days", card.optInt("days")));
        return o("items", items, "equippedTable", a.equippedTable, "inventory", a.inventory, "vipCards", cards);
    }

    Object shopBuy(Req r) throws Exception {
        Account a = r.me();
        JSONObject item = item(r.s("itemID"));
        if (item == null) throw fail("Item não encontrado.");
        String id = item.optString("id");
        boolean table = "table".equals(item.optString("kind"));
        if (table && a.owned.contains(id)) throw fail("Você já tem este item.");
        int price = item.optInt("price");
        if (a.diamonds < price) throw fail("Diamantes insuficientes.");
        a.diamonds -= price;
        s.history(a, "shop", "diamonds", -price);
        if (table) a.owned.add(id);
        else a.inventory.merge(id, item.optInt("uses"), Integer::sum);
        return o();
    }

    Object shopEquip(Req r) throws Exception {
        Account a = r.me();
        String id = r.s("itemID");
        if (!a.owned.contains(id)) throw fail("Compre a mesa antes de usá-la.");
        a.equippedTable = id;
        return o();
    }

    Object redeem(Req r) throws Exception {
        Account a = r.me();
        String id = r.s("cardID");
        for (JSONObject card : a.vipCards) {
            if (!card.optString("id").equals(id)) continue;
            if (card.optBoolean("redeemed")) return o("cardID", id, "alreadyRedeemed", true);
            card.put("redeemed", true);
            addVip(a, card.optString("tierID"), card.optInt("days"));
            return o("cardID", id, "alreadyRedeemed", false);
        }
        throw fail("Cartão VIP não encontrado.");
    }

    String missionKey(JSONObject mission) {
        long today = GameServer.day(s.now());
        return mission.optString("id") + "@" + ("daily".equals(mission.optString("period")) ? today : Math.floorDiv(today + 3, 7));
    }

    Object missions(Req r) throws Exception {
        Account a = r.me();
        JSONArray list = new JSONArray();
        for (JSONObject m : MISSIONS) {
            String key = missionKey(m);
            list.put(o("id", m.optString("id"), "title", m.optString("title"), "period", m.optString("period"),
                    "progress", Math.min(m.optInt("goal"), a.progress.getOrDefault(key, 0)), "goal", m.optInt("goal"),
                    "prestige", m.optInt("prestige"), "claimed", a.claimed.contains(key), "destination", m.optString("destination")));
        }
        Object milestone = null, next = null;
        for (Object[] ms : GameServer.MILESTONES) {
            if (a.prestige >= (Integer) ms[1]) milestone = o("title", ms[0]);
            else if (next == null) next = o("title", ms[0], "prestige", ms[1]);
        }
        return o("prestige", a.prestige, "milestone", milestone, "nextMilestone", next, "missions", list);
    }

    Object claimMission(Req r) throws Exception {
        Account a = r.me();
        String id = r.s("id");
        for (JSONObject m : MISSIONS) {
            if (!m.optString("id").equals(id)) continue;
            String key = missionKey(m);
            if (a.claimed.contains(key)) throw fail("Missão já resgatada.");
            if (a.progress.getOrDefault(key, 0) < m.optInt("goal")) throw fail("Missão ainda não concluída.");
            a.claimed.add(key);
            s.addPrestige(a, m.optInt("prestige"));
            return o();
        }
        throw fail("Missão não encontrada.");
    }

    Object performance(Req r) throws Exception {
        Account a = r.me();
        JSONObject result = o();
        for (String section : new String[]{"club", "world", "other"}) {
            long[] v = a.sections.getOrDefault(section, new long[3]);
            result.put(section, o("rounds", v[0], "wins", v[1], "net", v[2]));
        }
        JSONObject modes = o();
        for (String mode : new String[]{"classic", "pass", "passPlus", "world", "points", "tournament"}) {
            int[] v = a.modes.get(mode);
            if (v != null) modes.put(mode, o("rounds", v[0], "wins", v[1]));
        }
        result.put("tracked", o("currentStreak", a.currentStreak, "bestStreak", a.bestStreak, "modes", modes));
        result.put("recent", new JSONArray(a.recent));
        return result;
    }
}
