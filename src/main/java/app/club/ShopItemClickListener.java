/*
 * Handles a tap on a shop item. An owned item is equipped or unequipped directly, with no dialog.
 * An unowned item is first checked against the diamond balance, then a purchase confirmation is
 * shown whose ShopPurchaseTask with code 1 runs only on confirm.
 */
package app.club;

import android.view.View;

import org.json.JSONObject;

public final class ShopItemClickListener implements View.OnClickListener {
    public final boolean owned;
    public final boolean equipped;
    public final String itemId;
    public final JSONObject item;
    public final String itemName;
    public final EconomyScreen screen;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EconomyScreen screen = this.screen;
        boolean owned = this.owned;
        String itemId = this.itemId;
        if (owned) {
            boolean equipped = this.equipped;
            // Unequip sends an empty body and names no item.
            screen.sendRequest(equipped ? "/shop/unequip" : "/shop/equip", equipped ? ApiClient.jsonOf() : ApiClient.jsonOf("itemID", itemId), null);
            return;
        }
        JSONObject item = this.item;
        // Missing diamonds or price read as 0 through optInt. For example, 40 diamonds against a
        // price of 50 shows this dialog, while 50 against 50 passes.
        if (screen.economy.optInt("diamonds") < item.optInt("price")) {
            UiBuilder.showInfoDialog(screen.activity, "Diamantes insuficientes", "Você tem " + screen.economy.optInt("diamonds") + " diamantes. Este item custa " + item.optInt("price") + " diamantes.");
            return;
        }
        StringBuilder sb = new StringBuilder("Obter ");
        sb.append(this.itemName);
        sb.append("?");
        UiBuilder.showMessageDialog(screen.activity, sb.toString(), "Usar " + item.optInt("price") + " diamantes do seu saldo no jogo?", "Confirmar", new ShopPurchaseTask(screen, itemId, 1), "Cancelar", null);
    }

    public ShopItemClickListener(EconomyScreen screen, boolean owned, boolean equipped, String itemId, JSONObject item, String itemName) {
        this.screen = screen;
        this.owned = owned;
        this.equipped = equipped;
        this.itemId = itemId;
        this.item = item;
        this.itemName = itemName;
    }
}
