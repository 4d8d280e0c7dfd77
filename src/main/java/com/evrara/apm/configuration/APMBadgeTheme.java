package com.evrara.apm.configuration;

import android.content.Context;
import android.graphics.Typeface;

import com.evrara.apm.R;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.utils.CommonUtils;

import java.util.HashMap;

/**
 * Keys and defaults for the badge theme map. Values are Integer, Double, Boolean, String or
 * Typeface depending on the key, so readers must cast to the type put here.
 */
public class APMBadgeTheme {
	/**
	 * THEME TYPES
	 */

	/** Badge position. Type is {@link int} and value is
	 * APM_THEME_LEFT_POSITION, APM_THEME_TOP_POSITION, APM_THEME_RIGHT_POSITION or APM_THEME_BOTTOM_POSITION
	 */
	public final static String APM_THEME_BADGE_POSITION = "BADGE_POSITION";
	/**
	 * Values for APM_THEME_BADGE_POSITION. The default is top.
	 */
	public final static int APM_THEME_LEFT_POSITION = 1;
	public final static int APM_THEME_TOP_POSITION = 2;
	public final static int APM_THEME_RIGHT_POSITION = 3;
	public final static int APM_THEME_BOTTOM_POSITION = 4;
	
	/**
	 * Stored as a Double, not an int. The default is 14.0.
	 */
	public final static String APM_THEME_BADGE_POSITION_IN_PERCENT = "BADGE_POSITION_IN_PERCENT";
	
	/** Badge border width. Type is {@link int} and value is in DP */
	public final static String APM_THEME_BADGE_WIDTH_STROKE = "BADGE_WIDTH_STROKE";

	/** Badge radius corner width. Type is {@link int} and value is in DP */
	public final static String APM_THEME_BADGE_RADIUS_CORNER = "BADGE_RADIUS_CORNER";

	/** Badge default mode background color. Type is {@link int} and value is a color code */
	public final static String APM_THEME_BADGE_DEFAULT_BACKGROUND = "BADGE_DEFAULT_BACKGROUND";
	
	/** Badge border color. Type is {@link int} and value is a color code */
	public final static String APM_THEME_BADGE_BORDER_COLOR = "BADGE_BORDER_COLOR";
	
	/** Badge text color. Type is {@link int} and value is a color code */
	public final static String APM_THEME_BADGE_TEXT_COLOR = "BADGE_TEXT_COLOR";
	
	/** Badge admin mode background color. Type is {@link int} and value is a color code */
	public final static String APM_THEME_BADGE_ADMIN_BACKGROUND = "BADGE_ADMIN_BACKGROUND";
	
	/** Badge win mode background color. Type is {@link int} and value is a color code */
	public final static String APM_THEME_BADGE_WIN_BACKGROUND = "BADGE_WIN_BACKGROUND";
	
	/** Badge more mode background color. Type is {@link int} and value is a color code */
	public final static String APM_THEME_BADGE_MORE_BACKGROUND = "BADGE_MORE_BACKGROUND";
	
	/** Badge action background color. Type is {@link int} and value is a color code */
    public final static String APM_THEME_BADGE_ACTION_BACKGROUND = "BADGE_ACTION_BACKGROUND";

	/** Badge progress bar color. Type is {@link int} and value is a color code */
	public final static String APM_THEME_BADGE_PROGRESS_COLOR = "BADGE_PROGRESS_COLOR";

	/** Badge action border width. Type is {@link int} and value is in DP */
    public final static String APM_THEME_BADGE_BUTTON_WIDTH_STROKE = "BADGE_BUTTON_WIDTH_STROKE";
	
	/** Badge action radius corner width. Type is {@link int} and value is in DP */
    public final static String APM_THEME_BADGE_BUTTON_RADIUS_CORNER = "BADGE_BUTTON_RADIUS_CORNER";
	
	// FONTS: 
	/** Badge default font (for Text part). Type is {@link Typeface} */
    public final static String APM_THEME_BADGE_FONT = "BADGE_FONT";
	
	/** Badge default font for bold style. Type is {@link Typeface} */
    public final static String APM_THEME_BADGE_FONT_BOLD = "BADGE_FONT_BOLD";
	
	// Init mode
	/** Badge init mode button. Type is {@link String} (default value is APMBannerInitButton) */
    public final static String	APM_THEME_BADGE_INIT_PICTO = "BADGE_INIT_PICTO";
	
