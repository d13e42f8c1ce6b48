package com.gt.youth.pojo.data;

import android.database.Cursor;

import com.gt.youth.Constants;
import com.gt.youth.YouthApplication;
import com.gt.youth.pojo.VO;
import com.gt.youth.service.core.VideoManager;
import com.gt.youth.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * VideoVO is used to store the information of all the videos.
 */
public class VideoVO extends VO implements IVideo {

    /**
     * Uses for Serializable
     */
    private static final long serialVersionUID = 4522616342291223379L;
    /**
     * Raw column values. Getters pick the English or Chinese variant through getStringInLanguage.
     */
    private String code;
    private String project_code;
    private String category_code;
    private String name_en;
    private String name_zh;
    private String description_en;
    private String description_zh;
    private String keyword_en;
    private String keyword_zh;
    private String duration_en;
    private String duration_zh;
    private String web_link_en;
    private String web_link_zh;
    private String publish;

    private String video_link_phone_en;
    private String video_link_phone_zh;
    private String video_link_pad_en;
    private String video_link_pad_zh;
    private String size_phone_en;
    private String size_phone_zh;
    private String size_pad_en;
    private String size_pad_zh;
    private String image1_pad;
    private String image2_pad;
    private String image3_pad;
    private String image1_phone;
    private String image2_phone;
    private String image3_phone;
    /**
     * The highlight sequence number.
     */
    private int highlight_sequence;
    private int ordering_sequence;

    /**
     * Rebuilt in place by initLabels, so callers of getLabels share this one list and see it
     * cleared and refilled.
     */
    private List<String> labels = new ArrayList<String>(5);
    private ProjectVO project;
    /**
     * The download state of current video.
     * 0 when not downloaded, 3 when the video file exists locally.
     */
    private int download_state;


    public VideoVO(YouthApplication application) {
        super(application);
    }

    /**
     * Returns the code of video
     */
    @Override
    public String getCode() {
        return code;
    }

    /**
     * Returns the project code of video
     */
    public String getProject_code() {
        return project_code;
    }

    @Override
    public String getProjectName() {
        // Null when no project was found for project_code in initWithCursor.
        return project == null ? null : project.getName();
    }

    /**
     * Returns the category code of video
     */
    public String getCategory_code() {
        return category_code;
    }

    /**
     * Returns the name of video
     */
    @Override
    public String getName() {
        return getStringInLanguage(name_en, name_zh);
    }


    /**
     *Return current language web link.
     */
    @Override
    public String getWebLink() {
        return getStringInLanguage(web_link_en, web_link_zh);
    }

    /**
     * Returns the link of video file.
     */
    @Override
    public String getVideoLink() {
        // Phones always get the phone link here, whatever their density. The density rule in
        // getSize and the image getters does not apply.
        String link;
        if (mApplication.isPad()) {
            link = getStringInLanguage(video_link_pad_en, video_link_pad_zh);
        } else {
            link = getStringInLanguage(video_link_phone_en, video_link_phone_zh);
        }
        return link;
    }


    /**
     * Returns the size of video file.
     */
    public String getSize() {
        // On phones, only a Nexus One or a density below 1.5 gets the phone size. For example,
        // density 1.0 gives the phone size and 2.0 gives the pad size.
        String size;
        if (mApplication.isPad()) {
            size = getStringInLanguage(size_pad_en, size_pad_zh);
        } else {
            // Nexus One and low-density phones use the phone resources.
            if (mApplication.isNexusOne() || CommonUtil.getDensity(mApplication) < 1.5) {
                size = getStringInLanguage(size_phone_en, size_phone_zh);
            } else {
                size = getStringInLanguage(size_pad_en, size_pad_zh);
            }
        }
        return size;
    }

    /**
     * Returns the image link of video image for card view.
     */
    public String getCardViewImage() {
        String link;
        if (mApplication.isPad()) {
            link = image1_pad;
        } else {
            // Nexus One and low-density phones use the phone resources.
            if (mApplication.isNexusOne() || CommonUtil.getDensity(mApplication) < 1.5) {
                link = image1_phone;
            } else {
                link = image1_pad;
            }
        }
        return link;
    }

