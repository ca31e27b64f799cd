/*
 * Click handler for the multi-member selection bar on a club screen. Kinds 0 and 1 open the
 * distribution dialog for the selected members, in reclaim or send mode. Kind 2 clears the
 * selection, and any other kind adds the visible members. The last two redraw the member list and
 * then the selection.
 */
package app.club;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public final class SelectionClickListener2 implements View.OnClickListener {
    // 0: reclaim from selection, 1: send to selection, 2: clear selection, other: select all visible
    public final int kind;
    public final ClubScreen screen;

    public SelectionClickListener2(ClubScreen clubScreen, int kind) {
        this.kind = kind;
        this.screen = clubScreen;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ClubScreen clubScreen = this.screen;
                ArrayList members = clubScreen.selectedMembers();
                // With nothing selected the tap does nothing.
                if (!members.isEmpty()) {
                    clubScreen.showDistributionDialog(members, true);
                    return;
                }
                return;
            }
            case 1: {
                ClubScreen clubScreen = this.screen;
                ArrayList members = clubScreen.selectedMembers();
                if (!members.isEmpty()) {
                    clubScreen.showDistributionDialog(members, false);
                    return;
                }
                return;
            }
            case 2: {
                ClubScreen clubScreen = this.screen;
                // Clearing the shared set affects every later call to selectedMembers.
                clubScreen.selectedIds.clear();
                clubScreen.renderMembers();
                clubScreen.renderSelection();
                return;
            }
            default: {
                ClubScreen clubScreen = this.screen;
                Set selected = clubScreen.selectedIds;
                // The loop walks a copy of visibleIds rather than the live list.
                Iterator it = new ArrayList(clubScreen.visibleIds).iterator();
                while (it.hasNext()) {
                    String id = (String) it.next();
                    // The selection is capped at 100 ids. Because selected is a Set, ids that are
                    // already selected do not add to its size, so select-all stops once 100
                    // distinct ids are held.
                    if (selected.size() < 100) {
                        selected.add(id);
                    }
                }
                clubScreen.renderMembers();
                clubScreen.renderSelection();
                return;
            }
        }
    }
}
