/*
 * Describes one particle effect: its name, type code, particle file path and folder, the
 * TouchEmitter that gates emission, and flags for emitter randomisation, sequential emission and
 * post-processing. Instances come only from PresetBuilder, whose build copies each builder field
 * into the public fields.
 */
package app.vfx;

import app.wallpaper4.VfxType;

public class VfxPreset {
	/**
	 * Marker for no effect, with an empty name and VfxType.NONE; PresetCatalog puts it first in
	 * both selection arrays and returns it for unknown names.
	 */
	public static final VfxPreset NONE = VfxPreset.builder()
			.name("")
			.type(VfxType.NONE)
			.path("")
			.extraName("")
			.folder("")
			.emitter(TouchEmitter.DEFAULT)
			.randomizeEmitters(false)
			.emitInSequence(false)
			.postProcessing(false)
			.build();

	public String name;
	public int type;
	public String path;
	public String extraName;
	public String folder;
	public TouchEmitter emitter;
	public boolean randomizeEmitters;
	public boolean emitInSequence;
	public boolean postProcessing;

	private VfxPreset(PresetBuilder builder) {
		name = builder.name;
		type = builder.type;
		path = builder.path;
		extraName = builder.extraName;
		folder = builder.folder;
		emitter = builder.emitter;
		randomizeEmitters = builder.randomizeEmitters;
		emitInSequence = builder.emitInSequence;
		postProcessing = builder.postProcessing;
	}

	public static PresetBuilder builder() {
		return new PresetBuilder();
	}

	/**
	 * No equals override is declared here, so this is an identity check. Only the NONE instance
	 * itself counts, not another preset that has an empty name or VfxType.NONE, such as the
	 * presets VfxPresetLoader builds.
	 */
	public boolean isNone() {
		return NONE.equals(this);
	}

	public static final class PresetBuilder {
		/**
		 * Fields that are never set keep Java defaults: null strings and emitter, type 0 and false
		 * flags; build does no validation.
		 */
		private String name;
		private int type;
		private String path;
		private String extraName;
		private String folder;
		private TouchEmitter emitter;
		private boolean randomizeEmitters;
		private boolean emitInSequence;
		private boolean postProcessing;

		private PresetBuilder() {
		}

		public PresetBuilder extraName(String extraName) {
			this.extraName = extraName;
			return this;
		}

		public VfxPreset build() {
			return new VfxPreset(this);
		}

		public PresetBuilder emitter(TouchEmitter emitter) {
			this.emitter = emitter;
			return this;
		}

		public PresetBuilder path(String path) {
			this.path = path;
			return this;
		}

		public PresetBuilder emitInSequence(boolean emitInSequence) {
			this.emitInSequence = emitInSequence;
			return this;
		}

		public PresetBuilder type(int type) {
			this.type = type;
			return this;
		}

		public PresetBuilder folder(String folder) {
			this.folder = folder;
			return this;
		}

		public PresetBuilder postProcessing(boolean postProcessing) {
			this.postProcessing = postProcessing;
			return this;
		}

		public PresetBuilder name(String name) {
			this.name = name;
			return this;
		}

		public PresetBuilder randomizeEmitters(boolean randomizeEmitters) {
			this.randomizeEmitters = randomizeEmitters;
			return this;
		}
	}
}
