package com.prisarix.mdlmobile.generic.file;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.prisarix.mdlmobile.R;
import com.prisarix.mdlmobile.application.MdlMobile;
import com.prisarix.mdlmobile.data.model.entity.TagAssignment;
import com.prisarix.mdlmobile.generic.file.exceptions.MdlExternalStorageNotWritableException;
import com.prisarix.mdlmobile.generic.file.exceptions.MdlFileException;
import com.newrelic.agent.android.NewRelic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * The queue file lives in a folder under the public DCIM directory. Folder and file names come
 * from string resources read when the class loads.
 */
public class QueueFile extends MdlFile {

  private static final String TAG = "QueueFile";
  private static String qDirName = MdlMobile.getContext().getString(R.string.path_queue_dir_name);
  private static String qFileName = MdlMobile.getContext().getString(R.string.path_queue_file_name);
  protected Context context = null;

  /**
   * Creates the queue file in the given directory if it does not exist yet
   *
   * @param dir
   */
  private QueueFile(File dir) {
    super(dir, qFileName);

    // A creation failure is only recorded and logged, not thrown. The caller still gets a
    // QueueFile whose file may not exist.
    try {
      if (!exists() && !createNewFile()) {
        throw new MdlFileException("Unable to create Queue file!");
      }
    } catch (Exception e) {
      NewRelic.recordHandledException(e);
      Log.e(TAG, "->Constructor error " + e.getLocalizedMessage(), e);
    }
  }

  /**
   * Gets the Queue File, This will attempt to automatically create it if it does not exist
   * @param context
   * @return
   * @throws MdlFileException
   */
  public static QueueFile resolveQueueFile(Context context) throws MdlFileException {

    // Writable media and the runtime permission are both required. Either failure throws the same
    // exception, so callers cannot tell which one happened.
    int hasWriteExternalStoragePermissions = ContextCompat
            .checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    if (!QueueFile.isExternalStorageWritable()) {
      throw new MdlExternalStorageNotWritableException();
    }

    if (hasWriteExternalStoragePermissions != PackageManager.PERMISSION_GRANTED) {
      throw new MdlExternalStorageNotWritableException();
    }

    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), qDirName);
    // An existing directory is reused. mkdirs also creates any missing parents.
    if (!dir.exists() && !dir.mkdirs()) {
      throw new MdlFileException("Unable to create " + dir.getAbsolutePath());
    }

    return new QueueFile(dir);
  }

  /**
   * Writes the current MdlMobile queue to the file
   * @param queue
   */
  public void writeQueue(ArrayList<TagAssignment> queue) throws MdlFileException {

    try {
      // Append is false, so every write replaces the whole file content.
      PrintStream printer = new PrintStream(new FileOutputStream(this, false/*append*/));

      for (TagAssignment tag : queue) {
        // One line per tag: rfid,vin,date. ScanDateTimeUtc is read as seconds, and 1000L keeps the
        // millisecond product in long. Date.toString uses the default time zone.
        printer.println(tag.RfidTag + "," + tag.Vin + "," + (new Date(tag.ScanDateTimeUtc * 1000L)).toString());
      }

      printer.close();
      if (printer.checkError()) throw new IOException("Unable to write queue file");
    }
    catch (Exception e){
      // Any failure is rethrown as MdlFileException with the original cause.
      throw new MdlFileException("Unhandled Exception while writing to queue file", e);
    }
  }

  /**
   * take a string and write it to the queue file
   * @param queue  The serialized queue to write
   * @return true for all non-exceptions
   * @throws MdlFileException
   */
  public boolean writeQueue(String queue) throws MdlFileException {

    try {
      PrintStream printer = new PrintStream(new FileOutputStream(this, false /*append*/));
      printer.print(queue);
      printer.close();
      if (printer.checkError()) throw new IOException("Unable to write queue file");
      return true;
    }
    catch (Exception e) {
      throw new MdlFileException("Unhandled Exception while writing to queue file", e);
    }
  }
}
