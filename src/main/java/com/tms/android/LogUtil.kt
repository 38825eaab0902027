package com.tms.android

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast

import ch.qos.logback.classic.Level
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.android.LogcatAppender
import ch.qos.logback.classic.encoder.PatternLayoutEncoder
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy
import ch.qos.logback.core.util.FileSize

import com.tms.android.lib.FileUtil
import com.tms.android.lib.PermissionsUtil
import com.tms.android.lib.Util

import java.io.File
import java.io.FileReader
import java.util.ArrayList

import kotlin.jvm.JvmStatic

import org.slf4j.LoggerFactory

/**
 * A class to assist with the logging capabilities of the LME client.
 * This log util class handles a few different aspects of client logging; this includes logback
 * initialization and mechanics, as well logcat acquisition.
 * It can export the client log by e-mail or return it as a raw String.
 */
@Suppress("SdCardPath")
object LogUtil {

    private const val LOGBACK_FILE_NAME = "logback"
    private const val LOGBACK_MAX_SIZE = "512kb"
    private const val LOGCAT_FILE_NAME = "logcat"
    private const val LOG_EXTENSION = ".log"
    private const val LOG_LINES = "5000"

    private var isKyoceraTorque = false
    private var mLogText: String? = null

    /**
     * In addition to the logcat output with LME-specific properties included, this Logback initialization method
     * also handles the logic for the local copy of the standard log file called "logback.log" to be saved within
     * the app's external documents folder, which will roll over at 512 kilobytes.
     * @param context
     */
    @JvmStatic
    fun initLogback(context: Context?) {
        val lc = LoggerFactory.getILoggerFactory() as LoggerContext
        // Stopping the context resets it and detaches earlier appenders, so calling this again
        // does not duplicate every log line.
        lc.stop()

        val encoder = PatternLayoutEncoder()
        encoder.context = lc
        // Only the file pattern below adds a %d timestamp.
        encoder.pattern =  "[%thread] %level/" + Util.getTag() + " - %msg%n"
        encoder.start()

        val logcatAppender = LogcatAppender()
        logcatAppender.context = lc
        logcatAppender.encoder = encoder
        logcatAppender.start()

        // ## Logback to app-specific external storage
        val dir = context?.getExternalFilesDir(FileUtil.DIR_DOCUMENTS)
        // A null context throws here. With an app name of "My App", this ends in
        // "/MyApp/logs/logback.log".
        val logDirPath = dir?.absolutePath + getLogLocation(context!!) + LOGBACK_FILE_NAME + LOG_EXTENSION

        val rollingFileAppender = RollingFileAppender<ILoggingEvent>()
        rollingFileAppender.context = lc
        rollingFileAppender.file = logDirPath
        rollingFileAppender.isAppend = true
        val rollingPolicy = FixedWindowRollingPolicy()
        // With minIndex and maxIndex both 1, rollover keeps a single archive, logback.1.log, and
        // overwrites it each time, so disk use stays near two files.
        rollingPolicy.fileNamePattern = dir?.absolutePath + getLogLocation(context) + LOGBACK_FILE_NAME + ".%i" + LOG_EXTENSION
        rollingPolicy.minIndex = 1
        rollingPolicy.maxIndex = 1
        rollingPolicy.setContext(lc)
        // The policy renames the parent appender's active file on rollover.
        rollingPolicy.setParent(rollingFileAppender)
        rollingPolicy.start()

        val triggeringPolicy = SizeBasedTriggeringPolicy<ILoggingEvent>()
        // "512kb" is read in units of 1024, so rollover triggers past 524288 bytes.
        triggeringPolicy.maxFileSize = FileSize.valueOf(LOGBACK_MAX_SIZE)
        triggeringPolicy.start()

        val fileEncoder = PatternLayoutEncoder()
        fileEncoder.context = lc
        fileEncoder.pattern = "%d [%thread] %level %logger - %msg%n"
        fileEncoder.start()

        rollingFileAppender.encoder = fileEncoder
        rollingFileAppender.rollingPolicy = rollingPolicy
        rollingFileAppender.triggeringPolicy = triggeringPolicy
        // Start only after the encoder and both policies are attached, because the appender checks
        // them when it starts.
        rollingFileAppender.start()

        val rootLogger = LoggerFactory.getLogger("ROOT") as ch.qos.logback.classic.Logger
        rootLogger.addAppender(logcatAppender)
        rootLogger.addAppender(rollingFileAppender)
        // Logback's Level.toLevel falls back to DEBUG when the resource string is not a known
        // level name.
        rootLogger.level = Level.toLevel(context.resources.getString(R.string.LOGBACK_LOGGING_LEVEL))
    }

