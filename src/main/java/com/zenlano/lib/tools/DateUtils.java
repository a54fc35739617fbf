/*
 * Reformats date text: getFormattedDate parses a timestamp such as 2020-03-05T10:15:00+0100 and
 * renders it as 05/03/2020, while formatDate renders a Calendar as 05-03-2020.
 */
package com.zenlano.lib.tools;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public final static String TAG = DateUtils.class.getSimpleName ();
    public static final SimpleDateFormat OUT_FORMAT = new SimpleDateFormat ("dd/MM/yyyy", Locale.getDefault ());
    /**
     * Input timestamps must end with a numeric zone offset in the RFC 822 form, such as +0100.
     */
    public static final SimpleDateFormat IN_FORMAT = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault ());


    /**
     * Returns null when the text does not match IN_FORMAT or is null. The parsed instant is
     * formatted in the default time zone, so the day shown can differ from the day written in the
     * input.
     */
    public static String getFormattedDate(String stringDate) {
        String strDate = null;
        try {
            Date date = IN_FORMAT.parse (stringDate);
           strDate = OUT_FORMAT.format (date);
        } catch (ParseException e) {
            Log.e (TAG,"getFormattedDate: ", e);
        } catch (NullPointerException e){
            Log.e (TAG,"getFormattedDate: back did shit !", e);
        }
        return strDate;
    }

    public static String formatDate(Calendar cal){
        // Pads day and month to two digits. Calendar.MONTH counts from zero, so March (2) becomes
        // 03.
        String day = String.valueOf (cal.get (Calendar.DAY_OF_MONTH) < 10 ? "0" + cal.get (Calendar.DAY_OF_MONTH) :
                cal.get (Calendar.DAY_OF_MONTH));
        String month = String.valueOf (cal.get (Calendar.MONTH) + 1 < 10 ? "0" + (cal.get (Calendar.MONTH) + 1) :
                cal.get (Calendar.MONTH) + 1);
        String year = String.valueOf (cal.get (Calendar.YEAR));
        return day + "-" + month + "-" + year;
    }
}