    /**
     * Returns the image link of video image for detail view.
     */
    public String getLandscapeImage() {
        String link;
        if (mApplication.isPad()) {
            link = image2_pad;
        } else {
            // Nexus One and low-density phones use the phone resources.
            if (mApplication.isNexusOne() || CommonUtil.getDensity(mApplication) < 1.5) {
                link = image2_phone;
            } else {
                link = image2_pad;
            }
        }
        return link;
    }

    /**
     * Returns the image link of video image for categories list
     */
    public String getCategoriesListImage() {
        String link;
        if (mApplication.isPad()) {
            link = image3_pad;
        } else {
            // Nexus One and low-density phones use the phone resources.
            if (mApplication.isNexusOne() || CommonUtil.getDensity(mApplication) < 1.5) {
                link = image3_phone;
            } else {
                link = image3_pad;
            }
        }
        return link;
    }

    /**
     * Returns the image link of video image used for sharing.
     */
    @Override
    public String getToBeSharedImage() {
        // Always the phone variant of image 3, on pads as well.
        return this.image3_phone;
    }

    /**
     * Returns the description of video
     */
    @Override
    public String getDescription() {
        return getStringInLanguage(description_en, description_zh);
    }

    /**
     * Returns the duration of video
     */
    public String getDuration() {
        return getStringInLanguage(duration_en, duration_zh);
    }

    /**
     * Returns the keyword of video
     */
    public String getKeyWord() {
        return getStringInLanguage(keyword_en, keyword_zh);
    }

    /**
     * Returns whether the video has published or not
     */
    public boolean isPublished() {
        return booleanOfString(publish);
    }

    /**
     * Return the highlight sequence number
     */
    public int gethighlighSequence() {
        return highlight_sequence;
    }

    /**
     * Returns the ordering sequence of video
     */
    public int getOrderingSequence() {
        return ordering_sequence;
    }

    /**
     * Returns the label list of video
     */
    public List<String> getLabels() {
        // Labels are parsed again from the current-language keywords on every call.
        initLabels();
        return labels;
    }

    /**
     * Returns the project of video
     */
    public ProjectVO getProject() {
        return project;
    }

    /**
     * Return download state of current video
     * @see {@link IVideo#getDownloadState()}
     */
    @Override
    public int getDownloadState() {
        return download_state;
    }

    /**
     * Update current video's download state
     * @see {@link IVideo#setDownloadState(int)}
     */
    @Override
    public void setDownloadState(int download_state) {
        this.download_state = download_state;
    }

    /**
     * Splits the current-language keyword string on '#', so "a#b" gives [a, b]. String.split drops
     * trailing empty parts, and a string made only of '#' gives an empty array.
     */
    public void initLabels() {
        labels.clear();
        String keywordStr = getKeyWord();
        String[] keywords = null;
        if (keywordStr != null) {
            keywords = keywordStr.split("#");
        }
        if (keywords == null || keywords.length <= 0) {
            return;
        }
        int size = keywords.length;
        for (int i = 0; i < size; i++) {
            labels.add(keywords[i]);
        }
    }

