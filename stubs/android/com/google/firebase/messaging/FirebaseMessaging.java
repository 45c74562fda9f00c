package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Stand-in for the Firebase Cloud Messaging client: keeps this process's topic subscriptions in
 * memory and hands out one random registration token. Each call returns a real gms Task that is
 * completed (and the subscription changed) on the main looper. getSubscribedTopics() is not in
 * the real API; it lets a test see the subscriptions. Pushes are delivered by the host through
 * FirebaseMessagingService.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = new LinkedHashSet<>();
    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return onMainLooper(() -> {
            topics.add(topic);
            return null;
        });
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return onMainLooper(() -> {
            topics.remove(topic);
            return null;
        });
    }

    public Task<String> getToken() {
        return onMainLooper(() -> {
            if (token == null) token = UUID.randomUUID().toString().replace("-", "");
            return token;
        });
    }

    /** The topics subscribed to so far, in subscription order. */
    public synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }

    private <T> Task<T> onMainLooper(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                T result;
                synchronized (this) {
                    result = work.call();
                }
                source.setResult(result);
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
