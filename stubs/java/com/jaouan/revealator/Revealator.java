// Stand-in for Revealator (com.jaouan.revealator), not the real library: it plays no circular
// reveal animation. The app only chains Revealator.reveal(view).start() and
// Revealator.unreveal(view).withEndAction(action).start(), so only those members are here.
// reveal shows the view at once; unreveal hides it at once and then runs the end action in the
// same call (the app dismisses its dialogs and does its follow-up work there).
package com.jaouan.revealator;

import android.view.View;

/**
 * Entry point: each call returns a builder for one view, and start() applies it.
 */
public final class Revealator {

    private Revealator() {
    }

    /**
     * @param viewToReveal view to show, usually the dialog's card that the layout keeps invisible
     * @return a builder whose start() makes the view visible
     */
    public static RevealBuilder reveal(final View viewToReveal) {
        return new RevealBuilder(viewToReveal);
    }

    /**
     * @param viewToUnreveal view to hide
     * @return a builder whose start() makes the view invisible and then runs the end action
     */
    public static UnrevealBuilder unreveal(final View viewToUnreveal) {
        return new UnrevealBuilder(viewToUnreveal);
    }

    public static final class RevealBuilder {

        private final View viewToReveal;

        private RevealBuilder(final View viewToReveal) {
            this.viewToReveal = viewToReveal;
        }

        public void start() {
            viewToReveal.setVisibility(View.VISIBLE);
        }
    }

    public static final class UnrevealBuilder {

        private final View viewToUnreveal;
        private Runnable endAction;

        private UnrevealBuilder(final View viewToUnreveal) {
            this.viewToUnreveal = viewToUnreveal;
        }

        /**
         * @param endAction run once the view is hidden; null runs nothing
         */
        public UnrevealBuilder withEndAction(final Runnable endAction) {
            this.endAction = endAction;
            return this;
        }

        public void start() {
            viewToUnreveal.setVisibility(View.INVISIBLE);
            if (endAction != null) {
                endAction.run();
            }
        }
    }
}
