/*
 * Lists meal request codes, and most constants are scoped to a two-letter carrier. Each
 * constructor builds its label once, during enum initialization, by looking up a message key
 * derived from the lowercased code and carrier. It then appends the code and, where present, the
 * carrier. Codes repeat across carriers, for example "AVML" in many constants, so getId does not
 * identify a constant on its own. Code and carrier together do, and the label reflects both.
 * Unlike the PNR types, this enum has no platform tag.
 */
package com.zendanix.edge.platform.core.domain.pnr;

import com.zendanix.edge.platform.core.domain.IDomainType;
import com.zendanix.edge.platform.core.domain.internal.Messages;

public enum MealType implements IDomainType {
    SFML_AT("SFML", "AT"),
    ALML_AF("ALML", "AF"),
    AVML_IT("AVML", "IT"),
    AVML_DL("AVML", "DL"),
    AVML_EK("AVML", "EK"),
    AVML_BR("AVML", "BR"),
    BBML_CX("BBML", "CX"),
    BBML_IT("BBML", "IT"),
    BBML_LB("BBML", "LB"),
    BBML_SQ("BBML", "SQ"),
    BBML("BBML"),
    BZML_FF("BZML", "FF"),
    BGML_EI("BGML", "EI"),
    KBML_UA("KBML", "UA"),
    BLML_AF("BLML", "AF"),
    BLML_IT("BLML", "IT"),
    BLML_LA("BLML", "LA"),
    BLML_SQ("BLML", "SQ"),
    BLML("BLML"),
    BLML_CX("BLML", "CX"),
    CHPC_YX("CHPC", "YX"),
    CKML_UA("CKML", "UA"),
    CHCC_YX("CHCC", "YX"),
    SAML_UA("SAML", "UA"),
    CHCF_YX("CHCF", "YX"),
    KCML_UA("KCML", "UA"),
    CKML_EI("CKML", "EI"),
    CHCK_AA("CHCK", "AA"),
    CHML_AF("CHML", "AF"),
    CHML_IT("CHML", "IT"),
    CHML_LA("CHML", "LA"),
    CHML_LH("CHML", "LH"),
    CHML("CHML"),
    DBML_AF("DBML", "AF"),
    DBML_IT("DBML", "IT"),
    DBML_LA("DBML", "LA"),
    DBML_LB("DBML", "LB"),
    DBML("DBML"),
    LFML_AT("LFML", "AT"),
    LCML_AT("LCML", "AT"),
    KFML_UA("KFML", "UA"),
    FPML_BA("FPML", "BA"),
    DLFR_BL("DLFR", "BL"),
    DLFR_ML("DLFR", "ML"),
    FPML_CM("FPML", "CM"),
    FPML_CX("FPML", "CX"),
    FOML_EI("FOML", "EI"),
    FPML_LB("FPML", "LB"),
    FPML_BW("FPML", "BW"),
    ACFP_ML("ACFP", "ML"),
    FPML_NW("FPML", "NW"),
    FRPL_YX("FRPL", "YX"),
    FPML_AC("FPML", "AC"),
    FPML_EI("FPML", "EI"),
    FPML_IT("FPML", "IT"),
    FPML_KA("FPML", "KA"),
    FPML_SQ("FPML", "SQ"),
    FPML("FPML"),
    GFML_CX("GFML", "CX"),
    GFML_LB("GFML", "LB"),
    GFML_IT("GFML", "IT"),
    GFML_AF("GFML", "AF"),
    GFML_LA("GFML", "LA"),
    GFML_SQ("GFML", "SQ"),
    GFML("GFML"),
    CHHC_YX("CHHC", "YX"),
    HNML_IT("HNML", "IT"),
    HNML_LH("HNML", "LH"),
    HNML_AF("HNML", "AF"),
    HNML("HNML"),
    HDML_EI("HDML", "EI"),
    SHML_DL("SHML", "DL"),
    AVML_9W("AVML", "9W"),
    AVML_MI("AVML", "MI"),
    AVML_SQ("AVML", "SQ"),
    AVML_AF("AVML", "AF"),
    AVML_CX("AVML", "CX"),
    BBML_AF("BBML", "AF"),
    BBML_LA("BBML", "LA"),
    BBML_LH("BBML", "LH"),
    BBML_LW("BBML", "LW"),
    JNML_IT("JNML", "IT"),
    JPML_LA("JPML", "LA"),
    JPML_LH("JPML", "LH"),
    KFML_LY("KFML", "LY"),
    KSML_CX("KSML", "CX"),
    KSML_UA("KSML", "UA"),
    KSML_AA("KSML", "AA"),
    KSML_AF("KSML", "AF"),
    KSML_LA("KSML", "LA"),
    KSML("KSML"),
    VLML_IT("VLML", "IT"),
    LCML_CX("LCML", "CX"),
    LCML_IT("LCML", "IT"),
    LCML_LB("LCML", "LB"),
    LCML_LA("LCML", "LA"),
    LCML("LCML"),
    LDML_TW("LDML", "TW"),
    LFML_LA("LFML", "LA"),
    LFML_IT("LFML", "IT"),
    LFML_CX("LFML", "CX"),
    LFML_SQ("LFML", "SQ"),
    LFML("LFML"),
    NLML_CX("NLML", "CX"),
    NLML_SQ("NLML", "SQ"),
    NLML("NLML"),
    LSML_CX("LSML", "CX"),
    LSML_IT("LSML", "IT"),
    LSML_SQ("LSML", "SQ"),
    LSML("LSML"),
    LSML_AF("LSML", "AF"),
    LSML_LA("LSML", "LA"),
    CHMC_YX("CHMC", "YX"),
    DBML_CX("DBML", "CX"),
    MOML_CX("MOML", "CX"),
    MOML_AF("MOML", "AF"),
    MOML_IT("MOML", "IT"),
    MOML("MOML"),
    NSML_BR("NSML", "BR"),
    NSML_EI("NSML", "EI"),
    NSML_LB("NSML", "LB"),
    NSML_TN("NSML", "TN"),
    NSML_UA("NSML", "UA"),
    NSML("NSML"),
    NLML_IT("NLML", "IT"),
    NVML_IT("NVML", "IT"),
    NLML_LA("NLML", "LA"),
    NVML_9W("NVML", "9W"),
    JPML_UA("JPML", "UA"),
    PBJS_YX("PBJS", "YX"),
    PFML("PFML"),
    PWML_BI("PWML", "BI"),
    RFML_UA("RFML", "UA"),
    RFML_LY("RFML", "LY"),
    RGML_LY("RGML", "LY"),
    GVML_LY("GVML", "LY"),
    DBML_AT("DBML", "AT"),
    BBML_AT("BBML", "AT"),
    CHML_AT("CHML", "AT"),
    KSML_AT("KSML", "AT"),
    GFML_AT("GFML", "AT"),
    VGML_AT("VGML", "AT"),
    VGML_IT("VGML", "IT"),
    SMKB_YX("SMKB", "YX"),
    SFML_AF("SFML", "AF"),
    SFML("SFML"),
    SMKD_YX("SMKD", "YX"),
    SPML_LA("SPML", "LA"),
    SPML("SPML"),
    SPML_IT("SPML", "IT"),
    SPML_LB("SPML", "LB"),
    VGML_LB("VGML", "LB"),
    KCML_LY("KCML", "LY"),
    VGML_CX("VGML", "CX"),
    SKML_LY("SKML", "LY"),
    SKML_SN("SKML", "SN"),
    TDML_DL("TDML", "DL"),
    AVML_LH("AVML", "LH"),
    AVML("AVML"),
    VJML("VJML"),
    VJML_EK("VJML", "EK"),
    VJML_IT("VJML", "IT"),
    VJML_SQ("VJML", "SQ"),
    VLML_SQ("VLML", "SQ"),
    VLML("VLML"),
    VOML_SQ("VOML", "SQ"),
    VOML("VOML"),
    RVML_SQ("RVML", "SQ"),
    RVML("RVML"),
    VGML_SQ("VGML", "SQ"),
    VGML("VGML"),
    VLML_AF("VLML", "AF"),
    VLML_LA("VLML", "LA"),
    AVML_KA("AVML", "KA"),
    KVML_UA("KVML", "UA"),
    JAIN_CO("JAIN", "CO"),
    JNML_CO("JNML", "CO"),
    VGML_AF("VGML", "AF"),
    VGML_LA("VGML", "LA");

