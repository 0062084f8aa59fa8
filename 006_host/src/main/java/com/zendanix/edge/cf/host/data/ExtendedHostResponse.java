package com.zendanix.edge.cf.host.data;

public class ExtendedHostResponse extends HostResponse {
	private char C1;
	private char C2;

	public ExtendedHostResponse(String text) {
		super(text);
	}	
	public ExtendedHostResponse(String text, int responseNumber) {
		super(text, responseNumber);
	}

	public char getC1() {
		return C1;
	}

	public void setC1(char c1) {
		C1 = c1;
	}

	public char getC2() {
		return C2;
	}

	public void setC2(char c2) {
		C2 = c2;
	}

	/**
	 * Copies C1 and C2 along with text and responseNumber, which super.clone() would drop.
	 */
	@Override
	public ExtendedHostResponse clone() {
		ExtendedHostResponse ehr = new ExtendedHostResponse(this.getText(), this.getResponseNumber());
		ehr.setC1(this.getC1());
		ehr.setC2(this.getC2());
		return ehr;
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ExtendedHostResponse [C1=" + C1 + ", C2=" + C2 + ", text="
				+ getText() + ", responseNumber=" + getResponseNumber() + "]";
	}

}
