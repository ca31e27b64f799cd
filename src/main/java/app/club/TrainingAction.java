/*
 * Runs one of four actions on an offline training match held by a RoomTimer: adding energy, asking
 * to end the match, one game tick, or ending it. The tick, action 2, reschedules itself every 250
 * ms through the timer's handler while the training is active, unpaused and has a match, so
 * clearing any of those stops the loop. On a tick, a human turn past its deadline may take one
 * 30-second bonus, otherwise a timeout action runs; a bot turn picks its highest-scoring legal
 * move once nextTickTime has passed.
 */
package app.club;

import java.util.ArrayList;
import java.util.List;

import app.dispatch.ActionDispatcher;

public final class TrainingAction implements Runnable {
	public final int action;
	public final RoomTimer training;

	public TrainingAction(RoomTimer training, int action) {
		this.action = action;
		this.training = training;
	}

	@Override
	public void run() {
		switch (this.action) {
			case 0: {
				RoomTimer training = this.training;
				training.energy += 10000L;
				// baseline[0] rises by the same amount as energy, keeping their difference
				// unchanged.
				training.baseline[0] += 10000L;
				training.saveState();
				training.refreshView();
				training.showNotice("Treino offline", "100 energia adicionada ao treino.");
				return;
			}
				
			case 1: {
				RoomTimer training = this.training;
				// Only the confirm button ends the match, by running action 3; the other button
				// has no action.
				UiBuilder.showMessageDialog(training.activity, "Encerrar treino?", "Sair desta partida local? Ela não poderá ser retomada depois de encerrar.", "Encerrar treino", new TrainingAction(training, 3), "Continuar", null);
				return;
			}
				
			case 2: {
				RoomTimer training = this.training;
				if (training.active && training.pausedAt <= 0 && training.match != null) {
					long now = System.currentTimeMillis();
					DominoGame match = training.match;
					if (!match.finished) {
						if (now >= training.deadline) {
							// A bonus is granted only on player 0's turn, while bonusTime is false
							// and bonuses remain.
							if (!training.bonusTime && match.currentPlayer == 0 && training.bonuses > 0) {
								training.bonuses--;
								training.bonusTime = true;
								training.deadline = now + 30_000;
								training.saveState();
								training.refreshView();
							} else {
								training.runAction(new ToggleTask(training, 0));
							}
						} else {
							int currentPlayer = match.currentPlayer;
							if (currentPlayer != 0 && now >= training.nextTickTime) {
								// Bot move: prefer heavy tiles, doubles, and tiles sharing ends with the rest of the hand.
								ArrayList<ResultPair> legalMoves = match.legalMoves(currentPlayer);
								ResultPair bestMove = null;
								int bestScore = Integer.MIN_VALUE;
								for (ResultPair move : legalMoves) {
									// The score is one per other hand tile matching the move's
									// tile on low or high, plus four times total(), plus 3 for a
									// double; with total() 9, no double and two matches it is 38.
									// Strict comparison keeps the first of equal scores.
									int score = 0;
									List<LowHighPair> playerHand = (List<LowHighPair>) match.hands.get(match.currentPlayer);
									for (LowHighPair tile : playerHand) {
										if (tile != move.tile && (tile.low == move.tile.low || tile.high == move.tile.high)) {
											score += 1;
										}
									}
									score += move.tile.total() * 4 + (move.tile.isDouble() ? 3 : 0);
									if (score > bestScore) {
										bestScore = score;
										bestMove = move;
									}
								}
								if (bestMove != null) {
									training.runAction(new ActionDispatcher(training, 17, bestMove));
								} else {
									DominoGame currentMatch = training.match;
									if (currentMatch.canBuy(currentMatch.currentPlayer)) {
										training.runAction(new ToggleTask(training, 1));
									} else {
										training.runAction(new ToggleTask(training, 2));
									}
								}
							} else if (currentPlayer == 0 && !match.canBuy(0) && training.match.legalMoves(0).isEmpty() && now >= training.nextTickTime) {
								training.runAction(new ToggleTask(training, 3));
							}
						}
					}
					training.handler.postDelayed(training.tickRunnable, 250L);
				}
				return;
			}
				
			default: {
				RoomTimer training = this.training;
				training.match = null;
				training.saveState();
				training.exitTable();
				return;
			}
		}
	}
}
