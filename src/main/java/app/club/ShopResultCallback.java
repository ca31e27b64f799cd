/*
 * Chains the loads of the economy screen. Kind 0 stores the economy and fetches the shop, kind 1
 * stores the catalog and fetches missions, and kind 2 builds the content, then shows any new daily
 * rewards and a pending notice. Each step is dropped unless the screen still needs a reload, its
 * request counter still equals this token and the activity is alive, so a newer load stops older
 * chains. A failed economy load offers a retry, a failed shop load ends the chain with a message,
 * and a failed missions load still builds with whatever missionData held.
 */
package app.club;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShopResultCallback implements EventListener {
	public final EconomyScreen owner;
	/**
	 * Request number shared by every step of one chain and passed to each next callback.
	 */
	public final int token;
	public final int kind;

	public ShopResultCallback(EconomyScreen owner, int token, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.token = token;
	}

	@Override
	public void onEvent(String error, JSONObject response) {
		switch (kind) {
		case 0: {
			EconomyScreen screen = owner;
			Activity activity = screen.activity;
			// Only the latest request of a screen that is still alive is handled.
			if (screen.needsReload && token == screen.requestCounter && !activity.isFinishing() && !activity.isDestroyed()) {
				if (error != null) {
					UiBuilder.showMessageDialog(screen.activity, "Loja e bônus", error, "Tentar novamente", new RewardsTask(screen, 0), "Voltar", null);
				} else {
					screen.economy = response;
					// vipTier is filled only while it is empty; a missing vip object or tier gives
					// "gold".
					if (screen.vipTier.isEmpty()) {
						JSONObject vip = screen.economy.optJSONObject("vip");
						screen.vipTier = vip != null ? vip.optString("tier", "gold") : "gold";
					}
					screen.client.fetch("/shop", new ShopResultCallback(screen, token, 1));
				}
			}
			return;
		}
		case 1: {
			EconomyScreen screen = owner;
			Activity activity = screen.activity;
			if (screen.needsReload && token == screen.requestCounter && !activity.isFinishing() && !activity.isDestroyed()) {
				if (error != null) {
					UiBuilder.showMessageDialog(activity, "Loja", error, "Entendi", null, null, null);
				} else {
					screen.catalog = response;
					screen.client.fetch("/missions", new ShopResultCallback(screen, token, 2));
				}
			}
			return;
		}
		default: {
			EconomyScreen screen = owner;
			Activity activity = screen.activity;
			if (screen.needsReload && token == screen.requestCounter && !activity.isFinishing() && !activity.isDestroyed()) {
				long rewardGold;
				if (error == null) {
					screen.missionData = response;
				}
				screen.buildContent();
				// Rewards are counted only when refreshing is set, and it is cleared below so they
				// are shown once.
				if (screen.refreshing) {
					JSONArray history = screen.economy.optJSONArray("history");
					long gold = 0L;
					long diamonds = 0L;
					// Sum daily rewards from history entries not seen before.
					if (history != null) {
						for (int index = 0; index < history.length(); index += 1) {
							JSONObject entry = history.optJSONObject(index);
							// Entries without an id, or with an id already in seenIds, are
							// skipped; markHistorySeen runs after the sum.
							if (entry != null && !entry.optString("id").isEmpty() && !screen.seenIds.contains(entry.optString("id"))) {
								if ("daily".equals(entry.optString("reason")) && "gold".equals(entry.optString("currency"))) {
									// Negative amounts count as 0; for example, daily gold entries
									// of 100 and 50 and a daily-streak diamond entry of 3 give
									// gold 150 and diamonds 3.
									gold += Math.max(0L, entry.optLong("amount"));
								}
								if ("daily-streak".equals(entry.optString("reason")) && "diamonds".equals(entry.optString("currency"))) {
									diamonds += Math.max(0L, entry.optLong("amount"));
								}
							}
						}
					}
					rewardGold = gold;
					screen.refreshing = false;
					screen.markHistorySeen();
					// Diamonds alone trigger nothing: the sound, the message and the burst all
					// need gold above 0.
					if (rewardGold > 0L) {
						screen.soundManager.playEffect("victory", null);
						StringBuilder message = new StringBuilder()
							.append("Recebido: +")
							.append(UiBuilder.formatAmount(rewardGold))
							.append(" energia");
						if (diamonds > 0L) {
							message.append(" e +").append(diamonds).append(" diamantes");
						}
						screen.liveMessage = message.toString();
						// Rebuilt a second time so that the new liveMessage shows in the content.
						screen.buildContent();
						// The burst is added only when system animations are on and a dialog
						// window exists to host it.
						if (ValueAnimator.areAnimatorsEnabled() && screen.currentDialog != null && screen.currentDialog.getWindow() != null) {
							// The burst covers the dialog's decor view at full size, and UiTask 22
							// is posted so it runs after the burst is attached.
							screen.rewardBurst = new RewardBurstView(screen.activity, rewardGold, diamonds);
							((ViewGroup) screen.currentDialog.getWindow().getDecorView()).addView(
								screen.rewardBurst,
								new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							RewardBurstView burst = screen.rewardBurst;
							burst.post(new UiTask(22, burst));
						}
					}
				}
				if (screen.notice != null) {
					String notice = screen.notice;
					// The notice is cleared before it is shown, so it appears only once.
					screen.notice = null;
					// This counts as a paid VIP only with a pendingCardId that matches no
					// vipCards id. A catalog without vipCards rules it out. It is then confirmed
					// only if the economy's VIP is active.
					boolean paidVip = screen.pendingCardId != null;
					JSONArray cards = screen.catalog.optJSONArray("vipCards");
					if (cards == null) {
						paidVip = false;
					} else {
						for (int index = 0; index < cards.length(); index += 1) {
							JSONObject card = cards.optJSONObject(index);
							if (card != null && screen.pendingCardId != null && screen.pendingCardId.equals(card.optString("id"))) {
								paidVip = false;
							}
						}
					}
					JSONObject vip = screen.economy.optJSONObject("vip");
					boolean confirmedVip = paidVip && vip != null && vip.optBoolean("active");
					// pendingCardId is cleared whichever dialog follows.
					screen.pendingCardId = null;
					if (confirmedVip) {
						// The two dialogs differ only in the last argument, "VIP".
						UiBuilder.showMessageDialog(screen.activity, "Confirmado", notice, "Entendi", null, null, "VIP");
					} else {
						UiBuilder.showMessageDialog(activity, "Confirmado", notice, "Entendi", null, null, null);
					}
				}
			}
		}
		}
	}
}
