/*
 * Declares the callbacks through which results come back for the games service, one method per
 * kind of result. Most pass a single DataHolder of rows. Others pass an int code, a String, a
 * Bundle, a Status, a boolean or parcel types, alone or mixed. Because the interface extends
 * IInterface, an implementation can be written into a binder request as an interface.
 * GamesServiceProxy does this in connectService, connectFromSession, disconnect and submitScore,
 * so the remote side holds it and can call back.
 */
package app.games.internal;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import descriptor.DescriptorParcel;
import details.DetailsParcel;
import results.ResultParcel;

/**
 * Callback interface handed to the games service.
 */
public interface GamesCallbacks extends IInterface {
  void onPlayerIdChanged(String value);

  void onSessionIdReceived(int code);

  void onLeaderboardRankReceived(int code);

  void onLeaderboardsLoaded(DataHolder dataHolder);

  void onGameIdReceived(String value);

  void onGamesLoaded(DataHolder dataHolder);

  void onInvitationsLoaded(DataHolder dataHolder);

  void onQuestCountReceived(int code);

  void onAchievementsLoaded(DataHolder dataHolder);

  void onRoomsLoaded(DataHolder dataHolder);

  void onStateChanged(int code);

  void onPlayersLoaded(DataHolder dataHolder);

  void onSnapshotsLoaded(DataHolder dataHolder);

  void onTaskResultReceived(int code, Bundle bundle);

  void onSoundEnabledChanged(boolean flag);

  void onMatchesLoaded(DataHolder dataHolder);

  void onScoresLoaded(DataHolder dataHolder);

  void onDataResultReceived(int code, Bundle bundle);

  void onEventsLoaded(DataHolder dataHolder);

  void onFriendsLoaded(DataHolder dataHolder);

  void onRequestsLoaded(DataHolder dataHolder);

  void onVideosLoaded(DataHolder dataHolder);

  void onProfilesLoaded(DataHolder dataHolder);

  void onPlayerNameResult(int code, String text);

  void onPrizesLoaded(DataHolder dataHolder);

  void onLevelsLoaded(DataHolder dataHolder);

  void onGroupsLoaded(DataHolder dataHolder);

  void onNotificationShown(String value);

  void onPopupResult(int code, Bundle bundle);

  /**
   * Reports through a Status object instead of a raw int code, so success or failure is read from
   * the Status itself.
   */
  void onStatusReceived(Status status);

  void onTournamentsLoaded(DataHolder dataHolder);

  void onTurnsLoaded(DataHolder dataHolder);

  void onBadgesLoaded(DataHolder dataHolder);

  /**
   * This is the only callback with no arguments, so it can signal completion but carries no data
   * or code.
   */
  void onSuccess();

  void onMilestonesLoaded(DataHolder dataHolder);

  void onSlotNameReceived(int code, String text);

  void onRankSet(int code);

  void onSlotIdReceived(int code);

  void onCategoriesLoaded(DataHolder dataHolder);

  void onVolumeChanged(int code);

  void onModelsLoaded(DataHolder dataHolder);

  void onThemesLoaded(DataHolder dataHolder);

  void onPlayerStatsLoaded(DataHolder dataHolder);

  void onGameListLoaded(DataHolder dataHolder);

  /**
   * Six callbacks pair a DataHolder with a String array: this one, onSelectedLoaded,
   * onMultiSelectLoaded, onBundledLoaded, onFilteredIdsLoaded and onFilteredNamesLoaded. The array
   * is a separate argument, so a null or empty array and an empty holder must be handled as
   * separate cases.
   */
  void onBlobsLoaded(DataHolder dataHolder, String[] keys);

  void onSummariesLoaded(DataHolder dataHolder);

  /**
   * Takes five arguments, the most of any callback here: a DataHolder, a String and three
   * DetailsParcel values told apart only by their position.
   */
  void onInvitationDetailsLoaded(DataHolder dataHolder, String text, DetailsParcel first,
      DetailsParcel second, DetailsParcel third);

  void onBundleResult(int code, Bundle bundle);

  void onOrderChanged(int code);

  void onNamedResult(int code, String text);

  void onCollectionsLoaded(DataHolder dataHolder);

  /**
   * Two int parameters come before the String. Because code and value share a type, swapping them
   * still compiles.
   */
  void onIndexedResult(int code, int value, String text);

  void onSectionsLoaded(DataHolder dataHolder);

  void onNamedValueReceived(int code, String text);

  void onRecordsLoaded(DataHolder dataHolder);

  void onSelectedLoaded(DataHolder dataHolder, String[] keys);

  void onTagsLoaded(DataHolder dataHolder);

  void onMultiSelectLoaded(DataHolder dataHolder, String[] keys);

  void onSkinsLoaded(DataHolder dataHolder);

  void onBundledLoaded(DataHolder dataHolder, String[] keys);

  void onPlaylistsLoaded(DataHolder dataHolder);

  void onPayloadResult(int code, Bundle bundle);

  void onParcelResult(int code, ResultParcel result);

  /**
   * Receives an array of DataHolder values instead of the single holder the other load callbacks
   * take, so an empty array is possible.
   */
  void onMultipleLoaded(DataHolder[] dataHolders);

  void onLabelReceived(String value);

  void onStoriesLoaded(DataHolder dataHolder);

  void onDescriptorReceived(DescriptorParcel entry);

  void onCodeReceived(int code);

  void onErrorReceived(int code, String text);

  void onSpotsLoaded(DataHolder dataHolder);

  void onLanguagesLoaded(DataHolder dataHolder);

  void onDetailsLoaded(DataHolder dataHolder, DetailsParcel item);

  void onTrophiesLoaded(DataHolder dataHolder);

  void onLevelChanged(int code);

  void onGalleriesLoaded(DataHolder dataHolder);

  void onMediaLoaded(DataHolder dataHolder);

  void onProgressChanged(int code);

  void onFilteredIdsLoaded(DataHolder dataHolder, String[] keys);

  void onFlagChanged(int code, boolean flag);

  void onAlbumsLoaded(DataHolder dataHolder);

  /**
   * Carries an int code, a String and a boolean in one call.
   */
  void onStatusNamed(int code, String text, boolean flag);

  void onSeriesLoaded(DataHolder dataHolder);

  void onBoardsLoaded(DataHolder dataHolder);

  void onMessageReceived(String value);

  /**
   * This is the only callback that pairs a Status with a String.
   */
  void onStatusWithIdReceived(Status status, String text);

  void onEntriesLoaded(DataHolder dataHolder);

  void onCardsLoaded(DataHolder dataHolder);

  void onSetsLoaded(DataHolder dataHolder);

  void onGroupDataLoaded(DataHolder dataHolder);

  void onTextReceived(String value);

  void onCommentsLoaded(DataHolder dataHolder);

  void onCountChanged(int code);

  /**
   * Receives two DataHolder arguments as separate parameters, first and second.
   */
  void onPairLoaded(DataHolder first, DataHolder second);

  void onRewardsLoaded(DataHolder dataHolder);

  void onScoreChanged(int code);

  void onBoxesLoaded(DataHolder dataHolder);

  void onPagesLoaded(DataHolder dataHolder);

  void onFilteredNamesLoaded(DataHolder dataHolder, String[] keys);
}
