/*
 * Holds one highlight row read from a cursor and serves it as an IVideo: English and Chinese
 * texts, coordinates, a publish flag, start and end times, and device-specific image and video
 * links. While loading, initWithCursor also looks for the chosen video in local storage, under a
 * file name hashed from its link. If the file is there, it sets the download state to 3 and
 * registers the object with the VideoManager singleton. Device type and screen density decide
 * which image and video variant the getters return, checked on each call.
 */
package com.gt.youth.pojo.data;

import android.database.Cursor;

import com.gt.youth.Constants;
import com.gt.youth.R;
import com.gt.youth.YouthApplication;
import com.gt.youth.pojo.VO;
import com.gt.youth.service.core.VideoManager;
import com.gt.youth.util.CommonUtil;

import java.io.File;

public class HighlightVO extends VO implements IVideo {

    private static final long serialVersionUID = 6164397693667349844L;

    private String code = "";
    private String type = "";
    private String name_en = "";
    private String name_zh = "";
    private String latitude = "";
    private String longitude = "";
    private String category_en = "";
    private String category_zh = "";
    private String venue_en = "";
    private String venue_zh = "";
    private String ticket_price_en = "";
    private String ticket_price_zh = "";
    private String enrollment_en = "";
    private String enrollment_zh = "";
    private String web_link_en = "";
    private String web_link_zh = "";
    private String date_content_en = "";
    private String date_content_zh = "";
    private String publish = "";
    private String start_datetime = "";
    private String end_datetime = "";
    private String video_link_phone_en = "";
    private String video_link_phone_zh = "";
    private String video_link_pad_en  = "";
    private String video_link_pad_zh = "";
    private String image_phone = "";
    private String image_pad = "";

    private String phoneNumber = "";
    private int ordering_sequence;

    /**
     * Starts at 0. It changes only through the local file check in initWithCursor or through
     * setDownloadState.
     */
    private int download_state;

    public HighlightVO(YouthApplication mApplication) {
        super(mApplication);
    }

    public void initWithCursor(Cursor cursor) {
        // A null cursor leaves every field at its default and download_state at 0, and nothing is
        // registered with VideoManager.
        if (cursor != null) {
            code = cursor.getString(getColumnIndex(cursor, "code"));
            type = cursor.getString(getColumnIndex(cursor, "type"));
            name_en = cursor.getString(getColumnIndex(cursor, "name_en"));
            name_zh = cursor.getString(getColumnIndex(cursor, "name_zh"));
            latitude = cursor.getString(getColumnIndex(cursor, "latitude"));
            longitude = cursor.getString(getColumnIndex(cursor, "longitude"));
            category_en = cursor.getString(getColumnIndex(cursor, "category_en"));
            category_zh = cursor.getString(getColumnIndex(cursor, "category_zh"));
            venue_en = cursor.getString(getColumnIndex(cursor, "venue_en"));
            venue_zh = cursor.getString(getColumnIndex(cursor, "venue_zh"));
            ticket_price_en = cursor.getString(getColumnIndex(cursor, "ticket_price_en"));
            ticket_price_zh = cursor.getString(getColumnIndex(cursor, "ticket_price_zh"));
            enrollment_en = cursor.getString(getColumnIndex(cursor, "enrollment_en"));
            enrollment_zh = cursor.getString(getColumnIndex(cursor, "enrollment_zh"));
            web_link_en = cursor.getString(getColumnIndex(cursor, "link_en"));
            web_link_zh = cursor.getString(getColumnIndex(cursor, "link_zh"));
            date_content_en = cursor.getString(getColumnIndex(cursor, "date_content_en"));
            date_content_zh = cursor.getString(getColumnIndex(cursor, "date_content_zh"));
            publish = cursor.getString(getColumnIndex(cursor, "publish"));
            start_datetime = cursor.getString(getColumnIndex(cursor, "start_datetime"));
            end_datetime = cursor.getString(getColumnIndex(cursor, "end_datetime"));
            ordering_sequence = cursor.getInt(getColumnIndex(cursor, "ordering_sequence"));
            phoneNumber = cursor.getString(getColumnIndex(cursor, "phone"));
            // For images and video links alike, the low columns feed the phone fields and the high
            // columns feed the pad fields.
            image_phone = cursor.getString(getColumnIndex(cursor, "image_android_low"));
            image_pad = cursor.getString(getColumnIndex(cursor, "image_android_high"));
            video_link_phone_en = cursor.getString(getColumnIndex(cursor, "link_android_low_en"));
            video_link_phone_zh = cursor.getString(getColumnIndex(cursor, "link_android_low_zh"));
            video_link_pad_en = cursor.getString(getColumnIndex(cursor, "link_android_high_en"));
            video_link_pad_zh = cursor.getString(getColumnIndex(cursor, "link_android_high_zh"));

            // This must come after the field reads above, because getVideoLink reads the video
            // link fields just assigned. The folder depends on isPad alone, yet getVideoLink may
            // give a high-density phone the pad link. Such a phone therefore looks for the pad
            // link's hash in the phone folder.
            String deviceType = mApplication.isPad() ? "pad" : "phone";
            String url = getVideoLink();
            if (!CommonUtil.isNull(url)) {
                // The file name is the CommonUtil.getMD5 result for the link's bytes in the
                // platform default charset. When CommonUtil.isNull treats the link as null, no
                // check runs and download_state keeps its current value.
                url = CommonUtil.getMD5(url.getBytes());
                File dir = new File(Constants.PATH_LOCAL_VIDEO_LIBRARY + deviceType);
                File file = new File(dir, url);

                // 3 marks a video already stored locally
                download_state = file.exists() ? 3 : 0;

                if (download_state == 3) {
                    VideoManager.getInstance().putInDownloadedList(this);
                }
            }
        }
    }

