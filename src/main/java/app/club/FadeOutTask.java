/*
 * Two-stage task on one view. Action 0 starts a 180 ms fade to zero alpha and schedules a copy of
 * itself with action 1 as the end action. Any other action removes the view from the table's
 * effect layer.
 */
package app.club;

/**
 * Fades a bonus view out (action 0), then removes it from the table's effect layer.
 */
public final class FadeOutTask implements Runnable {
    public final int action;
    public final EnergyBonusView view;
    public final DominoTableView table;

    public FadeOutTask(DominoTableView table, EnergyBonusView view, int action) {
        this.table = table;
        this.view = view;
        this.action = action;
    }

    @Override public final void run() {
        switch (action) {
            case 0: {
                EnergyBonusView v = view;
                v.animate().alpha(0f).setDuration(180)
                        .withEndAction(new FadeOutTask(table, v, 1))
                        .start();
                break;
            }
            default:
                table.effectLayer.removeView(view);
                break;
        }
    }
}
