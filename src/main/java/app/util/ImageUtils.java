package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ImageUtils {
    /**
     * Halves the longer side, then doubles the sample size until that half fits reqSize. For
     * 4000x3000 and 1024: 2000 > 1024 gives 2, then 1000 fits, so the result is 2. Unknown bounds
     * (-1) give 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqSize) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        int reqWidth = (width > height ? width : height) / 2;
        while (reqWidth / inSampleSize > reqSize) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }

    /**
     * Runs on a new thread. Downsamples fPath/fName so the longer side is at most 2048 px, applies
     * the EXIF rotation and writes newName as JPEG at quality 90. The handler gets what with obj
     * newName only on success. The source is deleted either way.
     */
    public static void compressImageAsync(final String fPath, final String fName, final String newName, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = null;
                options.inJustDecodeBounds = true;
                int reSize = 1024;
                File file = new File(fPath, fName);
                BitmapFactory.decodeFile(file.toString(), options);

                int loop = 0;
                // Bounds stay -1 while the file cannot be decoded yet. This retries up to 5 times,
                // 500 ms apart, for 2.5 s at most.
                while (options.outHeight<0 && loop<5) {
                    try {
                        Thread.sleep(500);
                        BitmapFactory.decodeFile(file.toString(), options);
                    } catch (InterruptedException e) {
                    }
                    loop++;
                }

                options.inSampleSize = calculateInSampleSize(options, reSize);
                options.inJustDecodeBounds = false;
                // If decoding still fails this is null. The save step then throws and is logged,
                // and no message is sent.
                bitmap = BitmapFactory.decodeFile(file.toString(), options);

                try {
                    ExifInterface exif = new ExifInterface(file.toString());
                    // Orientation is read from the source file because the decoded bitmap ignores
                    // it. Only 90, 180 and 270 are applied; mirrored values are not.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    int nRotate = 0;
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            nRotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            nRotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            nRotate = 270;
                            break;
                    }

                    if (nRotate != 0) {
                        Matrix m = new Matrix();
                        m.postRotate(nRotate);

                        int w = bitmap.getWidth();
                        int h = bitmap.getHeight();
                        // The rotation goes into the pixels, so the saved JPEG needs no
                        // orientation tag to display upright.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
                    }
                } catch (Exception ex) {
                }

                File newFile = new File(fPath, newName);
                try (FileOutputStream out = new FileOutputStream(newFile)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                    bitmap.recycle();

                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = what;
                        msg.obj = newName;
                        handler.sendMessage(msg);
                    }

                } catch (Exception ex) {
                    Log.d("dd", "Failed to save/resize image due to: " + ex.toString());
                    newFile.delete();
                }

                if (file.exists()) {
                    file.delete();
                }
            }
        }).start();
    }

    /**
     * Compresses a directory of files into a zip file
     *
     * @param dirPath The location of the directory of files that are to be zipped.
     * @param outPath The place where the new zip file will be located at.
     * @return True if the zip was successful
     */
    public static boolean zipDirectory(String dirPath, String outPath) {
        // Zips only direct children and expects plain files. A subdirectory fails to open, so the
        // result is false, as for a missing directory. An empty directory returns true with no zip
        // written.
        File folder = new File(dirPath);
        String[] fileNames = folder.list();
        if (fileNames == null)
            return false;
        if (fileNames.length==0)
            return true;

        ArrayList<String> fullFileNames = new ArrayList();
        for(int i=0;i<fileNames.length;i++) {
            fullFileNames.add(dirPath + File.separator + fileNames[i]);
        }
        return zipFiles(fullFileNames, outPath);
    }

    /**
     * Compresses a collection of files into a zipped file
     *
     * @param fileNames The names (locations) of the files that are to be zipped
     * @param outPath   The place where the new zip file will be located at.
     * @return True if the zip was successful
     */
    public static boolean zipFiles(ArrayList<String> fileNames, String outPath) {
        return zipFiles(fileNames, outPath, false);
    }

    /**
     * Replaces any existing outPath and skips missing files. With bare names, two files that share
     * a name make ZipOutputStream throw, so this returns false.
     */
    public static boolean zipFiles(ArrayList<String> fileNames, String outPath, boolean useFullName) {
        if (fileNames.size()==0)
            return true;

        try {
            File zipFile = new File(outPath);

            if (zipFile.exists()) {
                zipFile.delete();
            }

            FileOutputStream dest = new FileOutputStream(zipFile);

            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

            byte data[] = new byte[2048];

            for(int i=0; i<fileNames.size(); i++) {
                File f = new File(fileNames.get(i));
                if (f.exists()) {
                    FileInputStream fi = new FileInputStream(f);
                    BufferedInputStream origin = new BufferedInputStream(fi, 2048);

                    ZipEntry entry = useFullName ? new ZipEntry(f.getAbsolutePath()) : new ZipEntry(f.getName());
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, 2048))!=-1) {
                        out.write(data, 0, count);
                    }
                    origin.close();
                }
            }

            // Closing writes the central directory of the zip; without it the archive is
            // unreadable.
            out.close();
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
