/*
 * Writes text files and packs a file or a directory tree into a zip archive. writeToFile writes
 * UTF-8 text, either overwriting the file or appending a line. The two public zip methods open the
 * archive and then do one of two things. A single file is copied as one entry named after its last
 * path component. A directory is handed to a recursive helper that adds each file under a path
 * relative to the directory's parent. zipTarAndTxtFilesAtPath and its helper keep only files whose
 * extension, as getFileExt reads it, is tar, txt or 0 to 4, while zipAllFilesAtPath takes
 * everything. Errors are reported through the boolean result.
 */
package garradex.buslogic.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();
    /**
     * Opens the file in append or overwrite mode. In append mode each call adds data plus CRLF;
     * overwrite mode writes data with no line ending. Returns false if opening, writing or
     * flushing fails; a failure on close is only logged, and the result stays true.
     */
    public static boolean writeToFile(String absoluteFilePath , String data , boolean append)
    {
        Writer writer = null;
        boolean succResult = true;

        try {

            writer =
                    new BufferedWriter(
                            new OutputStreamWriter(
                                    new FileOutputStream(absoluteFilePath, append), Charset.forName("UTF-8")));
            if (append) {
                writer.append(data).append("\r\n");
            } else {
                writer.write(data);
            }

            writer.flush();
        }
        catch (IOException ex) {
            // Report
            LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: " , ex);
            succResult = false;
        }
        finally {
            if (writer != null) {
                try {writer.close(); } catch (IOException ex) {
                    // Report
                    LogManager.getInstance().log(LogLevel.ERROR, TAG, "An error occurred: " , ex);
                }
            }
        }
        return succResult;
    }


  public static boolean zipTarAndTxtFilesAtPath (String sourcePath , String finalZipPath)
    {

        File dataFileSource = new File(sourcePath);
        boolean isSuccess = true;
        ZipOutputStream out = null;

        try {


            // The archive file is created or truncated here, before the source is examined.
            FileOutputStream dest = new FileOutputStream(finalZipPath);

            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));


            if (dataFileSource.isDirectory())
            {
                // Passing the parent's path length makes entry names start with the directory's
                // own name. If getParent() returns null, as it does for a bare relative name, the
                // call throws and the method reports failure.
                zipTarAndTxtInSubFolder (out , dataFileSource , dataFileSource.getParent().length());
            }
            else {

               String ext =  FileUtils.getFileExt(dataFileSource.getName());
                // Extensions are compared case-sensitively, so "TXT" is skipped; a non-matching
                // single file leaves the archive with no entries.
                if (ext.equals("tar") ||ext.equals("txt") ||  ext.equals("0") || ext.equals("1")|| ext.equals("2")|| ext.equals("3")|| ext.equals("4") )
                {
                    byte biteArray[] = new byte[2048];

                    FileInputStream fis = new FileInputStream(sourcePath);

                    BufferedInputStream bufFileInput = new BufferedInputStream(fis, 2048);

                    ZipEntry zipObj = new ZipEntry(FileUtils.getLastPathComponent(sourcePath));
                    out.putNextEntry(zipObj);

                    int size;
                    while ((size = bufFileInput.read(biteArray, 0, 2048)) != -1) {
                        out.write(biteArray, 0, size);

                    }
                    bufFileInput.close();
                }
            }


            // Closing the zip stream finishes the last entry and writes the central directory; the
            // finally block closes it again, which matters only when an exception skipped this
            // line.
            out.close();

        } catch (Exception e) {
            // Any exception turns into false, including a NullPointerException from a missing
            // parent or an unreadable directory.
            isSuccess = false;
            e.printStackTrace();
        } finally {
            if (out != null) {
                try { out.close(); } catch (IOException ex) { ex.printStackTrace(); }
            }
        }

        return isSuccess;

    }



    public static boolean zipAllFilesAtPath (String sourcePath , String finalZipPath)
    {
        File dataFileSource = new File(sourcePath);
        boolean isSuccess = true;
        ZipOutputStream out = null;

        try {


            FileOutputStream dest = new FileOutputStream(finalZipPath);

            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));


            // Handles a single file and a directory the same way as zipTarAndTxtFilesAtPath, but
            // without the extension filter.
            if (!dataFileSource.isDirectory())
            {
                byte biteArray[] = new byte[2048];

                FileInputStream fis = new FileInputStream(sourcePath);

                BufferedInputStream bufFileInput = new BufferedInputStream(fis, 2048);

                ZipEntry zipObj = new ZipEntry(FileUtils.getLastPathComponent(sourcePath));
                out.putNextEntry(zipObj);

                int size;
                while ((size = bufFileInput.read(biteArray, 0, 2048)) != -1) {
                    out.write(biteArray, 0, size);

                }
                bufFileInput.close();
            }
            else {
                zipSubFolder (out , dataFileSource , dataFileSource.getParent().length());
            }


            out.close();

        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        } finally {
            if (out != null) {
                try { out.close(); } catch (IOException ex) { ex.printStackTrace(); }
            }
        }

        return isSuccess;
    }

    private static void zipTarAndTxtInSubFolder(ZipOutputStream zosObj, File folder,
                                                    int basePathLength) throws IOException {

        // listFiles() returns null for an unreadable directory, so the loop throws and the caller
        // reports failure; entries follow the order listFiles returns, which is not specified.
        for (File fileObj : folder.listFiles()) {
            if (fileObj.isDirectory()) {
                zipTarAndTxtInSubFolder(zosObj, fileObj, basePathLength);
            } else {
                String ext =  FileUtils.getFileExt(fileObj.getName());
                if (ext.equals("tar") ||ext.equals("txt") ||  ext.equals("0") || ext.equals("1")|| ext.equals("2")|| ext.equals("3")|| ext.equals("4") ) {


                    byte biteArray[] = new byte[2048];

                    String entryPath = fileObj.getPath();

                    // Entry name is relative to the base path, without a leading '/'
                    String entryName = entryPath.substring(basePathLength);
                    // Example: source "/data/logs" gives basePathLength 5, the length of "/data";
                    // "/data/logs/a.txt" becomes "/logs/a.txt" and then "logs/a.txt".
                    entryName = entryName.startsWith("/") ? entryName.replaceFirst("/","") : entryName;

                    FileInputStream fileInputStream = new FileInputStream(entryPath);
                    BufferedInputStream bufFileInput = new BufferedInputStream(fileInputStream, 2048);
                    ZipEntry zipObj = new ZipEntry(entryName);
                    zosObj.putNextEntry(zipObj);

                    int size;
                    while ((size = bufFileInput.read(biteArray, 0, 2048)) != -1) {
                        zosObj.write(biteArray, 0, size);
                    }

                    bufFileInput.close();
                }
            }
        }
    }


    private static void zipSubFolder(ZipOutputStream zosObj, File folder,
                                     int basePathLength) throws IOException {

        // Recurses into every subdirectory with the same base length, so every entry name stays
        // relative to the top folder's parent.
        for (File fileObj : folder.listFiles()) {
            if (fileObj.isDirectory()) {
                zipSubFolder(zosObj, fileObj, basePathLength);
            } else {

                byte biteArray[] = new byte[2048];

                String entryPath = fileObj.getPath();

                // Entry name is relative to the base path, without a leading '/'
                String entryName = entryPath.substring(basePathLength);
                entryName = entryName.startsWith("/") ? entryName.replaceFirst("/","") : entryName;

                FileInputStream fileInputStream = new FileInputStream(entryPath);
                BufferedInputStream bufFileInput = new BufferedInputStream(fileInputStream, 2048);
                ZipEntry zipObj = new ZipEntry(entryName);
                zosObj.putNextEntry(zipObj);

                int size;
                while ((size = bufFileInput.read(biteArray, 0, 2048)) != -1) {
                    zosObj.write(biteArray, 0, size);
                }

                bufFileInput.close();
            }
        }
    }


    /**
     * Returns the text after the last '/': "a/b/c.txt" gives "c.txt", and "a/b/" gives "b" because
     * split drops trailing empty strings. "/" splits to an empty array and so gives "".
     */
    private static String getLastPathComponent(String path) {
        String[] segments = path.split("/");
        if (segments.length == 0) return "";
        return segments[segments.length - 1];
    }


    public static String getFileExt (String filename)
    {
        // Returns the text after the last '.': "app.log.3" gives "3". With no dot, lastIndexOf is
        // -1, so the whole name comes back; for example, "README" gives "README".
        return filename.substring(filename.lastIndexOf(".")+1,filename.length());
    }


}
