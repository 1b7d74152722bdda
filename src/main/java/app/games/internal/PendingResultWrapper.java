package app.games.internal;

import ipc.ClientWrapper;

/**
 * Holds a {@link ClientWrapper} and hands it out unchanged.
 */
final class PendingResultWrapper extends PendingResultBase {

  private final ClientWrapper result;

  PendingResultWrapper(ClientWrapper result) {
    this.result = result;
  }

  @Override
  public final ClientWrapper getClientWrapper() {
    return result;
  }

}
