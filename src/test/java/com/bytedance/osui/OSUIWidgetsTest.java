/*
 * Robolectric tests drive the OSUI widget kit inside an AppCompat activity and check what each
 * widget exposes after clicks, touches, measure passes and attribute sets. setUp builds a new
 * activity for each test through themedActivity and keeps its inner FrameLayout as root. Widgets
 * that must be attached to a window, such as the tab bar, title bar, search field and snackbar,
 * are added there before their state is read. Attribute sets from Robolectric.buildAttributeSet
 * feed constructors the same attrs a layout file would, as raw strings.
 */
package com.bytedance.osui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.osui.basewidget.OSUIChip;
import com.bytedance.osui.basewidget.OSUIOption;
import com.bytedance.osui.basewidget.OSUISnackbar;
import com.bytedance.osui.basewidget.OSUIToast;
import com.bytedance.osui.buttontab.OSUIBarHelper;
import com.bytedance.osui.buttontab.OSUIBarTab;
import com.bytedance.osui.common.OSUIButton;
import com.bytedance.osui.common.OSUIEditText;
import com.bytedance.osui.dialog.OSUIAlertDialogBuilder;
import com.bytedance.osui.dialog.OSUIButtonBarLayout;
import com.bytedance.osui.option.OSUIOptionGroup;
import com.bytedance.osui.titlebar.OSUITitleBar;
import com.bytedance.osui.widget.OSUISearchField;
import com.google.android.material.snackbar.Snackbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OSUIWidgetsTest {
    /**
     * Recreated before every test, and used as the context for each widget the test builds.
     */
    private AppCompatActivity activity;
    /**
     * The FrameLayout set as content view in themedActivity. Tests add widgets here when the
     * widgets need to be attached before their state is checked.
     */
    private FrameLayout root;

    /** A themed activity whose content view the widgets are attached to. */
    public static ActivityController<AppCompatActivity> themedActivity() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup drives the activity through onCreate, so the AppCompat
        // theme is in place when the window and the AppCompat widgets are created.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        // Replaces the content with a bare FrameLayout, which setUp finds again as the first child
        // of android.R.id.content.
        controller.get().setContentView(new FrameLayout(controller.get()));
        return controller;
    }

    @Before
    public void setUp() {
        activity = themedActivity().get();
        // themedActivity set a FrameLayout as the whole content view, so child 0 of the system
        // content frame is that layout.
        root = (FrameLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void alertDialogHasTheCustomTitleButtonsAndTheKitsButtonBar() {
        List<String> clicks = new ArrayList<>();
        // The chained setters store the title text, the right button's text and both title-button
        // listeners. After create and show, builder.getButton returns those title buttons.
        OSUIAlertDialogBuilder builder = new OSUIAlertDialogBuilder(activity, R.style.OSUITheme_Dialog_Alert)
                .setTitle("Pair controller")
                .setOnCustomTitleRightButtonText("Done")
                .setOnCustomTitleRightButtonClickListener(dialog -> clicks.add("right"))
                .setOnCustomTitleLeftButtonClickListener(dialog -> clicks.add("left"));
        // The cast selects the OnClickListener overload. A null listener still adds a positive
        // button, which the last check needs in order to find that button's parent.
        builder.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
        AlertDialog dialog = builder.create();
        dialog.show();
        assertEquals("Pair controller", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // TITLE_BUTTON_POSITIVE yields the right title button, which is why its text is the Done
        // set above.
        OSUIButton right = (OSUIButton) builder.getButton(OSUIAlertDialogBuilder.TITLE_BUTTON_POSITIVE);
        assertEquals("Done", right.getText().toString());
        right.performClick();
        builder.getButton(OSUIAlertDialogBuilder.TITLE_BUTTON_NEGATIVE).performClick();
        // The order matters: the right button was clicked first and the negative one second, so
        // the list reads right, then left.
        assertEquals(List.of("right", "left"), clicks);
        // The dialog's own positive button is placed inside the kit's OSUIButtonBarLayout rather
        // than a plain button bar.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent() instanceof OSUIButtonBarLayout);
    }

    @Test
    public void chipStyleFlagsPickIconsAndPaddingAndStyleTintsThem() {
        // The chip style and style index arrive as strings, as they would from XML. The test
        // checks only that both the left and the right compound drawables exist and that the left
        // padding switches to the has-icon dimension.
        OSUIChip chip = new OSUIChip(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.osui_chipStyle, "17") // right arrow and hot
                .addAttribute(R.attr.osui_style, "3")
                .addAttribute(R.attr.osui_tintDrawableAuto, "true").build());
        assertNotNull(chip.getCompoundDrawables()[0]);
        assertNotNull(chip.getCompoundDrawables()[2]);
        int hasIcon = activity.getResources().getDimensionPixelSize(R.dimen.osui_chip_padding_horizontal_has_icon);
        assertEquals(hasIcon, chip.getPaddingLeft());
        // Because osui_tintDrawableAuto is true, the drawables get a tint list. With style 3, its
        // default colour is expected to equal the kit's blue normal colour.
        assertEquals(activity.getColor(R.color.osui_color_blue_normal), chip.getCompoundDrawableTintList().getDefaultColor());
    }

    @Test
    public void optionGroupsKeepOneOrManySelected() {
        // Without attributes the group is single-select.
        OSUIOptionGroup single = new OSUIOptionGroup(activity);
        List<String> events = new ArrayList<>();
        // Each event is recorded as the option's index followed by its new state, for example "1
        // true". Only this single group has a listener, so it alone fills events.
        single.setOnSelectedListener((sender, selected) -> events.add(((OSUIOption) sender).getIndex() + " " + selected));
        for (int i = 0; i < 3; i++) {
            OSUIOption option = new OSUIOption(activity);
            option.setIndex(i);
            option.setText("Option " + i);
            single.addView(option);
        }
        // The second click replaces the first selection, so only option 2 stays selected and
        // option 1 loses its activated state.
        single.getOptionList().get(1).performClick();
        single.getOptionList().get(2).performClick();
        assertEquals(List.of(single.getOptionList().get(2)), single.getSelectedOptionsList());
        assertFalse(single.getOptionList().get(1).isActivated());

        // Setting osui_isSingleOption to false switches this group to multi-select.
        OSUIOptionGroup multi = new OSUIOptionGroup(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.osui_isSingleOption, "false").build());
        for (int i = 0; i < 3; i++) {
            OSUIOption option = new OSUIOption(activity);
            option.setIndex(i);
            multi.addView(option);
        }
        // The clicks go 2, 0, 1, 1, and the second click on option 1 deselects it. That leaves
        // options 0 and 2, and the selected list comes back in index order (0, 2) rather than
        // click order.
        multi.getOptionList().get(2).performClick();
        multi.getOptionList().get(0).performClick();
        multi.getOptionList().get(1).performClick();
        multi.getOptionList().get(1).performClick();
        assertEquals(List.of(multi.getOptionList().get(0), multi.getOptionList().get(2)), multi.getSelectedOptionsList());
        // A selected option in multi mode shows its select icon.
        assertEquals(View.VISIBLE, multi.getOptionList().get(0).findViewById(R.id.option_select_icon).getVisibility());
        // Clicking options 1 then 2 in the single group reported two selections. Option 1 losing
        // its selection when option 2 was picked produced no "1 false" event.
        assertEquals(List.of("1 true", "2 true"), events);

        // Removing option 0 also drops it from the selection, so of 0 and 2 only one entry is
        // left.
        multi.removeViewAt(0);
        assertEquals(2, multi.getOptionNum());
        assertEquals("a removed option leaves the selection", 1, multi.getSelectedOptionsList().size());
        // Clearing all views empties both the option list and the selection.
        multi.removeAllViews();
        assertEquals(0, multi.getOptionNum());
        assertTrue(multi.getSelectedOptionsList().isEmpty());
    }

    @Test
    public void barTabActivatesOneTabAtATime() {
        List<Integer> clicked = new ArrayList<>();
        // The builder takes the three labels, tab 1 as the default active tab and a click
        // listener, and build returns the bar ready to attach.
        OSUIBarTab tabs = OSUIBarHelper.createTabBuilder(activity)
                .setTabTextData(new CharSequence[]{"Wi-Fi", "USB", "Cloud"})
                .setDefActivableTabPos(1)
                .setOnTabItemClickListener((v, pos) -> clicked.add(pos))
                .build();
        root.addView(tabs);
        assertTrue(tabs.getButtonTab(1).isActivated());
        // Tab 2 is clicked twice. The listener ends up holding 1 (from the default tab) and a
        // single 2, so a repeated click on the already-active tab is not reported again.
        tabs.getButtonTab(2).performClick();
        tabs.getButtonTab(2).performClick();
        assertFalse(tabs.getButtonTab(1).isActivated());
        assertTrue(tabs.getButtonTab(2).isActivated());
        assertEquals(List.of(1, 2), clicked);
        // Disabling tab 0 dims it to alpha 0.3.
        tabs.setEnabled(0, false);
        assertEquals(0.3f, tabs.getButtonTab(0).getAlpha(), 0.001f);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void barTabTextSizeFromXmlIsScaledOnce() {
        OSUIBarTab tabs = new OSUIBarTab(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.osui_tabTextSize, "14sp").build());
        // The tab data has to be set before setup creates the tab buttons, or getButtonTab(0)
        // would have nothing to return.
        tabs.setTabGroupData(new CharSequence[]{"Wi-Fi"});
        tabs.setup();
        assertEquals("14sp at density 2", 28f, tabs.getButtonTab(0).getTextSize(), 0.01f);
    }

    @Test
    public void editTextReportsDrawableTapsAndDimsWhenDisabled() {
        OSUIEditText edit = new OSUIEditText(activity);
        // A ColorDrawable reports no intrinsic width, so the override makes the right drawable 40
        // px wide. In a view 300 px wide, x 290 falls on it and x 100 does not.
        edit.setCompoundDrawablesWithIntrinsicBounds(null, null, new ColorDrawable(Color.RED) {
            @Override
            public int getIntrinsicWidth() {
                return 40;
            }
        }, null);
        // The view is laid out by hand to give it a width, so touch positions can be tested
        // against its right edge.
        edit.layout(0, 0, 300, 60);
        List<Integer> taps = new ArrayList<>();
        edit.setOnDrawableClickListener((view, which) -> taps.add(which));
        long now = SystemClock.uptimeMillis();
        // A tap counts only when both the down and the up land on the drawable. The first pair
        // reports DRAWABLE_RIGHT; the second pair, released at x 100, reports nothing.
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 290, 30, 0));
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 290, 30, 0));
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 290, 30, 0));
        edit.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 30, 0)); // slid off
        assertEquals(List.of(OSUIEditText.DRAWABLE_RIGHT), taps);
        // Disabling the field dims it to alpha 0.3.
        edit.setEnabled(false);
        assertEquals(0.3f, edit.getAlpha(), 0.001f);
    }

    @Test
    public void toastAndSnackbarUseTheKitsLayouts() {
        // The message drawable and the padding are set on the kit's wrapper before show.
        OSUIToast.makeText(activity, "Saved", Toast.LENGTH_SHORT)
                .setMessageCompoundDrawables(R.drawable.osui_svg_chip_edit, 0)
                .setPadding(8, 8, 8, 8).show();
        // ShadowToast keeps the last shown toast. Its view shows that the kit's layout still
        // carries android.R.id.message, now with the left drawable applied.
        TextView message = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertNotNull(message.getCompoundDrawables()[0]);

        List<String> actions = new ArrayList<>();
        // The action, the padding of 20 and 10, and the y offset of 48 are all set before show.
        OSUISnackbar snackbar = OSUISnackbar.make(root, "Controller paired", Snackbar.LENGTH_LONG)
                .setAction("Undo", v -> actions.add("undo"))
                .setPadding(20, 10, 20, 10)
                .setYOffset(48);
        snackbar.show();
        // The snackbar is shown through the main looper, so the looper is idled before its view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View view = snackbar.getSnackbar().getView();
        // The snackbar's own view is transparent. The y offset becomes its bottom padding (48),
        // and the padding set above lands on the inner container (left 20).
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(48, view.getPaddingBottom());
        assertEquals(20, view.findViewById(R.id.container).getPaddingLeft());
        assertTrue(view.findViewById(R.id.snackbar_text) instanceof OSUISnackbar.OSUISnackbarTextView);
        // Clicking the action view runs the listener passed to setAction.
        view.findViewById(R.id.snackbar_action).performClick();
        assertEquals(List.of("undo"), actions);
    }

    @Test
    public void titleBarSortsItsAreasAndFillsTheDefaultTitle() {
        // The title text comes in as an attribute. The bar is expected to fill its default title
        // view with it.
        OSUITitleBar bar = new OSUITitleBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.osui_title_text, "Settings").build());
        OSUIButton back = new OSUIButton(activity);
        // The left view is set before the bar is attached to root.
        bar.setLeftView(back);
        root.addView(bar);
        TextView title = bar.findViewById(R.id.title_text);
        assertEquals("Settings", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(back, bar.getLeftArea());
        assertNotNull(bar.getTitleArea());
        // No right view was set, so the right area is null.
        assertNull(bar.getRightArea());

        // The width sits in an array so that the anonymous view's onMeasure can read a value the
        // test changes between measure passes.
        int[] titleWidth = {900};
        OSUITitleBar custom = new OSUITitleBar(activity);
        OSUIButton close = new OSUIButton(activity);
        custom.setRightView(close);
        custom.setCustomTitle(new View(activity) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                setMeasuredDimension(titleWidth[0], 40);
            }
        });
        // The bar is measured at exactly 600 px while the custom title claims 900. With the title
        // wider than the bar, the right button is hidden.
        int width = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST);
        custom.measure(width, height);
        assertEquals("a title wider than the bar", View.GONE, close.getVisibility());
        // The title shrinks to 100 px and a new layout is requested, so the next measure has room
        // again and shows the button.
        titleWidth[0] = 100;
        custom.requestLayout();
        custom.measure(width, height);
        assertEquals("a short title again", View.VISIBLE, close.getVisibility());
    }

    @Test
    public void searchFieldShowsClearIconOnlyWithTextAndClearsOnTap() {
        OSUISearchField search = new OSUISearchField(activity);
        search.setCompoundDrawablesWithIntrinsicBounds(null, null, new ColorDrawable(Color.GRAY), null);
        root.addView(search);
        // The field has no text yet, so the right drawable that was set is held back.
        assertNull(search.getCompoundDrawables()[2]);
        search.setText("steam");
        assertNotNull(search.getCompoundDrawables()[2]);
        // onDrawableClick is called directly, as a tap on the right drawable would call it. It
        // clears the text, and the now-empty field drops the icon again.
        search.onDrawableClick(search, OSUIEditText.DRAWABLE_RIGHT);
        assertEquals("", search.getText().toString());
        assertNull(search.getCompoundDrawables()[2]);

        search.setText("vr");
        // Drawables set while the field holds text are shown at once.
        search.setCompoundDrawablesWithIntrinsicBounds(null, null, new ColorDrawable(Color.BLUE), null);
        assertNotNull("new drawables while there is text", search.getCompoundDrawables()[2]);
        // This field gets its drawable and its text before it is attached. After addView, the icon
        // is shown for the text typed earlier.
        OSUISearchField detached = new OSUISearchField(activity);
        detached.setCompoundDrawablesWithIntrinsicBounds(null, null, new ColorDrawable(Color.GRAY), null);
        detached.setText("typed before attach");
        root.addView(detached);
        assertNotNull(detached.getCompoundDrawables()[2]);
    }
}
