package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Stand-in for Firebase Messaging (see FirebaseApp): the token is derived from the default app's options. */
public class FirebaseMessaging {
    private final FirebaseOptions options;

    private FirebaseMessaging(FirebaseOptions options) {
        this.options = options;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance().getOptions());
    }

    public Task<String> getToken() {
        // Unlike the real SDK, which fetches the token from Firebase's servers, this derives a
        // fixed one locally from the options.
        String token = options.getGcmSenderId() + ":" + UUID.nameUUIDFromBytes(
                (options.getProjectId() + "|" + options.getApplicationId() + "|" + options.getApiKey()).getBytes(StandardCharsets.UTF_8));
        return new Task<String>() {
            @Override
            public Task<String> addOnSuccessListener(OnSuccessListener<? super String> listener) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(token));
                return this;
            }
        };
    }
}
