// Part of the stand-in game server (see GameServer): the lobby, clubs (members, roles, join
// requests, energy transfers, agents, diamonds, level, appearance, cover, activity, moderation,
// chat), leagues, jackpots and tournaments.
package host;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import host.GameServer.Account;
import host.GameServer.Club;
import host.GameServer.Entrant;
import host.GameServer.Fail;
import host.GameServer.League;
import host.GameServer.Match;
import host.GameServer.Member;
import host.GameServer.Req;
import host.GameServer.Tournament;

import static host.GameServer.fail;
import static host.GameServer.o;
import static host.GameServer.str;

final class Clubs {
    static final long DAY = 86_400_000L;
    static final long START_BANK = 10_000_000L;
    static final JSONObject[] LEVELS = {
            o("level", 1, "cost", 0, "members", 30, "managers", 2),
            o("level", 2, "cost", 50, "members", 100, "managers", 5),
            o("level", 3, "cost", 150, "members", 300, "managers", 10),
            o("level", 4, "cost", 400, "members", 1000, "managers", 25)};
    static final String[][] ACCENTS = {{"gold", "Ouro", "#D4AF37"}, {"sapphire", "Safira", "#2F5FD0"},
            {"emerald", "Esmeralda", "#1F9D63"}, {"violet", "Violeta", "#7B4FD0"}, {"ruby", "Rubi", "#C0263D"}, {"ice", "Gelo", "#A8DDF0"}};
    static final List<String> FINISHES = List.of("gold", "platinum", "obsidian", "sapphire", "emerald", "flamengo");
    static final List<String> STYLES = List.of("manaus", "imperial", "monogram");

    final GameServer s;
    final List<JSONObject> unassignedReports = new ArrayList<>();

    Clubs(GameServer server) {
        this.s = server;
    }

    void routes() {
        s.get("/lobby", this::lobby);
        s.post("/clubs/create", this::create);
        s.post("/clubs/join", this::join);
        s.post("/clubs/restore", r -> {
            Club club = s.clubs.get(r.s("clubID"));
            if (club == null || !r.me().id.equals(club.ownerId)) throw new Fail(404, "Clube não encontrado.");
            club.archived = false;
            s.activity(club, "Clube restaurado", r.me().name + " restaurou o clube.");
            return o();
        });
        s.post("/clubs/update", r -> {
            Club club = s.managedClub(r);
            club.name = name(r.s("name"), "clube");
            return o();
        });
        s.post("/clubs/archive", r -> {
            Club club = s.ownedClub(r);
            // The app's archive prompt: "As mesas precisam estar vazias."
            for (Tables.Room room : s.rooms.values())
                if (club.id.equals(room.clubId) && room.tournamentId == null && !room.closed && s.tables.hasHumans(room))
                    throw fail("As mesas precisam estar vazias para arquivar o clube.");
            for (Tables.Room room : new ArrayList<>(s.rooms.values()))
                if (club.id.equals(room.clubId) && room.tournamentId == null) s.tables.close(room);
            club.archived = true;
            return o();
        });
        s.post("/clubs/level", this::level);
        s.get("/members", this::members);
        s.get("/players", this::players);
        s.get("/player", this::player);
        s.post("/clubs/member-role", this::memberRole);
        s.post("/clubs/requests/review", this::reviewRequest);
        s.post("/notifications/send", this::sendNotification);
        s.post("/clubs/transfer", r -> send(r, List.of(r.s("memberID"))));
        s.post("/clubs/transfer-batch", r -> send(r, ids(r)));
        s.post("/clubs/reclaim", r -> reclaim(r, List.of(r.s("memberID"))));
        s.post("/clubs/reclaim-batch", r -> reclaim(r, ids(r)));
        s.post("/clubs/collect", this::collect);
        s.get("/transfers", this::transfers);
        s.get("/clubs/agents", this::agents);
        s.post("/clubs/agents/send", this::agentSend);
        s.post("/clubs/agents/fund", this::agentFund);
        s.post("/clubs/agents/return", this::agentReturn);
        s.post("/clubs/agents/player-return", this::playerReturn);
        s.post("/clubs/agents/assign", this::assign);
        s.post("/clubs/agents/limit", this::agentLimit);
        s.post("/clubs/diamonds/send", this::sendDiamonds);
        s.post("/clubs/appearance", this::appearance);
        s.post("/clubs/cover", this::cover);
        s.get("/club-cover", this::coverImage);
        s.get("/club-activity", this::activity);
        s.post("/clubs/read-notifications", r -> {
            Club club = s.club(r);
            club.activityRead.put(r.me().id, club.activity.size());
            return o();
        });
        s.get("/moderation", r -> o("reports", s.managedClub(r).reports));
        s.post("/safety/resolve", this::resolve);
        s.get("/messages", r -> {
            Club club = s.club(r);
            return page(club.chat, club.removedMessages, r.me(), r.query.get("before"));
        });
        s.post("/clubs/message", this::clubMessage);
        s.post("/safety/report", this::report);
        s.post("/safety/block", this::block);
        s.get("/leagues", this::leagues);
        s.post("/leagues/create", this::leagueCreate);
        s.post("/leagues/join", this::leagueJoin);
        s.post("/leagues/select-club", r -> {
            Club club = s.club(r);
            String league = r.s("leagueID");
            if (!league.equals(club.leagueId)) throw fail("Este clube não está nesta liga.");
            r.me().leagueFunding.put(league, club.id);
            return o();
        });
        s.post("/leagues/leave", r -> leagueLeave(r, false));
        s.post("/leagues/archive", r -> leagueLeave(r, true));
        s.post("/leagues/review", this::leagueReview);
        s.post("/leagues/club-control", this::clubControl);
        s.get("/jackpot", this::jackpot);
        s.post("/jackpot/configure", r -> {
            Club club = s.managedClub(r);
            if (r.bool("enabled") && club.jackpot <= 0) throw fail("Abasteça o fundo antes de ativar o jackpot.");
            club.jackpotEnabled = r.bool("enabled");
            return o();
        });
        s.post("/jackpot/fund", this::jackpotFund);
        s.get("/tournaments", this::tournaments);
        s.post("/tournaments/create", this::tournamentCreate);
        s.post("/tournaments/join", this::tournamentJoin);
        s.post("/tournaments/leave", this::tournamentLeave);
        s.post("/tournaments/reminder", r -> {
            Tournament t = tournament(r);
            if (r.bool("enabled")) t.reminders.add(r.me().id);
            else t.reminders.remove(r.me().id);
            return o();
        });
        s.post("/tournaments/start", this::tournamentStart);
        s.post("/tournaments/cancel", this::tournamentCancel);
        s.post("/tournaments/bots", this::tournamentBots);
    }

