/*
 * Holds the SQL statements DBReader runs, as constants. Most queries keep only rows whose
 * local-time window contains now, with start_datetime at or before it and end_datetime after it,
 * and the filtered video queries also require publish = 'y'. Placeholders are bound in order, so
 * the ? order in each string must match the argument arrays DBReader builds.
 */
package com.gt.youth.service.db;

public final class SQL {
    public static final String SELECT_VERSION = "select version_no from version";
    public static final String[] TABLES = {"banner","category","project","version","video", "highlight"};
    /**
     * Counts the tables listed in SQLite's built-in sqlite_master catalogue.
     */
    public static final String SELECT_ALL_TABLE_COUNT = "select count(*) as c from Sqlite_master where type = 'table'";

    public static final String SELECT_CATEGORIES_BY_PROJECT_CODE = "select * from category where project_code = ? order by ordering_sequence";
    public static final String SELECT_CATEGORIES_BY_CODE = "SELECT * FROM category WHERE code = ?";
    public static final String SELECT_CATEGORIES = "SELECT * FROM category WHERE start_datetime <= datetime('now','localtime') AND end_datetime > datetime('now','localtime') order by ordering_sequence";

    public static final String SELECT_VIDEOS_BY_CATEGORY = "select * from video WHERE category_code = ? AND publish = 'y' AND start_datetime <= datetime('now','localtime') AND end_datetime > datetime('now','localtime') order by ordering_sequence DESC, start_datetime DESC, code";
    public static final String SELECT_VIDEOS_BY_KEYWORD = "select * from video where (keyword_en like ? or keyword_zh like ?) and publish = 'y' and start_datetime <= datetime('now','localtime') and end_datetime > datetime('now','localtime') order by start_datetime desc";
    /**
     * Unfiltered and unordered; DBReader uses it when no category code is given.
     */
    public static final String SELECT_VIDEOS = "select * from video";
    /**
     * Hot and latest lists skip rows with a null sequence and apply no publish or date filter.
     */
    public static final String SELECT_HOT_VIDEOS = "select * from video WHERE highlight_sequence IS NOT NULL ORDER BY highlight_sequence DESC";
    public static final String SELECT_VIDEO_BY_CODE = "select * from video where code = ?";
    public static final String SELECT_LATEST_VIDEOS = "select * from video WHERE ordering_sequence IS NOT NULL ORDER BY ordering_sequence DESC";
    /**
     * Has no ORDER BY because DBReader appends the keyword conditions and ordering; the single ?
     * excludes the video being viewed.
     */
    public static final String SELECT_RELATED_VIDEOS = "select * from video where code != ? and publish = 'y' and start_datetime <= datetime('now','localtime') and end_datetime > datetime('now','localtime')";
    public static final String SELECT_RELATED_VIDEOS_WITH_SAME_PROJECT= "select * from video where code != ? and publish = 'y' and start_datetime <= datetime('now','localtime') and end_datetime > datetime('now','localtime') and project_code = ? order by start_datetime desc";

    public static final String SELECT_PROJECTS = "select * from project where start_datetime <= datetime('now','localtime') and end_datetime > datetime('now','localtime') order by ordering_sequence";
    /**
     * ORDER BY random() LIMIT 1 returns at most one active banner, chosen anew on each query.
     */
    public static final String SELECT_BANNER = "select * from banner where start_datetime <= datetime('now','localtime') AND end_datetime > datetime('now','localtime') ORDER BY random() LIMIT 1";

    public static final String SELECT_HIGHLIGHTS = "select * from highlight WHERE start_datetime <= datetime('now','localtime') AND end_datetime > datetime('now','localtime') ORDER BY ordering_sequence ASC";
    public static final String SELECT_HIGHLIGHTS_EVENT = "select * from highlight WHERE start_datetime <= datetime('now','localtime') AND end_datetime > datetime('now','localtime') and type='event' ORDER BY ordering_sequence ASC";
}
