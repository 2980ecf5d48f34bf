package daldatix.khataforbusiness.custom;

/**
 * intValue is what the report requests send: fileType for PDF_REPORT and EXCEL_REPORT,
 * report_type for FOR_PARTICULAR_CUSTOMER and FOR_ALL_CUSTOMER.
 */
public enum TransactionReportType {
    EXCEL_REPORT(1), PDF_REPORT(2), FOR_PARTICULAR_CUSTOMER(1), FOR_ALL_CUSTOMER(2);

    public final int intValue;

    TransactionReportType(int intValue) {
        this.intValue = intValue;
    }
}
