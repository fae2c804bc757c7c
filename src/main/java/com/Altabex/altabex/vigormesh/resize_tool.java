package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Scales views from the screen size stored under "SCREEN_WIDTH" and "SCREEN_HEIGHT" in shared
 * preferences, which Login_page writes. If either key is missing it reads as 0, and the factors
 * divided by it are then not finite.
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

        ViewGroup.MarginLayoutParams layoutParams;
        float factor_layout_margin_left_and_right=0;
        float factor_layout_margin_top_and_bottom=0;

        int target_element_width=target_element.getWidth();
        int target_element_height=target_element.getHeight();
        // The factors are the element's share of the stored screen size, e.g. 540/1080 gives 0.5.
        // Calling this before layout, when getWidth() is still 0, gives 0.
        factor_layout_margin_left_and_right=(float)target_element_width/screen_width;
        factor_layout_margin_top_and_bottom=(float)target_element_height/screen_height;
        // The element's own params are scaled, so its layout rules and the params' type, which
        // its parent needs, are kept.
        layoutParams=(ViewGroup.MarginLayoutParams) target_element.getLayoutParams();
        layoutParams.setMargins((int)(layoutParams.leftMargin*factor_layout_margin_left_and_right),
                (int)(layoutParams.topMargin*factor_layout_margin_top_and_bottom),
                (int)(layoutParams.rightMargin*factor_layout_margin_left_and_right),
                (int)(layoutParams.bottomMargin*factor_layout_margin_top_and_bottom) );//modify value

        target_element.setLayoutParams(
                layoutParams
        );//show on screen

    }

    public void linear_layout_adjust_margin_element(TextView target_element){
        ViewGroup.MarginLayoutParams layoutParams;
        float factor_layout_margin_left_and_right=0;
        float factor_layout_margin_top_and_bottom=0;

        int target_element_width=target_element.getWidth();
        int target_element_height=target_element.getHeight();
        factor_layout_margin_left_and_right=(float)target_element_width/screen_width;
        factor_layout_margin_top_and_bottom=(float)target_element_height/screen_height;
        layoutParams=(ViewGroup.MarginLayoutParams) target_element.getLayoutParams();
        layoutParams.setMargins((int)(layoutParams.leftMargin*factor_layout_margin_left_and_right),
                (int)(layoutParams.topMargin*factor_layout_margin_top_and_bottom),
                (int)(layoutParams.rightMargin*factor_layout_margin_left_and_right),
                (int)(layoutParams.bottomMargin*factor_layout_margin_top_and_bottom) );//modify value

        target_element.setLayoutParams(
                layoutParams
        );//show on screen
    }
    public void linear_layout_adjust_margin_element(Button target_element){
        ViewGroup.MarginLayoutParams layoutParams;
        float factor_layout_margin_left_and_right=0;
        float factor_layout_margin_top_and_bottom=0;

        int target_element_width=target_element.getWidth();
        int target_element_height=target_element.getHeight();
        factor_layout_margin_left_and_right=(float)target_element_width/screen_width;
        factor_layout_margin_top_and_bottom=(float)target_element_height/screen_height;
        layoutParams=(ViewGroup.MarginLayoutParams) target_element.getLayoutParams();
        layoutParams.setMargins((int)(layoutParams.leftMargin*factor_layout_margin_left_and_right),
                (int)(layoutParams.topMargin*factor_layout_margin_top_and_bottom),
                (int)(layoutParams.rightMargin*factor_layout_margin_left_and_right),
                (int)(layoutParams.bottomMargin*factor_layout_margin_top_and_bottom) );//modify value

        target_element.setLayoutParams(
                layoutParams
        );//show on screen
    }

    public void resize_element(Button target_element,int type){
       int target_element_width=target_element.getWidth();
       // The height read here is discarded.
       target_element.getHeight();
        //width and height, resize base on width
       // Before layout the width is still 0 and the button is left as it is, as it is for any
       // type other than 0. Type 0 keeps the width and takes the screen's aspect ratio.
       if (type==0 && target_element_width>0){
           float factor_BASEON_aspectRatio_width_and_height=(float)target_element_width/screen_width;
           int expect_width=(int)(screen_width*factor_BASEON_aspectRatio_width_and_height);
           int expect_height=(int)(screen_height*factor_BASEON_aspectRatio_width_and_height);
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