	/** Badge init mode button font. Type is {@link Typeface} (this font must contain the button(s) used for the APM_THEME_BADGE_INIT_PICTO) */
    public final static String APM_THEME_BADGE_INIT_PICTO_FONT = "BADGE_INIT_PICTO_FONT";
	
	/** Badge init mode button size. Type is {@link int} and value is in pixels */
    public final static String APM_THEME_BADGE_INIT_PICTO_SIZE = "BADGE_INIT_PICTO_SIZE";
	
	/** Badge init mode text size for Text part in Init mode. Type is {@link int} and value is in pixels */
    public final static String APM_THEME_BADGE_INIT_TEXT_SIZE = "BADGE_INIT_TEXT_SIZE";
	
	// Win mode
	/** Badge win mode button. Type is {@link String} (default value is APMBannerWinButton) */
    public final static String	APM_THEME_BADGE_WIN_PICTO = "BADGE_WIN_PICTO";
	
	/** Badge win mode button font. Type is {@link Typeface} (this font must contain the button(s) used for the APM_THEME_BADGE_WIN_PICTO) */
    public final static String APM_THEME_BADGE_WIN_PICTO_FONT = "BADGE_WIN_PICTO_FONT";
	
	/** Badge win mode button size. Type is {@link int} and value is in pixels */
    public final static String APM_THEME_BADGE_WIN_PICTO_SIZE = "BADGE_WIN_PICTO_SIZE";
	
	/** Badge win mode text size for Text part in Win mode. Type is {@link int} and value is in pixels */
    public final static String APM_THEME_BADGE_WIN_TEXT_SIZE = "BADGE_WIN_TEXT_SIZE";
	
	/** Badge win mode big text size for MAIN TEXT in Win mode. Type is {@link int} and value is in pixels */
    public final static String APM_THEME_BADGE_WIN_TEXT_SIZE_1 = "BADGE_WIN_TEXT_SIZE_1";
    /**
     * Font for the main win text. The default is bold.
     */
    public final static String APM_THEME_BADGE_WIN_TEXT_FONT_1 = "BADGE_WIN_TEXT_FONT_1";
    /**
     * Colour code for the main win text. The default is white.
     */
    public final static String APM_THEME_BADGE_WIN_TEXT_COLOR_1 = "BADGE_WIN_TEXT_COLOR_1";
	
	/** Badge win mode big text size for TEXT in Win mode. Type is {@link int} and value is in pixels */
    public final static String APM_THEME_BADGE_WIN_TEXT_SIZE_2 = "BADGE_WIN_TEXT_SIZE_2";
    /**
     * Font for the second win text. The default is the regular font.
     */
    public final static String APM_THEME_BADGE_WIN_TEXT_FONT_2 = "BADGE_WIN_TEXT_FONT_2";
    /**
     * Colour code for the second win text. The default is white.
     */
    public final static String APM_THEME_BADGE_WIN_TEXT_COLOR_2 = "BADGE_WIN_TEXT_COLOR_2";
	
	// More win mode
	/** Badge more win mode button. Type is {@link String} (default value is APMBannerMoreButton) */
    public final static String	APM_THEME_BADGE_MORE_PICTO = "BADGE_MORE_PICTO";
	
	/** Badge more win mode button font. Type is {@link Typeface} (this font must contain the button(s) used for the APM_THEME_BADGE_MORE_PICTO) */
    public final static String APM_THEME_BADGE_MORE_PICTO_FONT = "BADGE_MORE_PICTO_FONT";
	
	/** Badge more win mode button size. Type is {@link int} and value is in pixels */
    public final static String APM_THEME_BADGE_MORE_PICTO_SIZE = "BADGE_MORE_PICTO_SIZE";
	
	/** Badge more win mode text size for Text part in More win mode. Type is {@link int} and value is in pixels */
    public final static String APM_THEME_BADGE_MORE_TEXT_SIZE = "BADGE_MORE_TEXT_SIZE";
    
	// Gift win mode
	/** Badge gift win mode button. Type is {@link String} (default value is APMBannerGiftButton) */
    public final static String	APM_THEME_BADGE_GIFT_PICTO = "BADGE_GIFT_PICTO";
	
	/** Badge gift win mode button font. Type is {@link Typeface} (this font must contain the button(s) used for the APM_THEME_BADGE_GIFT_PICTO) */
    public final static String APM_THEME_BADGE_GIFT_PICTO_FONT = "BADGE_GIFT_PICTO_FONT";
	
	/** Badge gift win mode button size. Type is {@link int} and value is in pixels */
    public final static String APM_THEME_BADGE_GIFT_PICTO_SIZE = "BADGE_GIFT_PICTO_SIZE";
	
