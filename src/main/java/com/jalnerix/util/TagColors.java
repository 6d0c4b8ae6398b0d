package com.jalnerix.util;

import android.graphics.Color;

public final class TagColors {
    public static int getColorForTag(String tag)
    {
        int color = Color.parseColor("#486CA3");
        switch(tag)
        {
            case "脑洞":
                color = Color.parseColor("#7ED321");
                break;
            case "逗逼":
                color = Color.parseColor("#CA354E");
                break;
            case "节操":
                color = Color.parseColor("#F5A623");
                break;
            case "搅基":
                color = Color.parseColor("#00A196");
                break;
            case "吓尿":
                color = Color.parseColor("#050F07");
                break;
            case "日常":
                color = Color.parseColor("#F43A2B");
                break;
            case "萌哭":
                color = Color.parseColor("#514aac");
                break;
            case "奇幻":
                color = Color.parseColor("#8738bf");
                break;
            default:
                ;
        }

        return color;
    }
}
