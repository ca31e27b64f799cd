/*
 * One long-press listener serving three uses. Kinds 0 and 1 treat target as a ChatDialogController
 * and pass the message JSON to its report options. Other kinds treat target as a ClubScreen and
 * data as a table, then open a menu for that table. The cast depends on the kind, so a mismatched
 * target throws ClassCastException.
 */
package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class TableLongClickListener implements View.OnLongClickListener {
    public final JSONObject data;
    public final int kind;
    public final Object target;

    public TableLongClickListener(Object reporterOrClub, JSONObject messageOrTable, int kind) {
        this.kind = kind;
        this.target = reporterOrClub;
        this.data = messageOrTable;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0:
            case 1:
                ((ChatDialogController) this.target).showReportOptions(this.data);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            default:
                ClubScreen owner = (ClubScreen) this.target;
                JSONObject table = this.data;
                String code = table.optString("code");
                MainActivity activity = owner.activity;
                LinearLayout content = UiBuilder.makeVerticalLayout(activity, 18);
                // The menu is shown while still empty, so the rows added after it can receive the
                // dialog they live in.
                Dialog menuDialog = UiBuilder.showContentDialog(activity, table.optString("name"), content, true);
                boolean isWaiting = "waiting".equals(table.optString("phase"));
                // Closing is offered only in the waiting phase with a seats count of 0; a missing
                // count also reads as 0.
                if (isWaiting && table.optInt("seats") == 0) {
                    owner.addMenuRow(content, "Fechar mesa", "Disponível enquanto estiver vazia", new RoomActionTask2(owner, code, menuDialog, 1));
                }
                // Renewal is offered in every phase.
                owner.addMenuRow(content, "Renovar mesa", "1 diamante do criador por 24 horas", new RoomActionTask2(owner, code, menuDialog, 2));
                return true;
        }
    }
}
