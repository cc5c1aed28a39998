package app.util2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil2 {

    //複製檔案
    public static boolean copyFile(String strSource, String strTarget) {
        // Returns false on any failure, which is only logged; an existing target file is
        // overwritten.
        try (FileInputStream input = new FileInputStream(strSource);
             FileOutputStream output = new FileOutputStream(strTarget)) {

            // Copies 2048 bytes per read until read returns -1 at end of file.
            byte[] buf = new byte[2048];
            int i = 0;
            while ((i = input.read(buf)) > 0) {
                output.write(buf, 0, i);
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    //複製檔案到指定目錄
    public static boolean copyFileToDir(String strFile, String strSourceDir, String strTargetDir) {

        // Target directories are created before the source is checked. A missing source directory
        // still returns true; a failed copy returns false.
        File fTarget = new File(strTargetDir);
        if (!fTarget.exists()) {
            fTarget.mkdirs();
        }

        File f = new File(strSourceDir);
        if (f.exists()) {

            //要注意 strSourceDir 與 strTargetDir 沒加上 File.separator，還要判斷「目錄結尾字便」是不是 File.separator。
            //若少了則要補上 File.separator。

            //補上目錄分隔符號
            if (strSourceDir.lastIndexOf(File.separator) != strSourceDir.length()) {
                strSourceDir += File.separator;
            }
            if (strTargetDir.lastIndexOf(File.separator) != strTargetDir.length()) {
                strTargetDir += File.separator;
            }

            try {
                return copyFile(strSourceDir + strFile, strTargetDir + strFile);
            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }
}
