/*
 * Builds the SDK's dialogs: the auto-timeout prompt, which takes its texts and colours from the
 * shared CustomConfigUi where the host set them, and a progress dialog kept in a static field so
 * that a later call can dismiss it. Also maps an OcrType to its display name by its position in a
 * string array resource.
 */
package com.tencent.ocr.sdk.clip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.tencent.ocr.sdk.base.R;
import com.tencent.ocr.sdk.common.CustomConfigUi;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.common.SdkCommonCache;
import com.tencent.ocr.sdk.utils.DialogInfo;

/**
 * The SDK's dialogs, and the names of the card types.
 */
public final class ClipDialogUtils {
    /**
     * Holds only the latest loading dialog; creating another replaces the reference, and the
     * earlier one can no longer be dismissed through this class.
     */
    private static Dialog loadingDialog;

    private ClipDialogUtils() {
    }

    /**
     * The dialog that offers the switch to manual after the auto timeout. keepListener is on the
     * cancel button (keep waiting), switchListener on the switch button. The host's options of the
     * dialog replace the texts and colours given here. The landscape screen gets the same dialog.
     */
    public static Dialog createTipsDialog(Activity activity, String title, String message, String switchText,
                                          String cancelText, boolean isLandscape,
                                          View.OnClickListener keepListener, View.OnClickListener switchListener) {
        // Read on every call, so host options changed before the next dialog apply to it.
        CustomConfigUi configUi = SdkCommonCache.Holder.DEFAULT.customConfigUi;
        int textColor = CustomConfigUi.NOT_SET;
        int confirmColor = CustomConfigUi.NOT_SET;
        int cancelColor = CustomConfigUi.NOT_SET;
        boolean showTitle = true;
        if (configUi != null) {
            // A null or empty host text counts as not set and keeps the caller's text; the title
            // has no text override and can only be shown or hidden.
            message = TextUtils.isEmpty(configUi.getAutoTimeoutTipsText()) ? message : configUi.getAutoTimeoutTipsText();
            switchText = TextUtils.isEmpty(configUi.getDialogConfirmText()) ? switchText : configUi.getDialogConfirmText();
            cancelText = TextUtils.isEmpty(configUi.getDialogCancelText()) ? cancelText : configUi.getDialogCancelText();
            textColor = configUi.getDialogTextColor();
            confirmColor = configUi.getDialogConfirmColor();
            cancelColor = configUi.getDialogCancelColor();
            showTitle = configUi.isShowDialogTitle();
        }
        CharSequence shownMessage = message;
        // With a text colour set, a span colours the whole message; without one the plain string
        // is shown.
        if (textColor != CustomConfigUi.NOT_SET) {
            SpannableString colored = new SpannableString(message);
            colored.setSpan(new ForegroundColorSpan(textColor), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shownMessage = colored;
        }
        // Not cancelable, so back or an outside touch can't close it; only the two buttons do.
        // Each listener is called with a null View.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(shownMessage)
                .setCancelable(false)
                .setPositiveButton(switchText, (dialog, which) -> switchListener.onClick(null))
                .setNegativeButton(cancelText, (dialog, which) -> keepListener.onClick(null));
        if (showTitle) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        final int positiveColor = confirmColor;
        final int negativeColor = cancelColor;
        // Button colours are applied in the show listener because AlertDialog buttons are only
        // available once the dialog is shown.
        dialog.setOnShowListener(shown -> {
            if (positiveColor != CustomConfigUi.NOT_SET) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveColor);
            }
            if (negativeColor != CustomConfigUi.NOT_SET) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(negativeColor);
            }
        });
        return dialog;
    }

    /**
     * A waiting dialog with the message; cancellable only when given a listener.
     */
    public static Dialog createLoadingDialog(Activity activity, DialogInfo dialogInfo, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(dialogInfo.message);
        // Cancelable only when a listener exists; a touch outside never cancels.
        dialog.setCancelable(cancelListener != null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        loadingDialog = dialog;
        return dialog;
    }

    /**
     * Dismisses the last loading dialog made for the activity.
     */
    public static void dismissLoadingDialog(Activity activity) {
        Dialog dialog = loadingDialog;
        // Does nothing when no loading dialog exists yet, or when the stored one belongs to
        // another activity.
        if (activity == null || dialog == null || dialog.getOwnerActivity() != activity) {
            return;
        }
        // The dialog is captured before posting, and the dismissal runs on the UI thread, so this
        // can be called from any thread.
        activity.runOnUiThread(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The card type's name in the context's language; empty for no type.
     */
    public static String getOcrTypeName(Context context, OcrType ocrType) {
        if (ocrType == null) {
            return "";
        }
        // The array must list one name per OcrType in declaration order; a shorter array throws
        // ArrayIndexOutOfBoundsException for the later constants.
        return context.getResources().getStringArray(R.array.txy_ocr_type_names)[ocrType.ordinal()];
    }
}
