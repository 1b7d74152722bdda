package app.games.internal;

import ipc.ClientWrapper;

/**
 * Joins a pending result to {@link GamesClientStub}: transaction 1001 hands out its client
 * wrapper, which a result without one writes as null.
 */
public abstract class ResultBase extends GamesClientStub {

  @Override
  public ClientWrapper getClientWrapper() {
    return null;
  }
}
