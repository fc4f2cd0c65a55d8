/*
 * Builds and shows Android alert dialogs for numeric codes: the String constructor shows the
 * caller's text, the two-int constructor picks a string resource, and the byte constructor shows a
 * two-option choice. Each dialog reports the user's action by casting the stored context to
 * BaseActivity and calling one of its hooks, so the context must be a BaseActivity. Every show
 * method calls prepareDialog before showing and releaseDialog from each listener, and every dialog
 * can be cancelled with the back key but not by touching outside it.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belvelia.snapbridge.cmruact.ui.dialog.BaseDialog;
import com.belvelia.snapbridge.sb360170.R;

public final class ErrorDialog extends BaseDialog {

    /**
     * Checked row of the choice dialog; starts at the value passed to the byte constructor,
     * follows taps, and returns to 0 on dismiss.
     */
    int selectedIndex = 0;
    /**
     * Used both to build the dialogs and as the BaseActivity whose callbacks receive the result.
     */
    Context context = null;

    /**
     * Codes 2, 3, 16, 18, 20 and 21 show an OK/Cancel confirm, and codes 12, 15, 17, 28 and 1001
     * an OK-only message; any other code returns without showing anything.
     */
    ErrorDialog(Context activity, int errorCode, String errorMsg) {
        this.context = activity;
        switch (errorCode) {
            case 2:
                showConfirm(errorMsg);
                return;
            case 3:
                showConfirm(errorMsg);
                return;
            case 12:
                showMessage(errorMsg);
                return;
            case 15:
                showMessage(errorMsg);
                return;
            case 16:
                showConfirm(errorMsg);
                return;
            case 17:
                showMessage(errorMsg);
                return;
            case 18:
                showConfirm(errorMsg);
                return;
            case 20:
                showConfirm(errorMsg);
                return;
            case 21:
                showConfirm(errorMsg);
                return;
            case 28:
                showMessage(errorMsg);
                return;
            case 1001:
                showMessage(errorMsg);
                return;
            default:
                return;
        }
    }

    /**
     * The byte argument is never read; it only gives this constructor a signature distinct from
     * the other two.
     */
    ErrorDialog(Context context, int selectedIndex, byte marker) {
        this.context = context;
        this.selectedIndex = selectedIndex;
        showChoiceDialog(R.string.IDS_COMMON_CHANGE_SAMBNEIL_SIZE, new int[]{R.string.IDS_COMMON_NORMAL, R.string.IDS_COMMON_EXPANDED});
    }

    /**
     * Resource-based counterpart of the String constructor, with the lookup spread over nested
     * switches that each fall to the next one on default.
     */
    ErrorDialog(Context activity, int errorCode) {
        this.context = activity;
        // Codes 1000 and 1002 to 1005 are checked first; every other code falls through default
        // into the small-number switches below.
        switch (errorCode) {
            case 1000:
                showMessageRes(R.string.M_865);
                return;
            case 1002:
                showMessageRes(R.string.M_749);
                return;
            case 1003:
                showMessageRes(R.string.M_856);
                return;
            case 1004:
                showMessageRes(R.string.M_825);
                return;
            case 1005:
                showMessageRes(R.string.AM_6138);
                return;
            default:
                // Example: code 13 misses every case here and in the next two switches, reaches
                // the fourth, and shows the IDS_ALERT_RESERVE_TRANSFER3 confirm.
                switch (errorCode) {
                    case 4:
                        showMessageRes(R.string.M_733);
                        return;
                    case 5:
                        showMessageRes(R.string.IDS_ALERT_REPLAY_TRANSFER);
                        return;
                    case 6:
                        showConfirmRes(R.string.IDS_ALERT_STOP_TRANSFER);
                        return;
                    case 7:
                        showMessageRes(R.string.IDS_ALERT_NO_BATTERY);
                        return;
                    default:
                        switch (errorCode) {
                            case 10:
                                showConfirmRes(R.string.IDS_ALERT_BULB_SHOOTING);
                                return;
                            case 11:
                                // Codes 4 and 11 both show M_733.
                                showMessageRes(R.string.M_733);
                                return;
                            default:
                                switch (errorCode) {
                                    case 13:
                                        showConfirmRes(R.string.IDS_ALERT_RESERVE_TRANSFER3);
                                        return;
                                    case 14:
                                        // Code 14 reuses the choice dialog, so its OK also ends in
                                        // onBleCommand with the chosen row.
                                        showChoiceDialog(R.string.IDS_UI_CW31_SELECT_IMG_SIZE, new int[]{R.string.I_4614, R.string.IDS_UI_CW31_ORIGINAL});
                                        return;
                                    default:
                                        switch (errorCode) {
                                            case 19:
                                                showMessageRes(R.string.IDS_ALERT_CANT_SHOOTING);
                                                return;
                                            case 22:
                                                showMessageRes(R.string.IDS_ALERT_TO_BE_PREPARED);
                                                return;
                                            case 23:
                                                showConfirmRes(R.string.IDS_ALERT_NEED_WIFI_FOR_SHOOTING);
                                                return;
                                            case 24:
                                                showMessageRes(R.string.IDS_ALERT_CHECK_CAMERA);
                                                return;
                                            case 25:
                                                showMessageRes(R.string.IDS_ALERT_TIME_SHOOTING);
                                                return;
                                            case 26:
                                                showMessageRes(R.string.IDS_ALERT_ACCESS_PERMIT_OF_LOCATION_INFO);
                                                return;
                                            // Codes outside the listed cases, such as 8, show
                                            // nothing and call no callback.
                                            default:
                                                return;
                                        }
                                }
                        }
                }
        }
    }

    /**
     * A message id of -1 leaves the message out; OK calls onReady on the activity.
     */
    private void showMessageRes(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.CommonAlertDialogTheme);
        if (message != -1) {
            builder.setMessage(message);
        }
        builder.setNeutralButton(this.context.getResources().getString(R.string.IDS_COMMON_OK), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                ErrorDialog.this.releaseDialog();
                ((BaseActivity) ErrorDialog.this.context).onReady();
            }
        });
        // Android dismisses the dialog after any button press or cancel, so this also runs after
        // the OK handler, calling onPermissionDenied and releaseDialog a second time.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public final void onDismiss(DialogInterface dialogInterface) {
                ErrorDialog.this.releaseDialog();
                ((BaseActivity) ErrorDialog.this.context).onPermissionDenied();
            }
        });
        // A back-key cancel only releases the dialog here; the dismiss listener that follows still
        // calls onPermissionDenied.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialogInterface) {
                ErrorDialog.this.releaseDialog();
            }
        });
        prepareDialog(this.context);
        builder.setCancelable(true);
        // The back key cancels because of setCancelable(true), while taps outside the dialog are
        // ignored.
        builder.show().setCanceledOnTouchOutside(false);
    }

    /**
     * A title of -1 leaves the dialog untitled; item ids are resolved to strings in order, and the
     * row at selectedIndex starts checked.
     */
    private void showChoiceDialog(int title, int[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.CommonAlertDialogTheme);
        if (title != -1) {
            builder.setTitle(title);
        }
        String[] strArr = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            strArr[i] = this.context.getResources().getString(items[i]);
        }
        builder.setSingleChoiceItems(strArr, this.selectedIndex, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                // Only records the tap; nothing is reported until OK.
                ErrorDialog.this.selectedIndex = i;
            }
        });
        // OK reports the recorded row to onBleCommand before the dismiss listener resets
        // selectedIndex to 0, so the chosen value is read while still set.
        builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                ErrorDialog.this.releaseDialog();
                ((BaseActivity) ErrorDialog.this.context).onBleCommand(ErrorDialog.this.selectedIndex);
            }
        });
        // Cancel reports onDataLoaded, as the confirm dialogs do.
        builder.setNegativeButton(R.string.IDS_COMMON_CANCEL, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                ErrorDialog.this.releaseDialog();
                ((BaseActivity) ErrorDialog.this.context).onDataLoaded();
            }
        });
        // After OK the activity sees onBleCommand, then onPermissionDenied from here.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public final void onDismiss(DialogInterface dialogInterface) {
                ErrorDialog.this.releaseDialog();
                // Resets the stored choice to 0 after every dismissal, including the one that
                // follows OK.
                ErrorDialog.this.selectedIndex = 0;
                ((BaseActivity) ErrorDialog.this.context).onPermissionDenied();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialogInterface) {
                ErrorDialog.this.releaseDialog();
            }
        });
        prepareDialog(this.context);
        builder.setCancelable(true);
        builder.show().setCanceledOnTouchOutside(false);
    }

    /**
     * Same as showMessageRes but with caller text; a null message shows only the OK button.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.CommonAlertDialogTheme);
        if (message != null) {
            builder.setMessage(message);
        }
        builder.setNeutralButton(this.context.getResources().getString(R.string.IDS_COMMON_OK), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                ErrorDialog.this.releaseDialog();
                ((BaseActivity) ErrorDialog.this.context).onReady();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public final void onDismiss(DialogInterface dialogInterface) {
                ErrorDialog.this.releaseDialog();
                ((BaseActivity) ErrorDialog.this.context).onPermissionDenied();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialogInterface) {
                ErrorDialog.this.releaseDialog();
            }
        });
        prepareDialog(this.context);
        builder.setCancelable(true);
        builder.show().setCanceledOnTouchOutside(false);
    }

    /**
     * Confirm dialog: OK calls onSetupComplete, Cancel onDataLoaded, and dismissal
     * onPermissionDenied; a message id of -1 leaves the message out.
     */
    private void showConfirmRes(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.CommonAlertDialogTheme);
        if (message != -1) {
            builder.setMessage(message);
        }
        // Because Android dismisses after the click, OK leads to onSetupComplete followed by
        // onPermissionDenied.
        builder.setPositiveButton(this.context.getResources().getString(R.string.IDS_COMMON_OK), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                ErrorDialog.this.releaseDialog();
                ((BaseActivity) ErrorDialog.this.context).onSetupComplete();
            }
        });
        builder.setNegativeButton(this.context.getResources().getString(R.string.IDS_COMMON_CANCEL), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                ErrorDialog.this.releaseDialog();
                ((BaseActivity) ErrorDialog.this.context).onDataLoaded();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public final void onDismiss(DialogInterface dialogInterface) {
                ErrorDialog.this.releaseDialog();
                ((BaseActivity) ErrorDialog.this.context).onPermissionDenied();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialogInterface) {
                ErrorDialog.this.releaseDialog();
            }
        });
        prepareDialog(this.context);
        builder.setCancelable(true);
        builder.show().setCanceledOnTouchOutside(false);
    }

    /**
     * Like showConfirmRes but with caller text; the message is set without a null check.
     */
    private void showConfirm(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.CommonAlertDialogTheme);
        builder.setMessage(message);
        builder.setPositiveButton(this.context.getResources().getString(R.string.IDS_COMMON_OK), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                ErrorDialog.this.releaseDialog();
                ((BaseActivity) ErrorDialog.this.context).onSetupComplete();
            }
        });
        builder.setNegativeButton(this.context.getResources().getString(R.string.IDS_COMMON_CANCEL), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialogInterface, int i) {
                ErrorDialog.this.releaseDialog();
                ((BaseActivity) ErrorDialog.this.context).onDataLoaded();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public final void onDismiss(DialogInterface dialogInterface) {
                ErrorDialog.this.releaseDialog();
                ((BaseActivity) ErrorDialog.this.context).onPermissionDenied();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialogInterface) {
                ErrorDialog.this.releaseDialog();
            }
        });
        prepareDialog(this.context);
        builder.setCancelable(true);
        builder.show().setCanceledOnTouchOutside(false);
    }
}
