/*
 * Holds one category row from a cursor: English and Chinese names, a sort position and the code of
 * its owning project. The project object is not read with the row. getProject fetches it through
 * the application's database reader on first use and keeps it for later calls.
 */
package com.gt.youth.pojo.data;

import android.database.Cursor;

import com.gt.youth.YouthApplication;
import com.gt.youth.pojo.VO;

public class CategoryVO extends VO {

    private static final long serialVersionUID = -7001693590056451346L;

    private String code = "";
    private String project_code = "";
    private String name_en = "";
    private String name_zh = "";
    private int ordering_sequence;

    private ProjectVO project;

    public CategoryVO(YouthApplication mApplication) {
        super(mApplication);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProject_code() {
        return project_code;
    }

    public void setProject_code(String project_code) {
        this.project_code = project_code;
    }

    public String getName_en() {
        return name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getName_zh() {
        return name_zh;
    }

    public void setName_zh(String name_zh) {
        this.name_zh = name_zh;
    }

    public int getOrdering_sequence() {
        return ordering_sequence;
    }

    public void setOrdering_sequence(int ordering_sequence) {
        this.ordering_sequence = ordering_sequence;
    }

    /**
     * The cursor must be positioned on a row. The project_code read here is the key getProject
     * later looks up, so this must run before getProject.
     */
    public void initWithCursor(Cursor cursor) {
        code = cursor.getString(getColumnIndex(cursor, "code"));
        project_code = cursor.getString(getColumnIndex(cursor, "project_code"));
        name_en = cursor.getString(getColumnIndex(cursor, "name_en"));
        name_zh = cursor.getString(getColumnIndex(cursor, "name_zh"));
        ordering_sequence = cursor.getInt(getColumnIndex(cursor, "ordering_sequence"));
    }

    public ProjectVO getProject() {
        // Only a non-null result is kept. If no project matches project_code, every later call
        // queries the database again.
        if(project == null) {
            project = mApplication.getDBReader().getProjectByCode(project_code);
        }
        return project;
    }

    public String getName() {
        String retValue = getStringInLanguage(name_en, name_zh);
        // Callers always get a non-null name, because a null from the language lookup becomes an
        // empty string.
        if(retValue == null) retValue = "";
        return retValue;
    }

}
