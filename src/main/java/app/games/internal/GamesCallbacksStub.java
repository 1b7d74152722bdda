/*
 * Decodes incoming binder transactions for the IGamesCallbacks interface and turns each one into a
 * call on the matching GamesCallbacks method. dispatchTransaction picks the method by transaction
 * code and reads that method's arguments from the request parcel in argument order. It then calls
 * the method and writes an empty success header into the reply. Concrete subclasses such as
 * GamesCallbacksAdapter supply the method bodies, while this class fixes the mapping from codes to
 * methods and the wire layout of each call's arguments. For a code it does not know, it returns
 * false and leaves the reply untouched.
 */
package app.games.internal;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import binder.BaseStub;
import binder.ParcelHelper;
import descriptor.DescriptorParcel;
import details.DetailsParcel;
import results.ResultParcel;

/** Base class for implementing IGamesCallbacks. */
public abstract class GamesCallbacksStub extends BaseStub implements GamesCallbacks {

  /**
   * Passes BaseStub the fully qualified IGamesCallbacks descriptor; GamesClientStub passes its own
   * interface name the same way, so each stub identifies itself to its base by this string alone.
   */
  public GamesCallbacksStub() {
    super("com.google.android.gms.games.internal.IGamesCallbacks");
  }

  /**
   * Final, so subclasses cannot change the code table and only implement the callbacks. Each case
   * reads the parcel strictly in the order the arguments appear, because Java evaluates call
   * arguments left to right. Swapping two reads, say the int and string of 5001, would read the
   * wrong fields. It returns true for a handled code and false for any other, and the handler runs
   * before the reply header is written.
   */
  @Override
  protected final boolean dispatchTransaction(int code, Parcel parcel, Parcel reply, int flags) {
    // The nested switches act as one flat lookup: each default branch opens the next switch, so a
    // code is tested group by group until one matches or the last default returns false. For
    // example, 19009 misses the 5000-6000, 8000, 9000-10000, 11000-12000, 13000, 14000-15000,
    // 17002 and 19001-19002 groups. It then matches in the 19008-19010 switch, which calls
    // onVolumeChanged with one int.
    switch (code) {
      case 5001:
        // The int status code comes first, then the string, matching onErrorReceived's parameter
        // order.
        onErrorReceived(parcel.readInt(), parcel.readString());
        break;
      case 5002:
        onPlayerStatsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5003:
        onNamedValueReceived(parcel.readInt(), parcel.readString());
        break;
      case 5004:
        onAlbumsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5005:
        // Both holders are read from the same parcel in sequence, so the first DataHolder the
        // sender wrote becomes first and the next becomes second.
        onPairLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR), ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5006:
        onGamesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5007:
        onStoriesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5008:
        onSeriesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5009:
        onTournamentsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5010:
        onSectionsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5011:
        onEventsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5016:
        // No arguments are read; the parcel is ignored and only the reply header is written.
        onSuccess();
        break;
      case 5017:
        onMilestonesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5018:
        onScoresLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5019:
        onCardsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5020:
        onSlotNameReceived(parcel.readInt(), parcel.readString());
        break;
      case 5021:
        onAchievementsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5022:
        onTrophiesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5023:
        onEntriesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5024:
        onCategoriesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5025:
        onTagsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5026:
        // The holder is read before the string array built by createStringArray; 5027 through 5031
        // use the same layout.
        onBlobsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR), parcel.createStringArray());
        break;
      case 5027:
        onBundledLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR), parcel.createStringArray());
        break;
      case 5028:
        onSelectedLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR), parcel.createStringArray());
        break;
      case 5029:
        onMultiSelectLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR), parcel.createStringArray());
        break;
      case 5030:
        onFilteredIdsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR), parcel.createStringArray());
        break;
      case 5031:
        onFilteredNamesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR), parcel.createStringArray());
        break;
      case 5032:
        // The only case that rebuilds a DescriptorParcel, using its CREATOR through
        // ParcelHelper.readTyped.
        onDescriptorReceived(ParcelHelper.readTyped(parcel, DescriptorParcel.CREATOR));
        break;
      case 5033:
        // Three reads in order, two ints and then a string, passed to onIndexedResult as code,
        // value and text.
        onIndexedResult(parcel.readInt(), parcel.readInt(), parcel.readString());
        break;
      case 5034:
        // A plain int and string read, then a boolean read through ParcelHelper.readBoolean, in
        // that order.
        onStatusNamed(parcel.readInt(), parcel.readString(), ParcelHelper.readBoolean(parcel));
        break;
      case 5035:
        onProfilesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5036:
        onScoreChanged(parcel.readInt());
        break;
      case 5037:
        onLevelsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5038:
        onFriendsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5039:
        onBadgesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
        break;
      case 5040:
        onQuestCountReceived(parcel.readInt());
        break;
      // Codes jump from 5040 to 6001; 5012 through 5015 and 5041 through 6000 have no case in this
      // method, so they fall through every nested switch to return false.
      case 6001:
        onGameIdReceived(parcel.readString());
        break;
      case 6002:
        onMessageReceived(parcel.readString());
        break;
      default:
        switch (code) {
          case 8001:
            onMediaLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
            break;
          case 8002:
            // The status code comes first, then a Bundle rebuilt with Bundle.CREATOR; 10005,
            // 11001, 12015 and 20020 use the same int-then-Bundle layout.
            onTaskResultReceived(parcel.readInt(), ParcelHelper.readTyped(parcel, Bundle.CREATOR));
            break;
          case 8003:
            onTurnsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
            break;
          case 8004:
            onBoxesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
            break;
          case 8005:
            onGroupDataLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
            break;
          case 8006:
            onSkinsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
            break;
          case 8007:
            onPlayerNameResult(parcel.readInt(), parcel.readString());
            break;
          case 8008:
            onCollectionsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
            break;
          case 8009:
            onLabelReceived(parcel.readString());
            break;
          case 8010:
            onTextReceived(parcel.readString());
            break;
          default:
            switch (code) {
              case 9001:
                onGalleriesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                break;
              case 10001:
                onPlayersLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                break;
              case 10002:
                onPlayerIdChanged(parcel.readString());
                break;
              case 10003:
                onMatchesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                break;
              case 10004:
                onRecordsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                break;
              case 10005:
                onDataResultReceived(parcel.readInt(), ParcelHelper.readTyped(parcel, Bundle.CREATOR));
                break;
              case 10006:
                onBoardsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                break;
              default:
                switch (code) {
                  case 11001:
                    onPayloadResult(parcel.readInt(), ParcelHelper.readTyped(parcel, Bundle.CREATOR));
                    break;
                  case 12001:
                    onSnapshotsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                    break;
                  case 12004:
                    onDetailsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR), ParcelHelper.readTyped(parcel, DetailsParcel.CREATOR));
                    break;
                  case 12005:
                    onPlaylistsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                    break;
                  case 12006:
                    onLeaderboardsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                    break;
                  case 12007:
                    onSummariesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                    break;
                  case 12008:
                    onSpotsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                    break;
                  case 12011:
                    onInvitationsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                    break;
                  case 12012:
                    onNamedResult(parcel.readInt(), parcel.readString());
                    break;
                  case 12014:
                    onRoomsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                    break;
                  case 12015:
                    onPopupResult(parcel.readInt(), ParcelHelper.readTyped(parcel, Bundle.CREATOR));
                    break;
                  case 12016:
                    onModelsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                    break;
                  case 12017:
                    // Five reads in order: a DataHolder, a string, then three DetailsParcel
                    // values. Code 12017 misses the first three switches (5000-6000, 8000,
                    // 9000-10000) and matches in the fourth.
                    onInvitationDetailsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR), parcel.readString(), ParcelHelper.readTyped(parcel, DetailsParcel.CREATOR), ParcelHelper.readTyped(parcel, DetailsParcel.CREATOR), ParcelHelper.readTyped(parcel, DetailsParcel.CREATOR));
                    break;
                  default:
                    switch (code) {
                      case 13001:
                        onPagesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                        break;
                      case 13002:
                        onProgressChanged(parcel.readInt());
                        break;
                      default:
                        switch (code) {
                          case 14001:
                            // Unlike every other DataHolder case, this reads a whole array with
                            // Parcel.createTypedArray instead of one holder through
                            // ParcelHelper.readTyped.
                            onMultipleLoaded(parcel.createTypedArray(DataHolder.CREATOR));
                            break;
                          case 15001:
                            onGameListLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                            break;
                          default:
                            switch (code) {
                              case 17002:
                                onCountChanged(parcel.readInt());
                                break;
                              default:
                                switch (code) {
                                  case 19001:
                                    onParcelResult(parcel.readInt(), ParcelHelper.readTyped(parcel, ResultParcel.CREATOR));
                                    break;
                                  case 19002:
                                    // The int state comes before the boolean, and onFlagChanged
                                    // receives them in that order.
                                    onFlagChanged(parcel.readInt(), ParcelHelper.readBoolean(parcel));
                                    break;
                                  default:
                                    switch (code) {
                                      case 19008:
                                        onSessionIdReceived(parcel.readInt());
                                        break;
                                      case 19009:
                                        onVolumeChanged(parcel.readInt());
                                        break;
                                      case 19010:
                                        onLevelChanged(parcel.readInt());
                                        break;
                                      default:
                                        switch (code) {
                                          // Codes 20001 through 20009 each carry one DataHolder;
                                          // 20010 and 20011 have no case and return false.
                                          case 20001:
                                            onSetsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                                            break;
                                          case 20002:
                                            onVideosLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                                            break;
                                          case 20003:
                                            onGroupsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                                            break;
                                          case 20004:
                                            onThemesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                                            break;
                                          case 20005:
                                            onCommentsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                                            break;
                                          case 20006:
                                            onPrizesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                                            break;
                                          case 20007:
                                            onLanguagesLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                                            break;
                                          case 20008:
                                            onRewardsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                                            break;
                                          case 20009:
                                            onRequestsLoaded(ParcelHelper.readTyped(parcel, DataHolder.CREATOR));
                                            break;
                                          case 20012:
                                            // The Status arrives as a Parcelable rebuilt with
                                            // Status.CREATOR, as it does again as the first field
                                            // of 25003.
                                            onStatusReceived(ParcelHelper.readTyped(parcel, Status.CREATOR));
                                            break;
                                          default:
                                            switch (code) {
                                              case 20019:
                                                // A single int; 20013 through 20018 have no case and
                                                // end in the final false.
                                                onRankSet(parcel.readInt());
                                                break;
                                              case 20020:
                                                onBundleResult(parcel.readInt(), ParcelHelper.readTyped(parcel, Bundle.CREATOR));
                                                break;
                                              default:
                                                switch (code) {
                                                  case 23001:
                                                    onLeaderboardRankReceived(parcel.readInt());
                                                    break;
                                                  case 23002:
                                                    onOrderChanged(parcel.readInt());
                                                    break;
                                                  case 23003:
                                                    onStateChanged(parcel.readInt());
                                                    break;
                                                  case 23004:
                                                    onSlotIdReceived(parcel.readInt());
                                                    break;
                                                  case 23005:
                                                    onCodeReceived(parcel.readInt());
                                                    break;
                                                  default:
                                                    switch (code) {
                                                      case 24002:
                                                        // The only case whose sole argument is a boolean.
                                                        onSoundEnabledChanged(ParcelHelper.readBoolean(parcel));
                                                        break;
                                                      default:
                                                        switch (code) {
                                                          case 25002:
                                                            onNotificationShown(parcel.readString());
                                                            break;
                                                          case 25003:
                                                            // The Status is read before the string, so
                                                            // onStatusWithIdReceived gets them in wire order.
                                                            onStatusWithIdReceived(ParcelHelper.readTyped(parcel, Status.CREATOR), parcel.readString());
                                                            break;
                                                          default:
                                                            // Any code not matched here or by an earlier switch
                                                            // ends here: no handler is called and nothing is
                                                            // written to the reply.
                                                            return false;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // Reached only after a matched handler has returned normally. It writes the no-exception
    // header that the caller reads before any result, and no result values follow because every
    // handler returns void.
    reply.writeNoException();
    return true;
  }
}
