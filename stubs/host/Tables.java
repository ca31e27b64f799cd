// Part of the stand-in game server (see GameServer): the world, the tables (seats, queue, buy-ins,
// owner actions, real domino rounds through the app's own DominoGame, bots), table chat and
// reactions, history, replays and the shuffle proof, and the play of tournament matches.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.club.DominoGame;
import app.club.LowHighPair;
import app.club.ResultPair;
import app.club.UiBuilder;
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

/**
 * Handlers registered in routes find a room by code, check seat, ownership or funding club, change
 * the Room, bump its version and reply with state, which hides other hands until a hand ends.
 * prepareSeat moves money onto a seat, and refund, free or close move it back. During a hand,
 * after swaps the game's player names for seat names, logs the event and applies new DominoGame
 * transfers once each through room.applied; endHand then settles points, stats, jackpot, ledger
 * and tournament phases. tick drives expiry, the next deal, bot moves and timed-out passes.
 */
final class Tables {
    static final long DAY = 86_400_000L;
    static final int POINTS_TARGET = 300;
    static final long MAX_BALANCE = 100_000_000L;
    static final String[] BOTS = {"alpha", "bravo", "charlie", "delta"};
    static final JSONObject[] WORLD_TIERS = {
            o("id", "bronze", "name", "Bronze", "stake", 100, "minimumBalance", 2000),
            o("id", "prata", "name", "Prata", "stake", 500, "minimumBalance", 10000),
            o("id", "ouro", "name", "Ouro", "stake", 2000, "minimumBalance", 40000)};
    static final Pattern GAME_NAMES = Pattern.compile(String.join("|", DominoGame.playerNames));

    static final class Seat {
        String userId, name, photo, fundingClubId, entrantId;
        boolean bot, leaving;
        int avatar;
        long balance, tableNet, paid;
        double latitude, longitude;
    }

    static final class Round {
        String id, salt, commitment;
        final List<int[]> deck = new ArrayList<>();
        int number;
        long at;
        boolean finished;
        final List<JSONObject> events = new ArrayList<>();
        JSONArray players = new JSONArray(), transfers = new JSONArray();
    }

    static final class Room {
        String code, name, clubId, worldTierId, tournamentId, ownerId, currency = "energy", passMode = "normal";
        int rakePercent = 5;
        boolean proximity, autoRenew, closed;
        long stake, pointEntry, minBuyIn, maxBuyIn, pot;
        Long expiresAt;
        final Seat[] seats = new Seat[4];
        final List<JSONObject> queue = new ArrayList<>();
        final Map<String, Long> viewSeen = new HashMap<>();
        final Map<String, String> viewUser = new HashMap<>();
        final Map<String, String> banned = new LinkedHashMap<>();
        final Map<String, Long> sessionNet = new HashMap<>();
        int version = 1, applied, roundNumber;
        String phase = "waiting";
        DominoGame game;
        Round round;
        long turnStart, finishedAt;
        final List<Round> history = new ArrayList<>();
        final List<JSONObject> messages = new ArrayList<>();
        final java.util.Set<String> removedMessages = new java.util.HashSet<>();
        Match match;
    }

    final GameServer s;

    Tables(GameServer server) {
        this.s = server;
    }

    void routes() {
        s.get("/world", this::world);
        s.post("/world/claim", this::worldClaim);
        s.post("/world/join", this::worldJoin);
        s.get("/room", this::getRoom);
        s.routes.put("DELETE /room-view", r -> {
            Room room = s.rooms.get(r.query.get("code"));
            if (room != null) {
                room.viewSeen.remove(r.query.get("view"));
                room.viewUser.remove(r.query.get("view"));
            }
            return o();
        });
        s.get("/my-tables", this::myTables);
        s.post("/rooms/create", r -> createRoom(r, false));
        s.post("/rooms/create-points", r -> createRoom(r, true));
        s.post("/rooms/sit", this::sit);
        s.post("/rooms/queue", this::queue);
        s.post("/rooms/unqueue", r -> {
            Room room = room(r);
            room.queue.removeIf(q -> r.me().id.equals(q.optString("userID")));
            room.version++;
            return reply(room, r.me());
        });
        s.post("/rooms/start", this::startHand);
        s.post("/rooms/leave", this::leave);
        s.post("/rooms/play", r -> move(r, "play"));
        s.post("/rooms/buy", r -> move(r, "buy"));
        s.post("/rooms/pass", r -> move(r, "pass"));
        s.post("/rooms/top-up", this::topUp);
        s.post("/rooms/buy-in-limits", this::buyInLimits);
        s.post("/rooms/renew", this::renew);
        s.post("/rooms/archive", r -> {
            Room room = ownRoom(r);
            close(room);
            return reply(room, r.me());
        });
        s.post("/rooms/remove-player", this::removePlayer);
        s.post("/rooms/unban-player", r -> {
            Room room = ownRoom(r);
            room.banned.remove(r.s("memberID"));
            room.version++;
            return reply(room, r.me());
        });
        s.post("/rooms/emote", this::emote);
        s.post("/rooms/message", this::message);
        s.get("/room-messages", this::messages);
        s.get("/room-history", this::history);
        s.post("/replays/share", this::share);
        s.get("/proof", this::proof);
    }

    // ---------------------------------------------------------------- lookups and money sources

    Room room(Req r) {
        Room room = s.rooms.get(r.opt("code") != null ? r.opt("code") : r.q("code"));
        if (room == null) throw new Fail(404, "Mesa encerrada.");
        return room;
    }

    boolean isOwner(Room room, Account a) {
        if (a.id.equals(room.ownerId)) return true;
        Club club = room.clubId == null ? null : s.clubs.get(room.clubId);
        return club != null && room.tournamentId == null && room.worldTierId == null && s.manager(club, a);
    }

    Room ownRoom(Req r) {
        Room room = room(r);
        if (!isOwner(room, r.me())) throw new Fail(403, "Apenas o dono da mesa pode fazer isso.");
        return room;
    }

    String leagueOf(Room room) {
        Club club = room.clubId == null || room.tournamentId != null ? null : s.clubs.get(room.clubId);
        return club == null ? null : club.leagueId;
    }

    Integer mySeat(Room room, Account a) {
        for (int i = 0; i < 4; i++) if (room.seats[i] != null && a.id.equals(room.seats[i].userId)) return i;
        return null;
    }

    boolean gold(Room room) {
        return "gold".equals(room.currency);
    }

    boolean points(Room room) {
        return "points".equals(room.currency);
    }

    JSONObject tier(String id) {
        for (JSONObject tier : WORLD_TIERS) if (tier.optString("id").equals(id)) return tier;
        return null;
    }

    long minimumBalance(Room room) {
        if (gold(room)) return tier(room.worldTierId).optLong("minimumBalance");
        return points(room) ? room.pointEntry : room.minBuyIn;
    }

    long maximumBalance(Room room) {
        if (gold(room)) return tier(room.worldTierId).optLong("minimumBalance") * 10;
        return points(room) ? room.pointEntry : room.maxBuyIn;
    }

    /** Clubs the viewer may fund play in a league room from. */
    List<Club> fundingClubs(Room room, Account a) {
        List<Club> list = new ArrayList<>();
        League league = s.leagues.get(leagueOf(room));
        if (league != null) for (String id : league.clubs) {
            Club club = s.clubs.get(id);
            if (club != null && !club.archived && s.member(club, a) != null) list.add(club);
        }
        return list;
    }

