/*
 * Image helpers. parseColor turns rgba(...) or # color strings into ARGB ints and returns 0 for
 * empty or unparsable input. downloadIcon fetches an image over HTTP, sending the WebView cookies
 * held for its URL, saves it as pushIcon.png in the external cache directory and decodes that file
 * into a Bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ImageUtils {
    public static int parseColor(String color) {
        if (color == null || color.length() == 0) {
            return 0;
        } else {
            try {
                int ret = 0;
                String c = color.replace(" ", "");
                // After spaces are removed, a leading r means rgba(r,g,b,a). Each part is parsed
                // as an integer and packed as alpha<<24 | red<<16 | green<<8 | blue, so "rgba(255,
                // 0, 0, 128)" gives 0x80FF0000. Fewer than four parts, or a fractional alpha such
                // as 0.5, throws and returns 0.
                if (c.charAt(0) == 'r') {// rgba(r,g,b,a) 颜色格式
                    ret = 0;
                    int fIndex = c.indexOf('(') + 1;
                    int eIndex = c.indexOf(')');
                    String[] rgb = c.substring(fIndex, eIndex).split(",");
                    int index = 0;
                    ret |= Integer.parseInt(rgb[index++]) << 16;
                    ret |= Integer.parseInt(rgb[index++]) << 8;
                    ret |= Integer.parseInt(rgb[index++]);
                    ret |= Integer.parseInt(rgb[index++]) << 24;
                } else if (c.startsWith("#")) {
                    String colorStr = c.substring(1);
                    char[] newEc;
                    // Other lengths go straight to Color.parseColor, which takes #RRGGBB or
                    // #AARRGGBB and throws otherwise.
                    if (3 == colorStr.length()) {// #FFF 简写展开为 #FFFFFF
                        newEc = new char[] { colorStr.charAt(0),
                                colorStr.charAt(0), colorStr.charAt(1),
                                colorStr.charAt(1), colorStr.charAt(2),
                                colorStr.charAt(2) };
                        c = "#" + String.valueOf(newEc);
                    }
                    ret = Color.parseColor(c);
                }
                // Strings starting with neither r nor # fall through with 0.
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * 下载推送的图片
     */
    public static Bitmap downloadIcon(Context context, String iconUrl) {
        Bitmap bmp = null;
        HttpURLConnection conn = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(iconUrl);
            conn = (HttpURLConnection) url.openConnection();
            // CookieManager supplies the cookies the WebView holds for this URL, and they are sent
            // with the request.
            String cookie = CookieManager.getInstance().getCookie(iconUrl);
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            conn.connect();
            // Any status other than 200 returns null without writing a file.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                input = conn.getInputStream();
                if (input != null) {
                    File outputDir = Environment.getDownloadCacheDirectory();
                    outputDir = context
                            .getExternalCacheDir();
                    // Every download writes to the same pushIcon.png, replacing the previous icon.
                    File file = new File(outputDir, "pushIcon.png");
                    output = new FileOutputStream(file);
                    byte[] buffer = new byte[8 * 1024];
                    int read = -1;
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                    // The Bitmap is decoded from the saved file after the full copy; decodeFile
                    // returns null when the bytes are not a decodable image.
                    bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Streams are closed whether or not the copy succeeded, and the connection is released
            // after them.
            IoUtil.closeQuietly(output);
            IoUtil.closeQuietly(input);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bmp;
    }
}