	/** Badge gift win mode text size for Text part in Gift win mode. Type is {@link int} and value is in pixels */
    public final static String APM_THEME_BADGE_GIFT_TEXT_SIZE = "BADGE_GIFT_TEXT_SIZE";
	
	// Infos win mode
	/** Badge infos win mode button. Type is {@link String} (default value is APMBannerInfosButton) */
    public final static String	APM_THEME_BADGE_INFOS_PICTO = "BADGE_INFOS_PICTO";
	
	/** Badge infos win mode button font. Type is {@link Typeface} (this font must contain the button(s) used for the APM_THEME_BADGE_INFOS_PICTO) */
    public final static String APM_THEME_BADGE_INFOS_PICTO_FONT = "BADGE_INFOS_PICTO_FONT";
	
	/** Badge infos win mode button size. Type is {@link int} and value is in pixels */
    public final static String APM_THEME_BADGE_INFOS_PICTO_SIZE = "BADGE_INFOS_PICTO_SIZE";
	
	/** Badge infos win mode text size for Text part in Infos win mode. Type is {@link int} and value is in pixels */
    public final static String APM_THEME_BADGE_INFOS_TEXT_SIZE = "BADGE_INFOS_TEXT_SIZE";
	
	// Admin win mode
	/** Badge admin win mode button. Type is {@link String} (default value is APMBannerAdminButton) */
    public final static String	APM_THEME_BADGE_ADMIN_PICTO = "BADGE_ADMIN_PICTO";
	
	/** Badge admin win mode button font. Type is {@link Typeface} (this font must contain the button(s) used for the APM_THEME_BADGE_ADMIN_PICTO) */
    public final static String APM_THEME_BADGE_ADMIN_PICTO_FONT = "BADGE_ADMIN_PICTO_FONT";
	
	/** Badge admin win mode button size. Type is {@link int} and value is in pixels */
    public final static String APM_THEME_BADGE_ADMIN_PICTO_SIZE = "BADGE_ADMIN_PICTO_SIZE";
	
	/** Badge admin win mode text size for Text part in Admin win mode. Type is {@link int} and value is in pixels */
    public final static String APM_THEME_BADGE_ADMIN_TEXT_SIZE = "BADGE_ADMIN_TEXT_SIZE";


	/** Whether the badge can be moved with a drag gesture. Type is {@link boolean} (true by default) */
    public final static String APM_THEME_BADGE_MOVABLE = "BADGE_MOVABLE";

