package com.zendanix.edge.platform.core.common.basic.data;

/**
 * Class describing a bundle.
 *
 */
public class BundleInfo {

    /** Bundle name */
    private String name;

    /** Bundle version */
    private String version;

    /** Bundle type */
    private BundleType bundleType;

    /**
     * @param name bundle name
     * @param version bundle version
     * @param bundleType bundle type
     */
    public BundleInfo(String name, String version, BundleType bundleType) {

        super();

        // All three values are stored as given, and none is checked for null, so any getter may
        // return null.
        this.name = name;
        this.version = version;
        this.bundleType = bundleType;
    }

    /**
     * @return getter for bundle name
     */
    public String getName() {
        return name;
    }

    /**
     * @return getter for bundle version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @return getter for bundle type
     */
    public BundleType getBundleType() {
        return bundleType;
    }
}
