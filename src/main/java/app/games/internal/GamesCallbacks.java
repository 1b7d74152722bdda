package app.games.internal;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import details.ResultDetails;
import entries.ResultEntry;
import items.ResultItem;

/**
 * Callback interface handed to the games service.
 */
public interface GamesCallbacks extends IInterface {
  void onEntryIdReceived(String value);

  void onEntryStatus(int code);

  void onItemStatus(int code);

  void onEntriesLoaded(DataHolder dataHolder);

  void onItemIdReceived(String value);

  void onItemsLoaded(DataHolder dataHolder);

  void onRecordsLoaded(DataHolder dataHolder);

  void onRecordStatus(int code);

  void onRowsLoaded(DataHolder dataHolder);

  void onValuesLoaded(DataHolder dataHolder);

  void onRowStatus(int code);

  void onElementsLoaded(DataHolder dataHolder);

  void onObjectsLoaded(DataHolder dataHolder);

  void onEntryBundleReceived(int code, Bundle bundle);

  void onFlagChanged(boolean flag);

  void onEntitiesLoaded(DataHolder dataHolder);

  void onDetailsLoaded(DataHolder dataHolder);

  void onItemBundleReceived(int code, Bundle bundle);

  void onSummariesLoaded(DataHolder dataHolder);

  void onListingsLoaded(DataHolder dataHolder);

  void onSnapshotsLoaded(DataHolder dataHolder);

  void onPagesLoaded(DataHolder dataHolder);

  void onBatchesLoaded(DataHolder dataHolder);

  void onEntryResult(int code, String text);

  void onSetsLoaded(DataHolder dataHolder);

  void onGroupsLoaded(DataHolder dataHolder);

  void onListsLoaded(DataHolder dataHolder);

  void onRecordIdReceived(String value);

  void onRecordBundleReceived(int code, Bundle bundle);

  void onStatusResult(Status status);

  void onTablesLoaded(DataHolder dataHolder);

  void onResultsLoaded(DataHolder dataHolder);

  void onReportsLoaded(DataHolder dataHolder);

  void onSuccess();

  void onContentsLoaded(DataHolder dataHolder);

  void onItemResult(int code, String text);

  void onValueStatus(int code);

  void onElementStatus(int code);

  void onCollectionsLoaded(DataHolder dataHolder);

  void onObjectStatus(int code);

  void onSelectionsLoaded(DataHolder dataHolder);

  void onMatchesLoaded(DataHolder dataHolder);

  void onCandidatesLoaded(DataHolder dataHolder);

  void onMembersLoaded(DataHolder dataHolder);

  void onKeyedDataLoaded(DataHolder dataHolder, String[] keys);

  void onSourcesLoaded(DataHolder dataHolder);

  void onCompositeDataLoaded(DataHolder dataHolder, String text, ResultItem first,
      ResultItem second, ResultItem third);

  void onRowBundleReceived(int code, Bundle bundle);

  void onEntityStatus(int code);

  void onRecordResult(int code, String text);

  void onTargetsLoaded(DataHolder dataHolder);

  void onIndexedResult(int code, int value, String text);

  void onLinksLoaded(DataHolder dataHolder);

  void onRowResult(int code, String text);

  void onTagsLoaded(DataHolder dataHolder);

  void onKeyedDataUpdated(DataHolder dataHolder, String[] keys);

  void onLabelsLoaded(DataHolder dataHolder);

  void onKeyedDataReceived(DataHolder dataHolder, String[] keys);

  void onKeysLoaded(DataHolder dataHolder);

  void onKeyedDataChanged(DataHolder dataHolder, String[] keys);

  void onIndexesLoaded(DataHolder dataHolder);

  void onValueBundleReceived(int code, Bundle bundle);

  void onDetailsResult(int code, ResultDetails details);

  void onMultipleDataLoaded(DataHolder[] dataHolders);

  void onRowIdReceived(String value);

  void onCountersLoaded(DataHolder dataHolder);

  void onEntryReceived(ResultEntry entry);

  void onDetailStatus(int code);

  void onValueResult(int code, String text);

  void onTotalsLoaded(DataHolder dataHolder);

  void onAttributesLoaded(DataHolder dataHolder);

  void onDataWithItemLoaded(DataHolder dataHolder, ResultItem item);

  void onFieldsLoaded(DataHolder dataHolder);

  void onPageStatus(int code);

  void onChangesLoaded(DataHolder dataHolder);

  void onUpdatesLoaded(DataHolder dataHolder);

  void onBatchStatus(int code);

  void onKeyedDataRefreshed(DataHolder dataHolder, String[] keys);

  void onFlagResult(int code, boolean flag);

  void onRequestsLoaded(DataHolder dataHolder);

  void onFlaggedResult(int code, String text, boolean flag);

  void onResponsesLoaded(DataHolder dataHolder);

  void onMessagesLoaded(DataHolder dataHolder);

  void onValueIdReceived(String value);

  void onStatusWithMessage(Status status, String text);

  void onNoticesLoaded(DataHolder dataHolder);

  void onAttachmentsLoaded(DataHolder dataHolder);

  void onExtrasLoaded(DataHolder dataHolder);

  void onSettingsLoaded(DataHolder dataHolder);

  void onElementIdReceived(String value);

  void onOptionsLoaded(DataHolder dataHolder);

  void onGroupStatus(int code);

  void onPairedDataLoaded(DataHolder first, DataHolder second);

  void onPropertiesLoaded(DataHolder dataHolder);

  void onListStatus(int code);

  void onMetadataLoaded(DataHolder dataHolder);

  void onDescriptorsLoaded(DataHolder dataHolder);

  void onKeyedDataReady(DataHolder dataHolder, String[] keys);
}
