/*
 * Installs itself as the default uncaught-exception handler and keeps the previous one. At init it
 * also deletes stored CrashRecord rows whose version name differs from the current build. On a
 * non-null throwable it writes the trace and its causes into one string, stores that string once
 * per distinct text when mAutoSend is set, and finishes the tracked activities through
 * CrashApplication. It then starts CrashActivity with the text and kills the process. init must
 * run after LitePal.initialize, and before any crash, because uncaughtException uses
 * mCrashApplication.
 */
package com.valnera.crash;

import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.valnera.app.dsp.BuildConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.litepal.LitePal;

/**
 * Process-wide handler for uncaught exceptions. It turns the trace into text, may store it, opens
 * the crash screen in a new task and then kills the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    // 是否开启远程发送Crash日志
    private boolean mAutoSend = false;
    // 获取默认的处理异常的handler
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    // CrashHandler实例
    private static CrashHandler INSTANCE = new CrashHandler();
    // 用来格式化时间，将时间变为yyyy-MM-dd-HH-mm-ss的格式
    private DateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss"); // 格式化时间
    /**
     * Supplies the context for starting CrashActivity and holds the activity list that is cleared
     * before it.
     */
    private CrashApplication mCrashApplication;

    // 保证只有一个CrashHandler实例
    private CrashHandler() {
    }

    // 获取CrashHandler实例，单例模式
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     *
     */
    public void init(CrashApplication crashApplication) {
        // Captured before the replacement below so uncaughtException can still hand off to the
        // previous handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        mCrashApplication = crashApplication;

        // Pruning runs on each start: rows from other builds are deleted from the database and
        // from the in-memory list. With mAutoSend true, rows of the current build with send == 0
        // are sent and marked 1 so later starts skip them. With mAutoSend false, its initial
        // value, only pruning happens.
        List<CrashRecord> records = LitePal.findAll(CrashRecord.class);
        if (records != null) {
            for (Iterator<CrashRecord> iterator = records.iterator(); iterator.hasNext(); ) {
                CrashRecord record = iterator.next();
                if (!record.version_name.equals(BuildConfig.VERSION_NAME)) {
                    record.delete();
                    iterator.remove();
                } else {
                    if (mAutoSend) {
                        if (record.send == 0) {
                            sendCrash(record);
                            record.send = 1;
                            record.save();
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理未捕获的异常，只要线程的`uncaughtException`方法抛出了未捕获的`Throwable`, 那么 Java 虚拟机会调用线程的`uncaughtException`
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Delegates only when the throwable is null and a previous handler exists; every other
        // case goes to the branch below.
        if (ex == null && mDefaultHandler != null) {
            // 如果用户没有处理异常，让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                StringWriter info = new StringWriter();
                PrintWriter printWriter = new PrintWriter(info);
                // Writes the top trace first, then the trace of each cause again by walking
                // getCause until null, all into the same buffer.
                ex.printStackTrace(printWriter);

                Throwable cause = ex.getCause();
                while (cause != null) {
                    cause.printStackTrace(printWriter);
                    cause = cause.getCause();
                }

                // Closing flushes the PrintWriter so toString sees the whole text.
                printWriter.close();

                String crach = info.toString();

                // Deduplicates by the full trace text, so a crash identical to a stored one adds
                // no new row. Rows are saved only when mAutoSend is true.
                if (mAutoSend && LitePal.where("crash =?", crach).findFirst(CrashRecord.class) == null) {
                    new CrashRecord(mFormatter.format(new Date()), BuildConfig.VERSION_NAME, crach).save();
                }

                // 跳转到崩溃页面显示异常信息
                Intent intent = new Intent(mCrashApplication.getApplicationContext(), CrashActivity.class);
                // 启动新的task，这是必须设置的
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("AUTO_SEND", mAutoSend);
                intent.putExtra("CRASH", crach);
                // Finishes the tracked activities and empties the list before the crash screen
                // starts.
                mCrashApplication.clearAllActivity();
                mCrashApplication.getApplicationContext().startActivity(intent);
            } catch (Exception e) {
                // Any failure while building or showing the report is only printed; the process is
                // killed either way.
                e.printStackTrace();
            }
            // The crashed thread may be the main one, whose looper is dead now; the system starts
            // the crash screen in a new process.
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Sends on a new thread because init, which calls this, runs from Application.onCreate on the
     * main thread, where Android disallows network I/O. Returns at once, and any failure is only
     * printed.
     */
    private void sendCrash(final CrashRecord crashRecord) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The subject joins the package name, the record time and a fixed suffix with
                    // dashes. The body is one line of build and device details followed by the
                    // stored trace.
                    final String subject = mCrashApplication.getPackageName() + "-" + crashRecord.time + "-Google";
                    final MailSender sender = new MailSender("smtp.163.com", "25");
                    sender.setMessage("crash.sender@mail.example", subject, new StringBuffer().
                            append("versionName=" + BuildConfig.VERSION_NAME).
                            append(" versionSDK=" + Build.VERSION.SDK_INT).
                            append(" MANUFACTURER=" + Build.MANUFACTURER).
                            append(" MODEL=" + Build.MODEL).
                            append(" CPU_ABI=" + Build.CPU_ABI).append("\n").toString() + crashRecord.crash);
                    sender.setRecipients(new String[]{"crash.recipient@mail.example"});
                    sender.sendEmail("crash.sender@mail.example", "YOUR_MAIL_PASSWORD");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
