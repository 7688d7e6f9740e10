package com.nokia.em.bts.coreasset.application.tools;

/**
 * Follows the steps of a software update of one BTS. Each step does nothing unless overridden.
 */
public interface SWUpdateListener {
    /**
     * Every step has an empty default, so a listener overrides only the steps it follows.
     * SWUpdateAdapter overrides none.
     */
    default void onConnected(String bts) {
    }

    default void onAborted() {
    }

    default void onUploadStarted(String bts) {
    }

    default void onStatus(String bts, String status) {
    }

    default void onUploadCancelled(String bts) {
    }

    default void onUploadFailed(String bts, String reason) {
    }

    default void onUploadCompleted(String bts) {
    }

    default void onInstallFinished(String bts, boolean installed) {
    }

    default void onRestarted(String bts) {
    }

    default void onRestartFailed(String bts) {
    }

    default void onReconnectFinished(String bts) {
    }
}
