package app.games.internal;

import logging.Logger;

/**
 * Logs through the "Games" logger with a prefixed tag.
 */
public final class GamesLog {

  private final static Logger logger = new Logger("Games");

  /**
   * Logs a debug message.
   *
   * @param tag  Used to identify the source of a log message. It usually identifies the class or
   *             activity where the log call occurs.
   * @param msg  The message you would like logged.
   */
  public static void logDebug(String tag, String msg) {
    logger.debug(formatTag(tag), msg);
  }

  /**
   * Logs a warning.
   *
   * @param tag  Used to identify the source of a log message. It usually identifies the class or
   *             activity where the log call occurs.
   * @param msg  The message you would like logged.
   */
  public static void logWarning(String tag, String msg) {
    logger.warn(formatTag(tag), msg);
  }

  /**
   * Logs an error.
   *
   * @param tag  Used to identify the source of a log message. It usually identifies the class or
   *             activity where the log call occurs.
   * @param msg  The message you would like logged.
   * @param exc  An exception to log.
   */
  public static void logError(String tag, String msg, Throwable exc) {
    logger.error(formatTag(tag), msg, exc);
  }

  // Prefixes the tag with the service name.
  private static String formatTag(String tag) {
    return String.format("%s[%s]", "PlayGamesServices", tag);
  }

}
