/*
 * Runs on the UI thread after a failed token fetch and opens the about dialog with an empty avatar
 * URL, reusing the fetcher's other settings.
 */
package com.bravimex.apps.library;

class AvatarTokenFailed implements Runnable {

    final AvatarFetcher fetcher;

    AvatarTokenFailed(AvatarFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        fetcher.account.openDialog(fetcher.isDarkMode, fetcher.isTv, "", fetcher.version, fetcher.about, fetcher.platform);
    }
}
