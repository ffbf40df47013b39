/*
 * Immutable description of a UI action for ViewActionExecutor: a tasks-helper method named by
 * string, the parameter type that method takes besides its callback, a screen class to show, and
 * data to pass along. Which fields are null selects the mode. With no method name the screen is
 * shown directly, and with no screen class the method runs and nothing follows. When both are set,
 * the method runs in the background and the screen is shown with its result. The static factories
 * build the direct and background forms.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.actions;

public class ViewAction
{
    public final String actionMethodName; // if null => actionResultViewerClass is shown directly
    /**
     * When non-null, the method is looked up as name(paramClass, IFinishTaskCallback) and receives
     * the action data; when null, as name(IFinishTaskCallback). Only used when a screen class is
     * also set.
     */
    public final Class<?> actionParamClass;
    public final Class<?> actionResultViewerClass; // maybe null => the tasks helper method is just executed
    public final Object actiondata; // additional data of the action

    // simple for showing a screen directly
    public ViewAction(Class<?> _actionResultViewerClass)
    {
        actionMethodName = null;
        actionResultViewerClass = _actionResultViewerClass;
        actionParamClass = null;
        actiondata = null;
    }

    // simple for execute a tasks helper action
    public ViewAction(String _actionMethodName)
    {
        actionMethodName = _actionMethodName;
        actionResultViewerClass = null;
        actionParamClass = null;
        actiondata = null;
    }

    // to add some data to view action
    public ViewAction(ViewAction va, Object _additionalActionData)
    {
        // The routing fields come from va, and its data is replaced rather than merged; va itself
        // is left as it was.
        actionMethodName = va.actionMethodName;
        actionParamClass = va.actionParamClass;
        actionResultViewerClass = va.actionResultViewerClass;
        actiondata = _additionalActionData;
    }

    public ViewAction(String _actionMethodName, Class<?> _actionParamClass, Class<?> _actionResultViewerClass, Object _actiondata)
    {
        actionMethodName = _actionMethodName;
        actionParamClass = _actionParamClass;
        actionResultViewerClass = _actionResultViewerClass;
        actiondata = _actiondata;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("ViewAction [");
        sb.append(actionMethodName);
        sb.append(" / ");
        // Prints the simple class name, or null when no screen is set.
        sb.append(actionResultViewerClass != null ? actionResultViewerClass.getSimpleName() : actionResultViewerClass);
        sb.append(" / ");
        sb.append(actiondata);
        sb.append("]");

        return sb.toString();
    }

    public static ViewAction createDirectAction(Class<?> _actionResultViewerClass, Object _actiondata)
    {
        return new ViewAction(null, null, _actionResultViewerClass, _actiondata);
    }

    public static ViewAction createBackgroundAction(String _actionMethodName, Class<?> _actionResultViewerClass)
    {
        return new ViewAction(_actionMethodName, null, _actionResultViewerClass, null);
    }

    public static ViewAction createBackgroundAction(String _actionMethodName, Class<?> _actionParamClass, Class<?> _actionResultViewerClass)
    {
        return new ViewAction(_actionMethodName, _actionParamClass, _actionResultViewerClass, null);
    }
}