    /** Convenience method to initialize Badge theme with default parameters */
	public static void initDefaultBadgeTheme(HashMap theme, Context mContext) {
		// Loaded once and shared by every picto font except init's, which uses Typeface.DEFAULT
		// instead.
		Typeface typeface = CommonUtils.getTypeface(mContext, R.raw.apm_appsmiles);
		
		// colors
		theme.put(APM_THEME_BADGE_DEFAULT_BACKGROUND, SdkCompat.getColorCompat(mContext, R.color.apmColorVioletFade));
		// Colours are stored as resolved int colours, not resource ids. Border, text and progress
		// all default to white.
		theme.put(APM_THEME_BADGE_BORDER_COLOR, SdkCompat.getColorCompat(mContext, android.R.color.white));
		theme.put(APM_THEME_BADGE_TEXT_COLOR, SdkCompat.getColorCompat(mContext, android.R.color.white));
		theme.put(APM_THEME_BADGE_ADMIN_BACKGROUND, SdkCompat.getColorCompat(mContext, R.color.apmColorGreyFade));
		theme.put(APM_THEME_BADGE_WIN_BACKGROUND, SdkCompat.getColorCompat(mContext, R.color.apmColorCyanFade));
		theme.put(APM_THEME_BADGE_MORE_BACKGROUND, SdkCompat.getColorCompat(mContext, R.color.apmColorBlueFade));
		theme.put(APM_THEME_BADGE_ACTION_BACKGROUND, SdkCompat.getColorCompat(mContext, R.color.apmColorRed));
		theme.put(APM_THEME_BADGE_PROGRESS_COLOR, SdkCompat.getColorCompat(mContext, android.R.color.white));
		
		// fonts
		theme.put(APM_THEME_BADGE_FONT, Typeface.DEFAULT);
		// Text fonts default to the platform typefaces, not the bundled one.
		theme.put(APM_THEME_BADGE_FONT_BOLD, Typeface.DEFAULT_BOLD);
		
		theme.put(APM_THEME_BADGE_INIT_PICTO, "APMBannerInitButton");
		// Only the init picto uses the platform font. Whatever font is set must contain the glyph
		// named by APM_THEME_BADGE_INIT_PICTO.
		theme.put(APM_THEME_BADGE_INIT_PICTO_FONT, Typeface.DEFAULT);
		// Sizes are pixel values read from dimension resources.
		theme.put(APM_THEME_BADGE_INIT_PICTO_SIZE, mContext.getResources().getDimensionPixelSize(R.dimen.SP16));
		theme.put(APM_THEME_BADGE_INIT_TEXT_SIZE, mContext.getResources().getDimensionPixelSize(R.dimen.SP10));
		
		theme.put(APM_THEME_BADGE_WIN_PICTO, "APMBannerWinButton");
		// Win, more, gift, infos and admin pictos all use the bundled typeface, so each default
		// glyph name must exist in it.
		theme.put(APM_THEME_BADGE_WIN_PICTO_FONT, typeface);
		theme.put(APM_THEME_BADGE_WIN_PICTO_SIZE, mContext.getResources().getDimensionPixelSize(R.dimen.SP20));
		theme.put(APM_THEME_BADGE_WIN_TEXT_SIZE, mContext.getResources().getDimensionPixelSize(R.dimen.SP14));
		// Win mode has two extra text slots, each with its own size, font and colour.
		theme.put(APM_THEME_BADGE_WIN_TEXT_SIZE_1, mContext.getResources().getDimensionPixelSize(R.dimen.SP22));
        theme.put(APM_THEME_BADGE_WIN_TEXT_FONT_1,Typeface.DEFAULT_BOLD);
        theme.put(APM_THEME_BADGE_WIN_TEXT_COLOR_1,SdkCompat.getColorCompat(mContext,android.R.color.white));
		theme.put(APM_THEME_BADGE_WIN_TEXT_SIZE_2, mContext.getResources().getDimensionPixelSize(R.dimen.SP14));
        theme.put(APM_THEME_BADGE_WIN_TEXT_FONT_2, Typeface.DEFAULT);
        theme.put(APM_THEME_BADGE_WIN_TEXT_COLOR_2,SdkCompat.getColorCompat(mContext,android.R.color.white));
		
		theme.put(APM_THEME_BADGE_MORE_PICTO, "APMBannerMoreButton");
		theme.put(APM_THEME_BADGE_MORE_PICTO_FONT, typeface);
		theme.put(APM_THEME_BADGE_MORE_PICTO_SIZE, mContext.getResources().getDimensionPixelSize(R.dimen.SP18));
		theme.put(APM_THEME_BADGE_MORE_TEXT_SIZE, mContext.getResources().getDimensionPixelSize(R.dimen.SP10));
		
		theme.put(APM_THEME_BADGE_GIFT_PICTO, "APMBannerGiftButton");
		theme.put(APM_THEME_BADGE_GIFT_PICTO_FONT, typeface);
		theme.put(APM_THEME_BADGE_GIFT_PICTO_SIZE, mContext.getResources().getDimensionPixelSize(R.dimen.SP20));
		theme.put(APM_THEME_BADGE_GIFT_TEXT_SIZE, mContext.getResources().getDimensionPixelSize(R.dimen.SP13));
		
		theme.put(APM_THEME_BADGE_INFOS_PICTO, "APMBannerInfosButton");
		theme.put(APM_THEME_BADGE_INFOS_PICTO_FONT, typeface);
		theme.put(APM_THEME_BADGE_INFOS_PICTO_SIZE, mContext.getResources().getDimensionPixelSize(R.dimen.SP20));
		theme.put(APM_THEME_BADGE_INFOS_TEXT_SIZE, mContext.getResources().getDimensionPixelSize(R.dimen.SP11));
		
		theme.put(APM_THEME_BADGE_ADMIN_PICTO, "APMBannerAdminButton");
		theme.put(APM_THEME_BADGE_ADMIN_PICTO_FONT, typeface);
		theme.put(APM_THEME_BADGE_ADMIN_PICTO_SIZE, mContext.getResources().getDimensionPixelSize(R.dimen.SP20));
		theme.put(APM_THEME_BADGE_ADMIN_TEXT_SIZE, mContext.getResources().getDimensionPixelSize(R.dimen.SP16));
		
		// dimensions
		theme.put(APM_THEME_BADGE_WIDTH_STROKE, mContext.getResources().getDimensionPixelSize(R.dimen.DIP2));
		theme.put(APM_THEME_BADGE_BUTTON_WIDTH_STROKE, mContext.getResources().getDimensionPixelSize(R.dimen.DIP1));
		
		theme.put(APM_THEME_BADGE_RADIUS_CORNER, mContext.getResources().getDimensionPixelSize(R.dimen.DIP10));
		theme.put(APM_THEME_BADGE_BUTTON_RADIUS_CORNER, mContext.getResources().getDimensionPixelSize(R.dimen.DIP5));

		// By default the badge sits at the top, at 14 percent.
		theme.put(APM_THEME_BADGE_POSITION, APM_THEME_TOP_POSITION);
		theme.put(APM_THEME_BADGE_POSITION_IN_PERCENT, 14.0);

		// The badge can be dragged unless a later value replaces this one.
		theme.put(APM_THEME_BADGE_MOVABLE, true);
		// These keys have no public constant, so any lookup must use exactly the same strings. The
		// values are Double fractions of width.
		theme.put("BADGE_PERCENT_WIDTH_SHOW", 0.90);
		theme.put("BADGE_PERCENT_WIDTH_HIDE", 0.25);
        
		// Badge width and height in pixels, also under literal keys. parseDimensions handles them
		// by the same strings.
		theme.put("BADGE_WIDTH", mContext.getResources().getDimensionPixelSize(R.dimen.DIP130));
		theme.put("BADGE_HEIGHT", mContext.getResources().getDimensionPixelSize(R.dimen.DIP50));
	}

