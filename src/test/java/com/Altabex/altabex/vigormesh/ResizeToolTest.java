/*
 * Checks resize_tool's scaling against a 400 by 800 screen size written into the shared
 * preferences that resize_tool reads. A vertical LinearLayout holding an image with margins and a
 * button is laid out at 400 by 800, resized, laid out again, and the new margins and button size
 * are compared with the expected shares worked out by hand.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.Altabex.altabex.vigormesh.AppTestSupport.context;
import static org.junit.Assert.assertEquals;

/** resize_tool scales by an element's share of the screen size that Login_page stores. */
@RunWith(RobolectricTestRunner.class)
public class ResizeToolTest {

    @Test
    public void marginsAndButtonsAreScaledByTheElementsShareOfTheScreen() {
        Context app = context();
        // The preference file and key names must match the ones resize_tool reads; commit() writes
        // them at once, before the tool is built.
        app.getSharedPreferences("loacl_database", Context.MODE_PRIVATE).edit()
                .putInt("SCREEN_WIDTH", 400).putInt("SCREEN_HEIGHT", 800).commit();
        LinearLayout parent = new LinearLayout(app);
        parent.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(app);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, 100);
        params.setMargins(20, 40, 20, 40);
        params.gravity = Gravity.END;
        parent.addView(image, params);
        Button button = new Button(app);
        parent.addView(button, new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The first layout gives the image and button their sizes, which the tool's scaling uses.
        layOut(parent);

        resize_tool tool = new resize_tool(app);
        tool.linear_layout_adjust_margin_element(image);
        tool.resize_element(button, 0);
        layOut(parent);

        // 200 of 400 wide and 100 of 800 high: half the side margins, an eighth of the others
        LinearLayout.LayoutParams scaled = (LinearLayout.LayoutParams) image.getLayoutParams();
        // Left margin 20 times 200 of 400 gives 10; top margin 40 times 100 of 800 gives 5;
        // gravity is kept.
        assertEquals(10, scaled.leftMargin);
        assertEquals(5, scaled.topMargin);
        assertEquals(Gravity.END, scaled.gravity);
        // the button keeps its width and takes the screen's aspect ratio
        assertEquals(200, button.getWidth());
        // Height is the width 200 times 800 over 400, which gives 400.
        assertEquals(400, button.getHeight());
    }

    private static void layOut(View view) {
        // EXACTLY specs of 400 by 800 make the layout fill the same size as the stored screen.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 800);
    }
}