    /** The club whose wallet pays for this viewer (given id, league choice, or the room's club). */
    Club fundingClub(Room room, Account a, String requested) {
        if (gold(room) || room.clubId == null) return null;
        if (leagueOf(room) == null) {
            Club club = s.clubs.get(room.clubId);
            return club != null && s.member(club, a) != null ? club : null;
        }
        List<Club> options = fundingClubs(room, a);
        String wanted = requested != null ? requested : a.leagueFunding.get(leagueOf(room));
        for (Club club : options) if (club.id.equals(wanted)) return club;
        return requested == null && !options.isEmpty() ? options.get(0) : null;
    }

    long wallet(Room room, Account a, Club club) {
        if (gold(room)) return a.gold;
        Member m = club == null ? null : s.member(club, a);
        return m == null ? 0 : m.balance;
    }

    /** Why the viewer may not sit, or null. */
    String blockedReason(Room room, Account a) {
        if (room.banned.containsKey(a.id)) return "Você foi removido desta mesa.";
        if (room.tournamentId != null) return "Mesa de torneio: jogam só os inscritos desta mesa.";
        if (gold(room)) return a.gold < minimumBalance(room) ? "Saldo insuficiente para esta mesa." : null;
        Club club = fundingClub(room, a, null);
        String reason = clubReason(room, club);
        if (reason != null) return reason;
        return wallet(room, a, club) < minimumBalance(room) ? "Saldo insuficiente para esta mesa." : null;
    }

    /** Why this club cannot fund play at the room (not a member, league block or loss limit), or null. */
    String clubReason(Room room, Club club) {
        League league = s.leagues.get(leagueOf(room));
        if (club == null) return league == null ? "Mesa só para membros do clube." : "Escolha um clube da liga para pagar sua entrada.";
        if (league == null) return null;
        if (league.control.getOrDefault(club.id, o()).optBoolean("blocked")) return "Seu clube está bloqueado nesta liga.";
        if (s.clubsApi.limitReached(league, club.id)) return "Seu clube atingiu o limite de perdas da semana nesta liga.";
        return null;
    }

    // ---------------------------------------------------------------- room state

    JSONObject avatarOf(Seat seat) {
        if (seat.bot) return o("name", seat.name, "avatar", seat.avatar, "vip", false, "vipTier", "gold", "photoURL", seat.photo);
        Account a = s.accounts.get(seat.userId);
        return a != null ? s.avatar(a) : o("name", seat.name, "avatar", seat.avatar, "vip", false, "vipTier", "gold", "photoURL", null);
    }

    JSONObject reply(Room room, Account a) {
        return o("room", state(room, a));
    }

    JSONObject state(Room room, Account a) {
        Integer my = mySeat(room, a);
        DominoGame g = room.game;
        boolean playing = "playing".equals(room.phase) && g != null && !g.finished;
        JSONArray seats = new JSONArray();
        int free = 0;
        for (Seat seat : room.seats) {
            if (seat == null) {
                free++;
                seats.put(JSONObject.NULL);
                continue;
            }
            JSONObject j = avatarOf(seat);
            GameServer.put(j, "bot", seat.bot, "balance", seat.balance, "tableNet", seat.bot ? null : seat.tableNet,
                    "sessionNet", seat.bot ? null : room.sessionNet.getOrDefault(seat.userId, 0L));
            seats.put(j);
        }
        JSONArray observers = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        room.viewUser.forEach((view, user) -> {
            if (s.now() - room.viewSeen.getOrDefault(view, 0L) < 15_000 && seen.add(user)) {
                Account viewer = s.accounts.get(user);
                boolean seated = false;
                for (Seat seat : room.seats) seated |= seat != null && user.equals(seat.userId);
                if (viewer != null && !seated) observers.put(s.avatar(viewer));
            }
        });
        JSONArray waitlist = new JSONArray();
        Integer position = null;
        for (int i = 0; i < room.queue.size(); i++) {
            Account q = s.accounts.get(room.queue.get(i).optString("userID"));
            if (q == null) continue;
            waitlist.put(GameServer.put(s.avatar(q), "position", i + 1));
            if (q == a) position = i + 1;
        }
        JSONArray banned = new JSONArray();
        room.banned.forEach((id, name) -> banned.put(o("id", id, "name", name)));
        Club funding = my != null ? s.clubs.get(room.seats[my].fundingClubId) : fundingClub(room, a, null);
        JSONArray fundingClubs = new JSONArray();
        for (Club club : fundingClubs(room, a))
            fundingClubs.put(o("id", club.id, "name", club.name, "balance", s.member(club, a).balance));
        String reason = my == null ? blockedReason(room, a) : null;
        boolean queued = position != null;
        int eligible = eligibleSeats(room).size();
        Club club = room.clubId == null ? null : s.clubs.get(room.clubId);
        long deadline = room.turnStart + s.turnSeconds * 1000L;
        return o("code", room.code, "name", room.name, "version", room.version, "serverTime", s.seconds(),
                "owner", isOwner(room, a), "clubID", room.clubId, "fundingClubID", funding == null ? null : funding.id,
                "worldTierID", room.worldTierId, "tournamentID", room.tournamentId, "localTraining", false,
                "expiresAt", room.expiresAt == null ? null : room.expiresAt / 1000.0,
                "phase", room.phase, "deadline", playing ? deadline / 1000.0 : null,
                "bonusTime", playing && deadline - s.now() <= 30_000,
                "mySeat", my, "canSit", my == null && reason == null && free > 0,
                "canPlay", playing && my != null && g.currentPlayer == my,
                "canStart", my != null && room.tournamentId == null && !"playing".equals(room.phase) && eligible >= 2,
                "canQueue", my == null && !queued && free == 0 && reason == null,
                "queueCount", room.queue.size(), "queuePosition", position, "seatBlockedReason", reason,
                "viewerBalance", my == null ? 0 : room.seats[my].balance, "walletBalance", wallet(room, a, funding),
                "minimumBalance", minimumBalance(room), "maximumBalance", maximumBalance(room), "stake", room.stake,
                "buyInEnabled", !gold(room) && !points(room) && room.tournamentId == null, "fundingClubs", fundingClubs,
                "proximityRestricted", room.proximity, "currency", room.currency, "passMode", room.passMode,
                "equippedTable", a.equippedTable, "pointMode", points(room) && room.tournamentId == null,
                "pointEntry", room.pointEntry, "pot", room.pot, "rakePercent", room.rakePercent,
                "clubName", club == null ? null : club.name,
                "seats", seats, "observers", observers, "waitlist", waitlist, "bannedPlayers", banned,
                "commitment", room.round != null && !room.round.finished ? room.round.commitment : null,
                "game", gameJson(room, my));
    }

    JSONObject gameJson(Room room, Integer my) {
        DominoGame g = room.game;
        if (g == null) return null;
        JSONObject all = g.toJson();
        JSONArray hands = new JSONArray(), counts = new JSONArray();
        for (int seat = 0; seat < 4; seat++) {
            JSONArray hand = all.optJSONArray("hands").optJSONArray(seat);
            counts.put(hand.length());
            hands.put(g.finished || (my != null && my == seat) ? hand : new JSONArray());
        }
        return o("roundID", room.round.id, "revision", g.revision, "turnNumber", g.turnNumber,
                "currentPlayer", g.currentPlayer, "activePlayers", all.opt("activePlayers"), "counts", counts,
                "stockCount", g.stock.size(), "boughtThisTurn", g.boughtThisTurn, "finished", g.finished,
                "winners", all.opt("winners"), "lastEvent", g.lastEvent, "firstTileID", g.firstTileID,
                "board", all.opt("board"), "hands", hands, "transfers", all.opt("transfers"));
    }

