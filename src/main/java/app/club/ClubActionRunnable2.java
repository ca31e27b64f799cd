/*
 * Runs one club-screen operation chosen by an integer action code. The operation can build and
 * show a UiBuilder dialog, start an API fetch or post, switch the screen's tab, open chat, or
 * launch an invite share chooser. Every branch reads its context from the ClubScreen given at
 * construction: activity, API client, club JSON, club id and navigator. Several branches create
 * further ClubActionRunnable2 instances with other codes as follow-ups. Code 7 reloads the lobby
 * after league or cover work. Codes 19–21 sit behind the wallet menu. Codes 25 then 27 archive the
 * club and then leave it.
 */
package app.club;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.galronor.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dispatch.ClubSession;
import app.navigation.ActivityHolder;
import app.dispatch.ActionTask;
import app.dispatch.ReplyDispatcher;

/**
 * Each instance is immutable and runs the same branch every time run() is called, so one instance
 * can be stored as a menu-row, dialog-button or post-completion action and fired more than once.
 */
public final class ClubActionRunnable2 implements Runnable {
    /**
     * Codes 0 through 28 have explicit cases; any other value, negative ones included, reaches the
     * default branch and shares an invite.
     */
    public final int action;
    public final ClubScreen screen;

    public ClubActionRunnable2(ClubScreen screen, int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void run() {
        // Declared before the switch because every case shares one scope; only case 1 ever sets
        // it, and only when the club has a non-empty leagueID.
        boolean inLeague = false;
        switch (this.action) {
            case 0:
                ClubScreen clubScreen = this.screen;
                // The LeagueScreen is handed a code-7 runnable, so whenever it runs that callback
                // the club screen's lobby is reloaded.
                new LeagueScreen(clubScreen.activity, clubScreen.api, clubScreen.club, new ClubActionRunnable2(clubScreen, 7)).loadLeagues();
                return;
            case 1:
                ClubScreen clubScreen2 = this.screen;
                // With filter 1 this action shows the tournaments dialog instead of creating a table.
                if (clubScreen2.filter == 1) {
                    clubScreen2.showClubEditor();
                    return;
                }
                MainActivity mainActivity = clubScreen2.activity;
                LinearLayout form = UiBuilder.makeVerticalLayout(mainActivity, 18);
                EditText nameInput = clubScreen2.createInput("Nome da mesa", false);
                // isNull is true both for a missing key and for a JSON null, so all three cases
                // "no key", null and "" leave inLeague false.
                if (!clubScreen2.club.isNull("leagueID") && !clubScreen2.club.optString("leagueID").isEmpty()) {
                    inLeague = true;
                }
                // League tables show a notice instead of the name field. nameInput is still
                // created and passed to the click listener, which also receives inLeague to tell
                // the two forms apart.
                if (inLeague) {
                    UiBuilder.addWithTopMargin(form, UiBuilder.makeTextView(mainActivity, "Uma cidade do Amazonas será atribuída automaticamente.", 14, false), 0);
                } else {
                    UiBuilder.addWithTopMargin(form, nameInput, 0);
                }
                Spinner modeSpinner = clubScreen2.createSpinner(new String[]{"Passe", "Passe+", "Pontos"});
                int currentFilter = clubScreen2.filter;
                // Preselects the mode from the screen filter: filter 3 gives index 2, filter 4
                // gives index 1, and every other filter gives index 0. Filter 1 never gets here
                // because it returned above.
                modeSpinner.setSelection(currentFilter == 3 ? 2 : currentFilter == 4 ? 1 : 0);
                UiBuilder.addWithTopMargin(form, modeSpinner, 14);
                EditText energyInput = clubScreen2.createInput("Energia por passe (acima de 0 até 10)", true);
                // Prefilled with 2 so the form can be submitted without typing an energy value.
                energyInput.setText("2");
                UiBuilder.addWithTopMargin(form, energyInput, 14);
                Spinner valueSpinner = clubScreen2.createSpinner(new String[]{"2", "4", "5", "10", "20", "25", "30", "50", "100", "200", "300", "500"});
                UiBuilder.addWithTopMargin(form, valueSpinner, 14);
                // The value spinner starts hidden, and the listener receives both controls as the
                // mode changes.
                valueSpinner.setVisibility(View.GONE);
                modeSpinner.setOnItemSelectedListener(new VisibilityItemSelectedListener(energyInput, valueSpinner));
                UiBuilder.addWithTopMargin(form, UiBuilder.makeTextView(mainActivity, "Taxa opcional da mesa", 13, true), 18);
                Spinner feeSpinner = clubScreen2.createSpinner(new String[]{"0%", "5%", "10%", "15%"});
                // Index 1 preselects the 5% entry of the fee list.
                feeSpinner.setSelection(1);
                UiBuilder.addWithTopMargin(form, feeSpinner, 8);
                Switch renewSwitch = new Switch(mainActivity);
                renewSwitch.setText("Renovar automaticamente a cada 24 horas");
                renewSwitch.setTextColor(-13228774);
                UiBuilder.addWithTopMargin(form, renewSwitch, 18);
                UiBuilder.addWithTopMargin(form, UiBuilder.makeTextView(mainActivity, "Cada renovação usa 1 diamante da carteira do criador. Sem saldo, a mesa encerra após a partida.", 12, false), 8);
                Switch blockNearbySwitch = new Switch(mainActivity);
                blockNearbySwitch.setText("Bloquear jogadores próximos");
                blockNearbySwitch.setTextColor(-13228774);
                UiBuilder.addWithTopMargin(form, blockNearbySwitch, 18);
                UiBuilder.addWithTopMargin(form, UiBuilder.makeTextView(mainActivity, "Mesa protegida: mesma rede ou distância de até 50 metros impede dois jogadores. Localização exigida na entrada; fila expira após 5 minutos sem nova verificação.", 12, false), 8);
                // optInt returns 0 for a missing key, so a club without nextRoomCost gets the
                // free-first-table note as well. The chosen text is also handed to the click
                // listener.
                String costNote = clubScreen2.club.optInt("nextRoomCost") == 0 ? "Primeira mesa grátis por 24 horas. Renovação: 1 diamante do criador por 24 horas." : "Nova mesa: 1 diamante do criador por 24 horas.";
                UiBuilder.addWithTopMargin(form, UiBuilder.makeTextView(mainActivity, costNote, 14, true), 18);
                Button createButton = UiBuilder.makeButton(mainActivity, "Criar mesa", true);
                UiBuilder.addWithTopMargin(form, createButton, 20);
                // The dialog must exist before the listener is built, because the listener takes
                // the Dialog along with every input control, inLeague and costNote.
                Dialog createDialog = UiBuilder.showContentDialog(mainActivity, "Criar mesa", form, true);
                createButton.setOnClickListener(new TableCreateClickListener(clubScreen2, modeSpinner, valueSpinner, energyInput, nameInput, inLeague, feeSpinner, blockNearbySwitch, renewSwitch, costNote, createDialog));
                return;
            case 2:
                // Uses the same amount dialog as codes 19 and 20, with the agent-return endpoint
                // and flags true, false.
                this.screen.showAmountDialog("Devolver energia de agente", "/clubs/agents/return", null, true, false);
                return;
            case 3:
                ClubScreen clubScreen4 = this.screen;
                ActivityHolder activityHolder = clubScreen4.navigator;
                MainActivity activity = activityHolder.activity;
                // Chat is opened with the navigator's activity and that activity's API client, not
                // the screen's own fields; codes 12 and 26 make the same call.
                ChatDialogController.open(activity, activity.api, clubScreen4.clubId, false);
                return;
            case 4:
                ClubScreen clubScreen5 = this.screen;
                // Fetches moderation data for this club; the reply goes through a ReplyDispatcher
                // tagged 17 to a ClubSession built for the same activity, API client and club id.
                clubScreen5.api.fetch("/moderation?clubID=" + clubScreen5.clubId, new ReplyDispatcher(17, new ClubSession(clubScreen5.activity, clubScreen5.api, clubScreen5.clubId, 10)));
                return;
            case 5:
                this.screen.showRenameDialog();
                return;
            case 6:
                ClubScreen clubScreen6 = this.screen;
                // Before a new uploader replaces it, the previous one is marked closed, its executor
                // is shut down and its image bytes are dropped. This stops work from an earlier
                // cover dialog.
                PhotoUploader oldUploader = clubScreen6.photoUploader;
                if (oldUploader != null) {
                    oldUploader.closed = true;
                    oldUploader.executor.shutdownNow();
                    oldUploader.imageBytes = null;
                }
                // The new uploader receives a code-7 follow-up. It is stored on the screen so that
                // the next run of this case can close it.
                PhotoUploader uploader = new PhotoUploader(clubScreen6.activity, clubScreen6.api, clubScreen6.club, new ClubActionRunnable2(clubScreen6, 7));
                clubScreen6.photoUploader = uploader;
                Activity coverActivity = uploader.activity;
                JSONObject club = uploader.club;
                JSONObject coverInfo = club.optJSONObject("cover");
                if (coverInfo != null) {
                    // The uploader's style changes only when a cover object exists; a cover with
                    // no style key yields "imperial".
                    uploader.coverStyle = coverInfo.optString("style", "imperial");
                }
                LinearLayout coverForm = UiBuilder.makeVerticalLayout(coverActivity, 18);
                UiBuilder.addWithTopMargin(coverForm, UiBuilder.buildGuideHeader(coverActivity, "IDENTIDADE DO CLUBE", "Capa de " + club.optString("name"), "Escolha uma arte ou foto para representar o clube."), 0);
                ClubCoverView coverView = new ClubCoverView(coverActivity, club, uploader.api);
                uploader.coverView = coverView;
                coverForm.addView(coverView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(coverActivity, 290.0f)));
                JSONObject appearance = club.optJSONObject("appearance");
                // Index-aligned with the six labels in the adapter below: position 2 is shown as
                // the third label and maps back to "obsidian".
                String[] finishIds = {"gold", "platinum", "obsidian", "sapphire", "emerald", "flamengo"};
                Spinner finishSpinner = new Spinner(coverActivity);
                Spinner accentSpinner = new Spinner(coverActivity);
                finishSpinner.setAdapter(new ArrayAdapter(coverActivity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Dourado", "Platina", "Ônix", "Azul Safira", "Verde Esmeralda", "Rubro-negro"}));
                // Missing appearance or a missing finish key both fall back to "gold", which is
                // position 0.
                String finish = appearance == null ? "gold" : appearance.optString("finish", "gold");
                int finishIndex = 0;
                // Linear search for the saved id; an unknown id makes no selection, so the spinner
                // keeps position 0.
                while (finishIndex < 6) {
                    if (finishIds[finishIndex].equals(finish)) {
                        finishSpinner.setSelection(finishIndex);
                    }
                    finishIndex++;
                }
                // Index-aligned with the accent labels, which are read from the separate accentID
                // key.
                String[] accentIds = {"gold", "sapphire", "emerald", "violet", "ruby", "ice"};
                accentSpinner.setAdapter(new ArrayAdapter(coverActivity, android.R.layout.simple_spinner_dropdown_item, new String[]{"Dourado", "Azul Safira", "Verde Esmeralda", "Violeta", "Rubi", "Branco Gelo"}));
                String accent = appearance == null ? "gold" : appearance.optString("accentID", "gold");
                // Same lookup for the accent; for example, "ruby" matches index 4 and selects the
                // fifth label.
                for (int accentIndex = 0; accentIndex < 6; accentIndex++) {
                    if (accentIds[accentIndex].equals(accent)) {
                        accentSpinner.setSelection(accentIndex);
                    }
                }
                // True only when an appearance object exists and its shared flag is true.
                boolean sharedLight = appearance != null && appearance.optBoolean("shared");
                boolean canEditLeagueLight = club.optBoolean("canEditLeagueLight");
                UiBuilder.addWithTopMargin(coverForm, UiBuilder.makeTextView(coverActivity, "CASA NO CARROSSEL", 14, true), 18);
                UiBuilder.addWithTopMargin(coverForm, UiBuilder.makeTextView(coverActivity, "Acabamento da casa", 12, false), 10);
                coverForm.addView(finishSpinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // If the light is shared by the league and this club may not edit it, only the
                // league colour is shown as text. accentSpinner is still handed to the save listener.
                if (sharedLight && !canEditLeagueLight) {
                    UiBuilder.addWithTopMargin(coverForm, UiBuilder.makeTextView(coverActivity, "Iluminação da liga: " + appearance.optString("accentName") + ". O fundador escolhe a cor comum.", 12, false), 10);
                } else {
                    UiBuilder.addWithTopMargin(coverForm, UiBuilder.makeTextView(coverActivity, sharedLight ? "Cor de toda a liga" : "Iluminação da casa", 12, false), 10);
                    coverForm.addView(accentSpinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                try {
                    // Converting to a string and parsing it back gives the preview its own copy,
                    // so preview changes do not touch uploader.club. If parsing fails, the
                    // original object is used.
                    club = new JSONObject(club.toString());
                } catch (Exception unused) {
                }
                // Gets the copied club object, so the preview card and uploader.club are separate
                // objects unless the copy failed.
                CardBadgeView cardBadgeView = new CardBadgeView(coverActivity, club);
                coverForm.addView(cardBadgeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(coverActivity, 250.0f)));
                // One listener instance serves both spinners and holds the finish ids and the
                // preview card along with them.
                SpinnerSelectionListener spinnerSelectionListener = new SpinnerSelectionListener(finishIds, finishSpinner, accentSpinner, cardBadgeView);
                finishSpinner.setOnItemSelectedListener(spinnerSelectionListener);
                accentSpinner.setOnItemSelectedListener(spinnerSelectionListener);
                Button saveLookButton = UiBuilder.makeButton(coverActivity, "Salvar casa e iluminação", true);
                UiBuilder.addWithTopMargin(coverForm, saveLookButton, 14);
                // The save listener receives both id arrays, both spinners and the two light
                // flags, so it can map positions back to ids and know whether the accent was
                // editable.
                saveLookButton.setOnClickListener(new ClubSettingsClickListener(uploader, finishIds, finishSpinner, sharedLight, accentIds, accentSpinner, canEditLeagueLight, saveLookButton));
                String[] artStyles = {"manaus", "imperial", "monogram"};
                String[] artNames = {"Amazônia", "Imperial", "Monograma"};
                // artStyle is a fresh local on each pass, so every row's ActionTask (tag 26) keeps
                // its own style; row 0 carries "manaus".
                for (int artIndex = 0; artIndex < 3; artIndex++) {
                    String artStyle = artStyles[artIndex];
                    UiBuilder.addWithTopMargin(coverForm, UiBuilder.buildActionRow(coverActivity, artNames[artIndex], "Selecionar arte", new ActionTask(uploader, 26, artStyle)), 10);
                }
                Button photoButton = UiBuilder.makeButton(coverActivity, "Escolher foto", false);
                UiBuilder.addWithTopMargin(coverForm, photoButton, 18);
                // The same listener class serves two buttons: mode 0 is attached to the photo
                // picker here and mode 1 to the save button below.
                photoButton.setOnClickListener(new CoverPhotoClickListener(uploader, 0));
                UiBuilder.addWithTopMargin(coverForm, UiBuilder.makeTextView(coverActivity, "Fotos são enviadas para análise antes de aparecerem no clube. A imagem é redimensionada e enviada sem metadados da câmera.", 13, false), 14);
                Button saveCoverButton = UiBuilder.makeButton(coverActivity, "Salvar capa", true);
                // The save button is stored on the uploader, and its listener is attached through
                // that field.
                uploader.uploadButton = saveCoverButton;
                UiBuilder.addWithTopMargin(coverForm, saveCoverButton, 18);
                uploader.uploadButton.setOnClickListener(new CoverPhotoClickListener(uploader, 1));
                Dialog coverDialog = UiBuilder.showContentDialog(coverActivity, "Capa do clube", coverForm, true);
                uploader.coverDialog = coverDialog;
                // Dismissing the dialog runs DismissCleanupListener mode 1 on this uploader.
                coverDialog.setOnDismissListener(new DismissCleanupListener(1, uploader));
                return;
            case 7:
                this.screen.loadLobby();
                return;
            case 8:
                ClubScreen clubScreen7 = this.screen;
                JSONObject level = clubScreen7.club.optJSONObject("level");
                MainActivity mainActivity2 = clubScreen7.activity;
                LinearLayout levelList = UiBuilder.makeVerticalLayout(mainActivity2, 18);
                // With no level object in the club JSON, no dialog is shown.
                if (level != null) {
                    clubScreen7.addMenuRow(levelList, "Nível " + level.optInt("level"), level.optInt("members") + " membros · " + level.optInt("managers") + " gestores", null);
                    JSONArray tiers = level.optJSONArray("tiers");
                    if (tiers != null) {
                        for (int tierIndex = 0; tierIndex < tiers.length(); tierIndex++) {
                            JSONObject tier = tiers.optJSONObject(tierIndex);
                            // Entries that are not JSON objects are skipped; each valid tier row
                            // carries a ClubActionTask bound to that tier.
                            if (tier != null) {
                                clubScreen7.addMenuRow(levelList, "Nível " + tier.optInt("level"), tier.optInt("cost") + " diamantes por 30 dias · requer " + tier.optInt("members") + " membros e " + tier.optInt("managers") + " gestores", new ClubActionTask(clubScreen7, tier, 7));
                            }
                        }
                    }
                    UiBuilder.showContentDialog(mainActivity2, "Nível do clube", levelList, true);
                    return;
                }
                return;
            case 9:
                ClubScreen clubScreen8 = this.screen;
                // The confirm button runs code 25, which posts the archive request with code 27 as
                // its follow-up, so the navigator leaves the club after the post.
                UiBuilder.showMessageDialog(clubScreen8.activity, "Arquivar clube?", "As mesas precisam estar vazias. O histórico será preservado e o clube poderá ser reativado.", "Arquivar", new ClubActionRunnable2(clubScreen8, 25), "Cancelar", null);
                return;
            case 10:
                ClubScreen clubScreen9 = this.screen;
                // ClubPanelCallback mode 2 handles the activity reply; the members fetch uses mode
                // 1 and the agents fetch uses mode 0.
                clubScreen9.api.fetch("/club-activity?clubID=" + clubScreen9.clubId, new ClubPanelCallback(clubScreen9, 2));
                return;
            case 11:
                this.screen.loadTransfers(null);
                return;
            case 12:
                ClubScreen clubScreen10 = this.screen;
                ActivityHolder activityHolder2 = clubScreen10.navigator;
                MainActivity activity2 = activityHolder2.activity;
                ChatDialogController.open(activity2, activity2.api, clubScreen10.clubId, false);
                return;
            case 13:
                ClubScreen clubScreen11 = this.screen;
                MainActivity mainActivity3 = clubScreen11.activity;
                LinearLayout walletMenu = UiBuilder.makeVerticalLayout(mainActivity3, 18);
                clubScreen11.addMenuRow(walletMenu, "Minha energia", UiBuilder.formatAmount(clubScreen11.club.optLong("balance")), null);
                clubScreen11.addMenuRow(walletMenu, "Devolver à reserva", "Taxa de 5% sobre a energia devolvida", new ClubActionRunnable2(clubScreen11, 19));
                // The agent row appears only when assignedAgentID is present and not JSON null.
                if (!clubScreen11.club.isNull("assignedAgentID")) {
                    clubScreen11.addMenuRow(walletMenu, "Devolver ao meu agente", clubScreen11.club.optString("assignedAgentName"), new ClubActionRunnable2(clubScreen11, 20));
                }
                clubScreen11.addMenuRow(walletMenu, "Histórico", "Minha movimentação", new ClubActionRunnable2(clubScreen11, 21));
                UiBuilder.showContentDialog(mainActivity3, "Carteira do clube", walletMenu, true);
                return;
            case 14:
                ClubScreen clubScreen12 = this.screen;
                MainActivity mainActivity4 = clubScreen12.activity;
                LinearLayout optionsMenu = UiBuilder.makeVerticalLayout(mainActivity4, 18);
                // The dialog is shown first and its layout filled afterwards. One ValueConsumer
                // holding the dialog is shared by every row, each tagged 0 to 7 with its
                // DeferredRequest index.
                Dialog optionsDialog = UiBuilder.showContentDialog(mainActivity4, "Opções do clube", optionsMenu, true);
                ValueConsumer dismissThenRun = new ValueConsumer(3, optionsDialog);
                clubScreen12.addMenuRow(optionsMenu, "Atualizar clube", "", new DeferredRequest(clubScreen12, dismissThenRun, 0));
                clubScreen12.addMenuRow(optionsMenu, "Liga e mesas compartilhadas", "", new DeferredRequest(clubScreen12, dismissThenRun, 1));
                clubScreen12.addMenuRow(optionsMenu, "Jackpot do clube", "", new DeferredRequest(clubScreen12, dismissThenRun, 2));
                clubScreen12.addMenuRow(optionsMenu, "Minha movimentação", "Carteira e devolução de energia", new DeferredRequest(clubScreen12, dismissThenRun, 3));
                // Index 4 is added only for agents, and indexes 5 and 6 only for owners, so the
                // visible row count ranges from five to eight.
                if (clubScreen12.club.optBoolean("isAgent")) {
                    clubScreen12.addMenuRow(optionsMenu, "Carteira do agente", "", new DeferredRequest(clubScreen12, dismissThenRun, 4));
                }
                if (clubScreen12.isOwner()) {
                    clubScreen12.addMenuRow(optionsMenu, "Alterar nome do clube", "", new DeferredRequest(clubScreen12, dismissThenRun, 5));
                    clubScreen12.addMenuRow(optionsMenu, "Personalizar capa", "", new DeferredRequest(clubScreen12, dismissThenRun, 6));
                }
                clubScreen12.addMenuRow(optionsMenu, "Compartilhar convite", "", new DeferredRequest(clubScreen12, dismissThenRun, 7));
                return;
            case 15:
                ClubScreen clubScreen13 = this.screen;
                MainActivity mainActivity5 = clubScreen13.activity;
                LinearLayout notificationList = UiBuilder.makeVerticalLayout(mainActivity5, 18);
                UiBuilder.addWithTopMargin(notificationList, UiBuilder.makeTextView(mainActivity5, "Carregando notificações…", 14, false), 12);
                Dialog notificationsDialog = UiBuilder.showContentDialog(mainActivity5, "Notificações do clube", notificationList, true);
                // The runnable keeps a reference to itself so it can reload the list.
                Runnable[] selfRef = new Runnable[1];
                ActionRunnable loadNotifications = new ActionRunnable(clubScreen13, notificationsDialog, notificationList, selfRef, 3);
                selfRef[0] = loadNotifications;
                // The first load runs immediately. Later reloads go through selfRef[0].
                loadNotifications.run();
                return;
            case 16:
                ClubScreen clubScreen14 = this.screen;
                new LeagueScreen(clubScreen14.activity, clubScreen14.api, clubScreen14.club, new ClubActionRunnable2(clubScreen14, 7)).loadLeagues();
                return;
            case 17:
                this.screen.showClubEditor();
                return;
            case 18:
                ClubScreen clubScreen15 = this.screen;
                MainActivity mainActivity6 = clubScreen15.activity;
                LinearLayout filterForm = UiBuilder.makeVerticalLayout(mainActivity6, 18);
                Switch liveSwitch = new Switch(mainActivity6);
                liveSwitch.setText("Em jogo");
                liveSwitch.setTextColor(-13228774);
                // Both switches are set to the screen's current onlyLive and onlyOpen values
                // before their listeners are attached, so the initial setChecked calls do not fire
                // a toggle.
                liveSwitch.setChecked(clubScreen15.onlyLive);
                filterForm.addView(liveSwitch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(mainActivity6, 48.0f)));
                Switch openSwitch = new Switch(mainActivity6);
                openSwitch.setText("Com lugares");
                openSwitch.setTextColor(-13228774);
                openSwitch.setChecked(clubScreen15.onlyOpen);
                filterForm.addView(openSwitch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiBuilder.dp(mainActivity6, 48.0f)));
                UiBuilder.showContentDialog(mainActivity6, "Filtrar mesas", filterForm, true);
                // SettingsToggleListener mode 0 is bound to the live switch and mode 1 to the open
                // switch.
                liveSwitch.setOnCheckedChangeListener(new SettingsToggleListener(0, clubScreen15));
                openSwitch.setOnCheckedChangeListener(new SettingsToggleListener(1, clubScreen15));
                return;
            case 19:
                this.screen.showAmountDialog("Devolver energia", "/clubs/collect", null, true, false);
                return;
            case 20:
                this.screen.showAmountDialog("Devolver ao agente", "/clubs/agents/player-return", null, false, false);
                return;
            case 21:
                ClubScreen clubScreen18 = this.screen;
                // Needs clubsData to contain a user object. It passes the current user's id, while
                // code 11 passes null.
                clubScreen18.loadTransfers(clubScreen18.clubsData.optJSONObject("user").optString("id"));
                return;
            case 22:
                ClubScreen clubScreen19 = this.screen;
                // The tab index is set before loadMembers runs; code 24 likewise resets it to 0
                // before renderClub.
                clubScreen19.tab = 2;
                clubScreen19.loadMembers();
                return;
            case 23:
                ClubScreen clubScreen20 = this.screen;
                // Non-owners get no request and no feedback.
                if (clubScreen20.isOwner()) {
                    clubScreen20.api.fetch("/members?clubID=" + clubScreen20.clubId, new ClubPanelCallback(clubScreen20, 1));
                    return;
                }
                return;
            case 24:
                ClubScreen clubScreen21 = this.screen;
                clubScreen21.tab = 0;
                clubScreen21.renderClub();
                return;
            case 25:
                ClubScreen clubScreen22 = this.screen;
                // Posts clubBody() to the archive endpoint, with code 27 as the follow-up that
                // exits the club through the navigator.
                clubScreen22.postAction("/clubs/archive", clubScreen22.clubBody(), new ClubActionRunnable2(clubScreen22, 27));
                return;
            case 26:
                ClubScreen clubScreen23 = this.screen;
                ActivityHolder activityHolder3 = clubScreen23.navigator;
                MainActivity activity3 = activityHolder3.activity;
                ChatDialogController.open(activity3, activity3.api, clubScreen23.clubId, false);
                return;
            case 27:
                this.screen.navigator.exitClub();
                return;
            case 28:
                ClubScreen clubScreen24 = this.screen;
                clubScreen24.api.fetch("/clubs/agents?clubID=" + clubScreen24.clubId, new ClubPanelCallback(clubScreen24, 0));
                return;
            default:
                ClubScreen clubScreen25 = this.screen;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                // The club code appears twice in the message: once as a plain ID and once as the
                // invite link's query value.
                intent.putExtra("android.intent.extra.TEXT", "Entre no clube " + clubScreen25.club.optString("name") + " no Tabuleiro. ID: " + clubScreen25.club.optString("code") + ". https://tablegame.example/?clube=" + clubScreen25.club.optString("code"));
                // createChooser makes the system show the app picker with the given title.
                clubScreen25.activity.startActivity(Intent.createChooser(intent, "Convidar para o clube"));
                return;
        }
    }
}
