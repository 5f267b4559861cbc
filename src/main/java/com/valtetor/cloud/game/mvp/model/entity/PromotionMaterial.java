/*
 * Carries promotion display data as seven public string fields, each with a getter and a setter
 * that touch only that field. It does no validation or fallback. Choosing between the main and
 * backup content URL, or between the vertical and horizontal background, is left to the code that
 * reads it.
 */
package com.valtetor.cloud.game.mvp.model.entity;

/**
 * @describe:推广图片的实体类
 */
public class PromotionMaterial {
    /**
     * The main and backup content URLs are independent, so either may be null and nothing here
     * substitutes one for the other.
     */
    public String contentMainUrl;
    public String contentBackupUrl;
    public String promotionName;
    public String promotionPkgName;
    /**
     * Stored as a string, not a boolean, and null when unset.
     */
    public String notEnoughSpaceSwitch;
    /**
     * The vertical and horizontal background URLs are separate fields, and nothing here picks one
     * by screen orientation.
     */
    public String verticalScreenBackgroundUrl;
    public String horizontalScreenBackgroundUrl;

    public String getContentBackupUrl() {
        return contentBackupUrl;
    }

    public String getContentMainUrl() {
        return contentMainUrl;
    }

    public String getHorizontalScreenBackgroundUrl() {
        return horizontalScreenBackgroundUrl;
    }

    public String getNotEnoughSpaceSwitch() {
        return notEnoughSpaceSwitch;
    }

    public String getPromotionName() {
        return promotionName;
    }

    public String getPromotionPkgName() {
        return promotionPkgName;
    }

    public String getVerticalScreenBackgroundUrl() {
        return verticalScreenBackgroundUrl;
    }

    public void setContentBackupUrl(String contentBackupUrl) {
        this.contentBackupUrl = contentBackupUrl;
    }

    public void setContentMainUrl(String contentMainUrl) {
        this.contentMainUrl = contentMainUrl;
    }

    public void setHorizontalScreenBackgroundUrl(String horizontalScreenBackgroundUrl) {
        this.horizontalScreenBackgroundUrl = horizontalScreenBackgroundUrl;
    }

    public void setNotEnoughSpaceSwitch(String notEnoughSpaceSwitch) {
        this.notEnoughSpaceSwitch = notEnoughSpaceSwitch;
    }

    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }

    public void setPromotionPkgName(String promotionPkgName) {
        this.promotionPkgName = promotionPkgName;
    }

    public void setVerticalScreenBackgroundUrl(String verticalScreenBackgroundUrl) {
        this.verticalScreenBackgroundUrl = verticalScreenBackgroundUrl;
    }
}
