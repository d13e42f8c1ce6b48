/*
 * Holds one banner row read from a database cursor: a type, plus English and Chinese variants of
 * its target link and of its image at low, high and pad sizes. initWithCursor fills the fields.
 * getImageLink and getLink then choose among the variants by device, language and resolution on
 * every call, not once at load.
 */
package com.gt.youth.pojo.data;

import android.database.Cursor;

import com.gt.youth.Constants;
import com.gt.youth.YouthApplication;
import com.gt.youth.pojo.VO;

public class BannerVO extends VO {

    private static final long serialVersionUID = -8591906532953346707L;

    private String image_link_low_en = "";
    private String image_link_low_zh = "";
    private String image_link_high_en = "";
    private String image_link_high_zh = "";
    private String image_link_pad_en = "";
    private String image_link_pad_zh = "";
    private String type = "";
    private String link_en = "";
    private String link_zh = "";

    public BannerVO(YouthApplication application) {
        super(application);
    }

    /**
     * The cursor must already sit on a row. The low, high and pad image fields load from
     * differently named columns, shown on each line, and each field takes whatever getString
     * returns in place of its empty default.
     */
    public void initWithCursor(Cursor cursor) {
        image_link_low_en = cursor.getString(getColumnIndex(cursor, "image_iphone_low_en"));
        image_link_low_zh = cursor.getString(getColumnIndex(cursor, "image_iphone_low_zh"));
        image_link_high_en = cursor.getString(getColumnIndex(cursor, "image_iphone_high_en"));
        image_link_high_zh = cursor.getString(getColumnIndex(cursor, "image_iphone_high_zh"));
        image_link_pad_en = cursor.getString(getColumnIndex(cursor, "image_ipad_en"));
        image_link_pad_zh = cursor.getString(getColumnIndex(cursor, "image_ipad_zh"));
        type = cursor.getString(getColumnIndex(cursor, "type"));
        link_en = cursor.getString(getColumnIndex(cursor, "link_en"));
        link_zh = cursor.getString(getColumnIndex(cursor, "link_zh"));

    }
    
    

    public String getType() {
        return type;
    }

    /**
     * Pads use only the pad pair and skip the resolution choice. Phones first pick the language
     * pair, where any language other than English takes the Chinese fields, and then
     * getStringInResolution chooses between low and high.
     */
    public String getImageLink() {
        String imageLink;
        if(mApplication.isPad()) {
            imageLink = getStringInLanguage(image_link_pad_en, image_link_pad_zh);
        } else {
            if(getLanguage() == Constants.LANGUAGE.English) {
                imageLink = getStringInResolution(image_link_low_en,image_link_high_en);
            } else {
                imageLink = getStringInResolution(image_link_low_zh,image_link_high_zh);
            }
        }
        return imageLink;
    }

    public String getLink() {
        return getStringInLanguage(link_en, link_zh);
    }


}
