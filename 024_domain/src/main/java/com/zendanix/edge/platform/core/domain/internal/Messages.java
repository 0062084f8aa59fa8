/*
 * Provides display strings for domain and widget code as public static String fields, grouped by
 * name prefix: passenger wheelchair, assistance and meal codes, hotel and car options, directions,
 * true/false, month names and the H00 to H23 series. A static block passes the base name
 * "messages" and this class's Class object to EdgeNLS.initializeMessages when the class is first
 * initialized. No field has its own initializer, so each holds null until something assigns it.
 * Callers read the fields directly, such as Messages.domain_car_type_van, and the class is never
 * instantiated.
 */
package com.zendanix.edge.platform.core.domain.internal;

import com.zendanix.edge.platform.core.nls.EdgeNLS;

/**
 * Declared final, so no subclass can add fields or members to it.
 */
public final class Messages extends EdgeNLS
{
    /**
     * This is the only value passed to initializeMessages besides the class itself. As a static
     * final String set from a literal, it is a compile-time constant, so it already holds its
     * value when the static block runs.
     */
    private static final String MESSAGES_FILE_NAME = "messages";

    /**
     * Runs once, under the JVM's class-initialization lock, the first time another class reads or
     * assigns any field here, and threads that race on that first access wait until it finishes.
     * If initializeMessages throws an unchecked exception, initialization fails with
     * ExceptionInInitializerError, and later accesses get NoClassDefFoundError instead of a value.
     */
    static
    {
        // Passing Messages.class hands the call the class whose public static String fields are
        // declared below, and this call is the only code shown that receives them.
        EdgeNLS.initializeMessages(MESSAGES_FILE_NAME, Messages.class);
    }

    /**
     * Seven fields share the domain_pnr_wheelchair_ prefix, and each ends in a four-letter
     * lowercase segment used as written. Like every field here they are public and non-final, so
     * any class can read or overwrite them.
     */
    public static String domain_pnr_wheelchair_wcmp;

    public static String domain_pnr_wheelchair_wcob;

    public static String domain_pnr_wheelchair_wchs;

    public static String domain_pnr_wheelchair_wchr;

    public static String domain_pnr_wheelchair_wchc;

    public static String domain_pnr_wheelchair_wcbd;

    public static String domain_pnr_wheelchair_wcbw;

    /**
     * Thirty domain_pnr_assistance_ fields follow the same scheme. Each is a plain static read, so
     * a caller gets null, not an exception, if nothing has assigned that field.
     */
    public static String domain_pnr_assistance_bsct;

    public static String domain_pnr_assistance_bike;

    public static String domain_pnr_assistance_blnd;

    public static String domain_pnr_assistance_bulk;

    public static String domain_pnr_assistance_cbbg;

    public static String domain_pnr_assistance_deaf;

    public static String domain_pnr_assistance_dipb;

    public static String domain_pnr_assistance_exst;

    public static String domain_pnr_assistance_frav;

    public static String domain_pnr_assistance_frag;

    public static String domain_pnr_assistance_grps;

    public static String domain_pnr_assistance_grpf;

    public static String domain_pnr_assistance_gpst;

    public static String domain_pnr_assistance_avih;

    public static String domain_pnr_assistance_meda;

    public static String domain_pnr_assistance_maas;

    public static String domain_pnr_assistance_oths;

    public static String domain_pnr_assistance_petc;

    public static String domain_pnr_assistance_seat;

    public static String domain_pnr_assistance_rqst;

    public static String domain_pnr_assistance_semn;

    public static String domain_pnr_assistance_slpr;

    public static String domain_pnr_assistance_lang;

    public static String domain_pnr_assistance_speq;

    public static String domain_pnr_assistance_stcr;

    public static String domain_pnr_assistance_tktl;

    public static String domain_pnr_assistance_umnr;

    public static String domain_pnr_assistance_esan;

    public static String domain_pnr_assistance_svan;

    public static String domain_pnr_assistance_wclb;

