/*
 * Downloads a url with HTTP GET into a file, reporting bytes received as each chunk arrives. Data
 * goes to a sibling file with a ".cache" suffix and is renamed onto the target only after the
 * whole body is read. The result is whether that rename succeeded, and any exception gives false.
 */
package com.ixtafen.service.core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.ixtafen.ServerBase;

public abstract class HttpDownloader {

    /**
     * @param whereTo path
     * @return if success return true.
     */
    public static boolean downloadToFile(String url, String whereTo, ProgressCallback callback) {
        boolean isSuccess;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL u = new URL(ServerBase.resolve(url));
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(8000);
            c.setReadTimeout(8000);
            c.setRequestMethod("GET");
            // -1 when the server sends no length; passed to the callback unchanged.
            int size = c.getContentLength();

            is = c.getInputStream();
            FileUtils.makeDirs(whereTo);
            // The old target is removed only once the input stream has opened, so a failed
            // connection leaves it in place for FileDownloader's fallback.
            FileUtils.deleteFile(whereTo);
            File targetFile = new File(whereTo);
            whereTo = whereTo + ".cache";
            File tempFile = new File(whereTo);
            if (tempFile.exists()){
                tempFile.delete();
            }
            fos = new FileOutputStream(whereTo);
            BufferedInputStream bis = new BufferedInputStream(is);
            int hasReceive = 0;

            byte[] buffer = new byte[1024 * 256];

            int currentRC;
            while((currentRC = bis.read(buffer)) != -1){
                fos.write(buffer, 0, currentRC);
                hasReceive += currentRC;
                if (callback != null){
                    callback.onBytesReceived(url, size, hasReceive);
                }
            }

            fos.close();
            bis.close();
            is.close();


            if (targetFile.exists()){
                targetFile.delete();
            }
            // The rename is the commit step; a failure during reading leaves only the ".cache"
            // file.
            isSuccess = FileUtils.renameFile(tempFile, targetFile);
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            IoUtils.close(fos, is);
        }

        return isSuccess;
    }
}
