/*
 * Builds the club detail screen in code and rebuilds it on demand: a cover header on the tables
 * tab or a compact header on the other tabs, a scrolling body for the current tab (tables and
 * tournaments, members and join requests, the energy counter with member selection, fee totals,
 * admin menu) and a bottom navigation bar. The finished view tree is handed to the navigator's
 * activity through setScreen. All screen state sits in public mutable fields that listener and
 * callback objects receive together with the screen; they change it and then call renderClub,
 * renderMembers or renderSelection again. Loads go through ApiClient.fetch and carry the
 * requestSeq value they captured. Signed actions go one at a time through postAction, guarded by
 * pending. close() makes later renders and posts do nothing and stops the photo uploader.
 */
package app.club;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.dispatch.ActionDispatcher;
import app.dispatch.ActionTask;
import app.tournament.TournamentDialog;
import app.navigation.ActivityHolder;
import watcher.TextChangeWatcher;

import com.galronor.app.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single instance holds all state for one open club. It is passed as `this` into every listener,
 * runnable and network callback it creates, and those objects reach the screen's state through the
 * public fields below. Every view is built on the caller's thread, so renders must run on the UI
 * thread.
 */
public final class ClubScreen {
    /**
     * Lobby payload. findClub scans its "clubs" array for the entry whose "id" equals clubId, and
     * renderLobby reads its "rooms" array. It must be non-null before either method runs.
     */
    public JSONObject clubsData;
    /**
     * Entry of clubsData.clubs matching clubId, or null when findClub finds no match. renderClub
     * returns early on null, but canManage, isOwner, showAmountDialog, showDistributionDialog and
     * renderLobby dereference it without a check, so they need it set.
     */
    public JSONObject club;
    /**
     * Members payload for the current club. null means not yet loaded, and the members tab and
     * member list then show "Carregando membros…". Its "members", "joinRequests", "rakeTotal" and
     * "transferFeesTotal" keys are read here.
     */
    public JSONObject clubDetails;
    /**
     * Used both in query strings and as the receiver of equals() in findClub and renderLobby, so
     * it must be non-null whenever those run.
     */
    public String clubId;
    /**
     * Current tab. 0 is the tables lobby, 1 members, 2 energy counter, 3 data and 4 admin. The
     * compact header looks up its title in a five-entry array by this value.
     */
    public int tab;
    /**
     * Lobby chip index, matching filterNames in renderClub: 0 all, 1 tournaments only, 2 plain
     * pass tables, 3 point tables, 4 pass-plus tables.
     */
    public int filter;
    /**
     * Each load pre-increments this and passes the new value to its ClubDataCallback. loadLobby,
     * loadMembers and close all share the counter, so every one of them makes any value captured
     * earlier differ from the current one.
     */
    public int requestSeq;
    /**
     * Set by postAction and never cleared in this class. While it is true, later postAction calls
     * are dropped and renderSelection disables the send and reclaim buttons.
     */
    public boolean pending;
    /**
     * Set only by close(). After that, renderClub and postAction do nothing.
     */
    public boolean closed;
    /**
     * Lobby toggle. Drops tournaments in registration and tables whose phase is "waiting".
     */
    public boolean onlyLive;
    /**
     * Lobby toggle. Drops running tournaments, full tournaments and tables with four or more seats
     * taken.
     */
    public boolean onlyOpen;
    /**
     * Any value other than 1 or 2 shows every member, subject to the search text.
     */
    public int memberRoleFilter;
    /**
     * Container that renderMembers clears and refills. renderClub assigns it only while building
     * tab 2, so renderMembers does nothing until that tab has rendered once.
     */
    public LinearLayout memberList;
    /**
     * Bottom bar holding the selection summary and the send and reclaim buttons. renderClub
     * creates it only for managers on tab 2, and renderSelection fills it.
     */
    public LinearLayout selectionBar;
    /**
     * close() sets its closed flag, calls shutdownNow on its executor and drops its image bytes,
     * so a field left null means close has nothing to stop.
     */
    public PhotoUploader photoUploader;
    /**
     * Club tournaments for the lobby. null means not loaded yet: the tournament filter then shows
     * "Carregando torneios…" instead of "Nenhum torneio nesta grade".
     */
    public JSONArray tournaments;
    /**
     * ScrollView of the last render. renderClub reads its scroll offset before replacing it, so a
     * rebuild keeps the user's position.
     */
    public ScrollView scroll;
    /**
     * Incremented only by close() in this class. Any value captured before close therefore no
     * longer equals it.
     */
    public int generation;
    /**
     * Ids of selected members. The set prevents duplicates and keeps insertion order, but
     * selectedMembers returns members in clubDetails order, not in selection order.
     */
    public final LinkedHashSet<String> selectedIds = new LinkedHashSet<>();
    /**
     * Ids of the rows that passed the search and role filter in the last renderMembers, in list
     * order. It is cleared at the start of every rebuild, so it never holds rows from an older
     * filter.
     */
    public final ArrayList<String> visibleIds = new ArrayList<>();
    /**
     * Search text for the member list. It is trimmed and lowercased before matching, and a blank
     * value matches every member because contains with an empty needle is true.
     */
    public String query = "";
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MainActivity activity;
    public final ApiClient api;
    public final ActivityHolder navigator;

    /**
     * Only stores collaborators. club, clubsData and clubId stay null until they are assigned, so
     * renderClub does nothing before that.
     */
    public ClubScreen(MainActivity activity, ApiClient api, ActivityHolder navigator) { this.activity = activity; this.api = api; this.navigator = navigator; }

    /**
     * Maps the server role string to its Portuguese label. Any other string, including the empty
     * string that optString returns for a missing key, falls to "Membro".
     */
    public static String roleLabel(String role) { return switch (role) { case "owner" -> "Dono"; case "admin" -> "Administrador"; case "agent" -> "Agente"; default -> "Membro"; }; }

