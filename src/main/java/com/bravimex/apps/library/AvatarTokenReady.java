/*
 * Runs on the UI thread after a successful token fetch and opens the about dialog with the built
 * URL as the avatar URL, reusing the fetcher's other settings.
 */
package com.bravimex.apps.library;

class AvatarTokenReady implements Runnable {

    final AvatarFetcher fetcher;
    final String url;

    AvatarTokenReady(AvatarFetcher fetcher, String url) {
        this.fetcher = fetcher;
        this.url = url;
    }

    @Override
    public void run() {
        fetcher.account.openDialog(fetcher.isDarkMode, fetcher.isTv, url, fetcher.version, fetcher.about, fetcher.platform);
    }
}
