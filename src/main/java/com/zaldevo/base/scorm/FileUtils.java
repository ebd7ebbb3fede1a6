/*
 * Downloads a text resource from a URL into a local file. It decodes the text as UTF-8 or gb2312
 * and writes the lines back out in the chosen charset. It also turns colon-separated duration
 * strings into milliseconds and prints lists and maps to standard output. downloadFile opens the
 * connection, readLines fills a list and reports whether the first line names the charset, and
 * writeLines creates the directory and file before writing. Download and write errors are printed
 * and swallowed, so a path is returned even when nothing was written.
 */
package com.zaldevo.base.scorm;

import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.utils.LogicUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileUtils {

    /**
     * 根据url下载文件，文件名从url中获取
     * @param classId 子目录名，可为null
     * @param url
     * @param baseDir 存放目录
     * @return 本地文件的绝对路径
     */
    public static String downloadFile(String classId, String url,String baseDir){
        // The name comes from the raw url, and storePath always ends with a separator; e.g.
        // baseDir "/data" with classId "7" gives "/data/7/" plus that name, while a null classId
        // leaves the file directly in baseDir.
        String filename=LogicUtils.getFileName(url);
        String storePath=baseDir+File.separator;
        if(classId!=null){
            storePath+=classId+File.separator;
        }
        File f=new File(storePath+filename);
        f.mkdirs();
        // Whatever is at the target path is deleted if it can be, so writeLines later creates the
        // file fresh.
        if(f.exists()){
            f.delete();
        }
        try {
            // The address actually fetched is LogicUtils.getUrl(url), which is also what gets
            // logged.
            URL url_=new URL(LogicUtils.getUrl(url));
            Logger.debug("downloadScorm","url:"+LogicUtils.getUrl(url));
            URLConnection ucon = url_.openConnection();
            List<String> result=new ArrayList<String>();
            /**
            * 首先选中utf-8格式读取文件，如果读取下来之后第一行没有字符编码相关的信息
            * 则重新用gb2312编码读取
            */
            boolean isutf8=readLines(ucon,result,"utf-8");
            // Stays utf-8 when the first UTF-8 line already names utf-8, so the text is written
            // back unchanged in that encoding.
            String charset="utf-8";
            if(!isutf8){
                result.clear();
                // A new connection is needed here because readLines has already consumed and
                // closed the first stream.
                readLines(url_.openConnection(),result,"gb2312");
                // Only a file whose first line declares an encoding is kept in gb2312; one with
                // no declaration is parsed as UTF-8.
                if(!result.isEmpty() && result.get(0).toLowerCase().contains("encoding")){
                    charset="gb2312";
                }
            }
            // writeLines gets the same storePath and filename that built f, so the returned path
            // names the file just written.
            writeLines(result,storePath, filename, charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f.getAbsolutePath();
    }
    
    /**
     * @param connection connection对于远程资源
     * @param result 用于存放每一行的数据
     * @param charset 编码集
     * @return
     * @throws IOException
     * @throws UnsupportedEncodingException
     */
    private static boolean readLines(URLConnection connection, List<String> result,
            String charset) throws IOException,UnsupportedEncodingException{
        InputStream is;
        BufferedReader br;
        // Lines are appended to whatever result already holds, which is why downloadFile clears it
        // before a second read.
        is=connection.getInputStream();
        String line = null;
        try {
            br = new BufferedReader(new InputStreamReader(is,charset));
            while((line = br.readLine()) != null){
                result.add(line);
            }
        } finally {
            // The stream is closed in finally so it is released even when decoding or reading
            // throws.
            is.close();
        }
        // True only when the first line contains the charset name as given or in upper case, e.g.
        // encoding="utf-8" or "UTF-8"; "Utf-8" or an empty stream gives false.
        if(result!=null&&result.size()>0){
            line=result.get(0);
            if(line.contains(charset)||line.contains(charset.toUpperCase())){
                return true;
            }
        }
        return false;
    }
    /**
     * 根据文件名和文件内容，生成文件
     * @param result
     * @param local_path
     * @param name
     */
    public static void writeLines(List<String> result,String local_path,String name) {
        // Uses the platform default charset, so the bytes written depend on the device setting.
        writeLines(result, local_path, name, Charset.defaultCharset().name());
    }

    /**
     * Creates missing directories, then the file; the path is joined with "/" rather than
     * File.separator.
     */
    private static void writeLines(List<String> result,String local_path,String name,String charset) {
        File f=new File(local_path);
        if(!f.exists()){
            f.mkdirs();
        }
        f=new File(local_path+"/"+name);
        if(!f.exists()){
            try {
                // A failure here is only printed; the FileOutputStream below still tries to open
                // the file and reports its own error.
                f.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fos=null;
        try {
            // Opening the stream truncates any existing content, so the file ends up holding only
            // these lines.
            fos=new FileOutputStream(f);
            
            for(String line:result){
                // Every line ends with "\n" whatever ending it had, and is encoded with the
                // given charset.
                fos.write((line+"\n").getBytes(charset));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将时间字符串转换成毫秒
     * @param time
     * @return
     */
    public static int parseDurationMillis(String time) {
        int duration = 0;
        // A bare seconds value such as "45" has no colon and gives 0, as do null and empty input.
        if (time == null || time.length() == 0 || !time.contains(":")) {
            return 0;
        }
        String[] arrTime = time.split(":");
        // hours:minutes:seconds or minutes:seconds is accepted and seconds may have a fraction,
        // e.g. "01:02:03" gives (3600+120+3)*1000 = 3723000. Non-numeric parts throw. Above
        // about 596 hours the int overflows.
        int n = arrTime.length;
        double seconds = (n > 2 ? Integer.valueOf(arrTime[0]) * 3600 : 0)
                + Integer.valueOf(arrTime[n > 2 ? 1 : 0]) * 60
                + (n > 1 ? Double.valueOf(arrTime[n > 2 ? 2 : 1]) : 0);
        // Rounded to the nearest millisecond, e.g. "01:30.5" gives 90.5 seconds and so 90500.
        duration = (int) Math.round(seconds * 1000);
        return duration;
    }

    /**
     * Each cell is followed by " : ", and each row goes on its own line.
     */
    public static void printTable(List<String[]> table){
        for(String[] line:table){
            for(String s:line){
                System.out.print(s+" : ");
            }
            System.out.println();
        }
    }
    /**
     * Prints each key, then its values one per line through printLines.
     */
    public static void printMap(Map<String, List<String>> map) {
        for(String key:map.keySet()){
            List<String> cells=map.get(key);
            System.out.println("key = "+key);
            printLines(cells);
        }
    }
    /**
     * Like printTable, but grouped under each key and with ":" after each cell.
     */
    public static void printTableMap(Map<String, List<String[]>> map2) {
        for(String key:map2.keySet()){
            List<String[]> lines=map2.get(key);
            System.out.println("key = "+key);
            for(String[] arr :lines){
                for (int i=0;i<arr.length;i++) {
                    System.out.print(arr[i]+":");
                }
                System.out.println();
            }
        }
    }
    public static void printLines(List<String> result) {
        for(String line:result){
            System.out.println(line);
        }
    }

}