    /**
     * Stands alone, with no segment after its prefix. If it is never assigned, string
     * concatenation turns it into the four characters "null", while calling a method on it throws
     * NullPointerException.
     */
    public static String domain_pnr_only;

    /**
     * Meal fields follow domain_pnr_meal_ plus a four-character segment, sometimes followed by an
     * underscore and a two-character segment. For example, the avml segment appears bare and with
     * eleven different suffixes, among them it, dl and ek.
     */
    public static String domain_pnr_meal_sfml_at;
    
    public static String domain_pnr_meal_alml_af;
    
    public static String domain_pnr_meal_avml_it;
    
    public static String domain_pnr_meal_avml_dl;
    
    public static String domain_pnr_meal_avml_ek;
    
    public static String domain_pnr_meal_avml_br;
    
    /**
     * The bare domain_pnr_meal_bbml and its suffixed forms are independent fields. The class has
     * no fallback from a suffixed name to the bare one, so callers must pick the exact field.
     */
    public static String domain_pnr_meal_bbml_cx;
    public static String domain_pnr_meal_bbml_it;
    public static String domain_pnr_meal_bbml_lb;
    public static String domain_pnr_meal_bbml_sq;
    public static String domain_pnr_meal_bbml;
    
    public static String domain_pnr_meal_bzml_ff;
    
    public static String domain_pnr_meal_bgml_ei;
    
    public static String domain_pnr_meal_kbml_ua;
    
    /**
     * Fields that share a segment are not kept in one block. More bbml variants with af, la, lh,
     * lw and at come further down, so finding every use of a segment means searching the whole
     * class.
     */
    public static String domain_pnr_meal_blml_af;
    public static String domain_pnr_meal_blml_it;
    public static String domain_pnr_meal_blml_la;
    public static String domain_pnr_meal_blml_sq;
    public static String domain_pnr_meal_blml;
    public static String domain_pnr_meal_blml_cx;
    
    /**
     * Several segments appear only once, with a single suffix and no bare counterpart, such as
     * chpc with yx.
     */
    public static String domain_pnr_meal_chpc_yx;
    
    public static String domain_pnr_meal_ckml_ua;
    
    public static String domain_pnr_meal_chcc_yx;
    
    public static String domain_pnr_meal_saml_ua;
    
    public static String domain_pnr_meal_chcf_yx;
    
    public static String domain_pnr_meal_kcml_ua;
    
    public static String domain_pnr_meal_ckml_ei;
    
    public static String domain_pnr_meal_chck_aa;
    
    public static String domain_pnr_meal_chml_af;
    public static String domain_pnr_meal_chml_it;
    public static String domain_pnr_meal_chml_la;
    public static String domain_pnr_meal_chml_lh;
    public static String domain_pnr_meal_chml;
    
    public static String domain_pnr_meal_dbml_af;
    public static String domain_pnr_meal_dbml_it;
    public static String domain_pnr_meal_dbml_la;
    public static String domain_pnr_meal_dbml_lb;
    public static String domain_pnr_meal_dbml;
    
    public static String domain_pnr_meal_lfml_at;
    
    public static String domain_pnr_meal_lcml_at;
    
    public static String domain_pnr_meal_kfml_ua;
    
    /**
     * fpml, like avml, has eleven suffixed variants: ba, cm, cx, lb, bw, nw, ac, ei, it, ka and
     * sq, plus the bare domain_pnr_meal_fpml further on.
     */
    public static String domain_pnr_meal_fpml_ba;
    
    /**
     * Not every four-character segment ends in ml. dlfr, acfp, pbjs and jain are examples.
     */
    public static String domain_pnr_meal_dlfr_bl;
    
    public static String domain_pnr_meal_dlfr_ml;
    
    public static String domain_pnr_meal_fpml_cm;
    
    public static String domain_pnr_meal_fpml_cx;
    
    public static String domain_pnr_meal_foml_ei;
    
    public static String domain_pnr_meal_fpml_lb;
    
    public static String domain_pnr_meal_fpml_bw;
    
    public static String domain_pnr_meal_acfp_ml;
    
