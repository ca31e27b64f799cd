/*
 * Renders one four-seat domino table from server JSON snapshots and lets the viewer act on it.
 * updateState is the entry point: it drops stale snapshots, works out per-seat balance movements
 * and transfer bubbles, and stores the snapshot in `state`. It then either rebuilds the whole
 * table layer or refreshes only the open overlay, updates the turn timers and launches effects.
 * rebuildTable lays out the board, the seats, the banners and the viewer's hand, and reopens
 * whichever overlay (menu, live stats or tables list) was showing. The per-seat arrays are indexed
 * by server seat number and are shared between the update, rebuild and animation paths.
 */
package app.club;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dispatch.DispatchTask;
import app.tasks.Refresher;
import app.transfers.TransferTracker;

import com.galronor.app.MainActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds up to three stacked children. tableLayer is always inserted at index 0, effectLayer is
 * added once above it, and overlays are appended last so they cover both.
 */
public final class DominoTableView extends FrameLayout {
    public static final int COLOR_DARK_BROWN = Color.rgb(53, 39, 28);

    public static final int COLOR_GOLD = Color.rgb(228, 184, 83);

    public static final int COLOR_CREAM = Color.rgb(250, 243, 226);

    /**
     * Gap in dp between stacked labels and cards in the live stats overlay.
     */
    private static final int LIVE_STATS_TOP_GAP = 4;

    /**
     * Gap in dp placed below each menu row and between rows in the overlay cards.
     */
    private static final int MENU_ITEM_TOP_GAP = 10;

    private static final int ICON_LABEL_SIZE = 24;

    /**
     * Inset in dp used around overlay headers and as a base unit for table margins.
     */
    private static final int SHELL_CONTENT_INSET = 12;

    private static final int TABLE_ACTION_WIDTH = 48;

    private static final int SIDE_ACTION_INSET = 36;

    /**
     * The width and height in dp of the hint label shown to viewers who have no seat.
     */
    private static final int MESSAGE_WIDTH = 245;

    private static final int MESSAGE_HEIGHT = 50;

    /**
     * Floor for the balance step that counts as a directional change. With the two units used
     * here, unit/8 is 1,250 or 1,250,000, and both are above this floor.
     */
    private static final int BALANCE_MIN_INCREMENT = 500;

    /**
     * Every per-seat array is this long. Seat indices outside 0..3 coming from the server are
     * skipped wherever they are read.
     */
    static final int SEATS = 4;

    private static final int HUD_RADIUS = 14;

    private static final float ACTION_TEXT_SIZE = 15f;

    /**
     * sendCommand appends this to "/rooms/", so a play is sent to "/rooms/play".
     */
    private static final String BOARD_PLAY = "play";

    public final ClubNavigator listener;

    /**
     * The last accepted snapshot, null until the first updateState. createPanel, updateActionArea,
     * showMenu and sendCommand read it without a null check, so they must run only after a
     * snapshot exists.
     */
    public JSONObject state;

    /**
     * The viewer's open tables. The tables button and menu entry appear only when this holds more
     * than one.
     */
    public JSONArray openTables = new JSONArray();

    /**
     * Either "", "menu", "results" or "tables". rebuildTable reads it to reopen the same overlay
     * after it discards the old views.
     */
    public String currentOverlay = "";

    public FrameLayout overlayPanel;

    public FrameLayout tableLayer;

    public DominoBoardView boardView;

    /**
     * Tile id (low*7+high) drawn highlighted in the hand, or -1. It is cleared when the round id
     * changes and after every command is sent.
     */
    public int highlightedTile = -1;

    /**
     * Local wall-clock ms at which `state` was accepted. updateTimers adds the elapsed time to the
     * snapshot's serverTime.
     */
    public long stateTimestamp;

    public String roundId = "";

    /**
     * When interactionEnabled is false, rebuildTable shows this text as a badge and disables the
     * seat, start and tile actions. updateState resets both fields on every accepted snapshot.
     */
    public String statusMessage = "";

    public boolean interactionEnabled = true;

    public boolean active = true;

    /**
     * Set by setActive(false) so that the first update after reactivation applies without effects.
     * updateState clears it at the end.
     */
    public boolean skipAnimation;

    public boolean paused;

    public boolean messagesPolledOnce;

    /**
     * Per-seat balance that animations start from. Long.MIN_VALUE means no balance is known yet
     * for that seat.
     */
    public final long[] animatedBalance =
            {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};

    /**
     * Latest server balance per seat. It uses the same Long.MIN_VALUE sentinel, which is reset
     * when a seat empties or changes occupant.
     */
    public final long[] targetBalance =
            {Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE};

    /**
     * Time at which targetBalance last changed. 90 s later updateTimers marks timeoutFired and
     * forces a rebuild.
     */
    public final long[] balanceChangeTime = new long[SEATS];

    /**
     * +1, -1 or 0 per seat, depending on whether the last balance change from animatedBalance
     * reached the step size (see updateState).
     */
    public final int[] deltaDirection = new int[SEATS];

    public final boolean[] timeoutFired = new boolean[SEATS];

    /**
     * Posted when the view is attached or activated, and removed on detach or deactivation.
     * Removing before each post keeps at most one pending copy.
     */
    public final Refresher refresher = new Refresher(13, this);

    /**
     * Last countdown milestone key per seat, so each 10 s and 5 s pulse fires once per deadline.
     */
    public final String[] timerKeys = {"", "", "", ""};

    /**
     * These three arrays are replaced with fresh ones on each rebuild, so nothing keeps a
     * reference to views from a discarded table layer.
     */
    public TextView[] timerViews = new TextView[SEATS];

    public View[] seatContainers = new View[SEATS];

    public View[] avatarViews = new View[SEATS];

    /**
     * Gauges survive rebuilds so that their previous balance and fill can animate into the new
     * values. They are dropped when the seat empties or its occupant key changes.
     */
    public final LevelProgressView[] balanceViews = new LevelProgressView[SEATS];

    public final BalanceBadge[][] balanceBadges = new BalanceBadge[SEATS][2];

    /**
     * Occupant identity per seat as "name:bot". A change resets that seat's balance tracking.
     */
    public final String[] seatKeys = new String[SEATS];

    public Button chatButton;

    /**
     * Text for the chat button. It is kept here because the button itself is recreated on every
     * rebuild.
     */
    public String chatLabel = "Chat";

    /**
     * Created once by the first rebuild and never replaced. It holds skip icons, flying bonuses
     * and reactions, and it is emptied on detach and deactivation.
     */
    public FrameLayout effectLayer;

    /**
     * Reactions waiting to play. playNextEmote takes them one at a time while emoteRunning is
     * false.
     */
    public final ArrayDeque<JSONObject> emoteQueue = new ArrayDeque<>();

    public boolean emoteRunning;

    public boolean waitlistExpanded;

    /**
     * The live stats scroll view, kept so that reopening that overlay can restore its scroll
     * offset.
     */
    public ScrollView resultsScroll;

    /**
     * Body of the most recently built overlay. createPanel and showResults replace it, and
     * addMenuItem rows go into it.
     */
    public LinearLayout listLayout;

    /**
     * roundID whose dealing animation has already been posted, so rebuilds during dealing do not
     * restart it.
     */
    public String lastRoundKey = "";

    public final LinkedHashSet<String> seenMessageIds = new LinkedHashSet<>();

    /**
     * Seat centres in px, written by rebuildTable. They place effects and serve as the fallback in
     * getSeatPosition.
     */
    public final float[] seatX = new float[SEATS];

    public final float[] seatY = new float[SEATS];

    /**
     * Keeps the last snapshot it accepted and the keys of transfers already counted, for the
     * balance bubbles built in updateState.
     */
    public final TransferTracker transferTracker = new TransferTracker(25);

    public DominoTableView(MainActivity activity, ClubNavigator listener) {
        super(activity);
        this.listener = listener;
        setBackgroundColor(COLOR_DARK_BROWN);
    }

    /**
     * Turning on restarts the refresher. Turning off also sets skipAnimation, drops queued
     * reactions and cancels and removes every effect view, so nothing keeps animating while
     * hidden. Gauges are shown or hidden to match in both cases.
     */
    public final void setActive(boolean active) {
        this.active = active;
        for (LevelProgressView view : balanceViews) if (view != null) view.setVisible(active);
        if (active) {
            removeCallbacks(refresher);
            post(refresher);
            return;
        }
        skipAnimation = true;
        removeCallbacks(refresher);
        emoteQueue.clear();
        emoteRunning = false;
        if (effectLayer != null) {
            for (int i = 0; i < effectLayer.getChildCount(); i++)
                effectLayer.getChildAt(i).animate().cancel();
            effectLayer.removeAllViews();
        }
    }

