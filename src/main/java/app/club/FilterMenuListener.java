/*
 * Applies a member role filter picked from a popup menu: the item id becomes the screen's filter
 * index, the label's spoken text is updated, and the member list is redrawn.
 */
package app.club;

import android.view.MenuItem;
import android.widget.PopupMenu;

public final class FilterMenuListener implements PopupMenu.OnMenuItemClickListener {
	public final ClubScreen owner;
	public final IconView label;
	public final String[] labels;

	public FilterMenuListener(ClubScreen owner, IconView label, String[] labels) {
		this.owner = owner;
		this.label = label;
		this.labels = labels;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		// The item id doubles as an index into labels, so menu ids must run from 0 to
		// labels.length - 1 or the lookup throws.
		int index = item.getItemId();
		owner.memberRoleFilter = index;
		label.setContentDescription("Filtrar membros: " + labels[owner.memberRoleFilter]);
		owner.renderMembers();
		return true;
	}
}
