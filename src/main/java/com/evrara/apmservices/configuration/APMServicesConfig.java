/*
 * Compile-time constants shared by the services: API and site base addresses, the API version, and
 * integer codes for partner levels, gender, gift type and nature, page kinds, how-it-works and
 * walkthrough targeting, device status, generosity type and error results. Codes from different
 * groups reuse the same numbers, so a value means something only together with the group it
 * belongs to.
 */
package com.evrara.apmservices.configuration;

public class APMServicesConfig {

    /**
     * The production and sandbox API addresses end with a slash, while the site address below does
     * not.
     */
    public final static String APM_URL_API_PROD =               "https://api.loyalty.example/";
    public final static String APM_URL_API_SANDBOX =            "https://api-sandbox.loyalty.example/";
    public final static String APM_URL_SITE_APPSMILES =         "http://www.loyalty.example";

    /**
     * Version kept as a string, not a number.
     */
    public final static String APM_API_VERSION =				"2.0";

    /**
     * Partner levels are numbered 1 to 3, from initial up to premium.
     */
    public final static int APM_PARTNER_LEVEL_INITIAL =			1;
    public final static int APM_PARTNER_LEVEL_STANDARD =		2;
    public final static int APM_PARTNER_LEVEL_PREMIUM =			3;

    public final static int APM_K_USER_GENDER_MME =				1;
    public final static int APM_K_USER_GENDER_M =				2;

    /**
     * Gift types take codes 1 to 5, and gift nature separately uses 1 and 2, so a gift value of 2
     * is a barcode type but a status nature.
     */
    public final static int APM_GIFT_TYPE_TEXT =				1;
    public final static int APM_GIFT_TYPE_BARCODE =				2;
    public final static int APM_GIFT_TYPE_OBJECT =				3;
    public final static int APM_GIFT_TYPE_URL =					4;
    public final static int APM_GIFT_TYPE_EMAIL =				5;

    public final static int APM_GIFT_NATURE_POINTS =			1;
    public final static int APM_GIFT_NATURE_STATUS =			2;

    /**
     * Page identifiers run from 1 to 10 without gaps.
     */
    public final static int APM_SHOW_PAGE_CNIL =				1;
    public final static int APM_SHOW_PAGE_CGU =					2;
    public final static int APM_SHOW_PAGE_MENTIONS =		    3;
    public final static int APM_SHOW_PAGE_HELPER =              4;
    public final static int APM_SHOW_PAGE_TUTO =                5;
    public final static int APM_SHOW_PAGE_INTERSTITIAL =        6;
    public final static int APM_SHOW_PAGE_APP_ONBOARDING =		7;
    public final static int APM_SHOW_PAGE_APP_MENTION =		    8;
    public final static int APM_SHOW_PAGE_APP_TUTORIAL =		9;
    public final static int APM_SHOW_PAGE_APP_INTERSTITIAL =		10;

    public final static int APM_HOW_WORKS_TYPE_WEBVIEW =	 	1;
    public final static int APM_HOW_WORKS_TYPE_ACTIONS =	 	2;
    public final static int APM_HOW_WORKS_TYPE_GIFTS =		    3;

    /**
     * Target groups start at 0, unlike most groups here, and the how-it-works and walkthrough
     * targets use the same three values for the same meanings.
     */
    public final static int APM_HOWWORKS_TARGET_ONLY_NOT_CONNECTED =	0;
    public final static int APM_HOWWORKS_TARGET_ONLY_CONNECTED =		1;
    public final static int APM_HOWWORKS_TARGET_BOTH =					2;

    public final static int APM_WALKTHROUGH_TARGET_ONLY_NOT_CONNECTED = 0;
    public final static int APM_WALKTHROUGH_TARGET_ONLY_CONNECTED =		1;
    public final static int APM_WALKTHROUGH_TARGET_BOTH =				2;

    /**
     * Walkthrough status is a two-value code: 0 offline, 1 online.
     */
    public final static int APM_WALKTHROUGH_STATUS_OFFLINE =            0;
    public final static int APM_WALKTHROUGH_STATUS_ONLINE =             1;

    //Exception code
    public final static int APM_EXCEPTION_NO_ERROR =					0;
    /**
     * Error codes of zero and above sit in a low range, while the codes from -100 downward form a
     * separate negative block.
     */
    public final static int APM_EXCEPTION_ERROR_SERVER = 			    1;
    public final static int APM_EXCEPTION_INVALID_TOKEN = 				2;
    public final static int APM_EXCEPTION_MODE_TEST = 					5;

    public final static int APM_EXCEPTION_NO_NETWORK = 	 			-100;
    public final static int APM_EXCEPTION_UNKNOWN_ERROR =			-101;
    public final static int APM_EXCEPTION_SERVICE_LOADING =			-102;
    public final static int APM_EXCEPTION_SERVICE_NOT_ACTIVE = 		-103;
    public static final int APM_EXCEPTION_CONFIG =				 	-105;
    public static final int APM_EXCEPTION_ACCOUNT_NOT_CONNECTED =	-106;
    public static final int APM_EXCEPTION_HTTP_REQUEST_ERROR =		-107;
    public final static int APM_EXCEPTION_URL_HTTP_INVALID =		-108;

    /**
     * SimpleDateFormat-style pattern: two-digit day, two-digit month and four-digit year,
     * separated by slashes.
     */
    public final static String APM_DEFAULT_DATE_FORMAT =                "dd/MM/yyyy";

    /* status */
    public static final int APM_DEVICE_STATUS_NOT_SET =				-1;
    /**
     * Device status codes from 0 upward, with -1 just above marking that no status has been set.
     */
    public static final int APM_DEVICE_STATUS_OK =					0;
    public static final int APM_DEVICE_STATUS_ANONYMOUS =			1;
    public static final int APM_DEVICE_STATUS_OPTIN_OFF =			2;

    /**
     * Class ID that APMAction's single-argument constructor assigns when no class is given.
     */
    public final static String APM_CLASS_ID_GLOBAL =                "global";

    /**
     * Generosity type codes: 1 systematic, 2 suggested.
     */
    public final static int APM_GENEROSITY_TYPE_SYSTEMATIC =        1;
    public final static int APM_GENEROSITY_TYPE_SUGGESTED =			2;
	
}
