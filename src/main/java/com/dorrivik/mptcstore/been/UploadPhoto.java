package com.dorrivik.mptcstore.been;

/**
 * Parameters for one image upload to the Qiniu store.
 */
public class UploadPhoto {

    private String token;//上传七牛token
    private String folderPath;//存储目录(key前缀)
    private String visitPrefix;//七牛访问前缀

    public String getToken() {
        return token;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getVisitPrefix() {
        return visitPrefix;
    }
}
