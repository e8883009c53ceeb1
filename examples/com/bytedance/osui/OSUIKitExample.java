/*
 * A single Robolectric test builds the OSUI widgets one after another in a themed
 * AppCompatActivity, adds each to a vertical LinearLayout placed in the content frame, then
 * clicks, taps or types into it and prints what it reports. run() handles the simple widgets
 * itself and hands the dialog, side navigation, popup menu and nested lists to private helpers
 * that share the activity and screen fields. Main-looper idles follow each step whose effect is
 * posted, such as the snackbar, the popup's layout and the scale view's touch animation.
 */
package com.bytedance.osui;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.osui.basewidget.OSUIChip;
import com.bytedance.osui.basewidget.OSUIOption;
import com.bytedance.osui.basewidget.OSUISnackbar;
import com.bytedance.osui.basewidget.OSUIToast;
import com.bytedance.osui.buttontab.OSUIBarHelper;
import com.bytedance.osui.buttontab.OSUIBarTab;
import com.bytedance.osui.common.OSUIButton;
import com.bytedance.osui.common.OSUIEditText;
import com.bytedance.osui.dialog.OSUIAlertDialogBuilder;
import com.bytedance.osui.drawable.RoundCornerDrawable;
import com.bytedance.osui.grouplist.OSUINavigationItem;
import com.bytedance.osui.grouplist.OSUISideNavigation;
import com.bytedance.osui.option.OSUIOptionGroup;
import com.bytedance.osui.popup.OSUIPopup;
import com.bytedance.osui.popupmenu.MenuItemData;
import com.bytedance.osui.popupmenu.MenuItemType;
import com.bytedance.osui.popupmenu.OSUIMenuAdapter;
import com.bytedance.osui.popupmenu.OSUIPopupMenuHelper;
import com.bytedance.osui.titlebar.OSUITitleBar;
import com.bytedance.osui.widget.OSUISearchField;
import com.bytedance.osui.widget.embed.EmbedRecyclerView;
import com.bytedance.osui.widget.embed.EmbedScrollProxy;
import com.bytedance.osui.widget.seekbar.OSUIScaleImageView;
import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The OSUI widget kit as an app uses it (README): each widget is built and shown in an activity,
 * clicked or typed into where it reacts, and what it reports is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class OSUIKitExample {
    /**
     * Set at the start of run() and read by every helper, so no helper may be called before that.
     */
    private AppCompatActivity activity;
    private LinearLayout screen;

    @Test
    public void run() {
        activity = OSUIWidgetsTest.themedActivity().get();
        // The snackbar, popup and nested lists attach to this frame, while most widgets go into
        // screen.
        FrameLayout content = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        content.addView(screen);

        // Runs before the chip so the dialog lines come first in the printout.
        dialogExample();
        // Attributes are passed as strings through Robolectric's AttributeSet builder, as an XML
        // layout would supply them.
        OSUIChip chip = new OSUIChip(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.osui_chipStyle, "34").addAttribute(R.attr.osui_style, "5")
                .addAttribute(R.attr.osui_tintDrawableAuto, "true").build());
        chip.setText("Edit");
        screen.addView(chip);
        // getCompoundDrawables() is ordered left, top, right, bottom, so indices 0 and 2 are the
        // two side icons.
        System.out.println("chip: left icon " + (chip.getCompoundDrawables()[0] != null) + ", right icon "
                + (chip.getCompoundDrawables()[2] != null) + ", padding " + chip.getPaddingLeft() + "/" + chip.getPaddingRight()
                + ", tint #" + Integer.toHexString(chip.getCompoundDrawableTintList().getDefaultColor()));

        OSUIOptionGroup options = new OSUIOptionGroup(activity);
        // The sender arrives untyped and is cast to OSUIOption to read its index.
        options.setOnSelectedListener((sender, selected) ->
                System.out.println("option group: option " + ((OSUIOption) sender).getIndex() + " selected " + selected));
        for (String name : new String[]{"Smooth", "HD", "Ultra"}) {
            OSUIOption option = new OSUIOption(activity);
            // The index comes from getOptionNum() read before this option is added.
            option.setIndex(options.getOptionNum());
            option.setText(name);
            options.addView(option);
        }
        screen.addView(options);
        // Clicking option 1 and then option 2 shows whether the group keeps both or only the
        // latest: the selected-list size and option 1's activated flag tell which.
        options.getOptionList().get(1).performClick();
        options.getOptionList().get(2).performClick();
        System.out.println("option group: selected " + options.getSelectedOptionsList().size() + ", option 1 activated "
                + options.getOptionList().get(1).isActivated());

        // Tab 0 starts active; clicking tab 1 sends position 1 and its text, USB, to the listener.
        OSUIBarTab tabs = OSUIBarHelper.createTabBuilder(activity).setTabTextData(new CharSequence[]{"Wi-Fi", "USB"})
                .setDefActivableTabPos(0)
                .setOnTabItemClickListener((v, pos) -> System.out.println("bar tab: tab " + pos + " " + ((TextView) v).getText()))
                .build();
        screen.addView(tabs);
        tabs.getButtonTab(1).performClick();

        OSUIEditText edit = new OSUIEditText(activity);
        // ColorDrawable's intrinsic width is -1, which would give the drawable no width; 40 px
        // gives it an area to tap.
        edit.setCompoundDrawablesWithIntrinsicBounds(null, null, new ColorDrawable(Color.RED) {
            @Override
            public int getIntrinsicWidth() {
                return 40;
            }
        }, null);
        edit.setOnDrawableClickListener((view, which) -> System.out.println("edit text: drawable " + which + " tapped"));
        screen.addView(edit, new LinearLayout.LayoutParams(300, 60));
        // Laid out by hand so the view has its 300x60 bounds at once; the tap coordinates depend
        // on them.
        edit.layout(0, 0, 300, 60);
        // With a 300 px wide view and a 40 px right drawable, x = 290 falls within the drawable's
        // span near the right edge, so the drawable listener should fire.
        tap(edit, 290, 30);
        edit.setEnabled(false);
        System.out.println("edit text: disabled alpha " + edit.getAlpha());

        OSUISearchField search = new OSUISearchField(activity);
        // This gray drawable keeps ColorDrawable's intrinsic size of -1, so it has no area to tap.
        search.setCompoundDrawablesWithIntrinsicBounds(null, null, new ColorDrawable(Color.GRAY), null);
        screen.addView(search);
        search.setText("steam");
        System.out.println("search field: typed \"" + search.getText() + "\", clear icon " + (search.getCompoundDrawables()[2] != null));
        // Called directly with DRAWABLE_RIGHT instead of through a touch, for the reason above.
        search.onDrawableClick(search, OSUIEditText.DRAWABLE_RIGHT);
        System.out.println("search field: after tapping clear \"" + search.getText() + "\", clear icon " + (search.getCompoundDrawables()[2] != null));

        OSUIToast.makeText(activity, "Settings saved", Toast.LENGTH_SHORT)
                .setMessageCompoundDrawables(R.drawable.osui_svg_chip_edit, 0).setPadding(16, 8, 16, 8).show();
        // Reads the text of the last toast Robolectric saw shown.
        System.out.println("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        OSUISnackbar snackbar = OSUISnackbar.make(content, "Controller paired", Snackbar.LENGTH_LONG)
                .setAction("Undo", v -> System.out.println("snackbar: action Undo clicked")).setYOffset(48);
        snackbar.show();
        // The snackbar's show is posted, so isShown is read only after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("snackbar: shown " + snackbar.getSnackbar().isShown() + ", text \""
                + ((TextView) snackbar.getSnackbar().getView().findViewById(R.id.snackbar_text)).getText() + "\"");
        // Clicks the action view found by its id, which should reach the Undo listener.
        snackbar.getSnackbar().getView().findViewById(R.id.snackbar_action).performClick();

        OSUITitleBar bar = new OSUITitleBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.osui_title_text, "Settings").build());
        OSUIButton back = new OSUIButton(activity);
        back.setText("Back");
        bar.setLeftView(back);
        screen.addView(bar);
        System.out.println("title bar: title \"" + ((TextView) bar.findViewById(R.id.title_text)).getText()
                + "\", left area " + ((TextView) bar.getLeftArea()).getText());

        sideNavigationExample();
        popupExample(content);
        embedExample(content);
        OSUIScaleImageView scale = new OSUIScaleImageView(activity);
        scale.setClickable(true);
        screen.addView(scale, new LinearLayout.LayoutParams(100, 100));
        long now = SystemClock.uptimeMillis();
        // Clickable is set first so the view accepts the down event and keeps receiving the
        // gesture.
        scale.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // One second of looper time lets the press animation run out before the scale is read; the
        // release below gets the same.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("scale view: pressed scale " + scale.getScaleX());
        scale.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("scale view: released scale " + scale.getScaleX());

        RoundCornerDrawable frames = (RoundCornerDrawable) activity.getDrawable(R.drawable.osui_round_corner_frames);
        // Bounds are set before start() so the drawable has a size while it runs.
        frames.setBounds(0, 0, 64, 64);
        frames.start();
        System.out.println("round corner drawable: wraps " + frames.getDrawable().getClass().getSimpleName()
                + ", running " + frames.isRunning());
    }

    /**
     * Builds two sections, Wi-Fi and USB under the title Link and an untitled one with About, with
     * item 0 active by default; clicking USB twice exercises the selected listener and then the
     * reselected one, and clearActivatedState resets USB.
     */
    private void sideNavigationExample() {
        OSUISideNavigation navigation = new OSUISideNavigation(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.osui_header_text, "Streaming").addAttribute(R.attr.osui_header_search_hint, "Search")
                .addAttribute(R.attr.osui_defActivatedTab, "0").build());
        navigation.setItemSelectedListener(v -> System.out.println("side navigation: selected " + ((OSUINavigationItem) v).getText()));
        navigation.setItemReselectedListener(v -> System.out.println("side navigation: reselected " + ((OSUINavigationItem) v).getText()));
        OSUINavigationItem usb = navigation.createItemView("USB");
        OSUISideNavigation.newSection(activity).setTitle("Link")
                .addItemView(navigation.createItemView("Wi-Fi"), null).addItemView(usb, null).addTo(navigation);
        OSUISideNavigation.newSection(activity).addItemView(navigation.createItemView("About"), null).addTo(navigation);
        screen.addView(navigation);
        usb.performClick();
        usb.performClick();
        navigation.clearActivatedState();
        System.out.println("side navigation: after clearActivatedState, USB activated " + usb.isActivated());
    }

    /**
     * Four rows with a divider at index 2, so the click at position 3 lands on Ultra.
     */
    private void popupExample(FrameLayout anchor) {
        List<MenuItemData> rows = new ArrayList<>();
        rows.add(new MenuItemData(MenuItemType.TYPE_TITLE_CHECK).setTitle("Smooth"));
        rows.add(new MenuItemData(MenuItemType.TYPE_ICON_TITLE_MESSAGE_CHECK).setTitle("HD").setMessage("1536 x 1536")
                .setIcon(R.drawable.osui_svg_chip_hot));
        rows.add(new MenuItemData(MenuItemType.TYPE_DIVIDER));
        rows.add(new MenuItemData(MenuItemType.TYPE_TITLE_MESSAGE_CHECK).setTitle("Ultra").setMessage("1792 x 1792"));
        OSUIPopup popup = OSUIPopupMenuHelper.listPopup(activity, ViewGroup.LayoutParams.WRAP_CONTENT, 1000,
                new OSUIMenuAdapter(activity, rows),
                (parent, view, position, id) -> System.out.println("popup menu: picked " + rows.get(position).getTitle()), 0);
        popup.showAsDropDown(anchor);
        // The list creates and lays out its row views only when the looper idles; getChildAt(3)
        // would be null before that.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) popup.getContentView();
        list.performItemClick(list.getChildAt(3), 3, 0);
        // getCheckedItemPosition() returns -1 when the list has no choice mode set.
        System.out.println("popup menu: showing " + popup.isShowing() + ", checked row " + list.getCheckedItemPosition()
                + ", width " + list.getMeasuredWidth() + " px");
        popup.dismiss();
    }

    /**
     * A RecyclerView nested in another, with EmbedScrollProxy on the inner one, then one 500 px
     * vertical drag fed to the outer list to see how much the inner list takes.
     */
    private void embedExample(FrameLayout content) {
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        EmbedRecyclerView embedded = new EmbedRecyclerView(activity);
        embedded.setEmbedScrollProxy(new EmbedScrollProxy(embedded));
        embedded.setLayoutManager(new LinearLayoutManager(activity));
        embedded.setAdapter(OSUIListsAndAnimationsTest.rows(20, 100, null));
        parent.setAdapter(OSUIListsAndAnimationsTest.rows(2, 300, embedded));
        content.addView(parent, new FrameLayout.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();
        int[] consumed = new int[2];
        // dispatchNestedPreScroll reports consumption only after startNestedScroll has found a
        // nested-scrolling parent for that axis; consumed[1] receives the vertical pixels taken
        // from the 500 px dy.
        parent.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        parent.dispatchNestedPreScroll(0, 500, consumed, null);
        System.out.println("embedded list: a 500 px drag, the embedded list takes " + consumed[1] + " px, offset "
                + embedded.computeVerticalScrollOffset());
    }

    /**
     * Calls onTouchEvent directly, skipping dispatchTouchEvent and any touch listener; the up
     * comes 50 ms after the down at the same point.
     */
    private static void tap(android.view.View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The dialog with a custom title: left and right title buttons, and the kit's button bar. */
    private void dialogExample() {
        // Right title button text and both title-button listeners are set on the builder before
        // create().
        OSUIAlertDialogBuilder builder = new OSUIAlertDialogBuilder(activity, R.style.OSUITheme_Dialog_Alert)
                .setTitle("Pair controller")
                .setOnCustomTitleRightButtonText("Done")
                .setOnCustomTitleRightButtonClickListener(dialog -> System.out.println("dialog: title right button"))
                .setOnCustomTitleLeftButtonClickListener(dialog -> System.out.println("dialog: title left button"));
        // The lambda is cast because setPositiveButton is overloaded and a bare lambda would be
        // ambiguous.
        builder.setPositiveButton("OK", (DialogInterface.OnClickListener) (d, w) -> System.out.println("dialog: OK"));
        AlertDialog dialog = builder.create();
        dialog.show();
        // The positive button's parent class names the layout holding the button bar.
        System.out.println("dialog: title \"" + ((TextView) dialog.findViewById(R.id.alertTitle)).getText()
                + "\", button bar " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent().getClass().getSimpleName());
        // Clicks both title buttons through their builder constants, then the dialog's own OK, so
        // the printout shows which listener each reaches.
        builder.getButton(OSUIAlertDialogBuilder.TITLE_BUTTON_POSITIVE).performClick();
        builder.getButton(OSUIAlertDialogBuilder.TITLE_BUTTON_NEGATIVE).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
