/*
 * Wraps a preference section with an integer priority so that sections can be sorted. The section
 * methods here forward unchanged to the wrapped instance. Comparison looks only at the priority,
 * with lower values ordering first.
 */
package com.zendanix.edge.platform.core.preference.client.ui;

import java.util.EventListener;

import org.eclipse.swt.widgets.Composite;

public class ComparableSection implements IPreferenceSection, Comparable<ComparableSection> {

    private IPreferenceSection section;
    /**
     * Used only as the sort key and has no effect on the forwarded calls.
     */
    private int                priority;

    /**
     * Creates a new {@link ComparableSection}
     *
     * @param section
     * @param priority
     */
    public ComparableSection(IPreferenceSection section, int priority) {
        this.section = section;
        this.priority = priority;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(ComparableSection o) {
        // Compares explicitly, which cannot overflow the way subtracting two extreme ints would.
        // For example, priorities 3 and 7 give -1, so the 3 sorts first, and equal priorities give
        // 0.
        return (this.priority > o.getPriority()) ? +1 : (this.priority < o.getPriority()) ? -1 : 0;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public void createSectionContent(Composite parent) {
        // This call and the ones below go straight to the wrapped section.
        section.createSectionContent(parent);
    }

    @Override
    public void addListeners(EventListener... listeners) {
        section.addListeners(listeners);
    }

    @Override
    public void storeRemotely() {
        section.storeRemotely();
    }

    @Override
    public void storeLocally() {
        section.storeLocally();
    }

    @Override
    public void initializeDefaults() {
        section.initializeDefaults();
    }

    @Override
    public void updateDefaults() {
        section.updateDefaults();
    }

    /*
     * (non-Javadoc)
     * @see com.zendanix.edge.platform.core.preference.client.ui.IPreferenceSection#hasErrors()
     */
    @Override
    public boolean hasErrors() {
        return section.hasErrors();
    }

}
