/*
 * Decides when to show a rating prompt and opens the store page when the user agrees. State lives
 * in three SharedPreferences files: the set of distinct opened book ids, a flag that a book was
 * read, and the next date the prompt may appear, saved as text in dd/MM/yy HH:mm:ss. showIfDue
 * shows the dialog only when the flag is true, at least BOOKS_BEFORE_PROMPT ids are stored and
 * that date has passed. Either dialog button pushes the date 30 days ahead. The context,
 * preferences, editors and open dialog are static fields, so each new instance replaces them for
 * all instances.
 */
package com.zendanor.client.android.RateApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.aha.androidAhaeubooks.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class RateDialog {

    public static Context mContext;
    private Set<String> bookIds;
    public static AlertDialog dialog;
    public static SharedPreferences countPref;
    public static SharedPreferences.Editor countEditor;
    public static SharedPreferences bookReadPref;
    public static SharedPreferences.Editor bookReadEditor;
    public static SharedPreferences datePref;
    public static SharedPreferences.Editor dateEditor;
    String kAppRatingDisplayDate;
    /** Distinct opened books before the prompt shows. */
    public static final int BOOKS_BEFORE_PROMPT = 3;


    /**
     * Keeps the application context rather than the one passed in, so the static field does not
     * hold an Activity. The first display date is now plus 30 days, and it is written only when
     * the stored value is empty or the "nill" default, so later constructions keep the saved date.
     */
    public RateDialog(Context inContext) {
        mContext = inContext.getApplicationContext();

        countPref = mContext.getSharedPreferences("bookid", 0);
        countEditor = countPref.edit();

        bookReadPref = mContext.getSharedPreferences("bookReadState", 0);
        bookReadEditor = bookReadPref.edit();

        datePref = mContext.getSharedPreferences("DatePref", 0);
        dateEditor = datePref.edit();

        DateFormat df1 = new SimpleDateFormat("dd/MM/yy HH:mm:ss"); // Date format.

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 30);          // Number of Days to add.

        kAppRatingDisplayDate = df1.format(c.getTime());

        // Store the first display date only if none has been saved yet.
        String preferncesString = datePref.getString("DatePref", "nill");
        if (preferncesString.isEmpty() || preferncesString == "nill") {
            dateEditor.putString("DatePref", kAppRatingDisplayDate);
            dateEditor.apply();
        }
    }


    /**
     * Adds bookId to the stored set of distinct ids, and an id already present causes no write.
     * Example: stored {a, b}, inserting c writes {a, b, c} and the count becomes 3, which meets
     * the prompt threshold, while inserting a again leaves it at 2.
     */
    public void bookIdInsertion(String bookId) {

        bookIds = countPref.getStringSet("bookid", new HashSet<String>());

        if (bookIds.isEmpty()) {
            bookIds.add(bookId);
            countEditor.putStringSet("bookid", bookIds);
            countEditor.commit();
        } else {
            if (!bookIds.contains(bookId)) {
                bookIds.add(bookId);
                Set<String> values =
                        countPref.getStringSet("bookid", new HashSet<String>());
                Set<String> mergedBookIds = new HashSet<String>();

                mergedBookIds.add(bookId);
                mergedBookIds.addAll(values);
                // clear() removes every key in the "bookid" file, not just the set, before the
                // merged set is written back in a second commit.
                countEditor.clear();
                countEditor.commit();
                countEditor.putStringSet("bookid", mergedBookIds);
                countEditor.commit();
                Log.v("@@@@@@@@@", "bookreadCount in RateDialog : " + bookIds);
            }
        }
    }

    /**
     * Also sets the read flag to false, so each count check uses it up and showIfDue stays false
     * until the flag is set true again. A missing set yields 0 through the empty default.
     */
    public int getBookCount() {
        setBookReadState(false);
        Set<String> set = countPref.getStringSet("bookid", new HashSet<String>());
        Log.v("@@@@@@@@@", "bookreadCount in getBookCount : " + set);
        if (set != null)
            return set.size();
        else
            return 0;
    }

    /**
     * Clears every entry in the "bookid" file, so getBookCount returns 0 afterwards.
     */
    public void removeBookId() {

        countEditor.clear();
        countEditor.commit();
    }

    /**
     * Tries the market: scheme first and falls back to the web store URL when no app handles it.
     * NEW_TASK is needed because the activity is started from the application context, not from an
     * Activity.
     */
    public void rateUs() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + mContext.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                    + mContext.getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    public void setBookReadState(Boolean status) {
        bookReadEditor.putBoolean("bookReadState", status);
        bookReadEditor.commit();
    }

    /**
     * Moves the next display date to now plus 30 days and, unlike the constructor, overwrites any
     * stored value.
     */
    public void resetDisplayDate() {
        DateFormat df1 = new SimpleDateFormat("dd/MM/yy HH:mm:ss"); // Date format.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 30);          // Number of Days to add.

        kAppRatingDisplayDate = df1.format(c.getTime());

        dateEditor.putString("DatePref", kAppRatingDisplayDate);
        dateEditor.apply();

    }

    /**
     * Shows the prompt when a book was read since the last check, enough distinct books were
     * opened and the display date has come. Rate opens the store page; both answers move the date
     * 30 days on.
     */
    public boolean showIfDue(Activity activity) {
        // The || short-circuits, so getBookCount, which clears the read flag, runs only when the
        // flag is true.
        if (!bookReadPref.getBoolean("bookReadState", false) || getBookCount() < BOOKS_BEFORE_PROMPT) {
            return false;
        }
        try {
            // A missing date gives "", which fails to parse and returns false, as does any text
            // not in the stored pattern.
            Date due = new SimpleDateFormat("dd/MM/yy HH:mm:ss").parse(datePref.getString("DatePref", ""));
            if (new Date().before(due)) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        resetDisplayDate();
                        rateUs();
                    }
                })
                .setNegativeButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        resetDisplayDate();
                    }
                })
                .create();
        // Clears the static reference only if it still points to this dialog, so a newer dialog
        // stored there is not dropped.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == d) {
                    dialog = null;
                }
            }
        });
        dialog.show();
        return true;
    }

}
