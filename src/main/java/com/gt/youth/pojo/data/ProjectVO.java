/*
 * Holds one project row from a cursor and turns its template name into a set of colour ints and
 * drawable ids for cards, text, bars and category screens. initWithCursor loads the row and then
 * calls initColor, so every colour getter returns 0 until that has run. The static default getters
 * return the same values that initColor assigns for a null or unknown template.
 */
package com.gt.youth.pojo.data;

import android.database.Cursor;
import android.graphics.Color;

import com.gt.youth.R;
import com.gt.youth.YouthApplication;
import com.gt.youth.pojo.VO;

public class ProjectVO extends VO {

    private static final long serialVersionUID = -8603769811521692153L;

    private String code = "";
    private String color = "";
    private String name_en = "";
    private String name_zh = "";
    private int ordering_sequence;

    /**
     * Despite the prefix, colorOfCard, colorOfCategoryBG and colorOfCategoryHeaderBG hold drawable
     * resource ids. The text and bar fields hold colour ints built by Color.rgb or taken from the
     * defaults.
     */
    private int colorOfText;
    private int colorOfBar;
    private int colorOfCard;
    private int colorOfCategoryText;
    private int colorOfCategoryBar;
    private int colorOfCategoryBG;
    private int colorOfCategoryHeaderBG;

    public ProjectVO(YouthApplication mApplication) {
        super(mApplication);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return getStringInLanguage(name_en, name_zh);
    }

    public int getOrdering_sequence() {
        return ordering_sequence;
    }

    public int getColorOfText() {
        return colorOfText;
    }

    public int getColorOfBar() {
        return colorOfBar;
    }

    public int getColorOfCard() {
        return colorOfCard;
    }

    public int getColorOfCategoryText() {
        return colorOfCategoryText;
    }

    public int getColorOfCategoryBar() {
        return colorOfCategoryBar;
    }

    public int getColorOfCategoryBG() {
        return colorOfCategoryBG;
    }

