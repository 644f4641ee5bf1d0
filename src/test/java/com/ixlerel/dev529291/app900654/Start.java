/*
 * Drives the app by hand as one Robolectric test: run copies in the kept data folder, launches the
 * app and then loops over commands read from standard input. command acts on the top activity, or
 * on a showing dialog if there is one; each command is followed by a short idle, startedActivities
 * and print. Across commands the class keeps the last answered permission request, another app's
 * pending result request, and how many toasts it has already printed. The static find and all
 * helpers walk a view tree and are shared with ScreensTest. Once the loop ends, the data folder is
 * copied back out.
 */
package com.ixlerel.dev529291.app900654;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * The start: boots the app under Robolectric, launches it through the launch intent, then reads
 * commands from standard input, one a line, and prints the screen a moment (50 ms) after each. The
 * host's part, not a test (surefire does not pick it up); the README says how to run it. Commands:
 * screen | tap ID | row N | long N | pick TITLE | group G N | menu ID | button TEXT|positive|negative
 * | up | grant | deny | back | wait MS | seek MS | copy PATH [NAME] | relaunch | recreate | quit
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Made in run, so it exists for every command and print.
     */
    private Host host;
    /**
     * Remembered so that a second grant or deny for the same request prints no pending request
     * instead of answering it twice.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * Another app's activity started for a result; set by startedActivities and cleared by answer,
     * which returns RESULT_OK or RESULT_CANCELED to it.
     */
    private ShadowActivity.IntentForResult pendingResult;
    /**
     * print reports a toast only when the shown count has grown past this, so each toast is
     * printed once.
     */
    private int toasts;

    /**
     * Runs the single test through JUnitCore so it starts as a plain program; failure traces are
     * printed, and the exit code is 0 only on success.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The device's storage outlives a run: the app's data folder is kept in target/start-data.
        File kept = new File("target/start-data");
        // So is the external storage (downloads), kept in target/start-storage itself.
        ShadowEnvironment.setExternalStorageDirectory(new File("target/start-storage").getAbsoluteFile().toPath());
        // Made before copyTree, because the target data folder comes from host.app.
        host = new Host();
        // Copied in before launch, so the app starts with the previous run's data; on a first run
        // the kept folder is missing and copyTree returns at once.
        copyTree(kept, host.app.getDataDir());
        host.launch();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        // Stops on a quit line or at the end of input, so a script piped in needs no quit.
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped and not echoed.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                // Splits at the first run of whitespace into the command and its argument, e.g.
                // copy a.wav b.wav gives copy and a.wav b.wav.
                command(line.split("\\s+", 2));
                // The screen as the user sees it a moment after the command.
                host.idle(50);
                // Checked only after idling, so activities started by the command's delayed work
                // are picked up too.
                startedActivities();
            } catch (RuntimeException e) {
                System.out.println("! " + e);
                e.printStackTrace();
            }
            // Printed after every command, failed ones included.
            print();
        }
        // Lets pending work finish before the data folder is copied out.
        host.idle(0);
        copyTree(host.app.getDataDir(), kept);
    }

    /**
     * Copies every folder and file under from into to, overwriting files that exist; files found
     * only in to stay.
     */
    private static void copyTree(File from, File to) throws IOException {
        if (!from.isDirectory()) return;
        // Files.walk lists a folder before its contents, so each target folder is created before
        // its files are copied into it.
        try (Stream<Path> paths = Files.walk(from.toPath())) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                // The relative path is resolved as a string, so it can be applied to a path from a
                // different tree.
                Path target = to.toPath().resolve(from.toPath().relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private void command(String[] words) throws Exception {
        // Empty when the command has no argument.
        String arg = words.length > 1 ? words[1] : "";
        Activity activity = host.top();
        // Found before dispatch, so tap, pick, button and back act on a showing dialog before the
        // activity.
        Dialog dialog = openDialog();
        switch (words[0]) {
            case "screen":
                break;
            case "tap": {
                View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
                root.findViewById(id(arg)).performClick();
                break;
            }
            case "row":
                row(Integer.parseInt(arg)).performClick();
                break;
            case "long":
                row(Integer.parseInt(arg)).performLongClick();
                break;
            case "pick":
                pick(dialog, arg);
                break;
            case "group": {
                String[] parts = arg.split("\\s+");
                // The 1-based position N becomes item id N-1, e.g. group 2 3 selects item id 2 in
                // group 2.
                RoboMenuItem item = new RoboMenuItem(Integer.parseInt(parts[1]) - 1);
                item.setGroupId(Integer.parseInt(parts[0]));
                activity.onContextItemSelected(item);
                break;
            }
            case "menu":
                toolbar(activity).getMenu().performIdentifierAction(id(arg), 0);
                break;
            case "up":
                // The toolbar's navigation button (the up arrow) is its only image button.
                find(toolbar(activity), ImageButton.class).performClick();
                break;
            case "button":
                button(dialog, arg).performClick();
                break;
            case "grant":
            case "deny":
                answer(activity, words[0].equals("grant"));
                break;
            case "back":
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (pendingResult != null) {
                    answer(activity, false);
                } else {
                    activity.onBackPressed();
                }
                break;
            case "wait":
                host.idle(Long.parseLong(arg));
                break;
            case "seek": {
                // A finger drags the thumb: the bar moves as the user's change, then the touch ends.
                SeekBar bar = activity.findViewById(id("seekbar"));
                SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
                listener.onStartTrackingTouch(bar);
                // setProgressInternal is not public, so it is called through reflection; the first
                // boolean, true, marks the change as the user's.
                ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                        ClassParameter.from(int.class, Integer.parseInt(arg)), ClassParameter.from(boolean.class, true),
                        ClassParameter.from(boolean.class, false));
                listener.onStopTrackingTouch(bar);
                break;
            }
            case "copy": {
                String[] parts = arg.split("\\s+");
                File from = new File(parts[0]);
                // Copied into the app's files folder under NAME, or under the source file's own
                // name when NAME is not given.
                File to = new File(host.app.getFilesDir(), parts.length > 1 ? parts[1] : from.getName());
                Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                break;
            }
            case "relaunch":
                host.relaunch();
                break;
            case "recreate":
                // As on a rotation: destroyed and made again from its saved instance state.
                host.stack.peek().recreate();
                break;
            default:
                System.out.println("! unknown command");
        }
    }

    /** A write-settings screen gets its result; otherwise the last permission request is answered. */
    private void answer(Activity activity, boolean grant) {
        // A pending result request is answered before any permission request.
        if (pendingResult != null) {
            // Granting the write-settings screen also sets the app-op to allowed, so the app's
            // permission state matches the OK result.
            if (grant && Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(pendingResult.intent.getAction())) {
                AppOpsManager appOps = (AppOpsManager) host.app.getSystemService(AppOpsManager.class);
                shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(),
                        host.app.getPackageName(), AppOpsManager.MODE_ALLOWED);
            }
            // Cleared before delivering, so the result is sent only once.
            ShadowActivity.IntentForResult request = pendingResult;
            pendingResult = null;
            shadowOf(activity).receiveResult(request.intent,
                    grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            System.out.println("! no pending request");
            return;
        }
        answered = request;
        // Every permission in the request gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Granted on the application as well, so later permission checks agree with the result
        // sent.
        if (grant) shadowOf(host.app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Activities of the app open on top; others are printed, a request for a result is kept. */
    private void startedActivities() {
        ShadowActivity.IntentForResult started;
        // Loops because an opened activity may start another; host.top() is read again on each
        // pass.
        while (host.top() != null
                && (started = shadowOf(host.top()).getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            // Only intents naming a component of this package open here; implicit intents are
            // printed.
            if (intent.getComponent() != null
                    && host.app.getPackageName().equals(intent.getComponent().getPackageName())) {
                host.open(intent);
                continue;
            }
            System.out.println("started: " + intent.getAction() + " " + intent.getDataString() + " "
                    + intent.getType() + " " + intent.getStringExtra(Intent.EXTRA_TEXT));
            // A permission request is answered through onRequestPermissionsResult, not as a result.
            if (started.requestCode >= 0
                    && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) pendingResult = started;
        }
    }

    private View row(int n) {
        RecyclerView recycler = find(host.top().getWindow().getDecorView(), RecyclerView.class);
        // Rows are 1-based on the command line, as print shows them, so N maps to adapter position
        // N-1.
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(n - 1);
        if (holder == null) throw new IllegalArgumentException("no row " + n);
        return holder.itemView;
    }

    private void pick(Dialog dialog, String title) {
        ListView list = dialog == null ? null : find(dialog.getWindow().getDecorView(), ListView.class);
        if (list == null) throw new IllegalStateException("no menu open");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Menu items are matched by title and any other item by its string form, exactly and
            // case-sensitively.
            String text = item instanceof MenuItem ? String.valueOf(((MenuItem) item).getTitle()) : String.valueOf(item);
            if (text.equals(title)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new IllegalArgumentException("no item " + title);
    }

    private static Button button(Dialog dialog, String which) {
        if (dialog == null) throw new IllegalStateException("no dialog open");
        // positive, negative and neutral map to the dialog's standard button ids; any other word
        // is matched against button texts ignoring case, e.g. button ok finds OK.
        int id = which.equals("positive") ? android.R.id.button1
                : which.equals("negative") ? android.R.id.button2
                : which.equals("neutral") ? android.R.id.button3 : 0;
        if (id != 0) return (Button) dialog.findViewById(id);
        for (Button button : all(dialog.getWindow().getDecorView(), Button.class)) {
            if (button.getText().toString().equalsIgnoreCase(which)) return button;
        }
        throw new IllegalArgumentException("no button " + which);
    }

    private int id(String name) {
        // Looks the name up among the app's id resources; 0 means no such id.
        int id = host.app.getResources().getIdentifier(name, "id", host.app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    private static Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts, so a dismissed dialog that is still the latest is ignored.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static Toolbar toolbar(Activity activity) {
        return find(activity.getWindow().getDecorView(), Toolbar.class);
    }

    private void print() {
        Activity activity = host.top();
        if (activity == null) {
            System.out.println("(no activity)");
            return;
        }
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName());
        Toolbar toolbar = toolbar(activity);
        if (toolbar != null) {
            out.append(" | title: ").append(toolbar.getTitle());
            Menu menu = toolbar.getMenu();
            // Called so that item visibility and checked states are current before the menu is
            // printed.
            activity.onPrepareOptionsMenu(menu);
            out.append("\nmenu:");
            menu(menu, out);
        }
        View root = activity.getWindow().getDecorView();
        out.append("\ntexts:");
        for (TextView text : all(root, TextView.class)) {
            // Texts inside rows and the toolbar are left out here, since the rows and title are
            // printed apart.
            if (text.isShown() && text.getText().length() > 0 && !inside(text, RecyclerView.class)
                    && !inside(text, Toolbar.class)) {
                out.append(" [").append(text.getText()).append(']');
            }
        }
        out.append("\nbuttons:");
        for (View view : all(root, View.class)) {
            // Only clickable views with an id are listed, by their resource entry names.
            if (view.isShown() && view.isClickable() && view.getId() > 0 && !inside(view, RecyclerView.class)
                    && !inside(view, Toolbar.class)) {
                out.append(' ').append(name(view.getId()));
            }
        }
        RecyclerView recycler = find(root, RecyclerView.class);
        if (recycler != null) {
            out.append("\nrows:");
            for (int i = 0; i < recycler.getChildCount(); i++) {
                View row = recycler.getChildAt(i);
                // Positions are printed 1-based, matching the row and long commands.
                out.append("\n  ").append(recycler.getChildAdapterPosition(row) + 1).append('.');
                for (TextView text : all(row, TextView.class)) {
                    if (text.isShown()) out.append(' ').append(text.getText());
                }
                // A star marks a selected or activated row.
                if (row.isSelected() || row.isActivated()) out.append(" *");
            }
        }
        Dialog dialog = openDialog();
        if (dialog != null) {
            out.append("\ndialog:");
            for (TextView text : all(dialog.getWindow().getDecorView(), TextView.class)) {
                if (text.isShown() && text.getText().length() > 0) {
                    // Dialog buttons print in angle brackets and other texts in square brackets.
                    out.append(text instanceof Button ? " <" : " [").append(text.getText())
                            .append(text instanceof Button ? '>' : ']');
                }
            }
        }
        List<?> shown = shadowOf(host.app).getShownToasts();
        if (shown.size() > toasts) {
            toasts = shown.size();
            out.append("\ntoast: ").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        // Every posted notification is printed on each screen print, not only new ones.
        for (Notification notification : shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            out.append("\nnotification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
                    .append(Objects.toString(notification.extras.getCharSequence(Notification.EXTRA_TEXT), ""));
        }
        System.out.println(out);
    }

    /**
     * Prints visible items by id name and recurses into submenus inside braces.
     */
    private void menu(Menu menu, StringBuilder out) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            out.append(' ').append(name(item.getItemId()));
            if (item.isChecked()) out.append("(checked)");
            // An item with an action view is shown as spinning.
            if (item.getActionView() != null) out.append("(spinning)");
            if (item.hasSubMenu()) {
                out.append('{');
                menu(item.getSubMenu(), out);
                out.append(" }");
            }
        }
    }

    private String name(int id) {
        try {
            return host.app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return String.valueOf(id);
        }
    }

    private static boolean inside(View view, Class<?> type) {
        // Climbs parents while they are views, so the walk ends at the view root.
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (type.isInstance(p)) return true;
        }
        return false;
    }

    static <T> T find(View root, Class<T> type) {
        List<T> found = all(root, type);
        // Returns the first match in depth-first order, root first, or null when none is found.
        return found.isEmpty() ? null : found.get(0);
    }

    static <T> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T> void collect(View view, Class<T> type, List<T> found) {
        // The root itself is checked too, so a root of the wanted type is the first match.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, found);
        }
    }
}
