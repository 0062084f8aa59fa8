/*
 * Adapts a subclass-supplied set of strings to the full Set interface by forwarding each call to
 * it. It also adds one case-insensitive lookup, which the forwarded contains does not provide.
 */
package com.zendanix.edge.ice.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * A set of strings backed by the set that {@link #getData()} returns; every {@link Set} method
 * works on that set.
 */
abstract class BaseStringSet implements Set<String> {

    /**
     * Every method calls this afresh, so it must return the same live set each time. Returning a
     * copy would silently drop changes made through add, remove or clear.
     */
    protected abstract Set<String> getData();

    /**
     * Scans every entry with equalsIgnoreCase, so it takes linear time. For data {"Admin"},
     * "ADMIN" returns true where contains returns false, and a null argument returns false.
     */
    public boolean containsIgnoreCase(String s) {
        for (String entry : getData()) {
            if (entry.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int size() {
        return getData().size();
    }

    @Override
    public boolean isEmpty() {
        return getData().isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return getData().contains(o);
    }

    @Override
    public Iterator<String> iterator() {
        return getData().iterator();
    }

    @Override
    public Object[] toArray() {
        return getData().toArray();
    }

    @Override
    public <T> T[] toArray(T[] a) {
        return getData().toArray(a);
    }

    @Override
    public boolean add(String e) {
        return getData().add(e);
    }

    @Override
    public boolean remove(Object o) {
        return getData().remove(o);
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        return getData().containsAll(c);
    }

    @Override
    public boolean addAll(Collection<? extends String> c) {
        return getData().addAll(c);
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        return getData().retainAll(c);
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        return getData().removeAll(c);
    }

    @Override
    public void clear() {
        getData().clear();
    }

    /**
     * Delegating both equals and hashCode keeps them consistent, so this set equals any Set
     * holding the same strings.
     */
    @Override
    public boolean equals(Object o) {
        return getData().equals(o);
    }

    @Override
    public int hashCode() {
        return getData().hashCode();
    }

    @Override
    public String toString() {
        return getData().toString();
    }
}
