/*
 * Defines the activation steps, each a subclass that supplies its label, description and title
 * string ids and builds a new fragment for its screen. The shared StepFactory turns an int code
 * into a step: 0 gives FirstStep, 1 gives Step2 and 2 gives Step3. getTypes and getTypeCodes
 * return the same array of the codes create accepts.
 */
package com.privolor.keyboard.theme.activation;

import androidx.fragment.app.Fragment;

import com.privolor.keyboard.R;

/**
 * Describes one activation step and creates its fragment.
 */
public abstract class ActivationStep2 {
    /**
     * The only factory reachable from outside, because StepFactory's constructor is private and
     * only ActivationStep2 can call it.
     */
    public static final StepFactory factory = new StepFactory();

    public abstract Fragment createFragment();

    public abstract int getLabelRes();

    public abstract int getDescriptionRes();

    public abstract int getTitleRes();

    /**
     * Lists exactly the codes create handles. getTypeCodes returns this array itself, so a write
     * into the returned array changes what every later caller reads.
     */
    private static final int[] typeCodes = new int[]{0, 1, 2};

    public static final class Step2 extends ActivationStep2 {
        private int typeCode = 1;

        @Override
        public int getTitleRes() {
            // Returns 0 instead of a string id; only FirstStep supplies a real title.
            return 0;
        }

        @Override
        public int getDescriptionRes() {
            return R.string.description_step_2;
        }

        @Override
        public int getLabelRes() {
            return R.string.step_2;
        }

        @Override
        public Fragment createFragment() {
            return new WallpaperStepFragment();
        }
    }

    public static final class Step3 extends ActivationStep2 {
        private int typeCode = 2;

        @Override
        public int getTitleRes() {
            return 0;
        }

        @Override
        public int getDescriptionRes() {
            return R.string.description_step_3;
        }

        @Override
        public int getLabelRes() {
            return R.string.step_3;
        }

        @Override
        public Fragment createFragment() {
            return new Step4Fragment();
        }
    }

    public static final class FirstStep extends ActivationStep2 {
        @Override
        public int getTitleRes() {
            return R.string.choose_font_and_sound;
        }

        @Override
        public int getDescriptionRes() {
            return R.string.description_step_1;
        }

        @Override
        public int getLabelRes() {
            return R.string.step_1;
        }

        @Override
        public Fragment createFragment() {
            return new CustomizationFragment();
        }
    }

    public static final class StepFactory {

        /**
         * Builds a new step on each call rather than caching one. Any code other than 0, 1 or 2
         * throws; for example, create(3) fails with "Incorrect type code 3".
         */
        public final ActivationStep2 create(int typeCode) {
            ActivationStep2 activationStep2;
            switch (typeCode) {
                case 0:
                    activationStep2 = new FirstStep();
                    break;
                case 1:
                    activationStep2 = new Step2();
                    break;
                case 2:
                    activationStep2 = new Step3();
                    break;
                default:
                    throw new IllegalArgumentException("Incorrect type code " + typeCode);
            }
            return activationStep2;
        }

        public final int[] getTypes() {
            return ActivationStep2.getTypeCodes();
        }

        private StepFactory() {
        }
    }

    public static final int[] getTypeCodes() {
        return typeCodes;
    }
}
