/*
 * Holds one value and calls each registered listener with the new and previous values on every
 * set. Listeners live in a HashSet, so a listener added twice is called once, and the call order
 * is not fixed.
 */
package com.o2o.hkday.presenters;

import java.util.HashSet;
import java.util.Set;

// 只通知值改变
// 组件订阅(EditText, ...)
public class State<T> {
    // ======= Fields
    private T value = null;
    private Set<Consumer2<T, T>> listeners = new HashSet<>();

    // ======= Constructors
    public State(Consumer2<T, T> listener) {
        this.addListener(listener);
    }

    public State(T initialValue) {
        this.set(initialValue);
    }

    /**
     * Because the value is preset, the set call reports old equal to new and fires the listener
     * once at construction.
     */
    @Deprecated
    public State(T initialValue, Consumer2<T, T> listener) {
        value = initialValue;
        this.addListener(listener);
        this.set(initialValue);
    }

    // ======= Properties
    public void set(final T newValue) {
        final T oldValue = value == null?newValue:value;
        value = newValue;
        if (listeners != null) {
            for (Consumer2<T, T> onChanged : listeners) {
                onChanged.consume(newValue, oldValue);
            }
        }
    }

    public T get() {
        return this.value;
    }

    public State<T> addListener(Consumer2<T, T> onChangedNew) {
        listeners.add(onChangedNew);
        return this;
    }

    public State<T> removeListener(Consumer2<T, T> onChangedRemove) {
        listeners.remove(onChangedRemove);
        return this;
    }

    public interface Consumer2<T1, T2> {
        void consume(T1 newValue, T2 oldValue);
    }
}
