/*
 * Reads the app's content from the SQLite database held by SQLiteUtil and turns each row into a
 * value object, which is built with the application and filled by its initWithCursor. Every query
 * goes through select, which logs the SQL and returns null instead of throwing. Because of that,
 * most readers return null when a query fails and a list, possibly empty, when it runs. Only
 * projects are cached, in mProjects: getProjectByCode and readProjects load them on first use, and
 * onReopen reloads them. The content version is kept in shared preferences, not in the database.
 */
package com.gt.youth.service.db;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gt.common.util.Log;
import com.gt.youth.YouthApplication;
import com.gt.youth.pojo.data.BannerVO;
import com.gt.youth.pojo.data.CategoryVO;
import com.gt.youth.pojo.data.HighlightVO;
import com.gt.youth.pojo.data.ProjectVO;
import com.gt.youth.pojo.data.VideoVO;
import com.gt.youth.util.CommonUtil;
import com.gt.youth.util.SQLiteUtil;

import java.util.ArrayList;
import java.util.List;

public final class DBReader implements SQLiteUtil.OnDatabaseReopenListener {
    private final String TAG = "DBReader";
    private YouthApplication mApplication;
    private SQLiteUtil mSqLiteUtil;
    /**
     * Cached project list; null means not loaded yet or the last load failed, and only
     * readProjectsFromDB assigns it.
     */
    private List<ProjectVO> mProjects;

    public DBReader(YouthApplication application){
        mApplication = application;
        mSqLiteUtil = SQLiteUtil.getInstance();
    }

    private Cursor select(String sql){
        return select(sql, null);
    }

