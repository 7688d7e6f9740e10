/*
 * Replacement of the BTS link library's file transfer adapter (outside code that cannot be had here).
 */
package com.nokia.em.bts.rp.master.filetransfer;

/**
 * A file transfer listener that does nothing unless overridden.
 */
public class FileTransferAdapter implements FileTransferListener {
    @Override
    public void onFileSelected(String fileName) {
    }

    @Override
    public void onFileIgnored(String fileName) {
    }

    @Override
    public void onProgress(String fileName, float progress) {
    }

    @Override
    public void onStatus(int code) {
    }

    @Override
    public void onStepError(int code) {
    }

    @Override
    public void onError(int code) {
    }

    @Override
    public void onFailure(int code, String text) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onCompleted(String remoteFileName) {
    }
}
