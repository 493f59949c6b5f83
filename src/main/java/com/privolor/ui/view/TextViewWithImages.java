/*
 * Each time text is set, it is wrapped in a Spannable and scanned for image tags. Each tag that
 * names an existing drawable gets an ImageSpan covering the whole tag.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text view that replaces tags like [img src=drawable_name/] in its text
 * with the named drawable.
 */
public class TextViewWithImages extends FontTextView {
	private static final Spannable.Factory factory = Spannable.Factory.getInstance();

	public TextViewWithImages(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewWithImages(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static boolean replaceImageTags(Context context, Spannable s) {
		boolean replaced = false;

		// \Q…\E quotes the brackets and the slash literally. The capture group accepts only
		// letters, digits and underscores, so a tag with spaces or dots in the name does not
		// match.
		Pattern img = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
		Matcher matcher = img.matcher(s);

		while (matcher.find()) {
			boolean allowedToReplace = true;

			ImageSpan[] spans = s.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
			for (ImageSpan span : spans) {
				// An ImageSpan that only partly overlaps this tag blocks the replacement.
				// ImageSpans lying entirely inside the tag are removed before that check finishes,
				// so a span checked earlier may already be gone when a later one blocks.
				if (!(s.getSpanStart(span) >= matcher.start() && s.getSpanEnd(span) <= matcher.end())) {
					allowedToReplace = false;
					break;
				} else {
					s.removeSpan(span);
				}
			}

			String drawableName = s.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
			// getIdentifier returns 0 for an unknown name, and such a tag is left as plain text.
			int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());

			if (allowedToReplace && id != 0) {
				s.setSpan(new ImageSpan(context, id), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				replaced = true;
			}
		}

		return replaced;
	}

	private static Spannable buildSpannable(Context c, CharSequence text) {
		Spannable s = factory.newSpannable(text);
		replaceImageTags(c, s);
		return s;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The caller's buffer type is ignored; the text is always stored as SPANNABLE so that the
		// image spans survive.
		super.setText(buildSpannable(getContext(), text), BufferType.SPANNABLE);
	}
}
