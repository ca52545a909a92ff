package garradex.cioffi;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * <p>
 * CIOFFI  customized PageTransformer, which enables continuum page
 * transitions. See {@link ViewPager#setPageTransformer(boolean, androidx.viewpager.widget.ViewPager.PageTransformer)}.
 * </p>
 * 
 *
 */
public class CustomPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {

        // Pages one full width or more away are hidden.
        if (position <= -1.0F || position >= 1.0F) {
            view.setTranslationX(view.getWidth() * position);
            view.setAlpha(0.0F);
        } else if (position == 0.0F) {
            view.setTranslationX(view.getWidth() * position);
            view.setAlpha(1.0F);
        } else {
            // position is between -1.0F & 0.0F OR 0.0F & 1.0F
            view.setTranslationX(view.getWidth() * -position);
            // Negating position cancels the pager's own scroll, so pages stay in place and
            // cross-fade. At 0.25, alpha is 0.75 and the shift is a quarter width.
            view.setAlpha(1.0F - Math.abs(position));
        }
    }

}
