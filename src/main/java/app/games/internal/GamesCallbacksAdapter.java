/*
 * Gives every callback declared here an empty body, so GamesCallbacksStub can decode an incoming
 * transaction and pass it to a method that simply discards it. Most handlers are final, which
 * fixes them as no-ops for every subclass. The rest, such as onGamesLoaded, onSuccess and
 * onPairLoaded, stay open so a subclass can override only the results it needs. A subclass gets
 * the stub's decoding and reply writing without extra code. A transaction whose handler is final
 * is still answered with a success reply, but its arguments are dropped.
 */
package app.games.internal;

import android.os.Bundle;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import descriptor.DescriptorParcel;
import details.DetailsParcel;
import results.ResultParcel;

/** A no-op implementation of every GamesCallbacks method. */
public class GamesCallbacksAdapter extends GamesCallbacksStub {

  /**
   * Final, like most handlers here, so a subclass that tries to override it fails to compile; to
   * make one overridable, the final modifier must be removed here.
   */
  @Override
  public final void onPlayerIdChanged(String playerId) {}

  @Override
  public final void onSessionIdReceived(int sessionId) {}

  @Override
  public final void onLeaderboardRankReceived(int leaderboardRank) {}

  @Override
  public final void onLeaderboardsLoaded(DataHolder holder) {}

  @Override
  public final void onGameIdReceived(String gameId) {}

  /**
   * Overridable; receives the DataHolder the stub reads for transaction 5006, and the empty body
   * leaves that holder untouched.
   */
  @Override
  public void onGamesLoaded(DataHolder data) {}

  @Override
  public void onInvitationsLoaded(DataHolder data) {}

  @Override
  public final void onQuestCountReceived(int questCount) {}

  @Override
  public final void onAchievementsLoaded(DataHolder holder) {}

  @Override
  public final void onRoomsLoaded(DataHolder data) {}

  @Override
  public final void onStateChanged(int state) {}

  @Override
  public final void onPlayersLoaded(DataHolder holder) {}

  /**
   * Overridable; called for transaction 12001 with the single DataHolder read from the parcel.
   */
  @Override
  public void onSnapshotsLoaded(DataHolder dataHolder) {}

  @Override
  public final void onTaskResultReceived(int statusCode, Bundle extras) {}

  @Override
  public final void onSoundEnabledChanged(boolean enabled) {}

  @Override
  public final void onMatchesLoaded(DataHolder holder) {}

  @Override
  public final void onScoresLoaded(DataHolder holder) {}

  @Override
  public final void onDataResultReceived(int statusCode, Bundle extras) {}

  @Override
  public final void onEventsLoaded(DataHolder holder) {}

  @Override
  public final void onFriendsLoaded(DataHolder holder) {}

  @Override
  public final void onRequestsLoaded(DataHolder holder) {}

  @Override
  public final void onVideosLoaded(DataHolder holder) {}

  @Override
  public final void onProfilesLoaded(DataHolder holder) {}

  @Override
  public final void onPlayerNameResult(int statusCode, String name) {}

  @Override
  public final void onPrizesLoaded(DataHolder holder) {}

  @Override
  public final void onLevelsLoaded(DataHolder holder) {}

  @Override
  public final void onGroupsLoaded(DataHolder holder) {}

  @Override
  public final void onNotificationShown(String notifiedApp) {}

  @Override
  public final void onPopupResult(int statusCode, Bundle extras) {}

  /**
   * Final; the Status is rebuilt with Status.CREATOR for transaction 20012 and then ignored.
   */
  @Override
  public final void onStatusReceived(Status status) {}

  @Override
  public void onTournamentsLoaded(DataHolder data) {}

  @Override
  public final void onTurnsLoaded(DataHolder holder) {}

  @Override
  public final void onBadgesLoaded(DataHolder data) {}

  /**
   * Overridable; transaction 5016 carries no arguments, so this call is the only signal a subclass
   * gets for it.
   */
  @Override
  public void onSuccess() {}

  @Override
  public final void onMilestonesLoaded(DataHolder holder) {}

  @Override
  public final void onSlotNameReceived(int statusCode, String text) {}

  /**
   * Overridable; called with the single int read for transaction 20019.
   */
  @Override
  public void onRankSet(int rank) {}

  @Override
  public final void onSlotIdReceived(int statusCode) {}

  @Override
  public final void onCategoriesLoaded(DataHolder holder) {}

  @Override
  public final void onVolumeChanged(int volume) {}

  @Override
  public final void onModelsLoaded(DataHolder holder) {}

  @Override
  public final void onThemesLoaded(DataHolder holder) {}

  @Override
  public void onPlayerStatsLoaded(DataHolder holder) {}

  @Override
  public void onGameListLoaded(DataHolder holder) {}

  /**
   * Final; the keys array is read with createStringArray after the holder, as in the five other
   * holder-plus-keys handlers.
   */
  @Override
  public final void onBlobsLoaded(DataHolder holder, String[] keys) {}

