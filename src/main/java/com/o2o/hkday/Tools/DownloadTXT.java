/*
 * Fetches a text document over HTTP and saves it as versionnote.txt, and reads that file back from
 * a fixed folder under external storage. openversiontxt looks only in
 * .../Android/data/com.o2o.hkday/product/updatenote/, so it sees the saved text only when
 * downloadtxt was given that folder.
 */
package com.o2o.hkday.Tools;

import android.os.Environment;

import com.o2o.hkday.HttpServer.MyHttpClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class DownloadTXT {

    /**
     * Returns the fetched text even when saving it fails, and returns null when the request
     * throws. Any existing file is deleted and recreated, so the new text replaces the old rather
     * than being appended to it.
     */
    public static String downloadtxt(String url, String names) {

        String apkname = null;

        MyHttpClient medhttp = new MyHttpClient();

        try {
            String downloadurl = url;

            apkname = medhttp.executeReadRequest(downloadurl);

                String uri = names;
            String filename = "versionnote.txt";

            File file = new File(uri);
            if (!file.exists()) {
                file.mkdirs();
            }
            File fi = new File(uri, filename);
            fi.delete();
            fi.createNewFile();
            PrintWriter out = new PrintWriter(
                    new BufferedWriter(new FileWriter(fi)), true);

            out.print(apkname);
            out.close();

        } catch (Exception e) {

            e.printStackTrace();
        }
        return apkname;

    }
    public static String openversiontxt(){
        String versiontxt = "";
        try {
            String encoding = "UTF-8";
            String path = Environment.getExternalStorageDirectory()
                    .getCanonicalPath()
                    + "/Android/data/"
                    + "com.o2o.hkday"
                    + "/product/updatenote/";
            String filename = "versionnote.txt";
            File file = new File(path, filename);
            if (file.isFile() && file.exists()) {

                InputStreamReader read = new InputStreamReader(
                        new FileInputStream(file), encoding);

                BufferedReader bufferedReader = new BufferedReader(read);

                String line;
                // readLine drops line breaks, so a multi-line note comes back joined into one
                // line. A missing file or an IOException yields the empty string.
                while ((line = bufferedReader.readLine()) != null) {

                    versiontxt = versiontxt + line;
                }
                read.close();

            }
        } catch (IOException e) {

            e.printStackTrace();

        }
        return versiontxt;
    }
}
