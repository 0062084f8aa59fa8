package com.zendanix.edge.platform.core.domain.regionalcontent;

/**
 * Domain object representing rich link with affiliateId
 */
public class EnhancedAffiliateLink extends RegionalLink {

    public static final String XML_ALIAS = "enhancedAffiliateLink";

    private String affiliateId;

    /**
     * The no-argument constructor leaves name, group and affiliateId null.
     */
    public EnhancedAffiliateLink() {
    }

    public EnhancedAffiliateLink(String name, Group group, String affiliateId) {
        super(name, group);
        this.affiliateId = affiliateId;
    }

    /**
     * Gets affiliated id of link
     *
     * @return affiliated id of link
     */
    public String getAffiliateId() {
        return affiliateId;
    }

    @Override
    public String toString() {
        // Appends affiliateId to the parent text, e.g. RegionalLink:AIR:Fares:42. A null id prints
        // as null.
        return String.format("%s:%s", super.toString(), affiliateId);
    }

}
