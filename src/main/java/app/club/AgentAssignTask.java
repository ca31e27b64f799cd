/*
 * Runnable that either asks the user to confirm linking two club members or sends that link to the
 * server. Mode 0 shows the dialog, whose confirm action is a new mode-1 task with member and agent
 * swapped, so the request carries the original member's id as agentID and the original agent's id
 * as memberID.
 */
package app.club;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

// Mode 0 asks for confirmation; any other mode sends the assignment.
public final class AgentAssignTask implements Runnable {
    public final ClubScreen screen;
    public final int mode;
    public final JSONObject member;
    public final JSONObject agent;


    public AgentAssignTask(ClubScreen screen, JSONObject member,
                    JSONObject agent, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.member = member;
        this.agent = agent;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ClubScreen screen = this.screen;
                MainActivity activity = screen.activity;
                JSONObject member = this.member;
                JSONObject agent = this.agent;
                // The confirm task is built with agent and member in swapped positions. Its member
                // field holds this task's agent, so the name shown first in the message is the one
                // later sent as agentID. Cancel passes no action.
                UiBuilder.showMessageDialog(activity, "Vincular agente?", member.optString("name") + " será responsável por " + agent.optString("name") + ".", "Confirmar", new AgentAssignTask(screen, agent, member, 1), "Cancelar", null);
                return;
            default:
                // clubBody receives alternating key/value pairs, here memberID and agentID, taken
                // from the JSON "id" fields. optString means a missing id is sent as an empty
                // string rather than failing.
                this.screen.postAction("/clubs/agents/assign", this.screen.clubBody("memberID", this.member.optString("id"), "agentID", this.agent.optString("id")), null);
                return;
        }
    }
}
