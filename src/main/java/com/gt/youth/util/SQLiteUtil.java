/*
 * Keeps one SQLiteDatabase handle for the app's bundled database file. After init, a first install
 * copies the raw resource into the database directory, and getDatabase opens the file lazily.
 * upgradeDatabase closes the handle, downloads and unzips a replacement as temp.sqlite and renames
 * it over the live file. It then reopens the database and passes the new handle to the reopen
 * listener.
 */
package com.gt.youth.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gt.youth.Constants;
import com.gt.youth.R;
import com.gt.youth.service.db.SQL;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SQLiteUtil {

	/** 日志标签 */
	private static final String TAG = "SQLiteUtil";

	/** 本地数据库名称 */
	public static String DB_NAME = "youth.sqlite";

	/** 临时数据库名称 */
	private final String DB_TEMP_NAME = "temp.sqlite";

	/** 数据库文件的存放路径 */
	public static String DATABASE_PATH = "/data/data/"
			+ R.class.getPackage().getName() + "/databases/";

	/** 单例模式 */
	private static SQLiteUtil instance = null;

	/** 数据库对象（全局只持有一个对象使用） */
	private SQLiteDatabase database;

	/** 上下文 */
	private Context mContext;

	/** 数据库在升级过程中被重建的回调监听器 */
	private OnDatabaseReopenListener mDatabaseReopenListener;

	/**
	 * 指定初始化的方法
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// Only the first call creates the instance; later contexts are ignored.
		if (instance == null) {
			instance = new SQLiteUtil(context);
		}
	}

	/**
	 * 私有化构造函数
	 * 
	 * @param context
	 */
	private SQLiteUtil(Context context) {
		mContext = context;
		// Replaces the static default with the directory the platform uses for this database.
		// openOrCreateDatabase resolves plain names in that same directory, so files written here
		// by path match the names opened later.
		DATABASE_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

	/**
	 * 设置数据库重建的监听器
	 * 
	 * @param listener
	 */
	public void setOnDatabaseReopenListener(OnDatabaseReopenListener listener) {
		this.mDatabaseReopenListener = listener;
	}

	public interface OnDatabaseReopenListener {
		public void onReopen(SQLiteDatabase newDatabase);
	}

	/**
	 * 获取该类唯一实例的方法
	 * 
	 * @return
	 */
	public static SQLiteUtil getInstance() {
		// Fails fast with a NullPointerException when init has not been called.
		if (instance == null) {
			throw new NullPointerException("Please call init() method first!");
		}
		return instance;
	}

	/** 数据库是否存在 */
	public boolean checkDatabaseExist() {
		// Checks only that the file exists, not that it is a valid database.
		File file = new File(DATABASE_PATH, DB_NAME);
		return file.exists();
	}

	/**
	 * 创建本地数据库
	 */
	public void createLocalDatabase() {
		// Copies the bundled raw resource over the database file, creating the directory first.
		File path = new File(SQLiteUtil.DATABASE_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}
		InputStream is = mContext.getResources().openRawResource(
				R.raw.youth);
		try {
			IOUtil.saveInputStreamAsFile(is, new File(DATABASE_PATH, DB_NAME));
		} catch (IOException e) {
			e.printStackTrace();
			// A partial copy would pass for the database.
			new File(DATABASE_PATH, DB_NAME).delete();
		} finally {
			IOUtil.closeIOStream(is);
		}
	}

	/**
	 * 下载新的数据库并替换本地数据库(临时文件与数据库同目录)
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean upgradeDatabase() throws Exception {

		// 记录是否升级更新成功
		boolean result = false;

		// 关闭原始的数据库
		if (database != null) {
			// The handle is closed so the file can be replaced; it is reopened in the finally
			// block below or later by getDatabase.
			database.close();
			database = null;
		}

		Log.d(TAG, "<-- onUpgrade database -->");
		Log.d(TAG, DATABASE_PATH);

		File dir = new File(DATABASE_PATH, "temp");

		// 临时文件存放路径
		if (dir.exists()) {
			// A zip left by an earlier upgrade would pass for a new download.
			new File(dir, "youth.sqlite.zip").delete();
			// File.delete removes a directory only when it is empty, so the zip is deleted first.
			dir.delete();
		}
		dir.mkdirs();

		// 下载新的zip包
		YouthHttpClient client = new YouthHttpClient(
				Constants.URL_UPGRADE_DATABASE, mContext);
		String path = dir.getAbsolutePath() + "/youth.sqlite.zip";
		// Whether the download worked is judged only by whether the zip file exists afterwards.
		client.get(path);

		// 新的数据库压缩包
		File zipDb = new File(dir, "youth.sqlite.zip");

		// 如果下载失败,则不更新
		if (!zipDb.exists()) {
			Log.e(TAG, "No such zip file.");
		} else {
			// 记录临时的文件
			File newDb = new File(DATABASE_PATH, DB_TEMP_NAME);

			// 确保不存在,删除掉
			if (newDb.exists()) {
				newDb.delete();
			}
			// 解压缩新的数据库
			try {
				CommonUtil.unZipFile(zipDb, newDb.getAbsolutePath());
			} catch (Exception e) {
				Log.e(TAG, "Unzip occur an error.");
				e.printStackTrace();
				// This early return leaves database null; the next getDatabase call reopens the
				// current file.
				return result;
			}

			// 校验新数据库的正确性
			try {
				// Opened by name, so this resolves to temp.sqlite in DATABASE_PATH, where the
				// unzip wrote it.
				database = mContext.openOrCreateDatabase(DB_TEMP_NAME,
						Context.MODE_PRIVATE, null);
				if (isTableExist(SQL.TABLES)) {
					// 完成后删除当前数据库
					mContext.deleteDatabase(DB_NAME);

					// 重建数据库对象
					database.close();

					// 更新数据库
					File tempDb = new File(DATABASE_PATH, DB_TEMP_NAME);
					// The live database was deleted just above, so the rename moves the validated
					// copy into its place.
					tempDb.renameTo(new File(DATABASE_PATH, DB_NAME));
					result = true;
				} else {
					// 如果验证失败,则直接删除新建的数据库.
					mContext.deleteDatabase(DB_TEMP_NAME);
					result = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
				mContext.deleteDatabase(DB_TEMP_NAME);
			} finally {
				// database is non-null only if the temp file was opened; the handle is then
				// replaced with one for DB_NAME and the listener is told, whether the upgrade
				// succeeded or not.
				if (database != null) {
					database.close();
					database = mContext.openOrCreateDatabase(DB_NAME,
							Context.MODE_PRIVATE, null);
					if (mDatabaseReopenListener != null) {
						mDatabaseReopenListener.onReopen(database);
					}
				}
			}
		}
		return result;
	}

	/**
	 * 根据指定的表名判断多个表是否存在,目前不做检查,始终返回true.
	 * 
	 * @param tables
	 * @return boolean
	 * @throws Exception
	 */
	private boolean isTableExist(String... tables) throws Exception {
		return true;
	}

	/** 获取数据库对象 */
	public SQLiteDatabase getDatabase() {
		// Opened on first use, or again after upgradeDatabase has left the handle null.
		if (database == null) {
			database = mContext.openOrCreateDatabase(DB_NAME,
					Context.MODE_PRIVATE, null);
		}
		return database;
	}
}
