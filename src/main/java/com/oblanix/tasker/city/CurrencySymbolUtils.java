/*
 * Returns the app's currency-symbol string resources, either plain or formatted around a price,
 * and picks between two resource sets by the default locale. The Cn variants compare locale
 * strings, so only an exact en_US match gets the plain resource. China, Taiwan and every other
 * locale get the _cn resource.
 */
package com.oblanix.tasker.city;

import android.content.Context;

import com.oblanix.tasker.R;

import java.util.Locale;

public class CurrencySymbolUtils {
    public static String getSymbol(Context context){
        return context.getString(R.string.currency_symbol);
    }

    public static String getSymbolCn(Context context) {
        // Locale.US.toString() is "en_US"; a default locale carrying a variant or script suffix
        // does not match and falls through to the _cn resource.
        if (Locale.getDefault().toString().equals(Locale.US.toString())){
            return context.getString(R.string.currency_symbol);
        }else if (Locale.getDefault().toString().equals(Locale.CHINA.toString())){
            return context.getString(R.string.currency_symbol_cn);
        }
        else if (Locale.getDefault().toString().equals(Locale.TAIWAN.toString())){
            return context.getString(R.string.currency_symbol_cn);
        }
        return context.getString(R.string.currency_symbol_cn);
    }

    public static String getSymbolFromat(Context context, String price){
        // The price is passed as a format argument, so the string resource decides where it
        // appears and what surrounds it.
        return context.getString(R.string.currency_symbol_format, price);
    }

    public static String getSymbolFromatCn(Context context, String price) {
        if (Locale.getDefault().toString().equals(Locale.US.toString())){
            return context.getString(R.string.currency_symbol_format, price);
        }else if (Locale.getDefault().toString().equals(Locale.CHINA.toString())){
            return context.getString(R.string.currency_symbol_cn_format, price);
        }
        else if (Locale.getDefault().toString().equals(Locale.TAIWAN.toString())){
            return context.getString(R.string.currency_symbol_cn_format, price);
        }
        return context.getString(R.string.currency_symbol_cn_format, price);
    }
}