    static String name(String value, String what) {
        if (value.length() < 2 || value.length() > 40) throw fail("O nome do " + what + " precisa ter de 2 a 40 caracteres.");
        return value;
    }

    // ---------------------------------------------------------------- lobby

    JSONObject clubJson(Club club, Account a) {
        Member m = s.member(club, a);
        League league = s.leagues.get(club.leagueId);
        Account owner = s.accounts.get(club.ownerId);
        boolean isOwner = a.id.equals(club.ownerId), manager = s.manager(club, a);
        Member agent = m.agentId == null ? null : club.members.get(m.agentId);
        int pending = 0;
        for (JSONObject q : club.requests) if ("pending".equals(q.optString("status"))) pending++;
        return o("id", club.id, "code", club.code, "name", club.name, "balance", m.balance, "bank", club.bank,
                "diamonds", isOwner && owner != null ? owner.diamonds : 0, "isOwner", isOwner, "isAdmin", manager,
                "isAgent", "agent".equals(m.role), "pendingCount", manager ? pending : 0,
                "leagueID", club.leagueId, "leagueName", league == null ? null : league.name,
                "nextRoomCost", club.roomsCreated == 0 ? 0 : 1, "assignedAgentID", agent == null ? null : m.agentId,
                "assignedAgentName", agent == null ? "" : s.nameOf(m.agentId),
                "canEditLeagueLight", league != null && club.id.equals(league.ownerClubId) && manager,
                "level", levelJson(club), "cover", cover(club), "appearance", appearance(club));
    }

    JSONObject levelJson(Club club) {
        int managers = 0;
        for (Member m : club.members.values()) if ("admin".equals(m.role) || "agent".equals(m.role)) managers++;
        return o("level", s.clubLevel(club), "members", club.members.size(), "managers", managers, "tiers", List.of(LEVELS),
                "until", club.level > 1 ? club.levelUntil / 1000.0 : null);
    }

    static JSONObject cover(Club club) {
        return o("kind", club.coverKind, "style", club.coverStyle, "revision", club.coverRevision);
    }

    JSONObject appearance(Club club) {
        League league = s.leagues.get(club.leagueId);
        boolean shared = league != null && league.accentID != null;
        String[] accent = accent(shared ? league.accentID : club.accentID);
        return o("finish", club.finish, "accentID", accent[0], "accentName", accent[1], "accentHex", accent[2], "shared", shared);
    }

    static String[] accent(String id) {
        for (String[] accent : ACCENTS) if (accent[0].equals(id)) return accent;
        return null;
    }

    Object lobby(Req r) throws Exception {
        Account a = r.me();
        JSONObject user = s.avatar(a);
        GameServer.put(user, "id", a.id, "profileName", a.profileName, "playerID", a.playerID, "email", a.email,
                "completed", a.completed, "useProfilePhoto", a.useProfilePhoto, "googlePhotoURL", a.googlePhotoURL,
                "providers", o("google", a.googleSub != null, "apple", false, "password", a.password != null));
        JSONArray clubs = new JSONArray(), directory = new JSONArray(), requests = new JSONArray(), archived = new JSONArray();
        for (Club club : s.clubs.values()) {
            if (club.archived) {
                if (a.id.equals(club.ownerId)) archived.put(o("id", club.id, "name", club.name));
                continue;
            }
            boolean member = s.member(club, a) != null;
            if (member) clubs.put(clubJson(club, a));
            String status = null;
            for (JSONObject q : club.requests)
                if (a.id.equals(q.optString("userID"))) {
                    status = q.optString("status");
                    requests.put(o("name", club.name, "status", status));
                }
            int tables = 0, online = 0;
            for (Tables.Room room : s.rooms.values()) if (club.id.equals(room.clubId) && room.tournamentId == null) tables++;
            for (String id : club.members.keySet()) {
                Account x = s.accounts.get(id);
                if (x != null && s.now() - x.seenAt < 300_000) online++;
            }
            directory.put(o("id", club.id, "name", club.name, "code", club.code, "cover", cover(club), "appearance", appearance(club),
                    "tableCount", tables, "onlineCount", online, "memberCount", club.members.size(), "stars", s.clubLevel(club),
                    "isMember", member, "requestStatus", status, "canRequest", !member && !"pending".equals(status) && !refused(club, a)
                    && club.members.size() < LEVELS[s.clubLevel(club) - 1].optInt("members")));
        }
        JSONArray announcements = new JSONArray();
        for (String text : s.announcements) announcements.put(o("text", text));
        return o("user", user, "clubs", clubs, "rooms", s.tables.lobbyRooms(a), "clubDirectory", directory,
                "joinRequests", requests, "archivedClubs", archived, "announcements", announcements);
    }

    // ---------------------------------------------------------------- clubs and members

    Object create(Req r) throws Exception {
        Account a = r.me();
        Club club = new Club();
        club.id = s.newID("club");
        club.name = name(r.s("name"), "clube");
        do club.code = s.digits(6); while (byCode(club.code) != null);
        club.ownerId = a.id;
        club.bank = START_BANK;
        Member owner = new Member(a.id);
        owner.role = "owner";
        club.members.put(a.id, owner);
        s.clubs.put(club.id, club);
        s.activity(club, "Clube criado", a.name + " criou o clube " + club.name + ".");
        return o("status", "created", "clubID", club.id, "code", club.code);
    }

    Club byCode(String code) {
        for (Club club : s.clubs.values()) if (club.code.equalsIgnoreCase(code)) return club;
        return null;
    }

    Object join(Req r) throws Exception {
        Account a = r.me();
        Club club = byCode(r.s("code"));
        if (club == null || club.archived) throw new Fail(404, "Clube não encontrado. Confira o código.");
        if (s.member(club, a) != null) throw fail("Você já faz parte deste clube.");
        for (JSONObject q : club.requests)
            if (a.id.equals(q.optString("userID")) && "pending".equals(q.optString("status"))) throw fail("Seu pedido já está aguardando aprovação.");
        if (refused(club, a)) throw fail("Pedido recusado. Aguarde 24 horas para enviar outro.");
        club.requests.removeIf(q -> a.id.equals(q.optString("userID")));
        club.requests.add(o("id", s.newID("req"), "userID", a.id, "name", a.name, "status", "pending", "at", s.now()));
        for (Member m : club.members.values())
            if ("owner".equals(m.role) || "admin".equals(m.role))
                s.notify(m.userId, "club", "Novo pedido para " + club.name, a.name + " quer entrar no clube.", null, club.id);
        return o("status", "pending");
    }

