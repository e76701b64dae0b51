/* Stand-in for the upload service (net.gotev.uploadservice, version 4 API; no registry serves it):
 * a small working replacement (see README, "Stand-ins"). */
package net.gotev.uploadservice.protocols.binary;

import android.content.Context;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.GlobalRequestObserver;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Sends one file as the whole request body on a background thread, retrying failed connections
 * up to the max retries. A 2xx answer is a success, any other an error.
 */
public class BinaryUploadRequest {
    private final Context context;
    private final String serverUrl;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String uploadId = UUID.randomUUID().toString();
    private String method = "POST";
    private int maxRetries;
    private File file;
    private long uploadedBytes;

    public BinaryUploadRequest(Context context, String serverUrl) {
        this.context = context.getApplicationContext();
        this.serverUrl = serverUrl;
    }

    public BinaryUploadRequest setUploadID(String uploadId) {
        this.uploadId = uploadId;
        return this;
    }

    public BinaryUploadRequest setFileToUpload(String path) throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException("No file to upload at " + path);
        }
        this.file = file;
        return this;
    }

    public BinaryUploadRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public BinaryUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public BinaryUploadRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** Starts the upload and returns its id. */
    public String startUpload() {
        // The upload runs on a plain new thread, unlike the upload library, which runs uploads in
        // its own Android service and shows a notification while they run.
        new Thread(this::upload, "upload-" + uploadId).start();
        return uploadId;
    }

    private void upload() {
        long total = file.length();
        for (int attempt = 0; ; attempt++) {
            try {
                int code = send(total);
                UploadInfo info = new UploadInfo(uploadId, uploadedBytes, total);
                if (code >= 200 && code < 300) {
                    tell(d -> d.onSuccess(context, info, new ServerResponse(code)));
                } else {
                    tell(d -> d.onError(context, info, new IOException("The server answered " + code)));
                }
                break;
            } catch (IOException e) {
                // In this stub, a failed connection is retried at once with no wait, unlike the
                // library's retry policy, which waits longer before each new attempt.
                if (attempt >= maxRetries) {
                    tell(d -> d.onError(context, new UploadInfo(uploadId, uploadedBytes, total), e));
                    break;
                }
            }
        }
        UploadInfo info = new UploadInfo(uploadId, uploadedBytes, total);
        tell(d -> d.onCompleted(context, info));
    }

    private int send(long total) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(total);
            headers.forEach(connection::setRequestProperty);
            uploadedBytes = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                    uploadedBytes += read;
                    UploadInfo progress = new UploadInfo(uploadId, uploadedBytes, total);
                    tell(d -> d.onProgress(context, progress));
                }
            }
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    private void tell(Consumer<RequestObserverDelegate> event) {
        GlobalRequestObserver.dispatch(context, event);
    }
}
