/*
 * Lists the special-service request codes a PNR can carry. Each constant pairs a four-letter code
 * with a display label from the Messages constants and a platform tag. Callers reach them through
 * IPNRDomainType: getId gives the code, getLabel and toString give display text, and getPlatform
 * lets callers filter. Every constant except the last two is tagged "BOTH".
 */
package com.zendanix.edge.platform.core.domain.pnr;

import com.zendanix.edge.platform.core.domain.internal.Messages;

public enum AssistanceType implements IPNRDomainType {
	BASSINET("BSCT", Messages.domain_pnr_assistance_bsct, "BOTH"),
	BIKE("BIKE", Messages.domain_pnr_assistance_bike, "BOTH"),
	BLIND_PASSENGER("BLND", Messages.domain_pnr_assistance_blnd, "BOTH"),
	BULKY_BAGGAGE("BULK", Messages.domain_pnr_assistance_bulk, "BOTH"),
	CABIN_BAGGAGE("CBBG", Messages.domain_pnr_assistance_cbbg, "BOTH"),
	DEAF_PASSENGER("DEAF", Messages.domain_pnr_assistance_deaf, "BOTH"),
	DIPLOMAT_BAGGAGE("DIPB", Messages.domain_pnr_assistance_dipb, "BOTH"),
	EXTRA_SEAT("EXST", Messages.domain_pnr_assistance_exst, "BOTH"),
	FIRST_AVAIL_FLIGHT("FRAV", Messages.domain_pnr_assistance_frav, "BOTH"),
	FRAGILE_BAGGAGE("FRAG", Messages.domain_pnr_assistance_frag, "BOTH"),
	GROUP("GRPS", Messages.domain_pnr_assistance_grps, "BOTH"),
	GROUP_FARE_DATA("GRPF", Messages.domain_pnr_assistance_grpf, "BOTH"),
	GROUP_SEAT_REQUEST("GPST", Messages.domain_pnr_assistance_gpst, "BOTH"),
	LIVE_ANIMAL_IN_CARGO("AVIH", Messages.domain_pnr_assistance_avih, "BOTH"),
	MEDICAL_CASE("MEDA", Messages.domain_pnr_assistance_meda, "BOTH"),
	MEET_AND_ASSIST("MAAS", Messages.domain_pnr_assistance_maas, "BOTH"),
	OTHER_REQUEST("OTHS", Messages.domain_pnr_assistance_oths, "BOTH"),
	PET_IN_CABIN("PETC", Messages.domain_pnr_assistance_petc, "BOTH"),
	SEAT_BOARDING_PASS("SEAT", Messages.domain_pnr_assistance_seat, "BOTH"),
	SEAT_NUMBER("RQST", Messages.domain_pnr_assistance_rqst, "BOTH"),
	SHIPS_CREW_SEAMAN("SEMN", Messages.domain_pnr_assistance_semn, "BOTH"),
	SLEEPER("SLPR", Messages.domain_pnr_assistance_slpr, "BOTH"),
	LANGUAGE("LANG", Messages.domain_pnr_assistance_lang, "BOTH"),
	SPORTS_EQUIPMENT("SPEQ", Messages.domain_pnr_assistance_speq, "BOTH"),
	STRETCHER("STCR", Messages.domain_pnr_assistance_stcr, "BOTH"),
	TICKET_TIME_LIMIT("TKTL", Messages.domain_pnr_assistance_tktl, "BOTH"),
	UNACCOMPANIED_MINOR("UMNR", Messages.domain_pnr_assistance_umnr, "BOTH"),
	EMOTIONAL_ANIMAL("ESAN", Messages.domain_pnr_assistance_esan, "ABACUS"),
	SERVICE_ANIMAL("SVAN", Messages.domain_pnr_assistance_svan, "ABACUS");

	/**
	 * Code, label and platform are set only by a constructor and are never changed afterwards.
	 */
	private String id;
	private String label;
	private String platform;

	/**
	 * Stores the tag exactly as given. Every constant listed above goes through this constructor.
	 */
	private AssistanceType(String id, String label, String platform) {
		this.id = id;
		this.label = label;
		this.platform = platform;
	}

	/**
	 * Defaults the platform to "BOTH", which gives the same result as passing "BOTH" to the
	 * three-argument form.
	 */
	private AssistanceType(String id, String label) {
		this.id = id;
		this.label = label;
		this.platform = "BOTH";
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getPlatform() {
		return platform;
	}

	/**
	 * Returns the label, so string conversion shows the message text rather than the constant
	 * name.
	 */
	@Override
	public String toString() {
		return getLabel();
	}


}
