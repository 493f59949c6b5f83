/*
 * Int codes for effect presets, on a class that cannot be instantiated: background effects use 1
 * to 10, touch effects 101 to 112, and 0 means none.
 */
package app.wallpaper4;

/**
 * Kinds of libGDX effect presets (app.vfx.VfxPreset.type): background overlays and touch effects.
 */
public final class VfxType {
	/**
	 * 0 lies below both ranges and stands for no effect.
	 */
	public static final int NONE = 0;

	public static final int AUTUMN = 1;
	public static final int CONFETTI = 2;
	public static final int DUST = 3;
	public static final int PETALS = 4;
	public static final int GLITTER = 5;
	public static final int HEARTS = 6;
	public static final int RAIN = 7;
	public static final int SNOW = 8;
	public static final int CHRISTMAS = 9;
	public static final int STARS = 10;

	/**
	 * Every touch code is above 100 and every background code is at most 10, so the two groups
	 * never share a value.
	 */
	public static final int AUTUMN_TOUCH = 101;
	public static final int CONFETTI_TOUCH = 102;
	public static final int EXPLOSION_TOUCH = 103;
	public static final int FIREWORKS_TOUCH = 104;
	public static final int GLASS_CRACKS_TOUCH = 105;
	public static final int HEARTS_TOUCH = 106;
	public static final int MONEY_TOUCH = 107;
	public static final int PETALS_TOUCH = 108;
	public static final int SMOKE_TOUCH = 109;
	public static final int CHRISTMAS_TOUCH = 110;
	public static final int STARS_TOUCH = 111;
	public static final int WATER_SHADER_TOUCH = 112;

	private VfxType() {
	}
}
