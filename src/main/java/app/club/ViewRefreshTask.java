package app.club;

// Deferred tab view update: either shows the mascot or hides it and redraws.
public final class ViewRefreshTask implements Runnable {
    public final int kind;
    public final NavTabView view;

    public ViewRefreshTask(NavTabView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        // Kind 0 shows the mascot. Every other kind clears dodoShown and requests a redraw so the
        // tab repaints without it.
        switch (this.kind) {
            case 0:
                this.view.showMascotIfReady();
                return;
            default:
                this.view.dodoShown = false;
                this.view.invalidate();
                return;
        }
    }
}
