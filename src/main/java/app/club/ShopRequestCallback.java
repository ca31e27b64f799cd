package app.club;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class ShopRequestCallback implements EventListener {
    public final MainActivity activity;
    public final ApiClient api;
    public final JSONObject target;
    public final JSONObject room;
    public final int seat;
    public ShopRequestCallback(MainActivity activity, ApiClient api, JSONObject target, JSONObject room, int seat) { this.activity = activity; this.api = api; this.target = target; this.room = room; this.seat = seat; }
    /**
     * On error no shop request is made. On success the first response, target, room and seat are
     * passed to the picker together with the /shop result.
     */
    @Override
    public void onEvent(String error, JSONObject economy) { if (error != null) UiBuilder.showMessageDialog(activity, "Reações", error, "Entendi", null, null, null); else api.fetch("/shop", new EmotePickerDialog(activity, target, economy, api, room, seat)); }
}
