/* Stand-in for the upload service (net.gotev.uploadservice, version 4 API; no registry serves it):
 * a small working replacement (see README, "Stand-ins"). */
package net.gotev.uploadservice.network;

/** The server's answer to an upload. */
public class ServerResponse {
    private final int code;

    public ServerResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ServerResponse(code=" + code + ")";
    }
}
