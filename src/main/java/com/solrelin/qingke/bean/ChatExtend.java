/*
 * Holds a Bitmap with a name and an int id, and declares three int codes.
 */
package com.solrelin.qingke.bean;

import android.graphics.Bitmap;

public class ChatExtend {
    private Bitmap exphoto;
    private String exname;
    private int exuid;
    /**
     * These codes are public static but not final, so any code can reassign them at run time and
     * every reader then sees the new value.
     */
    public static int PHOTO = 10001;
    public static int XIANGCE = 10002;
    public static int POSITION = 10003;

    public Bitmap getExphoto() {
        return exphoto;
    }

    public void setExphoto(Bitmap exphoto) {
        this.exphoto = exphoto;
    }

    public String getExname() {
        return exname;
    }

    public void setExname(String exname) {
        this.exname = exname;
    }

    public int getExuid() {
        return exuid;
    }

    public void setExuid(int exuid) {
        this.exuid = exuid;
    }
}
