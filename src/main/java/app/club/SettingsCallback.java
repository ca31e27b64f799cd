/*
 * Handles two account replies. Kind 0 builds the account and security dialog: terms text, links,
 * blocked players with unblock rows, and account deletion confirmed by typing the player ID. Any
 * other kind builds the access protection dialog: email, confirmation and authenticator rows. On
 * error both paths show a message dialog instead. Action objects get a one-element Dialog array
 * that is filled only after the dialog is shown, so they read the dialog at tap time, not at
 * construction. The account object comes from the caller and is handed on to each action.
 */
package app.club;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galronor.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingsCallback implements EventListener {
    public final int kind;
    public final AccountScreen owner;
    /**
     * Profile supplied by the caller, separate from the reply data. It provides the player ID and
     * is passed to every action built here.
     */
    public final JSONObject account;

    public SettingsCallback(AccountScreen owner, JSONObject account, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.account = account;
    }

    @Override
    public final void onEvent(String error, JSONObject data) {
        switch (kind) {
            case 0:
                final AccountScreen owner = this.owner;
                final MainActivity activity = owner.activity;
                // On error, data is not read, so it may be null here.
                if (error != null) {
                    UiBuilder.showMessageDialog(activity, "Conta e segurança", error, "Entendi", null, null, null);
                } else {
                    LinearLayout content = UiBuilder.makeVerticalLayout(activity, 20);
                    LinearLayout header = UiBuilder.buildGuideHeader(activity, "SUA CONTA", "Privacidade e segurança", "Controle suas informações e jogadores bloqueados");
                    UiBuilder.addWithTopMargin(content, header, 0);
                    TextView terms = UiBuilder.makeTextView(activity, "Energia e diamantes são recursos virtuais exclusivos do Galronor, sem conversão ou resgate externo. Os saldos dos clubes e do Mundo são separados. A compra de pacotes de diamantes está desativada nesta versão.", 13, false);
                    UiBuilder.addWithTopMargin(content, terms, 18);
                    // These rows use DispatchRunnable kinds 3 and 4 and SafetyRunnable kind 2, all
                    // built on the same owner.
                    UiBuilder.addWithTopMargin(content, UiBuilder.buildActionRow(activity, "Privacidade e dados", "Como suas informações são usadas", new DispatchRunnable(owner, 3)), 12);
                    UiBuilder.addWithTopMargin(content, UiBuilder.buildActionRow(activity, "Suporte e comunidade", "Ajuda e regras de convivência", new DispatchRunnable(owner, 4)), 0);
                    UiBuilder.addWithTopMargin(content, UiBuilder.buildActionRow(activity, "Proteção do acesso", "E-mail e autenticador", new SafetyRunnable(owner, account, 2)), 0);
                    UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "JOGADORES BLOQUEADOS", 12, true), 24);
                    JSONArray blockedList = data.optJSONArray("blockedUsers");
                    // The holder exists before the rows because their actions need it, but it is
                    // filled only once the dialog is shown at the end.
                    final Dialog[] holder = new Dialog[1];
                    // A missing or empty list shows the placeholder text instead of rows, and
                    // entries that are not objects are skipped.
                    if (blockedList != null && blockedList.length() != 0) {
                        for (int i = 0; i < blockedList.length(); ++i) {
                            JSONObject blockedUser = blockedList.optJSONObject(i);
                            if (blockedUser != null) {
                                UiBuilder.addWithTopMargin(content, UiBuilder.buildActionRow(activity, blockedUser.optString("name"), "Desbloquear", new SecurityRunnable(owner, blockedUser, holder, account, 0)), 0);
                            }
                        }
                    } else {
                        UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "Nenhum jogador bloqueado.", 14, false), 14);
                    }
                    UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "EXCLUIR CONTA · AÇÃO DEFINITIVA", 12, true), 28);
                    UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "Remove seu perfil, acessos, mensagens e participação nos clubes. A energia fictícia é descartada. Os clubes de que você é dono são encerrados após as mãos em andamento. A exclusão não pode ser desfeita.", 13, false), 10);
                    // Shows the ID the user is asked to type. A missing playerID shows as an empty
                    // string through optString.
                    UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, "Para confirmar, digite seu ID: " + account.optString("playerID"), 13, true), 15);
                    TextView idInput = AccountScreen.createInputField(activity, "ID de jogador", "", false);
                    // The number input type gives a numeric keypad for typing the ID.
                    idInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    UiBuilder.addWithTopMargin(content, idInput, 10);
                    View deleteBtn = UiBuilder.makeButton(activity, "Excluir minha conta", false);
                    UiBuilder.addWithTopMargin(content, deleteBtn, 18);
                    // DialogClickListener kind 1 gets the input view, the account, the button
                    // itself and the shared dialog holder.
                    deleteBtn.setOnClickListener(new DialogClickListener(owner, idInput, account, deleteBtn, holder, 1));
                    // Filling the holder last completes the reference that the unblock and delete
                    // actions read when tapped.
                    holder[0] = UiBuilder.showContentDialog(activity, "Conta e segurança", content, true);
                }
                break;
            default:
                final AccountScreen screen = this.owner;
                final MainActivity mainActivity = screen.activity;
                if (error != null) {
                    UiBuilder.showMessageDialog(mainActivity, "Proteção do acesso", error, "Entendi", null, null, null);
                } else {
                    LinearLayout protectionContent = UiBuilder.makeVerticalLayout(mainActivity, 20);
                    LinearLayout protectionHeader = UiBuilder.buildGuideHeader(mainActivity, "SUA CONTA", "Proteção do acesso", "E-mail, autenticador e códigos de recuperação");
                    UiBuilder.addWithTopMargin(protectionContent, protectionHeader, 0);
                    // isNull is true both for an absent key and for JSON null, and either case
                    // shows the prompt text instead of an address.
                    String emailValue = data.isNull("email") ? "Vincule um acesso para proteger seu ID." : data.optString("email");
                    UiBuilder.addWithTopMargin(protectionContent, UiBuilder.buildActionRow(mainActivity, "E-mail da conta", emailValue, null), 18);
                    final Dialog[] protectionHolder = new Dialog[1];
                    // A missing or false "available" flag shows only the notice, and no security
                    // actions are offered.
                    if (!data.optBoolean("available")) {
                        UiBuilder.addWithTopMargin(protectionContent, UiBuilder.makeTextView(mainActivity, "A confirmação por e-mail e o autenticador estão temporariamente indisponíveis. Tente novamente mais tarde.", 14, false), 18);
                    } else {
                        boolean verified = data.optBoolean("emailVerified");
                        // Confirmation is offered only when an email exists and is not yet
                        // verified.
                        if (!verified && !data.isNull("email")) {
                            UiBuilder.addWithTopMargin(protectionContent, UiBuilder.buildActionRow(mainActivity, "Confirmar e-mail", "Receber código de confirmação", new SecurityVerifyRunnable(screen, protectionHolder, account, 0)), 0);
                        }
                        // An active authenticator takes precedence. Setup is offered only with a
                        // verified email and no authenticator, and neither row appears otherwise.
                        if (data.optBoolean("twoFactorEnabled")) {
                            // For example, recoveryCodesRemaining 7 yields "7 códigos de
                            // recuperação restantes"; a missing value yields 0.
                            String codesLabel = data.optInt("recoveryCodesRemaining") + " códigos de recuperação restantes";
                            UiBuilder.addWithTopMargin(protectionContent, UiBuilder.buildActionRow(mainActivity, "Autenticador ativo", codesLabel, null), 0);
                            // Unlike the unblock rows, both SecurityRunnable actions here receive
                            // the reply data itself.
                            UiBuilder.addWithTopMargin(protectionContent, UiBuilder.buildActionRow(mainActivity, "Desativar autenticador", "Requer um código válido e acesso recente", new SecurityRunnable(screen, data, protectionHolder, account, 1)), 0);
                        } else if (data.optBoolean("emailVerified")) {
                            UiBuilder.addWithTopMargin(protectionContent, UiBuilder.buildActionRow(mainActivity, "Configurar autenticador", "Adicionar um segundo fator ao seu acesso", new SecurityRunnable(screen, data, protectionHolder, account, 2)), 0);
                        }
                    }
                    protectionHolder[0] = UiBuilder.showContentDialog(mainActivity, "Proteção do acesso", protectionContent, true);
                }
                break;
        }
    }
}