    /** A refused request blocks a new one for 24 hours. */
    boolean refused(Club club, Account a) {
        for (JSONObject q : club.requests)
            if (a.id.equals(q.optString("userID")) && "rejected".equals(q.optString("status")) && s.now() - q.optLong("decidedAt") < DAY) return true;
        return false;
    }

    Object reviewRequest(Req r) throws Exception {
        Club club = s.managedClub(r);
        String decision = r.s("decision"), id = r.s("joinRequestID");
        JSONObject request = null;
        for (JSONObject q : club.requests) if (id.equals(q.optString("id")) && "pending".equals(q.optString("status"))) request = q;
        if (request == null) throw fail("Pedido não encontrado.");
        String user = request.optString("userID");
        if ("approve".equals(decision)) {
            if (club.members.size() >= LEVELS[s.clubLevel(club) - 1].optInt("members")) throw fail("O clube atingiu o limite de membros do nível.");
            if (!s.accounts.containsKey(user)) throw fail("Este jogador não existe mais.");
            club.members.put(user, new Member(user));
            request.put("status", "approved");
            s.activity(club, "Novo membro", s.nameOf(user) + " entrou no clube.");
            s.notify(user, "club", "Bem-vindo ao " + club.name, "Seu pedido foi aceito.", null, club.id);
        } else if ("reject".equals(decision)) {
            request.put("status", "rejected");
            request.put("decidedAt", s.now());
            s.notify(user, "club", club.name, "Seu pedido para entrar no clube foi recusado.", null, null);
        } else throw fail("Decisão inválida.");
        return o();
    }

    Object level(Req r) throws Exception {
        Account a = r.me();
        Club club = s.ownedClub(r);
        int level = (int) r.n("level");
        if (level < 2 || level > LEVELS.length) throw fail("Nível inválido.");
        int cost = LEVELS[level - 1].optInt("cost");
        if (a.diamonds < cost) throw fail("Diamantes insuficientes.");
        a.diamonds -= cost;
        s.history(a, "club-level", "diamonds", -cost);
        club.levelUntil = (s.clubLevel(club) == level ? Math.max(club.levelUntil, s.now()) : s.now()) + 30 * DAY;
        club.level = level;
        s.activity(club, "Nível do clube", club.name + " agora é nível " + level + ".");
        return o();
    }

    JSONObject memberJson(Club club, Member m) {
        Account a = s.accounts.get(m.userId);
        return GameServer.put(s.avatar(a), "id", a.id, "playerID", a.playerID, "role", m.role, "verified", a.emailVerified,
                "balance", m.balance, "agentDailyLimit", m.agentDailyLimit);
    }

    Object members(Req r) throws Exception {
        Club club = s.club(r);
        JSONArray members = new JSONArray(), requests = new JSONArray();
        for (Member m : club.members.values()) if (s.accounts.containsKey(m.userId)) members.put(memberJson(club, m));
        if (s.manager(club, r.me()))
            for (JSONObject q : club.requests)
                if ("pending".equals(q.optString("status"))) requests.put(o("id", q.optString("id"), "name", q.optString("name")));
        return o("members", members, "joinRequests", requests, "rakeTotal", club.rakeTotal, "transferFeesTotal", club.transferFeesTotal,
                "diamondTransfers", club.diamondTransfers);
    }

    Object players(Req r) throws Exception {
        Club club = s.club(r);
        JSONArray players = new JSONArray();
        for (Member m : club.members.values()) {
            Account a = s.accounts.get(m.userId);
            if (a != null) players.put(o("id", a.id, "avatar", a.avatar, "photoURL", a.useProfilePhoto ? a.googlePhotoURL : null,
                    "verified", a.emailVerified, "isOwner", "owner".equals(m.role)));
        }
        return o("players", players);
    }

    Member target(Club club, String memberID) {
        Member m = club.members.get(memberID);
        if (m == null || !s.accounts.containsKey(memberID)) throw new Fail(404, "Membro não encontrado.");
        return m;
    }

    Object player(Req r) throws Exception {
        Club club = s.club(r);
        Member m = target(club, r.q("memberID"));
        Account a = s.accounts.get(m.userId);
        return GameServer.put(s.avatar(a), "playerID", a.playerID, "role", m.role, "balance", m.balance,
                "stats", o("rounds", m.rounds, "wins", m.wins, "ties", m.ties, "net", m.net), "recentRounds", m.recentRounds);
    }

    Object memberRole(Req r) throws Exception {
        Club club = s.ownedClub(r);
        Member m = target(club, r.s("memberID"));
        String role = r.s("role");
        if ("owner".equals(m.role)) throw fail("O dono do clube não muda de papel.");
        if (!List.of("member", "admin", "agent").contains(role)) throw fail("Papel inválido.");
        if (!"member".equals(role) && "member".equals(m.role) && (Integer) levelJson(club).opt("managers") >= LEVELS[s.clubLevel(club) - 1].optInt("managers"))
            throw fail("O clube atingiu o limite de gestores do nível.");
        if ("agent".equals(m.role) && !"agent".equals(role)) {
            club.bank += m.agentBalance;
            m.agentBalance = 0;
            for (Member other : club.members.values()) if (m.userId.equals(other.agentId)) other.agentId = null;
        }
        m.role = role;
        s.activity(club, "Papel alterado", s.nameOf(m.userId) + " agora é " + ("admin".equals(role) ? "administrador" : "agent".equals(role) ? "agente" : "membro") + ".");
        return o();
    }

    Object sendNotification(Req r) throws Exception {
        Club club = s.managedClub(r);
        Member m = target(club, r.s("memberID"));
        String title = r.s("title"), text = r.s("text");
        if (title.length() < 3 || title.length() > 60 || text.length() < 3 || text.length() > 240) throw fail("Título ou texto com tamanho inválido.");
        s.notify(m.userId, "club", title, text, null, club.id);
        return o();
    }

    // ---------------------------------------------------------------- energy

    static long fee(long amount) {
        return Math.round(amount / 20.0);
    }