    /**
     * Appends a rounded card with a bold title and a smaller detail line, both allowed to wrap
     * freely. The row is clickable, with "title. detail" as its spoken description, only when an
     * action is given. A null action produces a plain informational row.
     */
    public final void addMenuItem(LinearLayout panel, String title, String detail, Runnable action) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(dp(12), dp(12), dp(12), dp(12));
        row.setBackground(
                roundedBackground(Color.rgb(246, 238, 219), Color.rgb(212, 193, 157), 18));
        row.setElevation(dp(2));
        TextView titleView = createLabel(title, 16, COLOR_DARK_BROWN, true);
        titleView.setGravity(Gravity.LEFT);
        TextView detailView = createLabel(detail, 12, Color.rgb(109, 96, 78), false);
        detailView.setGravity(Gravity.LEFT);
        TextView[] labels = new TextView[] {titleView, detailView};
        for (TextView label : labels) {
            label.setSingleLine(false);
            label.setMaxLines(Integer.MAX_VALUE);
            label.setEllipsize(null);
            row.addView(label, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.bottomMargin = dp(MENU_ITEM_TOP_GAP);
        panel.addView(row, rowParams);
        if (action != null) {
            row.setClickable(true);
            row.setContentDescription(title + ". " + detail);
            row.setOnClickListener(new MultiClickListener(this, 5, action));
        }
    }

    /**
     * Drops a snapshot of the same table code whose version is lower, or whose serverTime is
     * earlier, than the current one. For example, with current version 12 at serverTime 100.5,
     * version 12 at 100.4 is ignored. A different code is always accepted.
     */
    public final void updateState(JSONObject next) {
        if (state != null
                && state.optString("code").equals(next.optString("code"))
                && (next.optInt("version") < state.optInt("version")
                        || next.optDouble("serverTime") < state.optDouble("serverTime")))
            return;
        // No game object yields an empty round id, which still differs from a real round id and
        // clears the highlight.
        String nextRound = next.optJSONObject("game") == null
                ? ""
                : next.optJSONObject("game").optString("roundID", "");

        if (!roundId.equals(nextRound)) {
            highlightedTile = -1;
            roundId = nextRound;
        }
        // True on the first snapshot, while a status badge is showing, or when any listed field
        // differs. Only then does a laid-out view rebuild the table.
        boolean structuralChange =
                !(interactionEnabled
                        && state != null
                        && state.optInt("version", -1) == next.optInt("version", -1)
                        && state.optBoolean("canSit") == next.optBoolean("canSit")
                        && state.optBoolean("canPlay") == next.optBoolean("canPlay")
                        && state.optLong("viewerBalance") == next.optLong("viewerBalance")
                        && state.optInt("queueCount") == next.optInt("queueCount"));
        // Effects and counted transfers need an active, attached view that has a previous snapshot
        // and is not skipping animation.
        boolean updateTimeline =
                active && !skipAnimation && state != null && isAttachedToWindow();
        LinkedHashSet<String> seenTransfers = transferTracker.seenTransfers;
        ArrayList<LongIntPair> transferQueue = new ArrayList<>();
        JSONObject tracked = transferTracker.lastState;
        // The tracker checks staleness against its own last snapshot, independently of `state`. A
        // different table code, or one not older, replaces it.
        boolean sameTable = tracked != null && tracked.optString("code").equals(next.optString("code"));
        if (!sameTable
                || next.optInt("version") >= tracked.optInt("version")
                        && !(next.optDouble("serverTime") < tracked.optDouble("serverTime"))) {
            // Switching tables empties the seen keys so that the old table's keys do not linger.
            if (!sameTable) seenTransfers.clear();
            transferTracker.lastState = next;
            JSONObject trackedGame = next.optJSONObject("game");
            JSONArray transfers = trackedGame == null ? null : trackedGame.optJSONArray("transfers");
            long[] paid = new long[SEATS];
            long[] received = new long[SEATS];
            // Transfers are turned into balance bubbles only for the same table, when animating,
            // and only for currencies other than points outside local training.
            boolean countTransfers =
                    updateTimeline
                            && sameTable
                            && !next.optBoolean("localTraining")
                            && !"points".equals(next.optString("currency"));
            if (transfers != null) {
                for (int index = 0; index < transfers.length(); index++) {
                    JSONObject transfer = transfers.optJSONObject(index);
                    if (transfer == null || !transfer.has("id")) continue;
                    // The key is code:roundID:id. add returns false for a key already present, so
                    // each transfer is counted at most once. Keys are recorded even when
                    // countTransfers is false, so transfers first seen while not animating are
                    // never replayed later.
                    if (!seenTransfers.add(next.optString("code") + ":"
                            + trackedGame.optString("roundID") + ":" + transfer.optString("id"))
                            || !countTransfers) continue;
                    long cents = transfer.optLong("cents");
                    // Zero and negative amounts are ignored. Rake transfers count against the
                    // payer but credit no receiver.
                    if (cents <= 0L) continue;
                    int payer = transfer.optInt("payer", -1);
                    int receiver = transfer.optInt("receiver", -1);
                    if (payer >= 0 && payer < SEATS) paid[payer] += cents;
                    if (receiver >= 0 && receiver < SEATS && !"rake".equals(transfer.optString("reason")))
                        received[receiver] += cents;
                }
            }
            while (seenTransfers.size() > 512) seenTransfers.remove(seenTransfers.iterator().next());
            if (countTransfers) {
                JSONArray oldSeats = tracked.optJSONArray("seats");
                JSONArray newSeats = next.optJSONArray("seats");
                for (int index = 0; index < SEATS; index++) {
                    JSONObject before = oldSeats == null ? null : oldSeats.optJSONObject(index);
                    JSONObject after = newSeats == null ? null : newSeats.optJSONObject(index);
                    // Only seats whose occupant is the same before and after, as judged by
                    // TransferTracker.isSamePlayer, are compared. That also guarantees both
                    // objects are non-null below.
                    if (!TransferTracker.isSamePlayer(before, after)) continue;
                    long change = after.optLong("balance") - before.optLong("balance");
                    long in = received[index];
                    long out = paid[index];
                    // Balance change not explained by the listed transfers is attributed to this seat.
                    long unexplained = change - (in - out);
                    // Example: balance 1,000 to 700, with 200 paid by transfers and nothing
                    // received. The change is -300 and unexplained is -300-(-200) = -100, so paid
                    // becomes 300.
                    if (unexplained > 0L) received[index] = in + unexplained;
                    else if (unexplained < 0L) paid[index] = out - unexplained;
                    // Paid amounts are queued as negative and received amounts as positive, so one
                    // seat can produce two bubbles in one update.
                    if (paid[index] > 0L) transferQueue.add(new LongIntPair(-paid[index], index));
                    if (received[index] > 0L) transferQueue.add(new LongIntPair(received[index], index));
                }
            }
        }
        JSONArray nextSeats = next.optJSONArray("seats");
        long nowMs = System.currentTimeMillis();
        for (int index = 0; index < SEATS; index++) {
            JSONObject seat = nextSeats == null ? null : nextSeats.optJSONObject(index);
            // An empty seat resets all tracking for that index and hides and forgets its gauge. A
            // later occupant therefore starts from a first sighting.
            if (seat == null) {
                targetBalance[index] = Long.MIN_VALUE;
                animatedBalance[index] = Long.MIN_VALUE;
                deltaDirection[index] = 0;
                timeoutFired[index] = false;
                seatKeys[index] = null;
                if (balanceViews[index] != null) balanceViews[index].setVisible(false);
                balanceViews[index] = null;
            } else {
                String key = seat.optString("name") + ":" + seat.optBoolean("bot");
                // A new occupant resets the sentinels, so their balance is taken as-is below
                // instead of animating from the previous player's balance.
                if (!key.equals(seatKeys[index])) {
                    animatedBalance[index] = targetBalance[index] = Long.MIN_VALUE;
                    deltaDirection[index] = 0;
                    seatKeys[index] = key;
                    timeoutFired[index] = false;
                    if (balanceViews[index] != null) balanceViews[index].setVisible(false);
                    balanceViews[index] = null;
                }
                long balance = seat.optLong("balance");
                // First sighting: target and animated start equal and no direction is recorded.
                if (targetBalance[index] == Long.MIN_VALUE) {
                    targetBalance[index] = animatedBalance[index] = balance;
                    balanceChangeTime[index] = nowMs;
                } else if (targetBalance[index] != balance) {
                    // If the last change is older than 90 s, the animation base jumps to the
                    // settled target. Otherwise animatedBalance keeps its older value, so quick
                    // successive changes are measured from the same base.
                    if (nowMs - balanceChangeTime[index] >= 90000L) {
                        animatedBalance[index] = targetBalance[index];
                    }

                    targetBalance[index] = balance;
                    balanceChangeTime[index] = nowMs;
                    timeoutFired[index] = false;
                    boolean gold = "gold".equals(next.optString("currency"));
                    long unit = gold ? 10000000L : 10000L;
                    // Step example: gold gives 10,000,000/8 = 1,250,000. Other currencies give
                    // max(500, 1,250) = 1,250.
                    long step = Math.max(BALANCE_MIN_INCREMENT, unit / 8L);
                    long delta = balance - animatedBalance[index];
                    // Example, not gold: base 10,000 and a new balance of 12,000 give delta 2,000,
                    // which is at least 1,250, so the direction is +1. A new balance of 9,000
                    // gives -1,000, so the direction is 0.
                    deltaDirection[index] = delta >= step ? 1 : delta <= -step ? -1 : 0;
                }
            }
        }
        JSONObject previous = state;
        // Compares the serialized observer arrays. A missing array on both sides reads as "null"
        // and counts as unchanged.
        boolean observersChanged =
                previous == null
                        || !String.valueOf(previous.optJSONArray("observers"))
                                .equals(String.valueOf(next.optJSONArray("observers")));
        state = next;
        // At round end, queued reactions are discarded and only ReactionView children are
        // dismissed. Other effect views are left to finish.
        if (isRoundOver()) {
            emoteQueue.clear();
            if (effectLayer != null) {
                for (int i = effectLayer.getChildCount() - 1; i >= 0; i--) {
                    View emote = effectLayer.getChildAt(i);
                    if (emote instanceof ReactionView) ((ReactionView) emote).dismiss();
                }
            }
            emoteRunning = false;
        }

        // Accepting a snapshot clears any pending status badge and re-enables interaction, and
        // records when it arrived for timer extrapolation.
        statusMessage = "";
        interactionEnabled = true;
        stateTimestamp = System.currentTimeMillis();
        // Rebuilding needs a laid-out width, so the first snapshot before layout waits for
        // onSizeChanged. Without a rebuild, a change in observers only refreshes an open live
        // stats overlay.
        if (getWidth() > 0 && (structuralChange || tableLayer == null)) {
            rebuildTable();
        } else if (observersChanged && "results".equals(currentOverlay)) {
            showResults();
        }

        // Runs after any rebuild so that it writes into the new timer views.
        updateTimers();

        if (previous != null
                && !skipAnimation
                && active
                && isAttachedToWindow()
                && effectLayer != null) {
            JSONObject old = previous.optJSONObject("game");
            JSONObject fresh = next.optJSONObject("game");
            // Transfer ids are compared only within the same round, because each round's list
            // starts over.
            if (old != null
                    && fresh != null
                    && old.optString("roundID").equals(fresh.optString("roundID"))) {
                JSONArray oldTransfers = old.optJSONArray("transfers");
                JSONArray freshTransfers = fresh.optJSONArray("transfers");
                // Ids here are compared as ints, unlike the string keys the tracker uses. Any id
                // absent from the previous snapshot animates.
                HashSet<Integer> seen = new HashSet<>();
                if (oldTransfers != null) {
                    for (int index = 0; index < oldTransfers.length(); index++) {
                        JSONObject transfer = oldTransfers.optJSONObject(index);
                        if (transfer != null) seen.add(transfer.optInt("id"));
                    }
                }
                if (freshTransfers != null) {
                    for (int index = 0; index < freshTransfers.length(); index++) {
                        JSONObject transfer = freshTransfers.optJSONObject(index);
                        if (transfer == null || seen.contains(transfer.optInt("id"))) continue;
                        int payer = transfer.optInt("payer", -1);
                        int receiver = transfer.optInt("receiver", -1);
                        if (payer < 0 || payer >= SEATS) continue;
                        boolean timeout = "timeout".equals(transfer.optString("reason"));
                        // A timeout transfer shows a skip icon 65 dp above the payer's seat
                        // centre, and a delayed task is posted on it after 650 ms.
                        if (timeout) {
                            TextView skip =
                                    createLabel("⏭", 23, COLOR_GOLD, true);
                            skip.setBackground(
                                    roundedBackground(-13621730, COLOR_GOLD, 20));
                            effectLayer.addView(skip, new FrameLayout.LayoutParams(dp(44), dp(35)));
                            skip.setX(seatX[payer] - dp(22));
                            skip.setY(seatY[payer] - dp(65));
                            UiBuilder.animateEntrance(skip);
                            skip.postDelayed(
                                    new ViewTaskRunnable(this, skip, 0),
                                    650);
                        }
                        // A non-rake, positive transfer to a valid seat sends a small bonus view
                        // from the payer to the receiver over 320 ms. A fade task runs at the end.
                        // It is skipped when system animations are off.
                        if (!"rake".equals(transfer.optString("reason"))
                                && receiver >= 0
                                && receiver < SEATS
                                && transfer.optLong("cents") > 0
                                && ValueAnimator.areAnimatorsEnabled()) {
                            EnergyBonusView bonus = new EnergyBonusView(getContext());
                            effectLayer.addView(bonus, new FrameLayout.LayoutParams(dp(26), dp(26)));
                            bonus.setX(seatX[payer] - dp(13));
                            bonus.setY(seatY[payer]);
                            bonus.animate()
                                    .x(seatX[receiver] - dp(13))
                                    .y(seatY[receiver])
                                    .setDuration(320)
                                    .withEndAction(
                                            new FadeOutTask(this, bonus, 0))
                                    .start();
                        }
                    }
                }
                // Only the transition from unfinished to finished pulses the winners, so repeated
                // finished snapshots do not pulse again.
                if (!old.optBoolean("finished") && fresh.optBoolean("finished")) {
                    JSONArray winners = fresh.optJSONArray("winners");
                    if (winners != null) {
                        for (int index = 0; index < winners.length(); index++) {
                            int seat = winners.optInt(index, -1);
                            if (seat >= 0 && seat < SEATS && avatarViews[seat] != null)
                                UiBuilder.pulse(avatarViews[seat]);
                        }
                    }
                }
            }
        }
        // Cleared here so that skipAnimation suppresses exactly one update.
        skipAnimation = false;
        if (!transferQueue.isEmpty()) {
            String animatedCode = next.optString("code");
            // The bubbles are handed over in a pre-draw listener, so they run after the rebuilt
            // layout is measured. invalidate requests the draw pass that triggers it.
            getViewTreeObserver()
                    .addOnPreDrawListener(
                            new SeatBubbleUpdater(
                                    this,
                                    animatedCode,
                                    next,
                                    transferQueue));
            invalidate();
        }
    }

    /**
     * Null is ignored. The table is rebuilt only when the serialized list actually changed and a
     * laid-out table exists.
     */
    public final void setOpenTables(JSONArray tables) {
        if (tables == null) return;
        String before = openTables.toString();
        openTables = tables;
        if (!before.equals(tables.toString()) && state != null && getWidth() > 0) rebuildTable();
    }

    /**
     * Clearing the minimum sizes lets placeOnTable's explicit size govern. Otherwise the
     * platform's default button minimums would enlarge small buttons.
     */
    public final Button createButton(int fill, int textColor, String text, String description) {
        Button button = new Button(getContext());
        button.setAllCaps(false);
        button.setText(text);
        button.setTextSize(ACTION_TEXT_SIZE);
        button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        button.setTextColor(textColor);
        button.setBackground(roundedBackground(fill, COLOR_GOLD, 24));
        button.setContentDescription(description);

        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        return button;
    }

    /**
     * Shows the confirmation only when the context is an Activity, and does nothing otherwise.
     * Confirming runs a DispatchTask with the given kind and payload. The cancel button has no
     * action.
     */
    public final void confirmAction(String title, String message, String confirm, String kind,
            JSONObject payload) {
        if (getContext() instanceof Activity)
            UiBuilder.showMessageDialog(
                    (Activity) getContext(),
                    title,
                    message,
                    confirm,
                    new DispatchTask(this, kind, payload, 7),
                    "Cancelar",
                    null);
    }

    /**
     * Returns whether an overlay was removed. Either way currentOverlay ends up "", so callers
     * that rebuild an overlay must set it again afterwards.
     */
    public final boolean clearOverlay() {
        if (overlayPanel == null) return false;
        removeView(overlayPanel);
        overlayPanel = null;
        currentOverlay = "";
        return true;
    }

    /**
     * Converts dp to px with rounding. At density 2.75, dp(12) = 33.
     */
    public final int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Adds a dimmed full-screen backdrop with its own click listener, and a cream shell card at
     * the top left holding a header and a scrolling list. The shell's click listener makes it
     * clickable, so taps inside it are consumed and do not reach the backdrop. listLayout points
     * at the new list afterwards.
     */
    public final FrameLayout createPanel(String subtitle) {
        FrameLayout panel = new FrameLayout(getContext());
        panel.setBackgroundColor(0x33000000);
        addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panel.setOnClickListener(new RoomButtonListener(this, 9));
        LinearLayout shell = UiBuilder.makeVerticalLayout(getContext(), 0);
        shell.setBackground(roundedBackground(COLOR_CREAM, -3626123, 24));
        shell.setClipToOutline(true);
        shell.setOnClickListener(new IndexedClickListener(1));
        View header =
                UiBuilder.buildHeader(
                        getContext(),
                        subtitle,
                        state.optString("name"),
                        "menu",
                        new RoomActionRunnable(this, 8));
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(76));
        headerParams.setMargins(dp(SHELL_CONTENT_INSET), dp(SHELL_CONTENT_INSET),
                dp(SHELL_CONTENT_INSET), dp(SHELL_CONTENT_INSET));
        shell.addView(header, headerParams);
        ScrollView scroll = new ScrollView(getContext());
        listLayout = UiBuilder.makeVerticalLayout(getContext(), 12);
        scroll.addView(listLayout);
        shell.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Example at width 1080 and density 3: 1080*318/750 = 458, raised to the 232 dp minimum
        // (696 px), then capped at 1080-72, giving 696 px.
        int portraitWidth = Math.round(getWidth() * 318f / 750f);
        FrameLayout.LayoutParams shellParams = new FrameLayout.LayoutParams(
                Math.min(getWidth() - dp(24), Math.max(dp(232), portraitWidth)),
                Math.min(dp(650), Math.max(dp(160), getHeight() - dp(70))),
                Gravity.TOP | Gravity.LEFT);
        shellParams.topMargin = dp(62);
        shellParams.leftMargin = dp(SHELL_CONTENT_INSET);
        panel.addView(shell, shellParams);
        return panel;
    }

