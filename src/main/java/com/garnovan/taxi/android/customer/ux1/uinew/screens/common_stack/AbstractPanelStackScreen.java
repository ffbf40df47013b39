/*
 * Keeps a stack of screens and shows only the top one. Each screen lives in its own full-size
 * FrameLayout, and the screens and touchInterceptors lists share indices with the children of
 * panelHostStack. addTopPanel pushes a screen and slides it in. removeTopPanel slides the top
 * screen out. The pop itself, and any deferred removals below the new top, happen in onAnimEnd
 * once the animator finishes. While an animation runs, isInsideAnimation makes add, remove and
 * back return early, and the activity-wide touch interceptor blocks input. Ownership callbacks
 * tell screens when they gain or lose the top slot and update the action bar.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.common_stack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConstants;
import com.garnovan.taxi.android.customer.ux1.uinew.AbstractUXScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.IAppScreen;
import com.garnovan.taxi.android.customer.ux1.utils.U;

import java.util.ArrayList;

public class AbstractPanelStackScreen extends AbstractUXScreen {
    /**
     * Length of each slide transition, used unless a mode, a dialog or the first screen forces
     * zero.
     */
    private static final int SCREEN_ANIMATION_DURATION_MILLIS = 300;

    /**
     * Parallel lists: the screen and its host interceptor share an index, and the last element is
     * the top.
     */
    protected ArrayList<IAppScreen> screens = new ArrayList<>();
    protected ArrayList<FrameLayout> touchInterceptors = new ArrayList<>();
    protected ViewGroup panelHostStack;

    /**
     * Set in doScreenInAnimation and read in onAnimEnd, where it keeps the screen below a dialog
     * visible instead of hiding it.
     */
    private boolean isTopScreenADialog;
    /**
     * The running animator, kept so startAnimator and teardown can cancel it; cleared on end or
     * cancel.
     */
    private Animator lastAnimator;
    /**
     * Mode from the latest addTopPanel; it drives the back arrow, the slide duration and the
     * removals deferred to onAnimEnd.
     */
    private int lastScreenReplaceMode;

    /**
     * True from startAnimator until onAnimEnd; addTopPanel, removeTopPanel and onSystemBack ignore
     * calls while it is set.
     */
    private boolean isInsideAnimation;

    /**
     * Direction of the current animation; onAnimEnd uses it to choose between finishing a push and
     * finishing a pop.
     */
    private boolean isAnimIn;

    public AbstractPanelStackScreen(SingletonsHolder sh, int layoutId) {
        super(sh, layoutId);
    }

    @Override
    protected void createView() {
        // The supplied host becomes both this screen's view and the container that interceptors
        // are added to; it stays hidden until shown.
        view = host;
        view.setVisibility(View.GONE);
        panelHostStack = (ViewGroup) view;
    }

    /**
     * Set by scheduleStackResetOnNextShow and consumed once by the next showView.
     */
    private boolean performStackResetOnNextShow;


    @Override
    public void showView() {
        super.showView();
        logStackScreenEvent("showView [size: " + screens.size() + "] - performStackResetOnNextShow: " + performStackResetOnNextShow + ", top screen " + (screens.size() > 0 ? screens.get(screens.size() - 1) : null));
        if (performStackResetOnNextShow) {
            performStackResetOnNextShow = false;


            if (screens.size() > 1) {
                // With isResetAll true, removal starts at the top index. For a size of 3 this
                // removes indices 2 and then 1, leaving only the bottom screen at index 0.
                removePanelsBelowTopOne(screens.size() - 1, true);
            }
            logStackScreenEvent("showView in2 [size: " + screens.size() + "] - performStackResetOnNextShow: " + performStackResetOnNextShow + ", top screen " + (screens.size() > 0 ? screens.get(screens.size() - 1) : null));
        }

        // Re-runs pre-ownership and ownership for the top screen, so the action bar and the
        // interceptor's visibility match it after the stack was hidden.
        if (screens.size() > 0) {
            IAppScreen lastScreen = screens.get(screens.size() - 1);
            onPreGotScreenOwnership(lastScreen, screens.size() == 1);
            onTopPanelGotOwnership();
        }
    }

    @Override
    public void refresh() {
        // Only the top screen is refreshed; screens below it are not.
        super.refresh();
        if (screens.size() > 0) {
            IAppScreen lastScreen = screens.get(screens.size() - 1);
            lastScreen.refresh();
        }
    }

    @Override
    public void teardown() {
        super.teardown();
        logStackScreenEvent("teardown [size: " + screens.size() + "] - isInsideAnimation: " + isInsideAnimation + ", top screen " + (screens.size() > 0 ? screens.get(screens.size() - 1) : null));
        // If a slide is running, cancelling it lets the framework's end callback finish the stack
        // change instead of sending the lost-ownership notice here.
        if (isInsideAnimation) {
            cancelAnimator();
        } else {
            onTopPanelLostOwnership(true);
        }
    }

    /**
     * hideLayout is false during a push, so the old top stays visible while it slides away;
     * teardown passes true to hide it at once.
     */
    private void onTopPanelLostOwnership(boolean hideLayout) {
        if (screens.size() == 0) {
            L.warn("    ** (screens.size() == 0) in onTopPanelLostOwnership");
            return;
        }
        int index = screens.size() - 1;
        IAppScreen currentScreen = screens.get(index);
        FrameLayout currentInterceptor = touchInterceptors.get(index);

        currentScreen.onStackLostScreenOwnership();
        if (hideLayout) {
            currentInterceptor.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the translation left by the slide and makes the top interceptor visible after
     * notifying its screen.
     */
    private void onTopPanelGotOwnership() {
        if (screens.size() == 0) {
            L.warn("    ** (screens.size() == 0) in onTopPanelGotOwnership");
            flushLoggedScreenEvents();
            return;
        }
        int index = screens.size() - 1;
        IAppScreen currentScreen = screens.get(index);
        FrameLayout currentInterceptor = touchInterceptors.get(index);

        currentScreen.onStackGotScreenOwnership();

        currentInterceptor.setTranslationX(0);
        currentInterceptor.setVisibility(View.VISIBLE);
    }

    /**
     * Pushes a screen: the old top loses ownership, a new interceptor is created and added, the
     * screen is shown, and the in-animation starts. Later stack pruning waits for onAnimEnd.
     */
    protected void addTopPanel(IAppScreen newPanel, int screenReplaceMode)
    {
        if (isInsideAnimation)
        {
            L.warn("    ** xxxx addTopPanel called while isInsideAnimation [size: " + screens.size() + "] - new screen: " + newPanel + ", top screen " + (screens.size() > 0 ? screens.get(screens.size() - 1) : null), new Throwable());
            return;
        }
        if (newPanel instanceof AbstractUXScreen) {
            AbstractUXScreen uiscr = (AbstractUXScreen) newPanel;
            // The mode is stored on the screen itself so doScreenOutAnimation can read it when
            // that screen is later popped.
            uiscr.hack_attachLastScreenReplaceMode(screenReplaceMode);
        }

        logStackScreenEvent("addTopPanel [size: " + screens.size() + "] - screenReplaceMode: " + screenReplaceMode + ", new screen: " + newPanel);
        lastScreenReplaceMode = screenReplaceMode;

        if (screens.size() > 0)
            {
            onTopPanelLostOwnership(false);
        }

        // A clickable full-size transparent layer swallows touches so panels underneath never
        // receive them, unless the screen asks to let touches pass through.
        FrameLayout interceptor = new FrameLayout(ctx);
        interceptor.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        interceptor.setClickable(true);
        interceptor.setBackgroundColor(Color.parseColor("#00000000"));
        if (newPanel.propagateTouchEventsToLowerViews()) {
            interceptor.setClickable(false);
        }

        newPanel.setHost(interceptor);

        // Appending to both lists and to panelHostStack in the same order keeps their indices
        // aligned for index-based removal.
        touchInterceptors.add(interceptor);

        screens.add(newPanel);
        panelHostStack.addView(interceptor);

        // A failing showView is only logged, so the animation and its end-of-animation cleanup
        // still run and the stack stays consistent.
        try {
            newPanel.showView();
        } catch (Throwable t) {
            L.warn("    ** x in screen.showView", t);
        }

        doScreenInAnimation();
    }

    protected void removeTopPanel()
    {
        removeTopPanel(1);
    }

    /**
     * Drops numberOfPanelsToClose minus 1 panels just below the top without animation, then slides
     * the top out. For example, with 4 screens and 3 to close, indices 2 and 1 are removed,
     * leaving [0, 3], and screen 3 slides away to reveal screen 0.
     */
    protected void removeTopPanel(int numberOfPanelsToClose)
    {
        if (isInsideAnimation) {
            L.warn("    ** xxxx removeTopPanel called while isInsideAnimation [size: " + screens.size() + "] - numberOfPanelsToClose: " + numberOfPanelsToClose + ", top screen " + (screens.size() > 0 ? screens.get(screens.size() - 1) : null), new Throwable());
            return;
        }

        logStackScreenEvent("removeTopPanel [size: " + screens.size() + "] - numberOfPanelsToClose: " + numberOfPanelsToClose + ", top screen " + (screens.size() > 0 ? screens.get(screens.size() - 1) : null));

        if (numberOfPanelsToClose > 1) {
            removePanelsBelowTopOne(numberOfPanelsToClose - 1, false);
        }

        // The top loses ownership before the size check, so with fewer than two screens it is left
        // in place with no slide out.
        onTopPanelLostOwnership(false);
        if (screens.size() < 2) {
            L.warn("    ** (screens.size() < 2)", new Throwable());
            return;
        }
        doScreenOutAnimation();
    }

    private String screensDebugInfo() {
        try {
            String res = " [screens.size: " + screens.size() + "]";
            for (int i = 0; i < screens.size(); i++) {
                IAppScreen sc = screens.get(i);
                res += "  screen[" + i + "] => " + sc.getClass().getName() + " / " + sc;
            }
            return res;
        } catch (Throwable t) {
            L.warn("     x in screensDebugInfo", t);
            return "N/A";
        }
    }

    /**
     * Records the stack before the change; on any failure it logs both snapshots and rethrows as a
     * RuntimeException.
     */
    protected void removePanelsBelowTopOne(int numberOfPanelsToClose, boolean isResetAll) {
        String debugInfo = "removePanelsBelowTopOne [" + numberOfPanelsToClose + " / " + isResetAll + "]" + " before: " + screensDebugInfo();
        try {
            implremovePanelsBelowTopOne(numberOfPanelsToClose, isResetAll);
        } catch (Throwable t) {
            L.warn("    x in removePanelsBelowTopOne", t);
            debugInfo += " after: " + screensDebugInfo();
            L.warn("    x in removePanelsBelowTopOne - debugInfo: " + debugInfo);
            throw new RuntimeException("x in removePanelsBelowTopOne");
        }
    }

    protected void implremovePanelsBelowTopOne(int numberOfPanelsToClose, boolean isResetAll) {
        // Removal walks downward from firstIndex, so lower indices stay valid as items shift.
        // isResetAll includes the top screen in the range, while false starts just below it. A
        // count larger than the available indices reaches a negative index and throws.
        int firstIndex = isResetAll ? screens.size() - 1 : screens.size() - 2;
        for (int i = 0; i < numberOfPanelsToClose; i++) {
            int index = firstIndex - i;
            FrameLayout currentInterceptor = touchInterceptors.remove(index);
            IAppScreen currentScreen = screens.remove(index);
            // Each removed screen is torn down, and its interceptor is removed by its matching
            // child index.
            currentScreen.teardown();
            panelHostStack.removeViewAt(index);
        }
    }

    /**
     * The data argument is ignored; both overloads just pop.
     */
    public void onCloseStackPanel(Object data) {
        removeTopPanel();
    }

    public void onCloseStackPanel(Object data, int numberOfPanelsToClose) {
        removeTopPanel(numberOfPanelsToClose);
    }

    /**
     * The top screen gets first refusal on back. If it does not consume the key, the stack pops
     * unless only one screen remains.
     */
    public void onSystemBack(boolean calledFromHardwareKey)
    {
        if (isInsideAnimation) {
            return;
        }
        if (screens.size() < 1) {
            return;
        }
        if (screens.get(screens.size() - 1).onHardwareBackKey(calledFromHardwareKey))
        {
            return;
        }
        //top panel didn't handle it

        if (screens.size() == 1)
        {
            //no screen behind top one
            return;
        }
        //screens size > 1
        removeTopPanel();
    }






    /**
     * Push transition: the previous interceptor slides off to the left while the new one slides in
     * from the right.
     */
    private void doScreenInAnimation() {
        isAnimIn = true;
        enableTouchInterceptor(true);

        IAppScreen prevScreen = screens.size() > 1 ? screens.get(screens.size() - 2) : null;
        IAppScreen newScreen = screens.get(screens.size() - 1);
        View prevInterceptor = touchInterceptors.size() > 1 ? touchInterceptors.get(touchInterceptors.size() - 2) : null;
        View newInterceptor = touchInterceptors.get(touchInterceptors.size() - 1);

        // The back arrow is shown only for the two replace modes, and only when at least two
        // screens exist.
        boolean backArrowVisible = screens.size() >= 2
                && (lastScreenReplaceMode == UIConstants.REPLACE_TOP_SCREEN_WITHOUT_ANIMATION || lastScreenReplaceMode == UIConstants.REPLACE_TOP_SCREEN_WITH_ANIMATION);

        onPreGotScreenOwnership(newScreen, backArrowVisible);

        //single transition for all stack screens
        int duration = screens.size() == 1 ? 0 : SCREEN_ANIMATION_DURATION_MILLIS;
        if (lastScreenReplaceMode == UIConstants.REPLACE_TOP_SCREEN_WITHOUT_ANIMATION) duration = 0;
        if (lastScreenReplaceMode == UIConstants.NEW_STACK_SCREEN_WITHOUT_ANIMATION) duration = 0;
        if (lastScreenReplaceMode == UIConstants.REMOVE_ALL_BELOW_EXCEPT_HOME_WITHOUT_ANIMATION) duration = 0;

        //dialog
        isTopScreenADialog = false;
        // Dialog-like screens appear instantly, and onAnimEnd keeps the screen below them visible.
        if (newScreen.isDialogDisplayedAsScreen()) {
            isTopScreenADialog = true;
            duration = 0;
        }

        Animator animator = buildAnimator(prevInterceptor, newInterceptor, duration, true);
        animator.addListener(createAnimatorListener());
        startAnimator(animator);
    }

    /**
     * Notifies the screen, then requires it to be an AbstractUXScreen, otherwise it throws, so
     * that its title and back setting can update the action bar.
     */
    private void onPreGotScreenOwnership(IAppScreen screen, boolean backArrowVisible) {
        screen.onStackPreGotScreenOwnership();
        if (!(screen instanceof AbstractUXScreen)) {
            throw new RuntimeException("!(screen instanceof AbstractUXScreen)");
        }
        AbstractUXScreen uiscr = (AbstractUXScreen) screen;
        String title = uiscr.getScreenTitle();
        boolean displayBack = uiscr.getScreenTitleDisplayBack();
        singletonsHolder.activityProxy.updateActionBarForNewScreen(backArrowVisible, title, displayBack);
    }

    /**
     * Pop transition: the screen below gets ownership and is made visible first, then slides in
     * from the left while the top slides out to the right.
     */
    private void doScreenOutAnimation() {
        isAnimIn = false;
        enableTouchInterceptor(true);

        IAppScreen prevScreen = screens.get(screens.size() - 2);
        IAppScreen newScreen = screens.get(screens.size() - 1);
        View prevInterceptor = touchInterceptors.get(touchInterceptors.size() - 2);
        View newInterceptor = touchInterceptors.get(touchInterceptors.size() - 1);

        // Passes true when the revealed screen will be the last one left in the stack.
        onPreGotScreenOwnership(prevScreen, screens.size() <= 2);

        prevInterceptor.setVisibility(View.VISIBLE);

        // Closes instantly for dialog-like screens, and for screens that were pushed with
        // REMOVE_ALL_BELOW_EXCEPT_HOME_WITHOUT_ANIMATION.
        int duration = newScreen.isDialogDisplayedAsScreen() ? 0 : SCREEN_ANIMATION_DURATION_MILLIS;
        if (newScreen instanceof AbstractUXScreen) {
            AbstractUXScreen uiscr = (AbstractUXScreen) newScreen;
            if (uiscr.hack_getLastAttachedScreenReplaceMode() == UIConstants.REMOVE_ALL_BELOW_EXCEPT_HOME_WITHOUT_ANIMATION) {
                duration = 0;
            }
        }

        Animator animator = buildAnimator(newInterceptor, prevInterceptor, duration, false);
        animator.addListener(createAnimatorListener());
        startAnimator(animator);
    }

    @Override
    public void scheduleStackResetOnNextShow() {
        performStackResetOnNextShow = true;
    }

    /**
     * Finishes whichever transition ended, prunes or pops the stack, releases the global touch
     * block, and hands ownership to the new top if this stack is visible.
     */
    private void onAnimEnd() {
        isInsideAnimation = false;

        if (isAnimIn) {
            View prevInterceptor = touchInterceptors.size() > 1 ? touchInterceptors.get(touchInterceptors.size() - 2) : null;
            if (prevInterceptor != null) {

                //dialog
                if (isTopScreenADialog) {
                    prevInterceptor.setVisibility(View.VISIBLE);
                    prevInterceptor.setTranslationX(0);
                } else {
                    prevInterceptor.setVisibility(View.GONE);
                    prevInterceptor.setTranslationX(0);
                }
            }

            // stack changes deferred until the in-animation has finished
            if (screens.size() > 1 && lastScreenReplaceMode > UIConstants.MIN_MODE_WHICH_MODIFIES_STACK) {
                int firstIndex = screens.size() - 1;
                if (lastScreenReplaceMode == UIConstants.REMOVE_ALL_BELOW_EXCEPT_HOME_AFTER_ANIMATION_COMPLETES) {
                    firstIndex = screens.size() - 2;
                }
                if (lastScreenReplaceMode == UIConstants.REMOVE_ALL_BELOW_EXCEPT_HOME_AND_IN_ORDER_AFTER_ANIMATION_COMPLETES) {
                    firstIndex = screens.size() - 3;
                }
                if (lastScreenReplaceMode == UIConstants.REMOVE_ALL_BELOW_EXCEPT_HOME_WITHOUT_ANIMATION) {
                    firstIndex = screens.size() - 2;
                }
                int count1 = firstIndex;
                if (lastScreenReplaceMode == UIConstants.REMOVE_ONE_BELOW_AFTER_ANIMATION_COMPLETES) {
                    count1 = 1;
                }
                if (lastScreenReplaceMode == UIConstants.REMOVE_TWO_BELOW_AFTER_ANIMATION_COMPLETES) {
                    count1 = 2;
                }
                removePanelsBelowTopOne(count1, false);
            }
        }
else
        {
            // Finishing a pop removes the old top from both lists, tears it down, and detaches its
            // interceptor by reference.
            int index = screens.size() - 1;
            FrameLayout currentInterceptor = touchInterceptors.remove(index);
            IAppScreen currentScreen = screens.remove(index);
            currentScreen.teardown();
            panelHostStack.removeView(currentInterceptor);
        }

        logStackScreenEvent("onAnimEnd [size: " + screens.size() + "] - isAnimIn: " + isAnimIn + ", top screen " + (screens.size() > 0 ? screens.get(screens.size() - 1) : null));

        enableTouchInterceptor(false);

        // When the stack is hidden, ownership is granted later by showView instead.
        if (isVisible())
            onTopPanelGotOwnership();
    }

    /**
     * lastAnimator is cleared before onAnimEnd, so a push started from within ownership callbacks
     * does not cancel a finished animator.
     */
    private void implonAnimationEnd(Animator animation) {
        lastAnimator = null;
        onAnimEnd();
    }

    /**
     * Only clears the animator reference and logs; the stack change itself is completed through
     * the end callback.
     */
    private void implonAnimationCancel(Animator animation) {
        logStackScreenEvent("implonAnimationCancel [size: " + screens.size() + "] - isAnimIn: " + isAnimIn + ", top screen " + (screens.size() > 0 ? screens.get(screens.size() - 1) : null));
        lastAnimator = null;
        L.warn("    ** implonAnimationCancel");
    }

    private Animator.AnimatorListener createAnimatorListener() {
        return new AnimatorListenerAdapter() {
            // Per-listener guard so a repeated end callback cannot run onAnimEnd twice for one
            // animator.
            boolean wasAnimationEndCalled;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (wasAnimationEndCalled) {
                    L.warn("    ** (wasAnimationEndCalled)", new Throwable());
                    return;
                }
                wasAnimationEndCalled = true;
                implonAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                implonAnimationCancel(animation);
            }
        };
    }

    /**
     * left true means a push, where current moves from 0 to minus the screen width and next moves
     * from plus the width to 0. With a width of 1080 that is 0 to -1080 and 1080 to 0; false
     * mirrors these. When either view is null, only the other one is animated.
     */
    public static Animator buildAnimator(View current, View next, int duration, boolean left) {
        logStackScreenEvent("buildAnimator - duration: " + duration + ", isRightToLeft: " + left + ", oldview: " + current + ", view: " + next);
        int screenWidth = U.getScreenWidth();

        float endValue = 0f;
        float startValue = 0f;
        if (left) {
            endValue = -screenWidth;
            startValue = screenWidth;
        } else {
            endValue = screenWidth;
            startValue = -screenWidth;
        }

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(current, "translationX", 0, endValue);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(next, "translationX", startValue, 0);
        anim1.setDuration(duration);
        anim2.setDuration(duration);

        AnimatorSet animSetXY = new AnimatorSet();

        if (current == null) {
            animSetXY.playTogether(anim2);
        } else if (next == null) {
            animSetXY.playTogether(anim1);
        } else {
            animSetXY.playTogether(anim1, anim2);

        }
        return animSetXY;
    }

    private void cancelAnimator() {
        logStackScreenEvent("cancelAnimator - lastAnimator: " + lastAnimator);
        if (lastAnimator != null) {
            lastAnimator.cancel();
            lastAnimator = null;
        }
    }

    /**
     * Any previous animator is cancelled before the flag is set and the new one is stored and
     * started.
     */
    private void startAnimator(Animator animator) {
        logStackScreenEvent("startAnimator - animator: " + animator);
        cancelAnimator();
        isInsideAnimation = true;
        lastAnimator = animator;
        if (lastAnimator == null) return;
        lastAnimator.start();
    }

    /**
     * Toggles an activity-wide touch blocker so no input lands mid-transition.
     */
    private void enableTouchInterceptor(boolean isEnabled) {
        singletonsHolder.activityProxy.enableTouchInterceptor(isEnabled);
    }

    /**
     * Stack events are buffered through U and written out by flushLoggedScreenEvents.
     */
    private static void logStackScreenEvent(String msg) {
        U.logStackScreenEvent(msg);
    }

    private static void flushLoggedScreenEvents() {
        U.flushLoggedScreenEvents();
    }
}
