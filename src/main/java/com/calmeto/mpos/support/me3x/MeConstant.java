package com.calmeto.mpos.support.me3x;

/**
 * Constant class. <br>
 */
public interface MeConstant {
	
	/**
	 * Charset name for byte and string conversions.
	 */
	String		DEFAULT_ENCODE			= "GBK";

	/**
	 * Flow numbers fit in six decimal digits.
	 */
	int			MAX_FLOW_NO			= 999999;			// max flow no.

	int			TRAN_KK_INDEX		= 255;			// trancation KK index no.

	int			MAIN_KK_INDEX		= 1;			// main KK index no.

	int			ME15_TRAN_KK_INDEX	= 9;			// ME15 trancation KK index
																// no.

	int			PIN_WK_INDEX		= 2;			// PIN WK index.

	/**
	 * This is 4, while MacWKIndexConst.DEFAULT_MAC_WK_INDEX is 3; the PIN pair below both use 2.
	 */
	int			MAC_WK_INDEX		= 4;			// Mac WK index no.

	class MacWKIndexConst {
		public static final int	DEFAULT_MAC_WK_INDEX	= 3;
	}

	class MKIndexConst {
		public static final int	DEFAULT_MK_INDEX	= 1;
	}
	
	class PinWKIndexConst {
		public static final int	DEFAULT_PIN_WK_INDEX	= 2;
	}

	String		POS_CONSUME			= "pos_consume";	// consume direction

	String		POS_REVERSE			= "pos_reverse";	// reverse direction

	int		POS_CONSUME_INT		= 0x01;			// consume

	/**
	 * Reverse is 0x00 and consume is 0x01.
	 */
	int		POS_REVERSE_INT		= 0x00;			// reverse

	/**
	 * Tag values match the two-byte keys Me3xUtil.tlvParser builds, high byte first.
	 */
	int		TAGCA_CheckSum		= 0xDF03;		// Public key CheckSum

	int		TAGCA_Modulus		= 0xDF02;		// Public key Modulus

	int		TAGCA_Exponent		= 0xDF04;		// Public key Exponent

	int		TAGCA_Index			= 0x9F22;		// Public key Index

	/**
	 * Same value as TAGICC_Aid, so one map key serves both RID and AID lookups.
	 */
	int		TAGCA_Rid			= 0x9F06;		// RID

	int		TAGCA_ExpirationDate= 0xDF05;	 	// Public key ExpirationDate

	int		TAGCA_HashAlgIndicator	= 0xDF06;	 // Public key Hash Algotithm Indicator

	int		TAGCA_PkAlgIndicator= 0xDF07;		// Public key Public key Algotithm Indicator

	int		TAGICC_Aid			= 0x9F06;		// Application ID (AID)

	int		TAGICC_AppVer		= 0x9F09;		// Application Version

	int		TAGICC_Asi			= 0xDF01;		// Application selection indicator

	int		TAGICC_FloorLimit	= 0x9F1B;		// Floor Limit

	int		TAGICC_TacDefault	= 0xDF11;		// TAC - Default

	int		TAGICC_TacOnline	= 0xDF12;		// TAC - Online

	int		TAGICC_TacDenial	= 0xDF13;		// TAC - Denial

	int		TAGICC_DefaultDDOL	= 0xDF14;		// Default DDOL

	int		TAGICC_TVfBRS		= 0xDF15;		// Threshold Value for Biased Random Selection

	int		TAGICC_MTPfBRS		= 0xDF16;		// Maximum Target Percentage to be used for Biased Random Selection

	int		TAGICC_TPfRS		= 0xDF17;		// Target Percentage to be used for Random Selection

	int		TAGICC_OnLinePinCapability= 0xDF18;	// Support online PIN data

	int		TAGICC_NciccOffLineFloorLimit = 0xDF19; // Contactless offline floor limit

	int		TAGICC_EcTransLimit = 0xDF7B; // Amount Limit For EC parameters

	int		TAGICC_NciccTransLimit = 0xDF20;	// 非接限额
	
	int		TAGICC_NciccCVMLimit = 0xDF21;	// 免密免签限额
	
}