    public static String domain_pnr_meal_fpml_nw;
    
    public static String domain_pnr_meal_frpl_yx;
    
    public static String domain_pnr_meal_fpml_ac;
    
    public static String domain_pnr_meal_fpml_ei;
    
    public static String domain_pnr_meal_fpml_it;
    
    public static String domain_pnr_meal_fpml_ka;
    
    public static String domain_pnr_meal_fpml_sq;
    
    public static String domain_pnr_meal_fpml;
    
    public static String domain_pnr_meal_gfml_cx;
    public static String domain_pnr_meal_gfml_lb;
    public static String domain_pnr_meal_gfml_it;
    public static String domain_pnr_meal_gfml_af;
    public static String domain_pnr_meal_gfml_la;
    public static String domain_pnr_meal_gfml_sq;
    public static String domain_pnr_meal_gfml;
    
    public static String domain_pnr_meal_chhc_yx;
    
    public static String domain_pnr_meal_hnml_it;
    
    public static String domain_pnr_meal_hnml_lh;
    
    public static String domain_pnr_meal_hnml_af;
    
    public static String domain_pnr_meal_hnml;
    
    public static String domain_pnr_meal_hdml_ei;
    
    public static String domain_pnr_meal_shml_dl;
    
    public static String domain_pnr_meal_avml_9w;
    
    public static String domain_pnr_meal_avml_mi;
    
    public static String domain_pnr_meal_avml_sq;
    
    public static String domain_pnr_meal_avml_af;
    
    public static String domain_pnr_meal_avml_cx;
    
    public static String domain_pnr_meal_bbml_af;
    public static String domain_pnr_meal_bbml_la;
    public static String domain_pnr_meal_bbml_lh;
    public static String domain_pnr_meal_bbml_lw;
    
    public static String domain_pnr_meal_jnml_it;
    
    public static String domain_pnr_meal_jpml_la;
    
    public static String domain_pnr_meal_jpml_lh;
    
    public static String domain_pnr_meal_kfml_ly;
    
    public static String domain_pnr_meal_ksml_cx;
    public static String domain_pnr_meal_ksml_ua;
    public static String domain_pnr_meal_ksml_aa;
    public static String domain_pnr_meal_ksml_af;
    public static String domain_pnr_meal_ksml_la;
    /**
     * ksml has suffixed forms cx, ua, aa, af and la here, plus one more with at in a later block.
     */
    public static String domain_pnr_meal_ksml;
    
    public static String domain_pnr_meal_vlml_it;
    
    public static String domain_pnr_meal_lcml_cx;
    public static String domain_pnr_meal_lcml_it;
    public static String domain_pnr_meal_lcml_lb;
    public static String domain_pnr_meal_lcml_la;
    public static String domain_pnr_meal_lcml;
    
    public static String domain_pnr_meal_ldml_tw;
    
    public static String domain_pnr_meal_lfml_la;
    public static String domain_pnr_meal_lfml_it;
    public static String domain_pnr_meal_lfml_cx;
    public static String domain_pnr_meal_lfml_sq;
    public static String domain_pnr_meal_lfml;
    
    public static String domain_pnr_meal_nlml_cx;
    public static String domain_pnr_meal_nlml_sq;
    public static String domain_pnr_meal_nlml;
    
    public static String domain_pnr_meal_lsml_cx;
    
    public static String domain_pnr_meal_lsml_it;
    public static String domain_pnr_meal_lsml_sq;
    public static String domain_pnr_meal_lsml;
    
    public static String domain_pnr_meal_lsml_af;
    
    public static String domain_pnr_meal_lsml_la;
    
    public static String domain_pnr_meal_chmc_yx;
    
    public static String domain_pnr_meal_dbml_cx;
    
    public static String domain_pnr_meal_moml_cx;
    
    public static String domain_pnr_meal_moml_af;
    
    public static String domain_pnr_meal_moml_it;
    
    public static String domain_pnr_meal_moml;
    