    static long amount(Req r) {
        long amount = r.n("amount");
        if (amount < 1 || amount > 1_000_000) throw fail("Valor inválido.");
        if (r.n("transferFeeAccepted") != 5) throw fail("Confirme a taxa de transferência de 5%.");
        return amount;
    }

    static List<String> ids(Req r) {
        JSONArray array = r.body.optJSONArray("memberIDs");
        if (array == null || array.length() < 2 || array.length() > 100) throw fail("Escolha de 2 a 100 jogadores.");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) if (!ids.contains(array.optString(i))) ids.add(array.optString(i));
        return ids;
    }

    void row(Club club, String kind, String memberId, long amount, long fee, long received, Account by) {
        club.transfers.add(0, o("id", s.newID("tr"), "kind", kind, "memberID", memberId, "name", s.nameOf(memberId), "amount", amount, "fee", fee,
                "received", received, "byName", by.name, "byID", by.id, "at", s.seconds()));
        club.transferFeesTotal += fee;
    }

    Object send(Req r, List<String> memberIDs) throws Exception {
        Account a = r.me();
        Club club = s.managedClub(r);
        long amount = amount(r);
        for (String id : memberIDs) target(club, id);
        if (club.bank < (amount + fee(amount)) * memberIDs.size()) throw fail("Reserva do clube insuficiente.");
        for (String id : memberIDs) {
            club.bank -= amount + fee(amount);
            club.members.get(id).balance += amount;
            row(club, "send", id, amount, fee(amount), amount, a);
            s.notify(id, "club", club.name, "Você recebeu energia da reserva do clube.", null, club.id);
        }
        return o();
    }

    Object reclaim(Req r, List<String> memberIDs) throws Exception {
        Account a = r.me();
        Club club = s.ownedClub(r);
        long amount = amount(r);
        for (String id : memberIDs) if (target(club, id).balance < amount) throw fail(s.nameOf(id) + " não tem saldo suficiente.");
        for (String id : memberIDs) {
            club.members.get(id).balance -= amount;
            club.bank += amount - fee(amount);
            row(club, "reclaim", id, amount, fee(amount), amount - fee(amount), a);
        }
        return o();
    }

    Object collect(Req r) throws Exception {
        Account a = r.me();
        Club club = s.club(r);
        long amount = amount(r);
        Member m = s.member(club, a);
        if (m.balance < amount) throw fail("Saldo insuficiente.");
        m.balance -= amount;
        club.bank += amount - fee(amount);
        row(club, "collect", a.id, amount, fee(amount), amount - fee(amount), a);
        return o();
    }

    Object transfers(Req r) throws Exception {
        Account a = r.me();
        Club club = s.club(r);
        String member = r.query.get("memberID");
        if (!s.manager(club, a)) member = a.id;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : club.transfers)
            if (member == null || member.isEmpty() || member.equals(row.optString("memberID")) || member.equals(row.optString("byID"))) rows.add(row);
        String before = r.query.get("before");
        int start = before == null || before.isEmpty() ? 0 : Integer.parseInt(before);
        int end = Math.min(rows.size(), start + 20);
        return o("transfers", rows.subList(Math.min(start, end), end), "nextCursor", end < rows.size() ? String.valueOf(end) : null, "total", rows.size());
    }

    Member agent(Club club, Account a) {
        Member m = s.member(club, a);
        if (!"agent".equals(m.role)) throw new Fail(403, "Apenas agentes podem fazer isso.");
        long today = GameServer.day(s.now());
        if (m.sentDay != today) {
            m.sentDay = today;
            m.sentToday = 0;
        }
        return m;
    }

    Object agents(Req r) throws Exception {
        Club club = s.club(r);
        Member me = agent(club, r.me());
        JSONArray members = new JSONArray();
        for (Member m : club.members.values())
            if (me.userId.equals(m.agentId) && s.accounts.containsKey(m.userId))
                members.put(o("id", m.userId, "name", s.nameOf(m.userId), "playerID", s.accounts.get(m.userId).playerID));
        return o("balance", me.agentBalance, "sentToday", me.sentToday, "dailyLimit", me.agentDailyLimit, "members", members);
    }

    Object agentSend(Req r) throws Exception {
        Club club = s.club(r);
        Member me = agent(club, r.me());
        long amount = amount(r);
        Member m = target(club, r.s("memberID"));
        if (!me.userId.equals(m.agentId)) throw fail("Este jogador não está com você.");
        if (me.agentBalance < amount) throw fail("Saldo de agente insuficiente.");
        if (me.agentDailyLimit != null && me.sentToday + amount > me.agentDailyLimit) throw fail("Limite diário de envio atingido.");
        if (club.bank < fee(amount)) throw fail("Reserva do clube insuficiente para a taxa.");
        me.agentBalance -= amount;
        me.sentToday += amount;
        m.balance += amount;
        club.bank -= fee(amount);
        row(club, "agent-send", m.userId, amount, fee(amount), amount, r.me());
        s.notify(m.userId, "club", club.name, "Seu agente enviou energia para você.", null, club.id);
        return o();
    }

    Object agentFund(Req r) throws Exception {
        Club club = s.managedClub(r);
        long amount = amount(r);
        Member m = target(club, r.s("agentID"));
        if (!"agent".equals(m.role)) throw fail("Este membro não é agente.");
        if (club.bank < amount + fee(amount)) throw fail("Reserva do clube insuficiente.");
        club.bank -= amount + fee(amount);
        m.agentBalance += amount;
        row(club, "agent-fund", m.userId, amount, fee(amount), amount, r.me());
        return o();
    }

    Object agentReturn(Req r) throws Exception {
        Club club = s.club(r);
        Member me = agent(club, r.me());
        long amount = amount(r);
        if (me.agentBalance < amount) throw fail("Saldo de agente insuficiente.");
        me.agentBalance -= amount;
        club.bank += amount - fee(amount);
        row(club, "agent-return", me.userId, amount, fee(amount), amount - fee(amount), r.me());
        return o();
    }

    Object playerReturn(Req r) throws Exception {
        Account a = r.me();
        Club club = s.club(r);
        long amount = amount(r);
        Member m = s.member(club, a);
        Member agent = m.agentId == null ? null : club.members.get(m.agentId);
        if (agent == null || !"agent".equals(agent.role)) throw fail("Você não tem um agente neste clube.");
        if (m.balance < amount) throw fail("Saldo insuficiente.");
        if (club.bank < fee(amount)) throw fail("Reserva do clube insuficiente para a taxa.");
        m.balance -= amount;
        agent.agentBalance += amount;
        club.bank -= fee(amount);
        row(club, "player-return-to-agent", a.id, amount, fee(amount), amount, a);
        return o();
    }

    Object assign(Req r) throws Exception {
        Club club = s.managedClub(r);
        Member m = target(club, r.s("memberID"));
        String agentID = r.opt("agentID");
        if (agentID != null && !"agent".equals(target(club, agentID).role)) throw fail("Este membro não é agente.");
        m.agentId = agentID;
        return o();
    }

    Object agentLimit(Req r) throws Exception {
        Club club = s.managedClub(r);
        Member m = target(club, r.s("agentID"));
        if (!"agent".equals(m.role)) throw fail("Este membro não é agente.");
        Long limit = r.body.isNull("dailyLimit") ? null : r.n("dailyLimit");
        if (limit != null && limit < 0) throw fail("Limite inválido.");
        m.agentDailyLimit = limit;
        return o();
    }

    Object sendDiamonds(Req r) throws Exception {
        Account a = r.me();
        Club club = s.ownedClub(r);
        long amount = r.n("amount");
        Member m = target(club, r.s("memberID"));
        if (amount < 1 || amount > a.diamonds) throw fail("Diamantes insuficientes.");
        if (m.userId.equals(a.id)) throw fail("Escolha outro membro.");
        Account to = s.accounts.get(m.userId);
        a.diamonds -= amount;
        to.diamonds += amount;
        s.history(a, "owner-distribution", "diamonds", -amount);
        s.history(to, "club-diamonds", "diamonds", amount);
        club.diamondTransfers.add(0, o("kind", "owner-distribution", "amount", amount));
        s.notify(to.id, "club", club.name, "Você recebeu " + amount + " diamantes do dono do clube.", null, club.id);
        return o();
    }

    // ---------------------------------------------------------------- appearance, cover, activity

    Object appearance(Req r) throws Exception {
        Club club = s.managedClub(r);
        String finish = r.s("finish"), accentID = r.opt("accentID"), leagueAccent = r.opt("leagueAccentID");
        if (!FINISHES.contains(finish)) throw fail("Acabamento inválido.");
        if (accentID != null && accent(accentID) == null || leagueAccent != null && accent(leagueAccent) == null) throw fail("Cor inválida.");
        if (leagueAccent != null) {
            League league = s.leagues.get(club.leagueId);
            if (league == null || !club.id.equals(league.ownerClubId)) throw new Fail(403, "Apenas o clube dono da liga muda a luz da liga.");
            league.accentID = leagueAccent;
        }
        club.finish = finish;
        if (accentID != null) club.accentID = accentID;
        return o();
    }

    Object cover(Req r) throws Exception {
        Club club = s.managedClub(r);
        String kind = r.s("kind");
        if ("photo".equals(kind)) {
            byte[] image;
            try {
                image = Base64.getDecoder().decode(r.s("image"));
            } catch (IllegalArgumentException bad) {
                throw fail("Imagem inválida.");
            }
            java.awt.image.BufferedImage read = image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8
                    ? ImageIO.read(new java.io.ByteArrayInputStream(image)) : null;
            if (read == null) throw fail("Envie uma foto em JPEG.");
            if (image.length > 512 * 1024) throw fail("A foto precisa ter até 512 KB.");
            if (Math.min(read.getWidth(), read.getHeight()) < 32 || Math.max(read.getWidth(), read.getHeight()) > 1280)
                throw fail("A foto precisa ter de 32 a 1280 pixels de cada lado.");
            club.coverImage = image;
            club.coverKind = "photo";
        } else if ("art".equals(kind)) {
            String style = r.s("style");
            if (!STYLES.contains(style)) throw fail("Estilo inválido.");
            club.coverKind = "art";
            club.coverStyle = style;
        } else throw fail("Tipo de capa inválido.");
        club.coverRevision++;
        return o("pendingReview", false);
    }

    Object coverImage(Req r) throws Exception {
        r.me();
        Club club = s.clubs.get(r.q("clubID"));
        if (club == null || !"photo".equals(club.coverKind) || club.coverImage == null) throw new Fail(404, "Capa não encontrada.");
        return club.coverImage;
    }

    Object activity(Req r) throws Exception {
        Club club = s.club(r);
        int read = club.activityRead.getOrDefault(r.me().id, 0);
        return o("unread", Math.max(0, club.activity.size() - read), "items", club.activity);
    }

    // ---------------------------------------------------------------- chat and moderation

    /** Chat page: 30 messages (oldest first) before the cursor id; hidden = removed or by blocked authors. */
    JSONObject page(List<JSONObject> all, Set<String> removed, Account viewer, String before) {
        List<JSONObject> visible = new ArrayList<>();
        JSONArray hidden = new JSONArray();
        for (JSONObject m : all) {
            if (removed.contains(m.optString("id")) || viewer.blocked.containsKey(m.optString("by"))) hidden.put(m.optString("id"));
            else visible.add(m);
        }
        int end = visible.size();
        if (before != null && !before.isEmpty())
            for (int i = 0; i < visible.size(); i++) if (visible.get(i).optString("id").equals(before)) end = i;
        int start = Math.max(0, end - 30);
        return o("messages", visible.subList(start, end), "hiddenMessageIDs", hidden,
                "nextCursor", start > 0 ? visible.get(start).optString("id") : null);
    }

    Object clubMessage(Req r) throws Exception {
        Account a = r.me();
        Club club = s.club(r);
        String text = r.s("text");
        if (text.length() > 500) throw fail("A mensagem pode ter até 500 caracteres.");
        if (s.member(club, a).muted) throw fail("Você foi silenciado neste clube.");
        club.chat.add(o("id", s.newID("m"), "by", a.id, "name", a.name, "text", text, "at", s.now()));
        return o();
    }

    /** The message a report or block points at: {message, club (moderating club or null), removed set}. */
    Object[] findMessage(Req r) {
        String scope = r.s("scope"), ref = r.s("ref"), id = r.s("messageID");
        List<JSONObject> list;
        Club club;
        Set<String> removed;
        if ("club".equals(scope)) {
            club = s.clubs.get(ref);
            if (club == null || s.member(club, r.me()) == null) throw new Fail(404, "Clube não encontrado.");
            list = club.chat;
            removed = club.removedMessages;
        } else if ("room".equals(scope)) {
            Tables.Room room = s.rooms.get(ref);
            if (room == null) throw new Fail(404, "Mesa encerrada.");
            club = room.clubId == null ? null : s.clubs.get(room.clubId);
            list = room.messages;
            removed = room.removedMessages;
        } else throw fail("Dados inválidos.");
        for (JSONObject m : list) if (m.optString("id").equals(id)) return new Object[]{m, club, removed};
        throw fail("Mensagem não encontrada.");
    }

    Object report(Req r) throws Exception {
        Object[] found = findMessage(r);
        JSONObject m = (JSONObject) found[0];
        String reason = r.s("reason");
        if (!List.of("abuse", "offensive", "spam", "other").contains(reason)) throw fail("Motivo inválido.");
        String label = Map.of("abuse", "Abuso", "offensive", "Ofensivo", "spam", "Spam", "other", "Outro").get(reason);
        JSONObject report = o("id", s.newID("rep"), "name", m.optString("name"), "text", label + ": “" + m.optString("text", m.optString("emote")) + "”",
                "at", s.now(), "messageID", m.optString("id"), "authorID", m.optString("by"), "scope", r.s("scope"), "ref", r.s("ref"),
                "reporter", r.me().name);
        Club club = (Club) found[1];
        if (club != null) club.reports.add(0, report);
        else unassignedReports.add(report);
        System.out.println("[game server stand-in] report " + report);
        return o();
    }

    Object block(Req r) throws Exception {
        JSONObject m = (JSONObject) findMessage(r)[0];
        if (m.optString("by").equals(r.me().id)) throw fail("Você não pode bloquear a si mesmo.");
        r.me().blocked.put(m.optString("by"), m.optString("name"));
        return o();
    }

    Object resolve(Req r) throws Exception {
        Club club = s.managedClub(r);
        String id = r.s("reportID"), decision = r.s("decision");
        JSONObject report = null;
        for (JSONObject x : club.reports) if (x.optString("id").equals(id)) report = x;
        if (report == null) throw fail("Denúncia não encontrada.");
        if (!List.of("remove", "mute", "dismiss").contains(decision)) throw fail("Decisão inválida.");
        if (!"dismiss".equals(decision)) {
            // "mute" is "Remover e suspender chat no clube": the content goes as with "remove".
            Tables.Room room = "room".equals(report.optString("scope")) ? s.rooms.get(report.optString("ref")) : null;
            (room != null ? room.removedMessages : club.removedMessages).add(report.optString("messageID"));
        }
        if ("mute".equals(decision)) {
            Member author = club.members.get(report.optString("authorID"));
            if (author != null && !"owner".equals(author.role)) author.muted = true;
        }
        club.reports.remove(report);
        return o();
    }

    // ---------------------------------------------------------------- leagues

    static long weekOf(long ms) {
        return Math.floorDiv(GameServer.day(ms) + 3, 7);
    }

    /** Closings per week (newest first) from the league's ledger. */
    JSONArray closings(League league) {
        TreeMap<Long, List<JSONObject>> weeks = new TreeMap<>();
        for (JSONObject entry : league.ledger) weeks.computeIfAbsent(weekOf(entry.optLong("at")), k -> new ArrayList<>()).add(entry);
        JSONArray closings = new JSONArray();
        for (Long week : weeks.descendingKeySet()) {
            Map<String, long[]> totals = new java.util.LinkedHashMap<>();
            for (JSONObject entry : weeks.get(week)) {
                JSONObject rows = entry.optJSONObject("rows");
                for (String club : rows.keySet()) {
                    long[] t = totals.computeIfAbsent(club, k -> new long[3]);
                    for (int i = 0; i < 3; i++) t[i] += rows.optJSONArray(club).optLong(i);
                }
            }
            JSONArray rows = new JSONArray();
            totals.forEach((club, t) -> rows.put(o("name", s.clubs.containsKey(club) ? s.clubs.get(club).name : "Clube", "incoming", t[0],
                    "outgoing", t[1], "rake", t[2], "net", t[0] - t[1] + t[2])));
            long start = (week * 7 - 3) * DAY;
            closings.put(o("start", start, "end", start + 7 * DAY, "hands", weeks.get(week).size(), "rows", rows));
        }
        return closings;
    }

    long weekNet(League league, String clubId) {
        long net = 0, week = weekOf(s.now());
        for (JSONObject entry : league.ledger) {
            JSONArray row = entry.optJSONObject("rows").optJSONArray(clubId);
            if (row != null && weekOf(entry.optLong("at")) == week) net += row.optLong(0) - row.optLong(1) + row.optLong(2);
        }
        return net;
    }

    boolean limitReached(League league, String clubId) {
        JSONObject control = league.control.get(clubId);
        return control != null && !control.isNull("lossLimit") && weekNet(league, clubId) <= -control.optLong("lossLimit");
    }

    Object leagues(Req r) throws Exception {
        Club club = s.club(r);
        League league = s.leagues.get(club.leagueId);
        JSONObject lg = null;
        if (league != null) {
            boolean isOwner = club.id.equals(league.ownerClubId);
            JSONArray clubs = new JSONArray(), requests = new JSONArray();
            for (String id : league.clubs) {
                Club c = s.clubs.get(id);
                JSONObject control = league.control.getOrDefault(id, o());
                clubs.put(o("id", id, "name", c.name, "code", c.code, "control", o("blocked", control.optBoolean("blocked"),
                        "limitReached", limitReached(league, id), "net", weekNet(league, id), "lossLimit", str(control, "lossLimit") == null ? null : control.optLong("lossLimit"))));
            }
            if (isOwner) for (JSONObject q : league.requests)
                if ("pending".equals(q.optString("status"))) requests.put(o("name", s.clubs.get(q.optString("clubID")).name, "clubID", q.optString("clubID")));
            lg = o("id", league.id, "code", league.code, "name", league.name, "isOwner", isOwner, "clubs", clubs, "joinRequests", requests, "closings", closings(league));
        }
        JSONArray requests = new JSONArray();
        for (JSONObject q : club.leagueRequests) requests.put(o("name", q.optString("name"), "status", q.optString("status")));
        return o("league", lg, "requests", requests, "pastClosings", club.pastClosings);
    }

    Object leagueCreate(Req r) throws Exception {
        Club club = s.managedClub(r);
        if (club.leagueId != null) throw fail("Este clube já está em uma liga.");
        League league = new League();
        league.id = s.newID("league");
        league.name = name(r.s("name"), "liga");
        do league.code = s.digits(6); while (leagueByCode(league.code) != null);
        league.ownerClubId = club.id;
        league.clubs.add(club.id);
        s.leagues.put(league.id, league);
        club.leagueId = league.id;
        s.activity(club, "Liga criada", club.name + " criou a liga " + league.name + ".");
        return o("leagueID", league.id, "code", league.code);
    }

    League leagueByCode(String code) {
        for (League league : s.leagues.values()) if (league.code.equalsIgnoreCase(code)) return league;
        return null;
    }

    Object leagueJoin(Req r) throws Exception {
        Club club = s.managedClub(r);
        if (club.leagueId != null) throw fail("Este clube já está em uma liga.");
        League league = leagueByCode(r.s("code"));
        if (league == null) throw new Fail(404, "Liga não encontrada. Confira o código.");
        for (JSONObject q : league.requests)
            if (club.id.equals(q.optString("clubID")) && "pending".equals(q.optString("status"))) throw fail("O pedido já está aguardando aprovação.");
        league.requests.add(o("clubID", club.id, "status", "pending"));
        club.leagueRequests.removeIf(q -> league.id.equals(q.optString("leagueID")));
        club.leagueRequests.add(0, o("leagueID", league.id, "name", league.name, "status", "pending"));
        Club owner = s.clubs.get(league.ownerClubId);
        if (owner != null) s.activity(owner, "Pedido de liga", club.name + " pediu para entrar na liga " + league.name + ".");
        return o("status", "pending");
    }

    League ownedLeague(Req r) {
        League league = s.leagues.get(r.s("leagueID"));
        Club owner = league == null ? null : s.clubs.get(league.ownerClubId);
        if (owner == null || !s.manager(owner, r.me())) throw new Fail(403, "Apenas o clube dono da liga pode fazer isso.");
        return league;
    }

    Object leagueReview(Req r) throws Exception {
        League league = ownedLeague(r);
        String clubID = r.s("clubID"), decision = r.s("decision");
        JSONObject request = null;
        for (JSONObject q : league.requests) if (clubID.equals(q.optString("clubID")) && "pending".equals(q.optString("status"))) request = q;
        Club club = s.clubs.get(clubID);
        if (request == null || club == null) throw fail("Pedido não encontrado.");
        if (!"approve".equals(decision) && !"reject".equals(decision)) throw fail("Decisão inválida.");
        boolean approve = "approve".equals(decision) && club.leagueId == null;
        request.put("status", approve ? "approved" : "rejected");
        for (JSONObject q : club.leagueRequests) if (league.id.equals(q.optString("leagueID"))) q.put("status", approve ? "approved" : "rejected");
        if (approve) {
            league.clubs.add(club.id);
            club.leagueId = league.id;
            s.activity(club, "Liga", club.name + " entrou na liga " + league.name + ".");
        }
        return o();
    }

    Object leagueLeave(Req r, boolean archive) throws Exception {
        Club club = s.managedClub(r);
        League league = s.leagues.get(r.s("leagueID"));
        if (league == null || !league.id.equals(club.leagueId)) throw fail("Este clube não está nesta liga.");
        boolean owner = club.id.equals(league.ownerClubId);
        if (archive != owner) throw fail(archive ? "Apenas o clube dono pode arquivar a liga." : "O clube dono arquiva a liga em vez de sair.");
        JSONArray closings = closings(league);
        for (String id : archive ? new ArrayList<>(league.clubs) : List.of(club.id)) {
            Club c = s.clubs.get(id);
            for (int i = 0; i < closings.length(); i++) c.pastClosings.add(o("leagueName", league.name, "closing", closings.optJSONObject(i)));
            c.leagueId = null;
            league.clubs.remove(id);
            s.activity(c, "Liga", c.name + (archive ? " saiu da liga arquivada " : " saiu da liga ") + league.name + ".");
        }
        if (archive) s.leagues.remove(league.id);
        return o();
    }

    Object clubControl(Req r) throws Exception {
        League league = ownedLeague(r);
        String clubID = r.s("clubID");
        if (!league.clubs.contains(clubID)) throw fail("Este clube não está na liga.");
        Long limit = r.body.isNull("lossLimit") ? null : r.n("lossLimit");
        if (limit != null && limit < 0) throw fail("Limite inválido.");
        league.control.put(clubID, o("blocked", r.bool("blocked"), "lossLimit", limit));
        return o();
    }

    Object jackpot(Req r) throws Exception {
        Club club = s.club(r);
        return o("enabled", club.jackpotEnabled, "balance", club.jackpot, "canManage", s.manager(club, r.me()), "history", club.jackpotHistory);
    }

    Object jackpotFund(Req r) throws Exception {
        Club club = s.managedClub(r);
        long amount = r.n("amount");
        if (amount <= 0) throw fail("Valor inválido.");
        if (club.bank < amount) throw fail("Reserva do clube insuficiente.");
        club.bank -= amount;
        club.jackpot += amount;
        club.jackpotHistory.add(0, o("kind", "fund", "name", r.me().name, "amount", amount, "at", s.seconds()));
        return o();
    }

    // ---------------------------------------------------------------- tournaments

    Tournament tournament(Req r) {
        Tournament t = s.tournaments.get(r.s("tournamentID"));
        Club club = t == null ? null : s.clubs.get(t.clubId);
        if (club == null || club.archived) throw new Fail(404, "Torneio não encontrado.");
        return t;
    }

    Tournament ownTournament(Req r) {
        Tournament t = tournament(r);
        if (!r.me().id.equals(s.clubs.get(t.clubId).ownerId)) throw new Fail(403, "Apenas o dono do clube pode fazer isso.");
        return t;
    }

    Object tournaments(Req r) throws Exception {
        Account a = r.me();
        Club club = s.club(r);
        JSONArray list = new JSONArray();
        for (Tournament t : s.tournaments.values()) {
            if (!t.clubId.equals(club.id) || "cancelled".equals(t.status)) continue;
            JSONArray phases = new JSONArray();
            for (int p = 0; p < t.phases.size(); p++) {
                JSONArray matches = new JSONArray();
                List<Match> phase = t.phases.get(p);
                for (int m = 0; m < phase.size(); m++) {
                    JSONArray players = new JSONArray();
                    for (Entrant e : phase.get(m).players) players.put(o("id", e.id, "name", e.name, "score", phase.get(m).scores.getOrDefault(e.id, 0L)));
                    matches.put(o("name", "Mesa " + (m + 1), "roomCode", phase.get(m).roomCode, "winner", phase.get(m).winner, "players", players));
                }
                phases.put(o("number", p + 1, "matches", matches));
            }
            boolean registered = t.entrants.stream().anyMatch(e -> e.id.equals(a.id));
            list.put(o("id", t.id, "clubID", t.clubId, "name", t.name, "status", t.status, "entrants", t.entrants.size(),
                    "maxPlayers", t.maxPlayers, "minPlayers", t.minPlayers, "entry", t.entry, "guaranteed", t.guaranteed,
                    "prizes", t.prizes, "scheduledAt", t.scheduledAt, "isRegistered", registered, "reminderEnabled", t.reminders.contains(a.id),
                    "phases", phases));
        }
        return o("tournaments", list);
    }

    Object tournamentCreate(Req r) throws Exception {
        Club club = s.managedClub(r);
        Tournament t = new Tournament();
        t.name = name(r.s("name"), "torneio");
        t.entry = r.n("entry");
        t.maxPlayers = (int) r.n("maxPlayers");
        JSONArray prizes = r.body.optJSONArray("prizes");
        if (t.entry <= 0) throw fail("Entrada inválida.");
        if (t.maxPlayers < 2 || t.maxPlayers > 64) throw fail("O torneio aceita de 2 a 64 jogadores.");
        if (prizes == null || prizes.length() != 3) throw fail("Informe os 3 prêmios.");
        t.prizes = new long[3];
        for (int i = 0; i < 3; i++) {
            t.prizes[i] = prizes.optLong(i);
            if (t.prizes[i] <= 0 || i > 0 && t.prizes[i] > t.prizes[i - 1]) throw fail("Os prêmios devem ser positivos e não crescentes.");
            t.guaranteed += t.prizes[i];
        }
        if (!r.body.isNull("scheduledAt") && (t.scheduledAt = r.n("scheduledAt")) <= s.now()) throw fail("Escolha um horário futuro.");
        if (club.bank < t.guaranteed) throw fail("Reserva do clube insuficiente para garantir os prêmios.");
        club.bank -= t.guaranteed;
        t.id = s.newID("tour");
        t.clubId = club.id;
        s.tournaments.put(t.id, t);
        s.activity(club, "Novo torneio", t.name + " está com inscrições abertas.");
        for (Member m : club.members.values())
            s.notify(m.userId, "tournaments", "Novo torneio: " + t.name, "As inscrições estão abertas.", null, club.id);
        return o("tournamentID", t.id);
    }

    Object tournamentJoin(Req r) throws Exception {
        Account a = r.me();
        Tournament t = tournament(r);
        if (!"registration".equals(t.status)) throw fail("As inscrições estão encerradas.");
        if (t.entrants.size() >= t.maxPlayers) throw fail("O torneio está lotado.");
        if (t.entrants.stream().anyMatch(e -> e.id.equals(a.id))) throw fail("Você já está inscrito.");
        Club funding = s.clubs.get(r.s("fundingClubID"));
        Member m = funding == null ? null : s.member(funding, a);
        if (m == null) throw fail("Escolha um clube seu para pagar a entrada.");
        if (m.balance < t.entry) throw fail("Saldo insuficiente para a entrada.");
        m.balance -= t.entry;
        t.pool += t.entry;
        Entrant e = new Entrant();
        e.id = a.id;
        e.name = a.name;
        e.fundingClubId = funding.id;
        t.entrants.add(e);
        return o();
    }

    Object tournamentLeave(Req r) throws Exception {
        Account a = r.me();
        Tournament t = tournament(r);
        if (!"registration".equals(t.status)) throw fail("O torneio já começou.");
        Entrant e = t.entrants.stream().filter(x -> x.id.equals(a.id)).findFirst().orElseThrow(() -> fail("Você não está inscrito."));
        refund(t, e);
        t.entrants.remove(e);
        return o();
    }

    void refund(Tournament t, Entrant e) {
        Club funding = s.clubs.get(e.fundingClubId);
        Member m = e.bot || funding == null ? null : funding.members.get(e.id);
        if (m == null) return;
        m.balance += t.entry;
        t.pool -= t.entry;
    }

    Object tournamentStart(Req r) throws Exception {
        Tournament t = ownTournament(r);
        if (!"registration".equals(t.status)) throw fail("O torneio já começou.");
        if (t.entrants.size() < t.minPlayers) throw fail("São precisos pelo menos " + t.minPlayers + " inscritos.");
        s.tables.startTournament(t);
        return o();
    }

    Object tournamentCancel(Req r) throws Exception {
        Tournament t = ownTournament(r);
        if (!"registration".equals(t.status) && !"playing".equals(t.status)) throw fail("O torneio já terminou.");
        for (Tables.Room room : new ArrayList<>(s.rooms.values())) if (t.id.equals(room.tournamentId)) s.tables.close(room);
        for (Entrant e : t.entrants) {
            refund(t, e);
            if (!e.bot) s.notify(e.id, "tournaments", t.name, "O torneio foi cancelado e a entrada devolvida.", null, t.clubId);
        }
        Club club = s.clubs.get(t.clubId);
        club.bank += t.guaranteed + t.pool + t.botWallets;
        t.pool = t.botWallets = 0;
        t.status = "cancelled";
        return o();
    }

    Object tournamentBots(Req r) throws Exception {
        Tournament t = ownTournament(r);
        if (!"registration".equals(t.status)) throw fail("O torneio já começou.");
        long count = r.n("count"), balance = r.n("startingBalance");
        if (count < 1 || count > 20) throw fail("Escolha de 1 a 20 robôs.");
        if (balance < t.entry) throw fail("O saldo inicial precisa cobrir a entrada.");
        if (t.entrants.size() + count > t.maxPlayers) throw fail("Não há vagas para tantos robôs.");
        Club club = s.clubs.get(t.clubId);
        if (club.bank < count * balance) throw fail("Reserva do clube insuficiente.");
        club.bank -= count * balance;
        t.pool += count * t.entry;
        t.botWallets += count * (balance - t.entry);
        for (int i = 0; i < count; i++) {
            Entrant e = new Entrant();
            e.bot = true;
            e.id = s.newID("bot");
            e.name = "Robô " + (++t.bots);
            t.entrants.add(e);
        }
        return o();
    }
}
