/*
 * Replacement of the BTS link library's file transfer listener (outside code that cannot be had here).
 */
package com.nokia.em.bts.rp.master.filetransfer;

/**
 * Follows a file transfer to the BTS.
 */
public interface FileTransferListener {
    void onFileSelected(String fileName);

    void onFileIgnored(String fileName);

    void onProgress(String fileName, float progress);

    void onStatus(int code);

    void onStepError(int code);

    void onError(int code);

    void onFailure(int code, String text);

    void onCancelled();

    void onCompleted(String remoteFileName);
}
