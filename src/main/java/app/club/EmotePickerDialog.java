/*
 * Shows the reaction picker once the inventory reply arrives, or a message dialog on error. The
 * picker is a grid of reactions in rows of three, each showing a price and carrying an
 * EmoteClickListener. Owned uses come from the reply's inventory; VIP state and the diamond
 * balance come from the economy object. All options share one sending flag and one dialog holder,
 * and the holder is filled only after the dialog is shown.
 */
package app.club;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galronor.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EmotePickerDialog implements EventListener {
    public final MainActivity activity;
    public final JSONObject target;
    public final JSONObject economy;
    public final ApiClient client;
    public final JSONObject room;
    public final int seat;

    public EmotePickerDialog(MainActivity activity, JSONObject target, JSONObject economy, ApiClient client,
                      JSONObject room, int seat) {
        this.activity = activity;
        this.target = target;
        this.economy = economy;
        this.client = client;
        this.room = room;
        this.seat = seat;
    }

    @Override public void onEvent(String error, JSONObject body) {
        if (error != null) {
            // The error is shown before the finishing check below.
            UiBuilder.showMessageDialog(activity, "Reações", error, "Entendi", null, null, null);
            return;
        }
        // Nothing is built once the activity is finishing or destroyed.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        LinearLayout content = UiBuilder.makeVerticalLayout(activity, 12);
        UiBuilder.addWithTopMargin(content, UiBuilder.buildGuideHeader(activity, "ENVIAR REAÇÃO", "Para " + target.optString("name"), "Toque na reação para enviar."), 0);
        // Filled at the end, after every click listener already holds this array.
        Dialog[] dialogs = new Dialog[1];
        boolean[] sending = {false};
        JSONObject vip = economy.optJSONObject("vip");
        JSONObject inventory = body.optJSONObject("inventory");
        // Indices 0 to 15 of UiBuilder.reactionKeys and reactionLabels; rows start at 0, 3, 6, 9,
        // 12 and 15, and the last row holds only index 15.
        for (int row = 0; row < 16; row += 3) {
            LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            UiBuilder.addWithTopMargin(content, rowLayout, 8);
            for (int index = row; index < Math.min(row + 3, 16); index++) {
                String code = UiBuilder.reactionKeys[index];
                String label = UiBuilder.reactionLabels[index];
                boolean vipCode = code.startsWith("vip_");
                // With no inventory, or no entry for this code, the count is 0.
                int ownedUses = inventory == null ? 0 : inventory.optInt(code);
                // banana costs 5 and confetti 3, all others are free, and any owned use brings the
                // cost down to 0.
                int diamondCost = "banana".equals(code) ? 5 : "confetti".equals(code) ? 3 : 0;
                if (ownedUses > 0) diamondCost = 0;
                // VIP reactions are only listed when the member's VIP plan includes them.
                boolean vipUnlocked = !vipCode;
                if (vip != null) {
                    JSONArray unlocked = vip.optJSONArray("exclusiveReactions");
                    if (unlocked != null) {
                        for (int vipIndex = 0; vipIndex < unlocked.length(); vipIndex++) {
                            if (code.equals(unlocked.optString(vipIndex))) {
                                vipUnlocked = true;
                                break;
                            }
                        }
                    }
                }
                // A skipped option adds no view, so the options left in that row share its width.
                if (!vipUnlocked) continue;
                boolean vipActive = vip != null && vip.optBoolean("active");
                // A listed VIP reaction is drawn but stays disabled unless vip.active is true.
                boolean enabledVip = !vipCode || vipActive;
                LinearLayout option = UiBuilder.makeCard(activity);
                option.setGravity(Gravity.CENTER);
                option.setPadding(UiBuilder.dp(activity, 4), UiBuilder.dp(activity, 8), UiBuilder.dp(activity, 4), UiBuilder.dp(activity, 8));
                option.addView(UiBuilder.makeReactionView(42, activity, code), new LinearLayout.LayoutParams(UiBuilder.dp(activity, 42), UiBuilder.dp(activity, 42)));
                // Label priority: VIP state first, then the owned count such as "×2", then
                // "Grátis", then the cost such as "5 diamantes".
                TextView price = UiBuilder.makeTextView(activity, vipCode ? (enabledVip ? "VIP" : "VIP · bloqueado") : ownedUses > 0 ? "×" + ownedUses : diamondCost == 0 ? "Grátis" : diamondCost + " diamantes", 10, true);
                price.setGravity(Gravity.CENTER);
                UiBuilder.addWithTopMargin(option, price, 3);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, UiBuilder.dp(activity, 91), 1f);
                params.setMargins(UiBuilder.dp(activity, 3), 0, UiBuilder.dp(activity, 3), 0);
                rowLayout.addView(option, params);
                // With 4 diamonds, an unowned banana costing 5 is disabled, while an owned banana
                // costs 0 and stays enabled.
                option.setEnabled(enabledVip && diamondCost <= economy.optInt("diamonds"));
                // Disabled options are drawn at 40% opacity.
                option.setAlpha(option.isEnabled() ? 1f : 0.40f);
                option.setClickable(true);
                option.setFocusable(true);
                option.setContentDescription(label + " para " + target.optString("name") + ". " + price.getText());
                option.setOnClickListener(new EmoteClickListener(option, sending, client, room, code, seat, activity, dialogs));
            }
            // For row 15, min(3, 1) is 1, so fillers go into cells 1 and 2 and the single option
            // keeps a third of the width.
            for (int filler = Math.min(3, 16 - row); filler < 3; filler++) rowLayout.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        }
        UiBuilder.addWithTopMargin(content, UiBuilder.makeTextView(activity, economy.optInt("diamonds") + " diamantes disponíveis", 13, true), 16);
        // The holder is set only after the dialog is shown.
        dialogs[0] = UiBuilder.showContentDialog(activity, "Enviar reação", content, true);
    }
}
