/*
 * Builds a preset from a downloaded effect folder under the app's files directory by reading its
 * vfxconfig.json; the names none and water_shader_touch are answered without reading any file.
 */
package app.vfx;

import android.content.Context;

import java.io.File;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.wallpaper4.FileIo;
import app.wallpaper4.VfxType;

public class VfxPresetLoader {
	/**
	 * JSON keys missing from the file leave fileName null and the flags false; the key
	 * isPostProcessing feeds postProcessing.
	 */
	public static class PresetFileConfig {
		@SerializedName("fileName")
		String fileName;
		@SerializedName("randomizeEmitters")
		boolean randomizeEmitters;
		@SerializedName("emitInSequence")
		boolean emitInSequence;
		@SerializedName("isPostProcessing")
		boolean postProcessing;
	}

	private static PresetFileConfig readFileConfig(String dir) {
		final String path = dir + File.separator + "vfxconfig.json";
		final String json = FileIo.readText(path);
		return new Gson().fromJson(json, PresetFileConfig.class);
	}

	public static VfxPreset loadPreset(
			Context ctx,
			String presetName,
			String folderName
	) {
		// For folderName touch and presetName rain this gives vfx/touch/rain. The preset keeps
		// this relative form, and only the config is read from the absolute downloads path.
		final String folderPath = "vfx" + File.separator + folderName + File.separator + presetName;
		final String directory = new File(ctx.getFilesDir(), "downloads" + File.separator + folderPath)
				.getAbsolutePath();

		if (presetName.equals("none")) {
			return VfxPreset.NONE;
		}

		if (presetName.equals("water_shader_touch")) {
			return PresetCatalog.waterShaderTouch;
		}

		final var cfg = readFileConfig(directory);
		if (cfg == null) {
			return VfxPreset.NONE;
		}

		// Downloaded presets always get the shared default emitter and VfxType.NONE, whatever the
		// config file says.
		var emitter = TouchEmitter.DEFAULT;

		return VfxPreset.builder()
				.name(presetName)
				.type(VfxType.NONE)
				.path(folderPath + File.separator + cfg.fileName)
				.extraName("")
				.folder(folderPath)
				.emitter(emitter)
				.randomizeEmitters(cfg.randomizeEmitters)
				.emitInSequence(cfg.emitInSequence)
				.postProcessing(cfg.postProcessing)
				.build();
	}
}
