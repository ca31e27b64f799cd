package app.club;

import com.galronor.app.MainActivity;

import org.json.JSONObject;

public final class ShopRequestCallback implements EventListener {
    public final MainActivity activity;
    public final ApiClient api;
    public final JSONObject room;
    public final JSONObject member;
    public final int mode;
    public ShopRequestCallback(MainActivity a, ApiClient c, JSONObject r, JSONObject m, int mo) { activity = a; api = c; room = r; member = m; mode = mo; }
    /**
     * On error no shop request is made. On success the first response, room, member and mode are
     * passed to the picker together with the /shop result.
     */
    @Override
    public void onEvent(String e, JSONObject d) { if (e != null) UiBuilder.showMessageDialog(activity, "Reações", e, "Entendi", null, null, null); else api.fetch("/shop", new EmotePickerDialog(activity, room, d, api, member, mode)); }
}
