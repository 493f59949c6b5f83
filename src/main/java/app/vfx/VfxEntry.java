/*
 * Gson-mapped description of one downloadable effect with title, icon, resource and premium
 * fields. createNone builds the placeholder whose title is none, and isNone recognises it.
 */
package app.vfx;

import com.google.gson.annotations.SerializedName;

public class VfxEntry {
	@SerializedName("title")
	private String title;
	@SerializedName("vfx_icon")
	private String icon;
	@SerializedName("vfx_res")
	private String resource;
	@SerializedName("premium")
	private String premium;

	public VfxEntry() {
	}

	public static VfxEntry createNone() {
		var vfxEntry = new VfxEntry();
		vfxEntry.title = "none";
		return vfxEntry;
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getResource() {
		return resource;
	}

	public boolean isNone() {
		return title != null && title.equals("none");
	}

	/**
	 * Premium is stored as a string, and only the exact value 1 counts.
	 */
	public boolean isPremium() {
		return premium != null && premium.equals("1");
	}
}
