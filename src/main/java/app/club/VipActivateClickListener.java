/*
 * Click handler that asks before activating a VIP plan: the dialog names the user, the diamond
 * cost and the number of days.
 */
package app.club;

import android.view.View;

public final class VipActivateClickListener implements View.OnClickListener {
    public final EconomyScreen owner;
    public final String username;
    public final int diamonds;
    public final int days;
    public final String planId;

    public VipActivateClickListener(final EconomyScreen activity, final String username, final int diamonds, final int days, final String planId) {
        this.owner = activity;
        this.username = username;
        this.diamonds = diamonds;
        this.days = days;
        this.planId = planId;
    }

    @Override
    public final void onClick(final View view) {
        final EconomyScreen owner = this.owner;
        // A ShopPurchaseTask for the plan id with code 0 is passed as the "Ativar" action, and
        // "Cancelar" gets none.
        UiBuilder.showMessageDialog(owner.activity, "Ativar VIP " + this.username + "?", "Usar " + this.diamonds + " diamantes para " + this.days + " dias de VIP?",
                "Ativar", new ShopPurchaseTask(owner, this.planId, 0), "Cancelar", null);
    }
}
