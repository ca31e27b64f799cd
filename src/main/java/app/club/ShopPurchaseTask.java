/*
 * Sends one purchase: kind 0 buys a VIP tier and any other kind buys a shop item. productId is
 * sent as tierID or itemID, and each has its own success text.
 */
package app.club;

/**
 * Envia a compra de um cartão VIP ou de um item da loja.
 */
public final class ShopPurchaseTask implements Runnable {
    public final int kind;
    public final EconomyScreen screen;
    /**
     * Its meaning depends on kind: a VIP tier ID or a shop item ID.
     */
    public final String productId;

    public ShopPurchaseTask(EconomyScreen screen, String productId, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.productId = productId;
    }

    @Override public void run() {
        switch (kind) {
            case 0 -> screen.sendRequest("/economy/vip", ApiClient.jsonOf("tierID", productId), "Cartão VIP confirmado pelo servidor.");
            default -> screen.sendRequest("/shop/buy", ApiClient.jsonOf("itemID", productId), "Item recebido na mochila.");
        }
    }
}
