/*
 * Loads images and plain files over HTTP into local directories. downloadBinaryFile first checks a
 * shared in-memory ImageCache, keyed by url, filename and requested size. On a miss,
 * downloadImageFile decodes a copy already on disk or fetches the body, writes it to disk and
 * decodes the written file through getImageFromFile, which subsamples toward the requested bounds.
 * The static downloadFile saves raw bytes without decoding, never overwrites an existing file and
 * deletes its output when the transfer does not complete. Every request goes through the shared
 * static client, which getClient fetches again from HttpClientPool when it is null.
 */
package com.zalmevik.hitv.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.zalmevik.hitv.cache.ImageCache;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.hitv.util.CommonTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpFileDownloader {
    private final static long MAX_PIXELS = 2073600;

    // 通过连接池来实现，依然可以对 httpclient 进行缓存保存。
    static DefaultHttpClient client = HttpClientPool.getHttpClient();

    /**
     * Obtained from ImageCache.getInstance by each constructor; downloadBinaryFile builds its
     * keys.
     */
    ImageCache imageCache = null;
    /**
     * Default capacity used only by the one-argument constructor; the other constructors replace
     * it with their capacity argument.
     */
    private int maxCapacity = 50;
    /**
     * When false, downloadBinaryFile skips the memory cache, but downloadImageFile still reuses a
     * file already on disk.
     */
    private boolean cachable = true;

    /**
     * The argument is a directory path handed to checkDirs; it need not match the dirname later
     * passed to the download methods.
     */
    public HttpFileDownloader(String nomeidaFlag) {
    	checkDirs(nomeidaFlag);
        imageCache = ImageCache.getInstance(maxCapacity);
    }

    public HttpFileDownloader(String nomeidaFlag, int capacity) {
    	checkDirs(nomeidaFlag);
        maxCapacity = capacity;
        imageCache = ImageCache.getInstance(capacity);
    }

    public HttpFileDownloader(String nomeidaFlag, int capacity, boolean cachable) {
    	checkDirs(nomeidaFlag);
        maxCapacity = capacity;
        imageCache = ImageCache.getInstance(capacity);
        this.cachable = cachable;
    }

    /**
     * A width and height of 0 decode at full size, because getImageFromFile subsamples only when
     * both are positive.
     */
    public Bitmap downloadBinaryFile(String url, String dirname, String filename) {
        return downloadBinaryFile(url, dirname, filename, 0, 0);
    }

    /**
     * Input is rejected only when url and filename are both empty; a call missing just one of them
     * goes on to download.
     */
    public Bitmap downloadBinaryFile(String url, String dirname, String filename, int width, int height) {
        Bitmap result = null;

        // 判断下载图片的参数
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(filename)) {
            HiLog.w("can't get null bitmap");
            return null;
        }

        // 如果不需要 cache，直接下载即可。
        if (!cachable) {
            HiLog.i("cachable is false , try to  download ...");
            result = downloadImageFile(url, dirname, filename, width, height);
        }
        // 需要 cache
        else {
            // The cache is looked up and filled by url together with filename and size, so each
            // combination gets its own entry.
            String k = filename + "_" + width + "_" + height;
            HiLog.i("try to get image from cache.....");
            // For example, filename "a.png" at 100 by 80 gives the key url + "_a.png_100_80", so
            // the same file asked for at another size is decoded and cached separately.
            result = imageCache.getImage(url + "_" + k);
            if (result == null) {
                HiLog.i("cache not find,try to download : " + k);
                result = downloadImageFile(url, dirname, filename, width, height);
                if (result != null) {
                    HiLog.i("download success,try to cache:" + k);
                }
                imageCache.cacheImage(result, url + "_" + k);
            }
        }
        return result;
    }

    /**
     * Disk is tried before network; the stored file keeps its full size, and scaling happens each
     * time it is decoded.
     */
    private Bitmap downloadImageFile(String url, String dirname, String filename, int width, int height) {
		Bitmap result = null;
    	if(TextUtils.isEmpty(url) && TextUtils.isEmpty(filename)) {
			HiLog.w("can't get null bitmap");
    		return null;
		}
		String target = dirname + File.separator + filename;

		File dirs = new File(dirname);
		try {
			// mkdirs returns false when the directory already exists, so only the exists() check
			// counts as a failure, and even that is logged without stopping the method.
			if (!dirs.mkdirs()) {
				if (!dirs.exists()) {
					HiLog.e("error in create dirs");
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		File f = new File(target);
		// The disk copy is used only with a non-empty dirname; if it cannot be decoded, result
		// stays null and the file is fetched again and rewritten below.
		if (!CommonTools.isEmpty(dirname) && f.exists()) {
			try {
				result = getImageFromFile(f, width, height);
			} catch (Exception e) {
				HiLog.e("get bitmap from file:" + filename + "failed!");
			}
		}
		if (result == null) {
			// Makes sure the shared client is non-null before execute is called on it.
			getClient();
			HttpGet get = null;
			HttpEntity entity = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				get = new HttpGet(url);
				HttpResponse respond = client.execute(get);
				int status = respond.getStatusLine().getStatusCode();
				if (status == 200) {
					entity = respond.getEntity();
					if (entity != null) {
						is = entity.getContent();
						// A file that failed to decode above is replaced by the new body.
						if (f.exists()) {
							f.delete();
							f.createNewFile();
						}
						fos = new FileOutputStream(f);
						int len = 0;
						byte[] buffer = new byte[1024];
						// The whole body is copied 1 KB at a time into the file, and the bitmap is
						// then decoded from the file rather than from the network stream.
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						// Flushing first ensures every byte is in the file before getImageFromFile
						// reads it back.
						fos.flush();
						result = getImageFromFile(f, width, height);
					}
				} else {
					HiLog.e("error in downloading pic ,errorcode:"
							+ String.valueOf(status));
					get.abort();
				}
			} catch (Exception e) {
				if (get != null) {
					get.abort();
				}
				HiLog.e("error in get request from downloadpic：" + url
						+ " file:" + filename);
			} finally {
				if (get != null) {
					get.abort();
				}
				// Each close is guarded on its own, so a failure in one is logged and the
				// remaining resources are still released.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e1) {
						HiLog.e("error in close stream:" + e1.getMessage());
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e1) {
						HiLog.e("error in close fos:" + e1.getMessage());
					}
				}
				if (entity != null) {
					try {
						entity.consumeContent();
					} catch (IOException e2) {
						HiLog.e("error in close entity:" + e2.getMessage());
					}
				}
			}
		} else {
			return result;
		}
		return result;
	}

    /**
     * Requires all three arguments to be non-empty and reports no result to the caller; failures
     * are only logged.
     */
    public static void downloadFile(String url, String dirname, String filename) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filename)
                || TextUtils.isEmpty(dirname)) {
            HiLog.e("can't get null file");
            return;
        }
        String target = dirname + "/" + filename;

        // Unlike downloadImageFile, a directory that cannot be created ends the call here.
        File dirs = new File(dirname);
        try {
            if (!dirs.mkdirs()) {
                if (!dirs.exists()) {
                    HiLog.e("error in create dirs");
                    return;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        File f = new File(target);
        // An existing target is treated as already downloaded and is never overwritten.
        if (f.exists()) {
            HiLog.e("error in downloading file ,file exists");
            return;
        }
        RandomAccessFile rf = null;
        try {
            // Opening with "rw" creates the file before the request is sent; a failed or
            // non-200 download deletes it again below, so later calls can retry.
            rf = new RandomAccessFile(f, "rw");
        } catch (FileNotFoundException e1) {
            HiLog.e("error in downloading file ,file not found");
            e1.printStackTrace();
            return;
        }

        getClient();
        HttpGet get = null;
        HttpEntity entity = null;
        // Set only after the copy loop reaches end of stream; the outer finally reads it to decide
        // whether the file is kept.
        boolean done = false;
        try {
            get = new HttpGet(url);
            HttpResponse rs = client.execute(get);
            int status = rs.getStatusLine().getStatusCode();
            if (status == 200) {
                entity = rs.getEntity();
                if (entity != null) {
                    InputStream is = null;
                    try {
                        is = entity.getContent();
                        byte[] buffer = new byte[8192];
                        int len = 0;

                        while ((len = is.read(buffer)) != -1) {
                            rf.write(buffer, 0, len);
                        }
                        done = true;
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                        // The inner finally closes the stream and consumes the entity even when a
                        // read or write throws.
                        entity.consumeContent();
                        HiLog.d("download from ：" + url + " file:"
                                + filename + " succeed");
                    }
                }
            } else {
                HiLog.e("error in downloading file ,errorcode:"
                        + String.valueOf(status));
                get.abort();
            }
        } catch (Exception e) {
            if (get != null) {
                get.abort();
            }
            e.printStackTrace();
            HiLog.e("error in get request from ：" + url
                    + " file:" + filename);
        } finally {
            if (get != null) {
                get.abort();
            }
            try {
                rf.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (!done) {
                f.delete();
            }
        }
    }

    /**
     * Creates the directory and an empty .nomedia marker, which tells the Android media scanner
     * not to index images stored there.
     */
    private void checkDirs(String dirpath) {
    	File dirs = new File(dirpath);
        dirs.mkdirs();
        File nomedia = new File(dirpath+"/.nomedia");
        if (!nomedia.exists()) {
        	try {
				nomedia.createNewFile();
			} catch (IOException e) { 
				e.printStackTrace();
				HiLog.e("error in create .nomedia");
			}
        }
    }

    /**
     * Scales each axis independently to the exact target, so aspect ratio can change: 200 by 100
     * scaled to 100 by 100 uses xScale 0.5 and yScale 1.0. Returns null for a null or recycled
     * input or when creation throws.
     */
    private Bitmap resizeImage(Bitmap bitmap, int scaleWidth, int scaleHeight) {
        if (bitmap == null || bitmap.isRecycled())
            return null;
        Bitmap ret = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            float xScale = ((float) scaleWidth) / width;
            float yScale = ((float) scaleHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(xScale, yScale);
            ret = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            HiLog.e("error in create new bitmap...");
        }
        return ret;
    }

    private Bitmap getImageFromFile(File file, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (file == null || !file.exists()) {
            HiLog.w("can't get image from an unexists file.");
            return null;
        }
        // First pass: with inJustDecodeBounds set, decodeFile only fills outWidth and outHeight.
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int scale = 1;
            if (height > 0 && width > 0 && (options.outHeight > height || options.outWidth > width)) {
                final int heightRatio = Math.round((float) options.outHeight / (float) height);
                final int widthRatio = Math.round((float) options.outWidth / (float) width);
                // The larger ratio is taken so that both sides come within the requested box: a
                // 1920 by 1080 file asked for at 400 by 300 gives heightRatio round(3.6) = 4 and
                // widthRatio round(4.8) = 5, so scale is 5.
                scale = heightRatio < widthRatio ? widthRatio : heightRatio;
            }
            // Keeps the sample size at least 1; when the file already fits, or its bounds could
            // not be read, scale stays 1.
            options.inSampleSize = scale > 0 ? scale : 1;
        }
        options.inDither = false;
        // RGB_565 stores 2 bytes per pixel and no alpha, half the memory of ARGB_8888, so
        // transparent areas lose their transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Cleared so that the second pass decodes pixels instead of just bounds.
        options.inJustDecodeBounds = false;
        
        try {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            long mtime = System.currentTimeMillis();
            // The modification time is set to now after every decode attempt, including one that
            // returned null.
            file.setLastModified(mtime);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            HiLog.e("error in get image from file:" + file.getName());
        }
        return bitmap;
    }

    /**
     * skip keeps going until n bytes have been skipped or the stream ends, instead of stopping at
     * the first short skip.
     */
    class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                // A zero-byte skip is ambiguous, so one byte is read: -1 ends the loop, and any
                // other value counts as one byte skipped.
                if (bytesSkipped == 0L) {
                    // nothing skipped: read one byte to detect end of stream
                    int b = read();
                    if (b < 0) {
                        break;
                    } else {
                        bytesSkipped = 1;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * The initial size is rounded up to a power of two up to 8, or to a multiple of 8 above that,
     * and the result is doubled: 3 becomes 4 and then 8, and 10 becomes 16 and then 32.
     */
    private static int computeSampleSize(BitmapFactory.Options options,
                                         int minSideLength, long maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize * 2;
    }

    /**
     * A value of -1 disables either limit. For example, a 4000 by 3000 image with maxNumOfPixels
     * 2073600 gives lowerBound ceil(sqrt(12000000 / 2073600)) = ceil(2.41) = 3; with minSideLength
     * -1 the upper bound is 128, so 3 is returned.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
                                                int minSideLength, long maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // When the side-length bound asks for less reduction than the pixel budget needs, the
        // pixel budget wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    private static void getClient() {
        if (client == null) {
            client = HttpClientPool.getHttpClient();
        }
    }

    /**
     * Always reports the save location as usable.
     *
     * @return true
     */
    public boolean checkSaveStatus() {
        return true;
    }

    /**
     * Any existing file is deleted first, then the bitmap is written as PNG to filename + ".tmp"
     * and renamed onto filename; PNG is lossless, so the quality value 100 has no effect on the
     * output.
     */
    private void saveBitmapToFile(Bitmap result, String filename) {
        if (result == null || TextUtils.isEmpty(filename)) {
            HiLog.w("trying to save null bitmap");
            return;
        }
        // 如果该文件已经存在删除它，然后根据参数重新保存位图
        File file = new File(filename);
        OutputStream out = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file = new File(filename + ".tmp");
            out = new FileOutputStream(file);
            if (!result.isRecycled()) {
                result.compress(Bitmap.CompressFormat.PNG, 100, out);
                file.renameTo(new File(filename));
                HiLog.i("Image saved.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            HiLog.w("Image saved failed! FileNotFoundException");
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