    public final void showAmountDialog(String title, String endpoint, JSONObject member, boolean reclaim, boolean diamonds) {
        // Energy transfers to a single member use the distribution dialog as well.
        if (!diamonds && member != null && (endpoint.equals("/clubs/transfer") || endpoint.equals("/clubs/reclaim"))) {
            showDistributionDialog(Collections.singletonList(member), reclaim);
            return;
        }
        // Generic amount dialog, used for diamonds and for energy calls that the early return does
        // not redirect. With a null member, the header names the club instead of a player.
        LinearLayout content = UiBuilder.makeVerticalLayout(activity, 18);
        String target = member == null ? club.optString("name") : member.optString("name");
        UiBuilder.addWithTopMargin(content, UiBuilder.buildGuideHeader(activity, diamonds ? "DIAMANTES DO CRIADOR" : "ENERGIA DO CLUBE", title, target), 0);
        if (diamonds) {
            // Only the diamond variant shows the wallet count, read from club.diamonds at the
            // moment the dialog opens. It does not update if the wallet changes while the dialog
            // is open.
            UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "Disponíveis na sua carteira: " + club.optInt("diamonds") + " diamantes", 14, true), 12);
        }
        EditText amount = createInput(diamonds ? "Quantidade de diamantes" : "Quantidade de energia", true);
        UiBuilder.addWithTopMargin(content, amount, 20);
        if (!diamonds) {
            // The fee note appears only for energy amounts. Diamond amounts get no fee text.
            UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "Taxa de 5%. O total e o destino serão exibidos antes da confirmação.", 14, false), 14);
        }
        View next = UiBuilder.makeButton(activity, "Continuar", true);
        UiBuilder.addWithTopMargin(content, next, 20);
        // The dialog is created before the button listener because the listener needs the Dialog
        // reference to dismiss it. The listener also receives the raw EditText, so parsing and
        // validating the amount happen there, not here.
        Dialog dialog = UiBuilder.showContentDialog(activity, title, content, true);
        next.setOnClickListener(new TransferClickListener(this, diamonds, amount, target, endpoint, reclaim, member, title, dialog));
    }

    /**
     * Appends one page of transfer history to layout. null entries in "transfers" are skipped, and
     * a page without a "transfers" array adds no rows but can still offer more.
     */
    public final void addTransferRows(String endpoint, JSONObject page, LinearLayout layout) {
        JSONArray transfers = page.optJSONArray("transfers");
        if (transfers != null) {
            for (int i = 0; i < transfers.length(); i++) {
                JSONObject transfer = transfers.optJSONObject(i);
                if (transfer != null) UiBuilder.addWithTopMargin(layout, UiBuilder.buildTransactionRow(activity, transfer), 12);
            }
        }
        // isNull is checked first because org.json's optString turns a JSON null into the text
        // "null", which would otherwise count as a cursor. For example, {"nextCursor":null} or
        // {"nextCursor":""} adds no button, while {"nextCursor":"abc"} does.
        if (!page.isNull("nextCursor") && !page.optString("nextCursor").isEmpty()) {
            Button more = UiBuilder.makeButton(activity, "CARREGAR MAIS", true);
            UiBuilder.addWithTopMargin(layout, more, 18);
            // The listener gets the same layout and the button, so the next page's rows are
            // appended below the existing rows rather than replacing them.
            more.setOnClickListener(new TransferPageClickListener(this, more, endpoint, page, layout));
        }
    }

    /**
     * Builds a request body from alternating key/value arguments and then adds clubID last, so it
     * overwrites any clubID passed in values. For example, clubBody("amount", 50) gives
     * {"amount":50,"clubID":<clubId>}.
     */
    public final JSONObject clubBody(Object... values) {
        JSONObject body = ApiClient.jsonOf(values);
        try {
            body.put("clubID", clubId);
        } catch (Exception ignored) {}
        return body;
    }

    /**
     * closed is set first so that renderClub and postAction stop at once. Both counters are bumped
     * so values captured earlier no longer match. Calling close twice bumps the counters again,
     * which does no harm.
     */
    public final void close() {
        closed = true;
        requestSeq++;
        generation++;
        PhotoUploader photoUploader = this.photoUploader;
        if (photoUploader != null) {
            photoUploader.closed = true;
            // shutdownNow interrupts running tasks and drops queued ones. Nulling imageBytes
            // afterwards lets the uploaded image be collected even if a task still holds the
            // uploader.
            photoUploader.executor.shutdownNow();
            photoUploader.imageBytes = null;
        }
    }

    /**
     * Only one signed action can be in flight. A second call while pending is true, or any call
     * after close, is silently ignored and onSuccess never runs.
     */
    public final void postAction(String endpoint, JSONObject body, Runnable onSuccess) {
        if (!pending && !closed) {
            pending = true;
            // The dispatcher gets the screen, code 9 and onSuccess. Nothing in this class sets
            // pending back to false.
            api.sendSigned(endpoint, body, new ActionDispatcher(this, 9, onSuccess));
        }
    }

    /**
     * Resolves selectedIds against the loaded member list. Selected ids that are no longer in
     * clubDetails are silently left out, and a null clubDetails yields an empty list, never null.
     */
    public final ArrayList<JSONObject> selectedMembers() {
        ArrayList<JSONObject> selected = new ArrayList<>();
        JSONArray members = clubDetails == null ? null : clubDetails.optJSONArray("members");
        if (members != null) {
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.optJSONObject(i);
                if (member != null && selectedIds.contains(member.optString("id"))) selected.add(member);
            }
        }
        return selected;
    }

    public final void renderMembers() {
        // memberList exists only after tab 2 has rendered, so calls from other tabs return here.
        if (memberList == null) return;
        memberList.removeAllViews();
        // Cleared before any early return, so while members are loading no rows count as visible.
        visibleIds.clear();
        JSONArray members = clubDetails == null ? null : clubDetails.optJSONArray("members");
        if (members == null) {
            UiBuilder.addWithTopMargin(memberList, UiBuilder.makeTextView(activity, "Carregando membros…", 13, false), 10);
            return;
        }
        // Locale.ROOT keeps the case folding the same on every device language, so a search does
        // not depend on the locale's case rules.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        // The count label is added to the toolbar before the loop but gets its text after the
        // loop, once the number of shown rows is known.
        TextView countLabel = UiBuilder.makeTextView(activity, "", 11, false);
        countLabel.setTextColor(-10135221);
        LinearLayout toolbar = new LinearLayout(activity);
        toolbar.setGravity(Gravity.CENTER_VERTICAL);
        toolbar.addView(countLabel, new LinearLayout.LayoutParams(0, UiBuilder.dp(activity, 44), 1));
        Set<String> selected = selectedIds;
        // The "Limpar (n)" action appears only while something is selected. For example, three
        // selected ids give "Limpar (3)".
        if (!selected.isEmpty()) {
            TextView clear = UiBuilder.makeTextView(activity, "Limpar (" + selected.size() + ")", 11, true);
            clear.setTextColor(-14388391);
            clear.setGravity(Gravity.CENTER);
            toolbar.addView(clear, new LinearLayout.LayoutParams(UiBuilder.dp(activity, 70), UiBuilder.dp(activity, 44)));
            clear.setOnClickListener(new SelectionClickListener2(this, 2));
        }
        TextView selectShown = UiBuilder.makeTextView(activity, "Selecionar exibidos", 11, true);
        selectShown.setTextColor(-14388391);
        selectShown.setGravity(Gravity.CENTER);
        toolbar.addView(selectShown, new LinearLayout.LayoutParams(UiBuilder.dp(activity, 112), UiBuilder.dp(activity, 44)));
        selectShown.setContentDescription("Selecionar exibidos");
        selectShown.setOnClickListener(new SelectionClickListener2(this, 3));
        UiBuilder.addWithTopMargin(memberList, toolbar, 0);
        int shown = 0;
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.optJSONObject(i);
            if (member == null) continue;
            // A member counts as staff when verified or when the role is owner or admin. This flag
            // drives both the role filter and the highlighted role colour.
            boolean staff = member.optBoolean("verified") || "owner".equals(member.optString("role")) || "admin".equals(member.optString("role"));
            // Role filter: 1 shows only verified or staff members, 2 only the others.
            if ((memberRoleFilter != 1 || staff) && (memberRoleFilter != 2 || !staff) && (member.optString("name") + " " + member.optString("playerID")).toLowerCase(Locale.ROOT).contains(needle)) {
                // The search runs over the name and playerID joined by a space. For example, name
                // "Ana" and playerID "1234" give "ana 1234", which matches "ana", "123" and also
                // "a 12" across the boundary.
                shown++;
                visibleIds.add(member.optString("id"));
                // Selection is looked up by the member's "id", not by playerID, so that field is
                // what selectedIds holds.
                boolean isSelected = selected.contains(member.optString("id"));
                LinearLayout row = new LinearLayout(activity);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 13), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 13));
                row.setMinimumHeight(UiBuilder.dp(activity, 86));
                // Selected rows get a different fill and border, and the marker glyph below
                // changes with them.
                row.setBackground(UiBuilder.roundedBackground(isSelected ? -792626 : -1038, isSelected ? -13466774 : -2568773, 12, activity));
                row.addView(new PlayerAvatarView(activity, member, 0), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 48), UiBuilder.dp(activity, 48)));
                LinearLayout info = UiBuilder.makeVerticalLayout(activity, 0);
                LinearLayout.LayoutParams infoLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                infoLayout.leftMargin = UiBuilder.dp(activity, 11);
                TextView name = UiBuilder.makeTextView(activity, member.optString("name"), 15, true);
                name.setMaxLines(2);
                info.addView(name);
                TextView idLabel = UiBuilder.makeTextView(activity, "ID " + member.optString("playerID", "—"), 10, false);
                idLabel.setTextColor(-10135221);
                UiBuilder.addWithTopMargin(info, idLabel, 5);
                TextView role = UiBuilder.makeTextView(activity, roleLabel(member.optString("role")), 9, false);
                role.setTextColor(staff ? -15570106 : -10135221);
                UiBuilder.addWithTopMargin(info, role, 5);
                row.addView(info, infoLayout);
                LinearLayout energy = UiBuilder.makeVerticalLayout(activity, 0);
                energy.setGravity(Gravity.RIGHT);
                TextView balance = UiBuilder.makeTextView(activity, UiBuilder.formatAmount(member.optLong("balance")) + " energia", 11, true);
                balance.setTextColor(-14914992);
                balance.setSingleLine();
                // Auto-size shrinks the balance text from 11sp down to 8sp in 1sp steps, so long
                // amounts fit the 92dp energy column on one line.
                balance.setAutoSizeTextTypeUniformWithConfiguration(8, 11, 1, TypedValue.COMPLEX_UNIT_SP);
                energy.addView(balance);
                LinearLayout bar = new LinearLayout(activity);
                bar.setGravity(Gravity.CENTER_VERTICAL);
                bar.addView(new EnergyBonusView(activity), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 18), UiBuilder.dp(activity, 18)));
                bar.addView(new EnergyBarView(activity, member.optLong("balance")), new LinearLayout.LayoutParams(0, UiBuilder.dp(activity, 12), 1));
                UiBuilder.addWithTopMargin(energy, bar, 5);
                // One charge per started block of 10000.
                TextView charge = UiBuilder.makeTextView(activity, "Carga " + ((Math.max(1L, member.optLong("balance")) - 1L) / 10000L + 1L), 8, false);
                charge.setTextColor(-10135221);
                UiBuilder.addWithTopMargin(energy, charge, 4);
                row.addView(energy, new LinearLayout.LayoutParams(UiBuilder.dp(activity, 92), ViewGroup.LayoutParams.WRAP_CONTENT));
                TextView marker = UiBuilder.makeTextView(activity, isSelected ? "●" : "○", 22, true);
                marker.setTextColor(isSelected ? -14388391 : -10135221);
                marker.setGravity(Gravity.CENTER);
                row.addView(marker, new LinearLayout.LayoutParams(UiBuilder.dp(activity, 28), UiBuilder.dp(activity, 40)));
                // The content description spells out name, ID, balance and selection state,
                // because the row's visible parts are separate views.
                row.setContentDescription(member.optString("name") + ", ID " + member.optString("playerID") + ", " + UiBuilder.formatAmount(member.optLong("balance")) + " energia. " + (isSelected ? "Selecionado" : "Selecionar jogador"));
                row.setSelected(isSelected);
                row.setFocusable(true);
                // Mode 2 receives the member JSON, so toggling selection happens in the listener,
                // which then needs to re-render.
                row.setOnClickListener(new MultiClickListener(this, 2, member));
                UiBuilder.addWithTopMargin(memberList, row, 8);
            }
        }
        // The count shows "n membros" when nothing is filtered out and "n de total membros"
        // otherwise. For example, 3 of 10 shown gives "3 de 10 membros".
        StringBuilder count = new StringBuilder();
        count.append(shown);
        if (shown != members.length()) count.append(" de ").append(members.length());
        countLabel.setText(count.append(" membros").toString());
        // Shown below the toolbar, so the count label still reads "0 de total membros".
        if (shown == 0) UiBuilder.addWithTopMargin(memberList, UiBuilder.makeTextView(activity, "Nenhum membro encontrado", 14, false), 24);
    }

    /**
     * Lets the user enter one amount per player for a list of members. reclaim switches the
     * wording and the reserve note between pulling energy back and sending it.
     */
    public final void showDistributionDialog(List<JSONObject> recipients, boolean reclaim) {
        String title = reclaim ? "Recolher energia" : "Enviar energia";
        LinearLayout content = UiBuilder.makeVerticalLayout(activity, 18);
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(0, 0, UiBuilder.dp(activity, 16), 0);
        header.addView(new EnergyBonusView(activity), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 52), UiBuilder.dp(activity, 52)));
        LinearLayout titles = UiBuilder.makeVerticalLayout(activity, 0);
        titles.setPadding(UiBuilder.dp(activity, 14), 0, 0, 0);
        TextView titleView = UiBuilder.makeTextView(activity, title, 22, true);
        titleView.setTypeface(Typeface.create("serif", Typeface.BOLD));
        titleView.setTextColor(-13228774);
        titles.addView(titleView);
        TextView subtitle = UiBuilder.makeTextView(activity, reclaim ? "Para a reserva do clube" : "Para os jogadores", 12, false);
        subtitle.setTextColor(-9215154);
        UiBuilder.addWithTopMargin(titles, subtitle, 5);
        header.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        UiBuilder.addWithTopMargin(content, header, 0);
        LinearLayout recipientsBox = UiBuilder.makeVerticalLayout(activity, 0);
        // The count line is child 0 of recipientsBox. It later becomes the tap target that shows
        // or hides the participant list.
        UiBuilder.addWithTopMargin(recipientsBox, UiBuilder.makeTextView(activity, recipients.size() + " " + (recipients.size() == 1 ? "jogador selecionado" : "jogadores selecionados"), 13, true), 0);
        ScrollView recipientsScroll = new ScrollView(activity);
        LinearLayout recipientList = UiBuilder.makeVerticalLayout(activity, 0);
        for (JSONObject recipient : recipients) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(new PlayerAvatarView(activity, recipient, 0), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 30), UiBuilder.dp(activity, 30)));
            TextView name = UiBuilder.makeTextView(activity, recipient.optString("name"), 13, true);
            name.setPadding(UiBuilder.dp(activity, 10), 0, UiBuilder.dp(activity, 8), 0);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(UiBuilder.makeTextView(activity, "ID " + recipient.optString("playerID"), 10, false));
            UiBuilder.addWithTopMargin(recipientList, row, 10);
        }
        recipientsScroll.addView(recipientList);
        // The list height is 38dp per recipient, capped at 100dp. For example, 2 recipients give
        // 76dp, while 3 give min(100, 114) = 100dp and the rest scroll.
        recipientsBox.addView(recipientsScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(activity, Math.min(100, recipients.size() * 38))));
        // The participant list starts hidden. The ClickDispatcher on the count line gets the
        // ScrollView so it can change its visibility.
        recipientsScroll.setVisibility(View.GONE);
        recipientsBox.getChildAt(0).setContentDescription(recipients.size() + " jogadores selecionados. Mostrar ou ocultar participantes");
        ((TextView) recipientsBox.getChildAt(0)).append("  ⌄");
        recipientsBox.getChildAt(0).setOnClickListener(new ClickDispatcher(1, recipientsScroll));
        UiBuilder.addWithTopMargin(content, recipientsBox, 12);
        LinearLayout amountBox = UiBuilder.makeVerticalLayout(activity, 0);
        UiBuilder.addWithTopMargin(amountBox, UiBuilder.makeTextView(activity, "ENERGIA POR JOGADOR", 10, true), 0);
        LinearLayout inputRow = new LinearLayout(activity);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.addView(new EnergyBonusView(activity), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 30), UiBuilder.dp(activity, 30)));
        // Decimal input with a "0,00" hint. The note below states the limit of 10.000 per person,
        // but this method only shows the text and does not enforce it.
        EditText amount = createInput("0,00", true);
        amount.setTextSize(27);
        amount.setPadding(UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 6), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 6));
        amount.setGravity(Gravity.CENTER_VERTICAL);
        amount.setContentDescription("Quantidade de energia para cada jogador");
        LinearLayout.LayoutParams amountLayout = new LinearLayout.LayoutParams(0, UiBuilder.dp(activity, 52), 1);
        amountLayout.leftMargin = UiBuilder.dp(activity, 10);
        inputRow.addView(amount, amountLayout);
        UiBuilder.addWithTopMargin(amountBox, inputRow, 10);
        UiBuilder.addWithTopMargin(amountBox, UiBuilder.makeTextView(activity, "Mesmo valor para todos · até 10.000 por pessoa", 11, false), 10);
        UiBuilder.addWithTopMargin(content, amountBox, 12);
        LinearLayout summary = UiBuilder.makeVerticalLayout(activity, 0);
        UiBuilder.addWithTopMargin(content, summary, 8);
        TextView error = UiBuilder.makeTextView(activity, "", 12, false);
        error.setTextColor(-4895169);
        UiBuilder.addWithTopMargin(content, error, 12);
        // The reserve balance shown is read from club.bank when the dialog opens and does not
        // refresh while it stays open.
        UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, reclaim ? "Somente energia disponível na carteira." : "Reserva disponível: " + UiBuilder.formatAmount(club.optLong("bank")) + " energia", 11, false), 10);
        Button review = UiBuilder.makeButton(activity, "Revisar ".concat(reclaim ? "recolhimento" : "envio"), true);
        UiBuilder.addWithTopMargin(content, review, 16);
        // Shared result buffer. EnergyUpdater writes into this same array and
        // TransferConfirmListener reads it, so confirming uses whatever the last text change
        // computed.
        long[] totals = {0L, 0L, 0L};
        EnergyUpdater updater = new EnergyUpdater(this, amount, recipients, reclaim, totals, summary, error, review);
        amount.addTextChangedListener(new TextChangeWatcher(2, updater));
        // Run once by hand so the summary, error text and review button reflect the empty input
        // before the first keystroke, since the watcher fires only on changes.
        updater.run();
        Dialog dialog = UiBuilder.showCardDialog(activity, title, content);
        // The confirm listener is attached after the dialog exists so it can dismiss it, and it
        // also gets the review button and the shared totals array.
        review.setOnClickListener(new TransferConfirmListener(this, review, totals, recipients, reclaim, dialog));
    }

    /**
     * One label/amount line. The label takes all spare width through weight 1, which pushes the
     * value to the right edge. dark selects larger bold text and a distinct value colour for the
     * emphasised total.
     */
    public final void addEnergyRow(LinearLayout parent, String label, long amount, boolean dark) {
        LinearLayout row = new LinearLayout(activity); row.setGravity(Gravity.CENTER_VERTICAL); row.addView(UiBuilder.makeTextView(activity, label, dark ? 13 : 12, dark), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)); TextView value = UiBuilder.makeTextView(activity, UiBuilder.formatAmount(amount), dark ? 19 : 14, true); value.setTextColor(dark ? -14914992 : -13228774); row.addView(value);
        UiBuilder.addWithTopMargin(parent, row, 10);
    }

    /**
     * Shared styled EditText. numeric sets the number class with the decimal flag, so the keyboard
     * offers digits and a decimal separator but no sign.
     */
    public final EditText createInput(String hint, boolean numeric) {
        EditText input = new EditText(activity);
        input.setTextColor(-13228774);
        input.setHint(hint);
        input.setSingleLine();
        if (numeric) input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setBackground(UiBuilder.roundedBackground(-1, -3293272, 10, activity));
        input.setPadding(UiBuilder.dp(activity, 14), UiBuilder.dp(activity, 14), UiBuilder.dp(activity, 14), UiBuilder.dp(activity, 14));
        return input;
    }

    /**
     * Without a memberId, the club-wide transfer list is fetched. Unlike loadLobby and
     * loadMembers, this does not bump requestSeq, so it neither invalidates nor is tracked by that
     * counter.
     */
    public final void loadTransfers(String memberId) {
        String endpoint = "/transfers?clubID=" + clubId + (memberId == null ? "" : "&memberID=".concat(memberId));
        api.fetch(endpoint, new ActionDispatcher(this, 11, memberId));
    }

    /**
     * Five reserved names draw an IconView. Any other label is shown as 20sp bold text. The click
     * lambda ignores the view and runs action on every tap, so action must be non-null.
     */
    public final TextView createIconButton(String label, String description, Runnable action) { TextView button = label.equals("chat") || label.equals("bell") || label.equals("history") || label.equals("more") || label.equals("filters") ? new IconView(activity, label) : UiBuilder.makeTextView(activity, label, 20, true); button.setTextColor(-7273); button.setGravity(Gravity.CENTER); button.setContentDescription(description); button.setFocusable(true); button.setOnClickListener((view) -> action.run()); return button; }

    /**
     * Pre-increment makes the captured value equal the new requestSeq. Mode 2 tells the shared
     * callback this reply is lobby data.
     */
    public final void loadLobby() { int request = ++requestSeq; api.fetch("/lobby", new ClubDataCallback(this, request, 2)); }

    /**
     * Same sequence counter as loadLobby, so starting a members load also makes a lobby reply
     * captured earlier look superseded, and the reverse.
     */
    public final void loadMembers() { int request = ++requestSeq; String endpoint = "/members?clubID=" + clubId; api.fetch(endpoint, new ClubDataCallback(this, request, 1)); }

    /**
     * True for owners and admins. It gates the reserve card, the floating create button, the
     * selection bar and the five-tab navigation.
     */
    public final boolean canManage() { return club.optBoolean("isOwner") || club.optBoolean("isAdmin"); }

    public final void showMessage(String message) { UiBuilder.showInfoDialog(activity, "Clube", message); }

    public final boolean isOwner() { return club.optBoolean("isOwner"); }

    /**
     * The field is pre-filled with the current name. Mode 4 of the listener gets both the input
     * and the dialog, so reading the new name and closing happen there.
     */
    public final void showRenameDialog() { LinearLayout content = UiBuilder.makeVerticalLayout(activity, 18); TextView input = createInput("Nome do clube", false); input.setText(club.optString("name")); UiBuilder.addWithTopMargin(content, input, 12); View save = UiBuilder.makeButton(activity, "Salvar nome", true); UiBuilder.addWithTopMargin(content, save, 18); Dialog dialog = UiBuilder.showContentDialog(activity, "Nome do clube", content, true); save.setOnClickListener(new ActionClickListener2(this, input, dialog, 4)); }

    public final void renderClub() {
        // A closed screen or an unresolved club renders nothing, and the previous view stays on
        // screen.
        if (closed || club == null) return;
        LinearLayout shell = UiBuilder.makeVerticalLayout(activity, 0);
        shell.setBackgroundColor(-527897);
        if (tab == 0) {
            JSONObject heroClub = club;
            // The runnables are created once per render. historyAction serves both the history
            // icon and the energy card, so both open the same flow.
            UiTask backAction = new UiTask(13, navigator);
            ClubActionRunnable2 chatAction = new ClubActionRunnable2(this, 12);
            ClubActionRunnable2 historyAction = new ClubActionRunnable2(this, 13);
            ClubActionRunnable2 menuAction = new ClubActionRunnable2(this, 14);
            ClubActionRunnable2 levelAction = new ClubActionRunnable2(this, 8);
            ClubActionRunnable2 notificationsAction = new ClubActionRunnable2(this, 15);
            FrameLayout hero = new FrameLayout(activity);
            hero.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(activity, 218)));
            hero.setBackground(UiBuilder.roundedBackground(-13622247, 0, 18, activity));
            hero.setClipToOutline(true);
            hero.addView(new ClubCoverView(activity, heroClub, api), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A three-stop vertical gradient drawn over the cover image, under the icon row and
            // the identity block.
            View scrim = new View(activity); scrim.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{1342177280, 0, -585690096})); hero.addView(scrim, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout top = new LinearLayout(activity); top.setGravity(Gravity.CENTER_VERTICAL); top.setPadding(UiBuilder.dp(activity, 8), UiBuilder.dp(activity, 5), UiBuilder.dp(activity, 8), 0);
            View back = createIconButton("‹", "Voltar aos clubes", backAction); back.setBackground(UiBuilder.gradientBackground(activity, -1285661874, -651285467, 22, -6517918)); top.addView(back, new LinearLayout.LayoutParams(UiBuilder.dp(activity, 44), UiBuilder.dp(activity, 44))); top.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
            // These three arrays are read by the same index and must keep the same length and
            // order, or icons, labels and actions would go to the wrong buttons.
            String[] topIcons = {"bell", "chat", "history", "more"};
            String[] topLabels = {"Notificações do clube", "Chat do clube", "Histórico de energia", "Opções do clube e convite"};
            Runnable[] topActions = {notificationsAction, chatAction, historyAction, menuAction};
            for (int index = 0; index < topIcons.length; index++) { View button = createIconButton(topIcons[index], topLabels[index], topActions[index]); button.setBackground(UiBuilder.gradientBackground(activity, -1285661874, -651285467, 22, -6517918)); LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(UiBuilder.dp(activity, 44), UiBuilder.dp(activity, 44)); layout.leftMargin = UiBuilder.dp(activity, 5); top.addView(button, layout); }
            hero.addView(top, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(activity, 50), Gravity.TOP));
            LinearLayout heroBottom = new LinearLayout(activity); heroBottom.setGravity(Gravity.CENTER_VERTICAL);
            heroBottom.setPadding(UiBuilder.dp(activity, 14), UiBuilder.dp(activity, 10), UiBuilder.dp(activity, 14), UiBuilder.dp(activity, 12));
            heroBottom.addView(new CoverBadgeView(activity, heroClub), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 65), UiBuilder.dp(activity, 65)));
            LinearLayout identity = UiBuilder.makeVerticalLayout(activity, 0); identity.setPadding(UiBuilder.dp(activity, 9), 0, UiBuilder.dp(activity, 4), 0);
            TextView name = UiBuilder.makeTextView(activity, heroClub.optString("name"), 20, true); name.setTypeface(Typeface.create("serif", Typeface.BOLD)); name.setTextColor(-1); name.setMaxLines(2); identity.addView(name);
            TextView idLabel = UiBuilder.makeTextView(activity, "ID " + heroClub.optString("code") + "  ⧉", 10, false); idLabel.setTextColor(-2239034); UiBuilder.addWithTopMargin(identity, idLabel, 7);
            // A missing "level" object counts as level 0.
            JSONObject levelObject = heroClub.optJSONObject("level"); int level = levelObject == null ? 0 : levelObject.optInt("level");
            // Fills one star per level up to five. For example, level 3 gives "★★★☆☆", and a level
            // above 5 still gives five filled stars while the number shows the real value.
            StringBuilder stars = new StringBuilder(); for (int index = 0; index < 5; index++) stars.append(index < level ? "★" : "☆");
            TextView levelLabel = UiBuilder.makeTextView(activity, stars + " NÍVEL " + level, 9, true); levelLabel.setTextColor(-1986232); UiBuilder.addWithTopMargin(identity, levelLabel, 5); heroBottom.addView(identity, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            UiBuilder.makeAccessibleButton(identity, "Copiar ID de convite do clube", new ActionTask(activity, 24, heroClub));
            heroBottom.addView(createIconButton("★", "Classificação e nível do clube", levelAction), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 32), UiBuilder.dp(activity, 44)));
            LinearLayout energy = UiBuilder.makeVerticalLayout(activity, 7); energy.setGravity(Gravity.CENTER); energy.setBackground(UiBuilder.gradientBackground(activity, -13294824, -15198703, 13, -1986232));
            TextView energyName = UiBuilder.makeTextView(activity, "SUA ENERGIA", 8, false); energyName.setTextColor(-2239034); energy.addView(energyName);
            TextView energyValue = UiBuilder.makeTextView(activity, UiBuilder.formatCompactAmount(heroClub.optLong("balance")) + " ›", 18, true); energyValue.setTextColor(-1); energy.addView(energyValue); heroBottom.addView(energy, new LinearLayout.LayoutParams(UiBuilder.dp(activity, 98), ViewGroup.LayoutParams.WRAP_CONTENT));
            UiBuilder.makeAccessibleButton(energy, "Sua energia, " + UiBuilder.formatAmount(heroClub.optLong("balance")) + ". Abrir histórico", historyAction);
            hero.addView(heroBottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)); shell.addView(hero);
            // The reserve card is for managers only, and the diamonds row inside it is for the
            // owner only.
            if (canManage()) {
                ClubActionRunnable2 action = new ClubActionRunnable2(this, 22);
                LinearLayout bank = new LinearLayout(activity); bank.setGravity(Gravity.CENTER_VERTICAL); bank.setPadding(UiBuilder.dp(activity, 14), 0, UiBuilder.dp(activity, 14), 0); bank.setBackground(UiBuilder.gradientBackground(activity, -780, -1055535, 14, -3293789));
                bank.addView(new NavTabView(activity, "transfer", true), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 36), UiBuilder.dp(activity, 36)));
                LinearLayout bankText = UiBuilder.makeVerticalLayout(activity, 0); bankText.setPadding(UiBuilder.dp(activity, 10), 0, 0, 0); TextView bankTitle = UiBuilder.makeTextView(activity, "RESERVA DO CLUBE", 10, false); bankTitle.setTextColor(-10135221); bankText.addView(bankTitle); bankText.addView(UiBuilder.makeTextView(activity, UiBuilder.formatCompactAmount(club.optLong("bank")) + " energia", 18, true)); bank.addView(bankText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)); bank.addView(UiBuilder.makeTextView(activity, "›", 18, true));
                UiBuilder.makeAccessibleButton(bank, "Reserva do clube, " + UiBuilder.formatAmount(club.optLong("bank")) + " energia. Abrir Contador", action);
                LinearLayout.LayoutParams bankLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(activity, 54)); bankLayout.setMargins(UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 8), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 7)); shell.addView(bank, bankLayout);
                if (isOwner()) {
                    LinearLayout diamondRow = UiBuilder.makeMenuRow(activity, "DIAMANTES DO CRIADOR", club.optInt("diamonds") + " na sua carteira", new ClubActionRunnable2(this, 23));
                    LinearLayout.LayoutParams diamondLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(activity, 46)); diamondLayout.setMargins(UiBuilder.dp(activity, 12), 0, UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 7)); shell.addView(diamondRow, diamondLayout);
                }
            }
            LinearLayout filters = new LinearLayout(activity); filters.setGravity(Gravity.CENTER_VERTICAL); filters.setPadding(UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 5), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 6));
            HorizontalScrollView chipsScroll = new HorizontalScrollView(activity); chipsScroll.setHorizontalScrollBarEnabled(false); LinearLayout chips = new LinearLayout(activity); chips.setPadding(UiBuilder.dp(activity, 3), UiBuilder.dp(activity, 3), UiBuilder.dp(activity, 3), UiBuilder.dp(activity, 3)); chips.setBackground(UiBuilder.roundedBackground(-528155, -2570067, 24, activity));
            String[] filterNames = {"TODAS", "TORNEIO", "PASSE", "PONTOS", "PASSE+"};
            // Only the chip whose index equals filter gets the highlight background. Mode 1 of
            // SelectionClickListener passes the tapped index as the new lobby filter.
            for (int index = 0; index < filterNames.length; index++) { TextView chip = UiBuilder.makeTextView(activity, filterNames[index], 11, true); chip.setGravity(Gravity.CENTER); chip.setTextColor(filter == index ? -3893 : -13228774); if (filter == index) chip.setBackground(UiBuilder.roundedBackground(-13424871, -1986232, 22, activity)); chip.setSelected(filter == index); chip.setContentDescription(filterNames[index] + (filter == index ? ", selecionado" : "")); chips.addView(chip, new LinearLayout.LayoutParams(UiBuilder.dp(activity, 67), UiBuilder.dp(activity, 39))); chip.setOnClickListener(new SelectionClickListener(this, index, 1)); }
            // Active toggles change only the button's content description, not how it looks.
            chipsScroll.addView(chips); filters.addView(chipsScroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)); boolean filtersActive = onlyLive || onlyOpen; TextView filterButton = createIconButton("filters", "Filtrar mesas" + (filtersActive ? ", filtros ativos" : ""), new ClubActionRunnable2(this, 18)); filterButton.setTextColor(-13228774); filterButton.setBackground(UiBuilder.roundedBackground(-528155, -3293272, 24, activity)); LinearLayout.LayoutParams filterButtonLayout = new LinearLayout.LayoutParams(UiBuilder.dp(activity, 45), UiBuilder.dp(activity, 45)); filterButtonLayout.leftMargin = UiBuilder.dp(activity, 8); filters.addView(filterButton, filterButtonLayout); shell.addView(filters);
        } else {
            // Tabs 1 to 4 share this compact header with a back button, the club badge, the tab
            // title and two shortcuts.
            LinearLayout header = new LinearLayout(activity); header.setGravity(Gravity.CENTER_VERTICAL); header.setPadding(UiBuilder.dp(activity, 10), 0, UiBuilder.dp(activity, 10), 0); header.setBackground(UiBuilder.headerBackground(activity, false, false)); header.setElevation(UiBuilder.dp(activity, 6));
            View back = createIconButton("‹", "Voltar às mesas", new ClubActionRunnable2(this, 24)); back.setBackground(UiBuilder.headerBackground(activity, true, false)); header.addView(back, new LinearLayout.LayoutParams(UiBuilder.dp(activity, 44), UiBuilder.dp(activity, 44))); CoverBadgeView badge = new CoverBadgeView(activity, club); LinearLayout.LayoutParams badgeLayout = new LinearLayout.LayoutParams(UiBuilder.dp(activity, 40), UiBuilder.dp(activity, 40)); badgeLayout.leftMargin = UiBuilder.dp(activity, 9); header.addView(badge, badgeLayout);
            LinearLayout titles = UiBuilder.makeVerticalLayout(activity, 0); titles.setPadding(UiBuilder.dp(activity, 9), 0, 0, 0);
            TextView title = UiBuilder.makeTextView(activity, new String[]{"Mesas", "Membros", "Contador", "Dados", "Admin"}[tab], 18, true); title.setTypeface(Typeface.create("serif", Typeface.BOLD)); title.setTextColor(-3377); title.setShadowLayer(UiBuilder.dp(activity, 1), 0, UiBuilder.dp(activity, 2), -1291845632); title.setSingleLine(); titles.addView(title);
            TextView name = UiBuilder.makeTextView(activity, club.optString("name"), 9, true); name.setTextColor(-1521527); name.setLetterSpacing(.08f); name.setSingleLine(); UiBuilder.addWithTopMargin(titles, name, 4); header.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            String[] headerIcons = {"chat", "history"};
            String[] headerLabels = {"Chat do clube", "Histórico de energia"};
            // The history shortcut here goes through DeferredTask mode 0, not the
            // ClubActionRunnable2 used by the cover header.
            Runnable[] headerActions = {new ClubActionRunnable2(this, 26), new DeferredTask(this, 0)};
            for (int index = 0; index < headerIcons.length; index++) { View button = createIconButton(headerIcons[index], headerLabels[index], headerActions[index]); button.setBackground(UiBuilder.headerBackground(activity, true, false)); LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(UiBuilder.dp(activity, 44), UiBuilder.dp(activity, 44)); layout.leftMargin = UiBuilder.dp(activity, 9); header.addView(button, layout); }
            LinearLayout.LayoutParams headerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(activity, 76)); headerLayout.setMargins(UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 8), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12)); shell.addView(header, headerLayout);
        }
        // The old offset is saved before scroll is replaced. A height of 0 with weight 1 makes the
        // scroll area fill whatever the headers and navigation leave.
        int savedScroll = scroll == null ? 0 : scroll.getScrollY(); ScrollView scrollView = new ScrollView(activity); scroll = scrollView; scrollView.setFillViewport(true); LinearLayout content = UiBuilder.makeVerticalLayout(activity, 12); scrollView.addView(content); shell.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The join-request shortcut is hidden on the members tab, because that tab lists the
        // requests inline.
        if (club.optInt("pendingCount") > 0 && tab != 1) { LinearLayout row = UiBuilder.makeMenuRow(activity, club.optInt("pendingCount") + " pedido(s) de entrada", "", new DeferredTask(this, 3)); UiBuilder.addWithTopMargin(content, row, 0); }
        if (tab == 0) renderLobby(content); else if (tab == 1) {
            if (clubDetails == null) UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "Carregando membros…", 14, false), 18);
            else {
                // The boolean array makes each request card list "Aprovar" first and "Recusar"
                // second. Each listener gets the request and the approve flag.
                JSONArray requests = clubDetails.optJSONArray("joinRequests"); if (requests != null) for (int i = 0; i < requests.length(); i++) { JSONObject request = requests.optJSONObject(i); if (request == null) continue; LinearLayout card = UiBuilder.makeCard(activity); UiBuilder.addWithTopMargin(card, UiBuilder.makeTextView(activity, request.optString("name") + " · pedido de entrada", 16, true), 0); boolean[] values = {true, false}; for (boolean approve : values) { String label = approve ? "Aprovar" : "Recusar"; View button = UiBuilder.makeButton(activity, label, approve); UiBuilder.addWithTopMargin(card, button, 10); button.setOnClickListener(new ConfirmClickListener(this, label, request, approve)); } UiBuilder.addWithTopMargin(content, card, 14); }
                // A plain row per member with mode 5. Unlike the counter tab, this list has no
                // search or selection.
                JSONArray members = clubDetails.optJSONArray("members"); if (members != null) for (int i = 0; i < members.length(); i++) { JSONObject member = members.optJSONObject(i); if (member != null) addMenuRow(content, member.optString("name"), "ID " + member.optString("playerID") + " · " + roleLabel(member.optString("role")) + " · " + UiBuilder.formatAmount(member.optLong("balance")) + " energia", new ClubActionTask(this, member, 5)); }
            }
        } else if (tab == 2) {
            LinearLayout balances = new LinearLayout(activity);
            // Two side-by-side cards: index 0 is the club reserve in the dark style, index 1 is
            // the user's own balance.
            for (int index = 0; index < 2; index++) {
                LinearLayout.LayoutParams cardLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                if (index == 0) cardLayout.rightMargin = UiBuilder.dp(activity, 10);
                String label = index == 0 ? "RESERVA DO CLUBE" : "SUA ENERGIA";
                long amount = club.optLong(index == 0 ? "bank" : "balance");
                boolean dark = index == 0;
                LinearLayout card = new LinearLayout(activity);
                card.setGravity(Gravity.CENTER_VERTICAL);
                card.setPadding(UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12));
                card.setMinimumHeight(UiBuilder.dp(activity, 78));
                card.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, dark ? new int[]{-14395574, -15716825} : new int[]{-780, -1055793}));
                // The GradientDrawable just set is read back and cast, so corner radius and stroke
                // are applied to that same instance.
                GradientDrawable background = (GradientDrawable) card.getBackground();
                background.setCornerRadius(UiBuilder.dp(activity, 12));
                background.setStroke(UiBuilder.dp(activity, 1), dark ? -4283821 : -2570330);
                card.addView(new EnergyBonusView(activity), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 33), UiBuilder.dp(activity, 33)));
                LinearLayout column = UiBuilder.makeVerticalLayout(activity, 0);
                LinearLayout.LayoutParams columnLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                columnLayout.leftMargin = UiBuilder.dp(activity, 8);
                TextView labelView = UiBuilder.makeTextView(activity, label, 8, true);
                labelView.setTextColor(dark ? -2955303 : -10135221);
                labelView.setSingleLine();
                UiBuilder.addWithTopMargin(column, labelView, 0);
                TextView amountView = UiBuilder.makeTextView(activity, UiBuilder.formatAmount(amount) + " energia", 14, true);
                amountView.setTextColor(dark ? -3906 : -14914992);
                amountView.setSingleLine();
                amountView.setAutoSizeTextTypeUniformWithConfiguration(9, 14, 1, TypedValue.COMPLEX_UNIT_SP);
                UiBuilder.addWithTopMargin(column, amountView, 5);
                EnergyBarView bar = new EnergyBarView(activity, amount);
                LinearLayout.LayoutParams barLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(activity, 13));
                barLayout.topMargin = UiBuilder.dp(activity, 5);
                column.addView(bar, barLayout);
                // Same charge formula as the member rows: the balance is floored at 1, then one
                // charge is counted per started block of 10000. For example, 0 gives 1, 10000
                // gives 1 and 10001 gives 2.
                TextView charge = UiBuilder.makeTextView(activity, "Carga " + ((Math.max(1L, amount) - 1L) / 10000L + 1L), 9, true);
                charge.setTextColor(dark ? -2955303 : -10135221);
                UiBuilder.addWithTopMargin(column, charge, 4);
                card.addView(column, columnLayout);
                card.setContentDescription(label + ", " + UiBuilder.formatAmount(amount) + " energia");
                balances.addView(card, cardLayout);
            }
            UiBuilder.addWithTopMargin(content, balances, 0); TextView hint = UiBuilder.makeTextView(activity, "1 bloco = 20 energia · 5 blocos = 1 carga de 100", 10, false); hint.setTextColor(-10135221); hint.setGravity(Gravity.CENTER); UiBuilder.addWithTopMargin(content, hint, 7);
            // The search box is re-filled from query so the text survives every full re-render.
            LinearLayout searchRow = new LinearLayout(activity); searchRow.setGravity(Gravity.CENTER_VERTICAL); EditText search = createInput("Buscar nick ou ID", false); search.setText(query); search.setTextSize(13); search.setContentDescription("Buscar membro por nick ou ID"); searchRow.addView(search, new LinearLayout.LayoutParams(0, UiBuilder.dp(activity, 44), 1)); View filterIcon = new IconView(activity, "filters"); filterIcon.setBackground(UiBuilder.roundedBackground(-1986232, -4879824, 22, activity)); filterIcon.setContentDescription("Filtrar membros"); LinearLayout.LayoutParams filterLayout = new LinearLayout.LayoutParams(UiBuilder.dp(activity, 44), UiBuilder.dp(activity, 44)); filterLayout.leftMargin = UiBuilder.dp(activity, 8); searchRow.addView(filterIcon, filterLayout); UiBuilder.addWithTopMargin(content, searchRow, 14);
            // renderMembers runs and setText happens before the watcher is attached, so restoring
            // the query does not fire it. Later edits reach this screen through TextChangeWatcher
            // mode 1.
            memberList = UiBuilder.makeVerticalLayout(activity, 0); UiBuilder.addWithTopMargin(content, memberList, 12); renderMembers(); search.addTextChangedListener(new TextChangeWatcher(1, this)); filterIcon.setOnClickListener(new MultiClickListener(this, 1, filterIcon));
            addMenuRow(content, "Histórico de envios", "Movimentações confirmadas", new ClubActionRunnable2(this, 11));
        } else if (tab == 3) {
            // Fee totals appear only once member details have loaded. These rows pass a null
            // action.
            if (clubDetails != null) { addMenuRow(content, "Taxas das mesas", UiBuilder.formatAmount(clubDetails.optLong("rakeTotal")) + " energia", null); addMenuRow(content, "Taxas de movimentação", UiBuilder.formatAmount(clubDetails.optLong("transferFeesTotal")) + " energia", null); }
            addMenuRow(content, "Atividade", "Pedidos e movimentações recentes", new ClubActionRunnable2(this, 10));
        } else { UiBuilder.addWithTopMargin(content, UiBuilder.buildGuideHeader(activity, "ADMINISTRAÇÃO", club.optString("name"), isOwner() ? "Dono do clube" : "Administrador"), 0); addMenuRow(content, "Chat do clube", "Mensagens da turma", new ClubActionRunnable2(this, 3)); if (isOwner()) { addMenuRow(content, "Diamantes do criador", club.optInt("diamonds") + " na sua carteira · enviar aos membros", new ClubActionRunnable2(this, 23)); } if (isOwner()) { addMenuRow(content, "Segurança e denúncias", "Modere a comunidade", new ClubActionRunnable2(this, 4)); addMenuRow(content, "Nome do clube", "Editar nome", new ClubActionRunnable2(this, 5)); addMenuRow(content, "Capa do clube", "Arte e identidade do clube", new ClubActionRunnable2(this, 6)); addMenuRow(content, "Nível do clube", "Requisitos e diamantes", new ClubActionRunnable2(this, 8)); addMenuRow(content, "Arquivar clube", "Mantém o histórico do clube", new ClubActionRunnable2(this, 9)); } }
        if (tab == 0 && canManage()) {
            // Floating create button over the lobby list.
            FrameLayout overlay = new FrameLayout(activity); shell.removeView(scrollView); shell.addView(overlay, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1)); overlay.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); scrollView.setPadding(0, 0, 0, UiBuilder.dp(activity, 76)); scrollView.setClipToPadding(false);
            // The button's description follows the current filter: tournaments with filter 1,
            // point tables with filter 3, otherwise a normal table.
            TextView plus = createIconButton("+", filter == 1 ? "Criar torneio" : filter == 3 ? "Criar mesa de pontos" : "Criar mesa", new ClubActionRunnable2(this, 1)); plus.setTextColor(-13228774); plus.setTextSize(28); plus.setBackground(UiBuilder.roundedBackground(-1986232, -6854382, 29, activity)); FrameLayout.LayoutParams plusLayout = new FrameLayout.LayoutParams(UiBuilder.dp(activity, 58), UiBuilder.dp(activity, 58), Gravity.BOTTOM | Gravity.RIGHT); plusLayout.setMargins(UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12)); overlay.addView(plus, plusLayout);
        }
        // renderSelection runs right after creation so the bar shows the current selection before
        // it is attached.
        if (tab == 2 && canManage()) { selectionBar = UiBuilder.makeVerticalLayout(activity, 12); selectionBar.setBackground(UiBuilder.roundedBackground(-527897, -2568773, 0, activity)); renderSelection(); shell.addView(selectionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); }
        // Nav items are indexes into the labels and icons arrays. Managers get Membros, Contador,
        // Mesas, Dados, Admin in that order, and others get only Mesas and Chat.
        WoodTableView nav = new WoodTableView(activity); int[] indexes = canManage() ? new int[]{1, 2, 0, 3, 4} : new int[]{0, 5}; String[] labels = {"Mesas", "Membros", "Contador", "Dados", "Admin", "Chat"}; String[] icons = {"clubs", "members", "transfer", "chart", "settings", "chat"};
        // Each cell's click passes its index through SelectionClickListener mode 0. The cell whose
        // index equals tab is drawn highlighted and announced as selected.
        for (int item : indexes) { LinearLayout cell = UiBuilder.makeVerticalLayout(activity, 0); cell.setGravity(Gravity.CENTER); cell.addView(new NavTabView(activity, icons[item], tab == item), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 30), UiBuilder.dp(activity, 30))); TextView label = UiBuilder.makeTextView(activity, labels[item], 10, tab == item); label.setTextColor(tab == item ? -1986232 : -1780295); cell.addView(label); nav.addView(cell, new LinearLayout.LayoutParams(0, UiBuilder.dp(activity, 62), 1)); cell.setContentDescription(labels[item] + (tab == item ? ", selecionado" : "")); cell.setFocusable(true); UiBuilder.addPressFeedback(cell); cell.setOnClickListener(new SelectionClickListener(this, item, 0)); }
        // The saved offset is restored in a posted task because the new ScrollView has no scroll
        // range until its first layout pass.
        shell.addView(nav); navigator.activity.setScreen(shell, "club-detail", false); scrollView.post(new ScrollTask(scrollView, savedScroll, 1));
    }

    /**
     * All menu rows share a 6dp top gap. Callers pass null as the action for information-only
     * rows.
     */
    public final void addMenuRow(LinearLayout layout, String title, String subtitle, Runnable action) {
        UiBuilder.addWithTopMargin(layout, UiBuilder.buildActionRow(activity, title, subtitle, action), 6);
    }

    /**
     * club is reset to null before the search, so a missing "clubs" array or an unknown id leaves
     * no stale club behind. The first entry whose "id" equals clubId wins.
     */
    public final void findClub() { JSONArray clubs = clubsData.optJSONArray("clubs"); club = null; if (clubs == null) return; for (int i = 0; i < clubs.length(); i++) { JSONObject candidate = clubs.optJSONObject(i); if (candidate != null && clubId.equals(candidate.optString("id"))) { club = candidate; return; } } }

    public final Spinner createSpinner(String[] items) {
        Spinner spinner = new Spinner(activity);
        // The same dropdown item layout is used for both the closed spinner and its open list.
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, items));
        return spinner;
    }

    public final void renderLobby(LinearLayout content) {
        // The league row appears only on the "TODAS" filter. With no league, it offers to create
        // or join one.
        if (filter == 0) UiBuilder.addWithTopMargin(content, UiBuilder.makeMenuRow(activity, club.isNull("leagueName") ? "Liga do clube" : club.optString("leagueName"), club.isNull("leagueID") ? "Criar ou entrar em uma liga" : "Mesas, clubes, fechamento e gestão", new ClubActionRunnable2(this, 16)), 0);
        int tournamentCount = 0;
        // Tournaments appear only under "TODAS" and "TORNEIO", and only in "registration" or
        // "playing" status.
        if ((filter == 0 || filter == 1) && tournaments != null) {
            // onlyOpen also drops full events. For example, 8 entrants with maxPlayers 8 is
            // skipped, while 7 of 8 is shown.
            for (int index = 0; index < tournaments.length(); index++) { JSONObject tournament = tournaments.optJSONObject(index); if (tournament == null) continue; String status = tournament.optString("status"); boolean live = "playing".equals(status), open = "registration".equals(status); if (!live && !open || onlyLive && !live || onlyOpen && (!open || tournament.optInt("entrants") >= tournament.optInt("maxPlayers"))) continue; tournamentCount++; ClubActionTask action = new ClubActionTask(this, tournament, 6); LinearLayout card = new LinearLayout(activity); card.setGravity(Gravity.CENTER_VERTICAL); card.setPadding(UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12)); card.setMinimumHeight(UiBuilder.dp(activity, 106)); card.setBackground(UiBuilder.gradientBackground(activity, -1554, -923688, 14, -2767187)); card.addView(new DrawableIconView(activity, ApiClient.jsonOf("pointMode", Boolean.TRUE, "tournament", Boolean.TRUE)), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 129), UiBuilder.dp(activity, 75))); LinearLayout copy = UiBuilder.makeVerticalLayout(activity, 0); copy.setPadding(UiBuilder.dp(activity, 13), 0, UiBuilder.dp(activity, 6), 0); TextView statusView = UiBuilder.makeTextView(activity, "● " + ("playing".equals(tournament.optString("status")) ? "EM JOGO" : "INSCRIÇÕES"), 9, true); statusView.setTextColor(-7712727); copy.addView(statusView); UiBuilder.addWithTopMargin(copy, UiBuilder.makeTextView(activity, tournament.optString("name"), 15, true), 6); TextView detail = UiBuilder.makeTextView(activity, (tournament.isNull("scheduledAt") ? "" : new SimpleDateFormat("dd/MM HH:mm", new Locale("pt", "BR")).format(new Date(tournament.optLong("scheduledAt"))) + " · ") + tournament.optInt("entrants") + "/" + tournament.optInt("maxPlayers") + " inscritos · mín. " + tournament.optInt("minPlayers", 2), 10, false); detail.setTextColor(-10135221); UiBuilder.addWithTopMargin(copy, detail, 6); card.addView(copy, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)); TextView arrow = UiBuilder.makeTextView(activity, "›", 20, true); arrow.setGravity(Gravity.CENTER); arrow.setBackground(UiBuilder.gradientBackground(activity, -6489, -1986232, 17, -1)); card.addView(arrow, new LinearLayout.LayoutParams(UiBuilder.dp(activity, 34), UiBuilder.dp(activity, 34))); UiBuilder.makeAccessibleButton(card, "Torneio " + tournament.optString("name") + ", " + tournament.optInt("entrants") + " inscritos. Abrir torneio", action); UiBuilder.addWithTopMargin(content, card, 10); }
        }
        if (filter == 1) {
            // For the tournament filter the method ends here, so no tables or general empty state
            // follow.
            if (tournamentCount == 0) UiBuilder.addWithTopMargin(content, UiBuilder.makeMenuRow(activity, tournaments == null ? "Carregando torneios…" : "Nenhum torneio nesta grade", "Consultar programação", new ClubActionRunnable2(this, 17)), 10);
            return;
        }
        // Rooms from other clubs pass only when this club has a non-empty leagueID equal to the
        // room's. Filter 2 keeps plain pass tables, 3 point tables and 4 pass-plus tables.
        // onlyLive drops waiting rooms, and onlyOpen drops rooms with four or more seats taken.
        JSONArray rooms = clubsData.optJSONArray("rooms"); ArrayList<JSONObject> tables = new ArrayList<>();
        // Rooms of other clubs are shown only when they belong to this club's league.
        if (rooms != null) for (int index = 0; index < rooms.length(); index++) { JSONObject room = rooms.optJSONObject(index); if (room == null) continue; if (!clubId.equals(room.optString("clubID")) && !clubId.equals(room.optString("hostClubID")) && (club.isNull("leagueID") || club.optString("leagueID").isEmpty() || !club.optString("leagueID").equals(room.optString("leagueID")))) continue; boolean point = room.optBoolean("pointMode"), plus = "plus".equals(room.optString("passMode")); if ((filter == 2 && (point || plus)) || (filter == 3 && !point) || (filter == 4 && (point || !plus)) || (onlyLive && "waiting".equals(room.optString("phase"))) || (onlyOpen && room.optInt("seats") >= 4)) continue; tables.add(room); }
        // Sorting happens before the header, so the "MESAS · n" count matches the cards below it.
        tables.sort(new OrderingComparator(0));
        if (!tables.isEmpty()) { TextView header = UiBuilder.makeTextView(activity, "MESAS · " + tables.size(), 11, true); header.setGravity(Gravity.CENTER); header.setTextColor(-10135221); UiBuilder.addWithTopMargin(content, header, 18); }
        for (JSONObject room : tables) {
            String code = room.optString("code"); ActionTask action = new ActionTask(this, 23, code);
            LinearLayout item = new LinearLayout(activity); item.setGravity(Gravity.CENTER_VERTICAL); item.setMinimumHeight(UiBuilder.dp(activity, 106)); item.setPadding(UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12), UiBuilder.dp(activity, 12));
            // League rooms get a different gradient and border from club rooms.
            boolean leagueRoom = !room.isNull("leagueID"), point = room.optBoolean("pointMode"), waiting = "waiting".equals(room.optString("phase")), plus = "plus".equals(room.optString("passMode")); item.setBackground(UiBuilder.gradientBackground(activity, -1554, leagueRoom ? -926020 : -923688, 14, leagueRoom ? -4619725 : -2767187)); item.setElevation(UiBuilder.dp(activity, 2));
            item.addView(new DrawableIconView(activity, room), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 129), UiBuilder.dp(activity, 75)));
            LinearLayout details = UiBuilder.makeVerticalLayout(activity, 0); LinearLayout.LayoutParams detailsLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1); detailsLayout.leftMargin = UiBuilder.dp(activity, 13);
            TextView status = UiBuilder.makeTextView(activity, "● " + (leagueRoom ? "LIGA · " : "") + (waiting ? "AGUARDANDO" : "EM JOGO"), 9, true); status.setTextColor(waiting ? -14193605 : -7712727); details.addView(status);
            TextView name = UiBuilder.makeTextView(activity, room.optString("name"), 16, true); name.setMaxLines(2); UiBuilder.addWithTopMargin(details, name, 6);
            // For example, a non-point room with passMode "plus", no rakePercent and 2 seats reads
            // "Passe+ · taxa 5% · 2/4".
            TextView meta = UiBuilder.makeTextView(activity, (point ? "Pontos" : plus ? "Passe+" : "Passe") + " · taxa " + room.optInt("rakePercent", 5) + "%" + (room.optBoolean("proximityRestricted") ? " · protegida" : "") + " · " + room.optInt("seats") + "/4", 11, false); meta.setTextColor(-10135221); UiBuilder.addWithTopMargin(details, meta, 6); item.addView(details, detailsLayout);
            TextView arrow = UiBuilder.makeTextView(activity, "›", 20, true); arrow.setGravity(Gravity.CENTER); arrow.setBackground(UiBuilder.gradientBackground(activity, -6489, -1986232, 17, -1)); LinearLayout.LayoutParams arrowLayout = new LinearLayout.LayoutParams(UiBuilder.dp(activity, 34), UiBuilder.dp(activity, 34)); arrowLayout.leftMargin = UiBuilder.dp(activity, 6); item.addView(arrow, arrowLayout);
            // The spoken amount is pointEntry for point rooms and stake for the others.
            UiBuilder.makeAccessibleButton(item, room.optString("name") + ", " + (point ? "Pontos" : plus ? "Passe+" : "Passe") + ", " + room.optInt("seats") + " de 4 jogadores, " + (waiting ? "aguardando" : "em jogo") + ", " + UiBuilder.formatAmount(room.optLong(point ? "pointEntry" : "stake")) + " energia. Abrir mesa", action);
            UiBuilder.addWithTopMargin(content, item, 9);
            // Long press is offered only to the owner and only on rooms of this club. hostClubID
            // is consulted only when the room has no "clubID" key.
            if (isOwner() && clubId.equals(room.optString("clubID", room.optString("hostClubID")))) item.setOnLongClickListener(new TableLongClickListener(this, room, 2));
        } if (tables.isEmpty() && tournamentCount == 0) { LinearLayout empty = UiBuilder.makeVerticalLayout(activity, 20); empty.setGravity(Gravity.CENTER); empty.addView(new NavTabView(activity, "clubs", false), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 50), UiBuilder.dp(activity, 50))); TextView label = UiBuilder.makeTextView(activity, filter == 3 ? "Nenhuma mesa de pontos criada" : "Nenhuma mesa neste filtro", 14, false); label.setGravity(Gravity.CENTER); UiBuilder.addWithTopMargin(empty, label, 14); UiBuilder.addWithTopMargin(content, empty, 22); }
    }

    public final void showClubEditor() {
        TournamentDialog editor = new TournamentDialog(activity, api, club, new ClubActionRunnable2(this, 7), new ChoiceConsumer(this, 0));
        // selectedId is set before reloadTournaments runs, so the reload sees that value.
        editor.selectedId = "";
        editor.reloadTournaments();
    }

    /**
     * Rebuilds the bottom selection bar from the current selection. The avatar and the
     * single-player ID appear only for the first selected member.
     */
    public final void renderSelection() {
        if (selectionBar == null) return;
        selectionBar.removeAllViews();
        ArrayList<JSONObject> selected = selectedMembers();
        JSONObject first = selected.isEmpty() ? null : selected.get(0);
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (first != null) row.addView(new PlayerAvatarView(activity, first, 0), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 30), UiBuilder.dp(activity, 30)));
        LinearLayout column = UiBuilder.makeVerticalLayout(activity, 0);
        column.setPadding(UiBuilder.dp(activity, 9), 0, 0, 0);
        // The singular title is used for both zero and one selected members. For example, three
        // selections give "3 JOGADORES SELECIONADOS".
        TextView title = UiBuilder.makeTextView(activity, selected.size() > 1 ? selected.size() + " JOGADORES SELECIONADOS" : "JOGADOR SELECIONADO", 8, true);
        title.setTextColor(-10135221);
        column.addView(title);
        ArrayList<String> names = new ArrayList<>();
        for (JSONObject member : selected) names.add(member.optString("name"));
        // All selected names are joined on one line and cut with an ellipsis at the end.
        TextView namesView = UiBuilder.makeTextView(activity, first == null ? "Selecione um membro na lista" : String.join(", ", names), 13, true);
        namesView.setSingleLine();
        namesView.setEllipsize(TextUtils.TruncateAt.END);
        column.addView(namesView);
        row.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (selected.size() == 1) row.addView(UiBuilder.makeTextView(activity, "ID " + first.optString("playerID"), 10, false));
        UiBuilder.addWithTopMargin(selectionBar, row, 0);
        LinearLayout buttons = new LinearLayout(activity);
        // Reclaim is offered only to owners. It is enabled only with a selection and no action
        // pending.
        if (isOwner()) {
            View reclaim = UiBuilder.makeButton(activity, "↓ Recolher", false);
            reclaim.setEnabled(first != null && !pending);
            reclaim.setAlpha(reclaim.isEnabled() ? 1.0F : 0.45F);
            reclaim.setOnClickListener(new SelectionClickListener2(this, 0));
            LinearLayout.LayoutParams reclaimLayout = new LinearLayout.LayoutParams(0, UiBuilder.dp(activity, 44), 1);
            reclaimLayout.rightMargin = UiBuilder.dp(activity, 10);
            buttons.addView(reclaim, reclaimLayout);
        }
        View send = UiBuilder.makeButton(activity, "Enviar energia →", true);
        // Sending also requires canManage. Disabled buttons are dimmed to 45% alpha so their state
        // is visible.
        send.setEnabled(first != null && !pending && canManage());
        send.setAlpha(send.isEnabled() ? 1.0F : 0.45F);
        send.setOnClickListener(new SelectionClickListener2(this, 1));
        buttons.addView(send, new LinearLayout.LayoutParams(0, UiBuilder.dp(activity, 44), 1));
        UiBuilder.addWithTopMargin(selectionBar, buttons, 10);
    }
}
