package app.club;

import android.content.Intent;
import android.util.Base64;
import android.view.View;

import org.json.JSONObject;

import app.dispatch.ActionTask;

/**
 * Action 0 opens the image picker; any other action confirms saving the cover. Both do nothing
 * while an upload is running or saving is set.
 */
public final class CoverPhotoClickListener implements View.OnClickListener {
    public final int action;
    public final PhotoUploader photoUploader;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                PhotoUploader photoUploader = this.photoUploader;
                if (!photoUploader.uploading && !photoUploader.saving) {
                    Intent picker = new Intent("android.intent.action.OPEN_DOCUMENT");
                    picker.setType("image/*");
                    picker.addCategory("android.intent.category.OPENABLE");
                    // The picker result comes back tagged with request code 4073, so the result
                    // handler must check that same number.
                    photoUploader.activity.startActivityForResult(picker, 4073);
                    return;
                }
                return;
            default:
                PhotoUploader uploader = this.photoUploader;
                if (!uploader.uploading && !uploader.saving) {
                    boolean hasPhoto = uploader.imageBytes != null;
                    // With picked image bytes the cover is sent as a photo; without them the
                    // current coverStyle value is sent as an art style.
                    JSONObject params = ApiClient.jsonOf("clubID", uploader.club.optString("id"), "kind", hasPhoto ? "photo" : "art");
                    try {
                        // NO_WRAP keeps line breaks out of the string. A failed put is ignored and
                        // the request goes out without that field.
                        params.put(hasPhoto ? "image" : "style", hasPhoto ? Base64.encodeToString(uploader.imageBytes, Base64.NO_WRAP) : uploader.coverStyle);
                    } catch (Exception ignored) {
                    }
                    UiBuilder.showMessageDialog(uploader.activity, "Salvar capa?", hasPhoto ? "Enviar esta foto para análise antes de publicar no clube?" : "Aplicar esta arte ao clube?", "Salvar", new ActionTask(uploader, 27, params), "Cancelar", null);
                    return;
                }
                return;
        }
    }

    public CoverPhotoClickListener(PhotoUploader photoUploader, int action) {
        this.action = action;
        this.photoUploader = photoUploader;
    }
}