    /**
     * Matching ignores case and surrounding spaces: " red " becomes "RED" and selects the pink
     * drawables with text colour rgb(96, 2, 56). Null, or any name not listed, such as "WHITE",
     * falls to the defaults. Every branch sets the same five fields.
     */
    private void initColor(String source) {
        if(source != null) {
            source = source.toUpperCase().trim();
            if(source.equals("YELLOW")) {
                colorOfCard = R.drawable.color_bg_yellow;
                colorOfText = Color.rgb(99, 85, 0);
                colorOfCategoryText = Color.rgb(247, 212, 1);
                colorOfCategoryBG = R.drawable.category_yellow;
                colorOfCategoryHeaderBG = R.drawable.header_yellow;
            } else if(source.equals("RED")) {
                colorOfCard = R.drawable.color_bg_pink;
                colorOfText = Color.rgb(96, 2, 56);
                colorOfCategoryText = Color.rgb(206, 65, 148);
                colorOfCategoryBG = R.drawable.category_pink;
                colorOfCategoryHeaderBG = R.drawable.header_pink;
            } else if(source.equals("BLUE")) {
                colorOfCard = R.drawable.color_bg_blue;
                colorOfText = Color.rgb(1, 86, 111);
                colorOfCategoryText = Color.rgb(2, 144, 187);
                colorOfCategoryBG = R.drawable.category_blue;
                colorOfCategoryHeaderBG = R.drawable.header_blue;
            } else if(source.equals("GREEN")) {
                colorOfCard = R.drawable.color_bg_green;
                colorOfText = Color.rgb(25, 49, 0);
                colorOfCategoryText = Color.rgb(101, 202, 0);
                colorOfCategoryBG = R.drawable.category_green;
                colorOfCategoryHeaderBG = R.drawable.header_green;
            } else if(source.equals("CYAN")) {
                colorOfCard = R.drawable.color_bg_cyan;
                colorOfText = Color.rgb(14, 222, 210);
                colorOfCategoryText = Color.rgb(17, 154, 146);
                colorOfCategoryBG = R.drawable.category_cyan;
                colorOfCategoryHeaderBG = R.drawable.header_cyan;
            } else if(source.equals("ORANGE")) {
                // ORANGE, and SCARLET below, use one colour for both the card text and the
                // category text, unlike the other templates.
                colorOfCard = R.drawable.color_bg_orange;
                colorOfText = Color.rgb(255, 162, 51);
                colorOfCategoryText = colorOfText;
                colorOfCategoryBG = R.drawable.category_orange;
                colorOfCategoryHeaderBG = R.drawable.header_orange;
            }else if(source.equals("PURPLE")) {
                colorOfCard = R.drawable.color_bg_purple;
                colorOfText = Color.rgb(242, 86, 177);
                colorOfCategoryText = Color.rgb(108, 45, 178);
                colorOfCategoryBG = R.drawable.category_purple;
                colorOfCategoryHeaderBG = R.drawable.header_purple;
            } else if(source.equals("SCARLET")) {
            	colorOfCard = R.drawable.color_bg_scarlet;
            	colorOfText = Color.rgb(250, 112, 80);
            	colorOfCategoryText = colorOfText;
            	colorOfCategoryBG = R.drawable.category_scarlet;
            	colorOfCategoryHeaderBG = R.drawable.header_scarlet;
            } else {
                colorOfText = getDefaultColorOfText();
                colorOfCard = getDefaultColorOfCard();
                colorOfCategoryText = getDefaultColorOfCategoryText();
                colorOfCategoryBG = getDefaultColorOfCategoryBG();
                colorOfCategoryHeaderBG = getDefaultColorOfCategoryHeaderBG();
            }
        } else {
            colorOfText = getDefaultColorOfText();
            colorOfCard = getDefaultColorOfCard();
            colorOfCategoryText = getDefaultColorOfCategoryText();
            colorOfCategoryBG = getDefaultColorOfCategoryBG();
            colorOfCategoryHeaderBG = getDefaultColorOfCategoryHeaderBG();
        }
        // Runs after whichever branch was taken, so each bar getter always returns the same value
        // as its text counterpart.
        colorOfBar = colorOfText;
        colorOfCategoryBar = colorOfCategoryText;
    }

    public void initWithCursor(Cursor cursor) {
        code = cursor.getString(getColumnIndex(cursor, "code"));
        // The colour name comes from the template column.
        color = cursor.getString(getColumnIndex(cursor, "template"));
        name_en = cursor.getString(getColumnIndex(cursor, "name_en"));
        name_zh = cursor.getString(getColumnIndex(cursor, "name_zh"));
        ordering_sequence = cursor.getInt(getColumnIndex(cursor, "ordering_sequence"));

        // Must follow the field reads, because initColor works from the template value just read.
        initColor(color);
    }

    public int getColorOfCategoryHeaderBG() {
        return colorOfCategoryHeaderBG;
    }

    public static int getDefaultColorOfText() {
        return Color.WHITE;
    }

    /**
     * The default template uses the scarlet drawables for card, category background and header,
     * but pairs them with white text instead of the scarlet branch's rgb(250, 112, 80).
     */
    public static int getDefaultColorOfCard() {
        return R.drawable.color_bg_scarlet;
    }

    public static int getDefaultColorOfCategoryText() {
        // Returns a raw colour int instead of building one with Color.rgb;
        // getDefaultColorOfCategoryBar reuses it.
        return -535551;
    }

    public static int getDefaultColorOfCategoryBG() {
        return R.drawable.category_scarlet;
    }

    public static int getDefaultColorOfCategoryHeaderBG() {
        return R.drawable.header_scarlet;
    }

    /**
     * Follows the same rule as initColor, where bar colours copy text colours, so the defaults
     * match a project with an unknown template.
     */
    public static int getDefaultColorOfBar() {
        return getDefaultColorOfText();
    }

    public static int getDefaultColorOfCategoryBar() {
        return getDefaultColorOfCategoryText();
    }
}
