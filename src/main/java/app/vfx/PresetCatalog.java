/*
 * Defines the built-in particle presets, one for each background overlay and one for each touch
 * effect, and groups them into two selection arrays that both start with the empty preset.
 * findPreset maps a stored preset name back to one of these instances, and indexOfTitle maps a
 * title to a position in a list of downloaded entries. Every preset given TouchEmitter.DEFAULT
 * shares that one emitter object, and so shares its mutable touch state; the touch presets that
 * need another threshold or lifetime build their own emitter.
 */
package app.vfx;

import java.util.List;

import app.wallpaper4.VfxType;

public class PresetCatalog {
	/**
	 * Background overlays follow one pattern: the name matches the .p file's base name, the folder
	 * is the directory holding it, the emitter is the shared default, and postProcessing stays at
	 * the builder's false.
	 */
	public static final VfxPreset autumnBg = VfxPreset.builder()
			.name("autumn_bg")
			.type(VfxType.AUTUMN)
			.path("vfx/overlay/autumn/autumn_bg.p")
			.extraName("")
			.folder("vfx/overlay/autumn")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset confettiBg = VfxPreset.builder()
			.name("confetti_bg")
			.type(VfxType.CONFETTI)
			.path("vfx/overlay/confetti/confetti_bg.p")
			.extraName("")
			.folder("vfx/overlay/confetti")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset dustBg = VfxPreset.builder()
			.name("dust_bg")
			.type(VfxType.DUST)
			.path("vfx/overlay/dust/dust_bg.p")
			.extraName("")
			.folder("vfx/overlay/dust")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset petalsBg = VfxPreset.builder()
			.name("petals_bg")
			.type(VfxType.PETALS)
			.path("vfx/overlay/petals/petals_bg.p")
			.extraName("")
			.folder("vfx/overlay/petals")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset glitterBg = VfxPreset.builder()
			.name("glitter_bg")
			.type(VfxType.GLITTER)
			.path("vfx/overlay/glitter/glitter_bg.p")
			.extraName("")
			.folder("vfx/overlay/glitter")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset heartsBg = VfxPreset.builder()
			.name("hearts_bg")
			.type(VfxType.HEARTS)
			.path("vfx/overlay/hearts/hearts_bg.p")
			.extraName("")
			.folder("vfx/overlay/hearts")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset rainBg = VfxPreset.builder()
			.name("rain_bg")
			.type(VfxType.RAIN)
			.path("vfx/overlay/rain/rain_bg.p")
			.extraName("")
			.folder("vfx/overlay/rain")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset snowBg = VfxPreset.builder()
			.name("snow_bg")
			.type(VfxType.SNOW)
			.path("vfx/overlay/snow/snow_bg.p")
			.extraName("")
			.folder("vfx/overlay/snow")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset christmasBg = VfxPreset.builder()
			.name("christmas_bg")
			.type(VfxType.CHRISTMAS)
			.path("vfx/overlay/christmas/christmas_bg.p")
			.extraName("")
			.folder("vfx/overlay/christmas")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset starsBg = VfxPreset.builder()
			.name("stars_bg")
			.type(VfxType.STARS)
			.path("vfx/overlay/stars/stars_bg.p")
			.extraName("")
			.folder("vfx/overlay/stars")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	/**
	 * Touch presets use a file named particle_touch.p inside a per-effect folder under vfx/touch,
	 * except the christmas and stars presets, whose files are named after the preset.
	 */
	public static final VfxPreset autumnTouch = VfxPreset.builder()
			.name("autumn_touch")
			.type(VfxType.AUTUMN_TOUCH)
			.path("vfx/touch/autumn/particle_touch.p")
			.extraName("")
			.folder("vfx/touch/autumn")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset confettiTouch = VfxPreset.builder()
			.name("confetti_touch")
			.type(VfxType.CONFETTI_TOUCH)
			.path("vfx/touch/confetti/particle_touch.p")
			.extraName("")
			.folder("vfx/touch/confetti")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset explosionTouch = VfxPreset.builder()
			.name("explosion_touch")
			.type(VfxType.EXPLOSION_TOUCH)
			.path("vfx/touch/explosion/particle_touch.p")
			.extraName("")
			.folder("vfx/touch/explosion")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	/**
	 * Only this preset sets emitInSequence; its own emitter turns expired once the touch moves 200
	 * units from the origin or one unit of lifetime has ticked away.
	 */
	public static final VfxPreset fireworksTouch = VfxPreset.builder()
			.name("fireworks_touch")
			.type(VfxType.FIREWORKS_TOUCH)
			.path("vfx/touch/fireworks/particle_touch.p")
			.extraName("")
			.folder("vfx/touch/fireworks")
			.emitter(TouchEmitter.builder()
					.threshold(200f)
					.lifetime(1.0f)
					.build())
			.randomizeEmitters(false)
			.emitInSequence(true)
			.build();

