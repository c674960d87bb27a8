/*
 * Holds the review state of four photos and two approval strings for one authentication record.
 * Each photoN field holds UNPASS, WAIT or PASS, and isPass combines the four.
 */
package com.midaren.entity;

public class Auth extends BaseEntity {

	private static final long serialVersionUID = -39963970414405327L;
	int photo1;
	int photo2;
	int photo4;
	int photo5;
	private String approve_stat;
	private boolean isPass;
	private String is_processed;
	/**
	 * TYPE_A through TYPE_D are distinct powers of two (1, 2, 4, 8), so they can be OR-ed together
	 * into one bit mask.
	 */
	public static final int TYPE_A = 1;
	public static final int TYPE_B = 2;
	public static final int TYPE_C = 4;
	public static final int TYPE_D = 8;
	
	public static final int UNPASS = 0;
	public static final int WAIT = 1;
	public static final int PASS = 2;
	
	
	@Override
	public String toString() {
		return "Auth [photo1=" + getPhoto1() + ", photo2="
				+ getPhoto2() + ", photo4=" + getPhoto4() + ", photo5="
				+ getPhoto5() + "]";
	}
	public int getPhoto1() {
		return photo1;
	}
	public void setPhoto1(int photo1) {
		this.photo1 = photo1;
	}
	public int getPhoto2() {
		return photo2;
	}
	public void setPhoto2(int photo2) {
		this.photo2 = photo2;
	}
	public int getPhoto4() {
		return photo4;
	}
	public void setPhoto4(int photo4) {
		this.photo4 = photo4;
	}
	public int getPhoto5() {
		return photo5;
	}
	public void setPhoto5(int photo5) {
		this.photo5 = photo5;
	}
	public String getApprove_stat() {
		return approve_stat;
	}
	public void setApprove_stat(String approve_stat) {
		this.approve_stat = approve_stat;
	}
	public String getIs_processed() {
		return is_processed;
	}
	public void setIs_processed(String is_processed) {
		this.is_processed = is_processed;
	}
	/**
	 * This is computed from the four photo states, not read from a stored flag. It is true only
	 * when all four equal PASS (2), so a single WAIT (1) or UNPASS (0) makes it false.
	 */
	public boolean isPass() {
		return (photo1 == PASS && photo2 == PASS && photo4 == PASS && photo5 == PASS);
	}
}
