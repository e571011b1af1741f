package net.fenvaro.android.xmlparser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the promotion icons: the cached file when there is one, else a download that is cached
 * for the next time. Work runs off the main thread; the result comes back on it.
 */
public class AsyncImageLoader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public interface Callback {
        /**
         * The decoded image, or null when it could not be downloaded or decoded.
         */
        void onImageLoaded(Bitmap bitmap);
    }

    public static void loadImage(final String url, final String localPath, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                File file = new File(localPath);
                try {
                    if (!file.exists()) {
                        download(url, file);
                    }
                    bitmap = BitmapFactory.decodeFile(localPath);
                } catch (Exception e) {
                    // A half-written file must not be taken for a cached icon next time.
                    file.delete();
                    Log.w("AsyncImageLoader", "icon not loaded: " + url, e);
                }
                final Bitmap result = bitmap;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(result);
                    }
                });
            }
        });
    }

    private static void download(String url, File file) throws Exception {
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
