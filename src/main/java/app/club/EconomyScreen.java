/*
 * Builds the economy screen as Android dialogs, with views made in code from three JSON snapshots:
 * economy, catalog and missionData. setTab picks one of six tabs and asks the client for /economy
 * again, and buildContent turns the loaded JSON into a dialog for the chosen tab. showDialog swaps
 * that dialog in for the previous one. Button listeners receive this screen, and the busy flag is
 * shared between sendRequest and every action button, so only one signed request runs at a time
 * and buttons come out disabled while it is pending.
 */
package app.club;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galronor.app.MainActivity;
import com.galronor.app.R;

import app.credential.ResponseHandler;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the screen state that the builders read and the listener objects receive, since every
 * listener is given this instance. Most fields are public and change in place, so any change to
 * them affects the next call to buildContent.
 */
public final class EconomyScreen {
    /**
     * The activity serves as the Context for every view and dialog built here, and as the argument
     * to each UiBuilder helper.
     */
    public final MainActivity activity;
    public final ApiClient client;
    public final Runnable refreshScreen;
    public final Consumer<String> openDestination;
    public final SoundManager soundManager;
    /**
     * The dialog on screen right now, as last set by showDialog; it stays null until the first
     * dialog is shown.
     */
    public Dialog currentDialog;
    /**
     * The latest /economy response, read without a null check by addDailyBonus, markHistorySeen
     * and buildContent, so it must be loaded before any of them runs.
     */
    public JSONObject economy;
    /**
     * Catalog JSON holding vipCards, items, inventory and equippedTable; buildContent dereferences
     * it on tabs 3 and 5 without a null check.
     */
    public JSONObject catalog;
    /**
     * Mission JSON for tab 4; when null, that tab shows a load-failure message instead of the
     * mission list.
     */
    public JSONObject missionData;
    public RewardBurstView rewardBurst;
    /**
     * Set by sendRequest before a signed request goes out. While it is true, sendRequest returns
     * at once and the builders disable the claim, redeem, equip, VIP, shop and mission buttons.
     */
    public boolean busy;
    /**
     * Starts as "gold"; setTab overwrites it with the empty string.
     */
    public String vipTier="gold";
    /**
     * Raised before each /economy fetch, so every fetch passes a new id to its callback.
     */
    public int requestCounter;
    /**
     * Kept in 0..5 by setTab. Tab 0 is the bonus card, 1 is VIP, 2 is diamonds, 3 is items, 4 is
     * missions and 5 is the backpack.
     */
    public int selectedTab;
    public boolean refreshing;
    public String notice;
    /**
     * Raw set that collects the history entry ids added by markHistorySeen; duplicate ids are
     * stored once.
     */
    public final HashSet seenIds=new HashSet();
    public boolean needsReload;
    public String liveMessage;
    public String detailText;
    // The VIP card id just redeemed, until the reload after it shows the notice
    public String pendingCardId;

    /**
     * Keeps the collaborators passed in. Nothing is fetched or shown here, so setTab or
     * reloadEconomy has to run before any content can be built.
     */
    public EconomyScreen(MainActivity activity, ApiClient client, SoundManager soundManager, Runnable refreshScreen, Consumer<String> openDestination) {
        super();
        this.activity = activity;
        this.client = client;
        this.soundManager = soundManager;
        this.refreshScreen = refreshScreen;
        this.openDestination = openDestination;
    }

    // Seconds since the epoch, formatted as a short pt-BR date and time
    public static String formatTimestamp(double value) {
        // The short style is used for both the date and the time. Seconds become milliseconds,
        // and the cast drops any fraction: 1700000000.9 becomes 1700000000900 ms.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, new Locale("pt", "BR")).format(new Date((long)(value * 1000.0)));
    }

