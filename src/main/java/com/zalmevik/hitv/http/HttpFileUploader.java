/*
 * Uploads one local file to a URL as a multipart/form-data POST and returns the server's reply
 * body as a string. The single static method opens an HttpURLConnection and writes one form part
 * wrapped in a freshly generated boundary. It streams the file into that part in 1 KB chunks,
 * writes the closing delimiter and then reads the response. Every failure is caught and logged, so
 * callers only ever see a null result.
 */
package com.zalmevik.hitv.http;

import com.zalmevik.hitv.logging.HiLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class HttpFileUploader {
	/**
	 * android上传文件到服务器
	 * @param file  需要上传的文件
	 * @param requestURL  请求的url
	 * @param fileDataName 表单中文件字段的 name 值
	 */
	public static String uploadFile(File file,String requestURL,String fileDataName,String contentType,boolean isNeedSetContent){
		int TIME_OUT = 10*1000;   //超时时间
		String CHARSET = "utf-8"; //设置编码
		// Stays null unless the whole response has been read, so null comes back when file is null
		// or when any step throws.
		String result = null;
		// A new UUID on each call serves as the multipart boundary; the same value must appear in
		// the Content-Type header and in every delimiter line of the body.
		String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成
		String PREFIX = "--" , LINE_END = "\r\n";
		HttpURLConnection conn = null;
		DataOutputStream dos = null;  
		InputStream input = null;
		try{
			URL url = new URL(requestURL);
			HiLog.d("HttpFileUploader", "begin to connect  ");
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);  //允许输入流
			conn.setDoOutput(true); //允许输出流
			conn.setUseCaches(false);  //不允许使用缓存
			conn.setRequestMethod("POST");  //请求方式
			conn.setRequestProperty("Charset", CHARSET);  //设置编码
			conn.setRequestProperty("connection", "keep-alive");
			// Headers must be set before getOutputStream below opens the connection. When
			// isNeedSetContent is false, no Content-Type is sent, even though the body is still
			// multipart.
			if(isNeedSetContent){
				
				conn.setRequestProperty("Content-Type", contentType + ";boundary=" + BOUNDARY);
			}
			
			// With a null file nothing is written and the response is never read; the connection
			// is only closed in finally.
			if(file!=null){
				/**
				 * 当文件不为空，把文件包装并且上传
				 */
				dos = new DataOutputStream( conn.getOutputStream());
				StringBuffer sb = new StringBuffer();
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				/**
				 * 这里重点注意：
				 * name里面的值为服务器端需要的key 只有这个key 才可以得到对应的文件
				 * filename是文件的名字，包含后缀名的比如:abc.png
				 */
				
				sb.append("Content-Disposition: form-data; name=\"" + fileDataName + "\"; filename=\""+file.getName()+"\"" + LINE_END);
				sb.append("Content-Type: application/octet-stream; charset="+CHARSET+ LINE_END);
                sb.append(LINE_END);
				dos.write(sb.toString().getBytes());
             	InputStream is = new FileInputStream(file);
				try {
				byte[] bytes = new byte[1024];
				int len ;
				while((len = is.read(bytes))!=-1){
				    
					dos.write(bytes, 0, len);
					HiLog.d("HttpFileUploader", "upload   " + len);	
				}
				} finally {
					is.close();
				}
             	dos.write(LINE_END.getBytes());
				// The closing delimiter is the boundary with a trailing "--". For boundary B it is
				// "--B--\r\n", written after the CRLF that ends the file data.
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
				dos.write(end_data);
				dos.flush();
                HiLog.d("HttpFileUploader", "request success");
			 	//读取响应内容
			 	input = conn.getInputStream();
			 	StringBuffer sb1 = new StringBuffer();
			 	int ss ;
			 	// The response is decoded as UTF-8, so multi-byte characters are read as whole
			 	// characters.
			 	InputStreamReader reader = new InputStreamReader(input, CHARSET);
			 	while((ss=reader.read())!=-1){
		        	      sb1.append((char)ss);
			 	}
			 	result = sb1.toString();
			 	HiLog.d("HttpFileUploader", "result : "+ result);
			}
		}catch(MalformedURLException e){
			e.printStackTrace();
	        HiLog.d("HttpFileUploader", "URL: " + e.toString());
		}catch(FileNotFoundException e){
			e.printStackTrace();
			HiLog.d("HttpFileUploader", "File: " + e.toString());
		}catch(IOException e){
			e.printStackTrace();
			HiLog.d("HttpFileUploader", "IO: " + e.toString());
		}catch (Exception e) {
			e.printStackTrace();
			HiLog.d("HttpFileUploader", "Exception: " + e.toString());
		} finally {
			// Disconnects first, then closes the output and input streams; each close catches its
			// own IOException so that one failure does not skip the other.
			if (conn != null) {
				conn.disconnect();
				HiLog.d("HttpFileUploader", "conn.disconnect() end");
			}
			if (dos != null) {
				try {
					dos.close();
					HiLog.d("HttpFileUploader", "dos.close() end");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
					HiLog.d("HttpFileUploader", "input.close() end");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
	
}
