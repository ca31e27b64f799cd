package app.club;

import android.view.View;

import org.json.JSONObject;

/**
 * Equips or unequips an owned item, or confirms buying one after a local diamond check.
 */
public final class ShopItemClickListener implements View.OnClickListener {
    public final boolean owned;
    public final boolean equipped;
    public final String itemId;
    public final JSONObject item;
    public final String itemName;
    public final EconomyScreen shopDialogBuilder;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EconomyScreen shopDialogBuilder = this.shopDialogBuilder;
        boolean z = this.owned;
        String str = this.itemId;
        if (z) {
            boolean removeSlot = this.equipped;
            // Unequip sends an empty body, so it is not tied to this item's ID.
            shopDialogBuilder.sendRequest(removeSlot ? "/shop/unequip" : "/shop/equip", removeSlot ? ApiClient.jsonOf() : ApiClient.jsonOf("itemID", str), null);
            return;
        }
        JSONObject item = this.item;
        // optInt gives 0 for a missing field. An item with no "price" therefore always passes this
        // check.
        if (shopDialogBuilder.economy.optInt("diamonds") < item.optInt("price")) {
            UiBuilder.showInfoDialog(shopDialogBuilder.activity, "Diamantes insuficientes", "Você tem " + shopDialogBuilder.economy.optInt("diamonds") + " diamantes. Este item custa " + item.optInt("price") + " diamantes.");
            return;
        }
        StringBuilder sb = new StringBuilder("Obter ");
        String name = this.itemName;
        sb.append(name);
        sb.append("?");
        // The purchase goes through ShopPurchaseTask action 1 only after the user confirms.
        UiBuilder.showMessageDialog(shopDialogBuilder.activity, sb.toString(), "Usar " + item.optInt("price") + " diamantes do seu saldo no jogo?", "Confirmar", new ShopPurchaseTask(shopDialogBuilder, str, 1), "Cancelar", null);
    }

    public ShopItemClickListener(EconomyScreen shopDialogBuilder, boolean z, boolean z2, String str, JSONObject jSONObject, String name) {
        this.shopDialogBuilder = shopDialogBuilder;
        this.owned = z;
        this.equipped = z2;
        this.itemId = str;
        this.item = jSONObject;
        this.itemName = name;
    }
}