    /**
     * Opens an e-mail chooser with the logcat and logback log files of the LME application data attached
     */
    fun createAndSendLogEmail(context: Context?) {

        // Without a context there is nothing to attach or launch, so this returns silently.
        if(context == null) {
            return
        }

        val permissionsUtil = PermissionsUtil(context)
        // Without storage permission the user gets an error dialog and nothing is sent.
        if (!permissionsUtil.checkStoragePermissionQuietly()) {
            Util.showDialogError(context, "Emailing the App Log requires Storage permissions.\n\nPlease go to the Settings app > Fleet Tracker > Permissions, enabling Storage to continue.")
            return
        }

        // Fetch/populate the logcat file - this method will store contents of the file with String variable
        val logcatFile = populateLogcatFile(context)

        val dir = context.getExternalFilesDir(FileUtil.DIR_DOCUMENTS)

        val logbackFile = File(dir?.absolutePath + getLogLocation(context) + LOGBACK_FILE_NAME + LOG_EXTENSION)
        // This is the archive produced by the rolling policy, with %i set to 1.
        val logbackArchiveFile = File(dir?.absolutePath + getLogLocation(context) + LOGBACK_FILE_NAME + ".1" + LOG_EXTENSION)

        val emailIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
        emailIntent.type = "application/octet-stream"
        // Assigning flags replaces any others. This one lets the receiving app read the attached
        // content URIs.
        emailIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(""))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.resources.getString(R.string.app_name) + " Android Log")
        // Put the user and environment info in the text body
        emailIntent.putExtra(Intent.EXTRA_TEXT, Util.getRuntimeUserInfo(context) + Util.getRuntimeEnvironmentInfo(context))

        // Create array list of URI specifications
        val uris = ArrayList<Uri?>()

        // Attach the temporary logcat file if it was created
        if(logcatFile != null && logcatFile.exists()) {
            uris.add(Util.UriFromFile(context, logcatFile))
        }

        if (logbackFile.exists()) {
            uris.add(Util.UriFromFile(context, logbackFile))
        }

        if (logbackArchiveFile.exists()) {
            uris.add(Util.UriFromFile(context, logbackArchiveFile))
        }

        // Add to the outbound e-mail
        if(uris.size > 0) {
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }

        // Start the e-mail client
        try {
            // ActivityNotFoundException must be caught before the general Exception, since it is a
            // subclass.
            context.startActivity(Intent.createChooser(emailIntent, "Send email..."))
        } catch (anfe: ActivityNotFoundException) {
            Log.e(Util.getTag(), "No email client installed for emailing log", anfe)
            Toast.makeText(context, "No email client installed.", Toast.LENGTH_SHORT).show()
        } catch (ex: Exception) {
            Log.e(Util.getTag(), "Unable to start email client", ex)
            Util.showDialogError(context,"Unable to start email client. Message: ${ex.message ?: "null"}") // show dialog
        }
    }

    /**
     * Populates the logcat file provided a [Context] via Runtime and Process scraping
     * @param context : the Context that is used to parse log information from
     */
    private fun populateLogcatFile(context: Context): File? {
        // Kyocera Torque workaround
        if (Build.MANUFACTURER.equals("kyocera", ignoreCase = true)
            && Build.MODEL.equals("E6715", ignoreCase = true)) {
            // Once set, the flag stays true for the life of the process.
            Log.e(Util.getTag(), "Kyocera Torque E6715 detected! Initiating workaround for app log emailing.")
            isKyoceraTorque = true
        }

        var logcatFile: File? = null

        try {
            val dir = context.getExternalFilesDir(FileUtil.DIR_DOCUMENTS)
            logcatFile = File(dir?.absolutePath + File.separator + FileUtil.FILE_LME_TMP_LOG)

            // -t dumps the last 5000 lines and exits, so waitFor returns. -s keeps only the
            // LoadMaster and AndroidRuntime tags, and -f writes to the file. This model's command
            // leaves out "-b all".
            val command: String = if(isKyoceraTorque) {
                "/system/bin/logcat -s -t ${LOG_LINES} -f ${logcatFile.absolutePath} LoadMaster AndroidRuntime"
            } else {
                "/system/bin/logcat -b all -s -t $LOG_LINES -f ${logcatFile.absolutePath} LoadMaster AndroidRuntime"
            }

            val proc = Runtime.getRuntime().exec(command)
            // logcat must finish writing before the file is read.
            proc.waitFor()
            proc.destroy()

            // Update member field to store current log content in a String
            mLogText = readFile(logcatFile, context)

            // If by some chance the file formulation fails, do not delete on exit
            logcatFile.deleteOnExit()
        } catch (e: Exception) {
            Log.e(Util.getTag(context.applicationContext), "populateLogcatFile: Unable to acquire logcat content", e)
        }

        // The file is returned even if logcat failed. It is null only when the path itself could
        // not be built, so callers check exists().
        return logcatFile
    }

    private fun readFile(file: File, context: Context): String {
        val text = StringBuilder()
        try {
            // Lines are rejoined with CRLF, and useLines closes the reader.
            FileReader(file).buffered().useLines { lines -> lines.forEach { text.append(it).append("\r\n") } }
            if(text.isNotEmpty()) {
                return text.toString()
            }
        } catch (e: Exception) {
            Log.e(Util.getTag(context.applicationContext), e.message, e)
        }

        // An empty file and a read failure both give "".
        return "" // Absolute failsafes hit if function invoked before file is formulated
    }

    /**
     * Prepares a formatted log file (plain text) and returns the log String(s) of this [Context]
     */
    fun getLogAsString(context: Context): String {
        val logcatFile = populateLogcatFile(context)
        // This reads the file a second time, after populateLogcatFile has already stored the text
        // in mLogText.
        return logcatFile?.let { readFile(it, context) } ?: ""
    }

    /**
     * Clears the base/default [Context]-based log
     * @param context : the Context to clear logs from
     */
    fun clearLogcat(context: Context) {
        try {
            // Only the main buffer is cleared, and other buffers are left alone.
            val flush = "/system/bin/logcat -c -b main LoadMaster"
            val proc = Runtime.getRuntime().exec(flush)
            proc.waitFor()
            proc.destroy()
        } catch (e: Exception) {
            Log.e(Util.getTag(context.applicationContext), e.message, e)
        }

        // Logged after the clear, so the main buffer holds this line even when the clear failed.
        Log.i(Util.getTag(context), "Cleared '" + "main" + "' app log.")
    }

    /**
     * Obtain the directory path in which the client's log is created/stored within all external locations
     * @param context : Context used to read the application's name
     * @return the directory path in which the client's log is created/stored
     */
    fun getLogLocation(context: Context) = File.separator + context.resources.getString(R.string.app_name).replace(" ", "") +
            File.separator + "logs" + File.separator

}