    public static String domain_pnr_meal_nsml_br;
    public static String domain_pnr_meal_nsml_ei;
    public static String domain_pnr_meal_nsml_lb;
    public static String domain_pnr_meal_nsml_tn;
    public static String domain_pnr_meal_nsml_ua;
    public static String domain_pnr_meal_nsml;
    
    public static String domain_pnr_meal_nlml_it;
    
    public static String domain_pnr_meal_nvml_it;
    
    public static String domain_pnr_meal_nlml_la;
    
    public static String domain_pnr_meal_nvml_9w;
    
    public static String domain_pnr_meal_jpml_ua;
    
    public static String domain_pnr_meal_pbjs_yx;
    
    /**
     * pfml appears only bare, with no suffixed counterpart.
     */
    public static String domain_pnr_meal_pfml;
    
    public static String domain_pnr_meal_pwml_bi;
    
    public static String domain_pnr_meal_rfml_ua;
    
    public static String domain_pnr_meal_rfml_ly;
    
    public static String domain_pnr_meal_rgml_ly;
    
    public static String domain_pnr_meal_gvml_ly;
    
    /**
     * These six fields share the at suffix across different segments. Grouping by suffix here and
     * by segment elsewhere changes nothing at run time, because static fields without initializers
     * do not depend on declaration order.
     */
    public static String domain_pnr_meal_dbml_at;
    public static String domain_pnr_meal_bbml_at;
    public static String domain_pnr_meal_chml_at;
    public static String domain_pnr_meal_ksml_at;
    public static String domain_pnr_meal_gfml_at;
    public static String domain_pnr_meal_vgml_at;
    
    public static String domain_pnr_meal_vgml_it;
    
    public static String domain_pnr_meal_smkb_yx;
    
    public static String domain_pnr_meal_sfml_af;
    public static String domain_pnr_meal_sfml;
    
    public static String domain_pnr_meal_smkd_yx;
    
    public static String domain_pnr_meal_spml_la;
    public static String domain_pnr_meal_spml;
    
    public static String domain_pnr_meal_spml_it;
    public static String domain_pnr_meal_spml_lb;
    
    public static String domain_pnr_meal_vgml_lb;
    
    public static String domain_pnr_meal_kcml_ly;
    
    public static String domain_pnr_meal_vgml_cx;
    
    public static String domain_pnr_meal_skml_ly;
    
    public static String domain_pnr_meal_skml_sn;
    
    public static String domain_pnr_meal_tdml_dl;
    
    public static String domain_pnr_meal_avml_lh;
    public static String domain_pnr_meal_avml;
    
    public static String domain_pnr_meal_vjml;
    
    public static String domain_pnr_meal_vjml_ek;
    
    public static String domain_pnr_meal_vjml_it;
    
    public static String domain_pnr_meal_vjml_sq;
    
    public static String domain_pnr_meal_vlml_sq;
    public static String domain_pnr_meal_vlml;
    
    public static String domain_pnr_meal_voml_sq;
    public static String domain_pnr_meal_voml;
    
    public static String domain_pnr_meal_rvml_sq;
    public static String domain_pnr_meal_rvml;
    
    public static String domain_pnr_meal_vgml_sq;
    public static String domain_pnr_meal_vgml;
    
    public static String domain_pnr_meal_vlml_af;
    
    public static String domain_pnr_meal_vlml_la;
    
    public static String domain_pnr_meal_avml_ka;
    
    public static String domain_pnr_meal_kvml_ua;
    
    /**
     * jain and jnml both carry the co suffix, but they are separate fields with different
     * segments.
     */
    public static String domain_pnr_meal_jain_co;
    
    public static String domain_pnr_meal_jnml_co;
    
    public static String domain_pnr_meal_vgml_af;
    
    public static String domain_pnr_meal_vgml_la;
    
