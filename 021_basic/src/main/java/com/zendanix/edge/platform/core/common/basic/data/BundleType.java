package com.zendanix.edge.platform.core.common.basic.data;

/**
 * Enumeration describing possible bundle types.
 * <p>
 * <b>SRW</b> (Sabre Red Workspace) type bundle.
 * <p>
 * <b>RED_APP</b> (Red Application) type bundle.
 *
 */
public enum BundleType {

    /**
     * Declaration order fixes ordinal(): RED_APP is 0 and SRW is 1, so reordering changes any
     * stored ordinals.
     */
    RED_APP,
    SRW;
}