    /**
     * Appends the streak track, the reward cards and the claim button to content. If economy
     * has no "daily" object, nothing is added. The economy field must already be loaded.
     */
    public final void addDailyBonus(LinearLayout content) {
        // optJSONObject gives null both when the key is missing and when its value is not an
        // object, and both cases leave content unchanged.
        JSONObject daily = this.economy.optJSONObject("daily");
        if (daily == null) {
            return;
        }
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout iconFrame = new FrameLayout(activity);
        FrameLayout.LayoutParams iconFrameLp = new FrameLayout.LayoutParams(UiBuilder.dp(activity, 102.0f), UiBuilder.dp(activity, 102.0f), Gravity.CENTER);
        EnergyBonusView energyIcon = new EnergyBonusView(activity);
        energyIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        iconFrame.addView(energyIcon, iconFrameLp);
        // The badge text is a fixed "10", matching the ten-step track and the final reward on day
        // 10, and is not read from the JSON.
        TextView countBadge = this.createLabel(22, "10");
        countBadge.setBackground(UiBuilder.roundedBackground(-10130, -3920, 24, activity));
        FrameLayout.LayoutParams badgeLp = new FrameLayout.LayoutParams(UiBuilder.dp(activity, 42.0f), UiBuilder.dp(activity, 34.0f), Gravity.BOTTOM | Gravity.END);
        badgeLp.rightMargin = UiBuilder.dp(activity, 4.0f);
        badgeLp.bottomMargin = UiBuilder.dp(activity, 3.0f);
        iconFrame.addView(countBadge, badgeLp);
        header.addView(iconFrame, new LinearLayout.LayoutParams(UiBuilder.dp(activity, 126.0f), UiBuilder.dp(activity, 120.0f)));
        LinearLayout titleColumn = UiBuilder.makeVerticalLayout(activity, 0);
        TextView titleTop = this.createLabel(22, "DIAS DE");
        titleTop.setGravity(Gravity.START);
        titleColumn.addView(titleTop);
        TextView titleMain = this.createLabel(22, "RECOMPENSAS");
        titleMain.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        titleMain.setTextColor(-8301540);
        titleMain.setGravity(Gravity.START);
        titleMain.setSingleLine();
        // Uniform autosize shrinks the single-line title from 22sp down to 14sp in 1sp steps, so
        // it fits narrow screens instead of being cut off.
        titleMain.setAutoSizeTextTypeUniformWithConfiguration(14, 22, 1, TypedValue.COMPLEX_UNIT_SP);
        UiBuilder.addWithTopMargin(titleColumn, titleMain, 3);
        TextView subtitle = UiBuilder.makeTextView(activity, "Resgate e avance a cada dia", 10, false);
        subtitle.setTextColor(-10136766);
        UiBuilder.addWithTopMargin(titleColumn, subtitle, 4);
        header.addView(titleColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        UiBuilder.addWithTopMargin(content, header, 5);
        // optInt returns 0 when the key is missing, so a missing streak marks no day as claimed
        // and a missing nextDay highlights no dot.
        int streak = daily.optInt("streak");
        int nextDay = daily.optInt("nextDay");
        LinearLayout track = new LinearLayout(activity);
        track.setGravity(Gravity.CENTER_VERTICAL);
        track.setPadding(UiBuilder.dp(activity, 7.0f), 0, UiBuilder.dp(activity, 7.0f), 0);
        // Draws ten dots with a connector between each pair, which makes ten dots and nine
        // connectors. Each connector has weight 1, so the connectors share the width left over
        // once the dots are placed.
        for (int i = 1; i <= 10; ++i) {
            // Days up to and including streak take the claimed color. Of the rest, nextDay takes
            // the highlight color and the others a third color. With streak 3 and nextDay 4, dots
            // 1 to 3 are claimed, dot 4 is highlighted and dots 5 to 10 are plain.
            int dotColor = i > streak ? (i == nextDay ? -9944297 : 2007599964) : -1986232;
            View dot = new View(activity);
            dot.setBackground(UiBuilder.roundedBackground(dotColor, 0, 6, activity));
            // The next day's dot is drawn at 8dp and the others at 6dp, so that step also stands
            // out by size.
            int dotSize = i == nextDay ? 8 : 6;
            LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(UiBuilder.dp(activity, dotSize), UiBuilder.dp(activity, dotSize));
            track.addView(dot, dotLp);
            if (i < 10) {
                View connector = new View(activity);
                connector.setBackgroundColor(-2136372388);
                LinearLayout.LayoutParams connectorLp = new LinearLayout.LayoutParams(0, UiBuilder.dp(activity, 2.0f), 1.0f);
                connectorLp.setMargins(UiBuilder.dp(activity, 4.0f), 0, UiBuilder.dp(activity, 4.0f), 0);
                track.addView(connector, connectorLp);
            }
        }
        TextView arrow = this.createLabel(13, "\u279c");
        arrow.setTextColor(-1986232);
        track.addView(arrow);
        UiBuilder.addWithTopMargin(content, track, 8);
        JSONArray rewards = daily.optJSONArray("rewards");
        // The current row of reward cards. It is replaced whenever the condition below starts a
        // new row, and each card is added to whichever row is current.
        LinearLayout cardRow = null;
        if (rewards != null) {
            for (int i = 0; i < rewards.length(); ++i) {
                JSONObject reward = rewards.optJSONObject(i);
                if (reward == null) continue;
                // A reward without a "day" falls back to its position plus one, so entry 0 becomes
                // day 1.
                int day = reward.optInt("day", i + 1);
                boolean finalDay = day == 10;
                boolean claimed = day <= streak;
                // Once the streak reaches 10, no card is marked as next, even if nextDay still
                // matches a day.
                boolean isNext = streak < 10 && day == nextDay;
                // The energy shown is the reward's own "gold" or, when that is missing, the daily
                // "amount", plus the daily "extraVIP" bonus. For example, with no gold, amount 500
                // and extraVIP 100, the card shows 600.
                long energy = reward.optLong("gold", daily.optLong("amount")) + daily.optLong("extraVIP");
                int diamonds = reward.optInt("diamonds");
                // Three reward cards per row; the final day gets a row of its own
                if (i % 3 == 0 || finalDay) {
                    cardRow = new LinearLayout(activity);
                    UiBuilder.addWithTopMargin(content, cardRow, 3);
                }
                // The final-day card gets padding 9 instead of 2, since it holds a horizontal
                // title, gem and amount layout.
                LinearLayout card = UiBuilder.makeVerticalLayout(activity, finalDay ? 9 : 2);
                card.setGravity(Gravity.CENTER);
                GradientDrawable cardBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, isNext ? new int[]{-7782, -2575249} : new int[]{-1556, -1386055});
                cardBg.setCornerRadius(UiBuilder.dp(activity, 13.0f));
                cardBg.setStroke(UiBuilder.dp(activity, 1.0f), isNext ? -6590162 : -3297160);
                card.setBackground(cardBg);
                String energyText = "+" + UiBuilder.formatAmount(energy) + " ENERGIA";
                // Diamond rewards lead with the diamond count and show the energy as a second
                // line. Rewards with no diamonds lead with the energy.
                String mainText = diamonds > 0 ? "+" + diamonds + " DIAMANTES" : energyText;
                // The final day is laid out horizontally: the title on the left,
                // the gem in the middle and the amounts on the right.
                if (finalDay) {
                    card.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout finalTitle = UiBuilder.makeVerticalLayout(activity, 0);
                    // The day number is followed by the ordinal indicator, so day 10 reads "10º
                    // DIA".
                    TextView dayLabel = this.createLabel(21, day + "\u00ba DIA");
                    dayLabel.setGravity(Gravity.START);
                    finalTitle.addView(dayLabel);
                    TextView finalLabel = this.createLabel(8, "GRANDE FINAL");
                    finalLabel.setGravity(Gravity.START);
                    UiBuilder.addWithTopMargin(finalTitle, finalLabel, 5);
                    // The title column and the amount column each take weight 1, so they split the
                    // width left after the fixed 65dp gem.
                    card.addView(finalTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                    ImageView gem = new ImageView(activity);
                    gem.setImageResource(R.drawable.diamond_gem);
                    gem.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    gem.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    gem.setMinimumHeight(UiBuilder.dp(activity, 65));
                    card.addView(gem, new LinearLayout.LayoutParams(UiBuilder.dp(activity, 65.0f), UiBuilder.dp(activity, 65.0f)));
                    LinearLayout amountColumn = UiBuilder.makeVerticalLayout(activity, 0);
                    TextView mainLabel = this.createLabel(12, mainText);
                    mainLabel.setGravity(Gravity.END);
                    mainLabel.setSingleLine();
                    mainLabel.setAutoSizeTextTypeUniformWithConfiguration(9, 12, 1, TypedValue.COMPLEX_UNIT_SP);
                    UiBuilder.addWithTopMargin(amountColumn, mainLabel, 0);
                    TextView energyLabel = this.createLabel(9, energyText);
                    energyLabel.setGravity(Gravity.END);
                    UiBuilder.addWithTopMargin(amountColumn, energyLabel, 4);
                    card.addView(amountColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                } else {
                    // Claimed days get a check mark and the next day gets a star. Other days show
                    // only the number.
                    String dayText = day + "\u00ba DIA" + (claimed ? " \u2713" : (isNext ? " \u2726" : ""));
                    UiBuilder.addWithTopMargin(card, this.createLabel(12, dayText), 0);
                    // A diamond reward shows the gem image; any other reward shows the energy
                    // drawing. Both are hidden from accessibility because the card's content
                    // description already covers them.
                    View icon = diamonds > 0 ? new ImageView(activity) : new EnergyBonusView(activity);
                    if (diamonds > 0) {
                        ((ImageView)icon).setImageResource(R.drawable.diamond_gem);
                        ((ImageView)icon).setScaleType(ImageView.ScaleType.FIT_CENTER);
                        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        icon.setMinimumHeight(UiBuilder.dp(activity, 42));
                    } else {
                        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    }
                    LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(UiBuilder.dp(card.getContext(), 42.0f), UiBuilder.dp(card.getContext(), 42.0f));
                    iconLp.gravity = Gravity.CENTER_HORIZONTAL;
                    card.addView(icon, iconLp);
                    TextView mainLabel = this.createLabel(12, mainText);
                    mainLabel.setSingleLine();
                    mainLabel.setAutoSizeTextTypeUniformWithConfiguration(9, 12, 1, TypedValue.COMPLEX_UNIT_SP);
                    UiBuilder.addWithTopMargin(card, mainLabel, 2);
                    // On a diamond card the last line repeats the energy amount. Otherwise it
                    // shows the day's status, or a single space for a future day, which keeps the
                    // card height steady.
                    UiBuilder.addWithTopMargin(card, this.createLabel(8, diamonds > 0 ? energyText : (isNext ? "PR\u00d3XIMO" : (claimed ? "RECEBIDO" : " "))), 3);
                }
                card.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                // The whole card is one accessibility node whose description has the day, the
                // amounts and a status. For example, a claimed energy day reads "Dia 2, +500
                // ENERGIA, recebido".
                card.setContentDescription("Dia " + day + ", " + mainText + (diamonds > 0 ? ", " + energyText : "") + ", " + (claimed ? "recebido" : (isNext ? "pr\u00f3ximo" : "a receber")));
                // Every card has a fixed height of 88dp and weight 1. Cards in a row of three
                // split it evenly, and the lone day-10 card fills its row.
                LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(0, UiBuilder.dp(activity, 88.0f), 1.0f);
                cardLp.setMargins(UiBuilder.dp(activity, 2.0f), 0, UiBuilder.dp(activity, 2.0f), 0);
                cardRow.addView(card, cardLp);
            }
        }
        boolean canClaim = daily.optBoolean("canClaim");
        // Label choice: claimable shows "RECEBER BÔNUS". Otherwise, if nextAt is after serverTime,
        // it shows "AGUARDE", and in every other case it shows "SAIA DA MESA". optDouble returns
        // NaN for a missing key and any comparison with NaN is false, so a missing nextAt or
        // serverTime also gives "SAIA DA MESA".
        String claimText = canClaim ? "RECEBER B\u00d4NUS" : (daily.optDouble("nextAt") > this.economy.optDouble("serverTime") ? "AGUARDE" : "SAIA DA MESA");
        // The claim button is active only when the server allows a claim and no other request is
        // pending.
        boolean claimEnabled = canClaim && !this.busy;
        RewardsTask claimTask = new RewardsTask(this, 2);
        LinearLayout actionBtn = new LinearLayout(activity);
        actionBtn.setGravity(Gravity.CENTER);
        actionBtn.setPadding(UiBuilder.dp(activity, 20.0f), UiBuilder.dp(activity, 10.0f), UiBuilder.dp(activity, 20.0f), UiBuilder.dp(activity, 10.0f));
        actionBtn.setMinimumHeight(UiBuilder.dp(activity, 48.0f));
        GradientDrawable actionBg = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{-3910, -2513102, -468357});
        actionBg.setCornerRadius(UiBuilder.dp(activity, 28.0f));
        actionBg.setStroke(UiBuilder.dp(activity, 1.0f), -4683487);
        actionBtn.setBackground(actionBg);
        // A rounded foreground layer is drawn on top of the gradient with the same 28dp radius as
        // the background, so it follows the button's corners.
        actionBtn.setForeground(UiBuilder.roundedBackground(0, -1996491571, 28, activity));
        actionBtn.addView(this.createLabel(13, claimText));
        LinearLayout.LayoutParams actIconLp = new LinearLayout.LayoutParams(UiBuilder.dp(activity, 24.0f), UiBuilder.dp(activity, 24.0f));
        actIconLp.leftMargin = UiBuilder.dp(activity, 9.0f);
        View actIcon = new EnergyBonusView(activity);
        actIcon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        actionBtn.addView(actIcon, actIconLp);
        // A disabled button is also faded to half alpha. The same enabled flag is passed to the
        // click listener together with the claim task.
        actionBtn.setEnabled(claimEnabled);
        actionBtn.setAlpha(claimEnabled ? 1.0f : 0.5f);
        actionBtn.setClickable(true);
        actionBtn.setFocusable(true);
        actionBtn.setContentDescription(claimText);
        actionBtn.setOnClickListener(new FlaggedClickListener(claimEnabled, claimTask));
        LinearLayout.LayoutParams actionBtnLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionBtnLp.gravity = Gravity.CENTER_HORIZONTAL;
        actionBtnLp.topMargin = UiBuilder.dp(activity, 14.0f);
        content.addView(actionBtn, actionBtnLp);
        // When no claim is possible, a line under the button explains why. It shows either the
        // next claim time from formatTimestamp, or a request to leave the table and the queue. The
        // choice uses the same nextAt and serverTime test as the label.
        if (!canClaim) {
            String nextText = daily.optDouble("nextAt") > this.economy.optDouble("serverTime") ? "Pr\u00f3ximo: " + EconomyScreen.formatTimestamp(daily.optDouble("nextAt")) : "Saia da mesa e da fila para resgatar.";
            UiBuilder.addWithTopMargin(content, this.createLabel(10, nextText), 8);
        }
        // Read once into a local, so the null check and the label use the same value.
        String message = this.liveMessage;
        View hintLabel = null;
        // liveMessage is shown in a polite live region, so screen readers announce it
        // when the dialog is rebuilt with a new message.
        if (message != null) {
            hintLabel = this.createLabel(13, message);
            hintLabel.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
            UiBuilder.addWithTopMargin(content, hintLabel, 8);
        }
    }

    /**
     * Makes the bold, centered, unpadded label used across the bonus card. Labels of 11sp or less
     * whose text is not all upper-case in pt-BR switch to regular sans-serif, so "Próximo: …" at
     * 10sp is regular while "RECEBIDO" at 8sp stays black. text must not be null, because it is
     * upper-cased for the check.
     */
    public final TextView createLabel(int size, String text) {
        TextView tv = UiBuilder.makeTextView(activity, text, size, true);
        tv.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
        tv.setGravity(Gravity.CENTER);
        tv.setIncludeFontPadding(false);
        // Upper-casing with the pt-BR locale treats accented letters like "ó" correctly, so an
        // all-caps label such as "PRÓXIMO" counts as upper-case.
        if (size <= 11 && !text.equals(text.toUpperCase(new Locale("pt", "BR")))) {
            tv.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }
        return tv;
    }

    /**
     * Sends one signed request to path with payload. The response handler gets this screen, the
     * path, the payload and successNotice.
     */
    public final void sendRequest(String path, JSONObject payload, String successNotice) {
        // The guard drops any call made while a request is pending, and busy is set before
        // sending. Nothing in this method clears busy again.
        if (this.busy) {
            return;
        }
        this.busy = true;
        ResponseHandler responseCallback = new ResponseHandler(this, path, payload, successNotice, 6);
        this.client.sendSigned(path, payload, responseCallback);
    }

    public final void reloadEconomy() {
        // The counter is raised before use, so the first fetch uses id 1 and every later fetch
        // uses a higher id. The id goes to the callback along with this screen.
        int requestId = ++this.requestCounter;
        ShopResultCallback reloadListener = new ShopResultCallback(this, requestId, 0);
        this.client.fetch("/economy", reloadListener);
    }

    /**
     * Switching tabs clears the notice, live message, refresh flag and VIP tier, marks the data
     * for reload, and fetches /economy again.
     */
    public final void setTab(int index) {
        // Clamps the index to 0..5: setTab(7) selects tab 5, the backpack, and setTab(-1) selects
        // tab 0.
        this.selectedTab = Math.max(0, Math.min(5, index));
        this.needsReload = true;
        this.notice = null;
        this.vipTier = "";
        this.liveMessage = null;
        this.refreshing = false;
        // The dialog is not rebuilt here. buildContent is not called; only the /economy fetch
        // starts.
        this.reloadEconomy();
    }

    /**
     * Adds the id of every object entry in economy's history array to seenIds. Non-object entries
     * are skipped, and a missing array adds nothing.
     */
    public final void markHistorySeen() {
        JSONArray history = this.economy.optJSONArray("history");
        if (history != null) {
            for (int i = 0; i < history.length(); ++i) {
                JSONObject item = history.optJSONObject(i);
                if (item == null) continue;
                String id = item.optString("id");
                this.seenIds.add(id);
            }
        }
    }

    /**
     * Builds the dialog for selectedTab and shows it through showDialog. Tab 0 shows only the
     * daily bonus in a card dialog, and tab 5 shows the backpack; both are built without the tab
     * bar. Tabs 1 to 4 share the tab bar, a balance card and a history row at the bottom.
     */
    public final void buildContent() {
        LinearLayout content = UiBuilder.makeVerticalLayout(activity, 16);
        if (this.selectedTab == 0) {
            this.addDailyBonus(content);
            this.showDialog(UiBuilder.showCardDialog(activity, "b\u00f4nus", content));
            return;
        }
        // Labels for tabs 0 to 4 only; the backpack, tab 5, has no tab button.
        String[] tabNames = new String[]{"Bônus", "VIP", "Diamantes", "Itens", "Missões"};
        // Used as a flag: it becomes 1 once any owned table card is added, and stays 0 otherwise.
        int tablesShown = 0;
        // Tab 5 is the backpack, shown without the tab bar
        if (this.selectedTab == 5) {
            View section = UiBuilder.buildGuideHeader(activity, "SUA COLE\u00c7\u00c3O", "Mochila do jogador", "Itens adquiridos e rea\u00e7\u00f5es para usar na mesa");
            UiBuilder.addWithTopMargin(content, section, 18);
            LinearLayout diamondsCard = UiBuilder.makeCard(activity);
            UiBuilder.addWithTopMargin(diamondsCard, UiBuilder.makeTextView(activity, "SEUS DIAMANTES   " + this.economy.optInt("diamonds"), 14, true), 0);
            UiBuilder.addWithTopMargin(content, diamondsCard, 14);
            JSONArray vipCards = this.catalog.optJSONArray("vipCards");
            if (vipCards != null && vipCards.length() > 0) {
                UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "CART\u00d5ES VIP", 14, true), 18);
                for (int i = 0; i < vipCards.length(); ++i) {
                    String tierName;
                    JSONObject vipCard = vipCards.optJSONObject(i);
                    if (vipCard == null) continue;
                    String tierId = vipCard.optString("tierID");
                    // Tier ids map to display names: "silver" gives Prata and "diamond" gives
                    // Diamante. Any other id, including a missing one, is shown as Ouro.
                    if ("silver".equals(tierId)) {
                        tierName = "Prata";
                    } else if ("diamond".equals(tierId)) {
                        tierName = "Diamante";
                    } else {
                        tierName = "Ouro";
                    }
                    LinearLayout vipCardLayout = UiBuilder.makeCard(activity);
                    UiBuilder.addWithTopMargin(vipCardLayout, UiBuilder.makeTextView(activity, "Cart\u00e3o VIP " + tierName, 18, true), 0);
                    UiBuilder.addWithTopMargin(vipCardLayout, UiBuilder.makeTextView(activity, vipCard.optInt("days") + " dias \u00b7 recebido da administra\u00e7\u00e3o", 13, false), 8);
                    UiBuilder.addWithTopMargin(vipCardLayout, UiBuilder.makeTextView(activity, "A validade come\u00e7a quando voc\u00ea resgatar.", 12, false), 8);
                    View redeemButton = UiBuilder.makeButton(activity, "RESGATAR CART\u00c3O", true);
                    redeemButton.setEnabled(!this.busy);
                    // The listener gets this screen, the display tier name and the card's JSON, so
                    // the redeem action can use the card's own fields.
                    View.OnClickListener redeemListener = new ActionClickListener2(6, this, tierName, vipCard, false);
                    redeemButton.setOnClickListener(redeemListener);
                    UiBuilder.addWithTopMargin(vipCardLayout, redeemButton, 12);
                    UiBuilder.addWithTopMargin(content, vipCardLayout, 14);
                    vipCardLayout.addOnAttachStateChangeListener(new OverlayAttachListener(this, vipCardLayout));
                }
            }
            UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "MESAS E VISUAIS", 14, true), 18);
            JSONArray items = this.catalog.optJSONArray("items");
            tablesShown = 0;
            if (items != null) {
                for (int j = 0; j < items.length(); ++j) {
                    boolean equipped;
                    JSONObject item = items.optJSONObject(j);
                    // Only entries whose kind is "table" and that are owned get a card in this
                    // section; reactions and unowned tables are skipped.
                    if (item == null || !"table".equals(item.optString("kind")) || !item.optBoolean("owned")) continue;
                    String itemId = item.optString("id");
                    // A table counts as equipped when its id equals catalog's equippedTable. Its
                    // button then offers the classic table instead of equipping the visual.
                    equipped = itemId.equals(this.catalog.optString("equippedTable"));
                    LinearLayout tableCard = UiBuilder.makeCard(activity);
                    UiBuilder.addWithTopMargin(tableCard, UiBuilder.makeTextView(activity, item.optString("name"), 18, true), 0);
                    UiBuilder.addWithTopMargin(tableCard, UiBuilder.makeTextView(activity, equipped ? "EM USO" : "ADQUIRIDA", 12, true), 7);
                    View tableButton = UiBuilder.makeButton(activity, equipped ? "USAR MESA CL\u00c1SSICA" : "EQUIPAR VISUAL", true);
                    tableButton.setEnabled(!this.busy);
                    tableButton.setOnClickListener(new ClickAction2(2, this, itemId, equipped));
                    UiBuilder.addWithTopMargin(tableCard, tableButton, 12);
                    UiBuilder.addWithTopMargin(content, tableCard, 12);
                    tablesShown = 1;
                }
            }
            // With no owned table shown, a single row states that the classic table is in use.
            if (tablesShown == 0) {
                LinearLayout row = UiBuilder.buildActionRow(activity, "Mesa cl\u00e1ssica", "Nenhum visual de mesa adquirido.", null);
                UiBuilder.addWithTopMargin(content, row, 12);
            }
            UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "REA\u00c7\u00d5ES", 14, true), 18);
            JSONObject inv = this.catalog.optJSONObject("inventory");
            // A missing inventory counts as zero bananas and zero confetti, and the rows are still
            // shown.
            int banana = inv == null ? 0 : inv.optInt("banana");
            int confetti = inv == null ? 0 : inv.optInt("confetti");
            LinearLayout bananaRow = UiBuilder.buildActionRow(activity, "\ud83c\udf4c  Casca de banana  \u00d7" + banana, "Toque no jogador durante a partida para enviar.", null);
            UiBuilder.addWithTopMargin(content, bananaRow, 12);
            LinearLayout confettiRow = UiBuilder.buildActionRow(activity, "\ud83c\udf89  Confetes  \u00d7" + confetti, "Comemore com outro jogador na mesa.", null);
            UiBuilder.addWithTopMargin(content, confettiRow, 12);
            View shopButton = UiBuilder.makeButton(activity, "VISITAR A LOJA", true);
            // The shop button's listener gets this screen and mode 0; the backpack button on tab 3
            // uses mode 1.
            shopButton.setOnClickListener(new ModeClickListener(this, 0));
            UiBuilder.addWithTopMargin(content, shopButton, 20);
            this.showDialog(UiBuilder.showContentDialog(activity, "Mochila", content, true));
            return;
        }
        HorizontalScrollView tabScroll = new HorizontalScrollView(activity);
        tabScroll.setHorizontalScrollBarEnabled(false);
        LinearLayout tabRow = new LinearLayout(activity);
        tabScroll.addView(tabRow);
        // One button per tab from 0 to 4. The selected one is drawn in the selected style, and its
        // description adds "selecionado" for screen readers.
        for (int i = 0; i < 5; ++i) {
            boolean selected = this.selectedTab == i;
            View button = UiBuilder.makeButton(activity, tabNames[i], selected);
            // The Diamantes tab, index 2, is 110dp wide and the others are 85dp, to fit the longer
            // label in the scrolling row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UiBuilder.dp(activity, i == 2 ? 110.0f : 85.0f), UiBuilder.dp(activity, 44.0f));
            lp.rightMargin = UiBuilder.dp(activity, 6.0f);
            tabRow.addView(button, lp);
            button.setContentDescription(tabNames[i] + (selected ? ", selecionado" : ""));
            button.setOnClickListener(new ValueClickListener(this, i, 1));
        }
        UiBuilder.addWithTopMargin(content, tabScroll, 0);
        LinearLayout diamondCard = UiBuilder.makeCard(activity);
        UiBuilder.addWithTopMargin(diamondCard, UiBuilder.makeTextView(activity, this.economy.optInt("diamonds") + " diamantes   \u00b7   " + UiBuilder.formatCompactAmount(this.economy.optLong("gold")) + " energia do Mundo", 14, true), 0);
        UiBuilder.addWithTopMargin(content, diamondCard, 14);
        if (this.selectedTab == 0) {
            this.addDailyBonus(content);
        } else if (this.selectedTab == 1) {
            JSONObject vip = this.economy.optJSONObject("vip");
            if (vip != null) {
                // The header shows the expiry date from vip.until while VIP is active, and
                // otherwise asks the player to choose a card.
                View vipHeader = UiBuilder.buildGuideHeader(activity, "CART\u00d5ES DO JOGO", "VIP", vip.optBoolean("active") ? "Ativo at\u00e9 " + EconomyScreen.formatTimestamp(vip.optDouble("until")) : "Escolha seu cart\u00e3o por diamantes do jogo.");
                UiBuilder.addWithTopMargin(content, vipHeader, 18);
                ImageView vipImg = new ImageView(activity);
                vipImg.setImageResource(R.drawable.vip_cards);
                vipImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                vipImg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                vipImg.setMinimumHeight(UiBuilder.dp(activity, 155));
                vipImg.addOnAttachStateChangeListener(new ShimmerAttachListener(vipImg));
                content.addView(vipImg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(activity, 155.0f)));
                JSONArray tiers = vip.optJSONArray("tiers");
                if (tiers != null) {
                    for (int i = 0; i < tiers.length(); ++i) {
                        JSONObject tier = tiers.optJSONObject(i);
                        if (tier == null) continue;
                        String tierId = tier.optString("id");
                        String tierLabel = tier.optString("name", tierId);
                        int cost = tier.optInt("cost");
                        // A tier without "days" is shown as 30 days.
                        int days = tier.optInt("days", 30);
                        LinearLayout tierCard = UiBuilder.makeCard(activity);
                        UiBuilder.addWithTopMargin(tierCard, UiBuilder.makeTextView(activity, "VIP " + tierLabel, 21, true), 0);
                        UiBuilder.addWithTopMargin(tierCard, UiBuilder.makeTextView(activity, cost + " diamantes \u00b7 " + days + " dias", 15, true), 8);
                        // The extra sentence about exclusive reactions appears only when
                        // vip.exclusiveReactions is a non-empty array.
                        String benefits = "B\u00f4nus di\u00e1rio extra: " + UiBuilder.formatAmount(tier.optLong("dailyExtraGold")) + " energia do Mundo.\nMoldura VIP enquanto o cart\u00e3o estiver ativo." + (vip.optJSONArray("exclusiveReactions") != null && vip.optJSONArray("exclusiveReactions").length() > 0 ? " Rea\u00e7\u00f5es exclusivas do cat\u00e1logo enquanto VIP ativo." : "");
                        View benefitsText = UiBuilder.makeTextView(activity, benefits, 13, false);
                        UiBuilder.addWithTopMargin(tierCard, benefitsText, 12);
                        boolean currentTier = vip.optString("tier").equals(tierId);
                        boolean vipActive = vip.optBoolean("active");
                        // The tier that is active now offers renewal; every other tier offers
                        // activation.
                        View activateBtn = UiBuilder.makeButton(activity, (vipActive && currentTier ? "Renovar VIP " : "Ativar VIP ") + tierLabel, true);
                        UiBuilder.addWithTopMargin(tierCard, activateBtn, 16);
                        // Enabled only when no request is pending, the diamond balance covers the
                        // cost, and either no VIP is active or this tier is the active one. For
                        // example, with gold active, the silver button stays disabled even if the
                        // balance is enough.
                        activateBtn.setEnabled(!this.busy && this.economy.optInt("diamonds") >= cost && (!vipActive || currentTier));
                        activateBtn.setOnClickListener(new VipActivateClickListener(this, tierLabel, cost, days, tierId));
                        UiBuilder.addWithTopMargin(content, tierCard, 14);
                    }
                }
            }
        } else if (this.selectedTab == 2) {
            View diamondHeader = UiBuilder.buildGuideHeader(activity, "RECURSOS PREMIUM", "Diamantes", "Use nos itens e recursos do jogo.");
            UiBuilder.addWithTopMargin(content, diamondHeader, 18);
            ImageView diamondImg = new ImageView(activity);
            diamondImg.setImageResource(R.drawable.diamond_gem);
            diamondImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            diamondImg.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            diamondImg.setMinimumHeight(UiBuilder.dp(activity, 145));
            content.addView(diamondImg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(activity, 145.0f)));
            UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "Compras de diamantes indispon\u00edveis nesta vers\u00e3o.", 17, true), 18);
            UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "Os diamantes j\u00e1 dispon\u00edveis no seu saldo podem ser usados na loja, no VIP e nos recursos dos clubes.", 14, false), 12);
        } else if (this.selectedTab == 3) {
            View backpackHeader = UiBuilder.buildGuideHeader(activity, "SUA MOCHILA", "Itens do jogo", "Mesas e pacotes de rea\u00e7\u00f5es por diamantes.");
            UiBuilder.addWithTopMargin(content, backpackHeader, 18);
            View openBackpack = UiBuilder.makeButton(activity, "ABRIR MINHA MOCHILA", true);
            openBackpack.setContentDescription("Abrir minha mochila");
            openBackpack.setOnClickListener(new ModeClickListener(this, 1));
            UiBuilder.addWithTopMargin(content, openBackpack, 14);
            JSONObject backpackInv = this.catalog.optJSONObject("inventory");
            LinearLayout inventoryRow;
            if (backpackInv != null) {
                inventoryRow = UiBuilder.buildActionRow(activity, "Na mochila", backpackInv.optInt("banana") + " bananas \u00b7 " + backpackInv.optInt("confetti") + " celebra\u00e7\u00f5es", null);
                UiBuilder.addWithTopMargin(content, inventoryRow, 14);
            }
            JSONArray shopItems = this.catalog.optJSONArray("items");
            if (shopItems != null) {
                for (int i = 0; i < shopItems.length(); ++i) {
                    boolean equipped;
                    JSONObject item = shopItems.optJSONObject(i);
                    if (item == null) continue;
                    String itemId = item.optString("id");
                    String itemName = item.optString("name");
                    boolean owned = item.optBoolean("owned");
                    equipped = itemId.equals(this.catalog.optString("equippedTable"));
                    LinearLayout itemCard = UiBuilder.makeCard(activity);
                    UiBuilder.addWithTopMargin(itemCard, UiBuilder.makeTextView(activity, itemName, 18, true), 0);
                    UiBuilder.addWithTopMargin(itemCard, UiBuilder.makeTextView(activity, item.optString("description"), 13, false), 8);
                    // Owned items show whether they are equipped or in the backpack; unowned items
                    // show their price in diamonds.
                    String status = owned ? (equipped ? "Equipada" : "Na mochila") : item.optInt("price") + " diamantes";
                    UiBuilder.addWithTopMargin(itemCard, UiBuilder.makeTextView(activity, status, 14, true), 12);
                    // Owned items toggle equipping. Unowned ones offer a reaction pack or a table,
                    // depending on the kind field.
                    String btnLabel = owned ? (equipped ? "Desequipar" : "Equipar") : ("reaction".equals(item.optString("kind")) ? "Obter pacote" : "Obter mesa");
                    View itemButton = UiBuilder.makeButton(activity, btnLabel, true);
                    UiBuilder.addWithTopMargin(itemCard, itemButton, 16);
                    itemButton.setEnabled(!this.busy);
                    // The listener receives the owned and equipped flags as they were at build
                    // time. A later change shows only after the content is built again.
                    itemButton.setOnClickListener(new ShopItemClickListener(this, owned, equipped, itemId, item, itemName));
                    UiBuilder.addWithTopMargin(content, itemCard, 14);
                }
            }
        } else if (this.missionData == null) {
            TextView emptyMsg = UiBuilder.makeTextView(activity, "N\u00e3o foi poss\u00edvel carregar as miss\u00f5es. Abra esta \u00e1rea novamente para tentar.", 14, false);
            UiBuilder.addWithTopMargin(content, emptyMsg, 20);
        } else {
            JSONObject currentMilestone = this.missionData.optJSONObject("milestone");
            JSONObject nextMilestone = this.missionData.optJSONObject("nextMilestone");
            // With no current milestone the title falls back to "Iniciante". With no next
            // milestone the subtitle says every prestige milestone has been reached.
            String milestoneTitle = currentMilestone != null ? currentMilestone.optString("title") : "Iniciante";
            String milestoneProgress = nextMilestone != null ? "Pr\u00f3ximo marco: " + nextMilestone.optString("title") + " em " + nextMilestone.optInt("prestige") + " \u2605" : "Todos os marcos de prest\u00edgio alcan\u00e7ados";
            View progressHeader = UiBuilder.buildGuideHeader(activity, "SEU PROGRESSO", milestoneTitle + " \u00b7 " + this.missionData.optInt("prestige") + " \u2605", milestoneProgress);
            UiBuilder.addWithTopMargin(content, progressHeader, 18);
            JSONArray missionList = this.missionData.optJSONArray("missions");
            if (missionList != null) {
                // Missions are listed in two passes: first daily, then weekly. A mission with any
                // other period value is never shown. Both section headers appear even when a
                // section is empty.
                String[] missionPeriods = new String[]{"daily", "weekly"};
                for (int i = 0; i < missionPeriods.length; ++i) {
                    String period = missionPeriods[i];
                    String periodLabel = "daily".equals(period) ? "MISS\u00d5ES DI\u00c1RIAS" : "MISS\u00d5ES SEMANAIS";
                    View periodHeader = UiBuilder.makeTextView(activity, periodLabel, 12, true);
                    UiBuilder.addWithTopMargin(content, periodHeader, 24);
                    for (int j = 0; j < missionList.length(); ++j) {
                        JSONObject mission = missionList.optJSONObject(j);
                        if (mission == null || !period.equals(mission.optString("period"))) continue;
                        LinearLayout missionCard = UiBuilder.makeCard(activity);
                        UiBuilder.addWithTopMargin(missionCard, UiBuilder.makeTextView(activity, mission.optString("title"), 16, true), 0);
                        UiBuilder.addWithTopMargin(missionCard, UiBuilder.makeTextView(activity, mission.optInt("progress") + "/" + mission.optInt("goal") + " \u00b7 +" + mission.optInt("prestige") + " \u2605", 13, false), 9);
                        ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                        // The bar's maximum is the goal and its progress is the mission's
                        // progress, so 3 of 5 fills 60% of the bar.
                        progressBar.setMax(mission.optInt("goal"));
                        progressBar.setProgress(mission.optInt("progress"));
                        progressBar.setProgressTintList(ColorStateList.valueOf(-1986232));
                        UiBuilder.addWithTopMargin(missionCard, progressBar, 9);
                        // A mission counts as done once progress reaches the goal, so a goal of 0
                        // makes it done straight away.
                        boolean missionDone = mission.optInt("progress") >= mission.optInt("goal");
                        boolean claimed = mission.optBoolean("claimed");
                        // The label goes from Jogar to "Receber prestígio" once done, then to
                        // Recebida once claimed. Only done missions use the highlighted button
                        // style.
                        View missionButton = UiBuilder.makeButton(activity, claimed ? "Recebida" : (missionDone ? "Receber prest\u00edgio" : "Jogar"), missionDone);
                        UiBuilder.addWithTopMargin(missionCard, missionButton, 14);
                        // Claimed missions and pending requests disable the button. An unfinished
                        // mission stays clickable and receives missionDone as false.
                        missionButton.setEnabled(!claimed && !this.busy);
                        missionButton.setOnClickListener(new ClickAction2(1, this, mission, missionDone));
                        UiBuilder.addWithTopMargin(content, missionCard, 12);
                    }
                }
            }
        }
        // The history row's action is a RewardsTask built with this screen and 1.
        LinearLayout historyRow = UiBuilder.buildActionRow(activity, "Hist\u00f3rico de recursos", "Cr\u00e9ditos e gastos confirmados no jogo", new RewardsTask(this, 1));
        UiBuilder.addWithTopMargin(content, historyRow, 20);
        this.showDialog(UiBuilder.showContentDialog(activity, "Loja e b\u00f4nus", content, true));
    }

    /**
     * Records the new dialog as current before dismissing the old one. By the time the old
     * dialog's dismiss listener runs, currentDialog already points to its replacement. Each
     * listener is also given its own dialog, so it can be compared with currentDialog.
     */
    public final void showDialog(Dialog dialog) {
        Dialog old = this.currentDialog;
        this.currentDialog = dialog;
        dialog.setOnDismissListener(new DismissListener(this, dialog));
        if (old != null) {
            old.dismiss();
        }
    }
}