    /**
     * There are twenty-two amenity fields. pool, indoorpool, interiorpool and outdoorpool are four
     * distinct fields, so each holds its own value, and a caller reading one learns nothing about
     * the others.
     */
    public static String domain_hotel_amenity_indoorpool;
    public static String domain_hotel_amenity_recreation;
    public static String domain_hotel_amenity_restaurant;
    public static String domain_hotel_amenity_roomkichen;
    public static String domain_hotel_amenity_wheelchair;
    public static String domain_hotel_amenity_childrenprogram;
    public static String domain_hotel_amenity_dedicatedbusinesscenter;
    public static String domain_hotel_amenity_gambling;
    public static String domain_hotel_amenity_businesscenter;
    public static String domain_hotel_amenity_roomdataports;
    public static String domain_hotel_amenity_nosmokingroom;
    public static String domain_hotel_amenity_interiorpool;
    public static String domain_hotel_amenity_meetingroom;
    public static String domain_hotel_amenity_outdoorpool;
    public static String domain_hotel_amenity_roomjacuzzi;
    public static String domain_hotel_amenity_breakfastincluded;
    public static String domain_hotel_amenity_laundry;
    public static String domain_hotel_amenity_fitness;
    public static String domain_hotel_amenity_tennis;
    public static String domain_hotel_amenity_golf;
    public static String domain_hotel_amenity_pets;
    public static String domain_hotel_amenity_pool;
    
    /**
     * Two fields, one for country and one for state, under a single countrystate prefix.
     */
    public static String domain_hotel_countrystate_country;
    public static String domain_hotel_countrystate_state;
    
    /**
     * There are fourteen property-type fields, with names kept exactly as spelled, since callers
     * bind to them at compile time.
     */
    public static String domain_hotel_property_apartamentstyle;
    public static String domain_hotel_property_bedandbreakfast;
    public static String domain_hotel_property_conventionfacility;
    public static String domain_hotel_property_economy;
    public static String domain_hotel_property_extendedstay;
    public static String domain_hotel_property_firstclass;
    public static String domain_hotel_property_historicalcastle;
    public static String domain_hotel_property_inclusiveproperty;
    public static String domain_hotel_property_luxury;
    public static String domain_hotel_property_moderate;
    public static String domain_hotel_property_resort;
    public static String domain_hotel_property_farm;
    public static String domain_hotel_property_allsuites;
    public static String domain_hotel_property_motel;
    
    /**
     * Two rate-code fields, separate from the rate-category group that follows.
     */
    public static String domain_hotel_ratecode_contract;
    public static String domain_hotel_ratecode_negotiated;

    /**
     * There are thirteen hotel rate-category fields, and all is one of them, an ordinary field
     * like the rest rather than an aggregate of the others.
     */
    public static String domain_hotel_ratecategory_all;
    public static String domain_hotel_ratecategory_convention;
    public static String domain_hotel_ratecategory_corporate;
    public static String domain_hotel_ratecategory_dayrates;
    public static String domain_hotel_ratecategory_distressed;
    public static String domain_hotel_ratecategory_family;
    public static String domain_hotel_ratecategory_government;
    public static String domain_hotel_ratecategory_military;
    public static String domain_hotel_ratecategory_promotional;
    public static String domain_hotel_ratecategory_rack;
    public static String domain_hotel_ratecategory_senior;
    public static String domain_hotel_ratecategory_travelagency;
    public static String domain_hotel_ratecategory_weekend;

    
    /**
     * domain_guarantee and domain_guarantee_deposit are independent, and neither is derived from
     * the other.
     */
    public static String domain_guarantee;
    public static String domain_guarantee_deposit;
    
    /**
     * Four direction fields, one per compass point.
     */
    public static String domain_direction_north;
    public static String domain_direction_south;
    public static String domain_direction_east;
    public static String domain_direction_west;
    
    /**
     * These are String fields, not boolean values, so code that needs a boolean must map the text
     * itself. Comparing them with == tests reference identity, not equal text.
     */
    public static String domain_logical_true;
    public static String domain_logical_false;
    
    /**
     * There are eight car special-equipment fields. Left and right hand controls are two separate
     * fields.
     */
    public static String domain_car_specialequipment_childseatinfant;
    public static String domain_car_specialequipment_childseattoddler;
    public static String domain_car_specialequipment_handcontrolleft;
    public static String domain_car_specialequipment_handcontrolright;
    public static String domain_car_specialequipment_luggagerack;
    public static String domain_car_specialequipment_navigationsystem;
    public static String domain_car_specialequipment_nonsmokingvehicle;
    public static String domain_car_specialequipment_skirack;
    
