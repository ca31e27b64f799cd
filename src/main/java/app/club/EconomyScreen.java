package app.club;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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
 * Builds the economy dialogs: the daily bonus, the tabbed shop (VIP, diamonds, items, missions)
 * and the backpack. It reads the JSON held in economy, catalog and missionData, and uses busy to
 * disable actions while a signed request is outstanding.
 */
public final class EconomyScreen {
    public final MainActivity activity;
    public final ApiClient client;
    public final Runnable resources;
    public final Consumer<String> eventBus;
    public final SoundManager tracker;
    public Dialog currentDialog;
    public JSONObject economy;
    public JSONObject catalog;
    public JSONObject missionData;
    public RewardBurstView callback;
    public boolean busy;
    public String currency="gold";
    public int requestCounter;
    public int selectedTab;
    public boolean refreshing;
    public String notice;
    public final HashSet seenIds=new HashSet();
    public boolean needsReload;
    public String liveMessage;
    public String detailText;
    // The VIP card id just redeemed, until the reload after it shows the notice
    public String pendingMessage;

    public EconomyScreen(MainActivity parent, ApiClient httpClient, SoundManager soundManager, Runnable dataCache, Consumer<String> renderBus) {
        super();
        this.activity = parent;
        this.client = httpClient;
        this.tracker = soundManager;
        this.resources = dataCache;
        this.eventBus = renderBus;
    }

    // Seconds since the epoch, formatted as a short pt-BR date and time
    public static String formatTimestamp(double value) {
        // Style 3 is DateFormat.SHORT for both the date and the time. Seconds become milliseconds,
        // and the cast drops any fraction: 1700000000.9 becomes 1700000000900 ms.
        return DateFormat.getDateTimeInstance((int)3, (int)3, (Locale)new Locale("pt", "BR")).format(new Date((long)(value * 1000.0)));
    }