  @Override
  public final void onSummariesLoaded(DataHolder holder) {}

  /**
   * Overridable; for transaction 12017 the stub reads a DataHolder, a string and three
   * DetailsParcel values in that order, so first, second and third follow their order in the
   * parcel.
   */
  @Override
  public void onInvitationDetailsLoaded(
      DataHolder holder,
      String text,
      DetailsParcel first,
      DetailsParcel second,
      DetailsParcel third) {}

  @Override
  public void onBundleResult(int statusCode, Bundle extras) {}

  @Override
  public final void onOrderChanged(int order) {}

  @Override
  public void onNamedResult(int statusCode, String data) {}

  @Override
  public final void onCollectionsLoaded(DataHolder holder) {}

  @Override
  public final void onIndexedResult(int code, int value, String text) {}

  @Override
  public final void onSectionsLoaded(DataHolder holder) {}

  @Override
  public void onNamedValueReceived(int statusCode, String playerId) {}

  @Override
  public final void onRecordsLoaded(DataHolder holder) {}

  @Override
  public final void onSelectedLoaded(DataHolder holder, String[] keys) {}

  @Override
  public final void onTagsLoaded(DataHolder holder) {}

  @Override
  public final void onMultiSelectLoaded(DataHolder holder, String[] keys) {}

  @Override
  public final void onSkinsLoaded(DataHolder holder) {}

  @Override
  public final void onBundledLoaded(DataHolder holder, String[] keys) {}

  @Override
  public void onPlaylistsLoaded(DataHolder holder) {}

  @Override
  public final void onPayloadResult(int statusCode, Bundle extras) {}

  /**
   * Overridable; transaction 19001 supplies the status code first, then the ResultParcel.
   */
  @Override
  public void onParcelResult(int statusCode, ResultParcel result) {}

  /**
   * Final and takes an array, read with createTypedArray for transaction 14001, rather than a
   * single holder.
   */
  @Override
  public final void onMultipleLoaded(DataHolder[] data) {}

  @Override
  public final void onLabelReceived(String value) {}

  @Override
  public void onStoriesLoaded(DataHolder data) {}

  @Override
  public final void onDescriptorReceived(DescriptorParcel entry) {}

  @Override
  public final void onCodeReceived(int statusCode) {}

  @Override
  public final void onErrorReceived(int statusCode, String data) {}

  @Override
  public final void onSpotsLoaded(DataHolder data) {}

  @Override
  public final void onLanguagesLoaded(DataHolder holder) {}

  /**
   * Overridable; for transaction 12004 the DataHolder is read before the DetailsParcel.
   */
  @Override
  public void onDetailsLoaded(DataHolder data, DetailsParcel item) {}

  @Override
  public final void onTrophiesLoaded(DataHolder holder) {}

  @Override
  public final void onLevelChanged(int level) {}

  @Override
  public final void onGalleriesLoaded(DataHolder holder) {}

  @Override
  public void onMediaLoaded(DataHolder holder) {}

  @Override
  public final void onProgressChanged(int progress) {}

  @Override
  public final void onFilteredIdsLoaded(DataHolder holder, String[] keys) {}

  /**
   * Overridable; transaction 19002 reads the int state, then a boolean through
   * ParcelHelper.readBoolean.
   */
  @Override
  public void onFlagChanged(int state, boolean enabled) {}

  @Override
  public void onAlbumsLoaded(DataHolder holder) {}

  @Override
  public final void onStatusNamed(int statusCode, String playerId, boolean flag) {}

  @Override
  public void onSeriesLoaded(DataHolder dataHolder) {}

  @Override
  public final void onBoardsLoaded(DataHolder holder) {}

  @Override
  public final void onMessageReceived(String leaderboardId) {}

  @Override
  public final void onStatusWithIdReceived(Status status, String data) {}

  @Override
  public final void onEntriesLoaded(DataHolder holder) {}

  @Override
  public final void onCardsLoaded(DataHolder holder) {}

  @Override
  public final void onSetsLoaded(DataHolder holder) {}

  @Override
  public final void onGroupDataLoaded(DataHolder holder) {}

  @Override
  public final void onTextReceived(String achievementId) {}

  @Override
  public final void onCommentsLoaded(DataHolder holder) {}

  @Override
  public final void onCountChanged(int count) {}

  /**
   * Overridable; for transaction 5005 both holders are read back to back from the same parcel,
   * first before second.
   */
  @Override
  public void onPairLoaded(DataHolder first, DataHolder second) {}

  @Override
  public final void onRewardsLoaded(DataHolder holder) {}

  @Override
  public final void onScoreChanged(int score) {}

  @Override
  public final void onBoxesLoaded(DataHolder holder) {}

  @Override
  public final void onPagesLoaded(DataHolder holder) {}

  @Override
  public final void onFilteredNamesLoaded(DataHolder holder, String[] keys) {}
}
