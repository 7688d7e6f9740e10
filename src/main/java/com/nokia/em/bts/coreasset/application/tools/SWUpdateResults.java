package com.nokia.em.bts.coreasset.application.tools;

/**
 * The outcome of a software update: the upload, whether the uploaded file is one the BTS installs,
 * and the restart.
 */
public class SWUpdateResults extends FeedbackResult {
    /**
     * A run that never records an upload still counts as uploaded.
     */
    private boolean uploadSuccess = true;
    /**
     * False until set, so no install is expected before the file has been checked.
     */
    private boolean fileMatched;
    private boolean restarted;
    private String note;

    public SWUpdateResults(String node) {
        super(node);
    }

    public boolean isUploadSuccess() {
        return uploadSuccess;
    }

    public void setUploadSuccess(boolean uploadSuccess) {
        this.uploadSuccess = uploadSuccess;
    }

    public void setFileMatched(boolean fileMatched) {
        this.fileMatched = fileMatched;
    }

    /**
     * Tells whether the BTS is to install what was uploaded.
     */
    public boolean isInstallExpected() {
        return uploadSuccess && fileMatched;
    }

    public void setRestarted(boolean restarted) {
        this.restarted = restarted;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        // For example, "uploaded: true, restarted: false", plus ", note: ..." only when a note is
        // set.
        return super.toString() + "uploaded: " + uploadSuccess + ", restarted: " + restarted
                + (note == null ? "" : ", note: " + note) + '\n';
    }
}
