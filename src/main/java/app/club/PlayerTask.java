package app.club;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.dispatch.ClubScreenHost;
import app.dispatch2.DispatchContext;
import app.dispatch2.RoundProofVerifier;

import app.store.Scheduler;
import app.store.TaskSource;

import app.sync.SchedulerHolder;
import app.sync.SchedulerException;

import app.event.EventRecord;

/**
 * Codes 0 and 1 confirm freeing a player's seat, and 1 also bans. The second constructor always
 * sets code 2, which dispatches an event record.
 */
public final class PlayerTask implements Runnable {
    public final int action;
    public final Object target;
    public final Object arg;
    public final int seat;
    public final Object extra;

    public PlayerTask(DominoTableView dominoTableView, String name, String roundID, int seat, int code) {
        this.action = code;
        this.target = dominoTableView;
        this.arg = name;
        // The roundID argument is kept in extra and sent as the "code" parameter.
        this.extra = roundID;
        this.seat = seat;
    }

    public PlayerTask(DispatchContext context, EventRecord event, int attempt, Runnable finish) {
        this.action = 2;
        this.target = context;
        this.arg = event;
        this.seat = attempt;
        this.extra = finish;
    }

    public final void run() {
        switch (this.action) {
            case 0:
                DominoTableView dominoTableView = (DominoTableView) this.target;
                String name = (String) this.arg;
                Object[] params = new Object[6];
                params[0] = "code";
                params[1] = (String) this.extra;
                params[2] = "seat";
                params[3] = Integer.valueOf(this.seat);
                params[4] = "ban";
                // With ban false the seat is freed at the end of the hand, and the player may come
                // back.
                params[5] = Boolean.FALSE;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(name);
                stringBuilder.append(" terá o lugar liberado ao final da mão, se houver uma em andamento.");
                dominoTableView.confirmAction("Levantar jogador?", stringBuilder.toString(), "Levantar", "/rooms/remove-player", ApiClient.jsonOf(params));
                return;
            case 1:
                DominoTableView dominoTableView2 = (DominoTableView) this.target;
                String bannedName = (String) this.arg;
                Object[] banParams = new Object[6];
                banParams[0] = "code";
                banParams[1] = (String) this.extra;
                banParams[2] = "seat";
                banParams[3] = Integer.valueOf(this.seat);
                banParams[4] = "ban";
                // With ban true the player also stays out of this table until unbanned.
                banParams[5] = Boolean.TRUE;
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(bannedName);
                stringBuilder2.append(" terá o lugar liberado ao final da mão e não poderá voltar a esta mesa até ser desbloqueado.");
                dominoTableView2.confirmAction("Banir jogador desta mesa?", stringBuilder2.toString(), "Banir da mesa", "/rooms/remove-player", ApiClient.jsonOf(banParams));
                return;
            default:
                DispatchContext dispatchContext = (DispatchContext) this.target;
                EventRecord entry = (EventRecord) this.arg;
                int attempt = this.seat;
                Runnable onFail = (Runnable) this.extra;
                SchedulerHolder holder = (SchedulerHolder) dispatchContext.holder;
                try {
                    TaskSource currentTask = (TaskSource) dispatchContext.source;
                    ((Scheduler) holder).schedule(new app.rive.runtime.kotlin.a_2(3, currentTask));
                    NetworkInfo activeNetwork = ((ConnectivityManager) ((Context) dispatchContext.appContext).getSystemService("connectivity")).getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        dispatchContext.sendNow(entry, attempt);
                    } else {
                        ((Scheduler) holder).schedule(new RoundProofVerifier(dispatchContext, entry, attempt, 0));
                    }
                } catch (SchedulerException ignored) {
                    ((ClubScreenHost) dispatchContext.host).retry(entry, attempt + 1, false);
                } finally {
                    // Runs on every path: sent, deferred, scheduling failure, or any other
                    // exception.
                    onFail.run();
                }
        }
    }

}
