/*
 * Static Android helpers with no shared state: press-time touch listeners for backgrounds and
 * button text, email, password and phone checks, a network check, QR-code bitmaps, a dialog that
 * closes after five seconds, and root-view capture saved as PNG. formatDateString trims a
 * timestamp to minutes and labels it Legale or Solare through isAfterLastSunday, findWeekdayDate
 * and getDaysInMonth. It then shifts the time by the default zone's offset and prints only the
 * date.
 */
package com.lorbevik.client.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorbevik.client.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Suppresses lint for SimpleDateFormat objects built without a Locale; those formats use the
 * default locale, so printed month names follow it.
 */
@SuppressLint("SimpleDateFormat")
public class AppUtils {

    /**
     * Tints the background with a fixed colour filter on press and clears it on any move or
     * release; this replaces any touch listener already set on the view.
     */
    public static void applyTouchHighlight(final View imageView) {
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (v.getBackground() != null) {
                            v.getBackground().setColorFilter(-525991913, PorterDuff.Mode.SRC_ATOP);
                        }
                        v.invalidate();
                        break;
                    }
                    // Even a slight move clears the tint, which ends the highlight early.
                    case MotionEvent.ACTION_MOVE: {
                        if (v.getBackground() != null) {
                            v.getBackground().clearColorFilter();
                        }
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (v.getBackground() != null) {
                            v.getBackground().clearColorFilter();
                        }
                        v.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }

        });
    }

    /**
     * colorRes is a colour resource id, and the view must be a Button or the casts throw; a press
     * shows colorPrimaryDark, while a move, a release and the initial state use colorRes.
     */
    public static void applyButtonTextColor(final View button, final Context context, final int colorRes) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ((Button) v).setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        ((Button) v).setTextColor(context.getResources().getColor(colorRes));
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ((Button) v).setTextColor(context.getResources().getColor(colorRes));
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
        ((Button) button).setTextColor(context.getResources().getColor(colorRes));
        button.invalidate();
    }

    /**
     * Same as applyButtonTextColor, with the system darker_gray as the resting colour.
     */
    public static void applyGrayTextColor(final View button, final Context context) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ((Button) v).setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        ((Button) v).setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ((Button) v).setTextColor(context.getResources().getColor(android.R.color.darker_gray));
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
        ((Button) button).setTextColor(context.getResources().getColor(android.R.color.darker_gray));
        button.invalidate();
    }

    /**
     * day is a day of the month and dayOfWeek is that day's Calendar.DAY_OF_WEEK. Both
     * advance together, wrapping 8 back to SUNDAY (1). Returns the first Sunday on or after the
     * start day, or -1 if none is left in the month. Example: day 10 on FRIDAY (6) gives 11 on 7,
     * then 12 on 1, so it returns 12.
     */
    public static int findWeekdayDate(Calendar calendar, int day, int month, int dayOfWeek) {
        for (; day <= AppUtils.getDaysInMonth(calendar, month); day++) {
            if (dayOfWeek > 7) {
                dayOfWeek = 1;
            }
            if (dayOfWeek == Calendar.SUNDAY) {
                return day;
            }
            dayOfWeek++;
        }
        return -1;
    }

    /**
     * calendar must already be set to date, since its DAY_OF_WEEK seeds the search; the result is
     * true on the month's last Sunday and on any later day, and false before it.
     */
    public static boolean isAfterLastSunday(Calendar calendar, int month, int date) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY) {
            // A Sunday with no Sunday a week later is the last one: in a 31-day month, day 25
            // gives 32 > 31.
            if (date + 7 > getDaysInMonth(calendar, month)) {
                return true;
            }
        }
        // findWeekdayDate returns date or a later day, or -1, so the check below holds only when
        // no Sunday remains: day 30 on a Monday in a 31-day month scans 30 and 31, gets -1, and
        // returns true.
        int firstWeekdayDate = findWeekdayDate(calendar, date, month, dayOfWeek);
        if (date > firstWeekdayDate) {
            return true;
        }
        return false;
    }

    /**
     * Expects yyyy-MM-ddTHH:mm:ss.SSS followed by Z or a six-character +hh:mm offset, and returns
     * the date as dd MMMM yyyy, or null if parsing fails; a null argument throws.
     */
    public static String formatDateString(String dateTimeString) {
        if (dateTimeString.contains("+")) {

            dateTimeString = dateTimeString.substring(0, dateTimeString.length() - 6);
        }
        dateTimeString = dateTimeString.replace("Z", "");
        dateTimeString = dateTimeString.replace("T", " ");
        // Cutting seven characters drops :ss.SSS, turning the 23-character yyyy-MM-dd HH:mm:ss.SSS
        // into the 16 characters the parser needs; shorter strings throw.
        dateTimeString = dateTimeString.substring(0, dateTimeString.length() - 7);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The clock time is parsed in the default zone and then moved forward below by that zone's
        // offset, plus DST savings when the label is Legale.
        format.setTimeZone(TimeZone.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        int dstOffset = (timeZone.getDSTSavings());
        int offset = timeZone.getRawOffset();
        String formattedtime = null;

        try {
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTime(format.parse(dateTimeString));
            // Calendar.MONTH is 0-based, so 2 is March and 9 is October; the label is chosen from
            // the time before shifting.
            int month = currentCal.get(Calendar.MONTH);
            int date = currentCal.get(Calendar.DATE);
            String dstString = "";
            // Months 0 and 1 are Solare; month 2 is Legale from its last Sunday on; months 3 to 8
            // are Legale; month 9 is Legale only before its last Sunday; months 10 and 11 are
            // Solare.
            if (month < 3) {
                if (month != 2 || !isAfterLastSunday(currentCal, month, date)) {
                    dstString += "Solare";
                } else {
                    dstString += "Legale";
                }
            } else if (month > 8) {
                if (month != 9 || isAfterLastSunday(currentCal, month, date)) {
                    dstString += "Solare";
                } else {
                    dstString += "Legale";
                }
            } else {
                dstString += "Legale";
            }

            // The offset is added in minutes. A raw offset of 3,600,000 ms plus DST savings of
            // 3,600,000 ms adds 120 minutes, while an offset of 19,800,000 ms adds 330.
            if (dstString.equals("Legale")) {
                // The label, not the zone's own rules, decides whether savings are added; with
                // zero DST savings both branches add the same number of minutes.
                currentCal.add(Calendar.MINUTE, (dstOffset + offset) / 1000 / 60);
            } else {
                currentCal.add(Calendar.MINUTE, offset / 1000 / 60);
            }

            // Only the date is printed, so the shift shows only when it crosses midnight: 23:30
            // plus 120 minutes prints the next day.
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMMM yyyy");
            formattedtime = outputDateFormat.format(currentCal.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedtime;
    }

    /**
     * month is 0-based; February has 29 days whenever the calendar's year is divisible by 4, and
     * any value outside 0 to 11 gets 30.
     */
    public static int getDaysInMonth(Calendar calendar, int month) {
        int dayCount;
        int year = calendar.get(Calendar.YEAR);
        switch (month) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 11:
                dayCount = 31;
                break;
            case 1:
                if (year % 4 == 0) {
                    dayCount = 29;
                } else {
                    dayCount = 28;
                }
                break;
            case 3:
            case 5:
            case 8:
            case 10:
            default:
                dayCount = 30;
                break;
        }
        return dayCount;
    }

    public static boolean isValidEmail(String email) {
        // TextUtils.isEmpty is true for null, so null and empty strings give false before the
        // regex runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Needs the ACCESS_NETWORK_STATE permission; the result is true only when an active network
     * exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Colours are ARGB values; the bitmap takes the matrix's size, requested at 512 by 512 with a
     * one-module margin and UTF-8 text, and the result is null if encoding fails.
     */
    public static Bitmap generateQrCode(String text, int foregroundColor, int backgroundColor) {
        QRCodeWriter writer = new QRCodeWriter();
        Bitmap bitmap = null;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, 512, 512, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bitmap.setPixel(i, j, matrix.get(i, j) ? foregroundColor : backgroundColor);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Accepts 8 to 40 characters other than line terminators, since . skips them and matches()
     * needs the whole string; password must be non-null, because the matcher is built before the
     * emptiness check.
     */
    public static boolean isValidPassword(String password) {
        Pattern pattern;
        Matcher matcher;
        String PASSWORD_PATTERN = "(.{8,40})";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);
        return !TextUtils.isEmpty(password) && matcher.matches();
    }

    /**
     * Shows a message with an OK button and dismisses it after 5000 ms if it is still open; this
     * must run on a Looper thread, normally the main thread, since new Handler() binds to the
     * calling thread's Looper.
     */
    public static void showTimedDialog(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();


        final Handler handler = new Handler();
        final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal cancels the pending timer, so the handler stops holding the
                // runnable and the dialog.
                handler.removeCallbacks(hideRunnable);
            }
        });
        handler.postDelayed(hideRunnable, 5000);
    }

    /**
     * Captures the window's root view rather than the given view, so the whole hierarchy is
     * included; the drawing cache is on only for this read.
     */
    public static Bitmap captureRootView(View view) {
        view = view.getRootView();
        view.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bmp;
    }

    public static void saveScreenshot(Bitmap bmp, String fileName) {
        // Writes under a Screenshots folder at the external storage root, creating any missing
        // parents; a file of the same name is overwritten.
        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots";
        File directoryPath = new File(filepath);
        if (!directoryPath.exists()) {
            directoryPath.mkdirs();
        }
        File myPath = new File(directoryPath, fileName);
        try (FileOutputStream fos = new FileOutputStream(myPath)) {
            // PNG is lossless, so the quality value 85 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 85, fos);
            fos.flush();
        } catch (Exception e) {

            // Failures are printed and swallowed, so the caller gets no signal.
            e.printStackTrace();
        }


    }

    /**
     * Null gives false; spaces, hyphens and slashes are stripped, then an optional leading + and
     * one or more digits must remain: "+12 34/56-78" becomes "+12345678" and passes, while "(12)
     * 34" fails.
     */
    public static boolean isValidPhone(String phone) {
        if (phone == null) {
            return false;
        }
        Matcher matcher = Pattern.compile("\\s+").matcher(phone);
        phone = matcher.replaceAll("");

        matcher = Pattern.compile("\\-+").matcher(phone);
        phone = matcher.replaceAll("");

        matcher = Pattern.compile("\\/+").matcher(phone);
        phone = matcher.replaceAll("");

        String regex = "^(\\+)?[0-9]+$";
        if (Pattern.matches(regex, phone)) {
            return true;
        }
        return false;
    }
}
