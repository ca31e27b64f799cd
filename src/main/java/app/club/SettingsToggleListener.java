/*
 * Switch listener shared by three toggles, with the type of owner set by kind. Kinds 0 and 1 set
 * the live-only or open-only filter on a ClubScreen and redraw it, and any other kind stores the
 * haptics preference through a SoundManager.
 */
package app.club;

import android.widget.CompoundButton;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Cast by kind, so an owner of the wrong type throws ClassCastException.
	 */
	public final Object owner;
	public final int kind;

	public SettingsToggleListener(int kind, Object owner) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(CompoundButton view, boolean selected) {
		switch (kind) {
		case 0:
			((ClubScreen) owner).onlyLive = selected;
			((ClubScreen) owner).renderClub();
			return;
		case 1:
			((ClubScreen) owner).onlyOpen = selected;
			((ClubScreen) owner).renderClub();
			return;
		default:
			((SoundManager) owner).prefs.edit().putBoolean("haptics", selected).apply();
		}
	}
}
