/*
 * Robolectric tests for OSUI widgets placed in a themed activity's root FrameLayout. They cover
 * side navigation selection across sections, the list popup menu and how its rows are reused, an
 * embedded RecyclerView's nested pre-scroll and view pool, the press scale animation, and the
 * round-corner drawable with the spring interpolator. setUp builds a fresh activity before each
 * test, and the rows helper supplies fixed-height adapters for the scroll test. The main looper is
 * idled so posted layout, popup and animation work runs before the asserts.
 */
package com.bytedance.osui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.osui.drawable.RoundCornerDrawable;
import com.bytedance.osui.grouplist.OSUINavigationItem;
import com.bytedance.osui.grouplist.OSUISideNavigation;
import com.bytedance.osui.interpolator.SpringInterpolator;
import com.bytedance.osui.popup.OSUIPopup;
import com.bytedance.osui.popupmenu.MenuItemData;
import com.bytedance.osui.popupmenu.MenuItemType;
import com.bytedance.osui.popupmenu.OSUIMenuAdapter;
import com.bytedance.osui.popupmenu.OSUIPopupMenuHelper;
import com.bytedance.osui.widget.embed.EmbedRecyclerView;
import com.bytedance.osui.widget.embed.EmbedScrollProxy;
import com.bytedance.osui.widget.seekbar.OSUIScaleImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OSUIListsAndAnimationsTest {
    private AppCompatActivity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = OSUIWidgetsTest.themedActivity().get();
        // The first child of the content view is the root every widget is added to, so it must be
        // a FrameLayout.
        root = (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void sideNavigationSelectsOneItemAcrossSections() {
        // Attributes are given as strings: a 48px item height and a default activated tab of 3.
        OSUISideNavigation navigation = new OSUISideNavigation(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.osui_header_text, "Streaming")
                .addAttribute(R.attr.osui_header_search_hint, "Search")
                .addAttribute(R.attr.osui_item_height, "48px")
                .addAttribute(R.attr.osui_defActivatedTab, "3").build());
        List<String> events = new ArrayList<>();
        navigation.setItemSelectedListener(v -> events.add("selected " + ((OSUINavigationItem) v).getText()));
        navigation.setItemReselectedListener(v -> events.add("reselected " + ((OSUINavigationItem) v).getText()));
        OSUINavigationItem wifi = navigation.createItemView("Wi-Fi");
        OSUINavigationItem usb = navigation.createItemView("USB");
        OSUINavigationItem about = navigation.createItemView("About");
        OSUINavigationItem help = navigation.createItemView("Help");
        // The first section, titled Link, holds items 0 and 1; the second, untitled, holds items 2
        // and 3.
        OSUISideNavigation.newSection(activity).setTitle("Link").addItemView(wifi, null).addItemView(usb, null).addTo(navigation);
        OSUISideNavigation.newSection(activity).addItemView(about, null).addItemView(help, null).addTo(navigation);
        root.addView(navigation);

        assertEquals("Streaming", navigation.getHeaderTextView().getText().toString());
        assertEquals("Search", navigation.getHeadSearchFiled().getHint().toString());
        assertEquals(48, wifi.getLayoutParams().height);
        assertTrue("default index 3 is the second section's second item", help.isActivated());
        // The first click selects USB and clears Help; the second click on the same item counts as
        // a reselect.
        usb.performClick();
        usb.performClick();
        assertFalse(help.isActivated());
        // The default activation of Help is reported as a selection too, before the two clicks.
        assertEquals(List.of("selected Help", "selected USB", "reselected USB"), events);
        assertEquals("no separators", 2 + 1 + 4, navigation.getChildCount());
        // clearActivatedState leaves no item activated, including the just-selected USB.
        navigation.clearActivatedState();
        assertFalse(usb.isActivated());
    }

    @Test
    public void listPopupChecksThePickedRow() {
        List<MenuItemData> items = new ArrayList<>();
        // One row per MenuItemType, each with a title, message and icon, so every row layout gets
        // built.
        for (MenuItemType type : MenuItemType.values()) {
            items.add(new MenuItemData(type).setTitle(type.name()).setMessage("detail").setIcon(R.drawable.osui_svg_chip_hot));
        }
        List<Integer> picked = new ArrayList<>();
        // The item click listener records each clicked position.
        OSUIPopup popup = OSUIPopupMenuHelper.listPopup(activity, ViewGroup.LayoutParams.WRAP_CONTENT, 2000,
                new OSUIMenuAdapter(activity, items), (parent, view, position, id) -> picked.add(position), 2);
        popup.showAsDropDown(root);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) popup.getContentView();
        assertTrue("takes every touch", list.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertEquals("a wrap-content width is clamped", activity.getResources().getDimensionPixelSize(R.dimen.osui_dimen_240_dp),
                list.getMeasuredWidth());
        assertFalse("dividers are not clickable", list.getAdapter().isEnabled(0));

        // Clicking row 4 notifies the listener and marks that row as checked in the list.
        list.performItemClick(list.getChildAt(4), 4, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(4), picked);
        assertEquals(4, list.getCheckedItemPosition());
        // getCurrent() gives the layer chosen for the row's state: a bitmap on the checked row 4
        // and a color on the unchecked row 2.
        ImageView check = list.getChildAt(4).findViewById(R.id.menu_item_check);
        ImageView unchecked = list.getChildAt(2).findViewById(R.id.menu_item_check);
        assertTrue("the check mark shows", check.getDrawable().getCurrent() instanceof android.graphics.drawable.BitmapDrawable);
        assertTrue(unchecked.getDrawable().getCurrent() instanceof android.graphics.drawable.ColorDrawable);

        // a row reused for an item with no icon, message, title color or check tint shows none
        OSUIMenuAdapter adapter = new OSUIMenuAdapter(activity, List.of(
                new MenuItemData(MenuItemType.TYPE_ICON_TITLE_MESSAGE_CHECK).setTitle("Cast").setMessage("TV")
                        .setTitleColor(Color.RED).setIcon(R.drawable.osui_svg_chip_hot)
                        .setCheckIconColor(android.content.res.ColorStateList.valueOf(Color.BLUE)),
                new MenuItemData(MenuItemType.TYPE_ICON_TITLE_MESSAGE_CHECK).setTitle("Mirror")));
        // first is built for the fully set item, so it starts with a red title, a message, an icon
        // and a blue check tint.
        View first = adapter.getView(0, null, list);
        // A freshly inflated row for the bare item gives the layout's default title color to
        // compare against.
        int layoutColor = adapter.getView(1, null, list).<TextView>findViewById(R.id.menu_item_title).getCurrentTextColor();
        // Reusing first for the bare item must reset every field that item lacks.
        View reused = adapter.getView(1, first, list);
        assertEquals(layoutColor, reused.<TextView>findViewById(R.id.menu_item_title).getCurrentTextColor());
        assertEquals("", reused.<TextView>findViewById(R.id.menu_item_message).getText().toString());
        assertNull(reused.<ImageView>findViewById(R.id.menu_item_icon).getDrawable());
        assertNull(reused.<ImageView>findViewById(R.id.menu_item_check).getImageTintList());
    }

    @Test
    public void embeddedListScrollsOnceItsItemReachesTheTop() {
        // The parent has two 300px rows in a 400px frame; its second row holds the embedded list
        // of twenty 100px rows.
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        EmbedRecyclerView embedded = new EmbedRecyclerView(activity);
        embedded.setEmbedScrollProxy(new EmbedScrollProxy(embedded));
        embedded.setLayoutManager(new LinearLayoutManager(activity));
        embedded.setAdapter(rows(20, 100, null));
        parent.setAdapter(rows(2, 300, embedded));
        root.addView(parent, new FrameLayout.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();

        int[] consumed = new int[2];
        parent.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        // Row 1 starts at y 300, so of a 500px pre-scroll the parent keeps 300 to bring it to the
        // top, and the remaining 200 goes to the embedded list, reported as consumed and as its
        // scroll offset.
        parent.dispatchNestedPreScroll(0, 500, consumed, null);
        assertEquals("the parent keeps 300 to bring the item to the top", 200, consumed[1]);
        assertEquals(200, embedded.computeVerticalScrollOffset());
        RecyclerView.RecycledViewPool shared = embedded.getRecycledViewPool();
        embedded.setUseSingleCache(false);
        assertTrue("turning single cache off keeps the shared pool", shared == embedded.getRecycledViewPool());
        // Turning single cache back on installs a new pool, shared neither with the parent nor
        // with the previous pool.
        embedded.setUseSingleCache(true);
        assertFalse(embedded.getRecycledViewPool() == parent.getRecycledViewPool());
        assertFalse(embedded.getRecycledViewPool() == shared);
    }

    @Test
    public void scaleViewShrinksWhilePressedAndSpringsBack() {
        OSUIScaleImageView view = new OSUIScaleImageView(activity);
        view.setClickable(true);
        root.addView(view, new FrameLayout.LayoutParams(100, 100));
        long now = SystemClock.uptimeMillis();
        // A press shrinks the view, and after a second of animation its scale is 0.92.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.92f, view.getScaleX(), 0.01f);
        // Releasing 100 ms later springs the view back to scale 1 within a second.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, view.getScaleY(), 0.01f);
    }

    @Test
    public void roundCornerDrawableWrapsItsAnimationAndSpringSettles() {
        // Inflated from XML, the drawable wraps an AnimationDrawable, and start and stop show
        // through isRunning.
        RoundCornerDrawable drawable = (RoundCornerDrawable) activity.getDrawable(R.drawable.osui_round_corner_frames);
        assertTrue(drawable.getDrawable() instanceof AnimationDrawable);
        drawable.setBounds(0, 0, 0, 0); // before the first layout
        drawable.setBounds(0, 0, 64, 64);
        drawable.start();
        assertTrue(drawable.isRunning());
        drawable.stop();
        assertFalse(drawable.isRunning());

        // The curve is pinned at 0 and 1 and already overshoots past 1 at 0.2.
        SpringInterpolator spring = new SpringInterpolator(0.4f);
        assertEquals(0f, spring.getInterpolation(0f), 0f);
        assertEquals(1f, spring.getInterpolation(1f), 0f);
        assertTrue("overshoots", spring.getInterpolation(0.2f) > 1f);
    }

    /** count rows of the given height; the second row of a parent list holds the embedded list. */
    public static RecyclerView.Adapter<RecyclerView.ViewHolder> rows(int count, int height, View embedded) {
        // Each call returns a new anonymous adapter; when embedded is given, position 1 uses view
        // type 1.
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return embedded != null && position == 1 ? 1 : 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                FrameLayout item = new FrameLayout(parent.getContext());
                // Type-1 rows wrap the embedded list at 400×400 and are 400px tall whatever height
                // is given.
                if (viewType == 1) {
                    item.addView(embedded, new FrameLayout.LayoutParams(400, 400));
                }
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        viewType == 1 ? 400 : height));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        };
    }
}