    /**
     * Initiate current video object with a Cursor object which contains the information of current video
     */
    public void initWithCursor(Cursor cursor) {
        // Reads only the cursor's current row and never moves it. Order matters: keywords are
        // trimmed before initLabels, project_code before the project lookup, and the video links
        // before the download state.
        code = cursor.getString(getColumnIndex(cursor, "code"));
        project_code = cursor.getString(getColumnIndex(cursor, "project_code"));
        category_code = cursor.getString(getColumnIndex(cursor, "category_code"));
        name_en = cursor.getString(getColumnIndex(cursor, "name_en"));
        name_zh = cursor.getString(getColumnIndex(cursor, "name_zh"));
        description_en = cursor.getString(getColumnIndex(cursor, "description_en"));
        description_zh = cursor.getString(getColumnIndex(cursor, "description_zh"));
        keyword_en = cursor.getString(getColumnIndex(cursor, "keyword_en"));
        keyword_zh = cursor.getString(getColumnIndex(cursor, "keyword_zh"));
        duration_en = cursor.getString(getColumnIndex(cursor, "duration_en"));
        duration_zh = cursor.getString(getColumnIndex(cursor, "duration_zh"));
        // Web links come from the link_* columns, video file links from the link_android_*
        // columns.
        web_link_en = cursor.getString(getColumnIndex(cursor, "link_en"));
        web_link_zh = cursor.getString(getColumnIndex(cursor, "link_zh"));
        publish = cursor.getString(getColumnIndex(cursor, "publish"));
        highlight_sequence = cursor.getInt(getColumnIndex(cursor, "highlight_sequence"));
        ordering_sequence = cursor.getInt(getColumnIndex(cursor, "ordering_sequence"));

        // Strip the enclosing delimiter characters of the keyword strings.
        if (keyword_en != null) {
            // Drops the first and last character, so "abcd" becomes "bc". A value shorter than two
            // characters holds no keyword.
            keyword_en = keyword_en.length() < 2 ? null : keyword_en.substring(1, keyword_en.length() - 1);
        }
        if (keyword_zh != null) {
            keyword_zh = keyword_zh.length() < 2 ? null : keyword_zh.substring(1, keyword_zh.length() - 1);
        }

        // Must follow the project_code read above.
        project = mApplication.getDBReader().getProjectByCode(project_code);
        video_link_phone_en = cursor.getString(getColumnIndex(cursor, "link_android_low_en"));
        video_link_phone_zh = cursor.getString(getColumnIndex(cursor, "link_android_low_zh"));
        video_link_pad_en = cursor.getString(getColumnIndex(cursor, "link_android_high_en"));
        video_link_pad_zh = cursor.getString(getColumnIndex(cursor, "link_android_high_zh"));
        size_phone_en = cursor.getString(getColumnIndex(cursor, "size_android_low_en"));
        size_phone_zh = cursor.getString(getColumnIndex(cursor, "size_android_low_zh"));
        size_pad_en = cursor.getString(getColumnIndex(cursor, "size_android_high_en"));
        size_pad_zh = cursor.getString(getColumnIndex(cursor, "size_android_high_zh"));
        image3_pad = cursor.getString(getColumnIndex(cursor, "image3_android_high"));
        image2_pad = cursor.getString(getColumnIndex(cursor, "image2_android_high"));
        image1_pad = cursor.getString(getColumnIndex(cursor, "image1_android_high"));
        image3_phone = cursor.getString(getColumnIndex(cursor, "image3_android_low"));
        image2_phone = cursor.getString(getColumnIndex(cursor, "image2_android_low"));
        image1_phone = cursor.getString(getColumnIndex(cursor, "image1_android_low"));
        // Must run after the keyword trimming above, or labels keep the enclosing characters.
        initLabels();

        // Specify the download state.
        String deviceType;
        // Folder and MD5 file name must match VideoManager's layout under
        // PATH_LOCAL_VIDEO_LIBRARY, or downloaded files are not found.
        if(mApplication.isPad()){
            deviceType = "pad";
        } else {
            deviceType = "phone";
        }

        String fileName = getVideoLink();
        // With no link for this device and language, download_state keeps its current value.
        if(fileName != null) {
            fileName = CommonUtil.getMD5(fileName.getBytes());
            String path = Constants.PATH_LOCAL_VIDEO_LIBRARY + deviceType;
            File file = new File(path, fileName);
            // Only 0 or 3 is set here. Waiting and running states are tracked by VideoManager.
            download_state = file.exists() ? 3 : 0;
            if (download_state == 3) {
                // VideoManager.init must have run before any video is loaded, since getInstance
                // returns null until then.
                VideoManager.getInstance().putInDownloadedList(this);
            }
        }
    }
}
