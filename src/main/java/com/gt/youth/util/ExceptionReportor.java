/*
 * Writes the stack frames of an uncaught exception to a timestamped text file in the crash-log
 * directory, then asks the user whether to upload it. Choosing Send starts two threads at once:
 * one uploads the file, the other watches a shared volatile success flag. Cancel ends the process.
 * When the watcher finishes, it posts back through the Handler to dismiss the progress dialog and
 * then either exits the process on success or shows the dialog again so the user can retry.
 */
package com.gt.youth.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;
import com.gt.common.util.Log;
import com.gt.youth.Constants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExceptionReportor implements Thread.UncaughtExceptionHandler {

    private final String TAG = "ExceptionReportor";

    private Context mContext;
    private File mLogFile;
    /**
     * Written only by the upload thread and read by the watcher and by the runnable it posts, so
     * it is volatile so each thread sees the write. It is never reset, so once it is true it stays
     * true.
     */
    private volatile boolean mReportSuccess;

    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that constructs this
     * object, and the result runnable runs there.
     */
    private final Handler mHandler = new Handler();

    public ExceptionReportor(Context context) {
        this.mContext = context;
        mReportSuccess = false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d(TAG, "uncaughtException");
        File dir = new File(Constants.PATH_CRASH_LOG);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // HH is the 24-hour clock, so a crash at 15:07:09 gives a name ending in 150709.log.txt.
        SimpleDateFormat dbf = new SimpleDateFormat("yyyyMMddHHmmss");
        // If the directory could not be made, the FileWriter throws an IOException, which is only
        // printed, and mLogFile then names a file that does not exist.
        mLogFile = new File(dir, dbf.format(new Date(System.currentTimeMillis()))
                + ".log.txt");

        FileWriter fWriter = null;
        BufferedWriter buffWriter = null;
        try {
            fWriter = new FileWriter(mLogFile);
            buffWriter = new BufferedWriter(fWriter);
            // Only the frames are written, one toString per line; the exception's message and
            // cause are not.
            StackTraceElement[] element = ex.getStackTrace();
            for (int i = 0; i < element.length; i++) {
                buffWriter.write(element[i].toString());
                buffWriter.newLine();
            }
            buffWriter.flush();
            Log.d(TAG, "Create log file success.");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeIOStream(buffWriter);
            IOUtil.closeIOStream(fWriter);
        }

        // The dialog is shown even if the file could not be written; in that case sendReport skips
        // the upload and the wait times out.
        showAlertDialog();
    }

    private AlertDialog mAlertDialog;
    private DialogInterface.OnClickListener mDialogHandler = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any button other than positive, here Cancel, ends the process; killProcess is
            // reached only if System.exit returns.
            if (which == AlertDialog.BUTTON_POSITIVE) {
                showProgressDialog();
                sendReport();
            } else {
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    };

    private void showAlertDialog() {
        mAlertDialog = new AlertDialog.Builder(mContext).setTitle(null)
                .setMessage("Catch an exception, please send the report to server.")
                .setNegativeButton("Cancel", mDialogHandler)
                .setPositiveButton("Send", mDialogHandler).create();

        mAlertDialog.show();
    }

    private ProgressDialog mProgressDialog;

    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage("Sending ...");
        mProgressDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Wait up to ten seconds for the upload to succeed.
                int TryTimes = 10;
                // The post-decrement tests the count at 10 down to 1, so there are at most ten
                // one-second sleeps. A success ends the wait at the next check, which can be up to
                // a second after the flag is set.
                while (!mReportSuccess && (TryTimes--) > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                final String s;
                if (mReportSuccess) {
                    s = "Report success.";
                } else {
                    s = "Report fail, please retry.";
                }
                // Dialogs and the toast are handled on the Handler's thread, not on this worker
                // thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                        if (!mReportSuccess) {
                            // On failure the same choice appears again, so pressing Send starts
                            // another upload and another wait.
                            showAlertDialog();
                        } else {
                            System.exit(0);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
            }
        }).start();
    }

    private void sendReport() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // mLogFile is set in uncaughtException, which must run first.
                if (mLogFile != null && mLogFile.exists() == true) {
                    Log.d(TAG, "On upload log file.");
                    String url = Constants.URL_CRASH_REPORT;
                    YouthHttpClient client = new YouthHttpClient(url, mContext);
                    client.addParam("file", mLogFile);
                    try {
                        String result = client.postUseingConnection();
                        // Only a body that reads exactly successful after trimming counts as
                        // success. Any other reply, a null result or a caught exception leaves the
                        // flag false, and the watcher reports failure once its wait ends.
                        if (result != null && result.trim().equals("successful")) {
                            mReportSuccess = true;
                            Log.d(TAG, "Upload success.");
                        }
                    } catch (ConnectionException e) {
                        e.printStackTrace();
                    } catch (InvalidNetworkException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

}
