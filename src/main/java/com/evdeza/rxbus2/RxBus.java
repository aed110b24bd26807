/*
 * Keeps a map from each registered object to its annotated methods, found by reflection once at
 * register time. post walks every entry and every method whose parameter type accepts the event.
 * It calls the method directly on the main thread, or queues it through a main-looper Handler from
 * any other thread. Exceptions from a subscriber are logged and do not stop the other deliveries.
 */
package com.evdeza.rxbus2;

import android.os.Handler;
import android.os.Looper;

import com.evdeza.util.LogUtilSDcard;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Event bus: register finds the public @Subscribe methods; post calls each one whose parameter
 * type accepts the event, on the main thread (at once when posted from it).
 */
public class RxBus {
    /**
     * volatile makes the double-checked creation in getDefault publish a fully built instance.
     */
    private static volatile RxBus instance;
    /**
     * ConcurrentHashMap lets post iterate while another thread registers or unregisters, without a
     * ConcurrentModificationException.
     */
    private final Map<Object, List<Method>> subscribers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RxBus getDefault() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) instance = new RxBus();
            }
        }
        return instance;
    }

    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        // getMethods returns only public methods, including inherited ones, so a non-public
        // @Subscribe method is never called.
        for (Method m : subscriber.getClass().getMethods()) {
            if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1) methods.add(m);
        }
        // Registering again replaces the stored list rather than adding a second one, so events
        // are not delivered twice.
        subscribers.put(subscriber, methods);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return subscribers.containsKey(subscriber);
    }

    public void post(final Object event) {
        for (final Map.Entry<Object, List<Method>> e : subscribers.entrySet()) {
            for (final Method m : e.getValue()) {
                // isInstance also matches subtypes: a method taking Object receives every event,
                // and a primitive parameter type never matches.
                if (!m.getParameterTypes()[0].isInstance(event)) continue;
                // ThreadMode.MAIN（目前唯一的模式）
                if (Looper.myLooper() == Looper.getMainLooper()) invoke(e.getKey(), m, event);
                else mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checks registration again when the queued call runs, so an object
                        // unregistered in the meantime is skipped.
                        if (isRegistered(e.getKey())) invoke(e.getKey(), m, event);
                    }
                });
            }
        }
    }

    private void invoke(Object subscriber, Method m, Object event) {
        try {
            // Failures, including exceptions thrown inside the subscriber, arrive here as
            // reflection exceptions and are only logged.
            m.invoke(subscriber, event);
        } catch (Exception ex) {
            LogUtilSDcard.e("RxBus", m.getName() + "：" + ex);
        }
    }
}
