package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Scales views from the screen size stored under "SCREEN_WIDTH" and "SCREEN_HEIGHT" in shared
 * preferences. If either key is missing it reads as 0, and every division by that size then throws
 * ArithmeticException.
 */
public class resize_tool{

    Context context;
    SharedPreferences m_loacl_database;
    private int   screen_width;//screen resolution
    private int   screen_height;//screen resolution


    /* <!-- Constructor --> */
    resize_tool(Context tar){
        this.context=tar;
        // The preferences file name "loacl_database" must stay spelled exactly this way to read
        // what other code stored there.
        m_loacl_database =this.context.getSharedPreferences("loacl_database", context.MODE_PRIVATE);
        //Get screen width and height size from local
        screen_width=m_loacl_database.getInt("SCREEN_WIDTH",0);
        screen_height=m_loacl_database.getInt("SCREEN_HEIGHT",0);
    }

    /* <!-- Method --> */
    public void linear_layout_adjust_margin_element(ImageView target_element){

        RelativeLayout.LayoutParams layoutParams;
        int factor_layout_margin_left_and_right=0;
        int factor_layout_margin_top_and_bottom=0;

        int target_element_width=target_element.getWidth();
        int target_element_height=target_element.getHeight();
        // This is integer division, so the factor is 0 whenever the element is narrower than the
        // screen. For example, 300/1080 gives 0 and 2160/1080 gives 2. Calling this before layout,
        // when getWidth() is still 0, also gives 0.
        factor_layout_margin_left_and_right=target_element_width/screen_width;
        factor_layout_margin_top_and_bottom=target_element_height/screen_height;
        // The params are new, so all four margins start at 0 and each product below is 0 whatever
        // the factor is. The element's old margins and layout rules are replaced by these params.
        layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(layoutParams.leftMargin*factor_layout_margin_left_and_right,
                layoutParams.topMargin*factor_layout_margin_top_and_bottom,
                layoutParams.rightMargin*factor_layout_margin_left_and_right,
                layoutParams.bottomMargin*factor_layout_margin_top_and_bottom );//modify value

        target_element.setLayoutParams(
                layoutParams
        );//show on screen

    }

    public void linear_layout_adjust_margin_element(TextView target_element){
        LinearLayout.LayoutParams layoutParams;
        int factor_layout_margin_left_and_right=0;
        int factor_layout_margin_top_and_bottom=0;

        int target_element_width=target_element.getWidth();
        int target_element_height=target_element.getHeight();
        factor_layout_margin_left_and_right=target_element_width/screen_width;
        factor_layout_margin_top_and_bottom=target_element_height/screen_height;
        // The parent of the TextView must be a LinearLayout for these params to be used as
        // intended.
        layoutParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(layoutParams.leftMargin*factor_layout_margin_left_and_right,
                layoutParams.topMargin*factor_layout_margin_top_and_bottom,
                layoutParams.rightMargin*factor_layout_margin_left_and_right,
                layoutParams.bottomMargin*factor_layout_margin_top_and_bottom );//modify value

        target_element.setLayoutParams(
                layoutParams
        );//show on screen
    }
    public void linear_layout_adjust_margin_element(Button target_element){
        LinearLayout.LayoutParams layoutParams;
        int factor_layout_margin_left_and_right=0;
        int factor_layout_margin_top_and_bottom=0;

        int target_element_width=target_element.getWidth();
        int target_element_height=target_element.getHeight();
        factor_layout_margin_left_and_right=target_element_width/screen_width;
        factor_layout_margin_top_and_bottom=target_element_height/screen_height;
        // The parent of the Button must be a LinearLayout for these params to be used as intended.
        layoutParams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(layoutParams.leftMargin*factor_layout_margin_left_and_right,
                layoutParams.topMargin*factor_layout_margin_top_and_bottom,
                layoutParams.rightMargin*factor_layout_margin_left_and_right,
                layoutParams.bottomMargin*factor_layout_margin_top_and_bottom );//modify value

        target_element.setLayoutParams(
                layoutParams
        );//show on screen
    }

    public void resize_element(Button target_element,int type){
       int target_element_width=target_element.getWidth();
       // The height read here is discarded.
       target_element.getHeight();
        //width and height, resize base on width
       if (type==0){
           // This factor is also truncated by integer division. A button narrower than the screen
           // gets factor 0 and is set to 0x0 pixels. Any type other than 0 leaves the button
           // unchanged.
           int factor_BASEON_aspectRatio_width_and_height=target_element_width/screen_width;
           int expect_width=screen_width*factor_BASEON_aspectRatio_width_and_height;
           int expect_height=screen_height*factor_BASEON_aspectRatio_width_and_height;
           target_element.setWidth(expect_width);
           target_element.setHeight(expect_height);
       }
    }
    /**
     * The type argument is ignored, and the image is always sized to the full stored screen size.
     * getLayoutParams() returns null before the view is attached, so calling this earlier fails.
     */
    private void resize_element(ImageView target_element,int type){
        ViewGroup.LayoutParams layoutParams=target_element.getLayoutParams();
        layoutParams.width=screen_width;
        layoutParams.height=screen_height;
        target_element.setLayoutParams(layoutParams);
    }
    public void resize_element(TextView target_element,int type){

    }


}
