package cn.finalteam.okhttpfinal;

import java.io.File;
import java.net.URLConnection;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Part of a small working replacement for OkHttpFinal (not served by any registry), on OkHttp 3:
 * the form fields and files of a POST. With a file it is sent as multipart/form-data, else as a
 * URL-encoded form. A null value is sent as an empty string.
 */
public class RequestParams {

    private final FormBody.Builder form = new FormBody.Builder();
    private final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private boolean hasFile;

    public void addFormDataPart(String key, String value) {
        String text = value == null ? "" : value;
        form.add(key, text);
        multipart.addFormDataPart(key, text);
    }

    public void addFormDataPart(String key, File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        multipart.addFormDataPart(key, file.getName(),
                RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
        hasFile = true;
    }

    RequestBody toRequestBody() {
        return hasFile ? multipart.build() : form.build();
    }
}
