package app.credential;

import android.os.CancellationSignal;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import java.util.concurrent.Executor;

import c1.ResponseCallback;

import z5.VirtualNodeActivePredicate;

public final class CancellableInvoker implements VirtualNodeActivePredicate {
    public final CancellationSignal signal;
    public final Executor executor;
    public final ResponseCallback callback;

    public CancellableInvoker(CancellationSignal cancellationSignal, Executor executor, ResponseCallback responseCallback) {
        this.signal = cancellationSignal;
        this.executor = executor;
        this.callback = responseCallback;
    }

    @Override
    public final Object invoke(Object obj) {
        CancellationSignal cancellationSignal = this.signal;
        // The argument is cast to Void, so only null gets through. Any other object throws
        // ClassCastException before the provider is called.
        return CredentialProviderPlayServicesImpl.$r8$lambda$CkXA6uyZF5r3Uy4uE_kF2MrG3TY(cancellationSignal, this.executor, this.callback, (Void) obj);
    }
}
