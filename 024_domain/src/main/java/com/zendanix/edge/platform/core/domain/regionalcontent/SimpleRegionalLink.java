/*
 * Adds a url to the name and group that RegionalLink keeps.
 */
package com.zendanix.edge.platform.core.domain.regionalcontent;

/**
 * Domain object representing regional content link with url
 */
public class SimpleRegionalLink extends RegionalLink {

    private String url;

    /**
     * Leaves url null, and no setter exists, so only the three-argument constructor can give it a
     * value.
     */
    public SimpleRegionalLink() {
    }

    public SimpleRegionalLink(String name, Group group, String url) {
        super(name, group);
        this.url = url;
    }

    /**
     * Gets url of link
     *
     * @return url of link
     */
    public String getUrl() {
        return url;
    }
}