    JSONObject lobbyRoom(Room room) {
        int seated = 0;
        for (Seat seat : room.seats) if (seat != null) seated++;
        return o("code", room.code, "name", room.name, "clubID", room.clubId, "hostClubID", room.clubId,
                "leagueID", leagueOf(room), "pointMode", points(room), "passMode", room.passMode, "phase", room.phase,
                "seats", seated, "rakePercent", room.rakePercent, "proximityRestricted", room.proximity,
                "stake", room.stake, "pointEntry", room.pointEntry, "worldTierID", room.worldTierId);
    }

    /** Club tables the account can see: its clubs' and their leagues'. */
    JSONArray lobbyRooms(Account a) {
        JSONArray list = new JSONArray();
        for (Room room : s.rooms.values()) {
            if (room.clubId == null || room.tournamentId != null) continue;
            Club host = s.clubs.get(room.clubId);
            boolean visible = s.member(host, a) != null;
            for (Club club : s.clubs.values())
                visible |= !club.archived && club.leagueId != null && club.leagueId.equals(host.leagueId) && s.member(club, a) != null;
            if (visible) list.put(lobbyRoom(room));
        }
        return list;
    }

    Object getRoom(Req r) throws Exception {
        Account a = r.me();
        Room room = room(r);
        String view = r.query.get("view");
        if (view != null) {
            room.viewSeen.put(view, s.now());
            room.viewUser.put(view, a.id);
        }
        return state(room, a);
    }

    Object myTables(Req r) throws Exception {
        Account a = r.me();
        JSONArray list = new JSONArray();
        for (Room room : s.rooms.values()) {
            Integer my = mySeat(room, a);
            boolean queued = room.queue.stream().anyMatch(q -> a.id.equals(q.optString("userID")));
            if (my == null && !queued) continue;
            boolean myTurn = my != null && "playing".equals(room.phase) && room.game != null && !room.game.finished && room.game.currentPlayer == my;
            list.put(o("code", room.code, "name", room.name, "myTurn", myTurn, "queued", queued, "leaving", my != null && room.seats[my].leaving));
        }
        return o("tables", list);
    }

    // ---------------------------------------------------------------- creating rooms, world

