/*
 * Publishes the running stack through the static theStackScreen when it is shown, and pushes the
 * configured default panel the first time. Static helpers build a screen by reflection from its
 * class and an argument, then push it with addTopPanel. Those helpers dereference theStackScreen,
 * so showView must have run first.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.common_stack;

import com.garnovan.core.lib.utils.L;
import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.UIConfigData;
import com.garnovan.taxi.android.customer.ux1.uinew.IAppScreen;
import com.garnovan.taxi.android.customer.ux1.uinew.IPanelStackParent;
import com.garnovan.taxi.android.lib.ui.IFragment;

import java.lang.reflect.Constructor;

public class CommonPanelStackScreen extends AbstractPanelStackScreen implements IPanelStackParent {
    /**
     * Assigned on each showView; every static helper reads it.
     */
    public static CommonPanelStackScreen theStackScreen;

    public CommonPanelStackScreen(SingletonsHolder sh) {
        super(sh, R.layout.screen_common_stack_panel);
    }

    /**
     * Makes sure the base panel is pushed only once, even though showView runs on every display.
     */
    private boolean isbasePanelInstalled;

    @Override
    public void showView() {
        super.showView();
        theStackScreen = this;

        if (!isbasePanelInstalled) {
            isbasePanelInstalled = true;
            // Uses replace mode 0 for the base panel.
            showStackScreen(UIConfigData.defPanelClass, null);
        }
    }

    @Override
    protected void removeTopPanel(int numberOfPanelsToClose) {
        super.removeTopPanel(numberOfPanelsToClose);
    }

    public static void showStackScreen(Class<?> screenClass, Object arg) {
        theStackScreen.showStackScreenImpl(screenClass, arg, 0);
    }

    public static void showStackScreen(Class<?> screenClass, Object arg, int screenReplaceMode) {
        theStackScreen.showStackScreenImpl(screenClass, arg, screenReplaceMode);
    }

    /**
     * The screen class needs a public constructor taking (SingletonsHolder, Object). code records
     * the step reached for the log, and any failure is rethrown as a RuntimeException.
     */
    public static IAppScreen createScreen(Class<?> screenClass, Object arg, SingletonsHolder sh) {
        Constructor<?> ctor = null;
        String code = null;
        try {
            code = "p21";
            ctor = screenClass.getConstructor(SingletonsHolder.class, Object.class);
            code = "p22";
            Object o = ctor.newInstance(sh, arg);
            code = "p23";
            return (IAppScreen) o;
        } catch (Throwable t) {
            L.warn("x in CommonPanelStackScreen.createScreen [" + screenClass + "] [" + code + "]", t);
            throw new RuntimeException("x in CommonPanelStackScreen.createScreen");
        }
    }

    private void showStackScreenImpl(Class<?> screenClass, Object arg, int screenReplaceMode) {
        IAppScreen screen = createScreen(screenClass, arg, singletonsHolder);
        showStackScreenImpl(screen, screenReplaceMode);
    }

    private void showStackScreenImpl(IAppScreen screen, int screenReplaceMode) {
        addTopPanel(screen, screenReplaceMode);
    }

    /**
     * Requires an exact class match on the top screen, so subclasses of screenClass do not count.
     */
    public static boolean isAlreadyTopScreen(Class<?> screenClass) {
        return theStackScreen.screens.size() > 0 && ((IFragment) theStackScreen.screens.get(theStackScreen.screens.size() - 1)).getClass() == screenClass;
    }
}
