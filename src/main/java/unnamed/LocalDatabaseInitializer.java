/*
 * Replaces the app's local mpos-money.db with the copy bundled in the assets. resetDatabase first
 * has DataBaseManager destroy its instance. It then deletes any existing file at the database path
 * and streams the asset into it. The boolean tells whether a fresh copy was written.
 */
package unnamed;

import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.db.DataBaseManager;
import com.calmeto.mpos.money.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地数据库文件生成及切换
 */
public class LocalDatabaseInitializer implements Constants {

    /**
     * 删除数据库 并进行资源拷贝和新添
     */
    public static boolean resetDatabase() {
        DataBaseManager.getInstance().destroy();
        return copyDatabaseFromAssets();
    }

    /**
     * Copies in 1 KB chunks until read returns -1, then closes both streams; an exception is
     * logged and rethrown, so copyDatabaseFromAssets returns false.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int c;
            while ((c = in.read(buffer)) > 0) {
                out.write(buffer, 0, c);
            }
            in.close();
            out.close();

        } catch (Exception e) {
            Logger2.info("com.calmeto.mpos.money.task.", "db  exception : " + e.toString());
            throw e;
        }
    }

    private static boolean copyDatabaseFromAssets() {
        boolean flag = true;
        try {
            String databasePath = BaseApplication.getInstance().getDatabasePath("mpos-money.db").getAbsolutePath();
            Logger2.info("com.calmeto.mpos.money.task.", "db path " + databasePath);
            File databaseFile = new File(databasePath);
            if (databaseFile != null && databaseFile.exists()) {
                // 不空 先删除在拷贝
                if (databaseFile.delete()) {
                    Logger2.info("com.calmeto.mpos.money.task.", "");
                    copyStream(BaseApplication.getInstance().getAssets().open("mpos-money.db"), new FileOutputStream(databasePath));
                } else {// 删除失败 使用老数据库
                    Logger2.info("com.calmeto.mpos.money.task.", "");
                    flag = false;
                }
            } else {
                // 无文件 直接拷贝
                copyStream(BaseApplication.getInstance().getAssets().open("mpos-money.db"), new FileOutputStream(databasePath));
            }

        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

}
