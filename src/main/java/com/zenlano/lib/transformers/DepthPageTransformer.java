package com.zenlano.lib.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Transition "profondeur" entre deux pages : la page qui part s'efface en reculant,
 * la page qui arrive glisse par-dessus.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) {
            // page hors de l'écran à gauche
            view.setAlpha(0f);
        } else if (position <= 0) {
            // page courante ou page qui arrive par la gauche : transition par défaut
            view.setAlpha(1f);
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);
        } else if (position <= 1) {
            // page qui part vers la droite : elle s'efface et recule
            view.setAlpha(1 - position);
            // annule le glissement par défaut
            view.setTranslationX(pageWidth * -position);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            // page hors de l'écran à droite
            view.setAlpha(0f);
        }
    }
}
