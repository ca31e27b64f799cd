/*
 * Runs an offline practice domino match on the phone against three local bots, together with
 * training energy, a hand history and a 60-second turn deadline that can be paused. Commands from
 * the table view come in through command, are wrapped as ActionGuard objects and pass through
 * runAction. runAction restarts the deadline on a new turn, settles a finished hand once, saves,
 * and redraws. refreshView feeds the table a room JSON built by buildStateJson, shaped like an
 * online room with seats, phase and deadline. The constructor restores any saved match in a paused
 * state, showTable activates and resumes it, and exitTable pauses it and leaves. Everything is
 * stored as one JSON string in SharedPreferences.
 */
package app.club;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import app.dispatch.ActionDispatcher;

import com.galronor.app.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RoomTimer implements ClubNavigator {
    /**
     * Goes up by one each time completed reaches a multiple of 100.
     */
    public int bonuses;
    public final SoundManager soundManager;
    public int completed;
    public boolean active;
    public final SharedPreferences prefs;
    public DominoGame match;
    public DominoTableView tableView;
    public FrameLayout container;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main-thread handler by resumeTimer. pauseTimer and exitTable remove it.
     */
    public final TrainingAction tickRunnable = new TrainingAction(this, 2);
    /**
     * Epoch time in ms at which the current turn runs out. resumeTimer pushes it later by however
     * long the match was paused.
     */
    public long deadline;
    public boolean bonusTime;
    /**
     * Zero when not paused. Otherwise it is the time the pause began.
     */
    public long pausedAt;
    public String roundId = "";
    public int round = 1;
    public long energy = 10000L;
    /**
     * Each seat's balance when the match began. The balance shown is the baseline plus that seat's
     * net from match.balances().
     */
    public long[] baseline = {10000L, 10000L, 10000L, 10000L};
    /**
     * Finished hands, newest first, at most 20. Each record holds "round", "roundID" and the
     * "game" JSON read by showHistory.
     */
    public JSONArray history = new JSONArray();
    /**
     * Set when a finished hand is settled, so its energy and history are recorded only once.
     */
    public boolean settled;
    public long nextTickTime;
    public final MainActivity activity;
    public final Runnable exit;

    public final void runAction(ActionGuard action) {
        DominoGame current = match;
        int oldTurn = current.turnNumber;
        boolean wasFinished = current.finished;
        // A false result means the action was refused. The refusal is reported and nothing is
        // saved or redrawn.
        boolean ok = action.run();
        if (!ok) {
            showNotice("Treino offline", "Esta ação não está disponível agora.");
            return;
        }
        long now = System.currentTimeMillis();
        DominoGame after = match;
        // A new turn starts a fresh 60 s deadline.
        if (oldTurn != after.turnNumber) {
            deadline = now + 60000;
            bonusTime = false;
        }
        nextTickTime = 850 + now;
        // Settles only when this very action finished the hand and the hand has not been settled
        // before.
        if (!wasFinished && after.finished && !settled) {
            settled = true;
            // Training energy becomes seat 0's baseline plus its net. For example, 10000 + (-200)
            // gives 9800.
            energy = baseline[0] + after.balances()[0];
            completed++;
            // Only on multiples of 100: completing the 100th or 200th hand adds a bonus, the 101st
            // does not.
            if (completed % 100 == 0) {
                bonuses++;
            }
            JSONObject record = ApiClient.jsonOf("round", Integer.valueOf(round), "roundID", roundId, "game", match.toJson());
            // Newest hand first, keeping at most 20 entries.
            JSONArray next = new JSONArray();
            next.put(record);
            // The new record is followed by at most 19 older ones. With 20 already stored, the
            // oldest is dropped and the length stays at 20.
            int count = Math.min(19, history.length());
            if (count > 0) {
                int i = 0;
                while (true) {
                    int nextIndex = i + 1;
                    next.put(history.opt(i));
                    if (nextIndex >= count) {
                        break;
                    }
                    i = nextIndex;
                }
            }
            history = next;
        }
        // Saves after every accepted action, not only when a hand ends, so a restart resumes
        // mid-hand.
        saveState();
        refreshView();
    }

    public final void refreshView() {
        DominoGame game = match;
        if (tableView == null || game == null) {
            return;
        }
        JSONObject state = buildStateJson();
        DominoTableView table = tableView;
        table.updateState(state);
        this.soundManager.onGameState(state, table);
        // Child 0 is the table view. Everything added above it, such as the previous "next hand"
        // button, is cleared before it is re-added below.
        while (container.getChildCount() > 1) {
            container.removeViewAt(1);
        }
        // The "Próxima mão" button exists only while the hand is finished and is rebuilt on every
        // refresh.
        if (game.finished) {
            MainActivity context = activity;
            View next = UiBuilder.makeButton(context, "Próxima mão", true);
            FrameLayout.LayoutParams nextLp = new FrameLayout.LayoutParams(UiBuilder.dp(context, 180.0f), UiBuilder.dp(context, 48.0f), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            nextLp.topMargin = UiBuilder.dp(context, 75.0f);
            FrameLayout frameLayout = container;
            frameLayout.addView(next, nextLp);
            next.setOnClickListener(new ClickDispatcher(2, this));
        }
    }

    public final void showTable() {
        // Clears the sound manager's last seen state and stops every sound before the new screen
        // starts.
        soundManager.lastState = null;
        soundManager.stopAllSounds();
        container = new FrameLayout(activity);
        this.tableView = new DominoTableView(activity, this);
        FrameLayout frameLayout = container;
        frameLayout.addView(tableView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // This must be set before resumeTimer, which does nothing while inactive and shows the match.
        active = true;
        resumeTimer();
        MainActivity host = activity;
        host.generation++;
        host.setScreen(frameLayout, "practice", true);
    }

    @Override
    public final void command(String path, JSONObject data) {
        if (match == null) {
            return;
        }
        // Leaving is allowed at any time. Every other command needs seat 0 to be the current
        // player in an unfinished hand.
        if ("/rooms/leave".equals(path)) {
            exitTable();
            return;
        }
        DominoGame game = match;
        if (game.currentPlayer != 0 || game.finished) {
            return;
        }
        ActionGuard action;
        if ("/rooms/play".equals(path)) {
            action = new ActionDispatcher(this, 18, data);
        } else if ("/rooms/buy".equals(path)) {
            action = new ToggleTask(this, 4);
        } else if ("/rooms/pass".equals(path)) {
            action = new ToggleTask(this, 5);
        } else {
            // Unknown paths are ignored without any message.
            return;
        }
        runAction(action);
    }

    public final void exitTable() {
        if (active) {
            // Pauses before active is cleared, because pauseTimer does nothing while inactive.
            // That pause is what saves the remaining time.
            pauseTimer();
        }
        active = false;
        handler.removeCallbacks(tickRunnable);
        soundManager.lastState = null;
        soundManager.stopAllSounds();
        MainActivity host = activity;
        // Signed out, practice returns to the login screen; signed in, to where the app asked.
        if (host.vault.readToken() == null) {
            host.showLogin(false);
        } else {
            exit.run();
        }
    }

    /**
     * Back key on the practice screen: closes the table's open panel, or else leaves practice.
     */
    public final void back() {
        if (tableView == null || !tableView.clearOverlay()) {
            exitTable();
        }
    }

    /**
     * Starts the first turn of a new match. A pause left over from leaving the last match is
     * dropped, so resumeTimer does not stretch the fresh deadline by the time away.
     */
    public final void startRound() {
        pausedAt = 0L;
        nextTickTime = System.currentTimeMillis() + 850L;
        saveState();
    }

    public final void openSetup() {
        // An existing match, for example one restored by the constructor, goes straight back to
        // the table without the setup dialog.
        if (match != null) {
            showTable();
            return;
        }
        MainActivity context = activity;
        LinearLayout box = UiBuilder.makeVerticalLayout(context, 18);
        View guide = UiBuilder.buildGuideHeader(context, "NO SEU CELULAR", "Treino offline", "Jogue com Luna, Nico e Bia. O progresso é local e não altera as carteiras online.");
        LinearLayout linearLayout = box;
        UiBuilder.addWithTopMargin(linearLayout, guide, 0);
        View energyText = UiBuilder.makeTextView(context, "Energia de treino: " + UiBuilder.formatAmount(energy), 16, true);
        UiBuilder.addWithTopMargin(linearLayout, energyText, 18);
        Spinner seats = new Spinner(context);
        String[] seatLabels = {"2 jogadores", "3 jogadores", "4 jogadores"};
        ArrayAdapter seatAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, seatLabels);
        seats.setAdapter(seatAdapter);
        // The default is index 2, a four-player table.
        seats.setSelection(2);
        UiBuilder.addWithTopMargin(linearLayout, seats, 18);
        Spinner cost = new Spinner(context);
        String[] costLabels = {"Treino grátis", "2 energia por passe"};
        ArrayAdapter costAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, costLabels);
        cost.setAdapter(costAdapter);
        UiBuilder.addWithTopMargin(linearLayout, cost, 14);
        View play = UiBuilder.makeButton(context, "Jogar treino", true);
        View recharge = UiBuilder.makeButton(context, "Receber 100 energia de treino", false);
        UiBuilder.addWithTopMargin(linearLayout, play, 20);
        UiBuilder.addWithTopMargin(linearLayout, recharge, 12);
        Dialog dialog = UiBuilder.showContentDialog(context, "Treino offline", box, true);
        recharge.setOnClickListener(new MultiClickListener(this, dialog));
        play.setOnClickListener(new ActionClickListener(this, seats, cost, dialog, 3));
    }

    public final void pauseTimer() {
        // The pausedAt check makes a repeated pause keep the first pause time, so resumeTimer
        // credits the whole pause.
        if (active && pausedAt <= 0) {
            pausedAt = System.currentTimeMillis();
            handler.removeCallbacks(tickRunnable);
            DominoTableView table = tableView;
            if (table != null) {
                table.setActive(false);
            }
            // Saved while paused, so the stored remaining time is measured from pausedAt.
            saveState();
        }
    }

    public final void resumeTimer() {
        if (active && match != null) {
            long now = System.currentTimeMillis();
            // Time spent paused does not count against the deadline.
            if (pausedAt > 0) {
                // Example: deadline at T+30000 and paused at T+10000 leaves 20000 ms. Resuming at
                // T+25000 moves the deadline to T+45000, still 20000 ms away.
                deadline += now - pausedAt;
                pausedAt = 0L;
            }
            nextTickTime = 850 + now;
            Handler timerHandler = handler;
            TrainingAction tick = tickRunnable;
            // Removing the callback first keeps only one tick pending, however many times resume
            // is called. The first tick comes 250 ms later.
            timerHandler.removeCallbacks(tick);
            timerHandler.postDelayed(tick, 250L);
            DominoTableView table = tableView;
            if (table != null) {
                table.setActive(true);
            }
            // The view gets the moved deadline.
            refreshView();
        }
    }

    public final void saveState() {
        JSONArray baselineJson = new JSONArray();
        for (long amount : baseline) {
            baselineJson.put(amount);
        }
        DominoGame current = match;
        JSONObject matchJson = null;
        if (current != null) {
            JSONObject gameJson = current.toJson();
            // Remaining time is measured from the pause when paused, so time away is not lost, and
            // it is clamped to at least 1 ms. For example, deadline 100000 with pausedAt 70000
            // saves 30000.
            long measuredAt = pausedAt > 0 ? pausedAt : System.currentTimeMillis();
            matchJson = ApiClient.jsonOf("game", gameJson, "round", Integer.valueOf(round), "roundID", roundId,
                    "baseline", baselineJson, "settled", Boolean.valueOf(settled), "bonusTime", Boolean.valueOf(bonusTime),
                    "remaining", Long.valueOf(Math.max(1L, deadline - measuredAt)));
        }
        JSONObject state = ApiClient.jsonOf("energy", Long.valueOf(energy), "completed", Integer.valueOf(completed),
                "bonuses", Integer.valueOf(bonuses), "history", history,
                "match", matchJson == null ? JSONObject.NULL : matchJson);
        SharedPreferences sharedPreferences = prefs;
        String stateText = state.toString();
        // commit writes synchronously and reports failure. The warning is shown only while the
        // table is active.
        boolean success = sharedPreferences.edit().putString("state", stateText).commit();
        if (!success && active) {
            UiBuilder.showInfoDialog(activity, "Treino offline", "Não foi possível salvar o progresso. Verifique o armazenamento antes de sair.");
        }
    }

    /**
     * Requires a non-null match, because it dereferences match straight away. showRules relies on
     * this too.
     */
    public final JSONObject buildStateJson() {
        DominoGame current = match;
        JSONObject base = current.toJson();
        JSONArray counts = new JSONArray();
        for (Object hand : current.hands) {
            counts.put(((List) hand).size());
        }
        // If adding these keys fails, the error is ignored and base is sent without them.
        try {
            base.put("roundID", roundId);
            base.put("counts", counts);
            base.put("stockCount", current.stock.size());
        } catch (Exception e) {
        }
        JSONArray seats = new JSONArray();
        long[] net = match.balances();
        int i = 0;
        // Always sends four seat entries. Seats not in activePlayers are JSON null, seat 0 is
        // marked as the user and the others as bots.
        do {
            int player = i;
            seats.put(match.activePlayers.contains(Integer.valueOf(player)) ? ApiClient.jsonOf("name", DominoGame.playerNames[player], "userID", "training:" + player, "avatar", Integer.valueOf(player), "bot", Boolean.valueOf(player != 0), "balance", Long.valueOf(baseline[player] + net[player]), "entryBalance", Long.valueOf(baseline[player]), "tableNet", Long.valueOf(net[player]), "sessionNet", Long.valueOf(net[player])) : JSONObject.NULL);
            i = player + 1;
        } while (i < 4);
        // A pass value of 0 names the room "Grátis". Otherwise the room name shows the formatted
        // amount followed by "energia".
        String roomName = "Treino offline · " + (match.passValue == 0 ? "Grátis" : UiBuilder.formatAmount(match.passValue) + " energia");
        // Times go out in seconds as doubles, server-style. canPlay stays true until the hand
        // finishes.
        return ApiClient.jsonOf("localTraining", true, "code", "OFFLINE", "name", roomName, "currency", "chips", "passMode", "normal", "stake", Long.valueOf(match.passValue), "seats", seats, "mySeat", 0, "owner", true, "canSit", false, "canQueue", false, "canStart", false, "canPlay", Boolean.valueOf(!match.finished), "viewerBalance", Long.valueOf(baseline[0] + net[0]), "phase", match.finished ? "finished" : "playing", "round", Integer.valueOf(round), "version", Integer.valueOf(match.revision), "serverTime", Double.valueOf(System.currentTimeMillis() / 1000.0), "deadline", Double.valueOf(deadline / 1000.0), "bonusTime", Boolean.valueOf(bonusTime), "game", base, "queuePosition", JSONObject.NULL, "queueCount", 0);
    }

    @Override
    public final void leave() {
        exitTable();
    }

    @Override
    public final void returnToWorld() {
        exitTable();
    }

    /**
     * Sharing, chat and reactions are answered with a notice instead of acting, because the table
     * exists only on this phone.
     */
    @Override
    public final void shareRoom(String code, String clubId) {
        showNotice("Treino offline", "Esta mesa fica somente neste celular. Use uma mesa online para convidar sua turma.");
    }

    @Override
    public final void showChat(String roomCode) {
        showNotice("Treino offline", "Luna, Nico e Bia são jogadores automáticos locais. O chat está disponível nas mesas online.");
    }

    @Override
    public final void showHistory(String tableId) {
        MainActivity context = activity;
        LinearLayout box = UiBuilder.makeVerticalLayout(context, 18);
        View summary = UiBuilder.makeTextView(context, "Treino: " + completed + " mãos concluídas · " + bonuses + " bônus de tempo", 16, true);
        UiBuilder.addWithTopMargin(box, summary, 0);
        int i = 0;
        int length = history.length();
        // Walks history in stored order, newest hand first. Entries that are not objects are
        // skipped.
        while (i < length) {
            int index = i;
            i++;
            JSONObject record = history.optJSONObject(index);
            if (record != null) {
                JSONObject game = record.optJSONObject("game");
                ArrayList handList = new ArrayList();
                JSONArray handsJson = game.optJSONArray("hands");
                for (int seat = 0; seat < 4; seat++) {
                    handList.add(DominoGame.parseTiles(handsJson == null ? null : handsJson.optJSONArray(seat)));
                }
                ArrayList stockList = new ArrayList();
                stockList.addAll(DominoGame.parseTiles(game.optJSONArray("stock")));
                JSONArray boardJson = game.optJSONArray("board");
                JSONArray transferJson = game.optJSONArray("transfers");
                JSONArray activeJson = game.optJSONArray("activePlayers");
                JSONArray winnersJson = game.optJSONArray("winners");
                ArrayList boardList = new ArrayList();
                if (boardJson != null) {
                    int j = 0;
                    int count = boardJson.length();
                    while (j < count) {
                        int k = j;
                        j++;
                        boardList.add(boardJson.optJSONObject(k));
                    }
                }
                ArrayList transferList = new ArrayList();
                if (transferJson != null) {
                    int j = 0;
                    int count = transferJson.length();
                    while (j < count) {
                        int k = j;
                        j++;
                        transferList.add(transferJson.optJSONObject(k));
                    }
                }
                ArrayList activeList = new ArrayList();
                if (activeJson != null) {
                    int j = 0;
                    int count = activeJson.length();
                    while (j < count) {
                        int k = j;
                        j++;
                        int activeSeat = activeJson.optInt(k);
                        activeList.add(Integer.valueOf(activeSeat));
                    }
                }
                ArrayList winnerList = new ArrayList();
                if (winnersJson != null) {
                    int j = 0;
                    int count = winnersJson.length();
                    while (j < count) {
                        int k = j;
                        j++;
                        int winner = winnersJson.optInt(k);
                        winnerList.add(Integer.valueOf(winner));
                    }
                }
                int currentPlayer = game.optInt("currentPlayer");
                int startingSeat = game.optInt("startingSeat");
                int passes = game.optInt("passes");
                int revision = game.optInt("revision");
                int turnNumber = game.optInt("turnNumber");
                long passValue = game.optLong("passValue");
                int rakePercent = game.optInt("rakePercent", 5);
                // A JSON null for these fields becomes -1, or 0 for ownerPlayer, rather than
                // optInt's default.
                int lastPlayedPlayer = game.isNull("lastPlayedPlayer") ? -1 : game.optInt("lastPlayedPlayer");
                int firstTileID = game.isNull("firstTileID") ? -1 : game.optInt("firstTileID");
                int ownerPlayer = game.isNull("ownerPlayer") ? 0 : game.optInt("ownerPlayer");
                boolean boughtThisTurn = game.optBoolean("boughtThisTurn");
                boolean finished = game.optBoolean("finished");
                boolean blocked = game.optBoolean("blocked");
                String passMode = game.optString("passMode", "normal");
                String lastEvent = game.optString("lastEvent");
                StringBuilder resultText = new StringBuilder();
                resultText.append(lastEvent);
                resultText.append("\n");
                resultText.append("Seu resultado: ");
                // Net change per seat, summed from the hand's transfers.
                long[] deltas = new long[4];
                Iterator iterator = transferList.iterator();
                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    JSONObject transfer = (JSONObject) element;
                    int payer = transfer.optInt("payer");
                    int receiver = transfer.optInt("receiver");
                    long cents = transfer.optLong("cents");
                    deltas[payer] = deltas[payer] - cents;
                    // A receiver index of 4 or more has no slot in deltas, so only the payer's
                    // loss is counted. For example, seat 1 paying 50 to receiver 4 changes only
                    // deltas[1], by -50.
                    if (receiver < 4) {
                        deltas[receiver] = deltas[receiver] + cents;
                    }
                }
                // Only seat 0's result, the user's, is shown on the row.
                resultText.append(UiBuilder.formatSignedAmount(deltas[0]));
                resultText.append(" energia de treino");
                View row = UiBuilder.buildActionRow(context, "Mão " + record.optInt("round"), resultText.toString(), null);
                UiBuilder.addWithTopMargin(box, row, 12);
            }
        }
        TrainingAction recharge = new TrainingAction(this, 0);
        UiBuilder.addWithTopMargin(box, UiBuilder.buildActionRow(context, "Receber 100 energia de treino", "Recurso local, separado das carteiras online", recharge), 20);
        UiBuilder.addWithTopMargin(box, UiBuilder.buildActionRow(context, "Encerrar treino", "Preserva o perfil e o histórico locais", new TrainingAction(this, 1)), 14);
        UiBuilder.showContentDialog(context, "Histórico de treino", box, true);
    }

    @Override
    public final void showNotice(String title, String message) {
        UiBuilder.showInfoDialog(activity, title, message);
    }

    @Override
    public final void showReactions(int seat) {
        showNotice("Treino offline", "Reações de inventário estão disponíveis nas mesas online.");
    }

    @Override
    public final void showRules() {
        UiBuilder.showGameGuide(activity, buildStateJson());
    }

    @Override
    public final void showSettings() {
        UiBuilder.showSoundSettings(activity, soundManager);
    }

    public RoomTimer(MainActivity activity, SoundManager soundManager, Runnable exit) {
        this.activity = activity;
        this.soundManager = soundManager;
        this.exit = exit;
        // A private preferences file. The whole state lives under the key "state", and a copy that
        // could not be read goes under "recovery".
        this.prefs = activity.getSharedPreferences("galronor.native.training.v1", Context.MODE_PRIVATE);
        try {
            JSONObject snapshot = null;
            String stateText = this.prefs.getString("state", null);
            if (stateText != null) {
                JSONObject saved = new JSONObject(stateText);
                this.energy = saved.optLong("energy", 10000L);
                this.completed = saved.optInt("completed");
                this.bonuses = saved.optInt("bonuses");
                // A saved state without a history list falls back to an empty one.
                this.history = saved.optJSONArray("history");
                if (this.history == null) {
                    this.history = new JSONArray();
                }
                snapshot = saved.optJSONObject("match");
            }
            JSONObject json = snapshot;
            if (json != null) {
                this.match = new DominoGame(json.getJSONObject("game"));
                this.round = json.optInt("round", 1);
                // getString and getJSONArray throw if a key is missing, which sends the whole
                // restore to the catch block. Fewer than 4 baseline entries does the same.
                String savedRoundId = json.getString("roundID");
                this.roundId = savedRoundId;
                this.settled = json.optBoolean("settled");
                this.bonusTime = json.optBoolean("bonusTime");
                JSONArray savedBaseline = json.getJSONArray("baseline");
                int i = 0;
                while (i < 4) {
                    int seat = i;
                    i++;
                    long[] balances = this.baseline;
                    balances[seat] = savedBaseline.getLong(seat);
                }
                // A restored match starts paused with its remaining time.
                this.deadline = System.currentTimeMillis() + Math.max(1L, json.optLong("remaining", 60000L));
                // The match starts paused from now, so time between restore and showTable does not
                // use up the turn.
                this.pausedAt = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // The unreadable text is kept under "recovery" and the match is dropped. Energy,
            // completed, bonuses and history already read before the failure keep their loaded
            // values.
            this.prefs.edit().putString("recovery", this.prefs.getString("state", "")).apply();
            this.match = null;
            UiBuilder.showInfoDialog(this.activity, "Treino offline", "Não foi possível ler o treino anterior. Uma cópia foi guardada para recuperação.");
        }
    }
}
