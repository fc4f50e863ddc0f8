// Stand-in for the CityPicker library's CityConfig (com.lljjcoder.citywheel), written from this
// app's calls: how the picker dialog looks and which region it opens on.
package com.lljjcoder.citywheel;

import android.graphics.Color;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

public class CityConfig {

    /** Which columns the picker shows; the app picks all three. */
    public enum WheelType {
        PRO_CITY_DIS
    }

    public final String title;
    public final int titleBackgroundColor;
    public final int confirmTextColor;
    public final boolean showBackground;
    public final int visibleItemsCount;
    /** Names of the region to open on; null (or unknown) opens on the first one. */
    public final String province, city, district;
    @LayoutRes
    public final int customItemLayout;
    @IdRes
    public final int customItemTextViewId;
    public final int lineColor;
    public final int lineHeight;
    /** Whether Hong Kong, Macao and Taiwan are offered. */
    public final boolean showGAT;

    private CityConfig(Builder b) {
        title = b.title;
        titleBackgroundColor = Color.parseColor(b.titleBackgroundColor);
        confirmTextColor = Color.parseColor(b.confirmTextColor);
        showBackground = b.showBackground;
        visibleItemsCount = b.visibleItemsCount;
        province = b.province;
        city = b.city;
        district = b.district;
        customItemLayout = b.customItemLayout;
        customItemTextViewId = b.customItemTextViewId;
        lineColor = Color.parseColor(b.lineColor);
        lineHeight = b.lineHeight;
        showGAT = b.showGAT;
    }

    public static class Builder {
        private String title = "";
        private String titleBackgroundColor = "#F0F1F5";
        private String confirmTextColor = "#0000FF";
        private boolean showBackground = true;
        private int visibleItemsCount = 5;
        private String province, city, district;
        private int customItemLayout;
        private int customItemTextViewId;
        private String lineColor = "#EEEEEE";
        private int lineHeight = 1;
        private boolean showGAT;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            titleBackgroundColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            confirmTextColor = color;
            return this;
        }

        public Builder showBackground(boolean showBackground) {
            this.showBackground = showBackground;
            return this;
        }

        public Builder visibleItemsCount(int count) {
            visibleItemsCount = count;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        // The columns here are plain lists, which never wrap round, so the cyclic flags change nothing.
        public Builder provinceCyclic(boolean cyclic) {
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            return this;
        }

        public Builder setCityWheelType(WheelType wheelType) {
            return this;
        }

        /** Layout of one row, and the TextView in it that shows the name. */
        public Builder setCustomItemLayout(@LayoutRes int layoutRes) {
            customItemLayout = layoutRes;
            return this;
        }

        public Builder setCustomItemTextViewId(@IdRes int id) {
            customItemTextViewId = id;
            return this;
        }

        public Builder setLineColor(String color) {
            lineColor = color;
            return this;
        }

        /** Divider height in pixels. */
        public Builder setLineHeigh(int height) {
            lineHeight = height;
            return this;
        }

        public Builder setShowGAT(boolean showGAT) {
            this.showGAT = showGAT;
            return this;
        }

        public CityConfig build() {
            return new CityConfig(this);
        }
    }
}
