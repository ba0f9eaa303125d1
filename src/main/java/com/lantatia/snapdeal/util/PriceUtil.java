/*
 * Price display helpers: picks which sale and full price to show and maps currency codes to
 * symbols and Chinese names. It also converts a sale price with a rate saved through
 * PreferenceUtil.
 */
package com.lantatia.snapdeal.util;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Locale;

public class PriceUtil {

    private static Currency curr = Currency.getInstance(Locale.US);
    /**
     * Prints up to two decimals and drops trailing zeros, so 185.50 prints as 185.5.
     */
    private static final DecimalFormat df = new DecimalFormat("#.##");

    // get the product's sale price and full price accordingly
    public static double[] getDisplayPrice(double salePrice, double userPrice, double msrp) {

        // A non-positive sale price falls back to userPrice if that is positive, else to msrp.
        // Example: sale 0, user 80, msrp 100 gives {80, 100}.
        if (salePrice <= 0) {
            if (userPrice > 0) {
                salePrice = userPrice;
            }
            else {
                salePrice = msrp;
            }
        }

        // The full price drops to userPrice only when the sale price is below it. Example: sale
        // 50, user 80, msrp 100 gives {50, 80}.
        if (userPrice < msrp && salePrice < userPrice) {
            msrp = userPrice;
        }

        double[] displayPrices = {salePrice, msrp};

        return displayPrices;
    }

    public static String getCurrencySymbol(String currency) {

        // default USD
        String currencySymbol = "US" + curr.getSymbol(Locale.US);


        // The US-locale symbol of the US currency is "$", so the default is "US$" and AUD gives
        // "AU$". USD, CAD and unknown codes keep the default, and currency must be non-null.
        if (currency.equalsIgnoreCase(Constant.PREFERENCE_CURRENCY_GBP)) {
            currencySymbol = "£";
        }
        else if (currency.equalsIgnoreCase(Constant.PREFERENCE_CURRENCY_EUR)) {
            currencySymbol = "€";
        }
        else if (currency.equalsIgnoreCase(Constant.PREFERENCE_CURRENCY_AUD)){
            currencySymbol = "AU" + curr.getSymbol(Locale.US);
        }

        return currencySymbol;
    }

    public static String getRMBPrice(double salePrice, String currency, Context context) {

        double rate = PreferenceUtil.getCurrency(context, currency);
        // Example: a price of 10 with a saved rate of 6.5 gives 10 × 6.5 + 120 = 185, printed as
        // "185".
        double rmbSalePrice = salePrice * rate + 120;
        return df.format(rmbSalePrice);
    }

    public static String getCurrencyCodeChinese(String currency) {

        // USD and any unmatched code keep this default.
        String chineseCurrencyCode = "美元";

        if (currency.equalsIgnoreCase(Constant.PREFERENCE_CURRENCY_AUD)) {
            chineseCurrencyCode = "澳元";
        } else if (currency.equalsIgnoreCase(Constant.PREFERENCE_CURRENCY_GBP)) {
            chineseCurrencyCode = "英镑";
        } else if (currency.equalsIgnoreCase(Constant.PREFERENCE_CURRENCY_EUR)) {
            chineseCurrencyCode = "欧元";
        } else if (currency.equalsIgnoreCase(Constant.PREFERENCE_CURRENCY_CAD)) {
            chineseCurrencyCode = "加元";
        }

        return chineseCurrencyCode;
    }
}
