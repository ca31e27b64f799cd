/*
 * Handles the reply to a network request: the caller supplies the callback's context as four
 * untyped slots and a kind number, and onEvent casts those slots according to that kind. Kinds 2
 * to 5 serve a profile save, a code resend, a chat block or report, and the club notifications
 * list. Any other kind is treated as an economy request. Each branch first checks the error
 * string: non-null means failure, and a dialog or inline message is shown; null means success, and
 * the response JSON is applied.
 */
package app.credential;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.galronor.app.MainActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.club.AccountScreen;
import app.club.ActionClickListener2;
import app.club.ChatDialogController;
import app.club.ClickDispatcher;
import app.club.ClubScreen;
import app.club.EventListener;
import app.club.SameAuthorPredicate;
import app.club.EconomyScreen;
import app.club.UiBuilder;

/**
 * The four untyped fields are read according to kind in onEvent.
 */
public final class ResponseHandler implements EventListener {
    /**
     * The runtime type of each slot depends on kind, and a mismatched combination fails with
     * ClassCastException inside onEvent rather than at construction.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    /**
     * Selects the branch in onEvent; values 2 to 5 are specific, and every other value, 0 and 1
     * included, falls to the default economy branch.
     */
    public final int kind;

    public ResponseHandler(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Success is signalled by a null error, not by the response; only the default branch checks
     * response for null before reading it.
     */
    @Override
    public void onEvent(String error, JSONObject response) {
        switch (this.kind) {
            case 2:
                AccountScreen accountScreen = (AccountScreen) this.first;
                Button saveButton = (Button) this.second;
                Switch hapticsSwitch = (Switch) this.third;
                Dialog dialog = (Dialog) this.fourth;
                // The save button is re-enabled before the outcome is known, so it is usable again
                // after both failure and success.
                saveButton.setEnabled(true);
                if (error != null) {
                    UiBuilder.showMessageDialog(accountScreen.activity, "Perfil", error, "Entendi", null, null, null);
                } else {
                    // The haptics preference is stored only after the server accepts the save, so
                    // a failed request leaves the local setting unchanged.
                    accountScreen.soundManager.prefs.edit().putBoolean("haptics", hapticsSwitch.isChecked()).apply();
                    dialog.dismiss();
                    accountScreen.router.activity.loadProfile();
                }
                return;
            case 3:
                Button resendButton = (Button) this.first;
                MainActivity mainActivity = (MainActivity) this.second;
                // A one-element array acts as a mutable slot shared with the caller; the resend
                // replaces its contents, so later code reading index 0 sees the newest response.
                JSONObject[] lastResponse = (JSONObject[]) this.third;
                EditText codeInput = (EditText) this.fourth;
                resendButton.setEnabled(true);
                if (error != null) {
                    UiBuilder.showMessageDialog(mainActivity, "Reenviar código", error, "Entendi", null, null, null);
                } else {
                    lastResponse[0] = response;
                    codeInput.setText("");
                    UiBuilder.showMessageDialog(mainActivity, "Código enviado", "Confira seu e-mail. O código anterior deixou de valer.", "Entendi", null, null, null);
                }
                return;
            case 4:
                ChatDialogController chatDialogController = (ChatDialogController) this.first;
                Dialog reportDialog = (Dialog) this.second;
                String reportReason = (String) this.third;
                JSONObject message = (JSONObject) this.fourth;
                LinkedHashMap<String, JSONObject> messages = chatDialogController.messagesById;
                Activity activity = chatDialogController.activity;
                // If the chat was closed while the request was in flight, the reply is dropped and
                // no dialog appears.
                if (chatDialogController.isChatOpen()) {
                    if (error != null) {
                        UiBuilder.showInfoDialog(activity, "Segurança", error);
                    } else {
                        reportDialog.dismiss();
                        // Without a reason the author is blocked; with one the message is reported.
                        if (reportReason == null) {
                            chatDialogController.pendingIds.add(message.optString("by"));
                            // Every remaining message whose author matches the blocked message is
                            // removed from the map in one pass, not just the message that was
                            // reported.
                            messages.values().removeIf(new SameAuthorPredicate(message));
                        } else {
                            chatDialogController.reportedIds.add(message.optString("id"));
                            messages.remove(message.optString("id"));
                        }
                        // The list is redrawn from the already-filtered map first, and a fresh
                        // load is then requested.
                        chatDialogController.renderMessages();
                        chatDialogController.loadMessages(null);
                        UiBuilder.showInfoDialog(activity, "Confirmado", reportReason == null ? "Jogador bloqueado." : "Denúncia enviada para análise.");
                    }
                }
                return;
            case 5:
                ClubScreen clubScreen = (ClubScreen) this.first;
                Dialog notificationsDialog = (Dialog) this.second;
                LinearLayout container = (LinearLayout) this.third;
                Runnable[] runnables = (Runnable[]) this.fourth;
                MainActivity clubActivity = clubScreen.activity;
                // The reply is ignored when the notifications dialog is gone or the screen is
                // closed, so views are never added to a dismissed layout.
                if (notificationsDialog.isShowing() && !clubScreen.closed) {
                    // Any loading placeholder is cleared first, so the container holds either the
                    // error block or the list, never both.
                    container.removeAllViews();
                    if (error != null) {
                        UiBuilder.addWithTopMargin(container, UiBuilder.makeTextView(clubActivity, error, 14, false), 12);
                        View retryButton = UiBuilder.makeButton(clubActivity, "Tentar novamente", false);
                        UiBuilder.addWithTopMargin(container, retryButton, 16);
                        // The retry button passes the caller's runnables array to ClickDispatcher
                        // with index 0.
                        retryButton.setOnClickListener(new ClickDispatcher(0, runnables));
                    } else {
                        UiBuilder.addWithTopMargin(container, UiBuilder.buildGuideHeader(clubActivity, "CENTRAL DO CLUBE", "Notificações", "Convites, pedidos e eventos recentes"), 0);
                        clubScreen.addMenuRow(container, response.optInt("unread") + " não lidas", "", null);
                        View markReadButton = UiBuilder.makeButton(clubActivity, "Marcar como lidas", true);
                        // With an unread count of 0, the button is shown but disabled; for
                        // example, unread 3 gives the row "3 não lidas" and an enabled button.
                        markReadButton.setEnabled(response.optInt("unread") > 0);
                        UiBuilder.addWithTopMargin(container, markReadButton, 8);
                        markReadButton.setOnClickListener(new ActionClickListener2(3, clubScreen, markReadButton, runnables, false));
                        JSONArray items = response.optJSONArray("items");
                        // A missing items array and an empty one both show the single "Tudo em
                        // dia" row.
                        if (items == null || items.length() == 0) {
                            clubScreen.addMenuRow(container, "Tudo em dia", "Nenhum evento recente no clube.", null);
                        } else {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.optJSONObject(i);
                                if (item != null) {
                                    // The "at" value is read as epoch milliseconds and shown as a
                                    // short date and time in pt-BR after the item text. Items that
                                    // are not objects are skipped.
                                    UiBuilder.addWithTopMargin(container, UiBuilder.buildActionRow(clubActivity, item.optString("title"), item.optString("text") + "\n" + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, new Locale("pt", "BR")).format(new Date(item.optLong("at"))), null), 10);
                                }
                            }
                        }
                    }
                }
                return;
            default:
                EconomyScreen economy = (EconomyScreen) this.first;
                String path = (String) this.second;
                JSONObject payload = (JSONObject) this.third;
                String pendingNotice = (String) this.fourth;
                // The busy flag is cleared on both outcomes, so a new request can start.
                economy.busy = false;
                if (error != null) {
                    economy.refreshing = false;
                    if (economy.needsReload) {
                        UiBuilder.showInfoDialog(economy.activity, "Loja e bônus", error);
                    }
                } else {
                    // The redeemed card is remembered only for the VIP redeem path, when the
                    // server did not flag it as alreadyRedeemed and echoes the same cardID that
                    // was sent. For example, sending card "A" and receiving "A" stores "A";
                    // receiving "B" stores nothing.
                    if ("/shop/vip/redeem".equals(path) && response != null && !response.optBoolean("alreadyRedeemed") && payload.optString("cardID").equals(response.optString("cardID"))) {
                        economy.pendingCardId = payload.optString("cardID");
                    }
                    economy.refreshScreen.run();
                    // The notice replaces the current one only when the caller passed a message
                    // and a reload is due.
                    if (pendingNotice != null && economy.needsReload) {
                        economy.notice = pendingNotice;
                    }
                }
                // The reload runs after either outcome whenever needsReload is set.
                if (economy.needsReload) {
                    economy.reloadEconomy();
                }
                return;
        }
    }
}
