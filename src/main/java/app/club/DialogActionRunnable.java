package app.club;

import android.app.Activity;
import android.app.Dialog;

import org.json.JSONObject;

import app.tournament.TournamentDialog;

/**
 * One runnable type for several club, league and tournament confirmations; the fields are cast
 * according to action.
 */
public final class DialogActionRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final boolean flag;
    public final Object extra;
    public final Object value;

    /**
     * This constructor always sets action 1, the league review decision.
     */
    public DialogActionRunnable(LeagueScreen leagueScreen, String str, JSONObject jSONObject, boolean z) {
        this.action = 1;
        this.target = leagueScreen;
        this.extra = str;
        this.value = jSONObject;
        this.flag = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                ClubScreen clubScreen = (ClubScreen) this.target;
                JSONObject jSONObject = (JSONObject) this.value;
                Dialog dialog = (Dialog) this.extra;
                // flag picks the points-room endpoint over the plain room endpoint.
                clubScreen.postAction(this.flag ? "/rooms/create-points" : "/rooms/create", jSONObject, new UiTask(14, dialog));
                return;
            case 1:
                LeagueScreen leagueScreen = (LeagueScreen) this.target;
                String str = (String) this.extra;
                String clubId = ((JSONObject) this.value).optString("clubID");
                leagueScreen.submit("/leagues/review", ApiClient.jsonOf("leagueID", str, "clubID", clubId, "decision", this.flag ? "approve" : "reject"), new ScreenActionRunnable(leagueScreen, 1));
                return;
            case 2:
                LeagueScreen leagueScreen2 = (LeagueScreen) this.target;
                boolean z = this.flag;
                String value2 = (String) this.value;
                Dialog dialog2 = (Dialog) this.extra;
                // The same input field serves both paths: as "name" when creating a league, as
                // "code" when joining one.
                leagueScreen2.submit(z ? "/leagues/create" : "/leagues/join", leagueScreen2.buildParams(z ? "name" : "code", value2), new DismissRefreshRunnable(leagueScreen2, dialog2, 1));
                return;
            default:
                TournamentDialog tournamentDialog = (TournamentDialog) this.target;
                JSONObject jSONObject3 = (JSONObject) this.value;
                String str2 = (String) this.extra;
                Activity activity = (Activity) tournamentDialog.activity;
                boolean z2 = this.flag;
                // flag true means leaving a tournament and refunding the entry; false means paying
                // it.
                String title = z2 ? "Cancelar inscrição?" : "Confirmar inscrição?";
                StringBuilder sb = new StringBuilder();
                sb.append(z2 ? "Devolver " : "Usar ");
                // A missing "entry" formats as 0.
                sb.append(UiBuilder.formatAmount(jSONObject3.optLong("entry")));
                if (z2) {
                    sb.append(" energia à sua carteira de origem?");
                } else {
                    sb.append(" energia da carteira de ");
                    sb.append(tournamentDialog.club.optString("name"));
                    sb.append("?");
                }
                UiBuilder.showMessageDialog(activity, title, sb.toString(), z2 ? "Cancelar inscrição" : "Inscrever", new TournamentActionTask(tournamentDialog, z2, str2), "Voltar", null);
                return;
        }
    }

    /**
     * The arguments are in a different order from the fields: obj2 becomes value and obj3 becomes
     * extra.
     */
    public DialogActionRunnable(int i, Object obj, Object obj2, Object obj3, boolean z) {
        this.action = i;
        this.target = obj;
        this.flag = z;
        this.value = obj2;
        this.extra = obj3;
    }
}
