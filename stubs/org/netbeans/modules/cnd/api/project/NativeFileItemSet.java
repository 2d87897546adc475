/*
 * Stand-in for the IDE code model's set of items of one file, kept in its data object's lookup.
 */
package org.netbeans.modules.cnd.api.project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class NativeFileItemSet {

    private final List<NativeFileItem> items = new ArrayList<>();

    public synchronized Collection<NativeFileItem> getItems() {
        return new ArrayList<>(items);
    }

    public synchronized void add(NativeFileItem item) {
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    public synchronized void remove(NativeFileItem item) {
        items.remove(item);
    }
}
