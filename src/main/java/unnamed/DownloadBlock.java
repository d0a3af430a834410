/*
 * Each thread writes one byte range of the target file and adds each chunk to a volatile counter
 * that another thread can poll, together with complete. complete is set in finally, so it turns
 * true on success and on failure alike; only downloadSize tells the two apart.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * 分块下载线程: 第 threadId 块（从 1 起）是文件的第 (threadId-1)*blockSize 到 threadId*blockSize-1
 * 字节，用 Range 请求取回，写到本地文件的同一位置。
 */
public class DownloadBlock extends Thread {
	private URL url;
	private File file;
	private long startPos;
	private long endPos;
	private volatile int downloadSize = 0;
	private volatile boolean complete = false;

	public DownloadBlock(URL url, File file, int blockSize, int threadId) {
		this.url = url;
		this.file = file;
		// Casting to long before multiplying avoids int overflow; blockSize 1,048,576 with
		// threadId 3 gives bytes 2,097,152 to 3,145,727.
		this.startPos = (long) (threadId - 1) * blockSize;
		this.endPos = (long) threadId * blockSize - 1;
	}

	@Override
	public void run() {
		InputStream in = null;
		RandomAccessFile out = null;
		try {
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			in = conn.getInputStream();
			out = new RandomAccessFile(file, "rw");
			out.seek(startPos);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downloadSize += len;
			}
		} catch (IOException e) {
			// 这一块下载失败: 已下载大小不再增长，总进度到不了 100
			e.printStackTrace();
		} finally {
			IoUtil.closeQuietly(in);
			IoUtil.closeQuietly(out);
			complete = true;
		}
	}

	/** 本块已下载的字节数 */
	public int getDownloadSize() {
		return downloadSize;
	}

	/** 本块已结束（下载完或失败） */
	public boolean isComplete() {
		return complete;
	}
}
