package app.club;

import org.json.JSONObject;

public final class PendingCallback implements ResultListener {
    public final ApiClient session;
    public final boolean sensitive;
    public final EventListener callback;
    public final boolean ownCommand;
    public PendingCallback(ApiClient session, boolean sensitive, EventListener callback, boolean ownCommand) {
        this.session = session;
        this.sensitive = sensitive;
        this.callback = callback;
        this.ownCommand = ownCommand;
    }

    /**
     * When sensitive, success or a 4xx response drops the stored pending command. Status 0 or 5xx
     * keeps it so it can be retried.
     */
    @Override public void onResult(int status, JSONObject payload, String error) {
        ApiClient session = this.session;
        boolean sensitive = this.sensitive;
        EventListener callback = this.callback;
        if (sensitive) {
            session.busy = false;
            boolean cleared = true;
            // the stored command is dropped on success or on a client error
            if (error == null || status >= 400 && status < 500) {
                try { session.store.savePendingCommand(null); }
                catch (Exception e) { cleared = false; }
            }
            // If clearing failed, the payload is withheld and the user is asked to confirm again.
            if (!cleared) {
                callback.onEvent("Operação recebida. Não foi possível concluir o registro local; tente confirmar novamente.", null);
                return;
            }
            // Success without ownCommand means the earlier stored operation was confirmed, not
            // the new one.
            if (error == null && !ownCommand) {
                callback.onEvent("A operação anterior foi confirmada. Confira os saldos e repita sua nova ação.", payload);
                return;
            }
            if (error != null && (status == 0 || status >= 500)) error += " Sua operação está guardada para confirmação na próxima tentativa.";
        }
        callback.onEvent(error, payload);
    }
}
