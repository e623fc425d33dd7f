/*
 * Reads files bundled in the app's assets as text, as JSON-parsed objects or as directory
 * listings, and copies an asset into a file on disk. Context overloads unwrap the AssetManager and
 * turn its exceptions into a null return, while AssetManager overloads throw JuPlatException for
 * missing arguments. readObject chains the text reader into JsonUtil, so any read failure surfaces
 * as null rather than an exception.
 */
package com.ju.lib.utils.file;

import android.content.Context;
import android.content.res.AssetManager;

import com.ju.lib.utils.base.JuPlatException;
import com.ju.lib.utils.jsonxml.JsonUtil;
import com.ju.lib.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Assets {
	private static final String TAG = "Assets";
	
	/**
	 * Returns null for a null context, and also when the AssetManager overload rejects a null file
	 * name.
	 */
	public synchronized static String getFromAssets(Context context, String fileName) { 
		if (context == null) {
			return null;
		}
		try {
			return getFromAssets(context.getAssets(), fileName);
		} catch (JuPlatException e) {
			e.printStackTrace();
			return null;
		}
	} 
	
	
    /** 
     * 从assets目录中读取对应的文件内容
     *  
     * @param assetManager
     * @param fileName
     *            需要读取的文件名; 
     * @return String 如果有错则返回null，成功则返回读取的内容
     * @throws JuPlatException 
     */  
    public synchronized static String getFromAssets(AssetManager assetManager, String fileName) throws JuPlatException { 
    	if (assetManager == null || fileName == null) {
    		throw new JuPlatException(0, "param is invalid");
    	}
    	
        InputStreamReader inputReader = null; 
        BufferedReader bufReader = null; 
        try {
            // Decodes as UTF-8; readLine drops line terminators, so a file with lines "a" and "b"
            // comes back as "ab".
            inputReader = new InputStreamReader(assetManager.open(fileName), "UTF-8"); 
            bufReader = new BufferedReader(inputReader); 
            String line = ""; 
            StringBuffer result = new StringBuffer();
            
            while ((line = bufReader.readLine()) != null) {
            	result.append(line);
            }
            
            return result.toString();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	try {
	            if (bufReader != null) {
	            	bufReader.close();
	            }
	            if (inputReader != null) {
	            	inputReader.close();
	            }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        
    	return null;
    } 
    
    
    /**
     * 读取Object
     * 
     * @param context
     * @param fileName
     * @param classOfT
     * @return
     */
    public synchronized static <T> T readObject(Context context, String fileName, Class<T> classOfT) 
    throws JuPlatException {
    	if (context == null || fileName == null || classOfT == null) {
    		throw new JuPlatException(0, "readObject() param is null");
    	}
    	
    	// Goes through the Context overload, so a missing asset gives null here instead of an
    	// exception.
    	String str = getFromAssets(context, fileName);
    	if (str == null) {
    		return null;
    	}
    	
    	return JsonUtil.parse(str, classOfT);
    }
    
    
    /**
     * A null context gives null; argument errors from the AssetManager overload are printed and
     * also give null.
     */
    public static List<String> getAssetsMatchingItems (Context context, String path, String matchingWord) {
    	if (context == null) {
    		return null;
    	}
    	
    	try {
			return getAssetsMatchingItems(context.getAssets(), path, matchingWord);
		} catch (JuPlatException e) {
			e.printStackTrace();
			return null;
		}
    }
    
    /**
     * 从指定的路径的assets目录中获得相应的文件名和文件夹名
     * 
     * @param assetManager
     * @param path  不能为null
     * @param matchingWord  null代表着搜寻指定目录下的所有文件(文件夹)
     * @return
     * @throws JuPlatException 
     */
    public static List<String> getAssetsMatchingItems (AssetManager assetManager, String path, String matchingWord) throws JuPlatException {
    	LogUtil.d(TAG, "getAssetsMatchingItems(), path : ", path,  ", matchingWord : ", matchingWord);
    	if (assetManager == null || path == null) {
    		throw new JuPlatException(0, "param is invalid");
    	}
    	
    	List<String> list = null;
    	String[] ret;
		try {
			ret = assetManager.list(path);
			
	    	// An empty or unlisted directory returns null, not an empty list.
	    	if (ret == null || ret.length == 0) {
	    		LogUtil.d(TAG, "getAssetsMatchingItems(), ret is null");
	    		return null;
	    	} 
	    	
	    	if (matchingWord == null || "".equals(matchingWord)) {
	    		LogUtil.d(TAG, "getAssetsMatchingItems(), length : ", ret.length);
	    		// Without a filter the array is wrapped by Arrays.asList, which is fixed-size, so
	    		// callers cannot add or remove entries.
	    		return Arrays.asList(ret);
	    	}
	    	
	    	list = new ArrayList<String>();
    		for (int i = 0; i < ret.length; i++) {
    			// Case-sensitive substring match: the word "log" keeps "log.txt" and "catalog" but
    			// not "Log.txt"; no matches give an empty list.
    			if (ret[i].contains(matchingWord)) {
    				list.add(ret[i]);
    			}
    		}
		} catch (IOException e) {
			// If list() itself fails, list is still null and null is returned.
			e.printStackTrace();
		}
		
    	
    	return list;
    }
    
    
    public static void copyFileToDataDir (Context context, String assetsFilePath, String dataDirAbsolutePath) {
    	InputStream in = null;
    	FileOutputStream out = null;
    	
    	try {
    		// An existing target is deleted first; a missing one has its parent directories
    		// created, then an empty file is made before copying.
    		File file = new File(dataDirAbsolutePath);
    		if (!file.exists()) {
    			File filePath = new File(file.getParent());
    			filePath.mkdirs();
    		} else {
    			file.delete();
    		}
    		file.createNewFile();
    		
    		
    		
    		in = context.getAssets().open(assetsFilePath);
    		out = new FileOutputStream(file);
    		
    		int length;
    		byte[] buf = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1; failures are printed, and the
			// method returns nothing either way.
			while ((length = in.read(buf)) != -1) {
				out.write(buf, 0, length);
			}
			out.flush();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		try {
    	    	if (in != null) {
    	    		in.close();
    	    	}
    	    	
    	    	if (out != null) {
    	    		out.close();
    	    	}
    		} catch (IOException e1) {
    			e1.printStackTrace();
    		}
    	}
    } 
}
