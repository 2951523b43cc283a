package com.gitlab.obverio.cebula.expirydate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gitlab.obverio.cebula.expirydate.db.Database;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProducts;
import com.gitlab.obverio.cebula.expirydate.model.ProductHistoryEntries;
import com.gitlab.obverio.cebula.expirydate.model.ProductsSummaries;
import com.gitlab.obverio.cebula.expirydate.model.ProductsTemplates;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingAndPlanningList;
import com.google.zxing.client.android.Intents;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Drives the app under Robolectric the way a user does: starts MainActivity, switches tabs, taps
 * rows, buttons, dialogs and snackbars, and runs the activities that the app starts for a result.
 */
public final class AppDriver {

    /**
     * This is kept so deliverResult can pause and resume MainActivity. It is null until start has
     * run.
     */
    private static ActivityController<MainActivity> main;

    /**
     * The model's lists are static and outlive an activity, so each test starts from empty ones.
     */
    public static void clearModel() {
        ExpiryProducts.setExpiryProducts(List.of());
        ProductsTemplates.setProductsTemplates(List.of());
        ProductsSummaries.setProductSummaries(List.of());
        ProductHistoryEntries.setProductHistoryEntries(List.of());
        ShoppingAndPlanningList.setPlanningList(List.of());
        ShoppingAndPlanningList.setShoppingList(List.of());
        ShoppingAndPlanningList.filterOutCrossedOutItems(false);
    }

    /**
     * Starts MainActivity for a user who has seen the first-start hint, and shows the given tab.
     */
    public static MainActivity start(int tab) {
        // commit writes the flag synchronously, before the activity reads it in onResume. The key
        // must match the one Database reads.
        RuntimeEnvironment.getApplication().getSharedPreferences(Database.SP_KEY_DB, Context.MODE_PRIVATE)
                .edit().putBoolean("first_time_user", false).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.view_pager)).setCurrentItem(tab, false);
        idle();
        return main.get();
    }

    /**
     * Shows a page of the pager inside a tab's fragment.
     */
    public static void showPage(Fragment fragment, int page) {
        ((ViewPager) fragment.requireView()).setCurrentItem(page, false);
        idle();
    }

    public static void idle() {
        // This runs every task queued on the main looper, including posted layout and fragment
        // work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * This searches depth first through the child fragment managers and returns the first match,
     * or null when none matches.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    public static void click(Fragment fragment, int id) {
        fragment.requireView().findViewById(id).performClick();
        idle();
    }

    /**
     * The row at an adapter position, scrolled into view.
     */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measuring and laying out make the list bind the row at this position.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
        idle();
    }

    /**
     * The texts that a list shows, a line per row, each row's text views joined by spaces.
     */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // trim drops the space that texts adds after the last text view.
            rows.add(texts(row(list, position)).trim());
        }
        return rows;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            // Each text is followed by a space. For example, a row with the texts "Milk" and "5
            // days" gives "Milk 5 days ".
            return ((TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.append(texts(group.getChildAt(i)));
            }
        }
        return texts.toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // This is null while no snackbar is showing.
        return text == null ? null : text.getText().toString();
    }

    public static void undo(Activity activity) {
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }

    public static void answerDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Starts an activity. Robolectric answers getCurrentFocus from a field of its own rather than
     * from the window, so a focused view is set first, as a device would have one.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setCurrentFocus(new View(controller.get()));
        return controller.setup().get();
    }

    /**
     * Starts the activity that the given one started for a result, as Android would.
     */
    public static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        return launch(type, started.intent);
    }

    /**
     * Hands the result of a finished activity back to the activity that started it.
     */
    public static void returnResult(Activity from, Activity finished) {
        deliverResult(from, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * MainActivity was paused while the started activity was in front, and resumes after the
     * result, as on a device.
     */
    private static void deliverResult(Activity from, int resultCode, Intent result) {
        // Only MainActivity is tracked, so only a result sent to it goes through the pause and
        // resume.
        boolean paused = main != null && main.get() == from;
        if (paused) {
            main.pause();
        }
        // getNextStartedActivityForResult consumes the started intent, so each result answers
        // exactly one start. startedActivity only peeks, which leaves that intent for this call.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, resultCode, result);
        if (paused) {
            main.resume();
        }
        idle();
    }

    /**
     * Picks a date in the date picker that is showing.
     */
    public static void pickDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months and the date picker's months both count from 0, so the month passes
        // through unchanged.
        dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Hands a scanned barcode to the activity that started the scanner, as the camera's activity
     * would.
     */
    public static void scan(Activity from, String barcode) {
        Intent result = new Intent();
        // IntentIntegrator reads the barcode from this extra when it parses the result.
        result.putExtra(Intents.Scan.RESULT, barcode);
        deliverResult(from, Activity.RESULT_OK, result);
    }

    /**
     * Whether the analytics stand-in was given the event.
     */
    public static boolean logged(String event) {
        // This is a prefix match, so any parameters logged after the event name do not matter.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith(event));
    }

    public static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static String clipboardText() {
        ClipData clip = clipboard().getPrimaryClip();
        // Only the clip's first item is read.
        return clip == null ? null : clip.getItemAt(0).getText().toString();
    }

    public static Date daysFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        // Setting the time to midnight makes the date the same whatever time the test runs. For
        // example, daysFromToday(0) is today at 00:00.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