    /**
     * Any exception from rawQuery is printed and swallowed, so a null cursor is the only sign of
     * failure. The caller owns the returned cursor and each reader here closes it after reading.
     */
    private Cursor select(String sql, String[] selectionArgs) {
        Log.d(TAG, "SQL: "+ sql);
        Cursor cr = null;
        try {
            cr = mSqLiteUtil.getDatabase().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cr;
    }

    public String readContentVersion(){
        SharedPreferences sp = mApplication.getDefaultSharePreferences();
        String version = sp.getString("VersionNumber", null);
        // On the first call no version is stored, so the built-in initial version is written back
        // with commit, which saves synchronously; later calls read the stored value.
        if(version == null){
            version = "20120912173728"; //初始版本號
            sp.edit().putString("VersionNumber", version).commit();
        }
        return version;
    }

    public List<VideoVO> readHotVideos() {
        Cursor cr = select(SQL.SELECT_HOT_VIDEOS);
        List<VideoVO> videos = readVideosByCursor(cr);
        return videos;
    }

    public List<VideoVO> readLatestVideos() {
        Cursor cr = select(SQL.SELECT_LATEST_VIDEOS);
        List<VideoVO> videos = readVideosByCursor(cr);
        return videos;
    }

    /**
     * Only the first matching row is used; null comes back when the query fails or no video has
     * this code.
     */
    public VideoVO readVideoByVideoCode(String videoCode){
        VideoVO video = null;
        Cursor cr = select(SQL.SELECT_VIDEO_BY_CODE, new String[]{videoCode});
        if(cr != null){
            if(cr.moveToNext()){
                video = new VideoVO(mApplication);
                try {
                    video.initWithCursor(cr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cr.close();
        }
        return video;
    }

    public List<VideoVO> readVideosByCategoryCode(String category_code) {
        Cursor cr = null;
        String sql = null;
        String[] args = null;
        // When CommonUtil.isNull accepts the code, every video is listed with no publish or date
        // filter; otherwise only the category's published, currently active videos.
        if(CommonUtil.isNull(category_code)){
            sql = SQL.SELECT_VIDEOS;
        }else{
            sql = SQL.SELECT_VIDEOS_BY_CATEGORY;
            args = new String []{category_code};
        }
        cr = select(sql, args);
        List<VideoVO> videos = readVideosByCursor(cr);
        return videos;
    }

    public List<VideoVO> readVideosByKeyword(String keyword) {
        // Wraps the keyword in % so LIKE matches it anywhere, e.g. "art" becomes "%art%"; the same
        // pattern is bound twice, for the English and the Chinese keyword column.
        if(keyword != null){
            StringBuffer sb = new StringBuffer();
            sb.append("%");
            sb.append(keyword);
            sb.append("%");
            keyword = sb.toString();
        }

        Cursor cr = select(SQL.SELECT_VIDEOS_BY_KEYWORD, new String[]{keyword, keyword});
        List<VideoVO> videos = readVideosByCursor(cr);
        return videos;
    }

    public List<VideoVO> readRelatedVideos(VideoVO video){
        List<VideoVO> videos = null;
        if(video != null) {

            List<String> keywords = video.getLabels();
            if(keywords != null && keywords.size() > 0){
                int size = keywords.size();
                // One slot for the current video's code, which fills the first ? in the base
                // query, then two per label. With labels ["a","b"] the array is [code, "%a%",
                // "%a%", "%b%", "%b%"], matching the placeholder order in the appended conditions.
                String[] selectionArgs = new String[size * 2 + 1];
                StringBuffer sql = new StringBuffer(SQL.SELECT_RELATED_VIDEOS);
                StringBuffer condition = new StringBuffer();
                int i = 0, j = 0;
                selectionArgs[j] = video.getCode();
                for(; i < size; i++) {
                    condition.append(" (keyword_en like ? or keyword_zh like ?) ");
                    if(i < size - 1){
                        condition.append(" or ");
                    }
                    j++;
                    selectionArgs[j] = "%" + keywords.get(i) + "%";
                    j++;
                    selectionArgs[j] =  "%" + keywords.get(i) +"%";
                }
                // The OR'd label conditions are bracketed so they join the base query's AND
                // filters as a single term; without the brackets an OR would split the WHERE
                // clause.
                sql.append(" and ("); sql.append(condition.toString()); sql.append(")");
                sql.append(" order by start_datetime desc");

                videos = readVideosByCursor(select(sql.toString(), selectionArgs));
            }

            // Runs both when the video has no labels and when the label search finds nothing or
            // fails, so either way videos from the same project are tried.
            if(videos == null || videos.size() == 0){//if can not find via labels, get videos within same project
                String sql = SQL.SELECT_RELATED_VIDEOS_WITH_SAME_PROJECT;
                String[] selectionArgs = new String[]{video.getCode(), video.getProject_code()};
                videos = readVideosByCursor(select(sql, selectionArgs));
            }
        }

        return videos;
    }

    /**
     * A row whose initWithCursor throws is still added, so the list length equals the cursor's row
     * count.
     */
    private List<VideoVO> readVideosByCursor(Cursor cr){
        List<VideoVO> videos = null;
        if(cr != null){
            videos = new ArrayList<VideoVO>(cr.getCount());
            while(cr.moveToNext()){
                VideoVO video = new VideoVO(mApplication);
                try {
                    video.initWithCursor(cr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                videos.add(video);
            }
            cr.close();
        }
        return videos;
    }

    public ProjectVO getProjectByCode(String projectCode){
        ProjectVO project = null;
        if(projectCode != null){
            projectCode = projectCode.trim();
            // Projects are loaded lazily on the first lookup and then served from memory until
            // readProjectsFromDB runs again. A failed load leaves mProjects null, so the next
            // lookup tries again.
            if(mProjects == null){
                // The returned list is ignored here; the call matters because readProjectsFromDB
                // sets mProjects.
                readProjects();
            }
            if(mProjects != null){
                for(ProjectVO p : mProjects){
                    // Both codes are trimmed before comparing, so surrounding spaces don't block a
                    // match; the loop stops at the first hit, which is the earliest in
                    // ordering_sequence.
                    if(projectCode.equals(p.getCode().trim())){
                        project = p;
                        break;
                    }
                }
            }
        }
        return project;
    }

    /**
     * Returns the cache when loaded, otherwise loads from the database; never returns null,
     * falling back to an empty list. A loaded cache is returned as the same object, so changes
     * made by a caller affect the cache.
     */
    public List<ProjectVO> readProjects() {
        List<ProjectVO> projects = mProjects;
        if(projects == null){
            projects = readProjectsFromDB();
        }
        if(projects == null){
            projects = new ArrayList<ProjectVO>(0);
        }
        return projects;
    }

    public List<ProjectVO> readProjectsFromDB() {
        // Clearing before dropping the reference also empties any list readProjects handed out
        // earlier, since it is the same object.
        if (mProjects != null){
            mProjects.clear();
            mProjects = null;
        }
        Cursor cr = select(SQL.SELECT_PROJECTS);
        List<ProjectVO> projects = null;
        if(cr != null){
            projects = new ArrayList<ProjectVO>(cr.getCount());
            while(cr.moveToNext()){
                ProjectVO project = new ProjectVO(mApplication);
                try {
                    project.initWithCursor(cr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                projects.add(project);
            }
            cr.close();
        }
        // Assigned even when the query failed, leaving mProjects null so the next lookup retries.
        mProjects = projects;
        return mProjects;
    }

    public List<HighlightVO> getHighlights() {
        List<HighlightVO> highlights = null;
        if(true){
            // Only highlights whose date window contains now, in ascending ordering_sequence.
            Cursor cr = select(SQL.SELECT_HIGHLIGHTS);
            if(cr != null){
                highlights = new ArrayList<HighlightVO>(cr.getCount());

                while(cr.moveToNext()){
                    HighlightVO highlight = new HighlightVO(mApplication);
                    try {
                        highlight.initWithCursor(cr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    highlights.add(highlight);
                }
                cr.close();
            }
        }
        return highlights;
    }

    public List<HighlightVO> getHighlightsEvent() {
        List<HighlightVO> highlights = null;
        // Same as getHighlights but limited to rows of type 'event'.
        Cursor cr = select(SQL.SELECT_HIGHLIGHTS_EVENT);
        if(cr != null){
            highlights = new ArrayList<HighlightVO>(cr.getCount());

            while(cr.moveToNext()){
                HighlightVO highlight = new HighlightVO(mApplication);
                try {
                    highlight.initWithCursor(cr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                highlights.add(highlight);
            }
            cr.close();
        }
        return highlights;
    }

    public CategoryVO readCategoryByCode(String categoryCode) {
        CategoryVO retCategory = null;
        // Returns the first matching category, or null for an empty code, a failed query or no
        // match.
        if(!CommonUtil.isNull(categoryCode)){
            Cursor cr = select(SQL.SELECT_CATEGORIES_BY_CODE, new String[]{categoryCode});
            List<CategoryVO> categories = readCategoriesByCursor(cr);
            if(categories != null && categories.size() > 0){
                retCategory = categories.get(0);
            }
        }
        return retCategory;
    }

    public List<CategoryVO> readCategoriesByProjectCode(String project_code) {
        String sql;
        String[] args = null;
        // Without a project code, all currently active categories are listed; with one, all of
        // that project's categories regardless of dates.
        if(CommonUtil.isNull(project_code)){
            sql = SQL.SELECT_CATEGORIES;
        }else{
            sql = SQL.SELECT_CATEGORIES_BY_PROJECT_CODE;
            args = new String[]{project_code};
        }

        Cursor cr = select(sql,args);
        List<CategoryVO> categories = readCategoriesByCursor(cr);
        return categories;
    }

    private List<CategoryVO> readCategoriesByCursor(Cursor cr){
        List<CategoryVO> categories = null;
        if(cr != null){
            categories = new ArrayList<CategoryVO>(cr.getCount());
            while(cr.moveToNext()){
                CategoryVO category = new CategoryVO(mApplication);
                try {
                    category.initWithCursor(cr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                categories.add(category);
            }
            cr.close();
        }
        return categories;
    }

    public BannerVO readBanner(){
        BannerVO vo = null;
        // The query picks one active banner at random, so repeated calls can return different
        // banners.
        Cursor cr = select(SQL.SELECT_BANNER);
        if(cr != null){
            if(cr.moveToNext()){
                vo = new BannerVO(mApplication);
                try {
                    vo.initWithCursor(cr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cr.close();
        }
        return vo;
    }

    @Override
    public void onReopen(SQLiteDatabase database) {
        // Called with the reopened database; only the project cache is refreshed, since other
        // readers query on every call.
        readProjectsFromDB(); //reopen database, refresh project data into memory
    }
}
