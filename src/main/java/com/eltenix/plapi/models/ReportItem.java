/*
 * One labeled value of a report detail, with a type code, an optional currency code and a color.
 * insert writes it as a row linked to its ReportDetail with plain SQL. getValueDisplayString
 * formats the value by type and caches the text; the setters of type, value and currency code
 * clear that cache so the next call formats again.
 */
package com.eltenix.plapi.models;

import android.graphics.Color;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.util.SQLiteUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;
import java.util.Currency;

@Table(name = "ReportItems")
public class ReportItem extends APIModel {
    /**
     * Type codes compared in getValueDisplayString: percentage, currency, number and plain text.
     */
    public static final String TYPE_PERCENTAGE = "PER";
    public static final String TYPE_CURRENCY = "CUR";
    public static final String TYPE_NUMBER = "NUM";
    public static final String TYPE_TEXT = "TXT";

    @Expose @Column(name = "name")
    private String name;

    @Expose @Column(name = "type")
    private String type;

    @Expose @Column(name = "value")
    private String value;

    @Expose @Column(name = "currency_code")
    @SerializedName("currency_code")
    private String currencyCode;

    @Expose @Column(name = "color_hex")
    @SerializedName("color")
    private String colorHex;

    /**
     * Not a column; a display cache rebuilt on demand.
     */
    private String valueDisplayString;

    @Column(name = "ReportDetail")
    public ReportDetail reportDetail;

    @Override
    public Long insert(boolean insertChildren, boolean useOwnTransaction) {

        SQLiteUtils.execSql("INSERT INTO ReportItems (name, type, value, currency_code, color_hex, ReportDetail) "
                        +"values(?,?,?,?,?,?)",
                new Object[]{name, type, value, currencyCode, colorHex, reportDetail.getID()});

        // Returns 0 rather than a row ID and ignores both flags; reportDetail must be set or
        // getID() throws.
        return 0l;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
        valueDisplayString = null;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        valueDisplayString = null;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        valueDisplayString = null;
    }

    public String getValueDisplayString() {
        if (valueDisplayString == null) {
            // A missing or empty value becomes "0" in the field itself, so a later insert also
            // stores "0".
            if (value == null || value.isEmpty())
                value = "0";

            // For the numeric types Double.valueOf throws NumberFormatException on non-numeric
            // text.
            NumberFormat numberFormat;
            // type must be non-null; a currency item without a currency code matches no branch and
            // yields null, and Currency.getInstance throws IllegalArgumentException for an unknown
            // code.
            if (type.equals(TYPE_CURRENCY) && currencyCode != null) {
                numberFormat = NumberFormat.getCurrencyInstance();
                numberFormat.setCurrency(Currency.getInstance(currencyCode));
                valueDisplayString = numberFormat.format(Double.valueOf(value));
            }
            else if (type.equals(TYPE_PERCENTAGE)){
                // The value is a fraction: in an English locale "0.1234" shows as "12.34%", since
                // raising the minimum fraction digits to two also raises the maximum.
                numberFormat = NumberFormat.getPercentInstance();
                numberFormat.setMinimumFractionDigits(2);
                valueDisplayString = numberFormat.format(Double.valueOf(value));
            }
            else if (type.equals(TYPE_NUMBER)) {
                numberFormat = NumberFormat.getNumberInstance();
                // Exactly four decimals, so "2.5" shows as "2.5000" in an English locale.
                numberFormat.setMinimumFractionDigits(4);
                numberFormat.setMaximumFractionDigits(4);
                valueDisplayString = numberFormat.format(Double.valueOf(value));
            }
            else if (type.equals(TYPE_TEXT))
                valueDisplayString = value;
        }

        // An unknown type leaves the cache null, so formatting is tried again on every call.
        return valueDisplayString;
    }

    public String getColorHex() {
        return colorHex;
    }

    public void setColorHex(String colorHex) {
        this.colorHex = colorHex;
    }

    public int getColor() {
        // No "#" is added here, unlike the series color, and parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        return Color.parseColor(colorHex);
    }
}
