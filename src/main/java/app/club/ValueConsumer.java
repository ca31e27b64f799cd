/*
 * A Consumer whose kind picks the action: kind 1 adds strings to a list, kind 2 hands a loaded
 * bitmap to an avatar view, and any other kind dismisses a dialog and then runs the given
 * Runnable.
 */
package app.club;

import android.app.Dialog;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.function.Consumer;

import app.dispatch.ActionTask;

/**
 * Consumidor com várias finalidades: coleta em lista, imagem de avatar e execução após fechar
 * um diálogo.
 */
public final class ValueConsumer implements Consumer {
    public final int kind;
    public final Object target;

    public ValueConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public void accept(Object value) {
        switch (kind) {
            case 1 -> ((ArrayList) target).add((String) value);
            case 2 -> {
                // The view is held weakly. If it has been collected or the bitmap is null, the
                // value is dropped; otherwise it is posted to the view as ActionTask kind 22.
                WeakReference<PlayerAvatarView> reference = (WeakReference<PlayerAvatarView>) target;
                Bitmap bitmap = (Bitmap) value;
                PlayerAvatarView view = reference.get();
                if (bitmap != null && view != null) view.post(new ActionTask(view, 22, bitmap));
            }
            default -> {
                Dialog dialog = (Dialog) target;
                Runnable callback = (Runnable) value;
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closed.
                dialog.dismiss();
                callback.run();
            }
        }
    }
}