    /**
     * Runs parseTypeface on every key that holds a Typeface in initDefaultBadgeTheme. A new font
     * key must be added here as well, or it is skipped.
     */
    public static void parseTypefaces(HashMap theme) {
        BadgeManagerImpl.parseTypeface(theme, APM_THEME_BADGE_INIT_PICTO_FONT);
        BadgeManagerImpl.parseTypeface(theme, APM_THEME_BADGE_WIN_PICTO_FONT);
        BadgeManagerImpl.parseTypeface(theme, APM_THEME_BADGE_WIN_TEXT_FONT_1);
        BadgeManagerImpl.parseTypeface(theme, APM_THEME_BADGE_WIN_TEXT_FONT_2);
        BadgeManagerImpl.parseTypeface(theme, APM_THEME_BADGE_GIFT_PICTO_FONT);
        BadgeManagerImpl.parseTypeface(theme, APM_THEME_BADGE_MORE_PICTO_FONT);
        BadgeManagerImpl.parseTypeface(theme, APM_THEME_BADGE_INFOS_PICTO_FONT);
        BadgeManagerImpl.parseTypeface(theme, APM_THEME_BADGE_ADMIN_PICTO_FONT);

        BadgeManagerImpl.parseTypeface(theme, APM_THEME_BADGE_FONT);
        BadgeManagerImpl.parseTypeface(theme, APM_THEME_BADGE_FONT_BOLD);
    }

	/**
	 * Covers every pixel-size key set in initDefaultBadgeTheme, including the literal BADGE_WIDTH
	 * and BADGE_HEIGHT. The position keys and the Double percent keys are not handled here.
	 */
	public static void parseDimensions(HashMap theme) {
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_INIT_PICTO_SIZE);
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_WIN_PICTO_SIZE);
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_MORE_PICTO_SIZE);
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_GIFT_PICTO_SIZE);
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_INFOS_PICTO_SIZE);
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_ADMIN_PICTO_SIZE);

        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_INIT_TEXT_SIZE);
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_WIN_TEXT_SIZE);
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_WIN_TEXT_SIZE_1);
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_WIN_TEXT_SIZE_2);
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_MORE_TEXT_SIZE);
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_GIFT_TEXT_SIZE);
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_INFOS_TEXT_SIZE);
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_ADMIN_TEXT_SIZE);

        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_WIDTH_STROKE);
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_BUTTON_WIDTH_STROKE);

        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_RADIUS_CORNER);
        BadgeManagerImpl.parseDimension(theme, APM_THEME_BADGE_BUTTON_RADIUS_CORNER);

        BadgeManagerImpl.parseDimension(theme, "BADGE_WIDTH");
        BadgeManagerImpl.parseDimension(theme, "BADGE_HEIGHT");
	}
	
	/**
	 * Only the movable flag is parsed as a boolean.
	 */
	public static void parseBooleans(HashMap theme) {
        BadgeManagerImpl.parseBoolean(theme, APM_THEME_BADGE_MOVABLE);
	}
}
