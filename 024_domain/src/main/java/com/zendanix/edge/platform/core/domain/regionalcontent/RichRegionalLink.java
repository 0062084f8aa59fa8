package com.zendanix.edge.platform.core.domain.regionalcontent;

/**
 * Domain object representing rich regional content link
 */
public class RichRegionalLink extends SimpleRegionalLink {

    public static final String XML_ALIAS = "richRegionalLink";

    private String browserMode;

    private String iconUrl;

    public RichRegionalLink() {
    }

    /**
     * url is passed to SimpleRegionalLink. browserMode and iconUrl are stored unchecked and may be
     * null.
     */
    public RichRegionalLink(String name, Group group, String url, String browserMode, String iconUrl) {
        super(name, group, url);
        this.browserMode = browserMode;
        this.iconUrl = iconUrl;
    }

    /**
     * Gets browserMode of rich link
     *
     * @return browser mode of link
     */
    public String getBrowserMode() {
        return browserMode;
    }

    /**
     * Gets icon url of rich link
     *
     * @return icon url of link
     */
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String toString() {
        // Only url is added after the parent text. browserMode and iconUrl never appear in the
        // output.
        return String.format("%s:%s", super.toString(), getUrl());
    }

}
