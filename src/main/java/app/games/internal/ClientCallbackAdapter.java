package app.games.internal;

final class ClientCallbackAdapter extends GamesCallbacksAdapter {

  // The holder is accepted but not kept.
  ClientCallbackAdapter(ResultHolder result) {
  }

}
