package app.credential;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import c1.ResponseCallback;

import d1.ProviderException;

import k5.ErrorCallback;

/*
 * Types 0-6 forward the callback to the provider's handlers; 7 and above report a provider error to it.
 */
public final class CredentialRunnable implements Runnable {

    public final ResponseCallback target;
    public final int type;

    public CredentialRunnable(ResponseCallback target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        // Negative types also fall to the default branch. Types 7 and above cast the target to
        // ErrorCallback, so a ResponseCallback that does not implement it throws
        // ClassCastException instead of receiving the error.
        switch (this.type) {
            case 0:
                CredentialProviderPlayServicesImpl.$r8$lambda$hCjUIdJpkFZZ_R4jPEVDfW9xTXk(this.target);
                break;
            case 1:
                CredentialProviderPlayServicesImpl.$r8$lambda$v5kLi_w59Ybz8Cu6DmJc3hm3YW4(this.target);
                break;
            case 2:
                CredentialProviderPlayServicesImpl.$r8$lambda$ZmeORH0b9a1FJ17DY04w0WU6DDE(this.target);
                break;
            case 3:
                CredentialProviderPlayServicesImpl.$r8$lambda$27hAKj8hhFiHQnNA1lTKsiG_Oxw(this.target);
                break;
            case 4:
                CredentialProviderPlayServicesImpl.$r8$lambda$e26_TJ45BetGQtJZIcAQ5s9rm3c(this.target);
                break;
            case 5:
                CredentialProviderPlayServicesImpl.$r8$lambda$v2_cK85gsZZQw32xnN1qU13GbKQ(this.target);
                break;
            case 6:
                CredentialProviderPlayServicesImpl.$r8$lambda$eKxW_gs1lUPICybr1syVFaQsVp0(this.target);
                break;
            // Type 7 reports an empty provider response. Every other unlisted type reports the
            // selector launch failure.
            case 7: {
                ProviderException exception = new ProviderException("No provider data returned.", 3);
                ((ErrorCallback) this.target).onError(exception);
                break;
            }
            default: {
                ProviderException exception = new ProviderException(
                        "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context.",
                        3);
                ((ErrorCallback) this.target).onError(exception);
                break;
            }
        }
    }
}