    String newCode() {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(alphabet.charAt(s.random.nextInt(alphabet.length())));
            code = sb.toString();
        } while (s.rooms.containsKey(code));
        return code;
    }

    Room newRoom(String name) {
        Room room = new Room();
        room.code = newCode();
        room.name = name;
        s.rooms.put(room.code, room);
        return room;
    }

    Object createRoom(Req r, boolean pointMode) throws Exception {
        Account a = r.me();
        Club club = s.managedClub(r);
        String name = r.opt("name") == null ? "" : r.opt("name").trim();
        if (name.length() < 2 && !(name.isEmpty() && club.leagueId != null)) throw fail("O nome da mesa precisa ter pelo menos 2 caracteres.");
        if (name.length() > 40) throw fail("O nome da mesa pode ter até 40 caracteres.");
        int rake = (int) r.n("rakePercent");
        if (rake != 0 && rake != 5 && rake != 10 && rake != 15) throw fail("Taxa da mesa inválida.");
        if (r.n("roomRentalAccepted") != 1) throw fail("Confirme o aluguel da mesa.");
        long stake = 0, entry = 0;
        String passMode = "normal";
        if (pointMode) {
            entry = r.n("entry");
            if (entry % 100 != 0 || !List.of(2L, 4L, 5L, 10L, 20L, 25L, 30L, 50L, 100L, 200L, 300L, 500L).contains(entry / 100))
                throw fail("Entrada inválida.");
        } else {
            stake = r.n("stake");
            if (stake < 1 || stake > 1000) throw fail("Aposta inválida.");
            passMode = r.s("passMode");
            if (!"normal".equals(passMode) && !"plus".equals(passMode)) throw fail("Modo de passe inválido.");
        }
        int cost = club.roomsCreated == 0 ? 0 : 1;
        if (a.diamonds < cost) throw fail("Diamantes insuficientes para alugar a mesa.");
        a.diamonds -= cost;
        if (cost > 0) {
            s.history(a, "room-rental", "diamonds", -cost);
            club.diamondTransfers.add(0, o("kind", "room-rental", "amount", cost));
        }
        club.roomsCreated++;
        Room room = newRoom(name);
        if (name.isEmpty()) room.name = "Mesa " + room.code;
        room.clubId = club.id;
        room.ownerId = a.id;
        room.rakePercent = rake;
        room.proximity = r.bool("proximityRestricted");
        room.autoRenew = r.bool("autoRenew");
        room.expiresAt = s.now() + DAY;
        room.passMode = passMode;
        room.stake = stake;
        room.currency = pointMode ? "points" : "energy";
        room.pointEntry = entry;
        room.minBuyIn = pointMode ? entry : stake * 10;
        room.maxBuyIn = pointMode ? entry : Math.min(MAX_BALANCE, stake * 200);
        s.activity(club, "Mesa criada", a.name + " criou a mesa " + room.name + ".");
        return o("code", room.code, "room", state(room, a));
    }

    Object world(Req r) throws Exception {
        Account a = r.me();
        String current = null;
        JSONArray rooms = new JSONArray();
        for (Room room : s.rooms.values()) {
            if (room.worldTierId == null) continue;
            if (mySeat(room, a) != null) current = room.code;
            rooms.put(lobbyRoom(room));
        }
        List<Account> ranked = new ArrayList<>(s.accounts.values());
        // Everyone who has played a World hand is ranked, with no points yet too.
        ranked.removeIf(x -> !x.sections.containsKey("world"));
        ranked.sort(Comparator.comparingInt((Account x) -> -x.worldScore).thenComparingInt(x -> -x.worldWins));
        JSONArray ranking = new JSONArray();
        for (int i = 0; i < Math.min(10, ranked.size()); i++)
            ranking.put(o("position", i + 1, "name", ranked.get(i).name, "wins", ranked.get(i).worldWins, "score", ranked.get(i).worldScore));
        return o("balance", a.gold, "initialized", a.worldInitialized, "canClaim", canClaim(a), "currentRoom", current,
                "serverTime", s.seconds(), "tiers", List.of(WORLD_TIERS), "rooms", rooms,
                "stats", o("wins", a.worldWins, "score", a.worldScore), "ranking", ranking);
    }

    boolean canClaim(Account a) {
        return !a.worldInitialized || a.gold < WORLD_TIERS[0].optLong("minimumBalance") && a.worldClaimDay != GameServer.day(s.now());
    }

    Object worldClaim(Req r) throws Exception {
        Account a = r.me();
        if (!canClaim(a)) throw fail("Você ainda não pode resgatar moedas.");
        long amount = a.worldInitialized ? 5000 : 10000;
        a.worldInitialized = true;
        a.worldClaimDay = GameServer.day(s.now());
        a.gold += amount;
        s.history(a, "world-claim", "gold", amount);
        return o();
    }

    Object worldJoin(Req r) throws Exception {
        Account a = r.me();
        JSONObject tier = tier(r.s("tierID"));
        if (tier == null) throw fail("Faixa não encontrada.");
        for (Room room : s.rooms.values()) if (room.worldTierId != null && mySeat(room, a) != null) return o("code", room.code);
        if (a.gold < tier.optLong("minimumBalance")) throw fail("Saldo insuficiente para esta faixa.");
        Room chosen = null;
        for (Room room : s.rooms.values())
            if (tier.optString("id").equals(room.worldTierId) && !"playing".equals(room.phase) && freeSeat(room) >= 0 && !room.banned.containsKey(a.id))
                chosen = room;
        if (chosen == null) {
            long count = s.rooms.values().stream().filter(x -> tier.optString("id").equals(x.worldTierId)).count();
            chosen = newRoom("Mundo " + tier.optString("name") + " " + (count + 1));
            chosen.worldTierId = tier.optString("id");
            chosen.currency = "gold";
            chosen.stake = tier.optLong("stake");
        }
        chosen.seats[freeSeat(chosen)] = prepareSeat(chosen, a, o());
        if (occupied(chosen) < 2) addBot(chosen, freeSeat(chosen), tier.optLong("minimumBalance") * 5);
        chosen.version++;
        return o("code", chosen.code);
    }

    int freeSeat(Room room) {
        for (int i = 0; i < 4; i++) if (room.seats[i] == null) return i;
        return -1;
    }

    int occupied(Room room) {
        int n = 0;
        for (Seat seat : room.seats) if (seat != null) n++;
        return n;
    }

    boolean hasHumans(Room room) {
        for (Seat seat : room.seats) if (seat != null && !seat.bot) return true;
        return false;
    }

    Seat addBot(Room room, int index, long balance) {
        Seat seat = new Seat();
        int used = 0;
        for (Seat other : room.seats) if (other != null && other.bot) used++;
        String bot = BOTS[(index + used) % 4];
        seat.bot = true;
        seat.name = Character.toUpperCase(bot.charAt(0)) + bot.substring(1);
        seat.avatar = index;
        seat.photo = "https://assets.example/bot-portraits/" + bot + "-v1.jpg";
        seat.balance = balance;
        room.seats[index] = seat;
        return seat;
    }

    // ---------------------------------------------------------------- seats and queue

    /** Checks the source, buy-in and location of a sit or queue and (take) moves the money. */
    Seat prepareSeat(Room room, Account a, JSONObject body) {
        return prepareSeat(room, a, body, true);
    }

    Seat prepareSeat(Room room, Account a, JSONObject body, boolean take) {
        if (room.banned.containsKey(a.id)) throw new Fail(403, "Você foi removido desta mesa.");
        Seat seat = new Seat();
        seat.userId = a.id;
        seat.name = a.name;
        seat.avatar = a.avatar;
        if (room.proximity) {
            JSONObject location = body.optJSONObject("location");
            if (location == null) throw fail("Esta mesa pede sua localização para sentar.");
            if (location.optDouble("accuracy", 1e9) > 100) throw fail("Localização imprecisa. Tente de novo em um lugar aberto.");
            seat.latitude = location.optDouble("latitude");
            seat.longitude = location.optDouble("longitude");
            for (Seat other : room.seats)
                if (other != null && !other.bot && distance(other, seat) < 50) throw fail("Há outro jogador muito perto de você nesta mesa.");
        }
        if (gold(room)) {
            long stack = Math.min(a.gold, maximumBalance(room));
            if (stack < minimumBalance(room)) throw fail("Saldo insuficiente para esta mesa.");
            if (take) a.gold -= stack;
            seat.balance = stack;
            return seat;
        }
        Club club = fundingClub(room, a, str(body, "fundingClubID"));
        String reason = clubReason(room, club);
        if (reason != null) throw fail(reason);
        Member m = s.member(club, a);
        long amount = points(room) ? room.pointEntry : body.has("buyIn") ? body.optLong("buyIn") : -1;
        if (amount < minimumBalance(room) || amount > maximumBalance(room)) throw fail("Valor de entrada fora dos limites da mesa.");
        if (amount > m.balance) throw fail("Saldo insuficiente no clube.");
        seat.fundingClubId = club.id;
        if (take) {
            m.balance -= amount;
            if (points(room)) {
                room.pot += amount;
                seat.paid = amount;
            } else {
                seat.balance = amount;
            }
        }
        return seat;
    }

    static double distance(Seat a, Seat b) {
        double rad = Math.PI / 180, dLat = (b.latitude - a.latitude) * rad, dLon = (b.longitude - a.longitude) * rad;
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(a.latitude * rad) * Math.cos(b.latitude * rad) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6_371_000 * Math.asin(Math.sqrt(h));
    }

    Object sit(Req r) throws Exception {
        Account a = r.me();
        Room room = room(r);
        int index = (int) r.n("seat");
        if (index < 0 || index > 3) throw fail("Lugar inválido.");
        if (room.tournamentId != null) throw fail("Mesa de torneio: jogam só os inscritos desta mesa.");
        if (mySeat(room, a) != null) throw fail("Você já está sentado nesta mesa.");
        if (room.seats[index] != null) throw fail("Este lugar já está ocupado.");
        room.seats[index] = prepareSeat(room, a, r.body);
        room.queue.removeIf(q -> a.id.equals(q.optString("userID")));
        room.version++;
        return reply(room, a);
    }

    Object queue(Req r) throws Exception {
        Account a = r.me();
        Room room = room(r);
        if (room.tournamentId != null) throw fail("Mesa de torneio: jogam só os inscritos desta mesa.");
        if (mySeat(room, a) != null) throw fail("Você já está sentado nesta mesa.");
        if (room.queue.stream().anyMatch(q -> a.id.equals(q.optString("userID")))) throw fail("Você já está na fila.");
        prepareSeat(room, a, r.body, false);
        JSONObject entry = new JSONObject(r.body.toString());
        entry.put("userID", a.id);
        room.queue.add(entry);
        room.version++;
        seatQueue(room);
        return reply(room, a);
    }

    /** Seats queued players in free seats, skipping those whose entry no longer fits. */
    void seatQueue(Room room) {
        int index;
        while (!room.queue.isEmpty() && (index = freeSeat(room)) >= 0) {
            JSONObject entry = room.queue.remove(0);
            Account a = s.accounts.get(entry.optString("userID"));
            if (a == null) continue;
            try {
                room.seats[index] = prepareSeat(room, a, entry);
                s.notify(a.id, "personal", "Seu lugar está pronto", "Você entrou na mesa " + room.name + ".", room.code, room.clubId);
            } catch (Fail failure) {
                s.notify(a.id, "personal", "Fila da mesa " + room.name, failure.getMessage(), room.code, room.clubId);
            }
            room.version++;
        }
    }

    void refund(Room room, Seat seat) {
        if (seat.bot || room.tournamentId != null || points(room)) return;
        Account a = s.accounts.get(seat.userId);
        if (gold(room)) {
            if (a != null) a.gold += seat.balance;
            return;
        }
        Club club = s.clubs.get(seat.fundingClubId);
        if (club == null) return;
        Member m = club.members.get(seat.userId);
        if (m != null) m.balance += seat.balance;
        else club.bank += seat.balance;
    }

    void free(Room room, int index) {
        Seat seat = room.seats[index];
        if (seat == null) return;
        refund(room, seat);
        room.seats[index] = null;
        room.version++;
    }

    boolean inHand(Room room, int index) {
        return "playing".equals(room.phase) && room.game != null && !room.game.finished && room.game.activePlayers.contains(index);
    }

    /** Frees a seat now, or marks it leaving (played by the server) until the hand ends. */
    void stand(Room room, int index) {
        if (inHand(room, index)) {
            room.seats[index].leaving = true;
            room.version++;
        } else {
            free(room, index);
            afterSeatsChange(room);
        }
    }

    void afterSeatsChange(Room room) {
        if (occupied(room) == 0 && "finished".equals(room.phase)) room.phase = "waiting";
        if (room.worldTierId != null && !hasHumans(room) && !"playing".equals(room.phase)) close(room);
        else seatQueue(room);
    }

    Object leave(Req r) throws Exception {
        Account a = r.me();
        Room room = room(r);
        room.queue.removeIf(q -> a.id.equals(q.optString("userID")));
        Integer my = mySeat(room, a);
        if (my != null && room.tournamentId == null) stand(room, my);
        room.version++;
        return reply(room, a);
    }

    Object removePlayer(Req r) throws Exception {
        Room room = ownRoom(r);
        int index = (int) r.n("seat");
        if (index < 0 || index > 3 || room.seats[index] == null) throw fail("Lugar vazio.");
        Seat seat = room.seats[index];
        if (seat.bot || room.tournamentId != null) throw fail("Este jogador não pode ser removido.");
        if (r.bool("ban")) room.banned.put(seat.userId, seat.name);
        s.notify(seat.userId, "personal", "Você saiu da mesa", "O dono da mesa " + room.name + " removeu você.", null, room.clubId);
        stand(room, index);
        return reply(room, r.me());
    }

    void close(Room room) {
        for (int i = 0; i < 4; i++) {
            Seat seat = room.seats[i];
            if (seat != null && points(room) && !seat.bot) {
                Club club = s.clubs.get(seat.fundingClubId);
                Member m = club == null ? null : club.members.get(seat.userId);
                if (m != null) m.balance += seat.paid;
            }
            free(room, i);
        }
        room.queue.clear();
        room.closed = true;
        room.version++;
        s.rooms.remove(room.code);
    }

    void removeEverywhere(Account a) {
        for (Room room : new ArrayList<>(s.rooms.values())) {
            room.queue.removeIf(q -> a.id.equals(q.optString("userID")));
            Integer my = mySeat(room, a);
            if (my != null && room.tournamentId == null) stand(room, my);
        }
    }

    Object topUp(Req r) throws Exception {
        Account a = r.me();
        Room room = room(r);
        Integer my = mySeat(room, a);
        if (my == null) throw fail("Sente-se à mesa primeiro.");
        if (points(room) || room.tournamentId != null) throw fail("Esta mesa não aceita recarga.");
        Seat seat = room.seats[my];
        long amount = r.n("amount");
        Club club = s.clubs.get(seat.fundingClubId);
        long wallet = wallet(room, a, club);
        if (amount < (seat.balance < room.stake ? minimumBalance(room) : 1)) throw fail("Valor abaixo do mínimo.");
        if (amount > wallet) throw fail("Saldo insuficiente.");
        if (amount > maximumBalance(room) - seat.balance) throw fail("Valor acima do máximo da mesa.");
        if (gold(room)) a.gold -= amount;
        else s.member(club, a).balance -= amount;
        seat.balance += amount;
        room.version++;
        return reply(room, a);
    }

    Object buyInLimits(Req r) throws Exception {
        Room room = ownRoom(r);
        if ("playing".equals(room.phase)) throw fail("Só é possível mudar os limites entre as mãos.");
        if (gold(room) || points(room)) throw fail("Esta mesa não tem limites de entrada.");
        long min = r.n("minimum"), max = r.n("maximum");
        if (min < room.stake || max < min || max > MAX_BALANCE) throw fail("Limites inválidos.");
        room.minBuyIn = min;
        room.maxBuyIn = max;
        room.version++;
        return reply(room, r.me());
    }

    Object renew(Req r) throws Exception {
        Account a = r.me();
        Room room = ownRoom(r);
        if (room.expiresAt == null) throw fail("Esta mesa não é alugada.");
        if (r.n("roomRentalAccepted") != 1) throw fail("Confirme o aluguel da mesa.");
        if (a.diamonds < 1) throw fail("Diamantes insuficientes para renovar a mesa.");
        renewWith(room, a);
        return reply(room, a);
    }

    void renewWith(Room room, Account payer) {
        payer.diamonds -= 1;
        s.history(payer, "room-renewal", "diamonds", -1);
        Club club = s.clubs.get(room.clubId);
        if (club != null) club.diamondTransfers.add(0, o("kind", "room-renewal", "amount", 1));
        room.expiresAt = Math.max(room.expiresAt, s.now()) + DAY;
        room.version++;
    }

    // ---------------------------------------------------------------- dealing and playing

    List<Integer> eligibleSeats(Room room) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            Seat seat = room.seats[i];
            if (seat != null && !seat.leaving && (points(room) || room.tournamentId != null || seat.balance >= room.stake)) list.add(i);
        }
        return list;
    }

    Object startHand(Req r) throws Exception {
        Account a = r.me();
        Room room = room(r);
        if (mySeat(room, a) == null) throw fail("Sente-se à mesa para começar.");
        if (room.tournamentId != null) throw fail("As mãos do torneio começam sozinhas.");
        if ("playing".equals(room.phase)) throw fail("A mão já está em andamento.");
        deal(room);
        return reply(room, a);
    }

    /** Shuffles and deals 28 tiles (6 each, 7 in "plus"), commits to the deck and starts the round. */
    void deal(Room room) {
        List<Integer> active = eligibleSeats(room);
        if (active.size() < 2) throw fail("São precisos pelo menos 2 jogadores com saldo para começar.");
        Round round = new Round();
        for (int low = 0; low <= 6; low++) for (int high = low; high <= 6; high++) round.deck.add(new int[]{low, high});
        Collections.shuffle(round.deck, s.random);
        int perHand = "plus".equals(room.passMode) ? 7 : 6, next = 0, starter = active.get(0);
        int[] best = null;
        JSONArray hands = new JSONArray();
        for (int seat = 0; seat < 4; seat++) {
            List<int[]> hand = new ArrayList<>();
            if (active.contains(seat)) for (int i = 0; i < perHand; i++) {
                int[] tile = round.deck.get(next++);
                hand.add(tile);
                // The highest double, else the highest tile, starts (the rule of DominoGame).
                if (best == null || better(tile, best)) {
                    best = tile;
                    starter = seat;
                }
            }
            hand.sort(Comparator.comparingInt(t -> t[0] * 7 + t[1]));
            JSONArray json = new JSONArray();
            for (int[] tile : hand) json.put(o("low", tile[0], "high", tile[1]));
            hands.put(json);
        }
        // The stock is drawn from its end, so it is stored reversed to be drawn in dealing order.
        JSONArray stock = new JSONArray();
        for (int i = 27; i >= next; i--) stock.put(o("low", round.deck.get(i)[0], "high", round.deck.get(i)[1]));
        boolean free = points(room) || room.tournamentId != null;
        String opening = "plus".equals(room.passMode) ? " começa: pode sair com qualquer pedra." : " começa: pode sair com qualquer gabão.";
        room.game = new DominoGame(o("hands", hands, "stock", stock, "activePlayers", active, "currentPlayer", starter,
                "startingSeat", starter, "passValue", free ? 0 : room.stake, "rakePercent", free ? 0 : room.rakePercent,
                "passMode", room.passMode, "lastEvent", room.seats[starter].name + opening));
        StringBuilder text = new StringBuilder();
        for (int[] tile : round.deck) text.append(text.length() == 0 ? "" : ",").append(tile[0]).append('-').append(tile[1]);
        round.id = UUID.randomUUID().toString();
        round.salt = s.hex(16);
        round.commitment = GameServer.sha256Hex(round.salt + ":" + text);
        round.number = ++room.roundNumber;
        round.at = s.now();
        round.events.add(o("seat", starter, "text", room.game.lastEvent, "tile", null, "end", "right"));
        room.round = round;
        room.applied = 0;
        room.phase = "playing";
        room.turnStart = s.now();
        room.version++;
    }

    static boolean better(int[] tile, int[] best) {
        boolean d = tile[0] == tile[1], bestD = best[0] == best[1];
        int total = tile[0] + tile[1], bestTotal = best[0] + best[1];
        return d && !bestD || d == bestD && (total > bestTotal || total == bestTotal && tile[1] > best[1]);
    }

    Object move(Req r, String kind) throws Exception {
        Account a = r.me();
        Room room = room(r);
        Integer my = mySeat(room, a);
        DominoGame g = room.game;
        if (my == null || g == null || g.finished || !"playing".equals(room.phase)) throw fail("Não há jogada sua nesta mesa agora.");
        if (!room.round.id.equals(r.opt("roundID")) || r.n("revision") != g.revision)
            throw fail("A mesa mudou antes da sua jogada. Confira e jogue de novo.");
        if (g.currentPlayer != my) throw fail("Não é a sua vez.");
        if (room.seats[my].leaving) room.seats[my].leaving = false;
        if ("play".equals(kind)) {
            int tileID = (int) r.n("tileID");
            if (!play(room, my, tileID, r.s("end"))) throw fail("Jogada inválida.");
        } else if ("buy".equals(kind)) {
            if (!g.canBuy(my)) throw fail("Você não pode comprar agora.");
            buy(room, my);
        } else {
            if (!g.pass(my, false)) throw fail(g.canBuy(my) ? "Compre uma pedra antes de passar." : "Você não pode passar agora.");
            after(room, my, null, "right");
        }
        return reply(room, a);
    }

    boolean play(Room room, int seat, int tileID, String end) {
        if (!room.game.playTile(seat, tileID, end)) return false;
        after(room, seat, o("low", tileID / 7, "high", tileID % 7), end);
        return true;
    }

    void buy(Room room, int seat) {
        room.game.buyTile(seat);
        after(room, seat, null, "right");
    }

    /** After each accepted move: names, event, money, clock, and the end of the hand. */
    void after(Room room, int seat, JSONObject tile, String end) {
        DominoGame g = room.game;
        Matcher m = GAME_NAMES.matcher(g.lastEvent);
        StringBuilder text = new StringBuilder();
        while (m.find()) {
            int index = List.of(DominoGame.playerNames).indexOf(m.group());
            Seat named = room.seats[index];
            m.appendReplacement(text, Matcher.quoteReplacement(named == null ? "Jogador" : named.name));
        }
        m.appendTail(text);
        g.lastEvent = text.toString();
        room.round.events.add(o("seat", seat, "text", g.lastEvent, "tile", tile, "end", end));
        applyTransfers(room);
        room.turnStart = s.now();
        room.version++;
        if (g.finished) endHand(room);
    }

    /** Moves the stakes of new DominoGame transfers between stacks; seat 4 (house) goes to the club's reserve. */
    void applyTransfers(Room room) {
        List<?> transfers = room.game.transfers;
        for (; room.applied < transfers.size(); room.applied++) {
            JSONObject t = (JSONObject) transfers.get(room.applied);
            long cents = t.optLong("cents");
            Seat payer = room.seats[t.optInt("payer")];
            if (payer != null) {
                payer.balance -= cents;
                payer.tableNet -= cents;
                if (!payer.bot) room.sessionNet.merge(payer.userId, -cents, Long::sum);
            }
            int receiver = t.optInt("receiver");
            if (receiver < 4 && room.seats[receiver] != null) {
                Seat seat = room.seats[receiver];
                seat.balance += cents;
                seat.tableNet += cents;
                if (!seat.bot) room.sessionNet.merge(seat.userId, cents, Long::sum);
            } else if (receiver == 4 && !gold(room)) {
                Club club = s.clubs.get(room.clubId);
                if (club != null) {
                    club.bank += cents;
                    if ("rake".equals(t.optString("reason"))) club.rakeTotal += cents;
                }
            }
        }
    }

    int pips(DominoGame g, int seat) {
        int sum = 0;
        for (Object tile : (List<?>) g.hands.get(seat)) sum += ((LowHighPair) tile).total();
        return sum;
    }

    void endHand(Room room) {
        DominoGame g = room.game;
        Round round = room.round;
        round.finished = true;
        long[] net = g.balances();
        List<?> winners = g.winners;
        if (points(room) || room.tournamentId != null) {
            // Points: the winners share the pips left in the other hands; in a tournament the losers also lose theirs.
            long pool = 0;
            for (Object seat : g.activePlayers) if (!winners.contains(seat)) pool += pips(g, (Integer) seat);
            for (int i = 0; i < winners.size(); i++) {
                int seat = (Integer) winners.get(i);
                net[seat] = pool / winners.size() + (i < pool % winners.size() ? 1 : 0);
                room.seats[seat].balance += net[seat];
            }
            if (room.tournamentId != null)
                for (Object seat : g.activePlayers) if (!winners.contains(seat)) net[(Integer) seat] = -pips(g, (Integer) seat);
        }
        JSONArray players = new JSONArray();
        for (Object o : g.activePlayers) {
            int seat = (Integer) o;
            Seat st = room.seats[seat];
            players.put(o("seat", seat, "name", st.name, "net", net[seat]));
            if (!st.bot) stats(room, st, winners.contains(seat), winners.size() > 1 && winners.contains(seat), net[seat]);
        }
        round.players = players;
        JSONArray transfers = new JSONArray();
        for (Object t : g.transfers) {
            JSONObject j = (JSONObject) t;
            transfers.put(o("reason", j.optString("reason"), "payer", j.optInt("payer"), "receiver", j.optInt("receiver"), "cents", j.optLong("cents")));
        }
        round.transfers = transfers;
        room.history.add(0, round);
        room.phase = "finished";
        room.finishedAt = s.now();
        jackpot(room, round);
        ledger(room, net);
        if (room.tournamentId != null) {
            matchDone(room, net);
        } else if (points(room)) {
            pointsMatch(room);
        }
        if (room.worldTierId != null)
            for (Seat seat : room.seats) if (seat != null && seat.bot && seat.balance < room.stake * 5) seat.balance += tier(room.worldTierId).optLong("minimumBalance") * 5;
        for (int i = 0; i < 4; i++) if (room.seats[i] != null && room.seats[i].leaving) free(room, i);
        if (room.expiresAt != null && room.expiresAt < s.now()) expire(room);
        if (!room.closed) afterSeatsChange(room);
        room.version++;
    }

    void stats(Room room, Seat seat, boolean won, boolean tied, long net) {
        Account a = s.accounts.get(seat.userId);
        if (a == null) return;
        boolean tournament = room.tournamentId != null;
        // Points and tournament hands move no energy; their points stay out of the energy results.
        long energy = points(room) || tournament ? 0 : net;
        String section = room.worldTierId != null ? "world" : points(room) || tournament ? "other" : "club";
        String mode = room.worldTierId != null ? "world" : tournament ? "tournament" : points(room) ? "points" : "plus".equals(room.passMode) ? "passPlus" : "pass";
        long[] sec = a.sections.computeIfAbsent(section, k -> new long[3]);
        sec[0]++;
        sec[1] += won ? 1 : 0;
        sec[2] += energy;
        int[] md = a.modes.computeIfAbsent(mode, k -> new int[2]);
        md[0]++;
        md[1] += won ? 1 : 0;
        a.completed++;
        a.currentStreak = won ? a.currentStreak + 1 : 0;
        a.bestStreak = Math.max(a.bestStreak, a.currentStreak);
        Club club = s.clubs.get(seat.fundingClubId != null ? seat.fundingClubId : room.clubId);
        a.recent.add(0, o("table", room.name, "club", club != null ? club.name : "Mundo", "net", energy));
        if (a.recent.size() > 10) a.recent.remove(10);
        if (room.worldTierId != null) {
            a.worldWins += won ? 1 : 0;
            // As the world screen states: a win 3 points, a shared (tied) win 1.
            a.worldScore += won ? tied ? 1 : 3 : 0;
        }
        s.progress(a, "play", 1);
        if (won) s.progress(a, "win", 1);
        if (points(room) && !tournament) s.progress(a, "points", 1);
        if (tournament) s.progress(a, "tournament", 1);
        Member m = club == null ? null : club.members.get(a.id);
        if (m != null && room.worldTierId == null) {
            m.rounds++;
            m.wins += won && !tied ? 1 : 0;
            m.ties += tied ? 1 : 0;
            m.net += energy;
            m.recentRounds.add(0, o("table", room.name, "round", room.roundNumber, "tied", tied, "won", won, "net", energy));
            if (m.recentRounds.size() > 10) m.recentRounds.remove(10);
        }
    }

    /**
     * An enabled club jackpot pays the seat that was dealt six doubles, once its hand is over: of the
     * fund, 10 % at a stake of 2, 20 % at 4 and 50 % at 10 (the rule the app's jackpot dialog states).
     */
    void jackpot(Room room, Round round) {
        Club club = room.clubId == null || room.tournamentId != null || points(room) ? null : s.clubs.get(room.clubId);
        int percent = room.stake >= 1000 ? 50 : room.stake >= 400 ? 20 : room.stake >= 200 ? 10 : 0;
        if (club == null || !club.jackpotEnabled || club.jackpot <= 0 || percent == 0) return;
        int perHand = "plus".equals(room.passMode) ? 7 : 6, next = 0;
        for (int seat = 0; seat < 4; seat++) {
            if (!room.game.activePlayers.contains(seat)) continue;
            int doubles = 0;
            for (int i = 0; i < perHand; i++, next++) if (round.deck.get(next)[0] == round.deck.get(next)[1]) doubles++;
            if (doubles < 6) continue;
            Seat winner = room.seats[seat];
            long prize = Math.max(1, club.jackpot * percent / 100);
            club.jackpot -= prize;
            winner.balance += prize;
            club.jackpotHistory.add(0, o("kind", "prize", "name", winner.name, "amount", prize, "at", s.seconds()));
            if (!winner.bot) s.notify(winner.userId, "club", "Jackpot!", "Você recebeu seis gabões e ganhou o jackpot do clube.", room.code, club.id);
        }
    }

    /** League rooms write each hand's result per funding club into the league's ledger. */
    void ledger(Room room, long[] net) {
        League league = s.leagues.get(leagueOf(room));
        if (league == null) return;
        Map<String, long[]> rows = new LinkedHashMap<>();
        for (Object o : room.game.activePlayers) {
            int index = (Integer) o;
            Seat seat = room.seats[index];
            if (seat.fundingClubId == null) continue;
            long[] row = rows.computeIfAbsent(seat.fundingClubId, k -> new long[3]);
            if (net[index] > 0) row[0] += net[index];
            else row[1] -= net[index];
        }
        for (Object t : room.game.transfers)
            if ("rake".equals(((JSONObject) t).optString("reason")))
                rows.computeIfAbsent(room.clubId, k -> new long[3])[2] += ((JSONObject) t).optLong("cents");
        JSONObject entry = o("at", s.now(), "rows", o());
        rows.forEach((club, row) -> GameServer.put(entry.optJSONObject("rows"), club, row));
        league.ledger.add(entry);
    }

    /** A points match ends when a seat reaches the target: the pot less rake goes to its club wallet. */
    void pointsMatch(Room room) {
        Seat best = null;
        for (Seat seat : room.seats) if (seat != null && (best == null || seat.balance > best.balance)) best = seat;
        if (best == null || best.balance < POINTS_TARGET) return;
        long rake = room.pot * room.rakePercent / 100, prize = room.pot - rake;
        Club host = s.clubs.get(room.clubId);
        if (host != null) {
            host.bank += rake;
            host.rakeTotal += rake;
        }
        Club club = s.clubs.get(best.fundingClubId);
        Member m = club == null ? null : club.members.get(best.userId);
        if (m != null) m.balance += prize;
        else if (host != null) host.bank += prize;
        room.game.lastEvent = best.name + " chegou a " + best.balance + " pontos e leva o prêmio.";
        for (Seat seat : room.seats)
            if (seat != null && !seat.bot) s.notify(seat.userId, "club", "Partida de pontos encerrada", room.game.lastEvent, room.code, room.clubId);
        room.pot = 0;
        for (int i = 0; i < 4; i++) free(room, i);
    }

    // ---------------------------------------------------------------- clock and bots

    void tick() {
        for (Tournament t : s.tournaments.values()) {
            if (!"registration".equals(t.status) || t.scheduledAt == null) continue;
            if (!t.reminded && s.now() >= t.scheduledAt - 15 * 60_000L) {
                t.reminded = true;
                for (String id : t.reminders) s.notify(id, "tournaments", t.name, "O torneio começa em 15 minutos.", null, t.clubId);
            }
            if (s.now() >= t.scheduledAt && t.entrants.size() >= t.minPlayers) startTournament(t);
        }
        for (Room room : new ArrayList<>(s.rooms.values())) {
            if (room.closed) continue;
            if (room.expiresAt != null && room.expiresAt < s.now() && !"playing".equals(room.phase)) {
                expire(room);
                if (room.closed) continue;
            }
            // A finished hand is followed by the next deal (the app shows "Próxima mão em instantes"),
            // or by waiting when fewer than two seats can play.
            if ("finished".equals(room.phase) && s.now() - room.finishedAt >= s.nextHandMs) {
                if (eligibleSeats(room).size() >= 2 && hasHumans(room)) deal(room);
                else {
                    room.phase = "waiting";
                    room.version++;
                }
            }
            for (int guard = 0; guard < 200 && "playing".equals(room.phase) && !room.game.finished; guard++) {
                DominoGame g = room.game;
                Seat seat = room.seats[g.currentPlayer];
                long waited = s.now() - room.turnStart;
                if (seat != null && (seat.bot || seat.leaving) && waited >= s.botDelayMs) botMove(room, g.currentPlayer);
                else if (seat == null || waited >= s.turnSeconds * 1000L) {
                    int current = g.currentPlayer;
                    g.pass(current, true);
                    after(room, current, null, "right");
                } else break;
            }
        }
    }

    void expire(Room room) {
        Account owner = s.accounts.get(room.ownerId);
        if (room.autoRenew && owner != null && owner.diamonds >= 1) renewWith(room, owner);
        else close(room);
    }

    /** Plays the legal move with the most pips, else buys, else passes. */
    void botMove(Room room, int seat) {
        DominoGame g = room.game;
        ResultPair best = null;
        for (Object move : g.legalMoves(seat)) {
            ResultPair pair = (ResultPair) move;
            if (best == null || pair.tile.total() > best.tile.total()) best = pair;
        }
        if (best != null) play(room, seat, best.tile.low * 7 + best.tile.high, best.side);
        else if (g.canBuy(seat)) buy(room, seat);
        else {
            g.pass(seat, false);
            after(room, seat, null, "right");
        }
    }

    // ---------------------------------------------------------------- tournaments

    void startTournament(Tournament t) {
        t.status = "playing";
        startPhase(t, new ArrayList<>(t.entrants));
    }

    void startPhase(Tournament t, List<Entrant> players) {
        Collections.shuffle(players, s.random);
        int groups = (players.size() + 3) / 4, number = t.phases.size() + 1;
        List<Match> phase = new ArrayList<>();
        for (int g = 0; g < groups; g++) phase.add(new Match());
        for (int i = 0; i < players.size(); i++) phase.get(i % groups).players.add(players.get(i));
        t.phases.add(phase);
        for (int g = 0; g < groups; g++) {
            Match match = phase.get(g);
            Room room = newRoom(t.name + " · Fase " + number + " · Mesa " + (g + 1));
            room.tournamentId = t.id;
            room.clubId = t.clubId;
            room.currency = "points";
            room.rakePercent = 0;
            room.match = match;
            match.roomCode = room.code;
            for (int i = 0; i < match.players.size(); i++) {
                Entrant e = match.players.get(i);
                Seat seat;
                if (e.bot) {
                    seat = addBot(room, i, 0);
                    seat.name = e.name;
                } else {
                    seat = new Seat();
                    Account a = s.accounts.get(e.id);
                    seat.userId = e.id;
                    seat.name = e.name;
                    seat.avatar = a == null ? 0 : a.avatar;
                    seat.fundingClubId = e.fundingClubId;
                    seat.leaving = a == null;
                    room.seats[i] = seat;
                    s.notify(e.id, "tournaments", t.name, "Sua mesa da fase " + number + " começou.", room.code, t.clubId);
                }
                seat.entrantId = e.id;
            }
            deal(room);
        }
    }

    void matchDone(Room room, long[] net) {
        Tournament t = s.tournaments.get(room.tournamentId);
        Match match = room.match;
        room.phase = "tournament-complete";
        for (Object o : room.game.activePlayers) {
            Seat seat = room.seats[(Integer) o];
            match.scores.merge(seat.entrantId, net[(Integer) o], Long::sum);
            for (Entrant e : match.players) if (e.id.equals(seat.entrantId)) e.score += net[(Integer) o];
        }
        match.winner = room.seats[(Integer) room.game.winners.get(0)].entrantId;
        if (t == null || !"playing".equals(t.status)) return;
        List<Match> phase = t.phases.get(t.phases.size() - 1);
        List<Entrant> next = new ArrayList<>();
        for (Match m : phase) {
            if (m.winner == null) return;
            for (Entrant e : m.players) if (e.id.equals(m.winner)) next.add(e);
        }
        if (next.size() > 1) {
            startPhase(t, next);
            return;
        }
        // Final: the winner first, then the rest by phase reached and score.
        List<Entrant> ranking = new ArrayList<>(next);
        for (int p = t.phases.size() - 1; p >= 0; p--) {
            List<Entrant> rest = new ArrayList<>();
            for (Match m : t.phases.get(p)) for (Entrant e : m.players) if (!ranking.contains(e)) rest.add(e);
            rest.sort(Comparator.comparingLong((Entrant e) -> -e.score));
            ranking.addAll(rest);
        }
        Club club = s.clubs.get(t.clubId);
        for (int i = 0; i < ranking.size(); i++) {
            Entrant e = ranking.get(i);
            long prize = i < t.prizes.length ? t.prizes[i] : 0;
            if (prize > 0) {
                Club funding = s.clubs.get(e.fundingClubId);
                Member m = e.bot || funding == null ? null : funding.members.get(e.id);
                if (m != null) m.balance += prize;
                else if (club != null) club.bank += prize;
            }
            if (!e.bot) s.notify(e.id, "tournaments", t.name + " terminou", "Você ficou em " + (i + 1) + "º lugar"
                    + (prize > 0 ? " e ganhou um prêmio." : "."), null, t.clubId);
        }
        if (club != null) {
            club.bank += t.pool + t.botWallets;
            s.activity(club, "Torneio encerrado", t.name + ": " + ranking.get(0).name + " venceu.");
        }
        t.pool = t.botWallets = 0;
        t.status = "finished";
    }

    // ---------------------------------------------------------------- chat, reactions, history, proof

    Object emote(Req r) throws Exception {
        Account a = r.me();
        Room room = room(r);
        Integer my = mySeat(room, a);
        if (my == null) throw fail("Sente-se à mesa para reagir.");
        String emote = r.s("emote");
        int target = (int) r.n("targetSeat");
        if (target < 0 || target > 3 || room.seats[target] == null) throw fail("Escolha um jogador da mesa.");
        if (emote.startsWith("vip_")) {
            if (!s.vip(a) || !s.accountsApi.exclusiveReactions(a).contains(emote)) throw fail("Reação exclusiva do VIP.");
        } else if ("banana".equals(emote) || "confetti".equals(emote)) {
            int uses = a.inventory.getOrDefault(emote, 0), price = "banana".equals(emote) ? 5 : 3;
            if (uses > 0) a.inventory.put(emote, uses - 1);
            else if (a.diamonds >= price) {
                a.diamonds -= price;
                s.history(a, "reaction", "diamonds", -price);
            } else throw fail("Diamantes insuficientes para esta reação.");
        } else if (!List.of("laugh", "clap", "thumbs").contains(emote)) throw fail("Reação desconhecida.");
        // The chat and the feed show a message's text: a reaction's is its emoji, as the app draws it.
        String emoji = UiBuilder.reactionEmojis[Arrays.asList(UiBuilder.reactionKeys).indexOf(emote)];
        room.messages.add(o("id", s.newID("m"), "by", a.id, "name", a.name, "text", emoji, "at", s.now(),
                "emote", emote, "senderSeat", my, "targetSeat", target));
        return o();
    }

    Object message(Req r) throws Exception {
        Account a = r.me();
        Room room = room(r);
        String text = r.s("text");
        if (text.length() > 500) throw fail("A mensagem pode ter até 500 caracteres.");
        Club club = room.clubId == null ? null : s.clubs.get(room.clubId);
        Member m = club == null ? null : s.member(club, a);
        if (m != null && m.muted) throw fail("Você foi silenciado neste clube.");
        Integer my = mySeat(room, a);
        room.messages.add(o("id", s.newID("m"), "by", a.id, "name", a.name, "text", text, "at", s.now(), "senderSeat", my));
        return o();
    }

    Object messages(Req r) throws Exception {
        Account a = r.me();
        Room room = room(r);
        return s.clubsApi.page(room.messages, room.removedMessages, a, r.query.get("before"));
    }

    Object history(Req r) throws Exception {
        r.me();
        Room room = room(r);
        JSONArray rounds = new JSONArray();
        List<Round> all = new ArrayList<>(room.history);
        if (room.round != null && !room.round.finished) all.add(0, room.round);
        for (Round round : all)
            rounds.put(o("roundID", round.id, "round", round.number, "finished", round.finished, "at", round.at,
                    "players", round.finished ? round.players : livePlayers(room), "events", round.events, "transfers", round.finished ? round.transfers : new JSONArray()));
        return o("rounds", rounds);
    }

    JSONArray livePlayers(Room room) {
        JSONArray players = new JSONArray();
        long[] net = room.game.balances();
        for (Object o : room.game.activePlayers)
            players.put(o("seat", o, "name", room.seats[(Integer) o].name, "net", net[(Integer) o]));
        return players;
    }

    Round finishedRound(Room room, String roundID) {
        for (Round round : room.history) if (round.id.equals(roundID)) return round;
        throw fail("Rodada não encontrada ou ainda em jogo.");
    }

    Object share(Req r) throws Exception {
        r.me();
        Round round = finishedRound(room(r), r.s("roundID"));
        return o("url", "https://replays.example/replay/" + round.id);
    }

    Object proof(Req r) throws Exception {
        r.me();
        Room room = room(r);
        String before = r.query.get("before");
        int limit = before == null || before.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(before);
        JSONArray rounds = new JSONArray();
        String cursor = null;
        for (Round round : room.history) {
            if (round.number >= limit) continue;
            if (rounds.length() == 10) {
                cursor = String.valueOf(rounds.optJSONObject(9).optInt("round"));
                break;
            }
            JSONArray deck = new JSONArray();
            for (int[] tile : round.deck) deck.put(o("low", tile[0], "high", tile[1]));
            rounds.put(o("roundID", round.id, "round", round.number, "commitment", round.commitment, "deck", deck, "salt", round.salt));
        }
        return o("rounds", rounds, "nextCursor", cursor);
    }
}