    /**
     * Eleven car-type fields.
     */
    public static String domain_car_type_economy;
    public static String domain_car_type_compact;
    public static String domain_car_type_intermediate;
    public static String domain_car_type_fullsize;
    public static String domain_car_type_standard;
    public static String domain_car_type_premium;
    public static String domain_car_type_luxury;
    public static String domain_car_type_convertible;
    public static String domain_car_type_fourwheeldrive;
    public static String domain_car_type_wagon;
    public static String domain_car_type_van;

    /**
     * Four rate-plan fields: daily, weekend, weekly and monthly.
     */
    public static String domain_car_rateplan_daily;
    public static String domain_car_rateplan_weekend;
    public static String domain_car_rateplan_weekly;
    public static String domain_car_rateplan_monthly;
    
    /**
     * There are five car rate-category fields. corporate, government and promotional also appear
     * under the hotel rate categories, but those are separate fields with separate values.
     */
    public static String domain_car_ratecategory_corporate;
    public static String domain_car_ratecategory_government;
    public static String domain_car_ratecategory_inclusive;
    public static String domain_car_ratecategory_promotional;
    public static String domain_car_ratecategory_standard;

    
    /**
     * The widgets_ prefix begins here, and domain fields end. This first one stands alone under
     * timedropdown.
     */
    public static String widgets_timedropdown_anytime;
    /**
     * Twelve short month fields, JAN through DEC. Callers choose by field name, and nothing here
     * indexes them, so turning a month number into a name needs a mapping outside this class.
     */
    public static String widgets_monthdropdown_short_JAN;
    public static String widgets_monthdropdown_short_FEB;
    public static String widgets_monthdropdown_short_MAR;
    public static String widgets_monthdropdown_short_APR;
    public static String widgets_monthdropdown_short_MAY;
    public static String widgets_monthdropdown_short_JUN;
    public static String widgets_monthdropdown_short_JUL;
    public static String widgets_monthdropdown_short_AUG;
    public static String widgets_monthdropdown_short_SEP;
    public static String widgets_monthdropdown_short_OCT;
    public static String widgets_monthdropdown_short_NOV;
    public static String widgets_monthdropdown_short_DEC;
    /**
     * The long set repeats the same twelve month suffixes under long, so short and long forms of
     * one month are two independent fields.
     */
    public static String widgets_monthdropdown_long_JAN;
    public static String widgets_monthdropdown_long_FEB;
    public static String widgets_monthdropdown_long_MAR;
    public static String widgets_monthdropdown_long_APR;
    public static String widgets_monthdropdown_long_MAY;
    public static String widgets_monthdropdown_long_JUN;
    public static String widgets_monthdropdown_long_JUL;
    public static String widgets_monthdropdown_long_AUG;
    public static String widgets_monthdropdown_long_SEP;
    public static String widgets_monthdropdown_long_OCT;
    public static String widgets_monthdropdown_long_NOV;
    public static String widgets_monthdropdown_long_DEC;
    /**
     * Twenty-four fields, H00 through H23, with zero-padded two-digit numbers, so the lexical
     * order of the names matches the numeric order. For example, H09 sorts before H10.
     */
    public static String H00;
    public static String H01;
    public static String H02;
    public static String H03;
    public static String H04;
    public static String H05;
    public static String H06;
    public static String H07;
    public static String H08;
    public static String H09;
    public static String H10;
    public static String H11;
    public static String H12;
    public static String H13;
    public static String H14;
    public static String H15;
    public static String H16;
    public static String H17;
    public static String H18;
    public static String H19;
    public static String H20;
    public static String H21;
    public static String H22;
    public static String H23;
    
    /**
     * The empty private constructor blocks instantiation from outside. There is no instance state
     * anyway, since every field is static.
     */
    private Messages()
    {}
}
