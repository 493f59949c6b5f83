/*
 * Shows a numeric rating across a row of star image views, each full, filled by a quarter step, or
 * empty.
 */
package app.navigation;

import android.widget.ImageView;

import com.privolor.keyboard.R;

public class StarRatingDisplay
{
    /**
     * Ordered from empty to full, so the last entry is the full star.
     */
    int[] starImages =
            {
                    R.drawable.star_000,
                    R.drawable.star_025,
                    R.drawable.star_050,
                    R.drawable.star_075,
                    R.drawable.star_100
            };

    ImageView[] starViews;

    public StarRatingDisplay(ImageView... i)
    {
        starViews = i;
    }

    /**
     * Stars below floor(r) are full, the star at floor(r) gets the image for the fractional part,
     * and later stars stay empty. For r = 3.7, stars 0 to 2 are full, star 3 has fraction 0.7,
     * above 0.6, so it shows star_075, and star 4 is empty.
     */
    public void setRating(float r)
    {
        int maxStarValue = starImages.length;
        for (int i=0; i < starViews.length; i++) {
            // Every view is reset to empty first so stars past the rating clear any earlier image.
            starViews[i].setImageResource(starImages[0]);
            int starValue = (int) r;
            float starFraction = r - starValue;
            if (starValue > i) //simple case, star is full
            {
                starViews[i].setImageResource(starImages[starImages.length-1]);
            } else
                if (starValue == i) //tricky case, this star only gets part of the rating
                {
                    int starImageIndex = 0;

                    if (starFraction > 0.85)
                    {
                        // Drawable ids are assigned directly; the thresholds bucket the fraction
                        // into quarters, with above 0.85 counting as full.
                        starImageIndex = R.drawable.star_100;
                    }
                    else if (starFraction > 0.6)
                    {
                        starImageIndex = R.drawable.star_075;
                    } else if (starFraction > 0.35)
                    {
                        starImageIndex = R.drawable.star_050;
                    } else if (starFraction > 0.1)
                    {
                        starImageIndex = R.drawable.star_025;
                    } else
                        starImageIndex = R.drawable.star_000;

                    starViews[i].setImageResource(starImageIndex);
                }
        }
    }


}
