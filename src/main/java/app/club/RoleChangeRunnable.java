/*
 * Changes a club member's role in two steps. Mode 0 asks for confirmation and, on confirm, runs a
 * new instance with mode 1. Mode 1 posts the member's id and the new role.
 */
package app.club;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class RoleChangeRunnable implements Runnable {
    public final int mode;
    public final ClubScreen club;
    public final JSONObject member;
    public final String role;
    public RoleChangeRunnable(ClubScreen club, JSONObject member, String role, int mode) {
        this.mode = mode;
        this.club = club;
        this.member = member;
        this.role = role;
    }

    @Override public void run() {
        switch (mode) {
            case 0:
                UiBuilder.showMessageDialog(club.activity, "Alterar função?", member.optString("name") + " passará a ser " + ClubScreen.roleLabel(role) + ".", "Confirmar", new RoleChangeRunnable(club, member, role, 1), "Cancelar", null);
                return;
            // Any mode other than 0 sends the change at once, without confirming, and with no
            // completion task.
            default:
                club.postAction("/clubs/member-role", club.clubBody("memberID", member.optString("id"), "role", role), null);
                return;
        }
    }
}
