/*
 * Carries the host's settings for the camera screen and the timeout dialog as plain fields with
 * getters and setters; OcrDetectActivity and ClipDialogUtils read it through SdkCommonCache.
 * Booleans default to the screen's usual look: tips, status bar, title bar and dialog title shown,
 * album and flash kept. Colours default to NOT_SET and texts to null. Several getters have no
 * field behind them and always return NOT_SET or null, so those values can't be changed through
 * this class.
 */
package com.tencent.ocr.sdk.common;

/**
 * The host's changes to the camera screen. An int of -2 means not set: the screen keeps its own.
 */
public class CustomConfigUi {
    /**
     * Colours share this marker, so the ARGB value -2 (0xFFFFFFFE) reads as not set and can't be
     * chosen as a colour.
     */
    public static final int NOT_SET = -2;

    /**
     * OcrDetectActivity reads this only in onCreate, so a change after the screen is created
     * doesn't rotate it.
     */
    private boolean landscape;
    private boolean removeAlbum;
    private boolean removeFlash;
    /**
     * True by default, so a config that sets only other fields still shows the tips.
     */
    private boolean showTips = true;
    /**
     * null keeps the screen's own tips text.
     */
    private String showTipsText;
    private boolean showTipsIcon = true;
    private boolean showTipsBackground = true;
    /**
     * ARGB colour ints; NOT_SET keeps the screen's colour.
     */
    private int cardFrameColor = NOT_SET;
    private int cardSuccessColor = NOT_SET;
    private int successRemindTextColor = NOT_SET;
    private int statusBarColor = NOT_SET;
    private boolean showStatusBar = true;
    private boolean showTitleBar = true;
    private String titleText;
    /**
     * Replaces the timeout dialog's message only when non-empty; null or "" keeps the caller's
     * text.
     */
    private String autoTimeoutTipsText;
    /**
     * When false, ClipDialogUtils builds the timeout dialog with no title.
     */
    private boolean showDialogTitle = true;
    /**
     * Applied as a span over the whole message.
     */
    private int dialogTextColor = NOT_SET;
    /**
     * Text of the positive button, which is the switch button.
     */
    private String dialogConfirmText;
    /**
     * Applied to the positive button once the dialog is shown.
     */
    private int dialogConfirmColor = NOT_SET;
    /**
     * Text of the negative button, which keeps waiting.
     */
    private String dialogCancelText;
    /**
     * Applied to the negative button once the dialog is shown.
     */
    private int dialogCancelColor = NOT_SET;

    public boolean isLandscape() {
        return landscape;
    }

    /**
     * Takes effect only for a screen created after the call.
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isRemoveAlbum() {
        return removeAlbum;
    }

    public void setRemoveAlbum(boolean removeAlbum) {
        this.removeAlbum = removeAlbum;
    }

    public boolean isRemoveFlash() {
        return removeFlash;
    }

    public void setRemoveFlash(boolean removeFlash) {
        this.removeFlash = removeFlash;
    }

    public boolean isShowTips() {
        return showTips;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    public String getShowTipsText() {
        return showTipsText;
    }

    public void setShowTipsText(String showTipsText) {
        this.showTipsText = showTipsText;
    }

    public boolean isShowTipsIcon() {
        return showTipsIcon;
    }

    public void setShowTipsIcon(boolean showTipsIcon) {
        this.showTipsIcon = showTipsIcon;
    }

    public boolean isShowTipsBackground() {
        return showTipsBackground;
    }

    public void setShowTipsBackground(boolean showTipsBackground) {
        this.showTipsBackground = showTipsBackground;
    }

    /**
     * No field behind it: always NOT_SET, so neither the tips text colour nor its size can be set
     * here.
     */
    public int getShowTipsTextColor() {
        return NOT_SET;
    }

    public int getShowTipsTextSize() {
        return NOT_SET;
    }

    public int getCardFrameColor() {
        return cardFrameColor;
    }

    public void setCardFrameColor(int cardFrameColor) {
        this.cardFrameColor = cardFrameColor;
    }

    public int getCardSuccessColor() {
        return cardSuccessColor;
    }

    public void setCardSuccessColor(int cardSuccessColor) {
        this.cardSuccessColor = cardSuccessColor;
    }

    public int getSuccessRemindTextColor() {
        return successRemindTextColor;
    }

    public void setSuccessRemindTextColor(int successRemindTextColor) {
        this.successRemindTextColor = successRemindTextColor;
    }

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public boolean isShowStatusBar() {
        return showStatusBar;
    }

    public void setShowStatusBar(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    /**
     * Always null, so the bottom tips text is never replaced through this class.
     */
    public String getBottomTipsContext() {
        return null;
    }

    public String getAutoTimeoutTipsText() {
        return autoTimeoutTipsText;
    }

    public void setAutoTimeoutTipsText(String autoTimeoutTipsText) {
        this.autoTimeoutTipsText = autoTimeoutTipsText;
    }

    public boolean isShowDialogTitle() {
        return showDialogTitle;
    }

    public void setShowDialogTitle(boolean showDialogTitle) {
        this.showDialogTitle = showDialogTitle;
    }

    public int getDialogTextColor() {
        return dialogTextColor;
    }

    public void setDialogTextColor(int dialogTextColor) {
        this.dialogTextColor = dialogTextColor;
    }

    public String getDialogConfirmText() {
        return dialogConfirmText;
    }

    public void setDialogConfirmText(String dialogConfirmText) {
        this.dialogConfirmText = dialogConfirmText;
    }

    public int getDialogConfirmColor() {
        return dialogConfirmColor;
    }

    public void setDialogConfirmColor(int dialogConfirmColor) {
        this.dialogConfirmColor = dialogConfirmColor;
    }

    public String getDialogCancelText() {
        return dialogCancelText;
    }

    public void setDialogCancelText(String dialogCancelText) {
        this.dialogCancelText = dialogCancelText;
    }

    public int getDialogCancelColor() {
        return dialogCancelColor;
    }

    public void setDialogCancelColor(int dialogCancelColor) {
        this.dialogCancelColor = dialogCancelColor;
    }

    /**
     * No host layout is set: -2.
     */
    public int getLandscapeLayoutResId() {
        return NOT_SET;
    }

    public int getPortraitLayoutResId() {
        return NOT_SET;
    }

    /**
     * Like the layout getters, every image resource getter here always returns NOT_SET, so each of
     * these icons stays the screen's own.
     */
    public int getTakePicturesResId() {
        return NOT_SET;
    }

    public int getImageSelectResId() {
        return NOT_SET;
    }

    public int getBackActionIconResId() {
        return NOT_SET;
    }

    public int getLightImageOnResId() {
        return NOT_SET;
    }

    public int getLightImageOffResId() {
        return NOT_SET;
    }
}
