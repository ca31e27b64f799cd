package app.club;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

// Hands a JSON payload to one of several MainActivity handlers, chosen by kind.
public final class MainActivityDispatchTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final JSONObject payload;

    public MainActivityDispatchTask(MainActivity activity, JSONObject payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Kinds 0 to 4 each map to their own handler. Any other value goes to processPayload, so
        // an unknown kind still passes the payload on.
        switch (this.kind) {
            case 0: MainActivity.applyPayload(this.activity, this.payload); return;
            case 1: MainActivity.showPayload(this.activity, this.payload); return;
            case 2: MainActivity.renderPayload(this.activity, this.payload); return;
            case 3: MainActivity.openPayload(this.activity, this.payload); return;
            case 4: MainActivity.handlePayload(this.activity, this.payload); return;
            default: MainActivity.processPayload(this.activity, this.payload); return;
        }
    }
}
