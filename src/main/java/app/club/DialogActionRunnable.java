/*
 * Runs one of four deferred actions chosen by the action code, usually the confirm step of a
 * dialog. Code 0 posts a room creation for a ClubScreen, code 1 sends a league membership review,
 * and code 2 creates or joins a league. Any other code builds and shows the tournament
 * registration or cancellation confirmation. The untyped target, extra and value fields are cast
 * per code, so callers must pass the types that code expects. The four-argument constructor always
 * sets code 1.
 */
package app.club;

import android.app.Activity;
import android.app.Dialog;

import org.json.JSONObject;

import app.tournament.TournamentDialog;

public final class DialogActionRunnable implements Runnable {
    public final int action;
    public final Object target;
    /**
     * Meaning depends on the code: points room, approve, create league, or already registered.
     */
    public final boolean flag;
    public final Object extra;
    public final Object value;

    public DialogActionRunnable(LeagueScreen leagueScreen, String leagueId, JSONObject club, boolean approve) {
        this.action = 1;
        this.target = leagueScreen;
        this.extra = leagueId;
        this.value = club;
        this.flag = approve;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                ClubScreen clubScreen = (ClubScreen) this.target;
                JSONObject roomParams = (JSONObject) this.value;
                Dialog dialog = (Dialog) this.extra;
                // flag picks the points-room endpoint, and the UiTask with code 14 receives the
                // dialog for the response step.
                clubScreen.postAction(this.flag ? "/rooms/create-points" : "/rooms/create", roomParams, new UiTask(14, dialog));
                return;
            case 1:
                LeagueScreen leagueScreen = (LeagueScreen) this.target;
                String leagueId = (String) this.extra;
                // Only the club's clubID goes out; optString gives an empty string if the key is
                // missing.
                String clubId = ((JSONObject) this.value).optString("clubID");
                leagueScreen.submit("/leagues/review", ApiClient.jsonOf("leagueID", leagueId, "clubID", clubId, "decision", this.flag ? "approve" : "reject"), new ScreenActionRunnable(leagueScreen, 1));
                return;
            case 2:
                LeagueScreen leagueScreen2 = (LeagueScreen) this.target;
                boolean create = this.flag;
                String inputText = (String) this.value;
                Dialog leagueDialog = (Dialog) this.extra;
                // The same input text is sent as name when creating and as code when joining.
                leagueScreen2.submit(create ? "/leagues/create" : "/leagues/join", leagueScreen2.buildParams(create ? "name" : "code", inputText), new DismissRefreshRunnable(leagueScreen2, leagueDialog, 1));
                return;
            default:
                TournamentDialog tournamentDialog = (TournamentDialog) this.target;
                JSONObject tournament = (JSONObject) this.value;
                String tournamentId = (String) this.extra;
                Activity activity = tournamentDialog.activity;
                // registered flips every piece of the text: returning the entry to the source
                // wallet versus taking it from the named club's wallet.
                boolean registered = this.flag;
                String title = registered ? "Cancelar inscrição?" : "Confirmar inscrição?";
                StringBuilder sb = new StringBuilder();
                sb.append(registered ? "Devolver " : "Usar ");
                sb.append(UiBuilder.formatAmount(tournament.optLong("entry")));
                if (registered) {
                    sb.append(" energia à sua carteira de origem?");
                } else {
                    sb.append(" energia da carteira de ");
                    sb.append(tournamentDialog.club.optString("name"));
                    sb.append("?");
                }
                UiBuilder.showMessageDialog(activity, title, sb.toString(), registered ? "Cancelar inscrição" : "Inscrever", new TournamentActionTask(tournamentDialog, registered, tournamentId), "Voltar", null);
                return;
        }
    }

    /**
     * The arguments are in a different order from the fields: value is passed third and extra
     * fourth.
     */
    public DialogActionRunnable(int action, Object target, Object value, Object extra, boolean flag) {
        this.action = action;
        this.target = target;
        this.flag = flag;
        this.value = value;
        this.extra = extra;
    }
}
