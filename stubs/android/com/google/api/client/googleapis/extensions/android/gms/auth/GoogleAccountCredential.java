// A stand-in for com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
// (google-api-client-android), not the real thing: it names the local account a People API call runs as.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private Account mSelectedAccount;

    private GoogleAccountCredential() {
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public Account getSelectedAccount() {
        return mSelectedAccount;
    }

    public void setSelectedAccount(Account selectedAccount) {
        mSelectedAccount = selectedAccount;
    }
}
