/*
 * Stand-in for com.google.firebase.FirebaseApp (Firebase is a server that can't be had here).
 * One FirebaseApp per running Android application: it holds the state of the in-process
 * Realtime Database and Auth stand-ins, so that state lives as long as the app's process.
 */
package com.google.firebase;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

public class FirebaseApp {
    private static final Map<Object, FirebaseApp> APPS = new WeakHashMap<>();
    private final Map<Class<?>, Object> components = new HashMap<>();

    public static FirebaseApp initializeApp(Context context) {
        return getInstance();
    }

    public static synchronized FirebaseApp getInstance() {
        Object application = currentApplication();
        FirebaseApp app = APPS.get(application);
        if (app == null) {
            app = new FirebaseApp();
            APPS.put(application, app);
        }
        return app;
    }

    /** The component of this app of the given type, made on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Class<T> type, Supplier<T> factory) {
        return (T) components.computeIfAbsent(type, k -> factory.get());
    }

    private static Object currentApplication() {
        try {
            Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return application != null ? application : FirebaseApp.class;
        } catch (ReflectiveOperationException e) {
            return FirebaseApp.class;
        }
    }
}
