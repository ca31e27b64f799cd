/*
 * One click handler whose action is chosen by kind, with target and extra cast to the types that
 * kind expects. Kind 0 dismisses a dialog and then runs an optional runnable. Kind 1 opens the
 * member filter menu, kind 2 toggles a member's selection, and kind 3 selects a history round.
 * Kind 4 adds training energy and reopens setup. Any other kind clears the table overlay and runs
 * an action.
 */
package app.club;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupMenu;

import java.util.Set;

import org.json.JSONObject;

public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object extra;

    public MultiClickListener(Object target, int kind, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    public MultiClickListener(RoomTimer training, Dialog dialog) {
        // Builds a kind 4 listener with the dialog as target and the timer as extra.
        this(dialog, 4, training);
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                Dialog dialog = (Dialog) target;
                Runnable runnable = (Runnable) extra;
                dialog.dismiss();
                // A null runnable just dismisses the dialog.
                if (runnable != null) runnable.run();
                return;
            case 1:
                ClubScreen clubScreen = (ClubScreen) target;
                IconView iconView = (IconView) extra;
                PopupMenu menu = new PopupMenu(clubScreen.activity, iconView);
                String[] options = {"Todos", "Verificados", "Membros comuns"};
                // Item ids 0, 1 and 2 equal the indices into options, which FilterMenuListener
                // also receives.
                for (int index = 0; index < 3; index++) menu.getMenu().add(0, index, index, options[index]);
                menu.setOnMenuItemClickListener(new FilterMenuListener(clubScreen, iconView, options));
                menu.show();
                return;
            case 2:
                ClubScreen memberScreen = (ClubScreen) target;
                String userId = ((JSONObject) extra).optString("id");
                Set selectedIds = memberScreen.selectedIds;
                // Deselecting always works; selecting stops at 100 ids, so a tap on a 101st member
                // changes nothing before both views are redrawn.
                if (selectedIds.contains(userId))
                    selectedIds.remove(userId);
                else if (selectedIds.size() < 100) selectedIds.add(userId);
                memberScreen.renderMembers();
                memberScreen.renderSelection();
                return;
            case 3:
                HistoryPanel panel = (HistoryPanel) target;
                JSONObject round = (JSONObject) extra;
                // The round id is stored before showHistory so the redraw shows that round.
                panel.selectedRound = round.optString("roundID");
                panel.showHistory();
                return;
            case 4:
                RoomTimer timer = (RoomTimer) extra;
                Dialog rewardDialog = (Dialog) target;
                // Each tap adds 10 000 and saves it before the setup screen reopens.
                timer.energy += 10_000;
                timer.saveState();
                rewardDialog.dismiss();
                timer.openSetup();
                return;
            default:
                DominoTableView table = (DominoTableView) target;
                Runnable action = (Runnable) extra;
                // The overlay is cleared before the action runs.
                table.clearOverlay();
                action.run();
                return;
        }
    }
}
