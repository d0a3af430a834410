/*
 * Loads one page of JSON from a local HTTP server and turns it into a T, while subclasses supply
 * the parsing, API path and package name. load calls requestData, which builds the URL and fetches
 * it through HttpHelper, writes any non-empty text to a cache file, and passes the text on to
 * parse.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class CachedFetcher<T> {
    protected abstract T parse(String jsonString);

    protected abstract String getPackageName();

    protected abstract String getApiPath();

    public T load(int index) {
        String jsonString = null;
        boolean requested = true;
        // requested is always true, so every load goes to the network; parse receives null when
        // the fetch returns nothing.
        if (requested) {
            jsonString = requestData(index);
        }
        T item = parse(jsonString);
        return item;
    }

    private String requestData(int index) {
        String url;
        // Only the "detail" path adds packageName to the query, e.g. index 2 gives
        // "detail?index=2&packageName=" followed by the name.
        if (getApiPath().equals("detail")) {
            url = "http://127.0.0.1:8090/" + getApiPath() + "?index=" + index + "&packageName=" + getPackageName();
        } else {
            url = "http://127.0.0.1:8090/" + getApiPath() + "?index=" + index;
        }
        HttpHelper.HttpResult result = HttpHelper.get(url);
        String text = null;
        if (result != null) {
            text = result.getText();
            if (!StringUtil.isEmpty(text)) {
                cacheData(text, index);
            }
        }
        return text;
    }

    private void cacheData(String data, int index) {
        Context context = AppContextUtil.getContext();
        File cacheDir = context.getCacheDir();
        // Path, index and package name are joined with no separator, e.g. "home", 0 and "pkg" give
        // "home0pkg".
        File file = new File(cacheDir.getAbsolutePath(), getApiPath() + index + getPackageName());
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            // The first line holds the expiry time in milliseconds, now plus 600000, and the
            // response follows; write errors are printed, not thrown.
            long invalidTime = System.currentTimeMillis() + (10 * 60 * 1000);// 10分钟缓存时间
            writer.write(invalidTime + "");
            writer.newLine();
            writer.write(data);
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(writer);
        }
    }

}
