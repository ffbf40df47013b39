/*
 * Adds a driver to, or removes one from, the favorite or unfavored driver list, with a
 * confirmation step first. The constructor maps one of four UI action ids to a list command and
 * list type. execute shows a confirmation dialog. Any dialog action except back sends the update
 * through the tasks helper. On success, a toast string id is chosen from the same command and
 * type, and it is passed to the listener together with the returned lists. Each instance serves
 * one action for one driver, in the order execute, dialog, task, listener.
 */
package com.garnovan.taxi.android.customer.ux1.uinew.screens.info;

import com.garnovan.taxi.android.customer.ux1.R;
import com.garnovan.taxi.android.customer.ux1.SingletonsHolder;
import com.garnovan.taxi.android.customer.ux1.api.IFinishTaskCallback;
import com.garnovan.taxi.android.customer.ux1.dialogs.IDialogActionListener;
import com.garnovan.taxi.customer.core_impl.model.LocalDriverInfo;
import com.garnovan.taxi.customer.core_impl.model.LocalDriversBelovedLists;
import com.garnovan.taxi.customer.lib.DialogType;
import com.garnovan.taxi.android.customer.ux1.uinew.helpers.popup.AllUIActions;
import com.garnovan.taxi.customer.core_impl.model.ServiceConstantsCore;

public class BelovedStatusChangeHelper {
  /**
   * Receives the lists returned by the update task and the string resource id of the message to
   * show.
   */
  public interface DriverStatusChangeListener {
    void onDriverStatusChanged(LocalDriversBelovedLists model, int operationResultMessageId);
  }

  private final SingletonsHolder singletonsHolder;
  private final LocalDriverInfo driverInfo;
  private final int actionId;
  private final int listCommand;
  private final int listType;
  private final DriverStatusChangeListener listener;
  /**
   * Passed unchanged to the update task.
   */
  private final int reloadCode;

  public BelovedStatusChangeHelper(
      SingletonsHolder singletonsHolder,
      LocalDriverInfo driverInfo,
      int actionId,
      DriverStatusChangeListener listener,
      int reloadCode)
  {
    this.singletonsHolder = singletonsHolder;
    this.driverInfo = driverInfo;
    this.actionId = actionId;
    this.listener = listener;
    this.reloadCode = reloadCode;

    // Any action id outside these four throws here, so later code can rely on listCommand being
    // ADD or REMOVE and listType being FAV or UNFAV.
    if (this.actionId == AllUIActions.DRIVER_COMMAND__ADD_TO_FAV_LIST) {
      this.listCommand = ServiceConstantsCore.DRIVER_LIST_COMMAND_ADD;
      this.listType = ServiceConstantsCore.DRIVER_LIST_TYPE_FAV;
    }
    else if (this.actionId == AllUIActions.DRIVER_COMMAND__ADD_TO_UNFAV_LIST) {
      this.listCommand = ServiceConstantsCore.DRIVER_LIST_COMMAND_ADD;
      this.listType = ServiceConstantsCore.DRIVER_LIST_TYPE_UNFAV;
    }
    else if (this.actionId == AllUIActions.DRIVER_COMMAND__REMOVE_FROM_FAV_LIST) {
      this.listCommand = ServiceConstantsCore.DRIVER_LIST_COMMAND_REMOVE;
      this.listType = ServiceConstantsCore.DRIVER_LIST_TYPE_FAV;
    }
    else if (this.actionId == AllUIActions.DRIVER_COMMAND__REMOVE_FROM_UNFAV_LIST) {
      this.listCommand = ServiceConstantsCore.DRIVER_LIST_COMMAND_REMOVE;
      this.listType = ServiceConstantsCore.DRIVER_LIST_TYPE_UNFAV;
    }
    else {
      throw new RuntimeException("unexpected actionId [" + this.actionId + "]");
    }
  }

  public void execute() {
    // String concatenation turns the id and name into text; a null name becomes "null".
    String driverPersonalID = "" + this.driverInfo.getDriverPersonalID();
    String name = "" + this.driverInfo.getDriverName();

    singletonsHolder.dialogManager.showDialog(
        this.driver_dialogActionListener,
        DialogType.DRIVER_LIST_CHANGE,
        this.listCommand,
        this.listType,
        driverPersonalID,
        name);
  }

  private IDialogActionListener driver_dialogActionListener = new IDialogActionListener() {
    @Override
    public void onDialogAction(IDialogActionListener.ActionType actionType, Object... arguments) {
      driver_implonDialogAction(actionType, arguments);
    }
  };

  private void driver_implonDialogAction(IDialogActionListener.ActionType actionType, Object... arguments) {
    // Only ACTION_BACK cancels; any other action type counts as confirmation.
    if (actionType == IDialogActionListener.ActionType.ACTION_BACK) {
      return;
    }

    String driverPersonalID = "" + this.driverInfo.getDriverPersonalID();

    singletonsHolder.tasksHelper.update_driver_beloved_status(
        driverPersonalID,
        this.listCommand,
        this.listType,
        this.reloadCode,
        this.update_driver_beloved_status_taskCallback);
  }

  private IFinishTaskCallback<LocalDriversBelovedLists> update_driver_beloved_status_taskCallback = new IFinishTaskCallback<LocalDriversBelovedLists>() {
    @Override
    public void onTaskComplete(
        boolean errorExpected,
        Throwable exceptionIgnored,
        LocalDriversBelovedLists result)
    {
      update_driver_beloved_status_implonTaskComplete(
          errorExpected,
          exceptionIgnored,
          result);
    }
  };

  private void update_driver_beloved_status_implonTaskComplete(boolean errorExpected, Throwable exceptionIgnored, LocalDriversBelovedLists result) {
    // On error an error dialog is shown and the listener is not called.
    if (errorExpected) {
      singletonsHolder.dialogManager.showStandardErrorDialog(exceptionIgnored);
      return;
    }

    // The constructor allows only two commands and two types, so each else branch means REMOVE or
    // UNFAV. For example, REMOVE_FROM_UNFAV maps to REMOVE and UNFAV, which gives
    // toast_driver_removed_from_unfav. The 0 start value is always replaced.
    int operationResultMessageId = 0;
    if (this.listCommand == ServiceConstantsCore.DRIVER_LIST_COMMAND_ADD) {
      if (this.listType == ServiceConstantsCore.DRIVER_LIST_TYPE_FAV) {
        operationResultMessageId = R.string.toast_driver_added_to_fav;
      }
      else {
        operationResultMessageId = R.string.toast_driver_added_to_unfav;
      }
    }
    else {
      if (this.listType == ServiceConstantsCore.DRIVER_LIST_TYPE_FAV) {
        operationResultMessageId = R.string.toast_driver_removed_from_fav;
      }
      else {
        operationResultMessageId = R.string.toast_driver_removed_from_unfav;
      }
    }

    // The listener may be null; the update still happens, but nobody is told of it.
    if (this.listener != null) {
      this.listener.onDriverStatusChanged(result, operationResultMessageId);
    }
  }

}
