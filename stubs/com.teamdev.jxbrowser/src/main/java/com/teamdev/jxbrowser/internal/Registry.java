/*
 * Stand-in for no single type (stand-in plumbing) of the commercial Chromium browser component,
 * which Maven Central does not serve. It renders nothing: it has only the members this project
 * calls.
 */
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.event.Subscription;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the callbacks given with {@link #set(Class, Object)} and the observers given with
 * {@link #on(Class, Observer)}. {@link #callback(Class)} and {@link #fire(Object)} are used by the
 * stand-in itself to call them.
 */
public class Registry {

    private final Map<Class<?>, Object> callbacks = new ConcurrentHashMap<>();
    private final Map<Class<?>, List<Observer<?>>> observers = new ConcurrentHashMap<>();

    /**
     * Replaces the callback of the given type; null removes it.
     */
    public <C> void set(Class<C> type, C callback) {
        if (callback == null) {
            callbacks.remove(type);
        } else {
            callbacks.put(type, callback);
        }
    }

    public <E> Subscription on(Class<E> eventType, Observer<E> observer) {
        List<Observer<?>> list = observers.computeIfAbsent(eventType, t -> new CopyOnWriteArrayList<>());
        list.add(observer);
        return () -> list.remove(observer);
    }

    /**
     * Returns the callback last set for the type, or null.
     */
    public <C> C callback(Class<C> type) {
        return type.cast(callbacks.get(type));
    }

    /**
     * Passes the event to the observers added for its class, in the order they were added.
     */
    @SuppressWarnings("unchecked")
    public <E> void fire(E event) {
        for (Observer<?> observer : observers.getOrDefault(event.getClass(), List.of())) {
            ((Observer<E>) observer).on(event);
        }
    }
}