    /**
     * Appends the streak track, the reward cards and the claim button to linearLayout. If economy
     * has no "daily" object, nothing is added. The economy field must already be loaded.
     */
    public final void addDailyBonus(LinearLayout linearLayout) {
        JSONObject dAILYObject = this.economy.optJSONObject("daily");
        if (dAILYObject == null) {
            return;
        }
        LinearLayout linearLayout2 = new LinearLayout(activity);
        linearLayout2.setGravity(16);
        FrameLayout frameLayout = new FrameLayout((Context)activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UiBuilder.dp((Context)activity, 102.0f), UiBuilder.dp((Context)activity, 102.0f), 17);
        EnergyBonusView energyBonusView = new EnergyBonusView((Context)activity);
        energyBonusView.setImportantForAccessibility(2);
        frameLayout.addView((View)energyBonusView, (ViewGroup.LayoutParams)layoutParams);
        TextView textView = this.createLabel(22, "10");
        textView.setBackground(UiBuilder.roundedBackground(-10130, -3920, 24, (Context)activity));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(UiBuilder.dp((Context)activity, 42.0f), UiBuilder.dp((Context)activity, 34.0f), 8388693);
        lp.rightMargin = UiBuilder.dp((Context)activity, 4.0f);
        lp.bottomMargin = UiBuilder.dp((Context)activity, 3.0f);
        frameLayout.addView((View)textView, (ViewGroup.LayoutParams)lp);
        linearLayout2.addView((View)frameLayout, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(UiBuilder.dp((Context)activity, 126.0f), UiBuilder.dp((Context)activity, 120.0f)));
        LinearLayout linearLayout3 = UiBuilder.makeVerticalLayout((Context)activity, 0);
        TextView textView2 = this.createLabel(22, "DIAS DE");
        textView2.setGravity(8388611);
        linearLayout3.addView((View)textView2);
        TextView textView3 = this.createLabel(22, "RECOMPENSAS");
        textView3.setTypeface(Typeface.create((String)"sans-serif-condensed", (int)1));
        textView3.setTextColor(-8301540);
        textView3.setGravity(8388611);
        textView3.setSingleLine();
        textView3.setAutoSizeTextTypeUniformWithConfiguration(14, 22, 1, 2);
        UiBuilder.addWithTopMargin(linearLayout3, (View)textView3, 3);
        TextView textView4 = UiBuilder.makeTextView((Context)activity, "Resgate e avance a cada dia", 10, false);
        textView4.setTextColor(-10136766);
        UiBuilder.addWithTopMargin(linearLayout3, (View)textView4, 4);
        linearLayout2.addView((View)linearLayout3, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, -2, 1.0f));
        UiBuilder.addWithTopMargin(linearLayout, (View)linearLayout2, 5);
        int n = dAILYObject.optInt("streak");
        int n2 = dAILYObject.optInt("nextDay");
        LinearLayout linearLayout4 = new LinearLayout((Context)activity);
        linearLayout4.setGravity(16);
        linearLayout4.setPadding(UiBuilder.dp((Context)activity, 7.0f), 0, UiBuilder.dp((Context)activity, 7.0f), 0);
        for (int i = 1; i <= 10; ++i) {
            // Days up to the streak are drawn as claimed, the next day gets its own colour, and
            // the rest are dimmed. For example, with streak 3 and nextDay 4, dots 1–3 are claimed,
            // dot 4 is highlighted and the others are dimmed.
            int n3 = i > n ? (i == n2 ? -9944297 : 2007599964) : -1986232;
            View view = new View((Context)activity);
            view.setBackground(UiBuilder.roundedBackground(n3, 0, 6, (Context)activity));
            // The next day's dot is 8dp instead of 6dp, so it stands out even apart from its
            // colour.
            int n4 = i == n2 ? 8 : 6;
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(UiBuilder.dp((Context)activity, (float)n4), UiBuilder.dp((Context)activity, (float)n4));
            linearLayout4.addView(view, (ViewGroup.LayoutParams)layoutParams2);
            // Connectors go only between dots, so the track has 10 dots and 9 flexible connectors.
            if (i < 10) {
                View view2 = new View((Context)activity);
                view2.setBackgroundColor(-2136372388);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0, UiBuilder.dp((Context)activity, 2.0f), 1.0f);
                layoutParams3.setMargins(UiBuilder.dp((Context)activity, 4.0f), 0, UiBuilder.dp((Context)activity, 4.0f), 0);
                linearLayout4.addView(view2, (ViewGroup.LayoutParams)layoutParams3);
            }
        }
        TextView textView5 = this.createLabel(13, "\u279c");
        textView5.setTextColor(-1986232);
        linearLayout4.addView((View)textView5);
        UiBuilder.addWithTopMargin(linearLayout, (View)linearLayout4, 8);
        JSONArray jSONArray = dAILYObject.optJSONArray("rewards");
        LinearLayout presentation = null;
        if (jSONArray != null) {
            for (int i2 = 0; i2 < jSONArray.length(); ++i2) {
                long l;
                int n5;
                JSONObject jSONObject = jSONArray.optJSONObject(i2);
                if (jSONObject == null) continue;
                // A reward without "day" takes its 1-based position in the array.
                int n6 = jSONObject.optInt("day", i2 + 1);
                boolean bl3 = n6 == 10;
                boolean bl4 = n6 <= n;
                // Nothing is marked as next once the streak reaches 10, even if nextDay still
                // matches a card.
                boolean bl2 = n < 10 && n6 == n2;
                // The VIP extra is added to every card. Gold comes from the card, or else from the
                // shared "amount". For example, amount 500, no card gold and extraVIP 100 show
                // "+600 ENERGIA".
                long l2 = jSONObject.optLong("gold", dAILYObject.optLong("amount")) + (l = dAILYObject.optLong("extraVIP"));
                int n7 = jSONObject.optInt("diamonds");
                // Three reward cards per row; the final day gets a row of its own
                if (i2 % 3 == 0 || bl3) {
                    presentation = new LinearLayout((Context)activity);
                    UiBuilder.addWithTopMargin(linearLayout, presentation, 3);
                }
                LinearLayout linearLayout5 = UiBuilder.makeVerticalLayout((Context)activity, bl3 ? 9 : 2);
                linearLayout5.setGravity(17);
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, bl2 ? new int[]{-7782, -2575249} : new int[]{-1556, -1386055});
                gradientDrawable.setCornerRadius(UiBuilder.dp((Context)activity, 13.0f));
                gradientDrawable.setStroke(UiBuilder.dp((Context)activity, 1.0f), bl2 ? -6590162 : -3297160);
                linearLayout5.setBackground(gradientDrawable);
                String string2 = "+" + UiBuilder.formatAmount(l2) + " ENERGIA";
                // When a card carries diamonds, the diamond label becomes the main line and the
                // energy amount moves to the smaller secondary line.
                String string3 = n7 > 0 ? "+" + n7 + " DIAMANTES" : string2;
                // The final day is laid out horizontally (orientation 0): the title on the left,
                // the gem in the middle and the amounts on the right.
                if (bl3) {
                    n5 = 0;
                    linearLayout5.setOrientation(n5);
                    LinearLayout linearLayout6 = UiBuilder.makeVerticalLayout((Context)activity, n5);
                    TextView textView6 = this.createLabel(21, n6 + "\u00ba DIA");
                    textView6.setGravity(8388611);
                    linearLayout6.addView((View)textView6);
                    TextView textView7 = this.createLabel(8, "GRANDE FINAL");
                    textView7.setGravity(8388611);
                    UiBuilder.addWithTopMargin(linearLayout6, (View)textView7, 5);
                    linearLayout5.addView((View)linearLayout6, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, -2, 1.0f));
                    ImageView imageView = new ImageView((Context)activity);
                    imageView.setImageResource(R.drawable.diamond_gem);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImportantForAccessibility(2);
                    imageView.setMinimumHeight(UiBuilder.dp((Context)activity, 65));
                    linearLayout5.addView((View)imageView, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(UiBuilder.dp((Context)activity, 65.0f), UiBuilder.dp((Context)activity, 65.0f)));
                    LinearLayout linearLayout7 = UiBuilder.makeVerticalLayout((Context)activity, 0);
                    TextView textView8 = this.createLabel(12, string3);
                    textView8.setGravity(8388613);
                    textView8.setSingleLine();
                    textView8.setAutoSizeTextTypeUniformWithConfiguration(9, 12, 1, 2);
                    UiBuilder.addWithTopMargin(linearLayout7, (View)textView8, 0);
                    TextView textView9 = this.createLabel(9, string2);
                    textView9.setGravity(8388613);
                    UiBuilder.addWithTopMargin(linearLayout7, (View)textView9, 4);
                    linearLayout5.addView((View)linearLayout7, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, -2, 1.0f));
                } else {
                    n5 = 0;
                    String string4 = n6 + "\u00ba DIA" + (bl4 ? " \u2713" : (bl2 ? " \u2726" : ""));
                    UiBuilder.addWithTopMargin(linearLayout5, this.createLabel(12, string4), n5);
                    // Diamond days show the gem image and energy-only days show the energy icon.
                    // Both are hidden from accessibility because the card's content description
                    // already states the reward.
                    View view = n7 > 0 ? new ImageView((Context)activity) : new EnergyBonusView((Context)activity);
                    if (n7 > 0) {
                        ((ImageView)view).setImageResource(R.drawable.diamond_gem);
                        ((ImageView)view).setScaleType(ImageView.ScaleType.FIT_CENTER);
                        view.setImportantForAccessibility(2);
                        view.setMinimumHeight(UiBuilder.dp((Context)activity, 42));
                    } else {
                        view.setImportantForAccessibility(2);
                    }
                    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(UiBuilder.dp((Context)linearLayout5.getContext(), 42.0f), UiBuilder.dp((Context)linearLayout5.getContext(), 42.0f));
                    layoutParams4.gravity = 1;
                    linearLayout5.addView(view, (ViewGroup.LayoutParams)layoutParams4);
                    TextView textView10 = this.createLabel(12, string3);
                    textView10.setSingleLine();
                    textView10.setAutoSizeTextTypeUniformWithConfiguration(9, 12, 1, 2);
                    UiBuilder.addWithTopMargin(linearLayout5, (View)textView10, 2);
                    // Without diamonds, the secondary line shows the claim state. A blank space is
                    // used when the day is neither claimed nor next.
                    UiBuilder.addWithTopMargin(linearLayout5, this.createLabel(8, n7 > 0 ? string2 : (bl2 ? "PR\u00d3XIMO" : (bl4 ? "RECEBIDO" : " "))), (int)3);
                }
                // The card is read as one accessible item, so the state words (recebido / próximo
                // / a receber) are spoken in place of the ✓ and ✦ glyphs.
                linearLayout5.setImportantForAccessibility(1);
                linearLayout5.setContentDescription((CharSequence)("Dia " + n6 + ", " + string3 + (n7 > 0 ? ", " + string2 : "") + ", " + (bl4 ? "recebido" : (bl2 ? "pr\u00f3ximo" : "a receber"))));
                LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(0, UiBuilder.dp((Context)activity, 88.0f), 1.0f);
                layoutParams5.setMargins(UiBuilder.dp((Context)activity, 2.0f), 0, UiBuilder.dp((Context)activity, 2.0f), 0);
                presentation.addView((View)linearLayout5, (ViewGroup.LayoutParams)layoutParams5);
            }
        }
        boolean bl = dAILYObject.optBoolean("canClaim");
        // The wait-or-leave choice compares nextAt with the server's time, not the device clock.
        // If the wait is over but canClaim is still false, the player is told to leave the table.
        String string = bl ? "RECEBER B\u00d4NUS" : (dAILYObject.optDouble("nextAt") > this.economy.optDouble("serverTime") ? "AGUARDE" : "SAIA DA MESA");
        // The button is live only when the server allows a claim and no other request is in
        // flight.
        boolean bl5 = bl && !this.busy;
        RewardsTask onClickListener = new RewardsTask(this, 2);
        LinearLayout actionBtn = new LinearLayout((Context)activity);
        actionBtn.setGravity(17);
        actionBtn.setPadding(UiBuilder.dp((Context)activity, 20.0f), UiBuilder.dp((Context)activity, 10.0f), UiBuilder.dp((Context)activity, 20.0f), UiBuilder.dp((Context)activity, 10.0f));
        actionBtn.setMinimumHeight(UiBuilder.dp((Context)activity, 48.0f));
        GradientDrawable actionBg = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{-3910, -2513102, -468357});
        actionBg.setCornerRadius(UiBuilder.dp((Context)activity, 28.0f));
        actionBg.setStroke(UiBuilder.dp((Context)activity, 1.0f), -4683487);
        actionBtn.setBackground(actionBg);
        actionBtn.setForeground(UiBuilder.roundedBackground(0, -1996491571, 28, (Context)activity));
        actionBtn.addView((View)this.createLabel(13, string));
        LinearLayout.LayoutParams actIconLp = new LinearLayout.LayoutParams(UiBuilder.dp((Context)activity, 24.0f), UiBuilder.dp((Context)activity, 24.0f));
        actIconLp.leftMargin = UiBuilder.dp((Context)activity, 9.0f);
        View actIcon = new EnergyBonusView((Context)activity);
        actIcon.setImportantForAccessibility(2);
        actionBtn.addView(actIcon, (ViewGroup.LayoutParams)actIconLp);
        // The disabled state is shown twice: the view is disabled and dimmed to half alpha, and
        // the enabled flag is also passed to the click listener.
        actionBtn.setEnabled(bl5);
        actionBtn.setAlpha(bl5 ? 1.0f : 0.5f);
        actionBtn.setClickable(true);
        actionBtn.setFocusable(true);
        actionBtn.setContentDescription((CharSequence)(string + (bl5 ? "" : "")));
        actionBtn.setOnClickListener(new FlaggedClickListener(bl5, onClickListener));
        LinearLayout.LayoutParams actionBtnLp = new LinearLayout.LayoutParams(-2, -2);
        actionBtnLp.gravity = 1;
        actionBtnLp.topMargin = UiBuilder.dp((Context)activity, 14.0f);
        linearLayout.addView((View)actionBtn, (ViewGroup.LayoutParams)actionBtnLp);
        if (!bl) {
            // This repeats the check from the button label: a future nextAt shows when the next
            // claim opens, otherwise it shows the leave-the-table hint.
            String string5 = dAILYObject.optDouble("nextAt") > this.economy.optDouble("serverTime") ? "Pr\u00f3ximo: " + EconomyScreen.formatTimestamp(dAILYObject.optDouble("nextAt")) : "Saia da mesa e da fila para resgatar.";
            UiBuilder.addWithTopMargin(linearLayout, this.createLabel(10, string5), 8);
        }
        String string6 = this.liveMessage;
        View hintLabel = null;
        // liveMessage is shown in a polite live region (mode 1), so screen readers announce it
        // when the dialog is rebuilt with a new message.
        if (string6 != null) {
            hintLabel = this.createLabel(13, string6);
            hintLabel.setAccessibilityLiveRegion(1);
            UiBuilder.addWithTopMargin(linearLayout, (View)hintLabel, 8);
        }
    }

    /**
     * Creates a centred, bold label without font padding, at the given size.
     */
    public final TextView createLabel(int size, String text) {
        TextView tv = UiBuilder.makeTextView(activity, text, size, true);
        tv.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
        tv.setGravity(17);
        tv.setIncludeFontPadding(false);
        // Small text (11 or less) that is not all upper case, by pt-BR rules, falls back to
        // regular sans-serif. "Resgate e avance" at size 10 gets the plain face, while "GRANDE
        // FINAL" at size 8 keeps the black face.
        if (size <= 11 && !text.equals(text.toUpperCase(new Locale("pt", "BR")))) {
            tv.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }
        return tv;
    }

    /**
     * Sends at most one signed request at a time. A call made while busy is dropped, not queued.
     */
    public final void sendRequest(String requestId, JSONObject payload, String currencyCode) {
        if (this.busy) {
            return;
        }
        // busy is set before sending, so a second tap during the call is already rejected.
        this.busy = true;
        ResponseHandler responseCallback = new ResponseHandler(this, requestId, payload, currencyCode, 6);
        this.client.sendSigned(requestId, payload, responseCallback);
    }

    public final void reloadEconomy() {
        // Each fetch gets a new, increasing id, which is handed to its listener.
        int requestId = ++this.requestCounter;
        ShopResultCallback reloadListener = new ShopResultCallback(this, requestId, 0);
        this.client.fetch("/economy", reloadListener);
    }

    /**
     * Switching tabs clears the notice, live message, refresh flag and currency, marks the data
     * for reload, and fetches /economy again.
     */
    public final void setTab(int index) {
        // The index is clamped to 0..5, where 5 is the backpack. For example, 7 becomes 5 and -1
        // becomes 0.
        this.selectedTab = Math.max(0, Math.min(5, index));
        this.needsReload = true;
        this.notice = null;
        this.currency = "";
        this.liveMessage = null;
        this.refreshing = false;
        this.reloadEconomy();
    }

    /**
     * Adds the id of every history entry to seenIds. Non-object entries are skipped, and repeated
     * ids collapse because the set keeps one copy.
     */
    public final void loadHistory() {
        JSONArray arr = this.economy.optJSONArray("history");
        if (arr != null) {
            for (int i = 0; i < arr.length(); ++i) {
                JSONObject item = arr.optJSONObject(i);
                if (item == null) continue;
                String key = item.optString("id");
                this.seenIds.add(key);
            }
        }
    }

    /**
     * Rebuilds the whole dialog for selectedTab and replaces whatever dialog is showing.
     */
    public final void buildContent() {
        LinearLayout linearLayout = UiBuilder.makeVerticalLayout((Context)activity, 16);
        // Tab 0 is shown on its own in a card dialog, without the tab bar or the history row.
        if (this.selectedTab == 0) {
            this.addDailyBonus(linearLayout);
            this.showDialog(UiBuilder.showCardDialog(activity, "b\u00f4nus", linearLayout));
            return;
        }
        // There are five tab labels for indices 0–4. Index 5 has no label because the backpack
        // never shows the tab bar.
        String[] tabNames = new String[]{"Bônus", "VIP", "Diamantes", "Itens", "Missões"};
        int n = 0;
        // Tab 5 is the backpack, shown without the tab bar
        if (this.selectedTab == 5) {
            View section = UiBuilder.buildGuideHeader((Context)activity, "SUA COLE\u00c7\u00c3O", "Mochila do jogador", "Itens adquiridos e rea\u00e7\u00f5es para usar na mesa");
            UiBuilder.addWithTopMargin(linearLayout, section, 18);
            LinearLayout linearLayout3 = UiBuilder.makeCard((Context)activity);
            UiBuilder.addWithTopMargin(linearLayout3, UiBuilder.makeTextView((Context)activity, "SEUS DIAMANTES   " + this.economy.optInt("diamonds"), 14, true), 0);
            UiBuilder.addWithTopMargin(linearLayout, (View)linearLayout3, 14);
            JSONArray cardList = this.catalog.optJSONArray("vipCards");
            if (cardList != null && cardList.length() > 0) {
                UiBuilder.addWithTopMargin(linearLayout, UiBuilder.makeTextView((Context)activity, "CART\u00d5ES VIP", 14, true), 18);
                for (int i = 0; i < cardList.length(); ++i) {
                    String tierName;
                    JSONObject vipCard = cardList.optJSONObject(i);
                    if (vipCard == null) continue;
                    String tierId = vipCard.optString("tierID");
                    if ("silver".equals(tierId)) {
                        tierName = "Prata";
                    } else if ("diamond".equals(tierId)) {
                        tierName = "Diamante";
                    } else {
                        // Any tier id other than silver or diamond is shown as gold.
                        tierName = "Ouro";
                    }
                    LinearLayout vipCardLayout = UiBuilder.makeCard((Context)activity);
                    UiBuilder.addWithTopMargin(vipCardLayout, UiBuilder.makeTextView((Context)activity, "Cart\u00e3o VIP " + tierName, 18, true), 0);
                    UiBuilder.addWithTopMargin(vipCardLayout, UiBuilder.makeTextView((Context)activity, vipCard.optInt("days") + " dias \u00b7 recebido da administra\u00e7\u00e3o", 13, false), 8);
                    UiBuilder.addWithTopMargin(vipCardLayout, UiBuilder.makeTextView((Context)activity, "A validade come\u00e7a quando voc\u00ea resgatar.", 12, false), 8);
                    View redeemButton = UiBuilder.makeButton((Context)activity, "RESGATAR CART\u00c3O", true);
                    redeemButton.setEnabled(!this.busy);
                    android.view.View.OnClickListener onClickListener = new ActionClickListener2(6, this, tierName, vipCard, false);
                    redeemButton.setOnClickListener(onClickListener);
                    UiBuilder.addWithTopMargin(vipCardLayout, redeemButton, 12);
                    UiBuilder.addWithTopMargin(linearLayout, (View)vipCardLayout, 14);
                    vipCardLayout.addOnAttachStateChangeListener(new OverlayAttachListener(this, vipCardLayout));
                }
            }
            UiBuilder.addWithTopMargin(linearLayout, UiBuilder.makeTextView((Context)activity, "MESAS E VISUAIS", 14, true), 18);
            JSONArray jSONArray3 = this.catalog.optJSONArray("items");
            n = 0;
            if (jSONArray3 != null) {
                for (int j = 0; j < jSONArray3.length(); ++j) {
                    boolean bl4;
                    JSONObject jSONObject4 = jSONArray3.optJSONObject(j);
                    // Only owned table items appear in the backpack. Reactions and unowned tables
                    // are skipped.
                    if (jSONObject4 == null || !"table".equals(jSONObject4.optString("kind")) || !jSONObject4.optBoolean("owned")) continue;
                    String string2 = jSONObject4.optString("id");
                    // The equipped table's button offers to return to the classic table rather
                    // than to equip it.
                    bl4 = string2.equals(this.catalog.optString("equippedTable"));
                    LinearLayout linearLayout5 = UiBuilder.makeCard((Context)activity);
                    UiBuilder.addWithTopMargin(linearLayout5, UiBuilder.makeTextView((Context)activity, jSONObject4.optString("name"), 18, true), 0);
                    UiBuilder.addWithTopMargin(linearLayout5, UiBuilder.makeTextView((Context)activity, bl4 ? "EM USO" : "ADQUIRIDA", 12, true), 7);
                    View view4 = UiBuilder.makeButton((Context)activity, bl4 ? "USAR MESA CL\u00c1SSICA" : "EQUIPAR VISUAL", true);
                    view4.setEnabled(!this.busy);
                    view4.setOnClickListener((View.OnClickListener)new ClickAction2(2, this, string2, bl4));
                    UiBuilder.addWithTopMargin(linearLayout5, view4, 12);
                    UiBuilder.addWithTopMargin(linearLayout, (View)linearLayout5, 12);
                    // This records that at least one owned table was listed. Otherwise the
                    // classic-table row is shown below.
                    n = 1;
                }
            }
            if (n == 0) {
                LinearLayout row = UiBuilder.buildActionRow((Context)activity, "Mesa cl\u00e1ssica", "Nenhum visual de mesa adquirido.", null);
                UiBuilder.addWithTopMargin(linearLayout, row, 12);
            }
            UiBuilder.addWithTopMargin(linearLayout, UiBuilder.makeTextView((Context)activity, "REA\u00c7\u00d5ES", 14, true), 18);
            JSONObject inv = this.catalog.optJSONObject("inventory");
            // A missing inventory counts as zero of each reaction.
            int banana = inv == null ? 0 : inv.optInt("banana");
            int confetti = inv == null ? 0 : inv.optInt("confetti");
            LinearLayout bananaRow = UiBuilder.buildActionRow((Context)activity, "\ud83c\udf4c  Casca de banana  \u00d7" + banana, "Toque no jogador durante a partida para enviar.", null);
            UiBuilder.addWithTopMargin(linearLayout, bananaRow, 12);
            LinearLayout confettiRow = UiBuilder.buildActionRow((Context)activity, "\ud83c\udf89  Confetes  \u00d7" + confetti, "Comemore com outro jogador na mesa.", null);
            UiBuilder.addWithTopMargin(linearLayout, confettiRow, 12);
            View shopButton = UiBuilder.makeButton((Context)activity, "VISITAR A LOJA", true);
            shopButton.setOnClickListener(new ModeClickListener(this, 0));
            UiBuilder.addWithTopMargin(linearLayout, shopButton, 20);
            this.showDialog(UiBuilder.showContentDialog(activity, "Mochila", linearLayout, true));
            return;
        }
        HorizontalScrollView tabScroll = new HorizontalScrollView((Context)activity);
        tabScroll.setHorizontalScrollBarEnabled(false);
        LinearLayout tabRow = new LinearLayout((Context)activity);
        tabScroll.addView((View)tabRow);
        for (int i = 0; i < 5; ++i) {
            boolean bl5 = this.selectedTab == i;
            View button = UiBuilder.makeButton((Context)activity, tabNames[i], bl5);
            // The "Diamantes" tab is 110dp wide and the others are 85dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UiBuilder.dp((Context)activity, i == 2 ? 110.0f : 85.0f), UiBuilder.dp((Context)activity, 44.0f));
            lp.rightMargin = UiBuilder.dp((Context)activity, 6.0f);
            tabRow.addView(button, lp);
            button.setContentDescription((CharSequence)(tabNames[i] + ((bl5 ? ", selecionado" : ""))));
            button.setOnClickListener(new ValueClickListener(this, i, 1));
        }
        UiBuilder.addWithTopMargin(linearLayout, (View)tabScroll, 0);
        LinearLayout diamondCard = UiBuilder.makeCard((Context)activity);
        UiBuilder.addWithTopMargin(diamondCard, UiBuilder.makeTextView((Context)activity, this.economy.optInt("diamonds") + " diamantes   \u00b7   " + UiBuilder.formatCompactAmount(this.economy.optLong("gold")) + " energia do Mundo", 14, true), 0);
        UiBuilder.addWithTopMargin(linearLayout, (View)diamondCard, 14);
        if (this.selectedTab == 0) {
            this.addDailyBonus(linearLayout);
        } else if (this.selectedTab == 1) {
            JSONObject vip = this.economy.optJSONObject("vip");
            if (vip != null) {
                View vipHeader = UiBuilder.buildGuideHeader((Context)activity, "CART\u00d5ES DO JOGO", "VIP", vip.optBoolean("active") ? "Ativo at\u00e9 " + EconomyScreen.formatTimestamp(vip.optDouble("until")) : "Escolha seu cart\u00e3o por diamantes do jogo.");
                UiBuilder.addWithTopMargin(linearLayout, vipHeader, 18);
                ImageView vipImg = new ImageView((Context)activity);
                vipImg.setImageResource(R.drawable.vip_cards);
                vipImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                vipImg.setImportantForAccessibility(2);
                vipImg.setMinimumHeight(UiBuilder.dp((Context)activity, 155));
                vipImg.addOnAttachStateChangeListener((View.OnAttachStateChangeListener)new ShimmerAttachListener(vipImg));
                linearLayout.addView((View)vipImg, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, UiBuilder.dp((Context)activity, 155.0f)));
                JSONArray tiers = vip.optJSONArray("tiers");
                if (tiers != null) {
                    for (int i = 0; i < tiers.length(); ++i) {
                        JSONObject tier = tiers.optJSONObject(i);
                        if (tier == null) continue;
                        String tierName = tier.optString("id");
                        String tierLabel = tier.optString("name", tierName);
                        int cost = tier.optInt("cost");
                        // Tiers without "days" are sold as 30-day cards.
                        int days = tier.optInt("days", 30);
                        LinearLayout tierCard = UiBuilder.makeCard((Context)activity);
                        UiBuilder.addWithTopMargin(tierCard, UiBuilder.makeTextView((Context)activity, "VIP " + tierLabel, 21, true), 0);
                        UiBuilder.addWithTopMargin(tierCard, UiBuilder.makeTextView((Context)activity, cost + " diamantes \u00b7 " + days + " dias", 15, true), 8);
                        String benefits = "B\u00f4nus di\u00e1rio extra: " + UiBuilder.formatAmount(tier.optLong("dailyExtraGold")) + " energia do Mundo.\nMoldura VIP enquanto o cart\u00e3o estiver ativo." + (vip.optJSONArray("exclusiveReactions") != null && vip.optJSONArray("exclusiveReactions").length() > 0 ? " Rea\u00e7\u00f5es exclusivas do cat\u00e1logo enquanto VIP ativo." : "");
                        View benefitsText = UiBuilder.makeTextView((Context)activity, benefits, 13, false);
                        UiBuilder.addWithTopMargin(tierCard, benefitsText, 12);
                        // This tier counts as current only if it matches vip.tier. That match
                        // decides between renewing and activating, and whether the button is
                        // allowed.
                        boolean bl8 = vip.optString("tier").equals(tierName);
                        boolean bl9 = vip.optBoolean("active");
                        View activateBtn = UiBuilder.makeButton((Context)activity, (bl9 && bl8 ? "Renovar VIP " : "Ativar VIP ") + tierLabel, true);
                        UiBuilder.addWithTopMargin(tierCard, activateBtn, 16);
                        // Enabled only when not busy, when diamonds cover the cost, and when
                        // either no VIP is active or the active one is this tier. For example,
                        // with gold active, a silver card stays disabled even with enough
                        // diamonds.
                        activateBtn.setEnabled(!this.busy && this.economy.optInt("diamonds") >= cost && (!bl9 || bl8));
                        activateBtn.setOnClickListener(new VipActivateClickListener(this, tierLabel, cost, days, tierName));
                        UiBuilder.addWithTopMargin(linearLayout, (View)tierCard, 14);
                    }
                }
            }
        } else if (this.selectedTab == 2) {
            View diamondHeader = UiBuilder.buildGuideHeader((Context)activity, "RECURSOS PREMIUM", "Diamantes", "Use nos itens e recursos do jogo.");
            UiBuilder.addWithTopMargin(linearLayout, diamondHeader, 18);
            ImageView diamondImg = new ImageView((Context)activity);
            diamondImg.setImageResource(R.drawable.diamond_gem);
            diamondImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            diamondImg.setImportantForAccessibility(2);
            diamondImg.setMinimumHeight(UiBuilder.dp((Context)activity, 145));
            linearLayout.addView((View)diamondImg, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, UiBuilder.dp((Context)activity, 145.0f)));
            UiBuilder.addWithTopMargin(linearLayout, UiBuilder.makeTextView((Context)activity, "Compras de diamantes indispon\u00edveis nesta vers\u00e3o.", 17, true), 18);
            UiBuilder.addWithTopMargin(linearLayout, UiBuilder.makeTextView((Context)activity, "Os diamantes j\u00e1 dispon\u00edveis no seu saldo podem ser usados na loja, no VIP e nos recursos dos clubes.", 14, false), 12);
        } else if (this.selectedTab == 3) {
            View backpackHeader = UiBuilder.buildGuideHeader((Context)activity, "SUA MOCHILA", "Itens do jogo", "Mesas e pacotes de rea\u00e7\u00f5es por diamantes.");
            UiBuilder.addWithTopMargin(linearLayout, backpackHeader, 18);
            View openBackpack = UiBuilder.makeButton((Context)activity, "ABRIR MINHA MOCHILA", true);
            openBackpack.setContentDescription((CharSequence)"Abrir minha mochila");
            openBackpack.setOnClickListener(new ModeClickListener(this, 1));
            UiBuilder.addWithTopMargin(linearLayout, openBackpack, 14);
            JSONObject backpackInv = this.catalog.optJSONObject("inventory");
            LinearLayout linearLayout4;
            if (backpackInv != null) {
                linearLayout4 = UiBuilder.buildActionRow((Context)activity, "Na mochila", backpackInv.optInt("banana") + " bananas \u00b7 " + backpackInv.optInt("confetti") + " celebra\u00e7\u00f5es", null);
                UiBuilder.addWithTopMargin(linearLayout, linearLayout4, 14);
            }
            JSONArray shopItems = this.catalog.optJSONArray("items");
            if (shopItems != null) {
                for (int i = 0; i < shopItems.length(); ++i) {
                    boolean bl10;
                    JSONObject item2 = shopItems.optJSONObject(i);
                    if (item2 == null) continue;
                    String itemId = item2.optString("id");
                    String itemName = item2.optString("name");
                    boolean bl11 = item2.optBoolean("owned");
                    bl10 = itemId.equals(this.catalog.optString("equippedTable"));
                    LinearLayout itemCard = UiBuilder.makeCard((Context)activity);
                    UiBuilder.addWithTopMargin(itemCard, UiBuilder.makeTextView((Context)activity, itemName, 18, true), 0);
                    UiBuilder.addWithTopMargin(itemCard, UiBuilder.makeTextView((Context)activity, item2.optString("description"), 13, false), 8);
                    // Owned items show whether they are equipped. Unowned items show their diamond
                    // price.
                    String status = bl11 ? (bl10 ? "Equipada" : "Na mochila") : item2.optInt("price") + " diamantes";
                    UiBuilder.addWithTopMargin(itemCard, UiBuilder.makeTextView((Context)activity, status, 14, true), 12);
                    // Unowned reactions are sold as packs and every other unowned item as a table.
                    String btnLabel = bl11 ? (bl10 ? "Desequipar" : "Equipar") : ("reaction".equals(item2.optString("kind")) ? "Obter pacote" : "Obter mesa");
                    View actionBtn2 = UiBuilder.makeButton((Context)activity, btnLabel, true);
                    UiBuilder.addWithTopMargin(itemCard, actionBtn2, 16);
                    actionBtn2.setEnabled(!this.busy);
                    actionBtn2.setOnClickListener(new ShopItemClickListener(this, bl11, bl10, itemId, item2, itemName));
                    UiBuilder.addWithTopMargin(linearLayout, (View)itemCard, 14);
                }
            }
        } else if (this.missionData == null) {
            TextView emptyMsg = UiBuilder.makeTextView((Context)activity, "N\u00e3o foi poss\u00edvel carregar as miss\u00f5es. Abra esta \u00e1rea novamente para tentar.", 14, false);
            UiBuilder.addWithTopMargin(linearLayout, emptyMsg, 20);
        } else {
            JSONObject currentMilestone = this.missionData.optJSONObject("milestone");
            JSONObject nextMilestone2 = this.missionData.optJSONObject("nextMilestone");
            // With no current milestone, the title falls back to "Iniciante". With no next
            // milestone, the text says every milestone has been reached.
            String milestoneTitle = currentMilestone != null ? currentMilestone.optString("title") : "Iniciante";
            String milestoneProgress = nextMilestone2 != null ? "Pr\u00f3ximo marco: " + nextMilestone2.optString("title") + " em " + nextMilestone2.optInt("prestige") + " \u2605" : "Todos os marcos de prest\u00edgio alcan\u00e7ados";
            View progressHeader = UiBuilder.buildGuideHeader((Context)activity, "SEU PROGRESSO", milestoneTitle + " \u00b7 " + this.missionData.optInt("prestige") + " \u2605", milestoneProgress);
            UiBuilder.addWithTopMargin(linearLayout, progressHeader, 18);
            JSONArray missionList = this.missionData.optJSONArray("missions");
            if (missionList != null) {
                // The missions are listed twice, daily first and then weekly. A mission with any
                // other period is never shown.
                String[] missionPeriods = new String[]{"daily", "weekly"};
                for (int i = 0; i < missionPeriods.length; ++i) {
                    String period = missionPeriods[i];
                    String periodLabel = "daily".equals(period) ? "MISS\u00d5ES DI\u00c1RIAS" : "MISS\u00d5ES SEMANAIS";
                    View periodHeader = UiBuilder.makeTextView((Context)activity, periodLabel, 12, true);
                    UiBuilder.addWithTopMargin(linearLayout, periodHeader, 24);
                    for (int j = 0; j < missionList.length(); ++j) {
                        JSONObject mission = missionList.optJSONObject(j);
                        if (mission == null || !period.equals(mission.optString("period"))) continue;
                        LinearLayout missionCard = UiBuilder.makeCard((Context)activity);
                        UiBuilder.addWithTopMargin(missionCard, UiBuilder.makeTextView((Context)activity, mission.optString("title"), 16, true), 0);
                        UiBuilder.addWithTopMargin(missionCard, UiBuilder.makeTextView((Context)activity, mission.optInt("progress") + "/" + mission.optInt("goal") + " \u00b7 +" + mission.optInt("prestige") + " \u2605", 13, false), 9);
                        ProgressBar progressBar = new ProgressBar((Context)activity, null, android.R.attr.progressBarStyleHorizontal);
                        // The bar scales to the goal, so progress 3 of goal 5 fills 60%.
                        progressBar.setMax(mission.optInt("goal"));
                        progressBar.setProgress(mission.optInt("progress"));
                        progressBar.setProgressTintList(ColorStateList.valueOf(-1986232));
                        UiBuilder.addWithTopMargin(missionCard, (View)progressBar, 9);
                        // A goal of 0 or less counts as already done.
                        boolean missionDone = mission.optInt("progress") >= mission.optInt("goal");
                        boolean bl20 = mission.optBoolean("claimed");
                        // Claimed missions read "Recebida". Done ones offer the prestige claim and
                        // use the highlighted style. Unfinished ones offer "Jogar".
                        View actionBtn3 = UiBuilder.makeButton((Context)activity, bl20 ? "Recebida" : (missionDone ? "Receber prest\u00edgio" : "Jogar"), missionDone);
                        UiBuilder.addWithTopMargin(missionCard, actionBtn3, 14);
                        // Unfinished missions stay enabled so "Jogar" can be tapped. Only claimed
                        // missions or a pending request disable the button.
                        actionBtn3.setEnabled(!bl20 && !this.busy);
                        actionBtn3.setOnClickListener((View.OnClickListener)new ClickAction2(1, this, mission, missionDone));
                        UiBuilder.addWithTopMargin(linearLayout, (View)missionCard, 12);
                    }
                }
            }
        }
        // Every tab except 0 ends with the resource history row.
        LinearLayout historyRow = UiBuilder.buildActionRow((Context)activity, "Hist\u00f3rico de recursos", "Cr\u00e9ditos e gastos confirmados no jogo", new RewardsTask(this, 1));
        UiBuilder.addWithTopMargin(linearLayout, historyRow, 20);
        this.showDialog(UiBuilder.showContentDialog(activity, "Loja e b\u00f4nus", linearLayout, true));
    }

    /**
     * Tracks the dialog being shown and closes the previous one.
     */
    public final void showDialog(Dialog dialog) {
        Dialog old = this.currentDialog;
        // The new dialog is stored before the old one is dismissed, so when the old dialog's
        // dismiss listener runs, currentDialog already refers to the new one.
        this.currentDialog = dialog;
        // The listener is given its own dialog, so it can tell a replaced dialog apart from the
        // current one.
        dialog.setOnDismissListener(new DismissListener(this, dialog));
        if (old != null) {
            old.dismiss();
        }
    }
}