    /**
     * Centres the view on (x, y) inside tableLayer, so tableLayer must already exist. Example:
     * width 100 at x = 540 gives a left margin of 490.
     */
    public final void placeOnTable(View view, int width, int height, float x, float y) {
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = Math.round(x - width / 2f);
        params.topMargin = Math.round(y - height / 2f);
        tableLayer.addView(view, params);
    }

    /**
     * Sends the tile id and the board end to play it on. sendCommand adds the table code, round
     * and revision.
     */
    public final void sendPlay(int tileId, String end) {
        sendCommand(BOARD_PLAY, ApiClient.jsonOf("tileID", tileId, "end", end));
    }

    /**
     * Plays at most one reaction at a time. emoteRunning stays true until something resets it, and
     * here only deactivation, detach and round end do. Entries with a target seat out of range are
     * discarded and the next one is tried recursively, up to the queue's length.
     */
    public final void playNextEmote(SoundManager soundManager) {
        if (emoteRunning
                || !active
                || isRoundOver()
                || emoteQueue.isEmpty()
                || effectLayer == null
                || !isAttachedToWindow()) return;
        JSONObject entry = emoteQueue.removeFirst();
        int targetSeat = entry.optInt("targetSeat", -1);
        int senderSeat = entry.optInt("senderSeat", -1);

        if (targetSeat < 0 || targetSeat >= SEATS) {
            playNextEmote(soundManager);
            return;
        }
        emoteRunning = true;
        String emote = entry.optString("emote");
        float[] banner = getSeatPosition(targetSeat);
        // Without a valid sender seat, the reaction starts at its own banner position.
        float[] origin = senderSeat >= 0 && senderSeat < SEATS ? getSeatPosition(senderSeat) : banner;
        boolean premium = "vip_water".equals(emote) || "vip_smoke".equals(emote);
        // The banner centre is clamped 44 dp inside each edge. The two premium emotes are nudged
        // 15 dp right and 10 dp down.
        float bannerX =
                Math.max(
                        dp(44),
                        Math.min(getWidth() - dp(44), banner[0] + (premium ? dp(15) : 0)));
        float bannerY =
                Math.max(
                        dp(44),
                        Math.min(getHeight() - dp(44), banner[1] + (premium ? dp(10) : 0)));
        ReactionView reaction =
                new ReactionView(
                        getContext(),
                        emote,
                        origin[0],
                        origin[1],
                        bannerX,
                        bannerY,
                        senderSeat >= 0 && senderSeat < SEATS,
                        soundManager,
                        new TaskRunnable(this, 3, soundManager));
        effectLayer.addView(reaction, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        SoundManager sounds = reaction.soundManager;
        // With animations off, the final frame is drawn, the sound plays and hiding is scheduled
        // after 700 ms, with no animator.
        if (reaction.animationsDisabled) {
            reaction.update(0f);
            sounds.playReaction(reaction.reactionType, reaction);
            reaction.postDelayed(reaction.hideRunnable, 700);
            return;
        }
        if (reaction.premium) sounds.playEffect("reaction_whoosh", reaction);
        // Other reactions run a linear 3.9 s animator from 0 to 2.6, and the update listener
        // drives the frames.
        reaction.animator = ValueAnimator.ofFloat(0f, 2.6f);
        reaction.animator.setDuration(3900);
        reaction.animator.setInterpolator(new LinearInterpolator());
        reaction.animator.addUpdateListener(new AnimationUpdater(2, reaction));
        reaction.animator.start();
    }

    /**
     * Returns the live centre of the seat's avatar relative to effectLayer. It falls back to the
     * stored seat centre when the avatar is missing, detached or not yet laid out. Avatars exist
     * only after a rebuild, which also creates effectLayer.
     */
    public final float[] getSeatPosition(int index) {
        View avatar = avatarViews[index];
        if (avatar == null || !avatar.isAttachedToWindow() || avatar.getWidth() <= 0)
            return new float[] {seatX[index], seatY[index]};
        int[] local = new int[2];
        int[] root = new int[2];
        avatar.getLocationInWindow(local);
        effectLayer.getLocationInWindow(root);
        return new float[] {
            local[0] - root[0] + avatar.getWidth() / 2f,
            local[1] - root[1] + avatar.getHeight() / 2f
        };
    }

    /**
     * Discards and recreates the table layer from `state`, then reopens the overlay that was open.
     * It does nothing before layout or without a snapshot.
     */
    public final void rebuildTable() {
        if (state == null || getWidth() == 0 || getHeight() == 0) return;
        boolean restoreOverlay = overlayPanel != null;
        String overlay = currentOverlay;
        if (tableLayer != null) removeView(tableLayer);
        if (overlayPanel != null) removeView(overlayPanel);
        overlayPanel = null;
        currentOverlay = "";
        timerViews = new TextView[SEATS];
        avatarViews = new View[SEATS];
        seatContainers = new View[SEATS];
        int width = getWidth();
        int height = getHeight();
        tableLayer = new FrameLayout(getContext());
        // Inserted at index 0 so that the persistent effect layer and any overlay stay above it.
        addView(tableLayer, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (effectLayer == null) {
            effectLayer = new FrameLayout(getContext());
            // Effects are decorative, so the layer and its children are hidden from accessibility
            // services.
            effectLayer.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            addView(effectLayer, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        RoomBackgroundView background =
                new RoomBackgroundView(getContext(), state.optString("equippedTable"));
        tableLayer.addView(background, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        background.setContentDescription("Sala de madeira com mesa oval de dominó");

        if (!interactionEnabled) {
            TextView badge =
                    createLabel(
                            statusMessage, 13, COLOR_CREAM, true);
            badge.setBackground(roundedBackground(-13621730, COLOR_GOLD, 14));
            placeOnTable(badge, dp(175), dp(35), width / 2f, dp(40));
        }
        // The board view is reused across rebuilds. It must leave its old parent first, because
        // adding a view that still has a parent throws IllegalStateException.
        if (boardView == null) boardView = new DominoBoardView(getContext());
        else if (boardView.getParent() instanceof ViewGroup)
            ((ViewGroup) boardView.getParent()).removeView(boardView);
        JSONObject roundState = state.optJSONObject("game");
        boardView.setBoard(roundState);
        boolean dealing = "dealing".equals(state.optString("phase"));
        // INVISIBLE instead of GONE keeps the board's slot while tiles are being dealt.
        boardView.setVisibility(dealing ? View.INVISIBLE : View.VISIBLE);
        // The board is at least 120 dp wide or the width less 48 dp, takes 40% of the height, and
        // is centred 46% down.
        placeOnTable(
                boardView,
                Math.max(dp(120), width - dp(SHELL_CONTENT_INSET * 4)),
                Math.round(0.4f * height),
                width * 0.5f,
                0.46f * height);
        Button menuButton = createButton(-651549153, COLOR_CREAM, "☰", "Menu da mesa");
        placeOnTable(menuButton, dp(TABLE_ACTION_WIDTH), dp(TABLE_ACTION_WIDTH),
                dp(SIDE_ACTION_INSET), dp(39));
        menuButton.setOnClickListener(new RoomButtonListener(this, 4));
        // The button is highlighted when any other open table reports the viewer's turn. The
        // current table's own flag is excluded by comparing codes.
        if (openTables.length() > 1) {
            boolean myTurnElsewhere = false;
            for (int index = 0; index < openTables.length(); index++) {
                JSONObject other = openTables.optJSONObject(index);
                if (other != null
                        && !state.optString("code").equals(other.optString("code"))
                        && other.optBoolean("myTurn")) myTurnElsewhere = true;
            }

            Button tablesButton =
                    createButton(
                            myTurnElsewhere ? -4374469 : -1787821,
                            myTurnElsewhere ? COLOR_CREAM : COLOR_DARK_BROWN,
                            myTurnElsewhere
                                    ? "Outra mesa · sua vez"
                                    : "Mesas " + openTables.length(),
                            "Trocar mesa. " + openTables.length() + " mesas abertas");
            tablesButton.setTextSize(11);
            placeOnTable(
                    tablesButton, dp(174), dp(34), width / 2f, dp(39));
            tablesButton.setOnClickListener(new RoomButtonListener(this, 7));
        }
        FrameLayout statsButton = new FrameLayout(getContext());
        statsButton.setBackground(roundedBackground(-651549153, COLOR_GOLD, 99));
        statsButton.setContentDescription("Energia ao vivo e lista de espera");
        statsButton.setFocusable(true);
        statsButton.addView(
                new NavTabView(getContext(), "chart", false),
                new FrameLayout.LayoutParams(dp(ICON_LABEL_SIZE), dp(ICON_LABEL_SIZE), Gravity.CENTER));
        placeOnTable(
                statsButton,
                dp(TABLE_ACTION_WIDTH),
                dp(TABLE_ACTION_WIDTH),
                width - dp(SIDE_ACTION_INSET),
                dp(39));
        statsButton.setOnClickListener(new RoomButtonListener(this, 8));
        View reviewButton = new IconView(getContext(), "history");
        reviewButton.setBackground(roundedBackground(-651549153, COLOR_GOLD, 99));
        reviewButton.setContentDescription("Histórico da mesa");
        reviewButton.setFocusable(true);
        // Above the hand panel and its stock label, which are added later and would cover it.
        placeOnTable(reviewButton, dp(42), dp(42), dp(30), height * .78f - dp(115));
        reviewButton.setOnClickListener(new RoomButtonListener(this, 10));
        chatButton = createButton(-316004833, COLOR_CREAM, chatLabel, "Chat da mesa");
        chatButton.setTextSize(10);
        chatButton.setMaxLines(1);
        chatButton.setEllipsize(TextUtils.TruncateAt.END);
        placeOnTable(
                chatButton, dp(128), dp(40), width - dp(78), height * .90f);
        chatButton.setOnClickListener(new RoomButtonListener(this, 11));

        // Each seat is drawn relative to the viewer. Viewers without a seat are placed as if in
        // seat 0.
        JSONArray seats = state.optJSONArray("seats");
        for (int index = 0; index < SEATS; index++) {
            JSONObject player = seats == null ? null : seats.optJSONObject(index);
            int mySeat = state.isNull("mySeat") ? -1 : state.optInt("mySeat", -1);
            if (mySeat < 0) mySeat = 0;
            // Example: with mySeat 2, server seat 2 maps to local 0 (bottom centre), seat 3 to 1
            // (left), seat 0 to 2 (top) and seat 1 to 3 (right).
            int localSeat = (index - mySeat + SEATS) % SEATS;
            float[] relativeX = {0.5f, 0.1f, 0.42f, 0.9f};
            // An empty bottom slot sits slightly lower (90%) than an occupied one (89.5%).
            float[] relativeY = {player == null ? 0.9f : 0.895f, 0.2f, 0.145f, 0.2f};
            float centerX = width * relativeX[localSeat];
            float centerY = height * relativeY[localSeat];
            seatX[index] = centerX;
            seatY[index] = centerY;
            // Empty seat: a "+" join button with a caption that forwards to it. Both are enabled
            // only when interaction is on and the snapshot allows sitting, and the whole group is
            // dimmed otherwise.
            if (player == null) {
                LinearLayout container = new LinearLayout(getContext());
                container.setOrientation(LinearLayout.VERTICAL);
                container.setGravity(Gravity.CENTER);
                Button action =
                        createButton(
                                COLOR_CREAM,
                                COLOR_DARK_BROWN,
                                "+",
                                "Entrar no lugar " + (index + 1));
                action.setTextSize(34);
                action.setBackground(roundedBackground(COLOR_CREAM, COLOR_GOLD, 99));
                container.addView(action, new LinearLayout.LayoutParams(dp(52), dp(52)));
                TextView label = createLabel(state.isNull("mySeat") ? "ENTRAR" : "Lugar livre", 9,
                        COLOR_DARK_BROWN, true);
                label.setBackground(UiBuilder.makeRoundedShape(getContext(), 30));
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(dp(62), dp(23));
                labelParams.topMargin = dp(4);
                container.addView(label, labelParams);
                placeOnTable(container, dp(76), dp(80), centerX, centerY);
                action.setOnClickListener(new SeatClickListener(this, index, 0));
                label.setOnClickListener(new ClickDispatcher(4, action));
                label.setContentDescription(action.getContentDescription());
                boolean available = interactionEnabled && state.optBoolean("canSit");
                action.setEnabled(available);
                label.setEnabled(available);
                container.setAlpha(available ? 1f : .45f);
                continue;
            }
            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER);
            JSONObject game = state.optJSONObject("game");
            String playerName = player.optString("name", "Jogador");
            // The top slot lays the avatar and text side by side. The bottom slot is the viewer's
            // own seat and gets the larger avatar.
            boolean topSlot = localSeat == 2;
            boolean bottomSlot = localSeat == 0;

            LinearLayout cluster = new LinearLayout(getContext());
            cluster.setOrientation(topSlot ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            cluster.setGravity(Gravity.CENTER);
            container.addView(cluster);
            FrameLayout avatarContainer = new FrameLayout(getContext());
            int avatarSize = bottomSlot ? 60 : 46;
            PlayerAvatarView avatar = new PlayerAvatarView(getContext(), player, index);
            avatarContainer.addView(
                    avatar,
                    new FrameLayout.LayoutParams(
                            dp(avatarSize + 6), dp(avatarSize + 6), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
            avatarViews[index] = avatar;
            TextView timer = createLabel("", 11, COLOR_DARK_BROWN, true);
            timer.setBackground(roundedBackground(COLOR_GOLD, 0, HUD_RADIUS));
            avatarContainer.addView(
                    timer,
                    new FrameLayout.LayoutParams(dp(35), dp(20), Gravity.CENTER_HORIZONTAL | Gravity.TOP));
            timerViews[index] = timer;
            // In a finished game, each winning seat gets a gold ring over its avatar and a label.
            if (game != null && game.optBoolean("finished")) {
                JSONArray winners = game.optJSONArray("winners");
                boolean winner = false;
                if (winners != null) {
                    for (int winnerIndex = 0; winnerIndex < winners.length(); winnerIndex++)
                        if (winners.optInt(winnerIndex) == index) winner = true;
                }

                if (winner) {
                    View halo = new View(getContext());
                    halo.setBackground(roundedBackground(0, COLOR_GOLD, 99));
                    avatarContainer.addView(
                            halo,
                            new FrameLayout.LayoutParams(
                                    dp(avatarSize + 6), dp(avatarSize + 6),
                                    Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
                    TextView winnerMark = createLabel("VENCEU", 8, COLOR_DARK_BROWN, true);
                    winnerMark.setBackground(roundedBackground(COLOR_GOLD, 0, 10));
                    avatarContainer.addView(
                            winnerMark,
                            new FrameLayout.LayoutParams(
                                    dp(48), dp(18), Gravity.CENTER_HORIZONTAL | Gravity.TOP));
                }
            }
            cluster.addView(
                    avatarContainer,
                    new LinearLayout.LayoutParams(dp(avatarSize + 12), dp(avatarSize + 26)));
            // Tile counts are shown for every seat except the bottom one. A seat missing from
            // activePlayers shows "…" and no bar.
            if (game != null && !bottomSlot) {
                JSONArray players = game.optJSONArray("activePlayers");
                boolean inactiveSeat = true;
                if (players != null) {
                    for (int playerIndex = 0; playerIndex < players.length(); playerIndex++)
                        if (players.optInt(playerIndex) == index) inactiveSeat = false;
                }

                // The count is clamped to 0..28 and the bar shows at most 7 segments. Example: a
                // top seat holding 5 gets a 114×42 dp bar, and a side seat holding 9 gets a 14×266
                // dp bar.
                int count =
                        Math.max(
                                0,
                                Math.min(
                                        28,
                                        game.optJSONArray("counts") == null
                                                ? 0
                                                : game.optJSONArray("counts").optInt(index)));
                int segments = Math.min(7, count);
                TextView counter =
                        createLabel(inactiveSeat ? "…" : Integer.toString(count), 9,
                                COLOR_DARK_BROWN, true);
                counter.setBackground(roundedBackground(-3111, -3819635, 3));
                avatarContainer.addView(
                        counter,
                        new FrameLayout.LayoutParams(dp(15), dp(21), Gravity.BOTTOM | Gravity.RIGHT));
                if (!inactiveSeat && count > 0) {
                    boolean compact = localSeat == 1 || localSeat == 3;
                    SegmentedBarView tileBar = new SegmentedBarView(getContext(), segments, compact);
                    float counterX =
                            localSeat == 1
                                    ? dp(10)
                                    : localSeat == 3 ? getWidth() - dp(10) : getWidth() * .5f;
                    float counterY = getHeight() * (compact ? .41f : .235f);
                    placeOnTable(
                            tileBar,
                            dp(compact ? 14 : segments * 22 + 4),
                            dp(compact ? segments * 38 : 42),
                            counterX,
                            counterY);
                }
            }
            LinearLayout details = new LinearLayout(getContext());
            details.setOrientation(LinearLayout.VERTICAL);
            details.setGravity(Gravity.CENTER);
            TextView nameTag = createLabel(playerName, 12, Color.WHITE, false);
            nameTag.setSingleLine(true);
            nameTag.setEllipsize(TextUtils.TruncateAt.END);
            details.addView(
                    nameTag, new LinearLayout.LayoutParams(dp(bottomSlot ? 94 : 74), dp(20)));
            // Every currency except points shows a level gauge. The same gauge instance is reused
            // and detached from the discarded layer first.
            if (!"points".equals(state.optString("currency"))) {
                LevelProgressView gauge = balanceViews[index];
                if (gauge == null) {
                    gauge = new LevelProgressView(getContext());
                    balanceViews[index] = gauge;
                }

                if (gauge.getParent() instanceof ViewGroup)
                    ((ViewGroup) gauge.getParent()).removeView(gauge);
                gauge.setVisible(active && !skipAnimation);
                long amount = player.optLong("balance");
                long unit =
                        "gold".equals(state.optString("currency"))
                                ? 10000000L
                                : 10000L;
                boolean vip = player.optBoolean("vip");
                String vipTier = player.optString("vipTier");
                int incomingDelta = deltaDirection[index];
                long incomingChangedAt = balanceChangeTime[index];
                // The previous displayed values are captured before reset so that the animation
                // can start from what was on screen.
                long previousBalance = gauge.balance;
                long previousDisplayed = gauge.shownBalance;
                int previousLevel = gauge.level;
                int previousDelta = gauge.delta;
                float previousBaseFill = gauge.fillFraction;
                float previousLevelFill = gauge.levelFraction;
                float previousTrailBase = gauge.shownFill;
                float previousTrailLevel = gauge.shownLevelFill;
                gauge.reset();
                long newBalance = gauge.balance = Math.max(0L, amount);
                gauge.levelUnit = unit;
                gauge.premium = vip;
                gauge.tier = vipTier;
                gauge.delta = incomingDelta;
                gauge.changedAt = incomingChangedAt;
                // Level is ceil(balance/unit) with a minimum of 1. For unit 10,000: 25,000 gives
                // (24,999/10,000)+1 = 3, an exact 10,000 stays at level 1, and 0 gives 1.
                gauge.level = (int) Math.min(Integer.MAX_VALUE, Math.max(1L, (newBalance - 1L) / unit + 1L));
                float unitValue = unit;
                float baseFill = Math.min(1f, gauge.balance / unitValue);
                int levels = gauge.level;
                // Fill of the highest level reached, above the first full bar.
                float levelFill = levels > 1 ? (gauge.balance - (levels - 1L) * unit) / unitValue : 0f;
                // Example: 25,000 at level 3 gives (25,000-20,000)/10,000 = 0.5. Level 1 always
                // gives 0.
                gauge.levelFraction = levelFill;
                // Animates only when the gauge already held a non-negative balance that differs
                // from the new one, the gauge is visible (set above from active and skipAnimation)
                // and system animations are on.
                boolean animate =
                        previousBalance >= 0L
                                && previousBalance != gauge.balance
                                && gauge.visible
                                && ValueAnimator.areAnimatorsEnabled();
                // Highlight marks a level gained. active marks a new non-zero direction that
                // differs from the last one shown.
                gauge.highlighted = animate && gauge.level > previousLevel;
                gauge.active = animate && previousDelta != incomingDelta && incomingDelta != 0;
                if (animate) {
                    gauge.addView(
                            new FloatLabelView(
                                    gauge.getContext(), gauge.balance < previousBalance ? "Loss" : "Gain", null),
                            new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                    boolean losing = gauge.balance < previousBalance;
                    gauge.expired = losing;
                    float glow = 1f;
                    gauge.shineAlpha = 1f;
                    gauge.shinePosition = 0f;
                    // On a loss, the trail keeps the larger of the old fill and the old trail, so
                    // the lost part stays visible while the fill shrinks. The level trail is kept
                    // only if the level did not change.
                    float trailBase = losing ? Math.max(previousBaseFill, previousTrailBase) : 0f;
                    float trailLevel =
                            gauge.expired && previousLevel == gauge.level
                                    ? Math.max(previousLevelFill, previousTrailLevel)
                                    : 0f;
                    gauge.shownFill = trailBase;
                    gauge.shownLevelFill = trailLevel;
                    if (!gauge.highlighted && !gauge.active) glow = 0f;
                    gauge.flashAlpha = glow;
                    // A 1 s animator moves from the previous shown balance and fills to the new
                    // ones, with the trail values as the starting point of the loss trail.
                    gauge.animator = ValueAnimator.ofFloat(0f, 1f);
                    gauge.animator.setDuration(1000);
                    gauge.animator.addUpdateListener(
                            new LevelGaugeUpdateListener(
                                    gauge,
                                    previousDisplayed,
                                    previousBaseFill,
                                    baseFill,
                                    previousLevelFill,
                                    levelFill,
                                    trailBase,
                                    trailLevel));
                    gauge.animator.start();
                } else {
                    float fill = gauge.fillFraction = baseFill;
                    gauge.shownBalance = gauge.balance;
                    gauge.shownFill = fill;
                    gauge.shownLevelFill = levelFill;
                    gauge.shineAlpha = 0f;
                    gauge.flashAlpha = 0f;
                }
                gauge.invalidate();
                gauge.setVisible(active);
                // Gauge height is 15 dp for the bottom seat, 13 dp for VIP players and 11 dp
                // otherwise.
                details.addView(
                        gauge,
                        new LinearLayout.LayoutParams(
                                dp(bottomSlot ? 94 : 74),
                                dp(bottomSlot ? 15 : player.optBoolean("vip") ? 13 : 11)));
            } else
                details.addView(
                        createLabel(player.optLong("balance") + " pts", 14, COLOR_GOLD, true),
                        new LinearLayout.LayoutParams(dp(90), dp(20)));
            LinearLayout.LayoutParams detailsParams =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            // The top slot is laid out horizontally, so its text needs a gap beside the avatar.
            if (topSlot) detailsParams.leftMargin = dp(6);
            cluster.addView(details, detailsParams);
            placeOnTable(
                    container,
                    dp(topSlot ? 150 : 116),
                    dp(topSlot ? 86 : 130),
                    centerX,
                    centerY);
            seatContainers[index] = container;
            // The spoken description uses the raw point count for points tables and the formatted
            // amount otherwise.
            container.setContentDescription(
                    playerName
                            + ". "
                            + ("points".equals(state.optString("currency"))
                                    ? "Pontos " + player.optLong("balance")
                                    : "Energia " + UiBuilder.formatAmount(player.optLong("balance")))
                            + ".");
            container.setClickable(true);
            container.setOnClickListener(new SeatClickListener(this, index, 1));
        }
        // Picks the centre banner text from the phase. An empty message means no banner is shown.
        String message = "";
        String detail = "";
        String phase = state.optString("phase");
        JSONObject game = state.optJSONObject("game");
        if ("waiting".equals(phase)) {
            int mySeat = state.isNull("mySeat") ? -1 : state.optInt("mySeat", -1);
            // A viewer without a seat is told either to choose a seat or, if a reason blocks
            // sitting, to follow the table.
            message =
                    mySeat < 0
                            ? (state.isNull("seatBlockedReason")
                                    ? "Escolha seu lugar"
                                    : "Acompanhe a mesa")
                            : state.optBoolean("canStart") ? "Pronta para jogar" : "Aguardando jogadores";
            detail =
                    "points".equals(state.optString("currency"))
                            ? "Pontos · primeiro a 300"
                            : "plus".equals(state.optString("passMode"))
                                    ? "Passe+ · 7 peças · sem compra"
                                    : "Passe · 2–4 jogadores · 6 peças";
        } else if ("dealing".equals(phase)) message = "Distribuindo pedras";
        else if ("playing".equals(phase) && game != null && (game.optJSONArray("board") == null
                || game.optJSONArray("board").length() == 0)) {
            // optJSONObject returns null for a missing currentPlayer (index -1), so the generic
            // name is used.
            JSONArray turnSeats = state.optJSONArray("seats");
            JSONObject openingPlayer =
                    turnSeats == null ? null : turnSeats.optJSONObject(game.optInt("currentPlayer", -1));
            message = (openingPlayer == null ? "Jogador" : openingPlayer.optString("name")) + " começa";
            detail =
                    "plus".equals(state.optString("passMode"))
                            ? "Qualquer peça · sem compra"
                            : "Qualquer gabão · sem gabão, passa";
        } else if ("finished".equals(phase) || "tournament-complete".equals(phase)) {
            JSONArray winners = game == null ? null : game.optJSONArray("winners");
            int mySeat = state.isNull("mySeat") ? -1 : state.optInt("mySeat", -1);
            // More than one winner means a tie. A single winner equal to mySeat means the viewer
            // won, which a viewer without a seat (-1) can never match.
            message = "FIM DA MÃO";
            if (winners != null && winners.length() > 1) message = "EMPATE";
            if (winners != null && winners.length() == 1 && winners.optInt(0) == mySeat)
                message = "VOCÊ VENCEU!";
            if (game != null) detail = game.optString("lastEvent", "Próxima mão em instantes");
        }
        if (!message.isEmpty()) {
            LinearLayout badge = new LinearLayout(getContext());
            badge.setOrientation(LinearLayout.VERTICAL);
            badge.setGravity(Gravity.CENTER);
            badge.setPadding(dp(12), dp(11), dp(12), dp(11));
            badge.setBackground(roundedBackground(-383246052, -2967158, 15));
            TextView primary = createLabel(message, 18, COLOR_CREAM, true);
            badge.addView(primary, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(26)));
            if (!detail.isEmpty()) {
                TextView secondary = createLabel(detail, 12, -3358809, false);
                badge.addView(secondary, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dp(22)));
            }
            // The start button appears only while waiting and when the snapshot allows starting.
            // The banner's height (110, 70 or 48 dp) follows what it contains.
            if (state.optBoolean("canStart") && "waiting".equals(phase)) {
                Button startButton = createButton(COLOR_GOLD, COLOR_DARK_BROWN, "COMEÇAR",
                        "Começar partida");
                LinearLayout.LayoutParams startParams = new LinearLayout.LayoutParams(dp(132), dp(40));
                startParams.topMargin = dp(8);
                badge.addView(startButton, startParams);
                startButton.setEnabled(interactionEnabled);
                startButton.setOnClickListener(new RoomButtonListener(this, 1));
            }
            placeOnTable(
                    badge,
                    dp(260),
                    dp(state.optBoolean("canStart") && "waiting".equals(phase) ? 110 : detail.isEmpty() ? 48 : 70),
                    width / 2f,
                    height * .43f);
        }
        // Added after the seats, so the hand panel and its buttons draw above the seat containers.
        updateActionArea(width, height);
        int mySeat = state.isNull("mySeat") ? -1 : state.optInt("mySeat", -1);
        // Moving the viewer's own seat to the end of tableLayer's children draws it above the hand
        // panel, which is added later and overlaps it.
        if (mySeat >= 0 && mySeat < SEATS && seatContainers[mySeat] != null)
            seatContainers[mySeat].bringToFront();
        // overlayPanel was nulled above, so the overlay type captured at the start decides what is
        // rebuilt.
        if (restoreOverlay) {
            if ("menu".equals(overlay)) showMenu();
            else if ("results".equals(overlay)) showResults();
            else if ("tables".equals(overlay)) showTables();
        }
    }

    /**
     * A white-to-cream diagonal gradient card with a thin border, used for every live stats
     * section.
     */
    public final LinearLayout createCard() {
        LinearLayout card = UiBuilder.makeVerticalLayout(getContext(), 12);
        GradientDrawable background =
                new GradientDrawable(
                        GradientDrawable.Orientation.TL_BR,
                        new int[] {-779, -726052});
        background.setCornerRadius(dp(21));
        background.setStroke(dp(1), -3626123);
        card.setBackground(background);
        card.setElevation(dp(2));
        return card;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting keeps a single pending refresher if attach follows an
        // activation.
        removeCallbacks(refresher);
        post(refresher);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops the refresher and clears queued and running effects, as deactivation does, but
        // leaves skipAnimation alone.
        removeCallbacks(refresher);
        emoteQueue.clear();
        emoteRunning = false;
        if (effectLayer != null) {
            for (int i = 0; i < effectLayer.getChildCount(); i++)
                effectLayer.getChildAt(i).animate().cancel();
            effectLayer.removeAllViews();
        }

        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Runs only once a snapshot exists and the new size is non-zero. The work is posted to run
        // after the current layout pass instead of inside it.
        if (state != null && newWidth > 0 && newHeight > 0) post(new RoomActionRunnable(this, 9));
    }

    /**
     * Both "finished" and "tournament-complete" end the round. Emote playback stops and the queue
     * is cleared in these phases.
     */
    public final boolean isRoundOver() {
        return state != null
                && ("finished".equals(state.optString("phase"))
                        || "tournament-complete".equals(state.optString("phase")));
    }

    /**
     * The radius is in dp. A stroke colour of 0 means no border, so a fully transparent stroke
     * can't be requested this way.
     */
    public final GradientDrawable roundedBackground(int color, int strokeColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radius));
        if (strokeColor != 0) drawable.setStroke(dp(1.2f), strokeColor);
        return drawable;
    }

    /**
     * Fills the bottom area with exactly one of these: a hint for a viewer without a seat, nothing
     * when there is no game, the dealing bar, a waiting note for an empty hand, or the hand itself
     * with its controls.
     */
    public final void updateActionArea(int width, int height) {
        JSONObject game = state.optJSONObject("game");
        int mySeat = state.isNull("mySeat") ? -1 : state.optInt("mySeat", -1);
        if (mySeat < 0) {
            String reason =
                    state.isNull("seatBlockedReason")
                            ? ""
                            : state.optString("seatBlockedReason", "");
            // Without a blocking reason, a viewer not in the queue sees how to sit and the minimum
            // balance. A queued viewer sees their position.
            if (reason.isEmpty())
                reason =
                        state.isNull("queuePosition")
                                ? "Toque em + para sentar\nMínimo para sentar: "
                                        + UiBuilder.formatAmount(state.optLong("minimumBalance"))
                                        + " energia"
                                : "Na fila · posição " + state.optInt("queuePosition");
            placeOnTable(
                    createLabel(reason, 12, COLOR_CREAM, false),
                    dp(MESSAGE_WIDTH),
                    dp(MESSAGE_HEIGHT),
                    width / 2f,
                    height * .955f);
            return;
        }
        if (game == null) return;
        if ("dealing".equals(state.optString("phase"))) {
            // The dealing bar has 7 segments in "plus" mode and 6 otherwise.
            View badge = new SegmentedBarView(getContext(),
                    "plus".equals(state.optString("passMode")) ? 7 : 6, false);
            badge.setBackground(roundedBackground(-316137188, COLOR_GOLD, 16));
            placeOnTable(
                    badge,
                    Math.round(width * .88f),
                    dp(83),
                    width / 2f,
                    height * .885f);
            String round = game.optString("roundID");
            // The dealing animation is posted once per round id, so rebuilds during dealing do not
            // restart it.
            if (!lastRoundKey.equals(round)) {
                lastRoundKey = round;
                badge.post(new UiTask(24, badge));
            }

            return;
        }
        JSONArray myHand = game.optJSONArray("hands");
        // The viewer's hand is the mySeat entry of the "hands" array. Other seats' hands are not
        // read.
        myHand = myHand == null ? null : myHand.optJSONArray(mySeat);
        if (myHand == null || myHand.length() == 0) {
            TextView waiting =
                    createLabel(
                            game.optBoolean("finished")
                                    ? "Próxima mão em instantes"
                                    : "Lugar reservado · próxima mão",
                            13,
                            COLOR_CREAM,
                            false);
            waiting.setBackground(roundedBackground(-383246052, COLOR_GOLD, 12));
            placeOnTable(
                    waiting,
                    Math.round(width * .81f),
                    dp(84),
                    width / 2f,
                    height * .91f);
            return;
        }
        // Tiles, buy and pass are enabled only on the viewer's turn, during play, when the
        // snapshot allows playing and interaction is on.
        boolean myTurn =
                interactionEnabled
                        && "playing".equals(state.optString("phase"))
                        && state.optBoolean("canPlay")
                        && game.optInt("currentPlayer", -1) == mySeat;
        HorizontalScrollView handScroll = new HorizontalScrollView(getContext());
        handScroll.setHorizontalScrollBarEnabled(false);
        handScroll.setBackground(roundedBackground(-383246052, COLOR_GOLD, 16));
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.setPadding(dp(14), dp(14), dp(14), dp(14));
        row.setMinimumWidth(Math.round(width * .98f));
        handScroll.addView(row);
        for (int tileIndex = 0; tileIndex < myHand.length(); tileIndex++) {
            JSONObject tile = myHand.optJSONObject(tileIndex);
            if (tile == null) continue;
            int low = tile.optInt("low");
            int high = tile.optInt("high");
            // Same id scheme as highlightedTile. Example: 2|5 gives 2*7+5 = 19.
            int tileId = low * 7 + high;
            TableSeatView tileView = new TableSeatView(getContext(), low, high,
                    tileId == highlightedTile);
            // Tiles are up to 50 dp wide on screens under 700 dp tall, and 58 dp otherwise. The
            // width aims to fit six across: a 392 dp wide screen gives (392-53)/6 = 56.5, capped
            // to 50 on a short screen. The minimum is 44 dp and the height is 1.96 times the
            // width.
            float maxTileWidth = getHeight() / getResources().getDisplayMetrics().density < 700 ? 50 : 58;
            float tileWidth = Math.min(maxTileWidth, Math.max(44,
                    (width / getResources().getDisplayMetrics().density - 53) / 6));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(tileWidth),
                    dp(tileWidth * 1.96f));
            params.rightMargin = dp(5);
            row.addView(tileView, params);
            // Spreads the tiles from -1 (first) to +1 (last) to fan the hand. For 5 tiles, index 0
            // tilts -3° and index 2 sits flat. A single tile stays at 0.
            float rotationPosition =
                    myHand.length() > 1 ? (tileIndex / (float) (myHand.length() - 1)) * 2 - 1 : 0;
            tileView.setRotation(rotationPosition * 3);
            tileView.setRotationY(rotationPosition * 7);
            // A large camera distance keeps the Y rotation from looking strongly distorted by
            // perspective.
            tileView.setCameraDistance(dp(8000));
            tileView.setEnabled(myTurn);
            tileView.setContentDescription(
                    "Peça "
                            + low
                            + " por "
                            + high
                            + (myTurn ? ". Jogar." : ". Aguarde sua vez."));
            tileView.setOnClickListener(new PieceClickListener(this, tile, tileId, game));
        }
        placeOnTable(
                handScroll,
                Math.round(width * .98f),
                dp(140),
                width / 2f,
                height * .78f);

        // "plus" mode has no stock. Otherwise the label shows the remaining stock count.
        String status = "plus".equals(state.optString("passMode"))
                ? "Sem compra"
                : game.optInt("stockCount") + " para compra";
        placeOnTable(createLabel(status, 9, -1140850689, false), dp(125), dp(20),
                dp(73), height * .78f - dp(80));
        if ("playing".equals(state.optString("phase"))) {
            // Buying is only offered when no tile in hand matches either open end of the board.
            boolean canBuy = myTurn && !"plus".equals(state.optString("passMode"))
                    && !game.optBoolean("boughtThisTurn") && game.optInt("stockCount") != 0;
            if (canBuy) {
                JSONArray board = game.optJSONArray("board");
                if (board != null && board.length() != 0) {
                    // The open ends are the first piece's "left" value and the last piece's
                    // "right" value.
                    int left = board.optJSONObject(0).optInt("left");
                    int right = board.optJSONObject(board.length() - 1).optInt("right");
                    for (int tileIndex = 0; tileIndex < myHand.length(); tileIndex++) {
                        JSONObject tile = myHand.optJSONObject(tileIndex);
                        if (tile == null) continue;
                        int low = tile.optInt("low");
                        int high = tile.optInt("high");
                        if (low == left
                                || high == left
                                || low == right
                                || high == right) {
                            canBuy = false;
                            break;
                        }
                    }
                } else canBuy = false;
            }

            Button buy =
                    createButton(COLOR_DARK_BROWN, COLOR_CREAM, "COMPRAR", "Comprar pedra");
            Button pass = createButton(COLOR_DARK_BROWN, COLOR_CREAM, "PASSAR", "Passar a vez");
            // Positive stakes on tables that are not points tables show the stake on two lines in
            // both buttons.
            if (state.optLong("stake") > 0 && !"points".equals(state.optString("currency"))) {
                String stakeText = UiBuilder.formatAmount(state.optLong("stake")) + " energia";
                buy.setText("Comprar\n" + stakeText);
                pass.setText("Passar\n" + stakeText);
                buy.setTextSize(11);
                pass.setTextSize(11);
                Button[] actions = new Button[] {buy, pass};
                for (Button button : actions) {
                    button.setSingleLine(false);
                    button.setMaxLines(2);
                    button.setPadding(dp(4), 0, dp(4), 0);
                    button.setIncludeFontPadding(false);
                    button.setGravity(Gravity.CENTER);
                    button.setLineSpacing(0, 1);
                }

                buy.setContentDescription("Comprar pedra, " + stakeText);
                pass.setContentDescription("Passar a vez, " + stakeText);
            }

            // Buy sits bottom left and pass bottom right, slightly lower. Pass is enabled only on
            // the viewer's turn when buying is not possible, so a player who can buy must buy
            // first.
            placeOnTable(buy, dp(128), dp(40), dp(78), height * .905f);
            placeOnTable(pass, dp(128), dp(40), width - dp(78), height * .956f);
            if ("plus".equals(state.optString("passMode"))) buy.setVisibility(View.GONE);
            buy.setEnabled(canBuy);
            pass.setEnabled(myTurn && !canBuy);
            buy.setAlpha(canBuy ? 1f : .45f);
            pass.setAlpha(myTurn && !canBuy ? 1f : .45f);
            buy.setOnClickListener(new RoomButtonListener(this, 5));
            pass.setOnClickListener(new RoomButtonListener(this, 6));
        }
    }

    /**
     * Rebuilds the menu overlay. The entries depend on local training, tournament and world
     * membership, seat and ownership flags. createPanel must run first because addMenuItem writes
     * into the listLayout it creates.
     */
    public final void showMenu() {
        clearOverlay();
        currentOverlay = "menu";
        overlayPanel = createPanel("Sua mesa");
        LinearLayout panel = listLayout;
        if (openTables.length() > 1)
            addMenuItem(
                    panel,
                    "Suas mesas",
                    "Trocar sem deixar esta partida",
                    new RoomActionRunnable(this, 0));
        int mySeat = state.isNull("mySeat") ? -1 : state.optInt("mySeat", -1);
        boolean localTraining = state.optBoolean("localTraining");
        // A null tournamentID marks a casual room, and a null worldTierID marks a room outside the
        // world.
        boolean casualRoom = state.isNull("tournamentID");
        boolean outsideWorld = state.isNull("worldTierID");
        if (!localTraining)
            addMenuItem(
                    panel,
                    outsideWorld ? "Ver clube e outras mesas" : "Ver Mundo e outras mesas",
                    "Seu lugar continua reservado",
                    new NavAction(listener, 0));
        if (!localTraining && outsideWorld)
            addMenuItem(
                    panel,
                    "Ver todos os clubes",
                    "Seu lugar continua reservado",
                    new NavAction(listener, 1));
        if (mySeat >= 0 && !localTraining && casualRoom)
            addMenuItem(
                    panel,
                    "Levantar",
                    "Liberar meu lugar e continuar observando",
                    new RoomActionRunnable(this, 2));
        addMenuItem(
                panel,
                localTraining ? "Guardar e sair do treino" : "Sair da mesa",
                localTraining
                        ? "Retomar esta partida depois"
                        : !outsideWorld
                                ? "Voltar ao Mundo"
                                : !state.isNull("clubID") ? "Voltar ao clube" : "Voltar aos clubes",
                new RoomPoll(this, mySeat, 1));
        addMenuItem(panel, "MESA " + state.optString("code"), "", null);
        if (!localTraining)
            addMenuItem(
                    panel,
                    "Convidar para esta mesa",
                    "Enviar o link direto da partida",
                    new RoomActionRunnable(this, 3));
        if (!localTraining)
            addMenuItem(
                    panel,
                    "Chat da mesa",
                    "Conversar com jogadores e observadores",
                    new RoomActionRunnable(this, 4));
        addMenuItem(panel, "Ajustes da mesa", "Aviso sonoro e vibração",
                new RoomActionRunnable(this, 5));
        addMenuItem(panel, "Regras", "Como jogar",
                new RoomActionRunnable(this, 6));
        if (state.optBoolean("buyInEnabled") && mySeat >= 0)
            addMenuItem(
                    panel,
                    "Adicionar energia",
                    "Usar energia da carteira do clube",
                    new RoomActionRunnable(this, 7));
        if (state.optBoolean("buyInEnabled")
                && state.optBoolean("owner")
                && "waiting".equals(state.optString("phase")))
            addMenuItem(
                    panel,
                    "Limites de entrada",
                    "Configurar mínimo e máximo",
                    new RoomActionRunnable(this, 1));
        // Owner tools appear only in casual, non-world, non-training rooms.
        if (!localTraining && casualRoom && outsideWorld && state.optBoolean("owner")) {
            String roomCode = state.optString("code");
            boolean emptyTable = true;
            if (!state.isNull("expiresAt"))
                addMenuItem(
                        panel,
                        "Renovar mesa · 1 diamante",
                        "Acrescentar 24 horas ao prazo restante",
                        new RoomActionTask(this, roomCode, 1));
            // Every occupied seat, including the viewer's and bots, marks the table as not empty.
            // Stand-up and ban entries are offered only for other human players.
            JSONArray seats = state.optJSONArray("seats");
            if (seats != null)
                for (int index = 0; index < seats.length(); index++) {
                    JSONObject occupant = seats.optJSONObject(index);
                    if (occupant == null) continue;
                    if (index != mySeat && !occupant.optBoolean("bot")) {
                        String playerName = occupant.optString("name", "Jogador");
                        addMenuItem(
                                panel,
                                "Levantar " + playerName,
                                "Liberar o lugar ao final da mão em andamento",
                                new PlayerTask(this, playerName, roomCode, index, 0));
                        addMenuItem(
                                panel,
                                "Banir " + playerName + " da mesa",
                                "Impedir nova entrada somente nesta mesa",
                                new PlayerTask(this, playerName, roomCode, index, 1));
                    }
                    emptyTable = false;
                }
            JSONArray banned = state.optJSONArray("bannedPlayers");
            if (banned != null) {
                for (int index = 0; index < banned.length(); index++) {
                    JSONObject bannedPlayer = banned.optJSONObject(index);
                    if (bannedPlayer == null) continue;
                    String playerId = bannedPlayer.optString("id");
                    String playerName = bannedPlayer.optString("name", "Jogador");
                    addMenuItem(
                            panel,
                            "Desbloquear " + playerName,
                            "Permitir nova entrada nesta mesa",
                            new ActionRunnable(this, playerName, roomCode, playerId, 4));
                }
            }
            // Archiving is offered only for an empty table with no queue that is still waiting.
            if (emptyTable
                    && state.optInt("queueCount") == 0
                    && "waiting".equals(state.optString("phase")))
                addMenuItem(
                        panel,
                        "Arquivar mesa",
                        "Remover mesa vazia da lista; preservar histórico",
                        new RoomActionTask(this, roomCode, 2));
        }
    }

    /**
     * Builds the live stats overlay on its own right-aligned root instead of createPanel. If it
     * was already open, its scroll offset is carried over.
     */
    public final void showResults() {
        int previousScroll =
                "results".equals(currentOverlay) && resultsScroll != null
                        ? resultsScroll.getScrollY()
                        : 0;
        clearOverlay();
        currentOverlay = "results";
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(0x88000000);
        addView(root, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOnClickListener(new RoomButtonListener(this, 2));
        LinearLayout panel = UiBuilder.makeVerticalLayout(getContext(), 0);
        panel.setBackground(roundedBackground(-527897, -3626123, 24));
        panel.setOnClickListener(new IndexedClickListener(1));
        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(SHELL_CONTENT_INSET), 0, dp(SHELL_CONTENT_INSET), 0);
        header.setBackground(UiBuilder.headerBackground(getContext(), false, true));
        header.setElevation(dp(4));
        EnergyBonusView resultsEnergy = new EnergyBonusView(getContext());
        header.addView(resultsEnergy, new LinearLayout.LayoutParams(dp(44), dp(44)));
        LinearLayout headerText = UiBuilder.makeVerticalLayout(getContext(), 0);
        headerText.setPadding(dp(10), 0, dp(6), 0);
        TextView title = createLabel("Energia ao vivo", 18, -12178162, true);
        title.setTypeface(Typeface.create("serif", Typeface.BOLD));
        title.setGravity(Gravity.LEFT);
        headerText.addView(title);
        JSONArray observers = state.optJSONArray("observers");
        JSONArray players = state.optJSONArray("seats");
        int seatedCount = 0;
        if (players != null)
            for (int index = 0; index < players.length(); index++)
                if (players.optJSONObject(index) != null) seatedCount++;
        TextView subtitle =
                createLabel(
                        seatedCount
                                + " na mesa · "
                                + (observers == null ? 0 : observers.length())
                                + " assistindo",
                        10,
                        -9154530,
                        false);
        subtitle.setGravity(Gravity.LEFT);
        UiBuilder.addWithTopMargin(headerText, subtitle, LIVE_STATS_TOP_GAP);
        header.addView(headerText, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView headerClose = createLabel("×", 20, -12178162, true);
        headerClose.setBackground(UiBuilder.headerBackground(getContext(), true, true));
        headerClose.setContentDescription("Fechar Energia ao vivo");
        headerClose.setOnClickListener(new RoomButtonListener(this, 3));
        header.addView(headerClose, new LinearLayout.LayoutParams(dp(44), dp(44)));
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(76));
        headerParams.setMargins(dp(SHELL_CONTENT_INSET), dp(SHELL_CONTENT_INSET), dp(SHELL_CONTENT_INSET),
                dp(SHELL_CONTENT_INSET));
        panel.addView(header, headerParams);

        ScrollView scroll = new ScrollView(getContext());
        resultsScroll = scroll;
        scroll.setVerticalScrollBarEnabled(false);
        listLayout = UiBuilder.makeVerticalLayout(getContext(), 12);
        scroll.addView(listLayout);
        panel.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The panel is min(width-24 dp, max(280 dp, 76% of width)) wide and at most 470 dp tall,
        // placed 54 dp from the top.
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                Math.min(getWidth() - dp(24), Math.max(dp(280), Math.round(getWidth() * .76f))),
                Math.min(dp(470), Math.max(dp(160), getHeight() - dp(54))),
                Gravity.TOP | Gravity.RIGHT);
        panelParams.topMargin = dp(54);
        panelParams.rightMargin = dp(SHELL_CONTENT_INSET);
        root.addView(panel, panelParams);
        overlayPanel = root;
        LinearLayout body = listLayout;
        TextView boardTitle =
                createLabel(
                        "points".equals(state.optString("currency"))
                                ? "PONTOS NA MESA"
                                : "ENERGIA NA MESA",
                        9,
                        -10135221,
                        true);
        boardTitle.setGravity(Gravity.LEFT);
        UiBuilder.addWithTopMargin(body, boardTitle, LIVE_STATS_TOP_GAP);
        JSONArray seats = state.optJSONArray("seats");
        if (seats != null)
            for (int index = 0; index < seats.length(); index++) {
                JSONObject seatPlayer = seats.optJSONObject(index);
                if (seatPlayer == null) continue;
                LinearLayout row = createCard();
                LinearLayout line = new LinearLayout(getContext());
                line.setGravity(Gravity.CENTER_VERTICAL);
                PlayerAvatarView avatarView = new PlayerAvatarView(getContext(), seatPlayer, index);
                line.addView(avatarView, new LinearLayout.LayoutParams(dp(38), dp(38)));
                LinearLayout stack = UiBuilder.makeVerticalLayout(getContext(), 0);
                stack.setPadding(dp(10), 0, dp(6), 0);
                TextView nameView =
                        createLabel(seatPlayer.optString("name"), 12, COLOR_DARK_BROWN, true);
                nameView.setGravity(Gravity.LEFT);
                nameView.setMaxLines(2);
                stack.addView(nameView);
                String unit =
                        "points".equals(state.optString("currency")) ? "pontos" : "energia";
                boolean points = "points".equals(state.optString("currency"));
                long balance = seatPlayer.optLong("balance");
                String amount =
                        points
                                ? Long.toString(balance)
                                : UiBuilder.formatAmount(balance);
                TextView amountView =
                        createLabel(amount + " " + unit, 18, COLOR_DARK_BROWN, true);
                amountView.setGravity(Gravity.LEFT);
                UiBuilder.addWithTopMargin(stack, amountView, LIVE_STATS_TOP_GAP);
                line.addView(stack, new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                // The net badge uses tableNet when present and falls back to sessionNet. It is
                // omitted when both are null.
                if (!seatPlayer.isNull("tableNet") || !seatPlayer.isNull("sessionNet")) {
                    long net =
                            seatPlayer.optLong(
                                    "tableNet", seatPlayer.optLong("sessionNet"));
                    TextView netBadge =
                            createLabel(
                                    UiBuilder.formatSignedAmount(net),
                                    13,
                                    net < 0 ? -6336184 : -13799077,
                                    true);
                    netBadge.setPadding(dp(9), dp(8), dp(9), dp(8));
                    netBadge.setBackground(
                            roundedBackground(net < 0 ? -530463 : -1904408, 0, 20));
                    line.addView(netBadge);
                }
                row.addView(line);
                UiBuilder.addWithTopMargin(body, row, MENU_ITEM_TOP_GAP);
            }
        JSONArray spectators = state.optJSONArray("observers");
        LinearLayout spectatorCard = createCard();
        TextView spectatorTitle =
                createLabel(
                        "Assistindo agora · " + (spectators == null ? 0 : spectators.length()),
                        13,
                        COLOR_DARK_BROWN,
                        true);
        spectatorTitle.setGravity(Gravity.LEFT);
        spectatorCard.addView(spectatorTitle);
        if (spectators != null && spectators.length() != 0) {
            // Lays observers out two per row. When the last row has one observer, a weighted
            // spacer keeps that cell at half width. Example: 3 observers give rows [0, 1] and [2,
            // spacer].
            for (int index = 0; index < spectators.length(); index += 2) {
                LinearLayout rowLayout = new LinearLayout(getContext());
                for (int column = index;
                        column < Math.min(index + 2, spectators.length());
                        column++) {
                    JSONObject observer = spectators.optJSONObject(column);
                    if (observer == null) continue;
                    LinearLayout observerLine = new LinearLayout(getContext());
                    observerLine.setGravity(Gravity.CENTER_VERTICAL);
                    observerLine.addView(
                            new PlayerAvatarView(getContext(), observer, 0),
                            new LinearLayout.LayoutParams(dp(34), dp(34)));
                    TextView observerName =
                            createLabel(observer.optString("name"), 12, COLOR_DARK_BROWN, true);
                    observerName.setGravity(Gravity.LEFT);
                    observerName.setMaxLines(2);
                    observerName.setPadding(dp(8), 0, dp(4), 0);
                    observerLine.addView(observerName, new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    rowLayout.addView(observerLine, new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                // index+1 reaching the length happens only on a row holding a single final
                // observer.
                if (index + 1 >= spectators.length())
                    rowLayout.addView(
                            new View(getContext()), new LinearLayout.LayoutParams(0, 1, 1));
                UiBuilder.addWithTopMargin(spectatorCard, rowLayout, 12);
            }
        } else {
            TextView emptyNote =
                    createLabel(
                            spectators == null
                                    ? "Lista de espectadores indisponível."
                                    : "Sem espectadores no momento.",
                            11,
                            -10135221,
                            false);
            emptyNote.setGravity(Gravity.LEFT);
            UiBuilder.addWithTopMargin(spectatorCard, emptyNote, 12);
        }
        UiBuilder.addWithTopMargin(body, spectatorCard, 14);
        LinearLayout queueCard = createCard();
        TextView queueTitle =
                createLabel(
                        "Lista de espera · "
                                + state.optInt("queueCount")
                                + (waitlistExpanded ? "  ⌃" : "  ⌄"),
                        12,
                        COLOR_DARK_BROWN,
                        true);
        queueTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        queueTitle.setMinHeight(dp(44));
        queueCard.addView(queueTitle);
        queueTitle.setOnClickListener(new RoomButtonListener(this, 12));
        // The queue list and the leave button show only while expanded. The leave button needs the
        // viewer to have a queue position.
        if (waitlistExpanded) {
            JSONArray queue = state.optJSONArray("waitlist");
            if (queue != null && queue.length() > 0)
                for (int index = 0; index < queue.length(); index++) {
                    JSONObject queuedPlayer = queue.optJSONObject(index);
                    if (queuedPlayer == null) continue;
                    LinearLayout line = new LinearLayout(getContext());
                    line.setGravity(Gravity.CENTER_VERTICAL);
                    line.addView(
                            createLabel(
                                    queuedPlayer.optInt("position") + "º",
                                    11,
                                    -10135221,
                                    true),
                            new LinearLayout.LayoutParams(dp(26), dp(34)));
                    line.addView(
                            new PlayerAvatarView(getContext(), queuedPlayer, 0),
                            new LinearLayout.LayoutParams(dp(34), dp(34)));
                    TextView name =
                            createLabel(queuedPlayer.optString("name"), 12,
                                    COLOR_DARK_BROWN, true);
                    name.setGravity(Gravity.LEFT);
                    name.setPadding(dp(8), 0, 0, 0);
                    line.addView(name, new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    UiBuilder.addWithTopMargin(queueCard, line, MENU_ITEM_TOP_GAP);
                }
            else
                UiBuilder.addWithTopMargin(
                        queueCard,
                        createLabel(
                                "Ninguém aguardando no momento.", 11, -10135221, false),
                        MENU_ITEM_TOP_GAP);
            if (!state.isNull("queuePosition")) {
                View leaveQueue =
                        UiBuilder.makeButton(getContext(), "Sair da lista de espera", false);
                UiBuilder.addWithTopMargin(queueCard, leaveQueue, MENU_ITEM_TOP_GAP);
                leaveQueue.setOnClickListener(new RoomButtonListener(this, 13));
            }
        }
        // The join button is independent of the expanded state.
        if (state.optBoolean("canQueue")) {
            View joinQueue =
                    UiBuilder.makeButton(getContext(), "Entrar na lista de espera", false);
            UiBuilder.addWithTopMargin(queueCard, joinQueue, MENU_ITEM_TOP_GAP);
            joinQueue.setOnClickListener(new RoomButtonListener(this, 0));
        }
        UiBuilder.addWithTopMargin(body, queueCard, 14);
        // Posted so the saved offset is applied after the new content is laid out.
        if (resultsScroll != null)
            resultsScroll.post(new ScrollTask(resultsScroll, previousScroll, 3));
    }

    /**
     * Lists each open table with a one-line summary. The priority is the viewer's turn, then
     * queued, then leaving, then the code. A final non-clickable note follows.
     */
    public final void showTables() {
        clearOverlay();
        currentOverlay = "tables";
        overlayPanel = createPanel("Suas mesas");
        for (int index = 0; index < openTables.length(); index++) {
            JSONObject openTable = openTables.optJSONObject(index);
            if (openTable == null) continue;
            String code = openTable.optString("code");
            String summary =
                    openTable.optBoolean("myTurn")
                            ? "Sua vez agora"
                            : openTable.optBoolean("queued")
                                    ? "Na fila"
                                    : openTable.optBoolean("leaving")
                                            ? "Saindo ao fim da mão"
                                            : "Mesa " + code;
            addMenuItem(
                    listLayout,
                    openTable.optString("name"),
                    summary,
                    new RoomActionTask(this, code, 0));
        }
        addMenuItem(
                listLayout, "Cada mesa mantém sua vez e seu tempo próprios.", "", null);
    }

    /**
     * Labels are centred. size is in sp, the default unit of TextView.setTextSize.
     */
    public final TextView createLabel(String text, float size, int color, boolean isBold) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextSize(size);
        label.setTextColor(color);
        label.setGravity(Gravity.CENTER);
        if (isBold) label.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        return label;
    }

    /**
     * Does nothing without a game. Otherwise the payload starts with code, roundID and revision,
     * then the given fields are copied over it, so a field with the same name replaces the
     * default.
     */
    public final void sendCommand(String type, JSONObject fields) {
        JSONObject game = state.optJSONObject("game");
        if (game == null) return;
        JSONObject payload =
                ApiClient.jsonOf(
                        "code",
                        state.optString("code"),
                        "roundID",
                        game.optString("roundID"),
                        "revision",
                        game.optInt("revision"));
        for (Iterator<String> iterator = fields.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            try {
                payload.put(key, fields.opt(key));
            } catch (JSONException ignored) {
            }
        }
        // The highlight is cleared as soon as a command is sent, before any new snapshot arrives.
        highlightedTile = -1;
        listener.command("/rooms/" + type, payload);
    }

    public final void updateTimers() {
        if (state == null) return;
        boolean refreshNeeded = false;
        for (int seat = 0; seat < SEATS; seat++) {
            // A seat whose balance has been unchanged for 90 s is marked once, and one rebuild
            // covers all seats marked in this pass.
            if (timeoutFired[seat] || targetBalance[seat] == Long.MIN_VALUE) continue;
            if (System.currentTimeMillis() - balanceChangeTime[seat] >= 90000L) {
                timeoutFired[seat] = true;
                refreshNeeded = true;
            }
        }
        if (refreshNeeded) rebuildTable();
        JSONObject game = state.optJSONObject("game");
        int currentSeat = game == null || !"playing".equals(state.optString("phase"))
                ? -1
                : game.optInt("currentPlayer", -1);
        // Server time is extrapolated from the snapshot's serverTime plus local time elapsed since
        // it was accepted.
        double serverNow =
                (System.currentTimeMillis() - stateTimestamp) / 1000.0 + state.optDouble("serverTime");
        long secondsLeft =
                Math.max(0, (long) Math.ceil(state.optDouble("deadline") - serverNow));
        // The last 30 s before the deadline count as extra time unless bonusTime is already set.
        // Example: 46 s left shows "16s", while 20 s left shows "+20s".
        boolean extraTime = state.optBoolean("bonusTime") || secondsLeft <= 30;
        if (!state.optBoolean("bonusTime") && secondsLeft > 30) secondsLeft -= 30;
        for (int seat = 0; seat < SEATS; seat++) {
            if (timerViews[seat] == null) continue;
            // Only the current player's timer is visible. The others are updated but hidden, and
            // no seat is current outside the playing phase.
            boolean showTimer = seat == currentSeat && secondsLeft > 0;
            timerViews[seat].setVisibility(showTimer ? View.VISIBLE : View.INVISIBLE);
            timerViews[seat].setText((extraTime ? "+" : "") + secondsLeft + "s");
            timerViews[seat].setContentDescription(
                    (seat == state.optInt("mySeat", -1) ? "Sua vez" : "Jogando")
                            + ", " + secondsLeft + " segundos"
                            + (extraTime ? " de tempo extra" : ""));
            // The background switches colour at 10 seconds or fewer.
            timerViews[seat].setBackground(
                    roundedBackground(
                            secondsLeft <= 10 ? -30619 : COLOR_GOLD, 0, HUD_RADIUS));
            if (seat == currentSeat && secondsLeft > 0) {
                // The key includes code, deadline, mode and milestone, so each 10 s and 5 s
                // milestone pulses the avatar once per deadline. The 10 s milestone also posts a
                // second task after 360 ms.
                int milestone =
                        secondsLeft <= 5 ? 5 : secondsLeft <= 10 ? 10 : 0;
                String key = state.optString("code") + ":" + state.optDouble("deadline") + ":"
                        + (extraTime ? "extra" : "normal") + ":" + milestone;
                if (milestone > 0 && !key.equals(timerKeys[seat])) {
                    timerKeys[seat] = key;
                    View avatar = avatarViews[seat];
                    if (avatar != null) {
                        UiBuilder.pulse(avatar);
                        if (milestone == 10)
                            avatar.postDelayed(
                                    new TaskRunnable(
                                            this, 4, avatar),
                                    360);
                    }
                }
            }
            View avatar = avatarViews[seat];
            // The avatar draws its own countdown, which is enabled only for the current seat and
            // redrawn on every pass.
            if (avatar instanceof PlayerAvatarView) {
                ((PlayerAvatarView) avatar).showCountdown = seat == currentSeat;

                ((PlayerAvatarView) avatar).countdown = secondsLeft;
                avatar.invalidate();
            }
        }
    }
}