	/**
	 * With a lifetime of Float.MAX_VALUE, restartLifetime leaves practically unlimited time, so in
	 * practice this emitter expires only when the touch moves at least 250 units from its origin.
	 */
	public static final VfxPreset glassCracksTouch = VfxPreset.builder()
			.name("glass_cracks_touch")
			.type(VfxType.GLASS_CRACKS_TOUCH)
			.path("vfx/touch/glasscracks/particle_touch.p")
			.extraName("")
			.folder("vfx/touch/glasscracks")
			.emitter(TouchEmitter.builder()
					.threshold(250f)
					.lifetime(Float.MAX_VALUE)
					.build())
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset heartsTouch = VfxPreset.builder()
			.name("hearts_touch")
			.type(VfxType.HEARTS_TOUCH)
			.path("vfx/touch/hearts/particle_touch.p")
			.extraName("")
			.folder("vfx/touch/hearts")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset moneyTouch = VfxPreset.builder()
			.name("money_touch")
			.type(VfxType.MONEY_TOUCH)
			.path("vfx/touch/money/particle_touch.p")
			.extraName("")
			.folder("vfx/touch/money")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset petalsTouch = VfxPreset.builder()
			.name("petals_touch")
			.type(VfxType.PETALS_TOUCH)
			.path("vfx/touch/petals/particle_touch.p")
			.extraName("")
			.folder("vfx/touch/petals")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset smokeTouch = VfxPreset.builder()
			.name("smoke_touch")
			.type(VfxType.SMOKE_TOUCH)
			.path("vfx/touch/smoke/particle_touch.p")
			.extraName("")
			.folder("vfx/touch/smoke")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	/**
	 * Same 0.3 lifetime as TouchEmitter.DEFAULT, but a threshold of 150 instead of 25, so the
	 * touch can travel six times farther before the emitter expires.
	 */
	public static final VfxPreset christmasTouch = VfxPreset.builder()
			.name("christmas_touch")
			.type(VfxType.CHRISTMAS_TOUCH)
			.path("vfx/touch/christmas/christmas_touch.p")
			.extraName("")
			.folder("vfx/touch/christmas")
			.emitter(TouchEmitter.builder()
					.lifetime(0.3f)
					.threshold(150f)
					.build()
			)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	public static final VfxPreset starsTouch = VfxPreset.builder()
			.name("stars_touch")
			.type(VfxType.STARS_TOUCH)
			.path("vfx/touch/stars/stars_touch.p")
			.extraName("")
			.folder("vfx/touch/stars")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.build();

	/**
	 * Has no particle file or folder; it is the only catalog preset with postProcessing set, and
	 * VfxPresetLoader returns this exact instance for the name water_shader_touch.
	 */
	public static final VfxPreset waterShaderTouch = VfxPreset.builder()
			.name("water_shader_touch")
			.type(VfxType.WATER_SHADER_TOUCH)
			.path("")
			.extraName("")
			.folder("")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.postProcessing(true)
			.build();

	/**
	 * Index 0 is VfxPreset.NONE, so position 0 stands for no background; the other entries follow
	 * in the order listed here, which differs from the field order above.
	 */
	public static final VfxPreset[] backgrounds = new VfxPreset[]{
			VfxPreset.NONE,
			christmasBg,
			snowBg,
			dustBg,
			heartsBg,
			rainBg,
			starsBg,
			glitterBg,
			petalsBg,
			confettiBg,
			autumnBg,
	};

	/**
	 * Same layout as backgrounds: NONE first, then every touch preset defined above, including the
	 * shader-only water preset.
	 */
	public static final VfxPreset[] touches = new VfxPreset[]{
			VfxPreset.NONE,
			christmasTouch,
			waterShaderTouch,
			fireworksTouch,
			glassCracksTouch,
			heartsTouch,
			explosionTouch,
			starsTouch,
			moneyTouch,
			smokeTouch,
			petalsTouch,
			confettiTouch,
			autumnTouch,
	};

	/**
	 * Searches touches and then backgrounds by exact, case-sensitive name, and the first match
	 * wins. NONE sits at index 0 of touches with an empty name, so an empty string returns NONE at
	 * once. A null or unknown name falls through both loops to NONE as well, so the result is
	 * never null.
	 */
	public static VfxPreset findPreset(String name) {
		for (var pr : touches) {
			if (pr.name.equals(name)) {
				return pr;
			}
		}

		for (var pr : backgrounds) {
			if (pr.name.equals(name)) {
				return pr;
			}
		}

		return VfxPreset.NONE;
	}

	/**
	 * Returns the position of the first entry whose title equals the given one, or 0 when the list
	 * is null or nothing matches, so a miss looks the same as a hit at index 0. For example,
	 * titles none, rain, snow with title snow give 2, and title fog gives 0.
	 */
	public static int indexOfTitle(List<VfxEntry> items, String title) {
		if (items == null) {
			return 0;
		}

		for (int i = 0; i < items.size(); i++) {
			var isTitle = items.get(i)
					.getTitle()
					.equals(title);
			if (isTitle) {
				return i;
			}
		}

		return 0;
	}
}
