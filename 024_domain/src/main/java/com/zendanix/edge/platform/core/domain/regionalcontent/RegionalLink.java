package com.zendanix.edge.platform.core.domain.regionalcontent;

/**
 * Domain object representing general regional content link
 */
public class RegionalLink {

    /**
     * Constant order fixes ordinal() and compareTo(). Adding constants at the end keeps existing
     * ordinals unchanged.
     */
    public static enum Group {
        BOOKING,
        AGENCY,
        PROFILES,
        INFORMATION,
        AIR,
        CARANDGROUND,
        HOTELS,
        TOURANDVACS,
        OTHER,
        CRUISE,
        RAIL, 
        HELPDESK;
    }

    private String name;

    private Group group;

    public RegionalLink() {
    }

    public RegionalLink(String name, Group group) {
        super();
        this.name = name;
        this.group = group;
    }

    /**
     * Gets name of link
     *
     * @return name of link
     */
    public String getName() {
        return name;
    }

    /**
     * Gets group of link
     *
     * @return group of link
     */
    public Group getGroup() {
        return group;
    }

    @Override
    public String toString() {
        // 30 is only the starting capacity. The builder grows for longer names.
        StringBuilder sb = new StringBuilder(30);
        sb.append("RegionalLink:");
        // A null group or name appends as null, giving RegionalLink:null:null after the
        // no-argument constructor.
        sb.append(group);
        sb.append(":");
        sb.append(name);
        return sb.toString();
    }

}
