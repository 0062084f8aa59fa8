package com.zendanix.edge.platform.core.common.basic.workarea;

import java.util.Objects;

/**
 * Data descriptor for a work area.
 */
public class WorkAreaData {

	private static final String NO_EPR_VALUE = "";

	private String pcc;

	private String aaaPcc;

	private String workAreaName;

	private boolean pnrPresent;

	private String epr = NO_EPR_VALUE;

	/**
	 * @return the work area designator
	 */
	public String getPcc() {
		return pcc;
	}

	/**
	 * Setter method for work area designator
	 * 
	 * @param pcc
	 *            the work area designator to set
	 */
	public void setPcc(String pcc) {
		this.pcc = pcc;
	}

	/**
	 * @return the AAA city code
	 */
	public String getAaaPcc() {
		return aaaPcc;
	}

	/**
	 * Setter method for the AAA city code
	 * 
	 * @param aaaPcc
	 *            the AAA sign code to set
	 */
	public void setAaaPcc(String aaaPcc) {
		this.aaaPcc = aaaPcc;
	}

	/**
	 * @return the work area name
	 */
	public String getWorkAreaName() {
		return workAreaName;
	}

	/**
	 * Setter method for the work area name
	 * 
	 * @param workAreaName
	 *            the work area name to set
	 */
	public void setWorkAreaName(String workAreaName) {
		this.workAreaName = workAreaName;
	}

	/**
	 * Setter for flag indicating if PNR is present in work area
	 * 
	 * @param pnrPresent
	 *            {@code true} if PNR is present in work area
	 */
	public void setPNRPresent(boolean pnrPresent) {
		this.pnrPresent = pnrPresent;
	}

	/**
	 * Returns flag indicating if PNR is present in the work area.
	 * 
	 * @return {@code true} if PNR is present in work area, {@code false} otherwise
	 */
	public boolean isPNRPresent() {
		return pnrPresent;
	}

	/**
	 * @return Current expected PNR record locator for this work area, {@code ""} if there is no reservation.
	 */
	public String getEpr() {
		return epr;
	}

	/**
	 * Setter of current expected PNR record locator for this work area.
	 * <p>
	 * {@code null} values are replaced with {@code ""}.
	 * 
	 * @param newEpr
	 *            New EPR value
	 */
	public void setEpr(String newEpr) {
		// Keeps epr non-null, matching the field default, so getEpr and toString never give null.
		this.epr = newEpr == null ? NO_EPR_VALUE : newEpr;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// A null pcc, aaaPcc or name prints as "null".
		sb.append(String.format("PCC: %s, ", pcc));
		sb.append(String.format("AAA PCC: %s, ", aaaPcc));
		sb.append(String.format("WORK_AREA: %s, ", workAreaName));
		sb.append(String.format("PNR_PRESENT: %b, ", pnrPresent));
		sb.append(String.format("EPR: %s", epr));
		return sb.toString();
	}

	/**
	 * Equality uses only the work area name and ignores PCC, AAA, PNR flag and EPR. Two entries
	 * with the same name collapse into one in a Set such as getActiveWorkAreas. Two null names are
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof WorkAreaData) {
			return Objects.equals(getWorkAreaName(), ((WorkAreaData) obj).getWorkAreaName());
		} else {
			return false;
		}
	}

	/**
	 * Must agree with equals: it hashes only the name, and a null name gives 0. Renaming an
	 * instance held in a HashSet leaves it under its old hash.
	 */
	@Override
	public int hashCode() {
		// work area names should be unique
		return workAreaName != null ? workAreaName.hashCode() : 0;
	}

}
