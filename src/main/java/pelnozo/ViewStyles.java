/*
 * Static view helpers: both text methods set one colour when the flag is true and another when it
 * is false, using the same pair of colours, and the image helper sets clickability directly.
 */
package pelnozo;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewStyles {

	public static void applyPrimaryTextColor(TextView textView, boolean active) {

		if (active) {
			textView.setTextColor(Color.parseColor("#4A486E"));
		} else {
			textView.setTextColor(Color.parseColor("#969CA2"));
		}

	}

	public static void applySecondaryTextColor(TextView textView, boolean active) {

		if (active) {
			textView.setTextColor(Color.parseColor("#4A486E"));
		} else {
			textView.setTextColor(Color.parseColor("#969CA2"));
		}

	}

	public static void setViewClickable(ImageView imageView, boolean b) {
		imageView.setClickable(b);
	}

}