    @Override
    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getName() {
        return getStringInLanguage(name_en, name_zh);
    }

    /**
     * Scales the decimal text by 1E6 and truncates toward zero, so "22.5" gives 22500000. Null or
     * unparseable text gives 0, the same as a real zero coordinate.
     */
    public int getLatitude() {
        int retValue = 0;
        try {
            retValue = (int) (Double.parseDouble(latitude) * 1E6);
        } catch(NumberFormatException ex) {}
        catch(NullPointerException ex) {}

        return retValue;
    }

    /**
     * Uses the same scaling as getLatitude: "-114.25" gives -114250000, and null or unparseable
     * text gives 0.
     */
    public int getLongitude() {
        int retValue = 0;
        try {
            retValue = (int) (Double.parseDouble(longitude) * 1E6);
        } catch(NumberFormatException ex) {}
        catch(NullPointerException ex) {}

        return retValue;
    }

    public String getCategory() {
        return getStringInLanguage(category_en,category_zh);
    }


    public String getVenue() {
        return getStringInLanguage(venue_en,venue_zh);
    }

    public String getTicketPrice() {
        return getStringInLanguage(ticket_price_en,ticket_price_zh);
    }

    public String getEnrollment() {
        return getStringInLanguage(enrollment_en,enrollment_zh);
    }

    public String getWebLink() {
        return getStringInLanguage(web_link_en,web_link_zh);
    }

    public String getDateContent() {
        return getStringInLanguage(date_content_en, date_content_zh);
    }

    public boolean isPublished() {
        return booleanOfString(publish);
    }

    public String getStartDateTime() {
        return CommonUtil.date2String(start_datetime, null, getLanguage());
    }

    public String getEndDateTime() {
        return CommonUtil.date2String(end_datetime, null, getLanguage());
    }

    public int getOrderingSequence() {
        return ordering_sequence;
    }

    /**
     * Only phones that report isNexusOne or a density below 1.5 get the phone pair; pads and all
     * other phones get the pad pair. For example, a phone at density 1.0 gets the phone link. A
     * phone at exactly 1.5 fails the test and gets the pad link.
     */
    public String getVideoLink() {
        String videoLink;
        if (mApplication.isPad()) {
            videoLink = getStringInLanguage(video_link_pad_en, video_link_pad_zh);
        } else {
            if (mApplication.isNexusOne() || (CommonUtil.getDensity(mApplication) < 1.5)) {
                videoLink = getStringInLanguage(video_link_phone_en, video_link_phone_zh);
            } else {
                videoLink = getStringInLanguage(video_link_pad_en, video_link_pad_zh);
            }
        }

        return videoLink;
    }

    @Override
    public void setDownloadState(int state) {
        download_state = state;
    }

    @Override
    public int getDownloadState() {
        return download_state;
    }

    /**
     * Uses the same device and density rule as getVideoLink, but returns a single image path with
     * no language choice.
     */
    public String getImage() {
        if (mApplication.isPad()) {
            return image_pad;
        } else {
            if (mApplication.isNexusOne() || (CommonUtil.getDensity(mApplication) < 1.5)) {
                return image_phone;
            } else {
                return image_pad;
            }
        }
    }

    @Override
    public String getToBeSharedImage() {
        return image_phone;
    }

    @Override
    public String getProjectName() {
        return mApplication.getString(R.string.common_other);
    }

    @Override
    public String getDescription() {
        return getVenue() + " - " + getDateContent();
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