    /**
     * Start of every message key. Because it is a compile-time constant string, the constructors
     * may read it while the constants are being created.
     */
    private final static String LABEL_PREFIX = "domain_pnr_meal_";

    /**
     * Meal code; shared by several constants.
     */
    private String id;
    /**
     * Final display text of the form "name, CODE" or "name, CODE, CARRIER".
     */
    private String label;
    /**
     * Two-letter carrier scope; stays null for constants built with the one-argument constructor.
     */
    private String carrier;

    /**
     * For AVML_DL the key is "domain_pnr_meal_avml_dl", and the label becomes the looked-up text
     * followed by ", AVML, DL".
     */
    private MealType(String id, String carrier) {
        this.id = id;
        this.carrier = carrier;
        String messageKey = LABEL_PREFIX + id.toLowerCase() + "_" + carrier.toLowerCase();
        String mealName = Messages.getString(messageKey, Messages.class);
        // If the lookup returned null, the StringBuilder constructor would throw, and the enum
        // would fail to initialize.
        StringBuilder sb = new StringBuilder(mealName);
        // The code and carrier are appended in their original case after the lowercased lookup, so
        // the label shows them as written in the constant.
        sb.append(", " + this.id);
        sb.append(", " + this.carrier);
        this.label = sb.toString();
    }

    /**
     * Carrier-neutral variant. For BBML the key is "domain_pnr_meal_bbml", the label ends in ",
     * BBML", and carrier remains null.
     */
    private MealType(String id) {
        this.id = id;
        String messageKey = LABEL_PREFIX + id.toLowerCase();
        // The label briefly holds the bare message text, which is then overwritten with the code
        // appended.
        label = Messages.getString(messageKey, Messages.class);
        StringBuilder sb = new StringBuilder(label);
        sb.append(", " + this.id);
        this.label = sb.toString();
    }

    /**
     * Returns the shared meal code, not a value unique to the constant.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return getLabel();
    }

}
