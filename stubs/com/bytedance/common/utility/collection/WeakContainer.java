// Stand-in for the maker's weak container (com.bytedance.common.utility.collection.WeakContainer):
// an Iterable over weakly held entries that skips the ones already collected.
package com.bytedance.common.utility.collection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeakContainer<T> implements Iterable<T> {
    private final List<WeakReference<T>> refs = new ArrayList<>();

    public void add(T item) {
        if (item != null && !contains(item)) refs.add(new WeakReference<>(item));
    }

    public void remove(T item) {
        for (Iterator<WeakReference<T>> it = refs.iterator(); it.hasNext(); ) {
            T t = it.next().get();
            if (t == null || t == item) it.remove();
        }
    }

    public void clear() { refs.clear(); }

    public boolean isEmpty() { return !iterator().hasNext(); }

    private boolean contains(T item) {
        for (WeakReference<T> ref : refs) if (ref.get() == item) return true;
        return false;
    }

    @Override
    public Iterator<T> iterator() {
        List<T> live = new ArrayList<>();
        for (WeakReference<T> ref : refs) {
            T t = ref.get();
            if (t != null) live.add(t);
        }
        return live.iterator();
    }
}
