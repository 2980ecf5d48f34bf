package daldatix.khataforbusiness.custom;

/**
 * Told by DownloadTransactionPdfOrExcelAsync whether the report was queued for download.
 */
public interface SavingInterface {
    void onSaveComplete(Boolean saved);
}
