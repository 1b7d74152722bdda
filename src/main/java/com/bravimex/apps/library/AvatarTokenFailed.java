package com.bravimex.apps.library;

class AvatarTokenFailed implements Runnable {

    final AvatarFetcher fetcher;

    AvatarTokenFailed(AvatarFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        fetcher.account.openDialog(fetcher.allowSignup, fetcher.autoOpenProfile, "", fetcher.title, fetcher.message, fetcher.versionInfo);
    }
}
