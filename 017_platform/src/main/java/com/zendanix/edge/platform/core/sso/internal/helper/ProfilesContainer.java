/*
 * Holds the profile contexts added during sign-in and tells observers when one of them is
 * selected. addContext fills a synchronized set, getContent exposes it read-only, and setSelection
 * notifies observers only for contexts already held.
 */
package com.zendanix.edge.platform.core.sso.internal.helper;

import com.zendanix.edge.platform.core.sso.ISignInHelper;
import com.zendanix.edge.platform.core.sso.ProfileContext;
import com.zendanix.edge.platform.core.ui.content.ISelectableContainer;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Observable;

public class ProfilesContainer extends Observable implements ISignInHelper, ISelectableContainer<ProfileContext> {

    /**
     * A set, so a context equal to one already held is not added twice.
     */
    private final Collection<ProfileContext> content = Collections.synchronizedSet(new HashSet<>());

    @Override
    public void addContext(ProfileContext context) {
        content.add(context);

    }

    @Override
    public Collection<ProfileContext> getContent() {
        // A read-only view of the live set, so later adds and clear show through it.
        return Collections.unmodifiableCollection(content);
    }

    @Override
    public void setSelection(ProfileContext selection) {
        if (content.contains(selection)) {
            // Observable only delivers notifyObservers after setChanged has been called.
            setChanged();
            notifyObservers(selection);
        }
    }

    public void clear() {
        content.clear();
    }
}
