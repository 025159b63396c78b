package vn.com.mimenix.clipvn.momo;

/**
 * Settings of the MoMo payment request.
 */
public class MoMoConfig {
	/**
	 * Fee added to each MoMo payment; the SDK charges none.
	 */
	public static int transactionFee = 0;
}
